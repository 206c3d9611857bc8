/*
 * Stand-in for the contacts server's friend API (contactsyd host, apis/friend/*) that the study part's
 * follow jobs call through com.elnoren.study.contacts.PersonGroupDataManager: follow and unfollow a person,
 * the list of people one follows (with their top sign and whether they follow back), the person groups
 * one keeps them in (create, rename, order, delete) and who is in which group. The people are the
 * accounts of the stand-in's Account module; each follower is named by the puid it sends.
 * The same person groups as Home's Following asks them for its channels (learn.elnoren.com
 * apis/persongroup/getPersonGroup, MainPageAttentionViewModel.fetchFriendGroups: tid, puid, page, pageSize).
 * The people Following recommends (recommend.example apis/commend/queryCommend, type 200000001, for the signed-in
 * account, NoteApiCalls.loadRecommendFeed: {result, data: {list: [{type, puid, uname, attachment: the person as a
 * JSON string {uid, puid, name}}], pageCount}}): the accounts the user doesn't follow yet, newest first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Contacts {

    /** What one account keeps: whom it follows (uid -> follow) and its person groups. */
    static final class Book {
        final Map<String, Follow> follows = new LinkedHashMap<>();
        final Map<Integer, Group> groups = new LinkedHashMap<>();
    }

    static final class Follow {
        final Account.User user;
        final long time = System.currentTimeMillis();
        int top;
        final Set<Integer> groupIds = new LinkedHashSet<>();

        Follow(Account.User user) {
            this.user = user;
        }
    }

    static final class Group {
        final int id;
        String name;
        int norder;
        final long inserttime = System.currentTimeMillis();
        long updatetime = inserttime;

        Group(int id, String name, int norder) {
            this.id = id;
            this.name = name;
            this.norder = norder;
        }
    }

    static final Map<String, Book> BOOKS = new ConcurrentHashMap<>();   // puid -> book
    static final AtomicInteger GROUP_IDS = new AtomicInteger(100);

    private Contacts() {
    }

    static void register() {
        String api = "contactsyd.example/apis/friend/";
        Backend.route(api + "addFriend", r -> locked(r, Contacts::addFriend));
        Backend.route(api + "deleteFriend", r -> locked(r, Contacts::deleteFriend));
        Backend.route(api + "getAttentionList", r -> locked(r, Contacts::attentionList));
        Backend.route(api + "setFollowTop", r -> locked(r, Contacts::setTop));
        Backend.route(api + "getFriendGroups", r -> locked(r, Contacts::groups));
        Backend.route("learn.elnoren.com/apis/persongroup/getPersonGroup", r -> locked(r, Contacts::groups));
        Backend.route("recommend.example/apis/commend/queryCommend", Contacts::recommendedPeople);
        Backend.route(api + "createFriendGroup", r -> locked(r, Contacts::createGroup));
        Backend.route(api + "renameFriendGroup", r -> locked(r, Contacts::renameGroup));
        Backend.route(api + "sortFriendGroups", r -> locked(r, Contacts::sortGroups));
        Backend.route(api + "deleteFriendGroups", r -> locked(r, Contacts::deleteGroups));
        Backend.route(api + "getGroupMembers", r -> locked(r, Contacts::groupMembers));
        Backend.route(api + "addFriendsToGroup", r -> locked(r, (b, q) -> moveToGroup(b, q, false)));
        Backend.route(api + "moveFriendsToGroup", r -> locked(r, (b, q) -> moveToGroup(b, q, true)));
    }

    interface Action {
        Object run(Book book, Backend.Request request);
    }

    private static Object locked(Backend.Request r, Action action) {
        String puid = r.param("puid");
        if (puid == null || puid.isEmpty() || Account.byPuid(puid) == null) return failed("Sign in first");
        Book book = BOOKS.computeIfAbsent(puid, p -> new Book());
        synchronized (book) {
            return action.run(book, r);
        }
    }

    private static Object deleteFriend(Book book, Backend.Request r) {
        Account.User user = person(r.param("friendUid"), r.param("friendPuid"));
        if (user == null || book.follows.remove(user.uid) == null) return failed("You don't follow this person");
        return ok(null, "Unfollowed");
    }

    private static Object setTop(Book book, Backend.Request r) {
        Follow f = book.follows.get(r.param("uid"));
        if (f == null) return failed("You don't follow this person");
        f.top = num(r.param("top"), 0);
        return ok(null, null);
    }

    private static Object createGroup(Book book, Backend.Request r) {
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (name.isEmpty()) return failed("Enter a group name");
        for (Group g : book.groups.values()) if (g.name.equals(name)) return failed("A group of this name exists");
        Group g = new Group(GROUP_IDS.incrementAndGet(), name, book.groups.size() + 1);
        book.groups.put(g.id, g);
        return ok(group(book, g), null);
    }

    private static Object renameGroup(Book book, Backend.Request r) {
        Group g = book.groups.get(num(r.param("groupId"), 0));
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (g == null) return failed("No such group");
        if (name.isEmpty()) return failed("Enter a group name");
        g.name = name;
        g.updatetime = System.currentTimeMillis();
        return ok(null, null);
    }

    private static Object sortGroups(Book book, Backend.Request r) {
        int order = 1;
        for (int id : ids(r.param("groupIds"))) {
            Group g = book.groups.get(id);
            if (g != null) g.norder = order++;
        }
        return ok(null, null);
    }

    private static Object deleteGroups(Book book, Backend.Request r) {
        for (int id : ids(r.param("groupIds"))) {
            book.groups.remove(id);
            for (Follow f : book.follows.values()) f.groupIds.remove(id);
        }
        return ok(null, null);
    }

    private static Account.User person(String uid, String puid) {
        for (Account.User u : Account.USERS.values()) {
            if ((uid != null && !uid.isEmpty() && u.uid.equals(uid)) || (puid != null && !puid.isEmpty() && u.puid.equals(puid))) {
                return u;
            }
        }
        return null;
    }

    private static Object addFriend(Book book, Backend.Request r) {
        String me = r.param("puid");
        Account.User user = person(r.param("friendUid"), r.param("friendPuid"));
        if (user == null) return failed("No such person");
        if (user.puid.equals(me)) return failed("You can't follow yourself");
        Follow follow = book.follows.computeIfAbsent(user.uid, u -> new Follow(user));
        for (int gid : ids(r.param("classId"))) {
            if (book.groups.containsKey(gid)) follow.groupIds.add(gid);
        }
        JsonArray list = new JsonArray();
        list.add(person(follow, 0, me));
        return page(list, 1, 1, 1, "Followed");
    }

    private static Object attentionList(Book book, Backend.Request r) {
        String me = r.param("puid");
        int page = Math.max(1, num(r.param("page"), 1));
        int size = Math.max(1, num(r.param("pageSize"), 20));
        List<Follow> all = new ArrayList<>(book.follows.values());
        all.sort((a, b) -> b.top != a.top ? b.top - a.top : Long.compare(b.time, a.time));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(person(all.get(i), 0, me));
        }
        return page(list, page, Math.max(1, (all.size() + size - 1) / size), all.size(), null);
    }

    private static Object recommendedPeople(Backend.Request r) {
        if (!"200000001".equals(r.param("type"))) return null; // only people are recommended here
        Account.User me = Account.signedIn(r);
        if (me == null) return failed("Sign in first");
        Book book = BOOKS.computeIfAbsent(me.puid, p -> new Book());
        List<Account.User> people = new ArrayList<>();
        synchronized (book) {
            for (Account.User u : Account.USERS.values()) {
                if (!u.puid.equals(me.puid) && !book.follows.containsKey(u.uid) && !people.contains(u)) people.add(u);
            }
        }
        people.sort((a, b) -> Integer.parseInt(b.uid) - Integer.parseInt(a.uid));
        int page = Math.max(1, num(r.param("page"), 1));
        int size = Math.max(1, num(r.param("pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(people.size(), page * size); i++) {
            Account.User u = people.get(i);
            JsonObject info = new JsonObject();
            info.addProperty("uid", Integer.parseInt(u.uid));
            info.addProperty("puid", Integer.parseInt(u.puid));
            info.addProperty("name", u.name);
            JsonObject item = new JsonObject();
            item.addProperty("type", 200000001);
            item.addProperty("puid", Integer.parseInt(u.puid));
            item.addProperty("uname", u.name);
            item.addProperty("attachment", info.toString());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageCount", Math.max(1, (people.size() + size - 1) / size));
        return ok(data, null);
    }

    private static Object groupMembers(Book book, Backend.Request r) {
        String me = r.param("puid");
        JsonArray list = new JsonArray();
        for (Follow f : book.follows.values()) {
            for (int gid : f.groupIds) list.add(person(f, gid, me));
        }
        return page(list, 1, 1, list.size(), null);
    }

    private static Object groups(Book book, Backend.Request r) {
        JsonArray list = new JsonArray();
        for (Group g : book.groups.values()) list.add(group(book, g));
        return page(list, 1, 1, list.size(), null);
    }

    private static Object moveToGroup(Book book, Backend.Request r, boolean move) {
        int from = num(r.param("fromGroupId"), 0);
        int to = num(r.param("groupId"), 0);
        if (to > 0 && !book.groups.containsKey(to)) return failed("No such group");
        JsonArray list = new JsonArray();
        String me = r.param("puid");
        for (String uid : String.valueOf(r.param("uids")).split(",")) {
            Follow f = book.follows.get(uid.trim());
            if (f == null) continue;
            if (move && from > 0) f.groupIds.remove(from);
            if (to > 0) f.groupIds.add(to);
            list.add(person(f, to, me));
        }
        return page(list, 1, 1, list.size(), null);
    }

    // ---- the answers ----

    private static JsonObject person(Follow f, int gid, String me) {
        JsonObject o = f.user.toJson();
        o.addProperty("gid", gid);
        o.addProperty("topsign", f.top);
        o.addProperty("attentionTime", f.time);
        Book theirs = BOOKS.get(f.user.puid);
        Account.User self = Account.byPuid(me);
        o.addProperty("eachother", theirs != null && self != null && theirs.follows.containsKey(self.uid) ? 1 : 0);
        return o;
    }

    private static JsonObject group(Book book, Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("norder", g.norder);
        o.addProperty("inserttime", g.inserttime);
        o.addProperty("updatetime", g.updatetime);
        int cnt = 0;
        for (Follow f : book.follows.values()) if (f.groupIds.contains(g.id)) cnt++;
        o.addProperty("cnt", cnt);
        return o;
    }

    private static String page(JsonArray list, int page, int pageCount, int allCount, String msg) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageCount", pageCount);
        data.addProperty("allCount", allCount);
        return ok(data, msg);
    }

    private static String ok(JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        if (msg != null) o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o.toString();
    }

    static String failed(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", message);
        return o.toString();
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text == null) return ids;
        for (String s : text.split(",")) {
            int id = num(s.trim(), 0);
            if (id > 0) ids.add(id);
        }
        return ids;
    }

    private static int num(String s, int otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
