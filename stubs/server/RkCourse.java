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
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RkCourse {

    static final Map<Integer, JsonObject> COURSES = new LinkedHashMap<>();
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();   // COURSE_CHAPTER -> offline file

    private RkCourse() {
    }

    static void register() {
        Backend.route("ke.elnoren.com/api/course/download/chapterList", RkCourse::chapters);
        Backend.route("ke.elnoren.com/api/course/download/resourceInfo", RkCourse::resources);
        Backend.route("ke.elnoren.com/offline/*", RkCourse::file);
        Backend.route("backend.local/rkcourse", RkCourse::publish);
        Backend.route("backend.local/rkcourse/chapter", RkCourse::addChapter);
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
}
