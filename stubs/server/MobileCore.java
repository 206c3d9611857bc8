/*
 * Stand-in for the servers behind mobile-core's settings and personal screens: the app's published release
 * (appInfo, read by the about screen's version check), the visible range of a user's posts
 * (setActivityTimeLimit), and the user's privacy rights (userRights lists them, updateUserRights flips one).
 * State is kept per user here; backend.local/appRelease publishes a new release as the app's server would.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MobileCore {

    /** The privacy rights a user can switch, by code, with the names the settings screen shows. */
    static final Map<Long, String> RIGHTS = new LinkedHashMap<>();

    static {
        RIGHTS.put(4L, "Others can find me by my phone number");
        RIGHTS.put(32L, "Others can see my units");
        RIGHTS.put(128L, "Remind me of new messages");
    }

    static final Map<String, Map<Long, Integer>> USER_RIGHTS = new ConcurrentHashMap<>(); // uid -> code -> 1 on / 0 off
    static final Map<String, Integer> TIME_LIMITS = new ConcurrentHashMap<>();           // puid -> days (0 = all)
    static volatile JsonObject release;                                                    // the published apk, or null

    private MobileCore() {
    }

    static void register() {
        Backend.route("apps.app.example/apis/resource/appInfo", MobileCore::appInfo);
        Backend.route("api.example/apis/common/setActivityTimeLimit", MobileCore::setTimeLimit);
        Backend.route("useryd.example/apis/user/userRights", MobileCore::userRights);
        Backend.route("useryd.example/apis/user/updateUserRights", MobileCore::updateUserRight);
        // the release the server offers: version, message and downloadurl of the newest apk
        Backend.route("backend.local/appRelease", r -> {
            JsonObject apk = new JsonObject();
            apk.addProperty("version", r.param("version"));
            apk.addProperty("message", r.param("message") == null ? "" : r.param("message"));
            apk.addProperty("downloadurl", r.param("downloadurl") == null ? "" : r.param("downloadurl"));
            apk.addProperty("isForcedUpdate", "0");
            apk.addProperty("needTooltip", 0);
            release = r.param("version") == null ? null : apk;
            return "{\"result\":1}";
        });
        Backend.route("backend.local/timeLimit", r -> String.valueOf(TIME_LIMITS.get(r.param("puid"))));
    }

    static Object appInfo(Backend.Request r) {
        JsonObject o = new JsonObject();
        if (release == null) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "No release of this app is published");
            return o.toString();
        }
        JsonObject msg = new JsonObject();
        msg.add("apkInfo", release);
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static Object setTimeLimit(Backend.Request r) {
        String puid = r.param("puid");
        int days;
        try {
            days = Integer.parseInt(r.param("selectedLimit"));
        } catch (Exception e) {
            days = -1;
        }
        if (puid == null || puid.isEmpty() || days < 0) {
            return "{\"result\":0,\"errorMsg\":\"A user and a number of days are needed\"}";
        }
        TIME_LIMITS.put(puid, days);
        return "{\"result\":1,\"msg\":\"Saved\"}";
    }

    static Map<Long, Integer> rightsOf(String uid) {
        return USER_RIGHTS.computeIfAbsent(uid, k -> {
            Map<Long, Integer> m = new ConcurrentHashMap<>();
            for (Long code : RIGHTS.keySet()) m.put(code, 1);
            return m;
        });
    }

    /** The user's rights whose codes arg2 lists (comma separated; all when it is empty). */
    static Object userRights(Backend.Request r) {
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        String filter = r.param("arg2") == null ? "" : r.param("arg2");
        Map<Long, Integer> rights = rightsOf(uid);
        JsonArray list = new JsonArray();
        int id = 0;
        for (Map.Entry<Long, String> e : RIGHTS.entrySet()) {
            id++;
            if (!filter.isEmpty() && !("," + filter + ",").contains("," + e.getKey() + ",")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("code", e.getKey());
            item.addProperty("typeName", e.getValue());
            item.addProperty("status", rights.get(e.getKey()));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", list);
        return o.toString();
    }

    /** Flips one right of the user: the client sends only the code. */
    static Object updateUserRight(Backend.Request r) {
        String uid = r.param("uid");
        Long code;
        try {
            code = Long.parseLong(r.param("code"));
        } catch (Exception e) {
            code = null;
        }
        if (uid == null || uid.isEmpty() || code == null || !RIGHTS.containsKey(code)) {
            return "{\"result\":0,\"errorMsg\":\"No such setting\"}";
        }
        int now = rightsOf(uid).merge(code, 0, (old, x) -> old == 1 ? 0 : 1);
        return "{\"result\":1,\"msg\":\"" + (now == 1 ? "Turned on" : "Turned off") + "\"}";
    }
}
