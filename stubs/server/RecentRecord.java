/*
 * Stand-in for the recent-records server (apps.learning-portal.example/apis/recent/) that
 * com.elnoren.mobile.recent.RecentResourceManager talks to through RecentApi on sign-in: syncRecord uploads the
 * resources the user opened that the device still holds in its old table (form field channelList, a JSON list of
 * {cataid, key, cataName, content, topsign, uid}); getRecord (pageSize, 0 for all) answers the user's records as
 * {result, list: [Resource]}, newest upload first, which the app writes into its recent table. Kept per account.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RecentRecord {

    static final Map<String, Map<String, JsonObject>> RECORDS = new ConcurrentHashMap<>(); // uid -> cataid|key -> record

    private RecentRecord() {
    }

    static void register() {
        String base = "apps.learning-portal.example/apis/recent/";
        Backend.route(base + "syncRecord.jspx", RecentRecord::sync);
        Backend.route(base + "getRecord.jspx", RecentRecord::get);
    }

    static String refused(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("msg", msg);
        return o.toString();
    }

    /** The records uploaded come first, in their order; the user's earlier ones not among them follow. */
    static synchronized Object sync(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("Sign in first");
        String list = r.param("channelList");
        if (list == null || list.isEmpty()) return refused("No records");
        Map<String, JsonObject> merged = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            if (!in.has("cataid") || !in.has("key")) continue;
            JsonObject rec = new JsonObject();
            for (String k : new String[]{"cataid", "key", "cataName", "content", "topsign"}) {
                if (in.has(k) && !in.get(k).isJsonNull()) rec.add(k, in.get(k));
            }
            merged.put(rec.get("cataid").getAsString() + "|" + rec.get("key").getAsString(), rec);
        }
        Map<String, JsonObject> old = RECORDS.getOrDefault(user.uid, new LinkedHashMap<>());
        for (Map.Entry<String, JsonObject> e : old.entrySet()) merged.putIfAbsent(e.getKey(), e.getValue());
        RECORDS.put(user.uid, merged);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        return o.toString();
    }

    static synchronized Object get(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("Sign in first");
        int pageSize = r.param("pageSize") == null ? 0 : Integer.parseInt(r.param("pageSize"));
        List<JsonObject> records = new ArrayList<>(RECORDS.getOrDefault(user.uid, new LinkedHashMap<>()).values());
        JsonArray list = new JsonArray();
        for (JsonObject rec : pageSize > 0 && records.size() > pageSize ? records.subList(0, pageSize) : records) list.add(rec);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("list", list);
        return o.toString();
    }
}
