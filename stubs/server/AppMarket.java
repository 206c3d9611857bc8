/*
 * Stand-in for the app market's lists (ResourceMarketActivity and its folders, opened by a web page's
 * CLIENT_SUBSCRIPTION_MARKET call): api.example apis/common/recMarkets (catalogId: 0 the market itself, else a folder
 * of it) answers {result, totalPage, channelList: [resources: cataid, key, content]}, as app.launcher.ResourceListTask
 * parses them, in the order they were put there. The lists are the operator's: backend.local/recMarkets (catalogId,
 * resource: one resource's JSON, a folder 100000014 or an app) puts one into a list; no screen of the app does.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppMarket {

    static final Map<String, List<JsonObject>> LISTS = new ConcurrentHashMap<>(); // catalogId -> its resources

    private AppMarket() {
    }

    static void register() {
        Backend.route("api.example/apis/common/recMarkets", AppMarket::list);
        Backend.route("backend.local/recMarkets", r -> {
            List<JsonObject> list = LISTS.computeIfAbsent(catalog(r), k -> Collections.synchronizedList(new ArrayList<>()));
            list.add(JsonParser.parseString(r.param("resource")).getAsJsonObject());
            return "{\"count\":" + list.size() + "}";
        });
    }

    static String catalog(Backend.Request r) {
        return r.param("catalogId") == null ? "0" : r.param("catalogId");
    }

    static Object list(Backend.Request r) {
        JsonArray channels = new JsonArray();
        for (JsonObject resource : new ArrayList<>(LISTS.getOrDefault(catalog(r), List.of()))) channels.add(resource.deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("totalPage", 1);
        o.add("channelList", channels);
        return o.toString();
    }
}
