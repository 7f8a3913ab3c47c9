// Stand-in for the Umeng push service's notification click handler (the push service can't be had here).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** Called by the push service when a notification with a custom action is tapped. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
