/*
 * Stand-in for the group servers' topic side (group.example apis/topic, apis/reply, apis/praise ...), beside Group's
 * groups: a topic's body as its page reads it, with what the reader may do there.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class GroupTopics {

    private GroupTopics() {
    }

    /** One reply: who wrote what when, to the topic (parent 0) or to another reply. */
    static final class Reply {
        final long id = Group.TOPIC_IDS.incrementAndGet();
        final long createTime = System.currentTimeMillis();
        final String uuid, creatorPuid;
        final long parentId;
        final int floor;
        String content;
        final java.util.Set<String> praises = new java.util.LinkedHashSet<>();

        Reply(String uuid, String creatorPuid, long parentId, int floor) {
            this.uuid = uuid;
            this.creatorPuid = creatorPuid;
            this.parentId = parentId;
            this.floor = floor;
        }

        JsonObject toJson(String puid) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("uuid", uuid);
            o.addProperty("content", content);
            o.addProperty("create_time", createTime);
            o.addProperty("creater_id", Integer.parseInt(creatorPuid));
            o.addProperty("createrPuid", Integer.parseInt(creatorPuid));
            o.addProperty("creater_name", Group.nameOf(creatorPuid));
            o.addProperty("createrName", Group.nameOf(creatorPuid));
            o.addProperty("parent_id", parentId);
            o.addProperty("floor", String.valueOf(floor));
            o.addProperty("praiseCount", praises.size());
            o.addProperty("isPraise", praises.contains(puid) ? 1 : 0);
            return o;
        }
    }

    static void register() {
        String g = "group.example/apis/";
        Backend.route(g + "topic/getTopic", GroupTopics::topic);
        Backend.route(g + "group/addPraise", r -> praise(r, true));
        Backend.route(g + "group/cancelPraise", r -> praise(r, false));
        Backend.route(g + "group/topicUuidReply", GroupTopics::reply);
        Backend.route(g + "group/replyUrlByTopicId", GroupTopics::reply);
        Backend.route(g + "invitation/getReplys2", GroupTopics::replies);
        Backend.route(g + "group/updateTopic", r -> {
            Group.Post p = post(Group.first(r, "uuid"), Group.first(r, "topic_id"));
            if (p == null) return Group.result(0, "The topic does not exist");
            JsonObject entry = new JsonObject();
            entry.addProperty("type", 1);
            entry.add("topic", p.toJson());
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.add("msg", entry);
            return o.toString();
        });
    }

    /** The post with this uuid or id, in any group, or null. */
    static Group.Post post(String uuid, String id) {
        for (Group.Circle c : Group.CIRCLES.values()) {
            synchronized (c.topics) {
                for (Group.Post p : c.topics) {
                    if (p.uuid.equals(uuid) || String.valueOf(p.id).equals(id)) return p;
                }
            }
        }
        return null;
    }

    /** A member praises a topic (once) or takes the praise back. */
    static Object praise(Backend.Request r, boolean add) {
        String puid = Group.poster(r);
        Group.Post p = post(Group.first(r, "uuid"), Group.first(r, "topicId"));
        if (p == null) return Group.result(0, "The topic does not exist");
        if (!p.circle.members.containsKey(puid)) return Group.result(0, "Join the group to praise in it");
        synchronized (p.praises) {
            if (add) p.praises.putIfAbsent(puid, System.currentTimeMillis());
            else p.praises.remove(puid);
        }
        return Group.result(1, add ? "Praised" : "Praise taken back");
    }

    /**
     * A member replies to a topic (topicUUID), or to one of its replies (replyId); the same uuid sent again is the same
     * reply. With rid and topicId its writer edits that reply instead.
     */
    static Object reply(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Post p = post(Group.first(r, "topicUUID"), Group.first(r, "topicId"));
        if (p == null) return Group.result(0, "The topic does not exist");
        if (!p.circle.members.containsKey(puid)) return Group.result(0, "Join the group to reply in it");
        String content = Group.first(r, "content");
        if (content == null || content.trim().isEmpty()) return Group.result(0, "The reply is empty");
        String rid = Group.first(r, "rid"), uuid = Group.first(r, "uuid"), to = Group.first(r, "replyId");
        Reply reply = null;
        synchronized (p.replies) {
            for (Reply x : p.replies) {
                if (String.valueOf(x.id).equals(rid) || rid == null && x.uuid.equals(uuid)) reply = x;
            }
            if (rid != null && (reply == null || !reply.creatorPuid.equals(puid))) return Group.result(0, "Only its writer edits a reply");
            if (reply == null) {
                int floor = 1;
                for (Reply x : p.replies) if (x.parentId == 0) floor++;
                long parent = to != null && to.matches("\\d+") ? Long.parseLong(to) : 0;
                reply = new Reply(uuid == null ? java.util.UUID.randomUUID().toString() : uuid, puid, parent, parent == 0 ? floor : 0);
                p.replies.add(reply);
            }
            reply.content = content;
        }
        JsonObject data = new JsonObject();
        data.addProperty("replyId", reply.id);
        data.addProperty("replyUuid", reply.uuid);
        data.addProperty("content", reply.content);
        data.addProperty("floor", String.valueOf(reply.floor));
        data.add("reply", reply.toJson(puid));
        return Group.ok("The reply was posted", data).toString();
    }

    /**
     * A topic's replies to it, each with the replies to it (second_data), oldest first (order 1: newest first), those
     * holding the keyword (kw); a page of 20 ends after the reply its lastValue names.
     */
    static Object replies(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Post p = post(Group.first(r, "uuid"), Group.first(r, "topicId"));
        if (p == null) return Group.result(0, "The topic does not exist");
        String kw = Group.first(r, "kw"), last = Group.first(r, "lastValue");
        java.util.List<Reply> top = new java.util.ArrayList<>();
        synchronized (p.replies) {
            for (Reply x : p.replies) {
                if (x.parentId == 0 && (kw == null || x.content.contains(kw))) top.add(x);
            }
        }
        if ("1".equals(Group.first(r, "order"))) java.util.Collections.reverse(top);
        int from = 0;
        for (int i = 0; last != null && i < top.size(); i++) {
            if (String.valueOf(top.get(i).id).equals(last)) from = i + 1;
        }
        int to = Math.min(top.size(), from + 20);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject o = top.get(i).toJson(puid);
            JsonArray second = new JsonArray();
            synchronized (p.replies) {
                for (Reply x : p.replies) {
                    if (x.parentId == top.get(i).id) second.add(x.toJson(puid));
                }
            }
            o.add("second_data", second);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", top.size());
        data.addProperty("lastValue", to > from ? String.valueOf(top.get(to - 1).id) : "");
        data.addProperty("lastPage", to >= top.size() ? 1 : 0);
        return Group.ok("", data).toString();
    }

    /** A topic's body as its reader sees it. */
    static Object topic(Backend.Request r) {
        Group.Post p = post(Group.first(r, "uuid"), Group.first(r, "topicId", "id"));
        if (p == null) return Group.result(0, "The topic does not exist");
        return Group.ok("", p.toBody(Group.poster(r))).toString();
    }
}
