// Stand-in for Adobe AIR's com.adobe.air.StateChangeCallback (the AIR runtime can't be had here).
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration config);
}
