/*
 * Stand-in for the work-log server (log.example) behind the work-log list (note.ui.ShareCommonLogListFragment, opened
 * by note.ResourceParser). The list's write button opens the note editor in its work-log mode; once the note is saved
 * at the note server, the editor posts it to interface/addnote (a text/plain JSON body: {mark: 1 new, 2 edited, note:
 * {nId, uId, nTitle, uName, createdTime, modifyTime}}), which keeps it as a log of the signed-in user (an edit needs
 * the user's own log). interface/backnoteids (page, pageSize, mark: 1 全部, 2 我的, 3 我能看的; parm, startTime,
 * endTime when searching) answers one page of log note ids, newest first ({result, data: {list, allCount}}): mark 2
 * the user's own logs, 3 the logs of others whose notes the note server lets the user read, 1 both; parm keeps the
 * logs whose title holds it, startTime and endTime (yyyy-MM-dd) those written on those days. The list then opens the
 * notes at the note server. A request with no signed-in user is refused.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkLog {

    static final String HOST = "log.example";
    static final Map<String, Map<String, JsonObject>> LOGS = new ConcurrentHashMap<>(); // puid -> note id -> log

    private WorkLog() {
    }

    static void register() {
        Backend.route(HOST + "/interface/backnoteids", WorkLog::noteIds);
        Backend.route(HOST + "/interface/addnote", WorkLog::addNote);
    }

    static String refused(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", why);
        return o.toString();
    }

    static String addNote(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("Not signed in");
        JsonObject sent, note;
        try {
            sent = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            note = sent.getAsJsonObject("note");
        } catch (RuntimeException e) {
            return refused("No note");
        }
        if (note == null || !note.has("nId") || note.get("nId").getAsString().isEmpty()) return refused("No note");
        String id = note.get("nId").getAsString();
        Map<String, JsonObject> mine = LOGS.computeIfAbsent(user.puid, k -> new ConcurrentHashMap<>());
        synchronized (mine) {
            JsonObject log = mine.get(id);
            if (sent.has("mark") && sent.get("mark").getAsInt() == 2 && log == null) return refused("No such log");
            if (log == null) {
                log = new JsonObject();
                log.addProperty("nId", id);
                log.addProperty("createdTime", note.has("createdTime") ? note.get("createdTime").getAsLong() : System.currentTimeMillis());
            }
            log.addProperty("nTitle", note.has("nTitle") && !note.get("nTitle").isJsonNull() ? note.get("nTitle").getAsString() : "");
            log.addProperty("modifyTime", note.has("modifyTime") ? note.get("modifyTime").getAsLong() : System.currentTimeMillis());
            mine.put(id, log);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("data", id);
        return o.toString();
    }

    static String noteIds(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("Not signed in");
        String mark = r.param("mark"), keyword = r.param("parm");
        String start = r.param("startTime"), end = r.param("endTime");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, JsonObject>> e : LOGS.entrySet()) {
            boolean own = e.getKey().equals(user.puid);
            if (own ? "3".equals(mark) : "2".equals(mark)) continue;
            synchronized (e.getValue()) {
                for (JsonObject log : e.getValue().values()) {
                    if (!own && Note.readable(r, log.get("nId").getAsString()) == null) continue;
                    if (keyword != null && !keyword.isEmpty() && !log.get("nTitle").getAsString().contains(keyword)) continue;
                    String written = day.format(new Date(log.get("createdTime").getAsLong()));
                    if (start != null && !start.isEmpty() && written.compareTo(start) < 0) continue;
                    if (end != null && !end.isEmpty() && written.compareTo(end) > 0) continue;
                    found.add(log);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createdTime").getAsLong(), a.get("createdTime").getAsLong()));
        int page = Math.max(Note.intParam(r, "page", 1), 1), size = Math.max(Note.intParam(r, "pageSize", 20), 1);
        JsonArray list = new JsonArray();
        for (JsonObject log : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
            list.add(log.get("nId").getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", found.size());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
