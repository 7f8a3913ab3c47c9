// Stand-in for the vendor's game SDK API (api.vendor.example / devsdk.partner.example): the apps
// it knows, each with its key, Facebook and VK params and risk switch, in memory. Later groups of
// paths (accounts, orders, push) keep their state beside APPS in the same way.
package com.example.vendorserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkRoutes {

    public static final int OK = 100000;
    /** The appId/appKey pair is not one the server knows. */
    public static final int UNKNOWN_APP = 100001;

    /** One app registered with the vendor. */
    public static final class App {
        public final String appId;
        public final String appKey;
        public volatile String fbId;
        public volatile int vkId;
        /** The content display (risk) switch that /content_display_switch.do answers. */
        public volatile boolean risk;

        App(String appId, String appKey, String fbId, int vkId, boolean risk) {
            this.appId = appId;
            this.appKey = appKey;
            this.fbId = fbId;
            this.vkId = vkId;
            this.risk = risk;
        }
    }

    /** The apps by appId; tests may add their own or flip a switch. */
    public static final Map<String, App> APPS = new ConcurrentHashMap<String, App>();

    static {
        addApp("10001", "key-10001", "fb-10001", 5001, false);
        addApp("10002", "key-10002", "fb-10002", 5002, true);
    }

    private SdkRoutes() {
    }

    public static App addApp(String appId, String appKey, String fbId, int vkId, boolean risk) {
        App app = new App(appId, appKey, fbId, vkId, risk);
        APPS.put(appId, app);
        return app;
    }

    /** The app the call names by appId and appKey (the SDK spells the key appKey or appkey). */
    static App knownApp(VendorServer.Call call) {
        App app = call.param("appId") == null ? null : APPS.get(call.param("appId"));
        String key = call.param("appKey") != null ? call.param("appKey") : call.param("appkey");
        return app != null && app.appKey.equals(key) ? app : null;
    }

    static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    public static void register() {
        VendorServer.route("/v1/facebookparam.do", call -> {
            App app = knownApp(call);
            if (app == null) {
                call.json(answer(UNKNOWN_APP, "unknown app"));
                return;
            }
            call.json(answer(OK, "ok").put("data", new JSONObject().put("fbId", app.fbId).put("vkId", app.vkId)));
        });
        VendorServer.route("/content_display_switch.do", call -> {
            App app = call.param("appId") == null ? null : APPS.get(call.param("appId"));
            if (app == null) {
                call.json(answer(UNKNOWN_APP, "unknown app"));
                return;
            }
            call.json(answer(OK, "ok").put("data", app.risk));
        });
    }
}
