/*
 * Stand-in for the newspaper catalogue that the newspaper subscription screen (NPSubscriptionActivity) reads:
 * the areas (apps.app.example apis/resource/scribeCatas, cataType 2: {result, msg: {list: [areaid, areaname,
 * paperSize]}}, parsed by RssJsonParser.loadAreas), the recommended newspapers of its cover flow (scribeNpRecs:
 * {result, msg: {list: [dxid, npName, coverUrl]}}, loadNpChannelList: the newest first) and an area's newspapers
 * (scribeCataResPage with cataType 2, cataId the areaid, pageNumber: {result, msg: {list: [dxid, npName, cover,
 * coverUrl, pubDate, inserttime, sorder], allCount, page, pageCount}}, loadNpChannelPage, 24 a page) and the
 * newspaper search (api.example apis/common/scribeNpSearch, keyWord and curPage: the papers whose name holds the
 * keyword, in the same page form).
 * The publisher's side, outside the app, adds a newspaper to an area (made with its first newspaper) through
 * backend.local/newspaper (area, npName).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Newspaper {

    static final int PAGE_SIZE = 24;
    static final Map<String, Integer> AREAS = new LinkedHashMap<>();  // area name -> areaid
    static final List<JsonObject> PAPERS = new ArrayList<>();        // published, oldest first

    private Newspaper() {
    }

    static void register() {
        Backend.route("apps.app.example/apis/resource/scribeCatas", Newspaper::areas);
        Backend.route("apps.app.example/apis/resource/scribeNpRecs", r -> recommended());
        Backend.route("api.example/apis/common/scribeNpSearch", Newspaper::search);
        Backend.route("backend.local/newspaper", Newspaper::publish);
    }

    static JsonObject answer(JsonObject msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o;
    }

    /** The newspaper areas (cataType 2), each with the number of its newspapers; other types have none here. */
    static synchronized Object areas(Backend.Request r) {
        if ("4".equals(r.param("cataType"))) return Audiobook.categories(); // the audio centre's categories
        if (!"2".equals(r.param("cataType"))) return null;
        JsonArray list = new JsonArray();
        AREAS.forEach((name, id) -> {
            JsonObject a = new JsonObject();
            a.addProperty("areaid", id);
            a.addProperty("areaname", name);
            a.addProperty("paperSize", PAPERS.stream().filter(p -> p.get("areaid").getAsInt() == id).count());
            list.add(a);
        });
        JsonObject msg = new JsonObject();
        msg.add("list", list);
        return answer(msg).toString();
    }

    /** The cover flow's newspapers: those published, the newest first. */
    static synchronized Object recommended() {
        JsonArray list = new JsonArray();
        for (int i = PAPERS.size() - 1; i >= 0; i--) list.add(PAPERS.get(i));
        JsonObject msg = new JsonObject();
        msg.add("list", list);
        return answer(msg).toString();
    }

    /** One page of an area's newspapers (cataId: the areaid), in the order they were published. */
    static synchronized Object page(Backend.Request r) {
        int area = Chat.parseInt(r.param("cataId"), -1);
        List<JsonObject> papers = new ArrayList<>();
        for (JsonObject p : PAPERS) if (p.get("areaid").getAsInt() == area) papers.add(p);
        return page(papers, Chat.parseInt(r.param("pageNumber"), 1));
    }

    /** One page of the newspapers whose name holds the keyword (keyWord, any case), in the order they were published. */
    static synchronized Object search(Backend.Request r) {
        String word = r.param("keyWord");
        if (word == null || word.isEmpty()) return null;
        List<JsonObject> papers = new ArrayList<>();
        for (JsonObject p : PAPERS) {
            if (p.get("npName").getAsString().toLowerCase().contains(word.toLowerCase())) papers.add(p);
        }
        return page(papers, Chat.parseInt(r.param("curPage"), 1));
    }

    static Object page(List<JsonObject> papers, int pageNumber) {
        int page = Math.max(pageNumber, 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(papers.size(), page * PAGE_SIZE); i++) list.add(papers.get(i));
        JsonObject msg = new JsonObject();
        msg.add("list", list);
        msg.addProperty("allCount", papers.size());
        msg.addProperty("page", page);
        msg.addProperty("pageCount", (papers.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return answer(msg).toString();
    }

    /** The publisher adds a newspaper (npName) to an area (area: its name); answers the newspaper. */
    static synchronized Object publish(Backend.Request r) {
        String name = r.param("npName"), area = r.param("area");
        if (name == null || name.isEmpty() || area == null || area.isEmpty()) return null;
        int areaId = AREAS.computeIfAbsent(area, k -> AREAS.size() + 1);
        JsonObject p = new JsonObject();
        p.addProperty("dxid", "np" + (PAPERS.size() + 1));
        p.addProperty("npName", name);
        p.addProperty("areaid", areaId);
        p.addProperty("cover", "");
        p.addProperty("coverUrl", "");
        p.addProperty("pubDate", java.time.LocalDate.now().toString());
        p.addProperty("inserttime", System.currentTimeMillis());
        p.addProperty("sorder", PAPERS.size() + 1);
        PAPERS.add(p);
        return p.toString();
    }
}
