/*
 * Stand-in for the audiobook catalogue that the audio centre (ContentCenterAudioActivity) reads: its categories
 * (apps.app.example apis/resource/scribeCatas, cataType 4: a JSON array of [cataid, cataName, sorder, resourceType],
 * parsed by RssJsonParser.loadCataList), a category's audiobooks (scribeCataResPage with cataType 4, cataId, pageNumber)
 * and the audiobook search (api.example apis/common/scribeAudioSearch: keyWord, page; the audiobooks whose name holds
 * the keyword), both {pageInfo: {count, cpage, pages}, audioList: [dxid, audioName, author, itemCount, cataid,
 * describe, inserttime]} (loadAudioChannels), 20 a page, in the order published.
 * The publisher's side, outside the app, adds an audiobook (audioName, author) to a category (cata: its name, made
 * with its first audiobook) through backend.local/audiobook.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Audiobook {

    static final int PAGE_SIZE = 20;
    static final Map<String, String> CATAS = new LinkedHashMap<>();  // category name -> cataid
    static final List<JsonObject> BOOKS = new ArrayList<>();         // published, oldest first

    private Audiobook() {
    }

    static void register() {
        Backend.route("api.example/apis/common/scribeAudioSearch", Audiobook::search);
        Backend.route("backend.local/audiobook", Audiobook::publish);
    }

    /** The categories (scribeCatas with cataType 4), in the order they were made. */
    static synchronized Object categories() {
        JsonArray list = new JsonArray();
        CATAS.forEach((name, id) -> {
            JsonObject c = new JsonObject();
            c.addProperty("cataid", id);
            c.addProperty("cataName", name);
            c.addProperty("sorder", list.size() + 1);
            c.addProperty("resourceType", "4");
            list.add(c);
        });
        return list.toString();
    }

    /** One page of a category's audiobooks (scribeCataResPage with cataType 4: cataId, pageNumber). */
    static synchronized Object page(Backend.Request r) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject b : BOOKS) if (b.get("cataid").getAsString().equals(r.param("cataId"))) books.add(b);
        return page(books, Chat.parseInt(r.param("pageNumber"), 1));
    }

    /** One page of the audiobooks whose name holds the keyword (keyWord, any case). */
    static synchronized Object search(Backend.Request r) {
        String word = r.param("keyWord");
        if (word == null || word.isEmpty()) return null;
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject b : BOOKS) {
            if (b.get("audioName").getAsString().toLowerCase().contains(word.toLowerCase())) books.add(b);
        }
        return page(books, Chat.parseInt(r.param("page"), 1));
    }

    static Object page(List<JsonObject> books, int pageNumber) {
        int page = Math.max(pageNumber, 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(books.size(), page * PAGE_SIZE); i++) list.add(books.get(i));
        JsonObject info = new JsonObject(), o = new JsonObject();
        info.addProperty("count", books.size());
        info.addProperty("cpage", page);
        info.addProperty("pages", (books.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.add("pageInfo", info);
        o.add("audioList", list);
        return o.toString();
    }

    /** The publisher adds an audiobook (audioName, author) to a category (cata: its name); answers the audiobook. */
    static synchronized Object publish(Backend.Request r) {
        String name = r.param("audioName"), cata = r.param("cata");
        if (name == null || name.isEmpty() || cata == null || cata.isEmpty()) return null;
        String cataId = CATAS.computeIfAbsent(cata, k -> "au" + (CATAS.size() + 1));
        JsonObject b = new JsonObject();
        b.addProperty("dxid", "audio" + (BOOKS.size() + 1));
        b.addProperty("audioName", name);
        b.addProperty("author", r.param("author") == null ? "" : r.param("author"));
        b.addProperty("itemCount", 0);
        b.addProperty("cataid", cataId);
        b.addProperty("describe", "");
        b.addProperty("inserttime", System.currentTimeMillis());
        BOOKS.add(b);
        return b.toString();
    }
}
