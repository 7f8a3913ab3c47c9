// Stand-in for the Umeng push service's click tracker (the push service can't be had here):
// it keeps the messages it was told of.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
    private static UTrack instance;
    private final List<UMessage> clicks = new ArrayList<UMessage>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicks.add(msg);
    }

    public synchronized List<UMessage> getTrackedClicks() {
        return new ArrayList<UMessage>(clicks);
    }
}
