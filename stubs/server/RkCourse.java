/*
 * Stand-in for the classical courses' server (ke.elnoren.com) that RK live's offline downloads read: a course's
 * chapters for choosing what to download (api/course/download/chapterList, courseId: {timestamp (the server's
 * clock, "yyyy-MM-dd HH:mm:ss", against which the offline list counts the days left), data: {id,
 * courseName, classify, coverImg, expiryTime, chapterCount, chapterList: [id, courseId, chapterIndex, chapterName,
 * teacher, classify]}}, read by RkSelectDownloadActivity.loadChapters) and the chosen chapters' offline files
 * (api/course/download/resourceInfo, chapterId a comma list: {data: [courseId, chapterId, offlineUrl,
 * sub_roomid]}, parsed as Rk46LiveParams), each served at ke.elnoren.com/offline/COURSE_CHAPTER.zip. The request's
 * sn is signed with a key the code hides; it is not checked here.
 * The publisher's side, outside the app, makes a course (backend.local/rkcourse: courseName, expiryTime
 * "yyyy-MM-dd HH:mm:ss"; answers its id) and adds a chapter with its offline file as the body
 * (backend.local/rkcourse/chapter: courseId, chapterName, teacher, and the room password that the file's zip is
 * locked with, handed on as sub_roomid).
 * A course's teacher goes live in a room (backend.local/rkcourse/live: courseId, roomId, topic, teacher, state: 1 on
 * air, the default, 0 not started, 3 ended; answers the room). A page's CLIENT_OPEN_CLASSICAL_COURSE asks for that room
 * (live.example api/live/authorize, courseId, roomId, playType 0: {status: true, data: the room as Rk46LiveParams}, or
 * status false and msg), and its player asks the room's state while it plays (api.example api/live/status: {data:
 * {state}}). No stream is carried: the player engine is a plain stand-in.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RkCourse {

    static final Map<Integer, JsonObject> COURSES = new LinkedHashMap<>();
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();   // COURSE_CHAPTER -> offline file
    static final Map<String, JsonObject> ROOMS = new LinkedHashMap<>(); // COURSE_ROOM -> the live there

    private RkCourse() {
    }

    static void register() {
        Backend.route("ke.elnoren.com/api/course/download/chapterList", RkCourse::chapters);
        Backend.route("ke.elnoren.com/api/course/download/resourceInfo", RkCourse::resources);
        Backend.route("ke.elnoren.com/offline/*", RkCourse::file);
        Backend.route("backend.local/rkcourse", RkCourse::publish);
        Backend.route("backend.local/rkcourse/chapter", RkCourse::addChapter);
        Backend.route("backend.local/rkcourse/live", RkCourse::goLive);
        Backend.route("live.example/api/live/authorize", RkCourse::authorize);
        Backend.route("api.example/api/live/status", RkCourse::liveState);
    }

    static synchronized Object chapters(Backend.Request r) {
        JsonObject course = COURSES.get(Chat.parseInt(r.param("courseId"), -1));
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        o.addProperty("data", course == null ? "" : course.toString());
        return o.toString();
    }

    static synchronized Object resources(Backend.Request r) {
        String courseId = r.param("courseId");
        JsonArray data = new JsonArray();
        for (String chapterId : String.valueOf(r.param("chapterId")).split(",")) {
            String tag = courseId + "_" + chapterId;
            if (!FILES.containsKey(tag)) continue;
            JsonObject p = new JsonObject();
            p.addProperty("courseId", courseId);
            p.addProperty("chapterId", chapterId);
            p.addProperty("offlineUrl", "https://ke.elnoren.com/offline/" + tag + ".zip");
            p.addProperty("sub_roomid", password(courseId, chapterId));
            data.add(p);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o.toString();
    }

    static String password(String courseId, String chapterId) {
        JsonObject c = COURSES.get(Chat.parseInt(courseId, -1));
        for (com.google.gson.JsonElement e : c.getAsJsonArray("chapterList")) {
            JsonObject chapter = e.getAsJsonObject();
            if (chapterId.equals(chapter.get("id").getAsString()) && chapter.has("password")) {
                return chapter.get("password").getAsString();
            }
        }
        return null;
    }

    static synchronized Object file(Backend.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        return FILES.get(name.replaceFirst("\\.zip$", ""));
    }

    static synchronized Object publish(Backend.Request r) {
        String name = r.param("courseName");
        if (name == null || name.isEmpty()) return null;
        JsonObject c = new JsonObject();
        int id = COURSES.size() + 1;
        c.addProperty("id", id);
        c.addProperty("courseName", name);
        c.addProperty("classify", "course");
        c.addProperty("coverImg", "");
        c.addProperty("expiryTime", r.param("expiryTime"));
        c.addProperty("chapterCount", 0);
        c.add("chapterList", new JsonArray());
        COURSES.put(id, c);
        return c.toString();
    }

    static synchronized Object addChapter(Backend.Request r) {
        JsonObject c = COURSES.get(Chat.parseInt(r.param("courseId"), -1));
        String name = r.param("chapterName");
        if (c == null || name == null || name.isEmpty()) return null;
        JsonArray list = c.getAsJsonArray("chapterList");
        int id = list.size() + 1;
        JsonObject chapter = new JsonObject();
        chapter.addProperty("id", id);
        chapter.addProperty("courseId", c.get("id").getAsInt());
        chapter.addProperty("chapterIndex", id);
        chapter.addProperty("chapterName", name);
        chapter.addProperty("teacher", r.param("teacher"));
        chapter.addProperty("classify", "course");
        list.add(chapter);
        c.addProperty("chapterCount", list.size());
        chapter.addProperty("password", r.param("password"));
        FILES.put(c.get("id").getAsInt() + "_" + id, r.body);
        return chapter.toString();
    }

    static synchronized Object goLive(Backend.Request r) {
        JsonObject c = COURSES.get(Chat.parseInt(r.param("courseId"), -1));
        String room = r.param("roomId");
        if (c == null || room == null || room.isEmpty()) return null;
        String tag = c.get("id").getAsInt() + "_" + room;
        JsonObject live = ROOMS.computeIfAbsent(tag, k -> new JsonObject());
        live.addProperty("courseId", c.get("id").getAsString());
        live.addProperty("roomid", room);
        live.addProperty("topic", r.param("topic") == null ? c.get("courseName").getAsString() : r.param("topic"));
        live.addProperty("anchor_name", r.param("teacher"));
        live.addProperty("state", r.param("state") == null ? "1" : r.param("state"));
        live.addProperty("pull_rtmp", "rtmp://stream.example/live/rk" + tag);
        live.addProperty("pull_hls", "https://stream.example/live/rk" + tag + ".m3u8");
        return live.toString();
    }

    static synchronized Object authorize(Backend.Request r) {
        JsonObject live = "0".equals(r.param("playType")) ? ROOMS.get(r.param("courseId") + "_" + r.param("roomId")) : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", live != null);
        if (live == null) o.addProperty("msg", "The course has no live in this room");
        else o.add("data", live);
        return o.toString();
    }

    static synchronized Object liveState(Backend.Request r) {
        JsonObject live = ROOMS.get(r.param("courseId") + "_" + r.param("roomId"));
        if (live == null) return "{\"status\":false}";
        JsonObject state = new JsonObject();
        state.addProperty("state", live.get("state").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", state);
        return o.toString();
    }
}
