/*
 * Stand-in for the home configuration the app asks after sign-in and for the note editor's plugin:
 * apps.campus.example getHomeConfigByUid.jspx (InviteCodeRepository: the invite codes by which a user joined units'
 * home pages, {result, data: {list, hasDelete}}; by uid, or with isDelete=1 the signed-in user's removed ones). The
 * lists are empty: a unit's code typed in (verifyIncode.jspx, MobileCore.joinUnit) asks the account there and joins
 * no home page.
 * editor-update.example apis/plugin/getPlugin (EditorUpdateManager: the published bundle of the HTML editor, type 1,
 * or of the co-editing editor, type 2: {result, data: {version, downloadUrl, fileSize}}): none is published, so
 * data is absent and the app keeps the editor it has.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class HomeConfig {

    private HomeConfig() {
    }

    static void register() {
        Backend.route("apps.campus.example/apis/right/getHomeConfigByUid.jspx", HomeConfig::homeConfig);
        Backend.route("editor-update.example/apis/plugin/getPlugin", r -> "{\"result\":1}");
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
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        data.addProperty("hasDelete", 0);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
