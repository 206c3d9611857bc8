/*
 * Stand-in for the group servers' topic side (group.example apis/topic, apis/reply, apis/praise ...), beside Group's
 * groups: a topic's body as its page reads it, with what the reader may do there; while the group's replies need a
 * manager's approval, a member's reply waits in its managers' review list till one releases it; the topics a member
 * posted in a group, as its My topics lists them (apis/topic/getMyCheckList).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        String content, attachment, filesUrl;
        /** Written by a member while the group's replies need a manager's approval (replyNeedCheck), not yet released. */
        boolean waiting;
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
            if (attachment != null) o.add("attachment", com.google.gson.JsonParser.parseString(attachment));
            o.add("img_data", Group.images(filesUrl));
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

    /** Each group's topic folders: circle id -> folder uuid -> folder (id, folder_uuid, name, pid: its parent's id, 0 the top). */
    static final Map<Integer, Map<String, JsonObject>> FOLDERS = new ConcurrentHashMap<>();

    static Map<String, JsonObject> foldersOf(Group.Circle c) {
        return FOLDERS.computeIfAbsent(c.id, k -> new LinkedHashMap<>());
    }

    /** The folder of the group named by its uuid or its id, or null (the top). */
    static JsonObject folder(Group.Circle c, String uuidOrId) {
        for (JsonObject f : foldersOf(c).values()) {
            if (f.get("folder_uuid").getAsString().equals(uuidOrId) || f.get("id").getAsString().equals(uuidOrId)) return f;
        }
        return null;
    }

    /** The folders right inside the one with this id (0 the top), each with how many topics it holds. */
    static JsonArray folderList(Group.Circle c, int pid) {
        JsonArray list = new JsonArray();
        synchronized (foldersOf(c)) {
            for (JsonObject f : foldersOf(c).values()) {
                if (f.get("pid").getAsInt() != pid) continue;
                JsonObject o = f.deepCopy();
                int count = 0;
                synchronized (c.topics) {
                    for (Group.Post p : c.topics) if (p.folderUuid.equals(f.get("folder_uuid").getAsString())) count++;
                }
                o.addProperty("count", count);
                o.add("folders", folderList(c, f.get("id").getAsInt()));
                list.add(o);
            }
        }
        return list;
    }

    static void register() {
        String g = "group.example/apis/";
        Backend.route(g + "group/addTopicFolder", GroupTopics::addFolder);
        Backend.route(g + "group/updateTopicFolder", GroupTopics::updateFolder);
        Backend.route(g + "group/deleteTopicFolder", GroupTopics::deleteFolder);
        Backend.route(g + "group/addTopicToFolder", GroupTopics::moveTopic);
        Backend.route(g + "group/topicFolderTree", r -> {
            Group.Circle c = Group.byIds(r);
            if (c == null) return Group.result(0, "The group does not exist");
            return Group.ok("", folderList(c, 0)).toString();
        });
        Backend.route(g + "topic/getTopic", GroupTopics::topic);
        Backend.route(g + "topic/getMyCheckList", GroupTopics::myTopics);
        Backend.route(g + "group/addPraise", r -> praise(r, true));
        Backend.route(g + "group/cancelPraise", r -> praise(r, false));
        Backend.route(g + "group/topicUuidReply", GroupTopics::reply);
        Backend.route(g + "group/newReply", GroupTopics::reply);
        Backend.route(g + "group/replyMeList", GroupTopics::replyMe);
        Backend.route(g + "group/replyUrlByTopicId", GroupTopics::reply);
        Backend.route(g + "group/deleteReply", GroupTopics::deleteReply);
        Backend.route(g + "invitation/getReplys2", GroupTopics::replies);
        Backend.route(g + "group/topicCheckList", GroupTopics::repliesToCheck);
        Backend.route(g + "group/releaseTopicCheck", GroupTopics::releaseReply);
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

    /** The topics the asker (puid) posted in the group (bbsid), newest first; a page ends after the topic lastValue names. */
    static Object myTopics(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        String puid = Group.poster(r), last = Group.first(r, "lastValue");
        java.util.List<Group.Post> mine = new java.util.ArrayList<>();
        synchronized (c.topics) {
            for (Group.Post p : c.topics) {
                if (p.creatorPuid.equals(puid)) mine.add(0, p);
            }
        }
        int from = 0;
        for (int i = 0; last != null && i < mine.size(); i++) {
            if (String.valueOf(mine.get(i).id).equals(last)) from = i + 1;
        }
        int to = Math.min(mine.size(), from + 20);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(mine.get(i).toJson());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", mine.size());
        data.addProperty("lastValue", to > from ? String.valueOf(mine.get(to - 1).id) : "");
        data.addProperty("lastPage", to >= mine.size() ? 1 : 0);
        return Group.ok("", data).toString();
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

    /** A manager of the group makes a topic folder at its top or inside another (rootFolderId). */
    static Object addFolder(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(puid)) return Group.result(0, "Only the group's managers make folders");
        String name = Group.first(r, "name");
        if (name == null || name.trim().isEmpty()) return Group.result(0, "The folder needs a name");
        String parent = Group.first(r, "rootFolderId");
        int pid = parent == null || parent.equals("0") || folder(c, parent) == null ? 0 : folder(c, parent).get("id").getAsInt();
        JsonObject f = new JsonObject();
        f.addProperty("id", Group.IDS.incrementAndGet());
        f.addProperty("folder_uuid", java.util.UUID.randomUUID().toString());
        f.addProperty("name", name.trim());
        f.addProperty("pid", pid);
        f.addProperty("circleId", c.id);
        f.addProperty("createTime", System.currentTimeMillis());
        synchronized (foldersOf(c)) {
            foldersOf(c).put(f.get("folder_uuid").getAsString(), f);
        }
        return Group.ok("The folder was made", f).toString();
    }

    /** A folder renamed (name) or put inside another one (pid, parentFolderId; 0 the top) by a manager of its group. */
    static Object updateFolder(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Circle c = Group.byIds(r);
        JsonObject f = c == null ? null : folder(c, Group.first(r, "folderUuid", "folder_uuid"));
        if (f == null) return Group.result(0, "The folder does not exist");
        if (!c.isManager(puid)) return Group.result(0, "Only the group's managers change folders");
        String name = Group.first(r, "name"), parent = Group.first(r, "parentFolderId", "pid");
        if (name != null && name.trim().isEmpty()) return Group.result(0, "The folder needs a name");
        JsonObject to = parent == null || parent.equals("0") ? null : folder(c, parent);
        for (JsonObject p = to; p != null; p = folder(c, p.get("pid").getAsString())) {
            if (p == f) return Group.result(0, "A folder can't go into itself");
        }
        if (name != null) f.addProperty("name", name.trim());
        if (parent != null) f.addProperty("pid", to == null ? 0 : to.get("id").getAsInt());
        return Group.result(1, "The folder was changed");
    }

    /** A manager deletes a folder with the folders in it; the topics filed there go back to the group's top. */
    static Object deleteFolder(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Circle c = Group.byIds(r);
        JsonObject f = c == null ? null : folder(c, Group.first(r, "folder_uuid", "folderId"));
        if (f == null) return Group.result(0, "The folder does not exist");
        if (!c.isManager(puid)) return Group.result(0, "Only the group's managers delete folders");
        java.util.List<String> gone = new java.util.ArrayList<>();
        synchronized (foldersOf(c)) {
            gone.add(f.get("folder_uuid").getAsString());
            for (int i = 0; i < gone.size(); i++) {
                JsonObject in = foldersOf(c).get(gone.get(i));
                for (JsonObject x : foldersOf(c).values()) {
                    if (x.get("pid").getAsInt() == in.get("id").getAsInt()) gone.add(x.get("folder_uuid").getAsString());
                }
            }
            for (String uuid : gone) foldersOf(c).remove(uuid);
        }
        synchronized (c.topics) {
            for (Group.Post p : c.topics) if (gone.contains(p.folderUuid)) p.folderUuid = "";
        }
        return Group.result(1, "The folder was deleted");
    }

    /** A topic filed into a folder of its group (folderId 0: the top) by its writer or a manager. */
    static Object moveTopic(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Post p = post(Group.first(r, "uuid"), null);
        if (p == null) return Group.result(0, "The topic does not exist");
        if (!p.creatorPuid.equals(puid) && !p.circle.isManager(puid)) return Group.result(0, "Only its writer or a manager moves a topic");
        String to = Group.first(r, "folder_uuid", "folderId");
        JsonObject f = to == null || to.equals("0") ? null : folder(p.circle, to);
        if (to != null && !to.equals("0") && f == null) return Group.result(0, "The folder does not exist");
        p.folderUuid = f == null ? "" : f.get("folder_uuid").getAsString();
        return Group.result(1, "Moved");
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
     * reply. With rid and topicId its writer edits that reply instead. From a topic's web page (newReply, topicUUID "0")
     * the topic is the one the page named in flagInfo (its id).
     */
    static Object reply(Backend.Request r) {
        String puid = Group.poster(r);
        Group.Post p = post(Group.first(r, "topicUUID"), Group.first(r, "topicId", "flagInfo"));
        if (p == null) return Group.result(0, "The topic does not exist");
        if (!p.circle.members.containsKey(puid)) return Group.result(0, "Join the group to reply in it");
        if (GroupSettings.on(p.circle, "onlyManagerReply") && !p.circle.isManager(puid)) return Group.result(0, "Only the group's managers reply in it");
        String content = Group.first(r, "content"), attachment = Group.first(r, "attachment"), filesUrl = Group.first(r, "files_url");
        if (attachment != null && !attachment.startsWith("[")) attachment = null;
        if ((content == null || content.trim().isEmpty()) && attachment == null && filesUrl == null) return Group.result(0, "The reply is empty");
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
                reply.waiting = GroupSettings.on(p.circle, "replyNeedCheck") && !p.circle.isManager(puid);
                p.replies.add(reply);
            }
            reply.content = content == null ? "" : content;
            reply.attachment = attachment;
            reply.filesUrl = filesUrl;
        }
        JsonObject data = new JsonObject();
        data.addProperty("replyId", reply.id);
        data.addProperty("replyUuid", reply.uuid);
        data.addProperty("content", reply.content);
        data.addProperty("floor", String.valueOf(reply.floor));
        data.add("img_data", Group.images(reply.filesUrl));
        data.add("reply", reply.toJson(puid));
        return Group.ok("The reply was posted", data).toString();
    }

    /** Its writer, or a manager of the group, deletes a reply (replyDetailId or replyId) and the replies to it. */
    static Object deleteReply(Backend.Request r) {
        String puid = Group.first(r, "uid", "puid"), id = Group.first(r, "replyDetailId", "replyId");
        for (Group.Circle c : Group.CIRCLES.values()) {
            synchronized (c.topics) {
                for (Group.Post p : c.topics) {
                    synchronized (p.replies) {
                        Reply reply = null;
                        for (Reply x : p.replies) if (String.valueOf(x.id).equals(id)) reply = x;
                        if (reply == null) continue;
                        if (!reply.creatorPuid.equals(puid) && !c.isManager(puid)) return Group.result(0, "Only its writer or the group's managers delete a reply");
                        long gone = reply.id;
                        p.replies.removeIf(x -> x.id == gone || x.parentId == gone);
                        return Group.result(1, "Deleted");
                    }
                }
            }
        }
        return Group.result(0, "The reply does not exist");
    }

    /**
     * The group's replies waiting for a manager's approval, newest first, for its managers (topicCheckList): each as the
     * review list reads it, its writer and text, with the topic it answers (topic: title, content, the group's name).
     */
    static Object repliesToCheck(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        String puid = Group.first(r, "puid", "uid");
        if (!c.isManager(puid)) return Group.result(0, "Only the group's managers review its replies");
        java.util.List<JsonObject> waiting = new java.util.ArrayList<>();
        synchronized (c.topics) {
            for (Group.Post p : c.topics) {
                synchronized (p.replies) {
                    for (Reply x : p.replies) {
                        if (!x.waiting) continue;
                        JsonObject o = x.toJson(puid);
                        o.addProperty("bbsid", c.bbsid);
                        o.addProperty("topic_id", p.id);
                        o.addProperty("root_id", -1);
                        JsonObject topic = new JsonObject();
                        topic.addProperty("uuid", p.uuid);
                        topic.addProperty("title", p.title);
                        topic.addProperty("content", p.content);
                        topic.addProperty("circleName", c.name);
                        o.add("topic", topic);
                        waiting.add(0, o);
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        waiting.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", list.size());
        data.addProperty("lastValue", "");
        data.addProperty("lastPage", 1);
        return Group.ok("", data).toString();
    }

    /** A manager releases a waiting reply (releaseTopicCheck, by its uuid): it is listed under its topic. */
    static Object releaseReply(Backend.Request r) {
        String uuid = Group.first(r, "uuid");
        for (Group.Circle c : Group.CIRCLES.values()) {
            synchronized (c.topics) {
                for (Group.Post p : c.topics) {
                    synchronized (p.replies) {
                        for (Reply x : p.replies) {
                            if (!x.waiting || !x.uuid.equals(uuid)) continue;
                            if (!c.isManager(Group.poster(r))) return Group.result(0, "Only the group's managers review its replies");
                            x.waiting = false;
                            return Group.result(1, "Released");
                        }
                    }
                }
            }
        }
        return Group.result(0, "No reply waits under this id");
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
                if (x.parentId == 0 && !x.waiting && (kw == null || x.content.contains(kw))) top.add(x);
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

    /** The replies others wrote to the user's (puid) topics and replies, newest first, those holding the words searched
     * (searchContent); a page of pageSize ends, and the next starts after, its last reply's id (nextPageCursor). */
    static Object replyMe(Backend.Request r) {
        String me = Group.first(r, "puid"), words = Group.first(r, "searchContent"), after = Group.first(r, "nextPageCursor");
        if (me == null) return Group.result(0, "Not signed in");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (Group.Circle c : Group.CIRCLES.values()) {
            synchronized (c.topics) {
                for (Group.Post p : c.topics) {
                    synchronized (p.replies) {
                        for (Reply x : p.replies) {
                            Reply to = null;
                            for (Reply y : p.replies) if (y.id == x.parentId) to = y;
                            String owner = to == null ? p.creatorPuid : to.creatorPuid;
                            if (!owner.equals(me) || x.creatorPuid.equals(me)) continue;
                            if (words != null && (x.content == null || !x.content.contains(words))) continue;
                            found.add(replyMeItem(c, p, x, to));
                        }
                    }
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        int size = GroupRequests.number(Group.first(r, "pageSize"), 20), from = 0;
        for (int i = 0; after != null && i < found.size(); i++) if (found.get(i).get("id").getAsString().equals(after)) from = i + 1;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) list.add(found.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("lastPage", from + size >= found.size() ? 1 : 0);
        data.addProperty("lastValue", list.size() == 0 ? "" : list.get(list.size() - 1).getAsJsonObject().get("id").getAsString());
        data.addProperty("lastGetMsgListTime", System.currentTimeMillis());
        data.addProperty("pageSize", size);
        return Group.ok("", data).toString();
    }

    /** A reply as the reply-me list shows it (replyType 1): who wrote what, under which topic of which group, and the reply it answers. */
    static JsonObject replyMeItem(Group.Circle c, Group.Post p, Reply x, Reply to) {
        JsonObject o = new JsonObject();
        o.addProperty("replyType", 1);
        o.addProperty("id", x.id);
        o.addProperty("msgId", String.valueOf(x.id));
        o.addProperty("replyId", x.id);
        o.addProperty("replyUid", Integer.parseInt(x.creatorPuid));
        o.addProperty("replyPuid", Integer.parseInt(x.creatorPuid));
        o.addProperty("replyName", Group.nameOf(x.creatorPuid));
        o.addProperty("content", x.content);
        o.addProperty("replyCon", x.content);
        o.addProperty("create_time", x.createTime);
        o.addProperty("replyCurNum", x.floor);
        JsonObject circle = new JsonObject();
        circle.addProperty("cId", c.id);
        circle.addProperty("cName", c.name);
        circle.addProperty("bbsid", c.bbsid);
        o.add("circle", circle);
        JsonObject topic = new JsonObject();
        topic.addProperty("tId", p.id);
        topic.addProperty("tTitle", p.title);
        topic.addProperty("content", p.content);
        topic.addProperty("create_time", p.createTime);
        topic.addProperty("creater_id", Integer.parseInt(p.creatorPuid));
        topic.addProperty("name", c.name);
        o.add("topic", topic);
        if (to != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("id", to.id);
            reply.addProperty("rId", to.id);
            reply.addProperty("name", Group.nameOf(to.creatorPuid));
            reply.addProperty("rContent", to.content);
            reply.addProperty("create_time", to.createTime);
            o.add("reply", reply);
        }
        return o;
    }
}
