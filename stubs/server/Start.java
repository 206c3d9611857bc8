/*
 * Stand-in for the passport's sign-out the start-up's account handler calls when an account signs out
 * (api.service.ConfigApi.logout): the request's session ends, so its cookie no longer signs anyone in.
 * Also the sign-in options the sign-in by code reads (api.service.LoginApi.loadLoginConfig): this
 * stand-in sends codes as messages only, so codes by voice call and one-tap sign-in are off.
 */
package server;

import com.google.gson.JsonObject;

public final class Start {

    private Start() {
    }

    static void register() {
        for (String host : new String[]{"passport2-api.app.example", "passport2-api.example"}) {
            Backend.route(host + "/api/logout", Start::logout);
            Backend.route(host + "/apis/service/loginConfig", Start::loginConfig);
        }
    }

    static Object loginConfig(Backend.Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("allowVoice", false);
        data.addProperty("allowSecVerify", false);
        data.addProperty("secVerifyByLocalPhoneNum", 0);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static Object logout(Backend.Request r) {
        String session = r.cookies.get(Account.SESSION);
        boolean ended = session != null && Account.SESSIONS.remove(session) != null;
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("ended", ended);
        return o.toString();
    }
}
