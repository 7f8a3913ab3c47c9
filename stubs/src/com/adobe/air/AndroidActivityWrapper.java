// Stand-in for Adobe AIR's com.adobe.air.AndroidActivityWrapper (the AIR runtime can't be had here):
// only the activity states that the callbacks receive.
package com.adobe.air;

public class AndroidActivityWrapper {
    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }
}
