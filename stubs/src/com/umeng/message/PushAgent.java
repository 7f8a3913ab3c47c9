// Stand-in for the Umeng push service's agent (the push service can't be had here): one per
// application, it keeps the handlers it is given; the push service's part is to hand a message
// to getMessageHandler(), which the example and the tests do.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static final Map<Context, PushAgent> AGENTS = new HashMap<Context, PushAgent>();
    private boolean debugMode;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        PushAgent agent = AGENTS.get(app);
        if (agent == null) {
            agent = new PushAgent();
            AGENTS.put(app, agent);
        }
        return agent;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }
}
