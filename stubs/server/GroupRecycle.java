/*
 * Stand-in for the group server's topic recycle bin (group.example apis/group/deleteTopic, apis/recycle/getRecycleDataList,
 * recoveryTopic, recoveryInvitation, apis/topic/deleteMyTopicByBatch): a topic its writer or a manager deletes leaves the group's topics for the group's recycle bin, which
 * its members list (newest first) and from which its managers put it back or delete it for good.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class GroupRecycle {

    private GroupRecycle() {
    }

    /** One deleted topic: who deleted it, when. */
    static final class Deleted {
        final long id = IDS.incrementAndGet();
        final long time = System.currentTimeMillis();
        final Group.Post post;
        final String operator;

        Deleted(Group.Post post, String operator) {
            this.post = post;
            this.operator = operator;
        }
    }

    static final AtomicLong IDS = new AtomicLong(7000);
    /** Every group's deleted topics, oldest first. */
    static final List<Deleted> BIN = new ArrayList<>();

    static void register() {
        Backend.route("group.example/apis/group/deleteTopic", GroupRecycle::delete);
        Backend.route("group.example/apis/recycle/getRecycleDataList", GroupRecycle::list);
        Backend.route("group.example/apis/recycle/recoveryTopic", GroupRecycle::recover);
        Backend.route("group.example/apis/recycle/recoveryInvitation", GroupRecycle::recover); // the topics tab's restore sends this one
        Backend.route("group.example/apis/topic/deleteMyTopicByBatch", GroupRecycle::purge); // the bin's batch edit's Delete
    }

    /** Its writer or a manager of its group (puid) deletes a topic (uuid or topicId). */
    static Object delete(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Post p = GroupTopics.post(Group.first(r, "uuid"), Group.first(r, "topicId"));
        if (p == null) return Group.result(0, "The topic does not exist");
        if (!p.creatorPuid.equals(puid) && !p.circle.isManager(puid)) return Group.result(0, "Only its writer or a manager deletes a topic");
        synchronized (p.circle.topics) {
            p.circle.topics.remove(p);
        }
        synchronized (BIN) {
            BIN.add(new Deleted(p, puid));
        }
        return Group.result(1, "Deleted");
    }

    /** The group's (bbsid) deleted topics, newest first, for its members (puid). */
    static Object list(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.members.containsKey(Group.poster(r))) return Group.result(0, "Join the group first");
        JsonArray list = new JsonArray();
        for (Deleted d : in(c)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("bbsid", c.bbsid);
            o.addProperty("dataType", "topic");
            o.add("content", d.post.toJson());
            o.addProperty("createrPuid", d.post.creatorPuid);
            o.addProperty("operator", Group.nameOf(d.operator));
            o.addProperty("insert_time", d.time);
            o.addProperty("reason", "");
            list.add(o);
        }
        JsonObject data = new JsonObject(), o = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", list.size());
        data.addProperty("lastPage", 1);
        data.addProperty("lastValue", "");
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** A manager (puid) puts deleted topics (recycleId: their ids, comma separated) back in the group (bbsid). */
    static Object recover(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(Group.poster(r))) return Group.result(0, "Only the group's managers restore topics");
        String ids = "," + Group.first(r, "recycleId") + ",";
        int restored = 0;
        for (Deleted d : in(c)) {
            if (!ids.contains("," + d.id + ",")) continue;
            synchronized (BIN) {
                BIN.remove(d);
            }
            synchronized (c.topics) {
                c.topics.add(d.post);
            }
            restored++;
        }
        return restored == 0 ? Group.result(0, "Nothing to restore") : Group.result(1, "Restored");
    }

    /** A manager (puid) deletes topics of the group's (bbsid) bin (uuids: their ids, comma separated) for good. */
    static Object purge(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(Group.poster(r))) return Group.result(0, "Only the group's managers delete topics");
        String ids = "," + Group.first(r, "uuids") + ",";
        int deleted = 0;
        for (Deleted d : in(c)) {
            if (!ids.contains("," + d.id + ",")) continue;
            synchronized (BIN) {
                BIN.remove(d);
            }
            deleted++;
        }
        return deleted == 0 ? Group.result(0, "Nothing to delete") : Group.result(1, "Deleted");
    }

    /** The group's deleted topics, newest first. */
    static List<Deleted> in(Group.Circle c) {
        List<Deleted> list = new ArrayList<>();
        synchronized (BIN) {
            for (Deleted d : BIN) if (d.post.circle == c) list.add(0, d);
        }
        return list;
    }
}
