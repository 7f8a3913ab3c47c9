// Stand-in for Google's AdWords automated usage reporter (the ad service can't be had here):
// it keeps, per conversion id, whether usage reporting is on.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdWordsAutomatedUsageReporter {
    private static final Map<String, Boolean> ENABLED = new HashMap<String, Boolean>();

    public static synchronized void enableAutomatedUsageReporting(Context context, String conversionId) {
        ENABLED.put(conversionId, Boolean.TRUE);
    }

    public static synchronized void disableAutomatedUsageReporting(Context context, String conversionId) {
        ENABLED.put(conversionId, Boolean.FALSE);
    }

    /** Whether reporting is on for the id; null when the id was never named. */
    public static synchronized Boolean isEnabled(String conversionId) {
        return ENABLED.get(conversionId);
    }
}
