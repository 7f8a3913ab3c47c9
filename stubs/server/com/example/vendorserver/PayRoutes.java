// Stand-in for the vendor's game SDK payment API and pages (api.vendor.example): each app's Google
// Play key, the orders it makes and the Google Play purchases uploaded for them, in memory; the
// payment page and the result page are small HTML pages that call the SDK's bridge "sdk".
package com.example.vendorserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {

    public static final int UNKNOWN_ORDER = 100030;
    public static final int NO_USER = 100031;

    /** One order: what /v1/order/generate.do was asked for, and the purchase paid for it. */
    public static final class Order {
        public final String orderId;
        public final Map<String, String> params;
        public volatile String purchase;
        public volatile String signature;

        Order(String orderId, Map<String, String> params) {
            this.orderId = orderId;
            this.params = params;
        }

        public boolean isPaid() {
            return purchase != null;
        }
    }

    /** The orders by orderId, in the order made. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<String, Order>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private PayRoutes() {
    }

    /** The app's Google Play key as /v1/init_google.do hands it out. */
    public static String googleKey(String appId) {
        return "gp-key-" + appId;
    }

    /** The orderId the next order gets (what Google Play carries back as the developer payload). */
    public static String nextOrderId() {
        return "GP" + NEXT.get();
    }

    static void register() {
        VendorServer.route("/v1/init_google.do", call -> {
            SdkRoutes.App app = SdkRoutes.knownApp(call);
            if (app == null) {
                call.json(SdkRoutes.answer(SdkRoutes.UNKNOWN_APP, "unknown app"));
                return;
            }
            call.json(SdkRoutes.answer(SdkRoutes.OK, "ok").put("data", new JSONObject().put("google", googleKey(app.appId))));
        });
        VendorServer.route("/v1/order/generate.do", call -> {
            if (SdkRoutes.knownApp(call) == null) {
                call.json(SdkRoutes.answer(SdkRoutes.UNKNOWN_APP, "unknown app"));
                return;
            }
            String userId = call.param("userId");
            if (userId == null || userId.isEmpty() || "null".equals(userId)) {
                call.json(SdkRoutes.answer(NO_USER, "not signed in"));
                return;
            }
            Order order = new Order("GP" + NEXT.getAndIncrement(), call.params);
            ORDERS.put(order.orderId, order);
            call.json(SdkRoutes.answer(SdkRoutes.OK, "ok").put("data", new JSONObject().put("orderId", order.orderId)));
        });
        // the order is the purchase's developer payload, as the SDK passes its orderId to Google Play
        VendorServer.route("/v1/pay/gp.do", call -> {
            String json = call.param("purchase");
            Order order = json == null ? null : ORDERS.get(new JSONObject(json).optString("developerPayload"));
            if (order == null || call.param("sig") == null) {
                call.json(SdkRoutes.answer(UNKNOWN_ORDER, "unknown order"));
                return;
            }
            order.signature = call.param("sig");
            order.purchase = json;
            call.json(SdkRoutes.answer(SdkRoutes.OK, "ok").put("data", new JSONObject().put("orderId", order.orderId)));
        });
        VendorServer.routePattern("/v2(/wide)?/p/index\\.do", call -> {
            String key = JSONObject.quote(googleKey(String.valueOf(call.param("appId"))));
            call.text("text/html", "<html><body><p>" + esc(call.param("product")) + " " + esc(call.param("amount"))
                    + "</p><button id=gp onclick='sdk.payWithGP(" + key + "," + JSONObject.quote(String.valueOf(call.param("product")))
                    + ",\"USD\"," + JSONObject.quote(String.valueOf(call.param("amount"))) + ")'>Google Play</button>"
                    + "<button onclick='sdk.closeWin(\"\",\"\",\"\")'>Close</button>"
                    + "<script>sdk.webVer('4');if(!sdk.hasGP())document.getElementById('gp').style.display='none';</script>"
                    + "</body></html>");
        });
        VendorServer.route("/v2/p/result.do", call -> {
            Order order = call.param("oid") == null ? null : ORDERS.get(call.param("oid"));
            boolean paid = order != null && order.isPaid();
            call.text("text/html", "<html><body><p>" + (paid ? "Paid" : "Not paid") + "</p>"
                    + "<button onclick='sdk.closeWin(\"" + (paid ? SdkRoutes.OK : "") + "\",\"\",\"\")'>OK</button>"
                    + "</body></html>");
        });
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
