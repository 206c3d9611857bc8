/*
 * Stand-in for the class sign-in server (mobilelearn.example/apis/sign/signIn) as SignInfoActivity calls it after
 * scanning a teacher's QR code ({"signId":..., "time":...}): it checks enc (md5 of signId-userId-time-phoneId),
 * that the sign-in exists (308) and is still open at the code's time (307), records the student and answers with
 * statusCode 300, status, msg, stuName and data (userName: the teacher, courseName, className, addTime.time).
 * Teachers open a sign-in through backend.local/sign/create (courseName, className, teacher, minutes; time: when the
 * teacher's screen drew its code, by that computer's clock, else now) and read who signed through backend.local/sign/list (signId).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Sign {

    static final AtomicInteger IDS = new AtomicInteger(7000);
    static final Map<String, JsonObject> SIGNS = new ConcurrentHashMap<>(); // signId -> sign-in (with its "signed" list)

    private Sign() {
    }

    static void register() {
        Backend.route("backend.local/sign/create", Sign::create);
        Backend.route("backend.local/sign/list", Sign::list);
        Backend.route("mobilelearn.example/apis/sign/signIn", Sign::signIn);
    }

    static Object create(Backend.Request r) {
        long now = System.currentTimeMillis(), drawn = r.param("time") == null ? now : Long.parseLong(r.param("time"));
        JsonObject s = new JsonObject();
        String id = String.valueOf(IDS.incrementAndGet());
        s.addProperty("signId", id);
        s.addProperty("courseName", r.param("courseName"));
        s.addProperty("className", r.param("className"));
        s.addProperty("teacher", r.param("teacher"));
        s.addProperty("start", Math.min(drawn, now));
        s.addProperty("end", now + Long.parseLong(r.param("minutes")) * 60_000L);
        s.add("signed", new JsonArray());
        SIGNS.put(id, s);
        JsonObject code = new JsonObject();
        code.addProperty("signId", id);
        code.addProperty("time", String.valueOf(drawn));
        return code.toString();
    }

    static Object list(Backend.Request r) {
        JsonObject s = SIGNS.get(String.valueOf(r.param("signId")));
        return s == null ? "[]" : s.get("signed").toString();
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    static String code(int statusCode) {
        return "{\"statusCode\":" + statusCode + "}";
    }

    static Object signIn(Backend.Request r) throws Exception {
        String signId = r.param("signId"), userId = r.param("userId"), time = r.param("time"), phoneId = r.param("phoneId");
        if (!md5(signId + "-" + userId + "-" + time + "-" + phoneId).equalsIgnoreCase(String.valueOf(r.param("enc")))) return code(306);
        JsonObject s = SIGNS.get(signId);
        if (s == null) return code(308);
        long at;
        try {
            at = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return code(307);
        }
        if (at < s.get("start").getAsLong() || at > s.get("end").getAsLong() || System.currentTimeMillis() > s.get("end").getAsLong()) {
            return code(307);
        }
        Account.User user = Account.byPuid(userId);
        String stuName = user != null && user.name != null ? user.name : userId;
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", 300);
        out.addProperty("stuName", stuName);
        JsonArray signed = s.getAsJsonArray("signed");
        synchronized (signed) {
            for (int i = 0; i < signed.size(); i++) {
                if (signed.get(i).getAsJsonObject().get("userId").getAsString().equals(userId)) {
                    out.addProperty("status", false);
                    out.addProperty("msg", "Already signed in");
                    return out.toString();
                }
            }
            JsonObject who = new JsonObject();
            who.addProperty("userId", userId);
            who.addProperty("name", stuName);
            who.addProperty("time", System.currentTimeMillis());
            signed.add(who);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userName", s.get("teacher").getAsString());
        data.addProperty("courseName", s.get("courseName").getAsString());
        data.addProperty("className", s.get("className").getAsString());
        JsonObject addTime = new JsonObject();
        addTime.addProperty("time", System.currentTimeMillis());
        data.add("addTime", addTime);
        out.addProperty("status", true);
        out.addProperty("msg", "Signed in");
        out.add("data", data);
        return out.toString();
    }
}
