/*
 * Stand-in for the subjects' chapter server (mobilelearn.example) that a subject's download by chapters reads: a
 * subject's chapters (apis/course/specialChapters, specialId: {result: 1, data: {list: [createTime, id, label,
 * layer, name, parentnodeid, downUrl, packSize, children]}}, the tree ChapterDownloadFragment lists and
 * webapp.ChapterDownloadChecker compares with the download centre) and each chapter's package, served at its downUrl,
 * mobilelearn.example/special/chapter/ID.zip.
 * The publisher's side, outside the app, adds a subject's chapters (backend.local/special/chapter: specialId, name,
 * and parent, the id of the unit it goes under; with no parent it is a unit of layer 1, under one its layer is one
 * more; its package, the body, gives it its downUrl and packSize; answers the chapter).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class SpecialChapters {

    static final Map<String, JsonArray> SUBJECTS = new LinkedHashMap<>();   // specialId -> its units
    static final Map<Integer, JsonObject> CHAPTERS = new LinkedHashMap<>(); // id -> chapter, of every subject
    static final Map<Integer, byte[]> FILES = new LinkedHashMap<>();        // id -> package

    private SpecialChapters() {
    }

    static void register() {
        Backend.route("mobilelearn.example/apis/course/specialChapters", SpecialChapters::chapters);
        Backend.route("mobilelearn.example/special/chapter/*", SpecialChapters::file);
        Backend.route("backend.local/special/chapter", SpecialChapters::add);
    }

    static synchronized Object chapters(Backend.Request r) {
        JsonArray list = SUBJECTS.get(r.param("specialId"));
        JsonObject data = new JsonObject();
        data.add("list", list == null ? new JsonArray() : list);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }

    static synchronized Object file(Backend.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        return FILES.get(Chat.parseInt(name.replaceFirst("\\.zip$", ""), -1));
    }

    static synchronized Object add(Backend.Request r) {
        String specialId = r.param("specialId"), name = r.param("name");
        if (specialId == null || specialId.isEmpty() || name == null || name.isEmpty()) return null;
        JsonObject parent = r.param("parent") == null ? null : CHAPTERS.get(Chat.parseInt(r.param("parent"), -1));
        int id = CHAPTERS.size() + 1;
        JsonObject c = new JsonObject();
        c.addProperty("createTime", System.currentTimeMillis());
        c.addProperty("id", id);
        c.addProperty("label", parent == null ? "" + (SUBJECTS.containsKey(specialId) ? SUBJECTS.get(specialId).size() + 1 : 1)
                : parent.get("label").getAsString() + "." + (parent.getAsJsonArray("children").size() + 1));
        c.addProperty("layer", parent == null ? 1 : parent.get("layer").getAsInt() + 1);
        c.addProperty("name", name);
        c.addProperty("parentnodeid", parent == null ? 0 : parent.get("id").getAsInt());
        if (r.body.length > 0) {
            c.addProperty("downUrl", "https://mobilelearn.example/special/chapter/" + id + ".zip");
            c.addProperty("packSize", r.body.length);
            FILES.put(id, r.body);
        }
        c.add("children", new JsonArray());
        (parent == null ? SUBJECTS.computeIfAbsent(specialId, k -> new JsonArray()) : parent.getAsJsonArray("children")).add(c);
        CHAPTERS.put(id, c);
        return c.toString();
    }
}
