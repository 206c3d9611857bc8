/*
 * Stand-in for the course server's add-score endpoint that AddScoreTask posts to (form fields naddScore, type,
 * uid, classId; the task reads result and msg). The flowers given are kept per class and member.
 * Also the petals' standards (superFlowerConfigs, which PetalStandardLoader asks at sign-in: configType 1 for the
 * version alone, else the version and the rows, "flower"): the operator puts each row (backend.local/flowerStandard:
 * flowerType 1 a user's, 2 a group's; petals, the range svalue..evalue, its stage and percentage), and each row put
 * makes a new version.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Score {

    static final Map<String, Integer> SCORES = new ConcurrentHashMap<>(); // classId/uid -> flowers
    static final JsonArray STANDARDS = new JsonArray();

    private Score() {
    }

    static void register() {
        Backend.route("api.example/apis/common/addScore", Score::add);
        // what the server holds, for one member of a class
        Backend.route("backend.local/score", r -> String.valueOf(SCORES.getOrDefault(r.param("classId") + "/" + r.param("uid"), 0)));
        Backend.route("api.example/apis/common/superFlowerConfigs", Score::standards);
        Backend.route("backend.local/flowerStandard", Score::putStandard);
    }

    static synchronized Object standards(Backend.Request r) {
        JsonObject msg = new JsonObject();
        msg.addProperty("version", STANDARDS.size());
        if (!"1".equals(r.param("configType"))) msg.add("flower", STANDARDS.deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("result", STANDARDS.size() > 0 ? 1 : 0);
        o.add("msg", msg);
        return o.toString();
    }

    static synchronized Object putStandard(Backend.Request r) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"flowerType", "petals", "svalue", "evalue", "stage", "percentage"}) {
            try {
                row.addProperty(key, Integer.parseInt(r.param(key)));
            } catch (Exception e) {
                return "{\"result\":0,\"msg\":\"" + key + " is needed, a number\"}";
            }
        }
        STANDARDS.add(row);
        return "{\"result\":1,\"version\":" + STANDARDS.size() + "}";
    }

    static Object add(Backend.Request r) {
        String uid = r.param("uid"), classId = r.param("classId");
        int n;
        try {
            n = Integer.parseInt(r.param("naddScore"));
        } catch (Exception e) {
            n = 0;
        }
        if (uid == null || uid.isEmpty() || classId == null || classId.isEmpty() || n <= 0) {
            return "{\"result\":0,\"msg\":\"member, class and a score above 0 are needed\"}";
        }
        SCORES.merge(classId + "/" + uid, n, Integer::sum);
        return "{\"result\":1,\"msg\":\"ok\"}";
    }
}
