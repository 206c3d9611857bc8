/*
 * Stand-in for the recent-records server (apps.learning-portal.example/apis/recent/) that
 * com.elnoren.mobile.recent.RecentResourceManager talks to through RecentApi on sign-in: syncRecord uploads the
 * resources the user opened that the device still holds in its old table (form field channelList, a JSON list of
 * {cataid, key, cataName, content, topsign, uid}); getRecord (pageSize, 0 for all) answers the user's records as
 * {result, list: [Resource]}, newest upload first, which the app writes into its recent table. Kept per account.
 * The same records as Home's common-use list changes them (apps.app.example/apis/recent/, RecordApi): openCommonUse
 * and addCommonUse (cataid, key, content, top) mark one common-use (its topsign, 1 unless top says 2), batchAddCommonUse
 * (addList) several, delRecord and batchDelRecords (delList) drop them, orderRecord (channelList) puts them in the order
 * given. Each answers {result}.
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
        String common = "apps.app.example/apis/recent/";
        Backend.route(common + "openCommonUse.jspx", RecentRecord::addCommon);
        Backend.route(common + "addCommonUse.jspx", RecentRecord::addCommon);
        Backend.route(common + "batchAddCommonUse.jspx", r -> change(r, "addList", (records, rec) -> put(records, rec, 1)));
        Backend.route(common + "delRecord.jspx", r -> change(r, null, (records, rec) -> records.remove(key(rec))));
        Backend.route(common + "batchDelRecords.jspx", r -> change(r, "delList", (records, rec) -> records.remove(key(rec))));
        Backend.route(common + "orderRecord.jspx", RecentRecord::order);
    }

    interface Change {
        void apply(Map<String, JsonObject> records, JsonObject record);
    }

    static String key(JsonObject rec) {
        return rec.get("cataid").getAsString() + "|" + rec.get("key").getAsString();
    }

    static void put(Map<String, JsonObject> records, JsonObject in, int top) {
        JsonObject rec = records.computeIfAbsent(key(in), k -> new JsonObject());
        for (String k : new String[]{"cataid", "key", "content"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) rec.add(k, in.get(k));
        }
        rec.addProperty("topsign", top);
    }

    static String ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o.toString();
    }

    /** One record (cataid, key) or a list of them (the JSON form field named) changed for the signed-in user. */
    static synchronized Object change(Backend.Request r, String listField, Change change) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("Sign in first");
        Map<String, JsonObject> records = RECORDS.computeIfAbsent(user.uid, u -> new LinkedHashMap<>());
        List<JsonObject> items = new ArrayList<>();
        if (listField == null) {
            JsonObject one = new JsonObject();
            one.addProperty("cataid", r.param("cataid"));
            one.addProperty("key", r.param("key"));
            if (r.param("content") != null) one.addProperty("content", r.param("content"));
            items.add(one);
        } else if (r.param(listField) != null && !r.param(listField).isEmpty()) {
            for (JsonElement e : JsonParser.parseString(r.param(listField)).getAsJsonArray()) items.add(e.getAsJsonObject());
        }
        for (JsonObject item : items) {
            if (item.has("cataid") && item.has("key") && !item.get("cataid").isJsonNull() && !item.get("key").isJsonNull()) change.apply(records, item);
        }
        return ok();
    }

    static Object addCommon(Backend.Request r) {
        int top = "2".equals(r.param("top")) ? 2 : 1;
        return change(r, null, (records, rec) -> put(records, rec, top));
    }

    /** The records named come first, in the order given; the others keep theirs after them. */
    static synchronized Object order(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("Sign in first");
        Map<String, JsonObject> old = RECORDS.computeIfAbsent(user.uid, u -> new LinkedHashMap<>());
        Map<String, JsonObject> ordered = new LinkedHashMap<>();
        String list = r.param("channelList");
        if (list != null && !list.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                if (!in.has("cataid") || !in.has("key")) continue;
                JsonObject rec = old.get(key(in));
                if (rec != null) ordered.put(key(in), rec);
            }
        }
        for (Map.Entry<String, JsonObject> e : old.entrySet()) ordered.putIfAbsent(e.getKey(), e.getValue());
        RECORDS.put(user.uid, ordered);
        return ok();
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
