/*
 * Stand-in for the payment server's order (apps.app.example/apis/resource/payOrder) that the pay screen
 * (com.elnoren.mobile.pay.ui.PayFragment) sends for a top-up or a red packet: type (1 WeChat, 2 Alipay, 3 wallet),
 * the signed order (params, params_sign, chparams, chparams_sign), uuid, prize_sign and toUid. No money moves here:
 * the stand-in keeps each order under its uuid, unpaid, and answers {result: 0} (not paid) with no message of its
 * own, so the app shows its own. The red packet screen (com.elnoren.mobile.chat.ui.CreateRedPacketFragment) first has
 * its packet made (api.example/apis/common/packetSend: packetType, total_fee, size, title, attachs, uuid): the stand-in
 * keeps it under a new id for the signed-in user, unpaid, and answers {result: 1, msg: {id, params, params_sign, date}},
 * the order that the pay screen then sends; params_sign is the stand-in's own digest, not a payment server's signature.
 * Before that the screen asks for the packets' limits (api.example/apis/common/vipRedPacketCfg): at most 200 yuan a
 * payment (fee in fen, with its words for the screen's refusal) and 200 packets.
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Pay {

    static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>(); // uuid -> the order's fields
    static final Map<String, Map<String, String>> PACKETS = new ConcurrentHashMap<>(); // packet id -> its fields
    private static final AtomicLong NEXT_PACKET = new AtomicLong(1);
    static final int MAX_FEE = 20000; // fen a payment
    static final int MAX_SIZE = 200;  // packets a payment

    private Pay() {
    }

    static void register() {
        Backend.route("apps.app.example/apis/resource/payOrder", Pay::payOrder);
        Backend.route("api.example/apis/common/packetSend", Pay::packetSend);
        Backend.route("api.example/apis/common/vipRedPacketCfg", r -> limits());
    }

    static Object limits() {
        JsonObject data = new JsonObject();
        data.addProperty("fee", MAX_FEE);
        data.addProperty("formartFee", MAX_FEE / 100 + "元");
        data.addProperty("size", MAX_SIZE);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static Object payOrder(Backend.Request r) {
        if (r.param("uuid") != null) ORDERS.put(r.param("uuid"), Map.copyOf(r.params));
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", "");
        return o.toString();
    }

    static Object packetSend(Backend.Request r) throws Exception {
        Account.User user = Account.signedIn(r);
        JsonObject o = new JsonObject();
        if (user == null || r.param("total_fee") == null || r.param("total_fee").isEmpty()) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "");
            return o.toString();
        }
        String id = String.valueOf(NEXT_PACKET.getAndIncrement());
        Map<String, String> packet = new HashMap<>(r.params);
        packet.put("id", id);
        packet.put("uid", user.uid);
        packet.put("paid", "0");
        PACKETS.put(id, packet);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("total_fee", r.param("total_fee"));
        order.addProperty("uid", user.uid);
        String params = order.toString();
        JsonObject msg = new JsonObject();
        msg.addProperty("id", id);
        msg.addProperty("params", params);
        msg.addProperty("params_sign", HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(params.getBytes(StandardCharsets.UTF_8))));
        msg.addProperty("date", System.currentTimeMillis());
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }
}
