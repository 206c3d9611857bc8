/*
 * Stand-in for the teaching plans of a course (api.example apis/common) as the note editor writes them and the note
 * page reads them: the editor's teaching-plan publish (CreateNoteEditorFragment in its teaching-plan mode, which
 * CLIENT_WRITE_TEACH_PLAN opens) posts publishForTeachPlan (uuid, puid, courseId, title, content) after the note is
 * uploaded; the plan is kept by its uuid (the same uuid published again is the same plan, with the newer title and
 * content) and the answer's data is the plan as a JSON text, which the editor hands back to the page. The note page
 * (ShowNoteFragmentNew2, CLIENT_OPEN_TEACH_PLAN with a uuid) asks teachPlan (classId, teachPlanId: the plan's uuid)
 * and gets {plan, operation}: the plan with its maker's name, and what the signed-in user may do with it (its maker
 * edits and deletes it).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TeachPlan {

    static final Map<String, JsonObject> PLANS = new ConcurrentHashMap<>(); // uuid -> plan

    private TeachPlan() {
    }

    static void register() {
        Backend.route("api.example/apis/common/publishForTeachPlan", TeachPlan::publish);
        Backend.route("api.example/apis/common/teachPlan", TeachPlan::plan);
    }

    /** The editor publishes a plan of a course: a new uuid makes it, a known one updates its title and content. */
    static Object publish(Backend.Request r) {
        String uuid = Group.first(r, "uuid"), courseId = Group.first(r, "courseId");
        Account.User user = Account.signedIn(r);
        String puid = Group.first(r, "puid") != null ? Group.first(r, "puid") : user == null ? null : user.puid;
        if (puid == null) return Group.result(0, "Not signed in");
        if (uuid == null) return Group.result(0, "The plan has no id");
        long now = System.currentTimeMillis();
        JsonObject plan = PLANS.computeIfAbsent(uuid, id -> {
            JsonObject p = new JsonObject();
            p.addProperty("uuid", id);
            p.addProperty("puid", puid);
            p.addProperty("insertTime", now);
            p.addProperty("status", 0);
            p.addProperty("type", 0);
            return p;
        });
        synchronized (plan) {
            plan.addProperty("courseId", courseId == null ? "" : courseId);
            plan.addProperty("title", r.param("title") == null ? "" : r.param("title"));
            plan.addProperty("content", r.param("content") == null ? "" : r.param("content"));
            plan.addProperty("updateTime", now);
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.addProperty("msg", "Published");
            o.addProperty("data", plan.toString());
            return o.toString();
        }
    }

    /** A plan by its uuid (teachPlanId), with its maker's name and the signed-in user's rights on it. */
    static Object plan(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return Group.result(0, "Not signed in");
        String uuid = Group.first(r, "teachPlanId");
        JsonObject plan = uuid == null ? null : PLANS.get(uuid);
        if (plan == null) return Group.result(0, "No such teaching plan");
        JsonObject data = new JsonObject();
        synchronized (plan) {
            JsonObject p = plan.deepCopy();
            Account.User maker = Account.byPuid(p.get("puid").getAsString());
            p.addProperty("createrName", maker == null ? "" : maker.name);
            data.add("plan", p);
        }
        int mine = user.puid.equals(plan.get("puid").getAsString()) ? 1 : 0;
        JsonObject operation = new JsonObject();
        operation.addProperty("update", mine);
        operation.addProperty("delete", mine);
        data.add("operation", operation);
        return Group.ok("", data).toString();
    }
}
