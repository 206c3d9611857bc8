/*
 * Stand-in for the report server's bans (reports.example/apis/report/getBans) that app.urlfilter.UrlFilterManager
 * fetches on sign-in through ReportApi: type 0, the hosts banned for the signed-in account (the web viewer blocks
 * them), and type 1 with fid, the hosts the user's units allow (comma-separated fids). Answered as
 * {result, msg, data: {list: [{id, blackData}], pageSize}}; the stand-in keeps the bans, and nothing here sets
 * any, so the lists are empty.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReportBans {

    static final Map<String, List<String>> BLACK = new ConcurrentHashMap<>(); // uid -> banned hosts
    static final Map<String, List<String>> WHITE = new ConcurrentHashMap<>(); // unit fid -> allowed hosts

    private ReportBans() {
    }

    static void register() {
        Backend.route("reports.example/apis/report/getBans", ReportBans::getBans);
    }

    static Object getBans(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        JsonObject o = new JsonObject();
        if (user == null) {
            o.addProperty("result", 0);
            o.addProperty("msg", "Sign in first");
            return o.toString();
        }
        int pageSize = r.param("pageSize") == null ? 0 : Integer.parseInt(r.param("pageSize"));
        JsonArray list = new JsonArray();
        if ("1".equals(r.param("type"))) {
            for (String fid : String.valueOf(r.param("fid")).split(",")) add(list, WHITE.get(fid.trim()), pageSize);
        } else {
            add(list, BLACK.get(user.uid), pageSize);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageSize", pageSize);
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }

    static void add(JsonArray list, List<String> hosts, int pageSize) {
        if (hosts == null) return;
        for (String host : hosts) {
            if (pageSize > 0 && list.size() >= pageSize) return;
            JsonObject ban = new JsonObject();
            ban.addProperty("id", list.size() + 1);
            ban.addProperty("blackData", host);
            list.add(ban);
        }
    }
}
