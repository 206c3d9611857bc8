/*
 * Stand-in for the work-log server (log.example) that the work-log list (note.ui.ShareCommonLogListFragment, opened
 * by note.ResourceParser) reads: interface/backnoteids (page, pageSize, mark: 1 全部, 2 我的, 3 我能看的; parm,
 * startTime, endTime when searching) answers one page of the signed-in user's log note ids ({result, msg, data:
 * {list, allCount}}), which the list then opens at the note server. No screen reached writes a work log (the note
 * editor posts to interface/addnote only in its work-log mode, which no opener sets), so the user's list is empty and
 * the list shows its empty state; a request with no signed-in user is refused.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class WorkLog {

    static final String HOST = "log.example";

    private WorkLog() {
    }

    static void register() {
        Backend.route(HOST + "/interface/backnoteids", WorkLog::noteIds);
    }

    static String noteIds(Backend.Request r) {
        JsonObject o = new JsonObject();
        if (Account.signedIn(r) == null) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "Not signed in");
            return o.toString();
        }
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        data.addProperty("allCount", 0);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
