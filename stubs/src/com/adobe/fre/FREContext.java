// Stand-in for Adobe AIR's com.adobe.fre.FREContext (the AIR runtime can't be had here).
// The host's part (setActivity, getStatusEvents) is what the example and the tests call in AIR's place.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Only recorded here; AIR dispatches it to ActionScript as a StatusEvent.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (statusEvents) {
            statusEvents.add(new String[] {code, level});
        }
    }

    /** Host side: the activity AIR runs the context in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host side: each status event dispatched so far, in order, as {code, level}. */
    public List<String[]> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<String[]>(statusEvents);
        }
    }
}
