// Stand-in for the vendor's push servers: the push message list on the SDK's API host
// (/v1/push/list.do, as PushMessageStore names it) and the ping on pb.partner.example that takes
// the push_ack event. Each app's messages and the acks received are kept in memory.
package com.example.vendorserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes {

    private static final Map<String, JSONArray> MESSAGES = new ConcurrentHashMap<String, JSONArray>();
    private static final List<Map<String, String>> ACKS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private PushRoutes() {
    }

    /** Sets the app's push messages, each {id, interval, title, content, url}. */
    public static void setMessages(String appId, JSONObject... messages) {
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            list.put(m);
        }
        MESSAGES.put(appId, list);
    }

    /** The parameters of each push_ack ping received on pb.partner.example, in order. */
    public static List<Map<String, String>> acks() {
        synchronized (ACKS) {
            return new ArrayList<Map<String, String>>(ACKS);
        }
    }

    static void register() {
        VendorServer.route("/v1/push/list.do", call -> {
            String appId = call.param("appId");
            if (appId == null || !SdkRoutes.APPS.containsKey(appId)) {
                call.json(SdkRoutes.answer(SdkRoutes.UNKNOWN_APP, "unknown app"));
                return;
            }
            JSONArray list = MESSAGES.get(appId);
            call.json(SdkRoutes.answer(SdkRoutes.OK, "ok").put("data", list == null ? new JSONArray() : list));
        });
    }

    /** Keeps a push_ack ping on pb.partner.example (LoginRoutes answers every ping); true when it was one. */
    static boolean ack(VendorServer.Call call) {
        if ("pb.partner.example".equals(call.host) && "push_ack".equals(call.param("event"))) {
            return ACKS.add(new LinkedHashMap<String, String>(call.params));
        }
        return false;
    }
}
