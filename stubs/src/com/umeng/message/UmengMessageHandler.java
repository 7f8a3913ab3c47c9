// Stand-in for the Umeng push service's message handler (the push service can't be had here).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** Called by the push service with each custom message. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
