/*
 * Stand-in for the bookstore server (book.service.example) that the bookstore's hot books page reads
 * (opds.BookstoreJsonParser.parseHotBooks through app.task.BookListTask): each catalogue with its most
 * downloaded books. Books come in from the publisher's side (backend.local/bookstore/books) and are kept
 * here; each download of a book's file counts for it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Bookstore {

    static final String HOST = "book.service.example";
    static final int HOT_PER_CATALOGUE = 6;
    static final AtomicInteger IDS = new AtomicInteger(10000000);
    static final Map<Integer, String> CATALOGUES = new LinkedHashMap<>();
    static final List<JsonObject> BOOKS = new ArrayList<>();
    static final Map<String, Integer> DOWNLOADS = new LinkedHashMap<>();

    private Bookstore() {
    }

    static void register() {
        Backend.route("backend.local/bookstore/books", Bookstore::addBook);
        Backend.route(HOST + "/bookstore/hotBooks", r -> hotBooks());
        Backend.route(HOST + "/bookstore/download", Bookstore::download);
    }

    static synchronized Object addBook(Backend.Request r) {
        int cataId = Integer.parseInt(r.param("cataId"));
        CATALOGUES.putIfAbsent(cataId, r.param("catalogue"));
        String ssid = String.valueOf(IDS.incrementAndGet());
        JsonObject book = new JsonObject();
        book.addProperty("cataId", cataId);
        book.addProperty("dxid", ssid);
        book.addProperty("title", r.param("title"));
        book.addProperty("author", r.param("author"));
        book.addProperty("fileType", r.param("fileType"));
        book.addProperty("downloadUrl", "https://" + HOST + "/bookstore/download?ssid=" + ssid);
        BOOKS.add(0, book);
        DOWNLOADS.put(ssid, 0);
        return book.toString();
    }

    static synchronized Object download(Backend.Request r) {
        String ssid = r.param("ssid");
        if (ssid == null || !DOWNLOADS.containsKey(ssid)) return null;
        DOWNLOADS.merge(ssid, 1, Integer::sum);
        // The body is only the text "book " followed by the ssid, the same short text for every
        // book whatever its fileType, not the book's file itself.
        return ("book " + ssid).getBytes(StandardCharsets.UTF_8);
    }

    /** Each catalogue with its books, the most downloaded first (the newest among equals). */
    static synchronized Object hotBooks() {
        JsonArray groups = new JsonArray();
        for (Map.Entry<Integer, String> catalogue : CATALOGUES.entrySet()) {
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject book : BOOKS) {
                if (book.get("cataId").getAsInt() == catalogue.getKey()) books.add(book);
            }
            books.sort(Comparator.comparing((JsonObject b) -> DOWNLOADS.get(b.get("dxid").getAsString())).reversed());
            JsonArray list = new JsonArray();
            books.stream().limit(HOT_PER_CATALOGUE).forEach(list::add);
            JsonObject group = new JsonObject();
            group.addProperty("cataId", catalogue.getKey());
            group.addProperty("name", catalogue.getValue());
            group.add("list", list);
            groups.add(group);
        }
        JsonObject msg = new JsonObject();
        msg.add("list", groups);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }
}
