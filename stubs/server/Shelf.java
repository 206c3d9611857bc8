/*
 * Stand-in for the cloud bookshelf (apps.library.example) that bookshelf.ShelfSyncManager syncs the Me tab's
 * Bookshelf with: recordUserBooks.jspx takes the shelf's changes ("data", a JSON array of {uid, src, op, key,
 * content}: op 1 puts the book of that source and key on the user's shelf, 0 takes it off), getUserBooks.jspx
 * lists a user's shelf by page ({result, msg: [{key: "src_key", content}], totalCount}). Kept per uid.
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

public final class Shelf {

    static final Map<String, Map<String, String>> SHELVES = new ConcurrentHashMap<>(); // uid -> "src_key" -> content

    private Shelf() {
    }

    static void register() {
        Backend.route("apps.library.example/apis/app/recordUserBooks.jspx", Shelf::record);
        Backend.route("apps.library.example/apis/app/getUserBooks.jspx", Shelf::books);
    }

    static synchronized Object record(Backend.Request r) {
        String data = r.param("data");
        JsonObject o = new JsonObject();
        if (data == null) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "No changes given");
            return o.toString();
        }
        for (JsonElement e : JsonParser.parseString(data).getAsJsonArray()) {
            JsonObject change = e.getAsJsonObject();
            Map<String, String> shelf = SHELVES.computeIfAbsent(change.get("uid").getAsString(), k -> new LinkedHashMap<>());
            String key = change.get("src").getAsInt() + "_" + change.get("key").getAsString();
            if (change.get("op").getAsInt() == 0) shelf.remove(key);
            else shelf.put(key, change.has("content") ? change.get("content").getAsString() : "");
        }
        o.addProperty("result", 1);
        return o.toString();
    }

    static synchronized Object books(Backend.Request r) {
        Map<String, String> shelf = SHELVES.getOrDefault(r.param("uid"), Map.of());
        int page = Math.max(1, Integer.parseInt(r.param("page")));
        int size = Math.max(1, Integer.parseInt(r.param("pageSize")));
        List<Map.Entry<String, String>> all = new ArrayList<>(shelf.entrySet());
        JsonArray msg = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("key", all.get(i).getKey());
            item.addProperty("content", all.get(i).getValue());
            msg.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        o.addProperty("totalCount", all.size());
        return o.toString();
    }
}
