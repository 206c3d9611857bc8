/*
 * Stand-in for the passport's sign-out the start-up's account handler calls when an account signs out
 * (api.service.ConfigApi.logout): the request's session ends, so its cookie no longer signs anyone in.
 */
package server;

import com.google.gson.JsonObject;

public final class Start {

    private Start() {
    }

    static void register() {
        for (String host : new String[]{"passport2-api.app.example", "passport2-api.example"}) {
            Backend.route(host + "/api/logout", Start::logout);
        }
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
