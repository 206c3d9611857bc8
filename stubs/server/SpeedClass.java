/*
 * Stand-in for the speed classes' server (x.elnoren.com, classroom.example apis/synclassroom): a teacher's speed class
 * with its voice live. The classroom's side, outside the app, keeps the live it made for a person's speed class
 * (backend.local/speedClass/live: puid, synClassroomId, liveId, streamName, vdoid, pushUrl, courseId, classId;
 * answers it). While neither the live nor its class has ended, the person's unfinished live is answered to
 * apis/synclassroom/getUserUnfinishedClassroomLive (the signed-in person: {result: 1, data: {hasUnfinishedClassroomLive:
 * 1 and the live as VoiceParams}}, else hasUnfinishedClassroomLive 0). The app ends the class
 * (apis/synclassroom/overSynClassroom, synClassroomId) or reports the voice stream ended (liveAPI/updateLiveStatus at
 * live.example and stream-api.example, streamName, vdoid, liveStatus 4).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SpeedClass {

    /** synClassroomId -> the class's voice live, with whose it is (puid) and whether it ended. */
    static final Map<String, JsonObject> LIVES = new ConcurrentHashMap<>();

    private SpeedClass() {
    }

    static void register() {
        Backend.route("backend.local/speedClass/live", SpeedClass::make);
        for (String host : new String[]{"x.elnoren.com", "classroom.example"}) {
            Backend.route(host + "/apis/synclassroom/getUserUnfinishedClassroomLive", SpeedClass::unfinished);
            Backend.route(host + "/apis/synclassroom/overSynClassroom", r -> end(r.param("synClassroomId"), null, null));
        }
        for (String host : new String[]{"live.example", "stream-api.example"}) {
            Backend.route(host + "/liveAPI/updateLiveStatus", r -> "4".equals(r.param("liveStatus"))
                    ? end(null, r.param("streamName"), r.param("vdoid")) : "{\"result\":1}");
        }
    }

    static Object make(Backend.Request r) {
        String classroom = r.param("synClassroomId"), puid = r.param("puid");
        if (classroom == null || classroom.isEmpty() || puid == null || r.param("liveId") == null) return null;
        JsonObject live = new JsonObject(), fun = new JsonObject();
        live.addProperty("puid", puid);
        for (String key : new String[]{"liveId", "streamName", "vdoid", "pushUrl"}) {
            if (r.param(key) != null) live.addProperty(key, r.param(key));
        }
        live.addProperty("status", "1");
        live.addProperty("audioLiveType", 1);
        fun.addProperty("synClassroomId", classroom);
        fun.addProperty("courseId", r.param("courseId"));
        fun.addProperty("classId", r.param("classId"));
        live.addProperty("funConfig", fun.toString());
        live.addProperty("ended", false);
        LIVES.put(classroom, live);
        return live.toString();
    }

    static Object unfinished(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return "{\"result\":0,\"msg\":\"Not signed in\"}";
        JsonObject data = new JsonObject();
        for (JsonObject live : LIVES.values()) {
            if (user.puid.equals(live.get("puid").getAsString()) && !live.get("ended").getAsBoolean()) {
                data = live.deepCopy();
                data.remove("ended");
            }
        }
        data.addProperty("hasUnfinishedClassroomLive", data.has("liveId") ? 1 : 0);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** Ends the live of the class, or the live of the stream. */
    static Object end(String classroom, String streamName, String vdoid) {
        boolean found = false;
        for (Map.Entry<String, JsonObject> e : LIVES.entrySet()) {
            JsonObject live = e.getValue();
            if (e.getKey().equals(classroom) || streamName != null && live.has("streamName") && live.has("vdoid")
                    && streamName.equals(live.get("streamName").getAsString()) && String.valueOf(vdoid).equals(live.get("vdoid").getAsString())) {
                live.addProperty("ended", true);
                found = true;
            }
        }
        return found ? "{\"result\":1}" : "{\"result\":0,\"msg\":\"No such speed class live\"}";
    }
}
