/*
 * Stand-in for the telemetry server the monitor jobs call (com.elnoren.monitor.api.MonitorService2): the user-event
 * collect endpoint, the mobile-info endpoint and the transfer switch the network monitor asks before reporting.
 * Requests are checked against their signature (sorted key+value pairs, the shared secret, MD5, upper case; the
 * version travels in the query) and the events are kept per user.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Monitor {

    static final String HOST = "telemetry.example";
    static final Map<String, String> SECRETS = Map.of("123456", "123456");      // secretId -> secretKey
    static final Map<String, JsonArray> EVENTS = new ConcurrentHashMap<>();      // uid -> events received
    static final Map<String, String> MOBILE_INFO = new ConcurrentHashMap<>();    // secretId -> last info sent
    static volatile int transfer = 1;                                            // 1: network records wanted

    private Monitor() {
    }

    static void register() {
        Backend.route(HOST + "/app/collect", Monitor::collect);
        Backend.route(HOST + "/app/collect/mobileInfo", Monitor::mobileInfo);
        Backend.route(HOST + "/app/transfer/config", r -> signed(r) ? "{\"type\":\"success\",\"data\":" + transfer + "}" : refused());
        // what the server holds, for a user's events
        Backend.route("backend.local/monitor/events", r -> {
            JsonArray a = EVENTS.get(String.valueOf(r.param("uid")));
            return a == null ? "[]" : a.toString();
        });
    }

    static String refused() {
        return "{\"type\":\"error\",\"signature\":\"signature does not match\"}";
    }

    static boolean signed(Backend.Request r) throws Exception {
        String key = SECRETS.get(String.valueOf(r.param("secretId")));
        String signature = r.param("signature");
        if (key == null || signature == null) return false;
        Map<String, String> params = new TreeMap<>(r.params);
        params.remove("signature");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) sb.append(e.getKey()).append(e.getValue());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.append(key).toString().getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02x", b));
        return hex.toString().toUpperCase().equals(signature);
    }

    static Object collect(Backend.Request r) throws Exception {
        if (!signed(r)) return refused();
        JsonElement data = JsonParser.parseString(String.valueOf(r.param("params")));
        if (!data.isJsonArray()) return "{\"type\":\"error\",\"params\":\"no events\"}";
        for (JsonElement item : data.getAsJsonArray()) {
            JsonObject record = item.getAsJsonObject();
            String uid = record.getAsJsonObject("userInfo").get("userId").getAsString();
            JsonArray events = record.getAsJsonArray("userEvents");
            EVENTS.computeIfAbsent(uid, k -> new JsonArray()).addAll(events == null ? new JsonArray() : events);
        }
        return "{\"type\":\"success\"}";
    }

    static Object mobileInfo(Backend.Request r) throws Exception {
        if (!signed(r)) return refused();
        MOBILE_INFO.put(r.param("secretId"), String.valueOf(r.param("params")));
        return "{\"type\":\"success\"}";
    }
}
