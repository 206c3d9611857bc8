/*
 * Stand-in for the payment server's order (apps.app.example/apis/resource/payOrder) that the pay screen
 * (com.elnoren.mobile.pay.ui.PayFragment) sends for a top-up or a red packet: type (1 WeChat, 2 Alipay, 3 wallet),
 * the signed order (params, params_sign, chparams, chparams_sign), uuid, prize_sign and toUid. No money moves here:
 * the stand-in keeps each order under its uuid, unpaid, and answers {result: 0} (not paid) with no message of its
 * own, so the app shows its own.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Pay {

    static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>(); // uuid -> the order's fields

    private Pay() {
    }

    static void register() {
        Backend.route("apps.app.example/apis/resource/payOrder", Pay::payOrder);
    }

    static Object payOrder(Backend.Request r) {
        if (r.param("uuid") != null) ORDERS.put(r.param("uuid"), Map.copyOf(r.params));
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", "");
        return o.toString();
    }
}
