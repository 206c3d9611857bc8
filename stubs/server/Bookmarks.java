/*
 * Stand-in for the course server's chapter bookmarks that Me's Bookmarks (BookmarkListFragment) lists and deletes
 * (mobilelearn.example/apis/course: chapterBookmarksList by uid, paged newest first; deleteChapterBookmarksById;
 * deleteChapterBookmarks, all of a puid). A chapter's web page makes a bookmark; the host draws no page, so
 * backend.local/bookmark/add takes one as that page would leave it (uid, chapterName, chapterUrl, courseName).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Bookmarks {

    static final Map<String, List<JsonObject>> MARKS = new ConcurrentHashMap<>(); // uid -> bookmarks, oldest first
    static final AtomicInteger IDS = new AtomicInteger(1000);

    private Bookmarks() {
    }

    static void register() {
        Backend.route("mobilelearn.example/apis/course/chapterBookmarksList", Bookmarks::list);
        Backend.route("mobilelearn.example/apis/course/deleteChapterBookmarksById", r -> {
            boolean removed = of(r.param("uid")).removeIf(b -> b.get("id").getAsString().equals(r.param("bookmarkId")));
            return removed ? "{\"result\":1,\"msg\":\"Deleted\"}" : "{\"result\":0,\"errorMsg\":\"No such bookmark\"}";
        });
        Backend.route("mobilelearn.example/apis/course/deleteChapterBookmarks", r -> {
            of(r.param("puid")).clear();
            return "{\"result\":1,\"msg\":\"Cleared\"}";
        });
        Backend.route("backend.local/bookmark/add", r -> {
            JsonObject b = new JsonObject();
            b.addProperty("id", String.valueOf(IDS.incrementAndGet()));
            b.addProperty("type", 1);
            b.addProperty("courseName", r.param("courseName"));
            b.addProperty("chapterName", r.param("chapterName"));
            b.addProperty("chapterUrl", r.param("chapterUrl"));
            b.addProperty("insertTime", System.currentTimeMillis());
            of(r.param("uid")).add(b);
            return "{\"result\":1,\"msg\":\"ok\"}";
        });
    }

    static List<JsonObject> of(String uid) {
        return MARKS.computeIfAbsent(uid == null ? "" : uid, k -> new CopyOnWriteArrayList<>());
    }

    static Object list(Backend.Request r) {
        List<JsonObject> marks = of(r.param("uid"));
        int page, size;
        try {
            page = Math.max(1, Integer.parseInt(r.param("page")));
            size = Math.max(1, Integer.parseInt(r.param("page_size")));
        } catch (Exception e) {
            page = 1;
            size = 20;
        }
        JsonArray list = new JsonArray();
        for (int i = marks.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
            list.add(marks.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", marks.size());
        data.addProperty("page", page);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
