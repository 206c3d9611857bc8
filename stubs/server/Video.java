/*
 * Stand-in for the publisher's video catalogue (mc.m.5read.com apis/video) that open courses (OpenCourseActivity)
 * read through app.opencourse.OpenCourseLoader: its catalogues (videoCatas.jspx: msg {list: [cataId, catename]}),
 * the videos of a catalogue (videos.jspx, cataid; empty for all of them) and the recommended ones (videoRecoms.jspx:
 * all of them), each {videoid, videoname, lecturer, college, period, summary}, with the page fields (allCount, page,
 * pageSize, pageCount: one page); and a video's parts for the player (videoVo.jspx, dxid: msg {video, itemList:
 * [dxid, itemname, mpepath]}, read by JsonPlayListLoader). The publisher's side, outside the app, puts a video with
 * its MP4 file as the body (backend.local/video: catalogue, videoname, lecturer, college; answers its videoid and
 * address), which is served at video.example/video/ID.mp4, the newest video first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Video {

    static final String API = "mc.m.5read.com/apis/video/";
    static final Map<String, Integer> CATALOGUES = new LinkedHashMap<>();
    static final List<JsonObject> VIDEOS = new ArrayList<>();
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();   // videoid -> MP4

    private Video() {
    }

    static void register() {
        Backend.route("backend.local/video", Video::publish);
        Backend.route(API + "videoCatas.jspx", r -> catalogues());
        Backend.route(API + "videos.jspx", r -> videos(r.param("cataid")));
        Backend.route(API + "videoRecoms.jspx", r -> videos(""));
        Backend.route(API + "videoVo.jspx", Video::parts);
        Backend.route("video.example/video/*", r -> FILES.get(r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.mp4$", "")));
    }

    static synchronized Object publish(Backend.Request r) {
        String name = r.param("videoname");
        String catalogue = r.param("catalogue");
        if (name == null || name.isEmpty() || catalogue == null || r.body.length == 0) return null;
        CATALOGUES.putIfAbsent(catalogue, CATALOGUES.size() + 1);
        String id = String.valueOf(FILES.size() + 1);
        JsonObject v = new JsonObject();
        v.addProperty("videoid", Integer.parseInt(id));
        v.addProperty("videoname", name);
        v.addProperty("cataId", CATALOGUES.get(catalogue));
        v.addProperty("lecturer", r.param("lecturer"));
        v.addProperty("college", r.param("college"));
        v.addProperty("period", 1);
        v.addProperty("summary", "");
        v.addProperty("mp4", "https://video.example/video/" + id + ".mp4");
        VIDEOS.add(0, v);
        FILES.put(id, r.body);
        return v.toString();
    }

    static synchronized Object catalogues() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> c : CATALOGUES.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("cataId", c.getValue());
            o.addProperty("catename", c.getKey());
            list.add(o);
        }
        return page(list);
    }

    static synchronized Object videos(String cataid) {
        JsonArray list = new JsonArray();
        for (JsonObject v : VIDEOS) {
            if (cataid == null || cataid.isEmpty() || cataid.equals(v.get("cataId").getAsString())) list.add(v);
        }
        return page(list);
    }

    static synchronized Object parts(Backend.Request r) {
        for (JsonObject v : VIDEOS) {
            if (!v.get("videoid").getAsString().equals(r.param("dxid"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("dxid", v.get("videoid").getAsString());
            item.addProperty("itemname", v.get("videoname").getAsString());
            item.addProperty("mpepath", v.get("mp4").getAsString());
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject msg = new JsonObject();
            msg.add("video", v);
            msg.add("itemList", items);
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.add("msg", msg);
            return o.toString();
        }
        return null;
    }

    /** The list as one page of the answer. */
    static Object page(JsonArray list) {
        JsonObject msg = new JsonObject();
        msg.addProperty("allCount", list.size());
        msg.addProperty("page", 1);
        msg.addProperty("pageSize", Math.max(list.size(), 1));
        msg.addProperty("pageCount", 1);
        msg.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }
}
