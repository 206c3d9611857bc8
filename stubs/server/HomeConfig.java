/*
 * Stand-in for the home configuration the app asks after sign-in and for the note editor's plugin:
 * apps.campus.example getHomeConfigByUid.jspx (InviteCodeRepository: the invite codes by which a user joined units'
 * home pages, {result, data: {list, hasDelete}}; by uid, or with isDelete=1 the signed-in user's
 * removed ones). Kept per user: a user who joined none has empty lists. Joining (verifyIncode.jspx) is not served:
 * the stand-in's units keep no invite codes.
 * editor-update.example apis/plugin/getPlugin (EditorUpdateManager: the published bundle of the HTML editor, type 1,
 * or of the co-editing editor, type 2: {result, data: {version, downloadUrl, fileSize}}); data is absent while none
 * is published; backend.local/editorPlugin publishes one as the editor's side would.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeConfig {

    static final Map<String, List<JsonObject>> CODES = new ConcurrentHashMap<>();   // uid -> the codes joined
    static final Map<String, List<JsonObject>> REMOVED = new ConcurrentHashMap<>(); // uid -> the codes left
    static final Map<String, JsonObject> PLUGINS = new ConcurrentHashMap<>();       // type -> the published bundle

    private HomeConfig() {
    }

    static void register() {
        Backend.route("apps.campus.example/apis/right/getHomeConfigByUid.jspx", HomeConfig::homeConfig);
        Backend.route("editor-update.example/apis/plugin/getPlugin", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            JsonObject plugin = PLUGINS.get(String.valueOf(r.param("type")));
            if (plugin != null) o.add("data", plugin);
            return o.toString();
        });
        Backend.route("backend.local/editorPlugin", r -> {
            JsonObject plugin = new JsonObject();
            plugin.addProperty("version", Integer.parseInt(r.param("version")));
            plugin.addProperty("downloadUrl", r.param("downloadUrl"));
            plugin.addProperty("fileSize", Long.parseLong(r.param("fileSize")));
            PLUGINS.put(r.param("type"), plugin);
            return "{\"result\":1}";
        });
    }

    static Object homeConfig(Backend.Request r) {
        JsonObject o = new JsonObject();
        Account.User user = Account.signedIn(r);
        String uid = r.param("uid") != null ? r.param("uid") : user == null ? null : user.uid;
        if (uid == null || uid.isEmpty()) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "Sign in first");
            return o.toString();
        }
        List<JsonObject> removed = REMOVED.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        JsonArray list = new JsonArray();
        ("1".equals(r.param("isDelete")) ? removed : CODES.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>())).forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasDelete", removed.isEmpty() ? 0 : 1);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
