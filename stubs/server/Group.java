/*
 * Stand-in for the group (circle) servers the group jobs call (com.elnoren.mobile.ApiUrls' group.example builders and
 * the circle.app.example CircleApi): creating a group, the groups a user has joined (the plain list and the signed
 * list GroupManager keeps in step), joining and quitting, a group as its page and the made-group page read it (its
 * invite code and how long it holds; its maker's quitting dismisses it; a member pins it), the covers a new group is offered, and the topics of a group (posting one, the
 * newest-first list with its keyword search and paging, a topic's body; while its topics need a manager's approval, a
 * member's topic waits in its managers' review list till one approves it), a group's resources by folder (listing them,
 * adding some), each user's folders for their groups (making, renaming, pinning, deleting them, moving groups and
 * folders into them; a folder's page lists the newest topics of the groups in it), and a person's groups and topics as
 * their about pages list them (groups.example apis/circle/getUserJoinCircles, notes.example apis/note/newestNotes). Groups, their members, topics,
 * resources and folders are kept here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Group {

    /** One group: its ids, what its maker gave it, and its members by puid with the time each joined. */
    static final class Circle {
        final int id;
        final String bbsid;
        final String creatorPuid;
        final long createTime = System.currentTimeMillis();
        final Map<String, Long> members = new LinkedHashMap<>();
        final Map<String, Integer> settings = new ConcurrentHashMap<>(); // its managers' switches (GroupSettings)
        final List<Post> topics = new ArrayList<>();
        final List<JsonObject> resources = new ArrayList<>(); // the group's resources, each in its folder (cfid; -1 the top)
        String name, introduce = "";
        /** The address its logo is seen at (the picture sent with addCircle), or none. */
        String logo = "";
        int isCheck;
        /** The IM group of its chat, once one is made for it (GroupSettings.chat). */
        String chatId = "";
        /** Where each member files the group: puid -> the id of one of their folders (0 the top). */
        final Map<String, Long> folderOf = new ConcurrentHashMap<>();
        /** The members who pinned it over their other groups (a group row's Top). */
        final java.util.Set<String> topFor = ConcurrentHashMap.newKeySet();
        /** Who has the code can join; it holds for a week from the group's making, till a manager sets another time. */
        final String inviteCode = String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000));
        volatile long expireTime = createTime + 7L * 24 * 3600 * 1000;

        Circle(String name, String creatorPuid) {
            this(name, creatorPuid, null);
        }

        /** A group under the bbsid it was given beforehand (a course's group, Course.createGroup), else its own. */
        Circle(String name, String creatorPuid, String bbsid) {
            this.id = IDS.incrementAndGet();
            this.bbsid = bbsid == null ? "bbs" + id : bbsid;
            this.name = name;
            this.creatorPuid = creatorPuid;
        }

        /** Members its maker (or another admin) made its admins. */
        final java.util.Set<String> admins = ConcurrentHashMap.newKeySet();

        boolean isManager(String puid) {
            return creatorPuid.equals(puid) || puid != null && admins.contains(puid);
        }

        /** What the user with this puid may do with the group's topics: members post and reply, managers also pin, file and delete them. */
        JsonObject operationAuth(String puid) {
            JsonObject may = new JsonObject();
            int member = members.containsKey(puid) ? 1 : 0, manager = isManager(puid) ? 1 : 0;
            may.addProperty("add", member);
            may.addProperty("reply", member);
            for (String power : new String[]{"topSet", "choiceSet", "addTopicToFolder", "delTopicFromFolder", "delete"}) {
                may.addProperty(power, manager);
            }
            return may;
        }

        /** What the user with this puid may do with the group: its managers run it, members post and leave, others join. */
        JsonObject groupAuth(String puid) {
            JsonObject a = new JsonObject();
            int manager = isManager(puid) ? 1 : 0, member = members.containsKey(puid) ? 1 : 0;
            a.addProperty("join", 1 - member);
            a.addProperty("quit", member);
            a.addProperty("dismiss", creatorPuid.equals(puid) ? 1 : 0);
            a.addProperty("showCmem", member);
            a.addProperty("showGroupChat", member);
            a.addProperty("showBarcode", member);
            a.addProperty("showRecycleBin", member);
            for (String power : new String[]{"addMem", "delMem", "addManager", "modifyName", "modifyExpose", "modifyVisibleState",
                    "addTopicFolder", "delTopicFolder", "modifyTopicFolder", "batchOperation", "showTopicCheck",
                    "addDataFolder", "delDataFolder", "modifyDataFolder", "addData", "delData", "showDataFolder",
                    "modifyShowPic", "showActivityManage", "showCircleSet", "showOnlyManagerReplySet", "showLockAddSet", "showOnlyMgrDeleteTopicSet",
                    "showOnlyMgrShareTopicSet", "memberShowRankSet", "onlyMgrScoreSet"}) {
                a.addProperty(power, manager);
            }
            return a;
        }

        JsonObject toJson(String puid) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(id));
            o.addProperty("bbsid", bbsid);
            o.addProperty("name", name);
            o.addProperty("introduce", introduce);
            o.addProperty("createrId", creatorPuid);
            o.addProperty("createRealName", nameOf(creatorPuid));
            o.addProperty("isCreater", creatorPuid.equals(puid) ? 1 : 0);
            o.addProperty("createTime", createTime);
            o.addProperty("isCheck", isCheck);
            o.addProperty("isFolder", 0);
            o.addProperty("folderId", folderOf.getOrDefault(puid, 0L));
            o.addProperty("top", topFor.contains(puid) ? 1 : 0);
            o.addProperty("mem_count", members.size());
            o.addProperty("topic_Count", topics.size());
            o.addProperty("recycleCount", GroupRecycle.in(this).size());
            o.addProperty("status_join", members.containsKey(puid) ? 1 : 0);
            JsonObject logoImg = new JsonObject(); // empty while no picture is set
            logoImg.addProperty("imgUrl", logo);
            logoImg.addProperty("litimg", logo);
            o.add("logo_img", logoImg);
            o.add("groupAuth", groupAuth(puid));
            o.addProperty("showGroupChat", settings.getOrDefault("isShowCircleChat", 0)); // the maker's Group chat switch, till showGroupChat is set
            o.addProperty("groupChatId", chatId);
            settings.forEach(o::addProperty);
            if (members.containsKey(puid)) {
                o.addProperty("inviteCode", inviteCode);
                o.addProperty("expireTime", expireTime);
            }
            return o;
        }
    }

    /** One topic: who wrote it, what, when; its uuid keeps a retried post one topic. */
    static final class Post {
        final long id = TOPIC_IDS.incrementAndGet();
        final long createTime = System.currentTimeMillis();
        final String uuid, creatorPuid;
        final Circle circle;
        String title, content, filesUrl, attachment;
        /** The uuid of the topic folder it is filed in ("" the group's top). */
        String folderUuid = "";
        /** Posted by a member while the group's topics need a manager's approval (topicNeedCheck), not yet approved. */
        boolean waiting;
        int top; // pinned by the group's managers (1); none are yet: no pin request is served
        /** Who praised it (puid), with when. */
        final Map<String, Long> praises = new LinkedHashMap<>();
        /** Its replies, oldest first; a reply to a reply names its parent. */
        final List<GroupTopics.Reply> replies = new ArrayList<>();

        Post(Circle circle, String uuid, String creatorPuid) {
            this.circle = circle;
            this.uuid = uuid;
            this.creatorPuid = creatorPuid;
        }

        /** The body of the topic as the member with this puid reads it: its text and what they may do with it. */
        JsonObject toBody(String puid) {
            JsonObject o = toJson();
            o.addProperty("text_content", content);
            o.addProperty("isPraise", praises.containsKey(puid) ? 1 : 0);
            JsonArray praisers = new JsonArray();
            for (String p : praises.keySet()) {
                JsonObject user = new JsonObject();
                user.addProperty("puid", Integer.parseInt(p));
                user.addProperty("uid", Integer.parseInt(p));
                user.addProperty("uname", nameOf(p));
                praisers.add(user);
            }
            o.add("praise_users", praisers);
            JsonObject auth = new JsonObject(), may = circle.operationAuth(puid), replies = new JsonObject();
            boolean member = circle.members.containsKey(puid), mine = creatorPuid.equals(puid);
            may.addProperty("update", mine ? 1 : 0);
            may.addProperty("delete", mine || circle.isManager(puid) ? 1 : 0);
            replies.addProperty("add", member ? 1 : 0);
            replies.addProperty("praise", member ? 1 : 0);
            auth.add("operationAuth", may);
            auth.add("replyAuth", replies);
            auth.add("groupAuth", circle.groupAuth(puid));
            o.add("userAuth", auth);
            return o;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("uuid", uuid);
            o.addProperty("bbsid", circle.bbsid);
            o.addProperty("title", title);
            o.addProperty("content", content);
            o.addProperty("createrId", Integer.parseInt(creatorPuid));
            o.addProperty("create_puid", creatorPuid);
            o.addProperty("createrName", nameOf(creatorPuid));
            o.addProperty("create_time", createTime);
            o.addProperty("update_time", createTime);
            o.addProperty("reply_count", replies.size());
            o.addProperty("praise_count", praises.size());
            o.addProperty("readPersonCount", 0);
            o.addProperty("top", top);
            JsonArray images = images(filesUrl);
            o.add("content_imgs", images);
            o.add("img_data", images);
            if (attachment != null && attachment.startsWith("[")) o.add("attachment", com.google.gson.JsonParser.parseString(attachment));
            JsonObject c = new JsonObject();
            c.addProperty("cId", circle.id);
            c.addProperty("cName", circle.name);
            c.addProperty("bbsid", circle.bbsid);
            o.add("circle", c);
            return o;
        }
    }

    static final AtomicInteger IDS = new AtomicInteger(70000);
    static final Map<Integer, Circle> CIRCLES = new ConcurrentHashMap<>();
    static final AtomicInteger TOPIC_IDS = new AtomicInteger(880000);
    /** Each user's folders for their groups: puid -> folder id -> folder (id, name, parent id "pid"). */
    static final Map<String, Map<String, JsonObject>> FOLDERS = new ConcurrentHashMap<>();

    static List<JsonObject> foldersOf(String puid) {
        return puid == null ? new ArrayList<>() : new ArrayList<>(FOLDERS.computeIfAbsent(puid, k -> new LinkedHashMap<>()).values());
    }

    private Group() {
    }

    static void register() {
        GroupTopics.register();
        GroupMembers.register();
        GroupRequests.register();
        GroupSettings.register();
        GroupRecycle.register();
        CloudImages.register();
        String api = "group.example/apis/group/";
        Backend.route(api + "addCircle", Group::addCircle);
        Backend.route(api + "myJoinedCircles", Group::joinedCircles);
        Backend.route(api + "myJoinedCirclesSign", Group::joinedCirclesSigned);
        Backend.route("groups.example/apis/circle/getUserJoinCircles", Group::userCircles);
        Backend.route(api + "addTopic", Group::addTopic);
        Backend.route(api + "topicList", Group::topicList);
        Backend.route(api + "topicCheckList2", Group::topicsToCheck);
        Backend.route(api + "addTopicWithCheck", Group::approveTopic);
        Backend.route(api + "topicBody", Group::topicBody);
        Backend.route(api + "circleByParams", Group::circle);
        Backend.route(api + "circle", Group::circle);
        Backend.route("apps.app.example/apis/resource/recs", Group::resources);
        Backend.route("apps.app.example/apis/resource/insertRecs", Group::addResources);
        Backend.route("apps.app.example/apis/resource/createFolder", Group::addResourceFolder);
        Backend.route("circle.app.example/apis/circle/getCircle", Group::circle);
        Backend.route("circle.app.example/apis/circle/getCircleList", Group::circleList);
        Backend.route(api + "circleList", Group::circleList);
        // the group categories (the category page a web page opens): groups are made with none, so none are kept
        Backend.route(api + "groupCategory", r -> ok("", new JsonArray()).toString());
        Backend.route(api + "groupTopicList", Group::circle);
        Backend.route(api + "folderTopicList", Group::pinnedTopics);
        Backend.route("circle.app.example/apis/cmem/joinCircle", Group::join);
        Backend.route(api + "joinCircle", Group::join);
        Backend.route(api + "joinCircleFolder", Group::join);
        Backend.route(api + "quitCircle", Group::quit);
        Backend.route("circle.app.example/apis/cmem/quitCircle", Group::quit);
        Backend.route("circle.app.example/apis/cmem/quitCircle2Creater", Group::dismiss);
        Backend.route("circle.app.example/apis/circle/topSet", r -> pin(r, true));
        Backend.route("circle.app.example/apis/circle/topCancel", r -> pin(r, false));
        Backend.route("circle.app.example/apis/circle_folder/addCircleFolder", Group::addFolder);
        Backend.route("circle.app.example/apis/circle_folder/updateCircleFolder", Group::renameFolder);
        Backend.route("circle.app.example/apis/circle_folder/topCircleFolder", Group::topFolder);
        Backend.route("circle.app.example/apis/circle_folder/deleteCircleFolder", Group::deleteFolder);
        Backend.route("circle.app.example/apis/circle_folder/addToFolder", Group::addToFolder);
        Backend.route("notes.example/apis/note/newestNotes", Group::folderTopics);
        Backend.route("circle.app.example/apis/circle/getRandomLogo", Group::randomCover);
        Backend.route("circle.app.example/apis/circle/cover", r -> {
            String n = first(r, "n");
            return n == null || !n.matches("\\d") || Integer.parseInt(n) >= COVERS.length ? null : cover(Integer.parseInt(n));
        });
    }

    /** The covers a new group may get (a solid colour each), drawn when first asked for. */
    static final int[] COVERS = {0x3F7FD9, 0x4CAF7A, 0xE8A33D, 0xC95B8C};
    static final Map<Integer, byte[]> COVER_IMAGES = new ConcurrentHashMap<>();

    static byte[] cover(int n) {
        return COVER_IMAGES.computeIfAbsent(n, k -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) {
                for (int y = 0; y < 120; y++) image.setRGB(x, y, COVERS[k]);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", out);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** One of the covers, picked at random, for the group the user is making: its address is the answer's msg. */
    static Object randomCover(Backend.Request r) {
        if (first(r, "puid") == null && Account.signedIn(r) == null) return result(0, "Not signed in");
        int n = java.util.concurrent.ThreadLocalRandom.current().nextInt(COVERS.length);
        return result(1, "https://circle.app.example/apis/circle/cover?n=" + n);
    }

    /** The groups the user with this puid has joined, oldest first. */
    static List<Circle> joinedBy(String puid) {
        List<Circle> list = new ArrayList<>();
        for (Circle c : CIRCLES.values()) {
            if (puid != null && c.members.containsKey(puid)) list.add(c);
        }
        list.sort((a, b) -> Integer.compare(a.id, b.id));
        return list;
    }

    /** The pictures of a topic or reply, from the addresses it was sent with (files_url, ';' between them), as img_data. */
    static JsonArray images(String filesUrl) {
        JsonArray images = new JsonArray();
        for (String url : filesUrl == null ? new String[0] : filesUrl.split(";")) {
            if (url.isEmpty()) continue;
            JsonObject image = new JsonObject();
            image.addProperty("imgUrl", url);
            image.addProperty("litimg", url);
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("rw=(\\d+)&rh=(\\d+)").matcher(url);
            if (size.find()) {
                image.addProperty("width", Integer.parseInt(size.group(1)));
                image.addProperty("height", Integer.parseInt(size.group(2)));
            }
            images.add(image);
        }
        return images;
    }

    static String first(Backend.Request r, String... names) {
        for (String n : names) {
            String v = r.param(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    static Circle byIds(Backend.Request r) {
        String bbsid = first(r, "bbsid", "bbsId");
        String id = first(r, "circleId", "groupId", "id");
        for (Circle c : CIRCLES.values()) {
            if (c.bbsid.equals(bbsid) || String.valueOf(c.id).equals(id)) return c;
        }
        return null;
    }

    static String result(int result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty(result == 1 ? "msg" : "errorMsg", msg);
        return o.toString();
    }

    static Object addCircle(Backend.Request r) throws Exception {
        String puid = first(r, "puid", "uid");
        if (puid == null) {
            Account.User user = Account.signedIn(r);
            puid = user == null ? null : user.puid;
        }
        String name = first(r, "groupName", "name");
        if (puid == null) return result(0, "Not signed in");
        if (name == null || name.trim().isEmpty()) return result(0, "The group needs a name");
        Circle c = new Circle(name.trim(), puid);
        c.introduce = first(r, "groupIntroduction") == null ? "" : r.param("groupIntroduction");
        c.isCheck = "1".equals(first(r, "isGroupCheck", "isCheck")) ? 1 : 0;
        // the settings page's switches, kept under the names the group's manage page reads and updateCircle sets
        for (String[] s : new String[][]{{"showCircleChat", "isShowCircleChat"}, {"showCircleCloud", "isShowCircleCloud"}, {"publicType", "isShow"}}) {
            if (r.param(s[0]) != null && r.param(s[0]).matches("[01]")) c.settings.put(s[1], Integer.parseInt(r.param(s[0])));
        }
        Cloud.Part picture = Cloud.multipart(r).get("file"); // the logo picked on the New group page
        if (picture != null && picture.data.length > 0) {
            String md5 = Cloud.md5(picture.data);
            Cloud.CONTENTS.putIfAbsent(md5, picture.data);
            c.logo = "https://api.example/apis/common/mirrorPreview/" + md5;
        }
        String folder = first(r, "folderId");
        c.folderOf.put(puid, folder == null || !folder.matches("\\d+") ? 0 : Long.parseLong(folder));
        c.members.put(puid, System.currentTimeMillis());
        CIRCLES.put(c.id, c);
        JsonObject data = c.toJson(puid);
        data.addProperty("allMemCount", c.members.size());
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "The group was created");
        o.add("data", data);
        return o.toString();
    }

    static Object joinedCircles(Backend.Request r) {
        String puid = first(r, "uid", "puid");
        JsonArray list = new JsonArray();
        for (Circle c : joinedBy(puid)) list.add(c.toJson(puid));
        for (JsonObject f : foldersOf(puid)) list.add(f);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        o.add("data", list);
        return o.toString();
    }

    /** A person's groups as their about page lists them (puid; type 2 those they made, else those they joined), a page at a time. */
    static Object userCircles(Backend.Request r) {
        String puid = r.param("puid");
        List<Circle> circles = new ArrayList<>();
        for (Circle c : joinedBy(puid)) if (!"2".equals(r.param("type")) || c.creatorPuid.equals(puid)) circles.add(c);
        return circlePage(circles, puid, r);
    }

    /** The structure (groups) comes only when the sign the app holds is not the current one; the counts always. */
    static Object joinedCirclesSigned(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        List<Circle> joined = joinedBy(puid);
        StringBuilder state = new StringBuilder();
        for (Circle c : joined) state.append(c.id).append(':').append(c.name).append(':').append(c.folderOf.getOrDefault(puid, 0L)).append(':').append(c.topFor.contains(puid)).append(';');
        for (JsonObject f : foldersOf(puid)) state.append(f);
        String sign = Integer.toHexString(state.toString().hashCode());
        JsonObject stainfo = new JsonObject();
        stainfo.addProperty("sign", sign);
        JsonArray counts = new JsonArray();
        int ord = 0;
        if (!sign.equals(r.param("sign"))) {
            JsonArray circles = new JsonArray();
            for (Circle c : joined) circles.add(c.toJson(puid));
            stainfo.add("circleList", circles);
            JsonArray folders = new JsonArray();
            for (JsonObject f : foldersOf(puid)) folders.add(f);
            stainfo.add("folderList", folders);
        }
        // the order of each level: the folders the user pinned (Top) first, then the other folders, then the groups
        JsonArray folderCounts = new JsonArray();
        for (JsonObject f : foldersOf(puid)) {
            if (isTop(f)) folderCounts.add(folderOrder(f, ord++));
        }
        for (JsonObject f : foldersOf(puid)) {
            if (!isTop(f)) folderCounts.add(folderOrder(f, ord++));
        }
        for (Circle c : joined) {
            JsonObject count = new JsonObject();
            count.addProperty("id", String.valueOf(c.id));
            count.addProperty("ord", ord++);
            count.addProperty("mc", c.members.size());
            count.addProperty("tc", 0);
            count.addProperty("tnc", 0);
            count.addProperty("rnc", 0);
            counts.add(count);
        }
        JsonObject dyinfo = new JsonObject();
        dyinfo.add("circle", counts);
        dyinfo.add("folder", folderCounts);
        JsonObject data = new JsonObject();
        data.add("stainfo", stainfo);
        data.add("dyinfo", dyinfo);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static boolean isTop(JsonObject folder) {
        return folder.has("top") && folder.get("top").getAsInt() == 1;
    }

    static JsonObject folderOrder(JsonObject folder, int ord) {
        JsonObject count = new JsonObject();
        count.addProperty("id", folder.get("id").getAsString());
        count.addProperty("ord", ord);
        return count;
    }

    /** Joining: a group that checks its members keeps the request (with its reason) for its admins instead. */
    static Object join(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        Circle c = byIds(r);
        if (puid == null) return result(0, "Not signed in");
        if (c == null) return result(0, "The group does not exist");
        if (c.members.containsKey(puid)) return result(1, "You are in the group");
        if (c.isCheck == 1) {
            GroupRequests.ask(c, puid, first(r, "joinDesc") == null ? "" : r.param("joinDesc"));
            return result(1, "Your request was sent");
        }
        c.members.put(puid, System.currentTimeMillis());
        return result(1, "Joined");
    }

    static Object quit(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        Circle c = byIds(r);
        if (c == null || puid == null || c.members.remove(puid) == null) return result(0, "Not a member of the group");
        c.folderOf.remove(puid);
        return result(1, "You left the group");
    }

    /** The group's maker quits it: the group is dismissed, gone from every member's list (quitCircle2Creater). */
    static Object dismiss(Backend.Request r) {
        String puid = first(r, "puid");
        Circle c = byIds(r);
        if (c == null) return result(0, "The group does not exist");
        if (!c.creatorPuid.equals(puid)) return result(0, "Only the group's maker may dismiss it");
        CIRCLES.remove(c.id);
        return result(1, "The group was dismissed");
    }

    /** A member pins the group over their other groups, or unpins it (topSet, topCancel: a group row's Top and Unpin). */
    static Object pin(Backend.Request r, boolean top) {
        String puid = first(r, "puid");
        Circle c = byIds(r);
        if (c == null || puid == null || !c.members.containsKey(puid)) return result(0, "Not a member of the group");
        if (top) c.topFor.add(puid); else c.topFor.remove(puid);
        return result(1, top ? "Pinned" : "Unpinned");
    }

    static String nameOf(String puid) {
        Account.User user = Account.byPuid(puid);
        return user == null ? "User " + puid : user.name;
    }

    static String poster(Backend.Request r) {
        String puid = first(r, "puid");
        if (puid == null) {
            Account.User user = Account.signedIn(r);
            puid = user == null ? null : user.puid;
        }
        return puid;
    }

    static JsonObject ok(String msg, com.google.gson.JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    /** A member posts a topic with a title or some text; the same uuid posted again is the same topic. */
    static Object addTopic(Backend.Request r) {
        String puid = poster(r);
        Circle c = byIds(r);
        if (puid == null) return result(0, "Not signed in");
        if (c == null) return result(0, "The group does not exist");
        if (!c.members.containsKey(puid)) return result(0, "Join the group to post in it");
        if (GroupSettings.on(c, "lock_add") && !c.isManager(puid)) return result(0, "Only the group's managers post in it");
        String title = first(r, "topicTitle"), content = first(r, "topicContent");
        if (title == null && content == null) return result(0, "The topic is empty");
        String uuid = first(r, "uuid");
        synchronized (c.topics) {
            Post post = null;
            for (Post p : c.topics) {
                if (p.uuid.equals(uuid)) post = p;
            }
            if (post == null) {
                post = new Post(c, uuid == null ? java.util.UUID.randomUUID().toString() : uuid, puid);
                post.waiting = GroupSettings.on(c, "topicNeedCheck") && !c.isManager(puid);
                c.topics.add(post);
            }
            post.title = title == null ? "" : title;
            post.content = content == null ? "" : content;
            post.filesUrl = r.param("files_url");
            post.attachment = r.param("attachment");
            JsonObject data = new JsonObject();
            data.addProperty("topicId", post.id);
            data.addProperty("create_time", post.createTime);
            data.addProperty("updateText", post.content);
            return ok(post.waiting ? "The topic waits for a manager's approval" : "The topic was posted", data).toString();
        }
    }

    /** A group's topics, newest first, those holding the keyword; a page ends after the topic lastPageValue names. */
    static Object topicList(Backend.Request r) {
        return topics(r, false);
    }

    /** The group's topics waiting for a manager's approval, for its managers (topicCheckList2), listed as its topics are. */
    static Object topicsToCheck(Backend.Request r) {
        Circle c = byIds(r);
        if (c != null && !c.isManager(first(r, "puid", "uid"))) return result(0, "Only the group's managers review its topics");
        return topics(r, true);
    }

    /** A manager approves a waiting topic (addTopicWithCheck): the group's page lists it. */
    static Object approveTopic(Backend.Request r) {
        Post p = GroupTopics.post(first(r, "uuid"), null);
        if (p == null || !p.waiting) return result(0, "No topic waits under this id");
        if (!p.circle.isManager(poster(r))) return result(0, "Only the group's managers review its topics");
        p.waiting = false;
        return result(1, "Approved");
    }

    static Object topics(Backend.Request r, boolean waiting) {
        Circle c = byIds(r);
        if (c == null) return result(0, "The group does not exist");
        String keyword = first(r, "keyword");
        String last = first(r, "lastPageValue", "lastValue");
        int size = 20;
        String pageSize = first(r, "page_size", "pageSize");
        if (pageSize != null && pageSize.matches("\\d+") && Integer.parseInt(pageSize) > 0) size = Integer.parseInt(pageSize);
        // a folder's topics (folderUuid8/6 its uuid, else the group's top); a keyword searches them all
        JsonObject folder = GroupTopics.folder(c, String.valueOf(first(r, "folderUuid8", "folderUuid6", "folder_uuid")));
        String in = folder == null ? "" : folder.get("folder_uuid").getAsString();
        List<Post> all = new ArrayList<>();
        synchronized (c.topics) {
            for (Post p : c.topics) {
                if (p.waiting != waiting) continue;
                if (keyword == null ? p.folderUuid.equals(in) : p.title.contains(keyword) || p.content.contains(keyword)) all.add(0, p);
            }
        }
        int from = 0;
        if (last != null) {
            for (int i = 0; i < all.size(); i++) {
                if (String.valueOf(all.get(i).id).equals(last)) from = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        int to = Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) list.add(all.get(i).toJson());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("folder_list", keyword == null ? GroupTopics.folderList(c, folder == null ? 0 : folder.get("id").getAsInt()) : new JsonArray());
        data.addProperty("allCount", all.size());
        data.addProperty("pageSize", size);
        data.addProperty("lastValue", to > from ? String.valueOf(all.get(to - 1).id) : "");
        data.addProperty("lastPage", to >= all.size() ? 1 : 0);
        // what the asker may do there
        JsonObject auth = new JsonObject();
        auth.add("operationAuth", c.operationAuth(first(r, "puid", "uid")));
        auth.add("groupAuth", c.groupAuth(first(r, "puid", "uid")));
        data.add("userAuth", auth);
        return ok("", data).toString();
    }

    /** The topics pinned at the top of a group's page (the page reads them first, over its newest-first list). */
    static Object pinnedTopics(Backend.Request r) {
        Circle c = byIds(r);
        if (c == null) return result(0, "The group does not exist");
        JsonArray list = new JsonArray();
        synchronized (c.topics) {
            for (Post p : c.topics) {
                if (p.top == 1) list.add(p.toJson());
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok("", data).toString();
    }

    /** The body of one topic, by its id or uuid. */
    static Object topicBody(Backend.Request r) {
        String id = first(r, "topicId"), uuid = first(r, "uuid");
        for (Circle c : CIRCLES.values()) {
            synchronized (c.topics) {
                for (Post p : c.topics) {
                    if (String.valueOf(p.id).equals(id) || p.uuid.equals(uuid)) {
                        JsonObject o = p.toJson();
                        o.addProperty("text_content", p.content);
                        return ok("", o).toString();
                    }
                }
            }
        }
        return result(0, "The topic does not exist");
    }

    /** One group as its member sees it, with the server's time (the group QR code is made from id and time). */
    static Object circle(Backend.Request r) {
        Circle c = byIds(r);
        if (c == null) return result(0, "The group does not exist");
        JsonObject o = c.toJson(first(r, "uid", "puid"));
        o.addProperty("nowTime", System.currentTimeMillis());
        return ok("", o).toString();
    }

    /**
     * The groups kept here, newest first, each with whether the asker is in it (status_join): those holding the
     * keyword (kw, keyword) when searched; the stand-in keeps no categories, so a category (categoryId) lists them all. Paged
     * from page 1.
     */
    static Object circleList(Backend.Request r) {
        String puid = first(r, "puid", "uid"), kw = first(r, "kw", "keyword");
        List<Circle> all = new ArrayList<>();
        for (Circle c : CIRCLES.values()) {
            if (kw == null || c.name.contains(kw)) all.add(c);
        }
        all.sort((a, b) -> Integer.compare(b.id, a.id));
        return circlePage(all, puid, r);
    }

    /** One page of the groups (page from 1, pageSize, 20 when not given), each as the asker sees it. */
    static String circlePage(List<Circle> all, String puid, Backend.Request r) {
        String p = first(r, "page"), s = first(r, "pageSize");
        int page = p != null && p.matches("\\d+") && Integer.parseInt(p) > 0 ? Integer.parseInt(p) : 1;
        int size = s != null && s.matches("\\d+") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i).toJson(puid));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", all.size());
        data.addProperty("page", page);
        data.addProperty("pageSize", size);
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        data.addProperty("lastPage", page * size >= all.size() ? 1 : 0);
        return ok("", data).toString();
    }

    /** A user makes a folder for their groups, at the top or inside another of theirs (pid). */
    static Object addFolder(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        String name = first(r, "name");
        if (puid == null) return result(0, "Not signed in");
        if (name == null || name.trim().isEmpty()) return result(0, "The folder needs a name");
        Map<String, JsonObject> mine = FOLDERS.computeIfAbsent(puid, k -> new LinkedHashMap<>());
        String pid = first(r, "pid");
        if (pid != null && !mine.containsKey(pid)) return result(0, "The folder to put it in does not exist");
        JsonObject f = new JsonObject();
        String id = String.valueOf(IDS.incrementAndGet());
        f.addProperty("id", id);
        f.addProperty("name", name.trim());
        f.addProperty("isFolder", 1);
        f.addProperty("top", 0);
        f.addProperty("folderId", pid == null ? 0 : Long.parseLong(pid));
        synchronized (mine) {
            mine.put(id, f);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("name", name.trim());
        return ok("The folder was made", data).toString();
    }

    static Object renameFolder(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        String name = first(r, "name");
        JsonObject f = puid == null ? null : FOLDERS.computeIfAbsent(puid, k -> new LinkedHashMap<>()).get(first(r, "id"));
        if (f == null) return result(0, "The folder does not exist");
        if (name == null || name.trim().isEmpty()) return result(0, "The folder needs a name");
        f.addProperty("name", name.trim());
        return result(1, "The folder was renamed");
    }

    /** A user pins one of their folders at the top of its level (isTop 1) or takes the pin off (0). */
    static Object topFolder(Backend.Request r) {
        String puid = first(r, "uid", "puid");
        JsonObject f = puid == null ? null : FOLDERS.computeIfAbsent(puid, k -> new LinkedHashMap<>()).get(first(r, "folderId"));
        if (f == null) return result(0, "The folder does not exist");
        boolean top = "1".equals(first(r, "isTop"));
        f.addProperty("top", top ? 1 : 0);
        return result(1, top ? "Pinned" : "Unpinned");
    }

    /** The ids of a user's folder and of all the folders inside it, at any depth. */
    static List<String> folderTree(Map<String, JsonObject> mine, String id) {
        List<String> tree = new ArrayList<>();
        tree.add(id);
        for (int i = 0; i < tree.size(); i++) {
            for (JsonObject f : mine.values()) {
                if (f.get("folderId").getAsString().equals(tree.get(i))) tree.add(f.get("id").getAsString());
            }
        }
        return tree;
    }

    /** A user deletes a folder of theirs with the folders inside it; one that still holds groups stays. */
    static Object deleteFolder(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        Map<String, JsonObject> mine = puid == null ? null : FOLDERS.computeIfAbsent(puid, k -> new LinkedHashMap<>());
        String id = first(r, "id", "folderId");
        if (mine == null || !mine.containsKey(id)) return result(0, "The folder does not exist");
        synchronized (mine) {
            List<String> tree = folderTree(mine, id);
            for (Circle c : joinedBy(puid)) {
                if (tree.contains(String.valueOf(c.folderOf.getOrDefault(puid, 0L)))) return result(0, "Move the groups out of the folder first");
            }
            for (String f : tree) mine.remove(f);
        }
        return result(1, "The folder was deleted");
    }

    /** A user moves groups (circleIds) and folders (folderIds) of theirs into one folder (folderId, 0 the top). */
    static Object addToFolder(Backend.Request r) {
        String puid = first(r, "puid", "uid");
        if (puid == null) return result(0, "Not signed in");
        Map<String, JsonObject> mine = FOLDERS.computeIfAbsent(puid, k -> new LinkedHashMap<>());
        String dest = first(r, "folderId");
        if (dest == null || !dest.equals("0") && !mine.containsKey(dest)) return result(0, "The folder does not exist");
        synchronized (mine) {
            List<String> folders = first(r, "folderIds") == null ? List.of() : List.of(r.param("folderIds").split(","));
            for (String f : folders) {
                if (!mine.containsKey(f)) return result(0, "The folder does not exist");
                if (folderTree(mine, f).contains(dest)) return result(0, "A folder can't go into itself");
            }
            List<Circle> groups = new ArrayList<>();
            for (String g : first(r, "circleIds") == null ? new String[0] : r.param("circleIds").split(",")) {
                Circle c = g.matches("\\d+") ? CIRCLES.get(Integer.parseInt(g)) : null;
                if (c == null || !c.members.containsKey(puid)) return result(0, "Not a member of the group");
                groups.add(c);
            }
            for (String f : folders) mine.get(f).addProperty("folderId", Long.parseLong(dest));
            for (Circle c : groups) c.folderOf.put(puid, Long.parseLong(dest));
        }
        return result(1, "Moved");
    }

    /**
     * A folder's page under its groups (newestNotes with the folderId): the newest topics of the groups the signed-in
     * user files in that folder or in the folders inside it, newest first, as feed entries (type 1); a page ends after
     * the topic its cursor (nextUpdateTime, nextIndexId) names, and the cursor of the last page is -1. A person's topics
     * page (personPuid, no folder) lists in the same form the topics that person posted in the signed-in user's groups,
     * those holding the keyword if one is given. The notes' feeds (no folder nor person, or type 5, a person's notes) ask
     * the same path: not served here.
     */
    static Object folderTopics(Backend.Request r) {
        String folder = first(r, "folderId"), person = first(r, "personPuid"), keyword = first(r, "keyword");
        if (folder == null && (person == null || "5".equals(first(r, "type")))) return null;
        Account.User user = Account.signedIn(r);
        if (user == null) return result(0, "Not signed in");
        List<String> tree = folder == null ? null : folderTree(FOLDERS.computeIfAbsent(user.puid, k -> new LinkedHashMap<>()), folder);
        List<Post> all = new ArrayList<>();
        for (Circle c : joinedBy(user.puid)) {
            if (tree != null && !tree.contains(String.valueOf(c.folderOf.getOrDefault(user.puid, 0L)))) continue;
            synchronized (c.topics) {
                for (Post p : c.topics) {
                    if (tree != null || p.creatorPuid.equals(person) && !p.waiting
                            && (keyword == null || p.title.contains(keyword) || p.content.contains(keyword))) all.add(p);
                }
            }
        }
        all.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : Long.compare(b.id, a.id));
        String time = first(r, "nextUpdateTime"), id = first(r, "nextIndexId");
        int from = 0;
        if (time != null && time.matches("\\d+")) {
            long t = Long.parseLong(time), last = id != null && id.matches("\\d+") ? Long.parseLong(id) : Long.MAX_VALUE;
            while (from < all.size() && (all.get(from).createTime > t || all.get(from).createTime == t && all.get(from).id >= last)) from++;
        }
        int size = 20;
        String pageSize = first(r, "page_size");
        if (pageSize != null && pageSize.matches("\\d+") && Integer.parseInt(pageSize) > 0) size = Integer.parseInt(pageSize);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            Post p = all.get(i);
            JsonObject topic = p.toJson();
            topic.addProperty("circleId", p.circle.id);
            topic.addProperty("circleName", p.circle.name);
            JsonObject entry = new JsonObject();
            entry.addProperty("type", 1);
            entry.add("topic", topic);
            entry.add("circle", p.circle.toJson(user.puid));
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("index_updateTime", to < all.size() ? all.get(to - 1).createTime : -1);
        data.addProperty("index_Id", to < all.size() ? all.get(to - 1).id : -1);
        return ok("", data).toString();
    }

    /** A group's resources (type 1: the owner is a group) in one of its folders, cfid -1 the top, in the order added. */
    static Object resources(Backend.Request r) {
        Circle c = "1".equals(first(r, "type")) ? byIds(r) : null;
        if (c == null) return result(0, "The group does not exist");
        String cfid = first(r, "cfid");
        JsonArray list = new JsonArray();
        synchronized (c.resources) {
            for (JsonObject res : c.resources) {
                if (res.get("cfid").getAsString().equals(cfid == null ? "-1" : cfid)) list.add(res);
            }
        }
        return ok("", list).toString();
    }

    /** A manager (creatorId) of the group (ownertype 1, ownerId) makes a resource folder (cfname) in another (pid; -1 the top). */
    static Object addResourceFolder(Backend.Request r) {
        Circle c = null;
        for (Circle k : CIRCLES.values()) {
            if ("1".equals(first(r, "ownertype")) && String.valueOf(k.id).equals(first(r, "ownerId"))) c = k;
        }
        if (c == null) return result(0, "The group does not exist");
        if (!c.isManager(first(r, "creatorId"))) return result(0, "Only the group's managers make its folders");
        String name = first(r, "cfname"), pid = first(r, "pid") == null ? "-1" : r.param("pid");
        if (name == null || name.trim().isEmpty()) return result(0, "The folder needs a name");
        JsonObject info = new JsonObject(), folder = new JsonObject();
        long id = TOPIC_IDS.incrementAndGet();
        info.addProperty("cfid", id);
        info.addProperty("pid", Long.parseLong(pid));
        info.addProperty("folderName", name.trim());
        folder.addProperty("cataid", "100000017"); // a folder, as the app's own top folder is one
        folder.addProperty("key", String.valueOf(id));
        folder.addProperty("content", info.toString());
        folder.addProperty("itemId", String.valueOf(id));
        folder.addProperty("cfid", Long.parseLong(pid));
        folder.addProperty("owner", first(r, "creatorId"));
        synchronized (c.resources) {
            c.resources.add(folder);
        }
        return ok("The folder was made", folder).toString();
    }

    /** A member adds resources (the JSON list in data) to a folder (cfid) of the group (ownertype 1, ownerId). */
    static Object addResources(Backend.Request r) {
        String puid = first(r, "creatorId");
        if (puid == null) puid = poster(r);
        Circle c = null;
        for (Circle k : CIRCLES.values()) {
            if ("1".equals(first(r, "ownertype")) && String.valueOf(k.id).equals(first(r, "ownerId"))) c = k;
        }
        if (puid == null) return result(0, "Not signed in");
        if (c == null) return result(0, "The group does not exist");
        if (!c.members.containsKey(puid)) return result(0, "Join the group to add resources to it");
        JsonArray data;
        try {
            data = com.google.gson.JsonParser.parseString(String.valueOf(r.param("data"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return result(0, "No resources to add");
        }
        String cfid = first(r, "cfid") == null ? "-1" : r.param("cfid");
        synchronized (c.resources) {
            for (com.google.gson.JsonElement e : data) {
                JsonObject res = e.getAsJsonObject().deepCopy();
                res.addProperty("itemId", String.valueOf(TOPIC_IDS.incrementAndGet()));
                res.addProperty("cfid", Long.parseLong(cfid));
                res.addProperty("owner", puid);
                c.resources.add(res);
            }
        }
        return result(1, "The resources were added");
    }
}
