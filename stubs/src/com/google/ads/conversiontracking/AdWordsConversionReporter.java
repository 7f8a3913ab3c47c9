// Stand-in for Google's AdWords conversion tracking reporter (the ad service can't be had here):
// it keeps each conversion and referrer it was told of.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    private static final List<String[]> CONVERSIONS = new ArrayList<String[]>();
    private static final List<Uri> REFERRERS = new ArrayList<Uri>();

    public static synchronized void reportWithConversionId(Context context, String conversionId,
            String label, String value, boolean isRepeatable) {
        CONVERSIONS.add(new String[] {conversionId, label, value, String.valueOf(isRepeatable)});
    }

    public static synchronized boolean registerReferrer(Context context, Uri referrer) {
        REFERRERS.add(referrer);
        return referrer != null;
    }

    /** What the ad service was told: {conversionId, label, value, repeatable} each. */
    public static synchronized List<String[]> getConversions() {
        return new ArrayList<String[]>(CONVERSIONS);
    }

    public static synchronized List<Uri> getReferrers() {
        return new ArrayList<Uri>(REFERRERS);
    }
}
