/*
 * Stand-in for the chat part's server calls: the conversation folders (apps.app.example/apis/resource/addFolder,
 * updateFolder, folders) that ConversationFolderManager and CreateConversationFolderActivity read as
 * TData<ConversationFolder> / TDataList<ConversationFolder> (result, errorMsg, data), and the conversations moved into one
 * (api.example/apis/common/moveItems: fid, itemId comma separated, itemType; answered with the folder). Folders are kept per account
 * (the signed-in user, Account.signedIn; with no one signed in they share one guest list); a folder under another is one level deeper.
 * The meeting of a chat (meeting-api.example/apis/meet/getChatMeeting, MeetingConfig.join): the chat's room,
 * made on first use and the same for every member after, with the link that others join by.
 * The person search of the new-chat picker and the chat searches (useryd.example/apis/user/searchUserWithCount:
 * keyword, page, page_size; TDataList<ContactPersonInfo>: {result, data: {list, allCount, pageCount}}): the accounts
 * whose name holds the keyword, any case.
 * A person's units as a profile asks them (user.example apis/school/getUserSchoolPrivacyConfig: myPuid, puid;
 * ResponseResult<UserUnit>: fidList, fidDetailList {fid, schoolname}, configList {fid, name}): the profile offers
 * Send message when the person shares a unit with the signed-in account (PersonalInfoViewModel.checkMessagePermission).
 * The people of the chats (useryd.example apis/user/getUsers4C, form tuids and puids, comma separated; TDataListNew:
 * {result, data: [person]}), whose names the conversation rows and chat titles show for the IM user ids.
 * Chat groups: the app's server makes them (learn.service.example apis/chatgroup/create: owner, groupname, members as
 * a JSON array of uids; {result, msg: {groupid}}) and adds members (apis/chatgroup/addMembers: groupId, members;
 * TData {result}; a page's or the one-key page's people: im.example apis/chat/addChatMembers: chatgroupid, puids as a JSON
 * array); the IM server keeps them, and the IM stand-in (com.hyphenate) reads and writes them here
 * (backend.local/im/group: id, or a POSTed group to keep; backend.local/im/groups: user, the groups the user is in),
 * as the app's code runs apart from this server. A group: {groupid, groupname, owner, members, admins, description}.
 * A chat group's invite code, shown on its Chat info page (group.example apis/group/groupInviteCode: groupId;
 * TData<ImInviteCodeInfo> {inviteCode, expireTime, expireTimeText, expire 0}): kept per group, a week long.
 * Groups made face to face (contactsyd.example apis/contacts/createContactCode: inputText, latitude, longitude; contactMembers:
 * contactCodeId; contactCode: contactCodeId, the join; TData<ContactCode> {id, code, dataKey, datatype, imCreatorName, userCount,
 * userList}): the people who typed the same numbers within a kilometre of each other share one code, which lists them; the first
 * to join makes its IM group of those listed (dataKey, its id), each later one joins that group.
 * A voice call asks the callee's client (im.service.example apis/user/clientInfo: puid the callee; TData<ClientInfoBean>
 * {apiVersion}): every account of this stand-in signs in with this app, whose calls go over RTC (apiVersion 1); then the
 * token of the call's channel (im.example apis/rtc/token: puid, channelId; {msg: {rtc_appid, rtc_video_token}}), one per
 * account and channel, which the RTC stand-in (io.agora) takes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Chat {

    static final String FOLDERS = "apps.app.example/apis/resource";
    static final AtomicInteger IDS = new AtomicInteger(8000);
    static final Map<String, List<JsonObject>> FOLDER_LISTS = new ConcurrentHashMap<>(); // owner uid -> folders
    static final Map<String, Map<String, String>> FOLDER_ITEMS = new ConcurrentHashMap<>(); // owner uid -> "type:id" -> folder
    static final Map<String, JsonObject> CHAT_MEETINGS = new ConcurrentHashMap<>();      // chat id -> its meeting
    static final Map<String, JsonObject> IM_GROUPS = new ConcurrentHashMap<>();          // IM group id -> group
    static final AtomicLong IM_GROUP_IDS = new AtomicLong(180000000000000L); // IM group ids: 15 digits, as the app tells them from a person's
    static final Map<String, JsonObject> GROUP_INVITES = new ConcurrentHashMap<>();      // IM group id -> its invite code

    private Chat() {
    }

    static void register() {
        Backend.route(FOLDERS + "/addFolder", Chat::addFolder);
        Backend.route(FOLDERS + "/updateFolder", Chat::updateFolder);
        Backend.route(FOLDERS + "/folders", Chat::folders);
        Backend.route("api.example/apis/common/moveItems", Chat::moveItems);
        Backend.route("meeting-api.example/apis/meet/getChatMeeting", Chat::chatMeeting);
        Backend.route("useryd.example/apis/user/searchUserWithCount", Chat::searchUsers);
        Backend.route("user.example/apis/school/getUserSchoolPrivacyConfig", Chat::personUnits);
        Backend.route("useryd.example/apis/user/getUsers4C", Chat::people);
        Backend.route("learn.service.example/apis/chatgroup/create", Chat::createChatGroup);
        Backend.route("learn.service.example/apis/chatgroup/addMembers", Chat::addChatGroupMembers);
        Backend.route("im.example/apis/chat/addChatMembers", Chat::addChatMembers);
        Backend.route("group.example/apis/group/groupInviteCode", Chat::groupInviteCode);
        Backend.route("im.service.example/apis/user/clientInfo", Chat::clientInfo);
        Backend.route("im.example/apis/rtc/token", Chat::rtcToken);
        Backend.route("backend.local/im/group", Chat::imGroup);
        Backend.route("backend.local/im/groups", Chat::imGroups);
        Backend.route("contactsyd.example/apis/contacts/createContactCode", Chat::createContactCode);
        Backend.route("contactsyd.example/apis/contacts/contactMembers", r -> contactCode(r, false));
        Backend.route("contactsyd.example/apis/contacts/contactCode", r -> contactCode(r, true));
    }

    static final List<JsonObject> CONTACT_CODES = new ArrayList<>();  // the face-to-face codes: {id, code, lat, lng, dataKey, uids}

    /** The metres between two positions (degrees) on the earth's surface. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The code of this number typed within a kilometre, with the signed-in user among its people (a new code when there is none). */
    static Object createContactCode(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("not signed in");
        String code = r.param("inputText") == null ? "" : r.param("inputText").trim();
        double lat, lng;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lng = Double.parseDouble(r.param("longitude"));
        } catch (RuntimeException e) {
            return refused("no position");
        }
        if (code.isEmpty()) return refused("no numbers typed");
        synchronized (CONTACT_CODES) {
            JsonObject found = null;
            for (JsonObject c : CONTACT_CODES) {
                if (c.get("code").getAsString().equals(code) && metres(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()) <= 1000) found = c;
            }
            if (found == null) {
                found = new JsonObject();
                found.addProperty("id", String.valueOf(IDS.incrementAndGet()));
                found.addProperty("code", code);
                found.addProperty("lat", lat);
                found.addProperty("lng", lng);
                found.addProperty("dataKey", "");
                found.add("uids", new JsonArray());
                CONTACT_CODES.add(found);
            }
            if (!found.getAsJsonArray("uids").contains(new com.google.gson.JsonPrimitive(user.uid))) found.getAsJsonArray("uids").add(user.uid);
            return contactCodeAnswer(found);
        }
    }

    /** A code's people (contactMembers), or the signed-in user's join (contactCode): into its group, made by the first to join. */
    static Object contactCode(Backend.Request r, boolean join) {
        Account.User user = Account.signedIn(r);
        if (user == null) return refused("not signed in");
        synchronized (CONTACT_CODES) {
            for (JsonObject c : CONTACT_CODES) {
                if (!c.get("id").getAsString().equals(r.param("contactCodeId"))) continue;
                if (join) {
                    List<String> uids = new ArrayList<>();
                    c.getAsJsonArray("uids").forEach(e -> uids.add(e.getAsString()));
                    if (!uids.contains(user.uid)) return refused("type the numbers first");
                    JsonObject group = IM_GROUPS.get(c.get("dataKey").getAsString());
                    if (group == null) {
                        c.addProperty("dataKey", newGroup("", user.uid, uids));
                        c.addProperty("imCreatorName", user.name);
                    } else {
                        synchronized (group) {
                            addMembers(group, java.util.Collections.singletonList(user.uid));
                        }
                    }
                }
                return contactCodeAnswer(c);
            }
        }
        return refused("no such code");
    }

    static String contactCodeAnswer(JsonObject c) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "code", "dataKey", "imCreatorName"}) {
            if (c.has(key)) data.add(key, c.get(key));
        }
        data.addProperty("datatype", 1);
        JsonArray people = new JsonArray();
        for (com.google.gson.JsonElement uid : c.getAsJsonArray("uids")) {
            Account.User u = Account.byPuid(uid.getAsString());
            if (u == null) continue;
            JsonObject p = u.toJson();
            p.remove("phone");
            people.add(p);
        }
        data.addProperty("userCount", people.size());
        data.add("userList", people);
        return ok(data);
    }

    /** The uids of a JSON array parameter ("[\"1\",\"2\"]"); none when it is missing or no array. */
    static List<String> uids(String json) {
        List<String> out = new ArrayList<>();
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
                if (!e.isJsonNull() && !e.getAsString().isEmpty()) out.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            // no members given
        }
        return out;
    }

    static void addMembers(JsonObject group, List<String> uids) {
        JsonArray members = group.getAsJsonArray("members");
        for (String uid : uids) {
            if (!members.contains(new com.google.gson.JsonPrimitive(uid))) members.add(uid);
        }
    }

    /** A new IM group of these members (the owner among them) under the name; its id. */
    static String newGroup(String name, String owner, List<String> members) {
        JsonObject g = new JsonObject();
        String id = String.valueOf(IM_GROUP_IDS.incrementAndGet());
        g.addProperty("groupid", id);
        g.addProperty("groupname", name);
        g.addProperty("owner", owner);
        g.addProperty("description", "");
        g.add("members", new JsonArray());
        g.add("admins", new JsonArray());
        addMembers(g, members);
        IM_GROUPS.put(id, g);
        return id;
    }

    static Object createChatGroup(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        String owner = r.param("owner") != null && !r.param("owner").isEmpty() ? r.param("owner") : user == null ? null : user.uid;
        if (owner == null) return refused("not signed in");
        List<String> members = uids(r.param("members"));
        members.add(0, owner);
        String id = newGroup(r.param("groupname") == null ? "" : r.param("groupname"), owner, members);
        JsonObject msg = new JsonObject();
        msg.addProperty("groupid", id);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static Object addChatGroupMembers(Backend.Request r) {
        JsonObject g = IM_GROUPS.get(String.valueOf(r.param("groupId")));
        if (g == null) return refused("no such chat group");
        List<String> members = uids(r.param("members"));
        return added(g, members);
    }

    /** People added to a chat group by a page or the one-key page (chatgroupid, puids as a JSON array): their IM users join it. */
    static Object addChatMembers(Backend.Request r) {
        JsonObject g = IM_GROUPS.get(String.valueOf(r.param("chatgroupid")));
        if (g == null) return refused("no such chat group");
        List<String> members = new ArrayList<>();
        for (String puid : uids(r.param("puids"))) {
            Account.User user = Account.byPuid(puid);
            if (user != null) members.add(user.uid);
        }
        return added(g, members);
    }

    /** The people (IM users) join the chat group; none is refused. */
    static String added(JsonObject g, List<String> members) {
        if (members.isEmpty()) return refused("no one to add");
        synchronized (g) {
            addMembers(g, members);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o.toString();
    }

    /** A chat group's invite code (groupId): made when first asked, for a week; an expired one is replaced. */
    static Object groupInviteCode(Backend.Request r) {
        String id = String.valueOf(r.param("groupId"));
        if (!IM_GROUPS.containsKey(id)) return refused("no such chat group");
        JsonObject code = GROUP_INVITES.compute(id, (k, c) -> {
            if (c != null && c.get("expireTime").getAsLong() > System.currentTimeMillis()) return c;
            long expire = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
            JsonObject n = new JsonObject();
            n.addProperty("chatgroupId", id);
            n.addProperty("inviteCode", String.format("%08d", Account.RANDOM.nextInt(100000000)));
            n.addProperty("expireTime", expire);
            n.addProperty("expireTimeText", "Valid until " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(expire)));
            n.addProperty("expire", 0);
            return n;
        });
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", code);
        return o.toString();
    }

    static Object clientInfo(Backend.Request r) {
        if (Account.byPuid(String.valueOf(r.param("puid"))) == null) return refused("no such user");
        JsonObject info = new JsonObject();
        info.addProperty("apiVersion", 1);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", info);
        return o.toString();
    }

    static Object rtcToken(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        String channel = r.param("channelId");
        if (user == null || channel == null || channel.isEmpty()) return refused("no channel");
        JsonObject msg = new JsonObject();
        msg.addProperty("rtc_appid", "call");
        msg.addProperty("rtc_video_token", "call-" + channel + "-" + user.puid);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    /** GET: the group (empty when there is none); POST: the IM stand-in keeps its change of a group (deleted: gone). */
    static Object imGroup(Backend.Request r) {
        if ("POST".equals(r.method)) {
            JsonObject g = com.google.gson.JsonParser.parseString(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            String id = g.get("groupid").getAsString();
            if (g.has("deleted")) IM_GROUPS.remove(id); else IM_GROUPS.put(id, g);
            return "{}";
        }
        JsonObject g = IM_GROUPS.get(String.valueOf(r.param("id")));
        return g == null ? "{}" : g.toString();
    }

    static Object imGroups(Backend.Request r) {
        JsonArray list = new JsonArray();
        com.google.gson.JsonPrimitive user = new com.google.gson.JsonPrimitive(String.valueOf(r.param("user")));
        for (JsonObject g : IM_GROUPS.values()) {
            if (g.getAsJsonArray("members").contains(user)) list.add(g);
        }
        return list.toString();
    }

    static Object people(Backend.Request r) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (String key : new String[]{"tuids", "puids"}) {
            if (r.param(key) != null) ids.addAll(java.util.Arrays.asList(r.param(key).split(",")));
        }
        JsonArray list = new JsonArray();
        for (Account.User u : new java.util.LinkedHashSet<>(Account.USERS.values())) {
            if (ids.contains(u.uid) || ids.contains(u.puid)) {
                JsonObject p = u.toJson();
                p.remove("phone");
                list.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", list);
        return o.toString();
    }

    static Object personUnits(Backend.Request r) {
        Account.User user = Account.byPuid(String.valueOf(r.param("puid")));
        if (user == null) return refused("no such person");
        JsonArray fids = new JsonArray();
        JsonArray details = new JsonArray();
        JsonArray configs = new JsonArray();
        if (!"0".equals(user.fid)) {
            fids.add(Integer.parseInt(user.fid));
            JsonObject unit = new JsonObject();
            unit.addProperty("fid", Integer.parseInt(user.fid));
            unit.addProperty("schoolname", user.schoolname);
            details.add(unit);
            JsonObject config = new JsonObject();
            config.addProperty("fid", Integer.parseInt(user.fid));
            config.addProperty("name", user.schoolname);
            configs.add(config);
        }
        JsonObject data = new JsonObject();
        data.add("fidList", fids);
        data.add("fidDetailList", details);
        data.add("configList", configs);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static Object searchUsers(Backend.Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        int page = Math.max(1, parseInt(r.param("page"), 1));
        int size = Math.max(1, parseInt(r.param("page_size"), 20));
        List<Account.User> found = new ArrayList<>();
        for (Account.User u : new java.util.LinkedHashSet<>(Account.USERS.values())) {
            if (!keyword.isEmpty() && (u.name.toLowerCase().contains(keyword) || u.uname.toLowerCase().contains(keyword))) {
                found.add(u);
            }
        }
        found.sort((a, b) -> a.uid.compareTo(b.uid));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject p = found.get(i).toJson();
            p.remove("phone");
            list.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", found.size());
        data.addProperty("pageCount", (found.size() + size - 1) / size);
        data.addProperty("page", page);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static List<JsonObject> folders(Backend.Request r, boolean create) {
        Account.User user = Account.signedIn(r);
        String owner = user == null ? "guest" : user.uid;
        return create ? FOLDER_LISTS.computeIfAbsent(owner, k -> new ArrayList<>())
                : FOLDER_LISTS.getOrDefault(owner, new ArrayList<>());
    }

    static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject f : list) {
            if (f.get("id").getAsString().equals(id)) return f;
        }
        return null;
    }

    static boolean nameTaken(List<JsonObject> list, String pid, String name, String exceptId) {
        for (JsonObject f : list) {
            if (f.get("pid").getAsString().equals(pid) && f.get("name").getAsString().equals(name)
                    && !f.get("id").getAsString().equals(exceptId)) return true;
        }
        return false;
    }

    static String refused(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", msg);
        return o.toString();
    }

    static String ok(JsonObject folder) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", folder);
        return o.toString();
    }

    static Object addFolder(Backend.Request r) {
        String name = r.param("folderName") == null ? "" : r.param("folderName").trim();
        String pid = r.param("parentId") == null || r.param("parentId").isEmpty() ? "0" : r.param("parentId");
        if (name.isEmpty()) return refused("the folder needs a name");
        synchronized (FOLDER_LISTS) {
            List<JsonObject> list = folders(r, true);
            JsonObject parent = "0".equals(pid) ? null : find(list, pid);
            if (!"0".equals(pid) && parent == null) return refused("no such parent folder");
            if (nameTaken(list, pid, name, null)) return refused("a folder of that name is there already");
            long now = System.currentTimeMillis();
            JsonObject f = new JsonObject();
            f.addProperty("id", String.valueOf(IDS.incrementAndGet()));
            f.addProperty("name", name);
            f.addProperty("pid", pid);
            f.addProperty("level", parent == null ? 1 : parent.get("level").getAsInt() + 1);
            f.addProperty("ignored", "1".equals(r.param("ignored")) ? 1 : 0);
            f.addProperty("createTime", now);
            f.addProperty("updateTime", now);
            list.add(f);
            return ok(f);
        }
    }

    static Object updateFolder(Backend.Request r) {
        String name = r.param("folderName") == null ? "" : r.param("folderName").trim();
        synchronized (FOLDER_LISTS) {
            List<JsonObject> list = folders(r, true);
            JsonObject f = find(list, String.valueOf(r.param("folderId")));
            if (f == null) return refused("no such folder");
            if (name.isEmpty()) return refused("the folder needs a name");
            if (nameTaken(list, f.get("pid").getAsString(), name, f.get("id").getAsString())) {
                return refused("a folder of that name is there already");
            }
            f.addProperty("name", name);
            f.addProperty("ignored", "1".equals(r.param("ignored")) ? 1 : 0);
            f.addProperty("updateTime", System.currentTimeMillis());
            return ok(f);
        }
    }

    static Object folders(Backend.Request r) {
        JsonArray array = new JsonArray();
        synchronized (FOLDER_LISTS) {
            for (JsonObject f : folders(r, false)) array.add(f);
        }
        JsonObject data = new JsonObject();
        data.add("list", array);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static Object moveItems(Backend.Request r) {
        String ids = r.param("itemId") == null ? "" : r.param("itemId").trim();
        if (ids.isEmpty()) return refused("nothing to move");
        synchronized (FOLDER_LISTS) {
            JsonObject f = find(folders(r, false), String.valueOf(r.param("fid")));
            if (f == null) return refused("no such folder");
            Account.User user = Account.signedIn(r);
            Map<String, String> items = FOLDER_ITEMS.computeIfAbsent(user == null ? "guest" : user.uid, k -> new ConcurrentHashMap<>());
            for (String id : ids.split(",")) items.put(r.param("itemType") + ":" + id.trim(), f.get("id").getAsString());
            return ok(f);
        }
    }

    static Object chatMeeting(Backend.Request r) {
        String chatId = r.param("chatId");
        if (chatId == null || chatId.isEmpty()) return refused("no chat given");
        if (Account.signedIn(r) == null && Account.byPuid(r.param("puid")) == null) return refused("not signed in");
        JsonObject meeting = CHAT_MEETINGS.computeIfAbsent(chatId, k -> {
            String room = String.valueOf(IDS.incrementAndGet());
            JsonObject m = new JsonObject();
            m.addProperty("meetingID", room);
            m.addProperty("transmitUrl", "https://meeting-api.example/meet/join?roomId=" + room);
            m.addProperty("type", r.param("type"));
            return m;
        });
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", meeting);
        return o.toString();
    }
}
