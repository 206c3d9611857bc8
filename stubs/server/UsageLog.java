/*
 * Stand-in for a person's usage log (api.example apis/activity/getActivity, FlowerApi.getActivities, read by the
 * My activity page SelfActionFragment): what the person did in the groups kept by Group and GroupTopics, newest
 * first: the groups they made (type 5, action 1), the topics they posted (action 5) and their replies to a topic
 * (action 8). The person is uid when given, else puid; page (from 1) and pageSize page the list.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class UsageLog {

    private UsageLog() {
    }

    static void register() {
        Backend.route("api.example/apis/activity/getActivity", UsageLog::activities);
    }

    static Object activities(Backend.Request r) {
        String puid = Group.first(r, "uid", "puid");
        if (puid == null) return Group.result(0, "No person named");
        List<JsonObject> all = new ArrayList<>();
        for (Group.Circle c : Group.CIRCLES.values()) {
            if (c.creatorPuid.equals(puid)) all.add(action(puid, 1, c.createTime, c));
            synchronized (c.topics) {
                for (Group.Post p : c.topics) {
                    if (p.waiting) continue;
                    if (p.creatorPuid.equals(puid)) all.add(topic(action(puid, 5, p.createTime, c), p));
                    synchronized (p.replies) {
                        for (GroupTopics.Reply reply : p.replies) {
                            if (reply.waiting || reply.parentId != 0 || !reply.creatorPuid.equals(puid)) continue;
                            JsonObject o = topic(action(puid, 8, reply.createTime, c), p);
                            o.addProperty("reply", reply.content);
                            all.add(o);
                        }
                    }
                }
            }
        }
        all.sort((a, b) -> Long.compare(b.get("insertTime").getAsLong(), a.get("insertTime").getAsLong()));
        int page = Chat.parseInt(r.param("page"), 1), size = Chat.parseInt(r.param("pageSize"), 20);
        if (page < 1) page = 1;
        if (size < 1) size = 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageSize", size);
        data.addProperty("allCount", all.size());
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        return Group.ok("", data).toString();
    }

    static JsonObject action(String puid, int action, long time, Group.Circle c) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 5);
        o.addProperty("action", action);
        o.addProperty("uid", Integer.parseInt(puid));
        o.addProperty("uname", Group.nameOf(puid));
        o.addProperty("insertTime", time);
        JsonObject circle = new JsonObject();
        circle.addProperty("id", c.id);
        circle.addProperty("name", c.name);
        o.add("circle", circle);
        return o;
    }

    static JsonObject topic(JsonObject o, Group.Post p) {
        JsonObject topic = new JsonObject(), creater = new JsonObject();
        creater.addProperty("uid", Integer.parseInt(p.creatorPuid));
        creater.addProperty("uname", Group.nameOf(p.creatorPuid));
        topic.add("creater", creater);
        topic.addProperty("id", p.id);
        topic.addProperty("title", p.title);
        o.add("topic", topic);
        return o;
    }
}
