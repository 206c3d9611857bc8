/*
 * Stand-in for the course server's add-score endpoint that AddScoreTask posts to (form fields naddScore, type,
 * uid, classId; the task reads result and msg). The flowers given are kept per class and member.
 */
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Score {

    static final Map<String, Integer> SCORES = new ConcurrentHashMap<>(); // classId/uid -> flowers

    private Score() {
    }

    static void register() {
        Backend.route("api.example/apis/common/addScore", Score::add);
        // what the server holds, for one member of a class
        Backend.route("backend.local/score", r -> String.valueOf(SCORES.getOrDefault(r.param("classId") + "/" + r.param("uid"), 0)));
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
