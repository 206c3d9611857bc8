/*
 * Stand-in for the newspaper content server (mc.m.5read.com) as the rss article job reads it: an item's detail
 * (getDetailContent.jspx: dxid = the paper's channel, id = the item; the parser reads msg.infoUrl, iphcover, title,
 * description, pubDate, newsname) and the article page infoUrl points at. Papers publish items through
 * backend.local/news/publish; backend.local/news/reads tells how often an article page was fetched. A channel's
 * items (rssChannelItemList.jspx: uuid = the channel, page; {result, msg: {allCount, page, pageCount, list: [{id,
 * newsid, title, description, pubDate, infoUrl}]}}) are those published under that channel's uuid, newest first;
 * a newspaper's page (getNpDetailList.jspx: dxid = the paper, page) lists those published under its dxid, the same way.
 * A paper's picture (backend.local/news/picture, the picture's bytes posted; answers {url}) is served at that url,
 * for an item's body to show with <img src="url"/>.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class News {

    static final String HOST = "mc.m.5read.com";
    static final AtomicInteger IDS = new AtomicInteger(70000);
    static final Map<String, JsonObject> ITEMS = new ConcurrentHashMap<>(); // item id -> item
    static final Map<String, AtomicInteger> READS = new ConcurrentHashMap<>(); // item id -> page fetches
    static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>(); // picture id -> its bytes

    private News() {
    }

    static void register() {
        Backend.route("backend.local/news/publish", News::publish);
        Backend.route("backend.local/news/reads", r -> String.valueOf(READS.getOrDefault(r.param("id"), new AtomicInteger()).get()));
        Backend.route(HOST + "/apis/newspaper/getDetailContent.jspx", News::detail);
        Backend.route(HOST + "/apis/newspaper/article", News::page);
        Backend.route(HOST + "/apis/rss/rssChannelItemList.jspx", News::channelItems);
        Backend.route(HOST + "/apis/newspaper/getNpDetailList.jspx", News::channelItems);
        Backend.route("backend.local/news/picture", News::addPicture);
        Backend.route(HOST + "/apis/newspaper/picture", r -> r.param("id") == null ? null : PICTURES.get(r.param("id")));
    }

    static Object addPicture(Backend.Request r) {
        String id = String.valueOf(IDS.incrementAndGet());
        PICTURES.put(id, r.body);
        return "{\"url\":\"https://" + HOST + "/apis/newspaper/picture?id=" + id + "\"}";
    }

    static Object publish(Backend.Request r) {
        String id = String.valueOf(IDS.incrementAndGet());
        JsonObject item = new JsonObject();
        item.addProperty("dxid", r.param("dxid"));
        item.addProperty("newsname", r.param("newsname"));
        item.addProperty("title", r.param("title"));
        item.addProperty("description", r.param("description"));
        item.addProperty("body", r.param("body"));
        item.addProperty("pubDate", LocalDate.now().toString());
        ITEMS.put(id, item);
        return "{\"id\":\"" + id + "\"}";
    }

    static Object detail(Backend.Request r) {
        String id = r.param("id");
        JsonObject item = id == null ? null : ITEMS.get(id);
        if (item == null || !item.get("dxid").getAsString().equals(r.param("dxid"))) {
            return "{\"result\":0,\"msg\":\"no such item in this paper\"}";
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("infoUrl", "https://" + HOST + "/apis/newspaper/article?id=" + id);
        msg.addProperty("iphcover", "");
        for (String key : new String[]{"title", "description", "pubDate", "newsname"}) {
            msg.add(key, item.get(key));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("msg", msg);
        return answer.toString();
    }

    static Object page(Backend.Request r) {
        JsonObject item = r.param("id") == null ? null : ITEMS.get(r.param("id"));
        if (item == null) {
            return null;
        }
        READS.computeIfAbsent(r.param("id"), k -> new AtomicInteger()).incrementAndGet();
        return "<html><body><h1>" + item.get("title").getAsString() + "</h1><p>" + item.get("body").getAsString()
                + "</p></body></html>";
    }

    static Object channelItems(Backend.Request r) {
        String uuid = r.param("uuid") != null ? r.param("uuid") : r.param("dxid");
        List<String> ids = ITEMS.keySet().stream().filter(id -> ITEMS.get(id).get("dxid").getAsString().equals(uuid))
                .sorted(Comparator.comparing(Integer::valueOf, Comparator.reverseOrder())).collect(Collectors.toList());
        int size = 20, page = Math.max(1, Chat.parseInt(r.param("page"), 1));
        JsonArray list = new JsonArray();
        for (String id : ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size))) {
            JsonObject item = ITEMS.get(id), row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("newsid", uuid);
            for (String key : new String[]{"title", "description", "pubDate"}) {
                row.add(key, item.get(key));
            }
            row.addProperty("infoUrl", "https://" + HOST + "/apis/newspaper/article?id=" + id);
            list.add(row);
        }
        JsonObject msg = new JsonObject(), answer = new JsonObject();
        msg.addProperty("allCount", ids.size());
        msg.addProperty("page", page);
        msg.addProperty("pageCount", (ids.size() + size - 1) / size);
        msg.add("list", list);
        answer.addProperty("result", 1);
        answer.add("msg", msg);
        return answer.toString();
    }
}
