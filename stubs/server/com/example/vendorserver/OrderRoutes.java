// Stand-in for the pay server's order query (com.lanrevan.data.UrlConfig.getQueryUrl()): each
// order's status and price per transaction id, kept in memory; an order it doesn't know is 404.
package com.example.vendorserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderRoutes {
    private static final Map<String, int[]> ORDERS = new ConcurrentHashMap<String, int[]>();

    private OrderRoutes() {
    }

    /** Sets what the server answers for the order tid. */
    public static void setOrder(String tid, int status, int price) {
        ORDERS.put(tid, new int[] {status, price});
    }

    static void register() {
        VendorServer.route("/v1/blue/query.do", call -> {
            int[] order = ORDERS.get(String.valueOf(call.param("t_id")));
            if (order == null) {
                order = new int[] {404, 0};
            }
            call.json("{\"status\":" + order[0] + ",\"price\":" + order[1] + "}");
        });
    }
}
