/*
 * Stand-in for the micro courses (speed classes) of an account, as mobilelearn.example apis/course/myClassList lists
 * them to their maker (MyClassListFragment, the note editor's Microcourse tool: lastId, pageSize, keyword;
 * TDataListLastId<MicroCourse>: {result, data: {list, allCount, lastValue}}, newest first, those whose title holds
 * the keyword). A micro course is recorded in the speed-class web app, which no screen here runs: backend.local/microcourse
 * (uname: its maker's account name, title, description) stands for it and keeps one, with its uuid and page address.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class MicroCourse {

    static final List<JsonObject> COURSES = new ArrayList<>(); // oldest first

    private MicroCourse() {
    }

    static void register() {
        Backend.route("backend.local/microcourse", MicroCourse::record);
        Backend.route("mobilelearn.example/apis/course/myClassList", MicroCourse::mine);
    }

    /** The speed-class app's side: a micro course recorded by the account uname. */
    static synchronized Object record(Backend.Request r) {
        Account.User maker = r.param("uname") == null ? null : Account.USERS.get(r.param("uname"));
        if (maker == null) return Group.result(0, "No such account");
        if (r.param("title") == null || r.param("title").isEmpty()) return Group.result(0, "The micro course has no title");
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        String uuid = UUID.randomUUID().toString();
        c.addProperty("uuid", uuid);
        c.addProperty("puid", maker.puid);
        c.addProperty("createrName", maker.name);
        c.addProperty("title", r.param("title"));
        c.addProperty("description", r.param("description") == null ? "" : r.param("description"));
        c.addProperty("url", "https://mobilelearn.example/speedclass/" + uuid);
        c.addProperty("insertTime", now);
        c.addProperty("updateTime", now);
        c.addProperty("lastedTime", now);
        c.addProperty("status", 1);
        COURSES.add(c);
        return Group.ok("", c).toString();
    }

    /** The signed-in account's micro courses after lastId (a uuid; none: from the newest), a page at a time. */
    static synchronized Object mine(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return Group.result(0, "Not signed in");
        String keyword = r.param("keyword"), lastId = r.param("lastId");
        int size = Math.max(Note.intParam(r, "pageSize", 20), 1);
        List<JsonObject> found = new ArrayList<>();
        for (int i = COURSES.size() - 1; i >= 0; i--) {
            JsonObject c = COURSES.get(i);
            if (user.puid.equals(c.get("puid").getAsString())
                    && (keyword == null || c.get("title").getAsString().contains(keyword))) {
                found.add(c);
            }
        }
        int from = 0;
        for (int i = 0; lastId != null && i < found.size(); i++) {
            if (lastId.equals(found.get(i).get("uuid").getAsString())) from = i + 1;
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < found.size() && list.size() < size; i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("allCount", found.size());
        data.addProperty("lastValue", list.size() == 0 ? "" : list.get(list.size() - 1).getAsJsonObject().get("uuid").getAsString());
        data.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }
}
