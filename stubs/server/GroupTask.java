/*
 * Stand-in for the group tasks of a class (api.example apis/common) as the Group task editor (EditorForGroupTaskFragment,
 * opened by a page's CLIENT_CLASS_GROUP_TASK with the task's key) saves and reads them: its OK posts renWuUpdate
 * (key, title, content), kept by the key (saved again, the newer title and content, and its version counts up), and
 * the editor opened with needLoad 1 asks renWuTitleAndContent (missionKey) for {title, content, puid, currentVersion}
 * to fill in; a key nothing was saved under is answered with an error.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class GroupTask {

    static final Map<String, JsonObject> TASKS = new ConcurrentHashMap<>(); // key -> task

    private GroupTask() {
    }

    static void register() {
        Backend.route("api.example/apis/common/renWuUpdate", GroupTask::save);
        Backend.route("api.example/apis/common/renWuTitleAndContent", GroupTask::task);
    }

    /** The signed-in user saves the task's title and content under its key. */
    static Object save(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return Group.result(0, "Not signed in");
        String key = Group.first(r, "key");
        if (key == null) return Group.result(0, "The task has no key");
        JsonObject task = TASKS.computeIfAbsent(key, k -> new JsonObject());
        synchronized (task) {
            int version = task.has("currentVersion") ? task.get("currentVersion").getAsInt() : 0;
            task.addProperty("title", r.param("title") == null ? "" : r.param("title"));
            task.addProperty("content", r.param("content") == null ? "" : r.param("content"));
            task.addProperty("puid", user.puid);
            task.addProperty("currentVersion", version + 1);
        }
        return Group.result(1, "Saved");
    }

    /** The task saved under the key (missionKey). */
    static Object task(Backend.Request r) {
        if (Account.signedIn(r) == null) return Group.result(0, "Not signed in");
        String key = Group.first(r, "missionKey");
        JsonObject task = key == null ? null : TASKS.get(key);
        if (task == null) return Group.result(0, "No such task");
        synchronized (task) {
            return Group.ok("", task.deepCopy()).toString();
        }
    }
}
