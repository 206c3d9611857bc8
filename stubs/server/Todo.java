/*
 * Stand-in for the schedule (to-do) server (todo.example) that the Me tab's Schedule syncs with through
 * api.service.TodoApi and mobileoa.schedule.ScheduleSyncHelper: to-dos and labels added one at a time (addtodo,
 * addlabel, form fields), pushed in batches (pushtodo, pushlabel: a JSON body of todos/labels with each one's
 * doType, 1 new, 3 deleted, else changed), edited or deleted (edittodo, deltodo, dellabel), and pulled back as
 * the changes since a time (synchrodata/pulldata?modifyTime=). Kept per account; every answer is
 * {result, msg, data} with data a string (JSON text), as ScheduleServerResult reads it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Todo {

    static final AtomicInteger IDS = new AtomicInteger(7000);
    static final Map<String, Map<Integer, JsonObject>> TODOS = new ConcurrentHashMap<>();  // account -> id -> to-do
    static final Map<String, Map<Integer, JsonObject>> LABELS = new ConcurrentHashMap<>(); // account -> id -> label

    private Todo() {
    }

    static void register() {
        String base = "todo.example/interface/";
        Backend.route(base + "todo/addtodo", r -> addOne(r, TODOS, false));
        Backend.route(base + "label/addlabel", r -> addOne(r, LABELS, true));
        Backend.route(base + "synchrodata/pushtodo", r -> push(r, TODOS, "todos", false));
        Backend.route(base + "synchrodata/pushlabel", r -> push(r, LABELS, "labels", false));
        Backend.route(base + "todo/edittodo", r -> push(r, TODOS, "todos", false));
        Backend.route(base + "todo/deltodo", r -> push(r, TODOS, "todos", true));
        Backend.route(base + "label/dellabel", Todo::deleteLabel);
        Backend.route(base + "synchrodata/pulldata", Todo::pull);
    }

    static String answer(int result, String msg, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        o.addProperty("data", data);
        return o.toString();
    }

    static Map<Integer, JsonObject> of(Map<String, Map<Integer, JsonObject>> store, String account) {
        return store.computeIfAbsent(account == null ? "" : account, k -> new LinkedHashMap<>());
    }

    /** Stores one record (a new id) or, with its id, changes it; deleted ones stay, marked, so a pull can tell. */
    static JsonObject save(Map<Integer, JsonObject> records, JsonObject in, String account, boolean delete) {
        long now = System.currentTimeMillis();
        int id = in.has("id") ? in.get("id").getAsInt() : 0;
        JsonObject rec = id != 0 ? records.get(id) : null;
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("id", IDS.incrementAndGet());
            rec.addProperty("creatTime", now);
            records.put(rec.get("id").getAsInt(), rec);
        }
        for (String k : new String[]{"cId", "content", "labelName", "isFinished", "clientSource", "doType"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) rec.add(k, in.get(k));
        }
        rec.addProperty("account", account);
        rec.addProperty("isDeleted", delete || (in.has("doType") && in.get("doType").getAsInt() == 3) ? 1 : 0);
        rec.addProperty("modifyTime", now);
        return rec;
    }

    static synchronized Object addOne(Backend.Request r, Map<String, Map<Integer, JsonObject>> store, boolean label) {
        String account = r.param("account");
        if (account == null || account.isEmpty()) return answer(0, "An account is needed", "");
        JsonObject in = new JsonObject();
        in.addProperty("cId", Integer.parseInt(r.param("cId")));
        in.addProperty("content", r.param("content"));
        if (label) in.addProperty("labelName", r.param("labelName"));
        else in.addProperty("isFinished", Integer.parseInt(r.param("isFinished")));
        in.addProperty("clientSource", Integer.parseInt(r.param("clientSource")));
        JsonObject rec = save(of(store, account), in, account, false);
        // a label comes back whole (ServerLabelData), a to-do as its id alone
        return answer(1, "", label ? rec.toString() : rec.get("id").getAsString());
    }

    static synchronized Object push(Backend.Request r, Map<String, Map<Integer, JsonObject>> store, String list, boolean delete) {
        JsonObject body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String account = body.has("account") ? body.get("account").getAsString() : r.param("todo_acount");
        if (account == null || account.isEmpty()) return answer(0, "An account is needed", "");
        Map<Integer, JsonObject> records = of(store, account);
        JsonArray saved = new JsonArray();
        if (body.has(list) && body.get(list).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(list)) saved.add(save(records, e.getAsJsonObject(), account, delete));
        }
        return answer(1, "", saved.toString());
    }

    /** A label deleted; its to-dos sent with it (now without a label) are changed as given. */
    static synchronized Object deleteLabel(Backend.Request r) {
        JsonObject body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String account = body.has("account") ? body.get("account").getAsString() : r.param("todo_acount");
        JsonObject label = of(LABELS, account).get(body.has("id") ? body.get("id").getAsInt() : 0);
        if (label == null) return answer(0, "No such label", "");
        label.addProperty("isDeleted", 1);
        label.addProperty("modifyTime", System.currentTimeMillis());
        if (body.has("todos") && body.get("todos").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("todos")) {
                JsonObject todo = e.getAsJsonObject();
                todo.addProperty("doType", 2); // changed by the label's removal
                save(of(TODOS, account), todo, account, false);
            }
        }
        return answer(1, "", "");
    }

    /** The account's to-dos and labels changed after modifyTime, and the time to ask from next. */
    static synchronized Object pull(Backend.Request r) {
        String account = r.param("account");
        if (account == null || account.isEmpty()) return answer(0, "An account is needed", "");
        long since = Long.parseLong(r.param("modifyTime") == null ? "0" : r.param("modifyTime"));
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.add("todos", since(of(TODOS, account), since));
        data.add("labels", since(of(LABELS, account), since));
        data.addProperty("pullTime", now);
        return answer(1, "", data.toString());
    }

    static JsonArray since(Map<Integer, JsonObject> records, long since) {
        JsonArray out = new JsonArray();
        for (JsonObject rec : records.values()) {
            if (rec.get("modifyTime").getAsLong() > since) out.add(rec);
        }
        return out;
    }
}
