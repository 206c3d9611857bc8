/*
 * Stand-in for the subscribed audio series' play list endpoint (ScribeAudioPlayListFetcher, parsed by
 * app.video.loader.PlayListLoader.loadAudioPage: dxid, cpage, pagesize in; audioItemList [audioDxid, dxid,
 * audioAddr, item] and pageInfo [pages, count, cpage] out). The episodes are kept per series, in publishing order;
 * the publisher's side (backend.local/scribe/episodes) hands in each one's sound as the body, served at its audioAddr.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Scribe {

    static final Map<String, List<String>> SERIES = new ConcurrentHashMap<>(); // series dxid -> episode dxids
    static final Map<String, byte[]> SOUNDS = new ConcurrentHashMap<>();       // episode dxid -> its sound

    private Scribe() {
    }

    static void register() {
        Backend.route("learn.vendor.example/apis/scribe/getScribeAudioItems", Scribe::items);
        // a series publishes episodes (comma-separated ids), with their sound as the body if there is one
        Backend.route("backend.local/scribe/episodes", r -> {
            List<String> list = SERIES.computeIfAbsent(r.param("dxid"), k -> Collections.synchronizedList(new ArrayList<>()));
            for (String id : r.param("episodes").split(",")) {
                list.add(id);
                if (r.body.length > 0) SOUNDS.put(id, r.body);
            }
            return "{\"count\":" + list.size() + "}";
        });
        // an episode's audioAddr: the sound published with it
        Backend.route("learn.vendor.example/audio/*", r -> SOUNDS.get(r.path.replaceAll(".*/|\\.mp3$", "")));
    }

    static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    static Object items(Backend.Request r) {
        String series = String.valueOf(r.param("dxid"));
        List<String> list = new ArrayList<>(SERIES.getOrDefault(series, List.of()));
        int size = Math.max(number(r.param("pagesize"), 20), 1);
        int page = Math.max(number(r.param("cpage"), 1), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("audioDxid", series);
            item.addProperty("dxid", list.get(i));
            item.addProperty("audioAddr", "https://learn.vendor.example/audio/" + list.get(i) + ".mp3");
            item.addProperty("item", i + 1);
            items.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("pages", (list.size() + size - 1) / size);
        pageInfo.addProperty("count", list.size());
        pageInfo.addProperty("cpage", page);
        JsonObject answer = new JsonObject();
        answer.add("audioItemList", items);
        answer.add("pageInfo", pageInfo);
        return answer.toString();
    }
}
