/*
 * Stand-in for the live class servers (live.example, stream.example): the lives hosts make and viewers join. A host's
 * Start the live (LiveStreamer) makes one (apis/live/createLive: a live id, a stream name and vdoid, the push and pull
 * addresses on this machine, on air); a viewer finds it by stream name and vdoid (apis/live/liveParams, the params as
 * a JSON string in data.description, as RequestLiveParamsActivity parses them), checks whether it asks a password
 * (liveAPI/checkNewLorreRia: data 1 when it has one) and its status (liveAPI/getlivestatus, live/getLiveStatus), and
 * reads its details (live/getLiveInfo). The host's end of the live (apis/live/closeLive, status 4; finishLive 1 keeps the
 * replay) ends it, with a replay address when kept. No stream is carried: the streamer and player engines are plain stand-ins.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Live {

    static final Map<String, JsonObject> LIVES = new ConcurrentHashMap<>(); // streamName + "/" + vdoid -> live params
    static final AtomicInteger IDS = new AtomicInteger(7000);

    private Live() {
    }

    static void register() {
        Backend.route("live.example/apis/live/createLive", Live::create);
        Backend.route("live.example/apis/live/liveParams", r -> {
            JsonObject live = find(r);
            if (live == null) return "{\"result\":0,\"msg\":\"No such live\"}";
            JsonObject data = new JsonObject();
            data.addProperty("description", live.toString());
            return answer(data);
        });
        Backend.route("live.example/liveAPI/checkNewLorreRia", r -> {
            for (JsonObject live : LIVES.values()) {
                if (live.get("liveId").getAsString().equals(r.param("liveId"))) {
                    return "{\"result\":1,\"data\":" + (live.has("pwd") ? 1 : 0) + "}";
                }
            }
            return "{\"result\":0,\"msg\":\"No such live\",\"data\":0}";
        });
        Backend.route("live.example/apis/live/closeLive", r -> {
            JsonObject live = find(r);
            Account.User host = Account.signedIn(r);
            if (live == null || host == null || !host.puid.equals(live.get("puid").getAsString())) {
                return "{\"result\":0,\"msg\":\"No such live\"}";
            }
            live.addProperty("livestatus", Integer.parseInt(r.param("status")));
            if ("1".equals(r.param("finishLive"))) {
                JsonObject replay = new JsonObject();
                replay.addProperty("m3u8Url", "https://stream.example/live/" + live.get("streamName").getAsString() + ".m3u8");
                live.add("downUrl", replay);
            }
            return "{\"result\":1}";
        });
        Backend.route("live.example/liveAPI/getlivestatus", Live::status);
        Backend.route("stream.example/live/getLiveStatus", Live::status);
        Backend.route("stream.example/live/getLiveInfo", r -> {
            JsonObject live = find(r);
            if (live == null) return "{\"result\":0,\"msg\":\"No such live\"}";
            JsonObject data = new JsonObject();
            data.addProperty("description", live.toString());
            return answer(data);
        });
    }

    static Object create(Backend.Request r) {
        Account.User host = Account.signedIn(r);
        String title = r.param("title");
        if (host == null) return "{\"result\":0,\"msg\":\"Not signed in\"}";
        if (title == null || title.trim().isEmpty()) return "{\"result\":0,\"msg\":\"No title\"}";
        int id = IDS.incrementAndGet();
        String stream = "live" + host.puid + "_" + id;
        JsonObject live = new JsonObject();
        live.addProperty("liveId", String.valueOf(id));
        live.addProperty("streamName", stream);
        live.addProperty("vdoid", "vdo" + id);
        live.addProperty("puid", Integer.parseInt(host.puid));
        live.addProperty("userName", host.name);
        live.addProperty("ViewerName", host.name);
        live.addProperty("liveTitle", title.trim());
        live.addProperty("source", r.param("source"));
        live.addProperty("livestatus", 1);
        live.addProperty("pushUrl", "rtmp://stream.example/live/" + stream);
        JsonObject pull = new JsonObject();
        pull.addProperty("rtmpPullUrl", "rtmp://stream.example/live/" + stream);
        pull.addProperty("flvPullUrl", "https://stream.example/live/" + stream + ".flv");
        pull.addProperty("originalPullUrl", "rtmp://stream.example/live/" + stream);
        live.add("pullUrl", pull);
        LIVES.put(stream + "/" + live.get("vdoid").getAsString(), live);
        return answer(live);
    }

    static Object status(Backend.Request r) {
        JsonObject live = find(r);
        return live == null ? "{\"result\":0}" : "{\"result\":1,\"livestatus\":\"" + live.get("livestatus").getAsInt() + "\"}";
    }

    static JsonObject find(Backend.Request r) {
        return LIVES.get(r.param("streamName") + "/" + r.param("vdoid"));
    }

    static String answer(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
