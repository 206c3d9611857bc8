/*
 * Stand-in for the notice server (notice.service.example, notice.example) that the notices call through
 * com.elnoren.mobile.notify.NoticeApi: sendNotice keeps a notice the signed-in account sends (form or multipart
 * fields, as CreateNoticeEditorActivity and NoticeToBeSendFragment build them: title, content, tag, attachment (the
 * attachments' JSON, given back with the notice), and the
 * receivers' puids in topuids/touids, comma separated; classes' ids in toclazzids, whose students receive it),
 * and myNotices_v2 answers the account's notices, those it
 * sent (sendTag 1) and those sent to it (sendTag 0), newest first, a page (pageSize) below lastGetId, narrowed by
 * tag, folderId and kw (in the title or text), as NoticeListFragment reads TData<TNoticeData>:
 * {result, data: {notices: {lastGetId, list}, topNotices, mySendNotice, mySendNoticeCount}}.
 * getNotice (id: the notice's id) answers one notice to its sender or a receiver ({result, msg: notice}, as
 * NoticeRepository.getNoticeMessage reads it) and counts a receiver's first look as read; getReaders_v2 lists its
 * receivers who read it (isread 1) or not yet (isread 0), kw in the name, a page (page, pageSize), with count_read
 * and count_noread, to its sender only (NoticeReadersFragment reads TDataReaderList). addOrCancelPraise (type 0: the
 * notice itself, relationId its id, isPraise 1 or 0) keeps who praised it, which getNotice gives as isPraise and
 * praise_count. pullNoticeData_v2 answers the device's notice sync (NoticeSyncManager) with the account's notices
 * changed since its cursor, deleteNotice puts one in the account's trash and delOrResRecycle restores it or deletes
 * it for good. addOrCancelCollect (idCode, collect 1 or 0) keeps which notices the account collected, given as collect
 * and collectTime. A reply to a notice (group.example apis/group/replyAdd, as NoticeReplyEditorActivity sends it: sid the
 * notice's idCode, the text in content) is kept with it, and getReplys_v2 (noticeId) lists its replies, oldest first.
 * The receiver picker's settings (structure.service.example, PickConfigManager.loadData): the account's units
 * (getUserUnitList) and, per app, which entries the picker offers (getPickConfig); the groups one manages, which the
 * receivers' search lists (groupyd.service.example myManageCircle).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class Notice {

    /** One notice as sent: its sender, its receivers by puid and what the sender gave it. */
    static final class Sent {
        final int id = IDS.incrementAndGet();
        final long insertTime = System.currentTimeMillis();
        final Account.User sender;
        final Set<String> receivers;
        final String title, content, tag;
        final Map<String, Long> readAt = new LinkedHashMap<>(); // receiver puid -> when it first read it
        final Set<String> praisedBy = new LinkedHashSet<>();
        final Map<String, Long> recycledAt = new LinkedHashMap<>(); // puid -> when it put the notice in its trash
        final Set<String> deletedBy = new LinkedHashSet<>(); // puids that deleted it for good
        final Map<String, Long> collectedAt = new LinkedHashMap<>(); // puid -> when it collected the notice
        final List<JsonObject> replies = new ArrayList<>();
        String attachment; // the attachments' JSON as sent (attachment), given back as it came
        long updateTime = stamp();

        Sent(Account.User sender, Set<String> receivers, String title, String content, String tag) {
            this.sender = sender;
            this.receivers = receivers;
            this.title = title;
            this.content = content;
            this.tag = tag;
        }

        JsonObject toJson(String puid) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("content", content);
            o.addProperty("attachment", attachment);
            o.addProperty("tag", tag);
            o.addProperty("sendTag", sender.puid.equals(puid) ? 1 : 0);
            o.addProperty("createrId", Integer.parseInt(sender.uid));
            o.addProperty("createrPuid", Integer.parseInt(sender.puid));
            o.addProperty("createrName", sender.name);
            o.addProperty("insertTime", insertTime);
            o.addProperty("count_all", receivers.size());
            o.addProperty("count_read", readAt.size());
            o.addProperty("send_sign", sender.puid.equals(puid) ? 1 : 0);
            o.addProperty("idCode", String.valueOf(id));
            o.addProperty("isPraise", praisedBy.contains(puid) ? 1 : 0);
            o.addProperty("praise_count", praisedBy.size());
            JsonArray names = new JsonArray();
            for (String p : receivers) {
                Account.User u = Account.byPuid(p);
                names.add(u == null ? p : u.name);
            }
            o.add("toNames", names);
            o.addProperty("updateTime", updateTime);
            o.addProperty("recycle", recycledAt.containsKey(puid) ? 1 : 0);
            o.addProperty("recycleTime", recycledAt.getOrDefault(puid, 0L));
            o.addProperty("personStatus", deletedBy.contains(puid) ? -1 : 0);
            o.addProperty("collect", collectedAt.containsKey(puid) ? "1" : "0");
            o.addProperty("collectTime", collectedAt.getOrDefault(puid, 0L));
            return o;
        }
    }

    static final AtomicInteger IDS = new AtomicInteger(81000);
    static final List<Sent> NOTICES = new ArrayList<>();
    static long lastStamp;

    /** A change's time for the device syncs' cursors (lastTime): never the same twice, never back in time. */
    static synchronized long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    private Notice() {
    }

    static void register() {
        for (String host : new String[]{"notice.service.example", "notice.example"}) {
            Backend.route(host + "/apis/notice/sendNotice", Notice::send);
            Backend.route(host + "/apis/notice/myNotices_v2", Notice::myNotices);
            Backend.route(host + "/apis/notice/getNotice", Notice::getNotice);
            Backend.route(host + "/apis/notice/getReaders_v2", Notice::readers);
            Backend.route(host + "/apis/notice/addOrCancelPraise", Notice::praise);
            Backend.route(host + "/apis/notice/pullNoticeData_v2", Notice::pull);
            Backend.route(host + "/apis/notice/deleteNotice", Notice::delete);
            Backend.route(host + "/apis/notice/delOrResRecycle", Notice::deleteOrRestore);
            Backend.route(host + "/apis/notice/addOrCancelCollect", Notice::collect);
            Backend.route(host + "/apis/notice/getReplys_v2", Notice::replies);
        }
        Backend.route("group.example/apis/group/replyAdd", Notice::reply);
        Backend.route("structure.service.example/apis/roster/getUserUnitList", Notice::pickUnits);
        Backend.route("structure.service.example/apis/other/getPickConfig", Notice::pickConfig);
        Backend.route("groupyd.service.example/apis/circle/myManageCircle", Notice::managedGroups);
    }

    /**
     * The groups the account manages (made, or made an admin of; stand-in Group), kw in the name, a page (page, pageSize),
     * as the receivers' search reads TDataList<Group> (SearchReceiverFragment.searchGroupsRemote).
     */
    static Object managedGroups(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        String kw = r.param("kw");
        List<Group.Circle> all = new ArrayList<>();
        for (Group.Circle c : Group.CIRCLES.values()) {
            if (c.isManager(user.puid) && (kw == null || c.name.contains(kw))) all.add(c);
        }
        all.sort((a, b) -> Integer.compare(a.id, b.id));
        int page = Math.max(1, num(r.param("page"), 1)), pageSize = Math.max(1, num(r.param("pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) list.add(all.get(i).toJson(user.puid));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageCount", Math.max(1, (all.size() + pageSize - 1) / pageSize));
        data.addProperty("allCount", all.size());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** The units whose receiver picker settings apply to the account (PickConfigManager.loadData): its own unit, type 1 (contacts). */
    static Object pickUnits(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        JsonArray list = new JsonArray();
        if (!"0".equals(user.fid)) {
            JsonObject unit = new JsonObject();
            unit.addProperty("fid", user.fid);
            unit.addProperty("name", user.schoolname);
            unit.addProperty("type", "1"); // its roster is the contacts' (contactsyd), not an organization structure (2)
            list.add(unit);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", list);
        return o.toString();
    }

    /**
     * The units' receiver picker settings per app (appids: 1000 notices, 3000 groups, 5000 letters), as
     * PickConfigManager.updatePickConfig reads them: a unit offers its groups (groupAuth: show, title, the entry's
     * words, multiple, which also keeps the organization entry, manageRange 1, the groups one is in) its chat groups (chatAuth: show, title, manageRange 1, the group chats one made) its courses (courseAuth, as
     * groupAuth, the courses one teaches) and its people (contactsAuth, titled as the app's own words for the unit tree,
     * Organization, which the picker compares; secondAuths: fid -1, every unit's contacts allowed);
     * the organization entry keeps the app's own title.
     */
    /** One entry of a unit's picker settings: shown, its title, the members one manages (manageRange 1), maybe multiple. */
    static JsonObject pickEntry(String title, boolean multiple) {
        JsonObject entry = new JsonObject();
        entry.addProperty("show", 1);
        entry.addProperty("title", title);
        if (multiple) entry.addProperty("multiple", 1);
        entry.addProperty("manageRange", 1);
        return entry;
    }

    static Object pickConfig(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        JsonArray list = new JsonArray();
        for (String appid : String.valueOf(r.param("appids")).split(",")) {
            JsonObject config = new JsonObject();
            config.addProperty("appid", appid.trim());
            config.addProperty("fid", num(r.param("fid"), 0));
            config.add("groupAuth", pickEntry("My groups", true));
            config.add("chatAuth", pickEntry("My chat groups", false));
            config.add("courseAuth", pickEntry("My courses", true));
            JsonObject contacts = pickEntry("Organization", true), allUnits = new JsonObject(), allow = new JsonObject();
            allow.addProperty("contacts", 1); // every unit of fids (fid -1): its contacts may be picked
            allUnits.addProperty("fid", -1);
            allUnits.add("allowConfig", allow);
            contacts.add("secondAuths", new JsonArray());
            contacts.getAsJsonArray("secondAuths").add(allUnits);
            config.add("contactsAuth", contacts);
            list.add(config);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", list);
        return o.toString();
    }

    static String failed(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", message);
        return o.toString();
    }

    static synchronized Object send(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Map<String, byte[]> parts = MobileCore.multipart(r);
        String title = field(r, parts, "title"), content = field(r, parts, "content");
        if ((title == null || title.trim().isEmpty()) && (content == null || content.trim().isEmpty())) {
            return failed("The notice needs a title or text");
        }
        Set<String> receivers = new LinkedHashSet<>();
        for (String key : new String[]{"topuids", "touids"}) {
            String ids = field(r, parts, key);
            for (String p : ids == null ? new String[0] : ids.split(",")) {
                if (Account.byPuid(p.trim()) != null) receivers.add(p.trim());
            }
        }
        // a class (toclazzids, the class's ids) reaches each of its students as the course stand-in holds them
        String clazzIds = field(r, parts, "toclazzids");
        for (String id : clazzIds == null ? new String[0] : clazzIds.split(",")) {
            Course.Clazz z = Course.CLASSES.get(id.trim());
            if (z != null) receivers.addAll(z.students);
        }
        Sent notice = new Sent(user, receivers, title == null ? "" : title.trim(), content == null ? "" : content,
                field(r, parts, "tag"));
        notice.attachment = field(r, parts, "attachment");
        NOTICES.add(notice);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", notice.toJson(user.puid));
        return o.toString();
    }

    static String field(Backend.Request r, Map<String, byte[]> parts, String name) {
        byte[] part = parts.get(name);
        return part != null ? new String(part, StandardCharsets.UTF_8) : r.param(name);
    }

    static synchronized Object myNotices(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        String tag = r.param("tag"), kw = r.param("kw"), folderId = r.param("folderId"), last = r.param("lastGetId");
        int lastGetId = last == null || last.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(last);
        int pageSize = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize"));
        JsonArray list = new JsonArray();
        int sentCount = 0;
        JsonObject mySend = null;
        for (int i = NOTICES.size() - 1; i >= 0; i--) {
            Sent n = NOTICES.get(i);
            boolean mine = n.sender.puid.equals(user.puid);
            if (!mine && !n.receivers.contains(user.puid)) continue;
            if (n.recycledAt.containsKey(user.puid) || n.deletedBy.contains(user.puid)) continue;
            if (mine) {
                sentCount++;
                if (mySend == null) mySend = n.toJson(user.puid);
            }
            if (n.id >= lastGetId || list.size() >= pageSize) continue;
            if (tag != null && !tag.isEmpty() && !tag.equals(n.tag)) continue;
            if (folderId != null && !folderId.isEmpty() && !"0".equals(folderId)) continue; // no notice is moved to a folder here
            if (kw != null && !kw.isEmpty() && !n.title.contains(kw) && !n.content.contains(kw)) continue;
            list.add(n.toJson(user.puid));
        }
        JsonObject notices = new JsonObject();
        notices.addProperty("lastGetId", list.size() == 0 ? 0 : list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt());
        notices.add("list", list);
        JsonObject data = new JsonObject();
        data.add("notices", notices);
        data.add("topNotices", new JsonArray());
        if (mySend != null) data.add("mySendNotice", mySend);
        data.addProperty("mySendNoticeCount", sentCount);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static Sent find(String id) {
        for (Sent n : NOTICES) if (String.valueOf(n.id).equals(id)) return n;
        return null;
    }

    static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static synchronized Object getNotice(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Sent n = find(r.param("id"));
        if (n == null || !n.sender.puid.equals(user.puid) && !n.receivers.contains(user.puid)) {
            return failed("The notice doesn't exist or was deleted");
        }
        if (n.receivers.contains(user.puid)) n.readAt.putIfAbsent(user.puid, System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", n.toJson(user.puid));
        return o.toString();
    }

    static synchronized Object readers(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Sent n = find(r.param("noticeId"));
        if (n == null || !n.sender.puid.equals(user.puid)) return failed("Only the sender sees who read it");
        boolean read = !"0".equals(r.param("isread"));
        String kw = r.param("kw");
        int page = Math.max(1, num(r.param("page"), 1)), pageSize = Math.max(1, num(r.param("pageSize"), 20));
        List<JsonObject> all = new ArrayList<>();
        for (String p : n.receivers) {
            Account.User u = Account.byPuid(p);
            if (u == null || n.readAt.containsKey(p) != read) continue;
            if (kw != null && !kw.isEmpty() && !u.name.contains(kw)) continue;
            JsonObject o = u.toJson();
            if (read) o.addProperty("readTime", n.readAt.get(p));
            all.add(o);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", all.size());
        data.addProperty("page", page);
        data.addProperty("pageSize", pageSize);
        data.addProperty("lastPage", page * pageSize >= all.size() ? 1 : 0);
        data.addProperty("count_read", n.readAt.size());
        data.addProperty("count_noread", n.receivers.size() - n.readAt.size());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** Praise of the notice itself (type 0) by its sender or a receiver, or taken back (isPraise 0). */
    static synchronized Object praise(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Sent n = find(r.param("relationId"));
        if (!"0".equals(r.param("type")) || n == null || !n.sender.puid.equals(user.puid) && !n.receivers.contains(user.puid)) {
            return failed("The notice doesn't exist or was deleted");
        }
        if ("1".equals(r.param("isPraise"))) n.praisedBy.add(user.puid);
        else n.praisedBy.remove(user.puid);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o.toString();
    }

    /** Whether the account sent the notice or is one of its receivers. */
    static boolean concerns(Sent n, Account.User user) {
        return n.sender.puid.equals(user.puid) || n.receivers.contains(user.puid);
    }

    /**
     * The device's notice sync (NoticeSyncManager.pullNotices): the account's notices changed after lastTime (its
     * trash and deletions too, as recycle and personStatus -1), oldest change first, in one page, as
     * TData<PullNoticeData> reads them; lastValue is the newest change's time, the cursor of the next pull.
     */
    static synchronized Object pull(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        long lastTime = Math.max(0, Long.parseLong(r.param("lastTime") == null ? "0" : r.param("lastTime")));
        List<Sent> changed = new ArrayList<>();
        for (Sent n : NOTICES) if (concerns(n, user) && n.updateTime > lastTime) changed.add(n);
        changed.sort((a, b) -> Long.compare(a.updateTime, b.updateTime));
        JsonArray list = new JsonArray();
        for (Sent n : changed) list.add(n.toJson(user.puid));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("lastValue", changed.isEmpty() ? lastTime : changed.get(changed.size() - 1).updateTime);
        data.addProperty("lastAuxValue", changed.isEmpty() ? 0 : changed.get(changed.size() - 1).id);
        data.addProperty("lastPage", 1);
        data.addProperty("pageSize", list.size());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** Deleting a notice (noticeId) from one's list puts it in one's trash ({result, msg}, as TMsg reads it). */
    static synchronized Object delete(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Sent n = find(r.param("noticeId"));
        if (n == null || !concerns(n, user)) return failed("The notice doesn't exist or was deleted");
        n.recycledAt.put(user.puid, System.currentTimeMillis());
        n.updateTime = stamp();
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "Moved to the trash");
        return o.toString();
    }

    /**
     * The trash's notices (params: [{noticeId, sendTag}, ...]) deleted for good (type 0) or restored to the list
     * (type 1).
     */
    static synchronized Object deleteOrRestore(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        JsonArray params;
        try {
            params = com.google.gson.JsonParser.parseString(String.valueOf(r.param("params"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return failed("No notices given");
        }
        for (int i = 0; i < params.size(); i++) {
            Sent n = find(params.get(i).getAsJsonObject().get("noticeId").getAsString());
            if (n == null || !concerns(n, user)) continue;
            n.recycledAt.remove(user.puid);
            if ("0".equals(r.param("type"))) n.deletedBy.add(user.puid);
            n.updateTime = stamp();
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("data", "");
        return o.toString();
    }

    /** A notice (idCode) collected by its sender or a receiver (collect 1), or taken out of the collection (0). */
    static synchronized Object collect(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Sent n = find(r.param("idCode"));
        if (n == null || !concerns(n, user)) return failed("The notice doesn't exist or was deleted");
        if ("1".equals(r.param("collect"))) n.collectedAt.put(user.puid, System.currentTimeMillis());
        else n.collectedAt.remove(user.puid);
        n.updateTime = stamp();
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o.toString();
    }

    /** A reply (content) by the notice's (sid) sender or a receiver: {result, data: ReplyResult} with its replyId. */
    static synchronized Object reply(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Map<String, byte[]> parts = MobileCore.multipart(r);
        Sent n = find(r.param("sid"));
        String content = field(r, parts, "content");
        if (n == null || !concerns(n, user)) return failed("The notice doesn't exist or was deleted");
        if (content == null || content.trim().isEmpty()) return failed("The reply is empty");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", IDS.incrementAndGet());
        reply.addProperty("uuid", r.param("uuid"));
        reply.addProperty("content", content);
        reply.addProperty("creater_id", user.uid);
        reply.addProperty("creater_puid", user.puid);
        reply.addProperty("creater_name", user.name);
        reply.addProperty("insertTime", System.currentTimeMillis());
        n.replies.add(reply);
        JsonObject data = new JsonObject();
        data.addProperty("replyId", reply.get("id").getAsLong());
        data.addProperty("content", content);
        data.addProperty("updateText", content);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "Replied");
        o.add("data", data);
        return o.toString();
    }

    /** The replies of a notice (noticeId) to its sender or a receiver, oldest first, in one page. */
    static synchronized Object replies(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return failed("Sign in first");
        Sent n = find(r.param("noticeId"));
        if (n == null || !concerns(n, user)) return failed("The notice doesn't exist or was deleted");
        JsonArray list = new JsonArray();
        for (JsonObject reply : n.replies) list.add(reply);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", list.size());
        data.addProperty("lastPage", 1);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }
}
