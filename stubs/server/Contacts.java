/*
 * Stand-in for the contacts server's friend API (contactsyd host, apis/friend/*) that the study part's
 * follow jobs call through com.elnoren.study.contacts.PersonGroupDataManager: follow and unfollow a person,
 * the list of people one follows (with their top sign and whether they follow back; useryd.example addUserFollow,
 * a follow by a person's invite QR code, adds to it too), the person groups
 * one keeps them in (create, rename, order, delete) and who is in which group. The people are the
 * accounts of the stand-in's Account module; each follower is named by the puid it sends.
 * The same person groups as Home's Following asks them for its channels (learn.elnoren.com
 * apis/persongroup/getPersonGroup, MainPageAttentionViewModel.fetchFriendGroups: tid, puid, page, pageSize).
 * The people Following recommends (recommend.example apis/commend/queryCommend, type 200000001, for the signed-in
 * account, NoteApiCalls.loadRecommendFeed: {result, data: {list: [{type, puid, uname, attachment: the person as a
 * JSON string {uid, puid, name}}], pageCount}}): the accounts the user doesn't follow yet, newest first.
 * The units' contacts (contactsyd apis/contacts/*, ContactManager's sync): the units of the account (rosterUnitList),
 * the same units for a chooser of departments (structureyd.example apis/roster/getUserUnitList, under "data"),
 * each unit's departments under its root (depts, type unit) and the user's own team departments (type custom, unit
 * "-1"), their people (contactsRosterUsers, byunit / bycustom) and who is in which department (usersDepts), then what
 * changed since a time (unitDeptUserLogs: who joined a department, and who left one for another). A unit's people are the accounts of its fid;
 * departments are made under a unit's or a team's department (learn.example apis/dept/createDept, BuildNewDeptActivity)
 * and renamed (updateDept); a new one comes back with its invite code (deptConfig: incode, showQrcode, config.code2Url,
 * the code's QR picture, apis/dept/qrcode), which its code page's switch turns on and off (createDeptIncode, closeDeptIncode:
 * deptid), and lists its people (v2apis/roster/getUsers); people are added to a department by their uid or, not yet an account, by name and
 * phone (addDeptUser, BuildPersonActivity; addContacts, the same from the unit picker it opens), and found by name
 * (searchPerson).
 * A person's follow lists as profiles and the follow pages ask them (learn.example v2apis/friend/getFollowers: puid,
 * isfollower 1 whom they follow, 0 who follows them, paged), whether the signed-in user and a person follow each other
 * (v2apis/friend/isFollower: isFollower, the user follows them; isFollowed, they follow the user) and the counts on a
 * profile (apis/stat/getUserStatistic: {msg: {list: [{num16 following, num17 fans}]}}), all from the follows kept above.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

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
        Backend.route("useryd.example/apis/user/addUserFollow", r -> locked(r, Contacts::addUserFollow));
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
        Backend.route("learn.example/v2apis/friend/getFollowers", Contacts::followers);
        Backend.route("learn.example/v2apis/friend/isFollower", Contacts::isFollower);
        Backend.route("learn.example/apis/stat/getUserStatistic", Contacts::statistic);
        String roster = "contactsyd.example/apis/contacts/";
        Backend.route(roster + "rosterUnitList", r -> roster(r, Contacts::units));
        Backend.route("structureyd.example/apis/roster/getUserUnitList", r -> roster(r, Contacts::structureUnits));
        Backend.route(roster + "depts", r -> roster(r, Contacts::depts));
        Backend.route(roster + "contactsRosterUsers", r -> roster(r, Contacts::rosterUsers));
        Backend.route(roster + "usersDepts", r -> roster(r, Contacts::usersDepts));
        Backend.route(roster + "unitDeptUserLogs", r -> roster(r, Contacts::unitLogs));
        Backend.route(roster + "addDeptUser", r -> roster(r, Contacts::addDeptUser));
        Backend.route(roster + "addContacts", r -> roster(r, Contacts::addDeptUser));
        Backend.route(roster + "searchPerson", r -> roster(r, Contacts::searchPerson));
        Backend.route("useryd.example/apis/user/searchUserWithCount", r -> roster(r, Contacts::searchEveryone));
        Backend.route("learn.example/apis/dept/createDept", r -> roster(r, Contacts::createDept));
        Backend.route("learn.example/apis/dept/updateDept", r -> roster(r, Contacts::updateDept));
        Backend.route("learn.example/apis/dept/createDeptIncode", r -> roster(r, (me, q) -> deptCode(me, q, true)));
        Backend.route("learn.example/apis/dept/closeDeptIncode", r -> roster(r, (me, q) -> deptCode(me, q, false)));
        Backend.route("learn.example/apis/dept/qrcode", Contacts::deptQrImage);
        Backend.route("learn.example/v2apis/roster/getUsers", r -> roster(r, Contacts::deptUsers));
    }

    // ---- follow lists ----

    /** The people who follow the account. */
    private static List<Account.User> fansOf(Account.User user) {
        List<Account.User> fans = new ArrayList<>();
        for (Map.Entry<String, Book> e : BOOKS.entrySet()) {
            Account.User fan = Account.byPuid(e.getKey());
            if (fan == null) continue;
            synchronized (e.getValue()) {
                if (e.getValue().follows.containsKey(user.uid)) fans.add(fan);
            }
        }
        return fans;
    }

    private static List<Account.User> followingOf(Account.User user) {
        List<Account.User> following = new ArrayList<>();
        Book book = BOOKS.get(user.puid);
        if (book != null) {
            synchronized (book) {
                for (Follow f : book.follows.values()) following.add(f.user);
            }
        }
        return following;
    }

    private static Object followers(Backend.Request r) {
        Account.User user = person(r.param("uid"), r.param("puid"));
        if (user == null) return failed("No such person");
        List<Account.User> people = "1".equals(r.param("isfollower")) ? followingOf(user) : fansOf(user);
        int page = Math.max(1, num(r.param("page"), 1));
        int size = Math.max(1, num(r.param("pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(people.size(), page * size); i++) {
            Account.User u = people.get(i);
            JsonObject o = u.toJson();
            o.addProperty("eachother", follows(u, user) && follows(user, u) ? 1 : 0);
            list.add(o);
        }
        return page(list, page, Math.max(1, (people.size() + size - 1) / size), people.size(), null);
    }

    private static boolean follows(Account.User who, Account.User whom) {
        Book book = BOOKS.get(who.puid);
        if (book == null) return false;
        synchronized (book) {
            return book.follows.containsKey(whom.uid);
        }
    }

    private static Object isFollower(Backend.Request r) {
        Account.User me = Account.signedIn(r);
        if (me == null) return failed("Sign in first");
        Account.User other = person(r.param("followedUid"), r.param("followedPuid"));
        if (other == null) return failed("No such person");
        JsonObject state = new JsonObject();
        state.addProperty("isFollower", follows(me, other));
        state.addProperty("isFollowed", follows(other, me));
        return ok(state, null);
    }

    private static Object statistic(Backend.Request r) {
        Account.User user = person(null, r.param("puid"));
        if (user == null) return failed("No such person");
        JsonObject counts = new JsonObject();
        counts.addProperty("uid", num(user.uid, 0));
        counts.addProperty("puid", num(user.puid, 0));
        counts.addProperty("num16", followingOf(user).size());
        counts.addProperty("num17", fansOf(user).size());
        JsonArray list = new JsonArray();
        list.add(counts);
        JsonObject msg = new JsonObject();
        msg.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    // ---- the units' contacts ----

    /** A department: a unit's root (its fid, level 1), one under it, or a user's team department (custom, unit "-1"). */
    static final class Dept {
        final int id, level;
        final String fid, pid, ppath, creator;
        String name, incode;
        boolean qrShown;
        final long time = System.currentTimeMillis();

        Dept(int id, String name, String fid, Dept parent, String creator) {
            this.id = id;
            this.name = name;
            this.fid = fid;
            this.pid = parent == null ? "0" : String.valueOf(parent.id);
            this.level = parent == null ? 1 : parent.level + 1;
            this.ppath = parent == null ? String.valueOf(id) : parent.ppath + " " + id;
            this.creator = creator;
        }

        boolean custom() {
            return TEAM.equals(fid);
        }
    }

    /** One who is in a department: an account, or a person added by name and phone (no account). */
    static final class Member {
        final String uid, name, phone, email;
        final Account.User user;
        final long time = System.currentTimeMillis();

        Member(Account.User user) {
            this.user = user;
            this.uid = user.uid;
            this.name = user.name;
            this.phone = user.phone;
            this.email = null;
        }

        Member(String uid, String name, String phone, String email) {
            this.user = null;
            this.uid = uid;
            this.name = name;
            this.phone = phone;
            this.email = email;
        }

        JsonObject toJson() {
            JsonObject o = user != null ? user.toJson() : new JsonObject();
            if (user == null) {
                o.addProperty("uid", uid);
                o.addProperty("puid", uid);
                o.addProperty("name", name);
                o.addProperty("phone", phone);
                o.addProperty("email", email);
                o.addProperty("type", 4);
            }
            // the name's pinyin, as the server sends it with each person: the device drops a person without it
            StringBuilder full = new StringBuilder(), simple = new StringBuilder();
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            for (String part : String.valueOf(name).split("(?<=\\p{IsHan})|(?=\\p{IsHan})")) {
                String[] py = null;
                try {
                    if (part.length() == 1) py = PinyinHelper.toHanyuPinyinStringArray(part.charAt(0), format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    py = null;
                }
                String word = py != null && py.length > 0 ? py[0] : part.toLowerCase();
                if (word.isEmpty()) continue;
                full.append(full.length() > 0 ? " " : "").append(word);
                simple.append(word.charAt(0));
            }
            o.addProperty("fullpinyin", full.toString());
            o.addProperty("simplepinyin", simple.toString());
            return o;
        }
    }

    static final String TEAM = "-1";
    static final Map<Integer, Dept> DEPTS = new LinkedHashMap<>();
    static final Map<Integer, Map<String, Member>> MEMBERS = new LinkedHashMap<>();  // dept id -> uid -> member
    static final AtomicInteger DEPT_IDS = new AtomicInteger(5000);
    /** Who left which department of a unit (moved to another by addDeptUser), and when: unitDeptUserLogs' type "2". */
    static final List<Object[]> LEFT = new ArrayList<>();  // {Dept, Member, Long time}

    interface RosterAction {
        Object run(Account.User me, Backend.Request request);
    }

    private static Object roster(Backend.Request r, RosterAction action) {
        Account.User me = r.param("puid") != null && !r.param("puid").isEmpty() ? Account.byPuid(r.param("puid")) : Account.signedIn(r);
        if (me == null) return failed("Sign in first");
        synchronized (DEPTS) {
            return action.run(me, r);
        }
    }

    /** The unit's root department, made the first time the unit is asked for; its people are placed in it as they come. */
    private static Dept root(String fid, String name) {
        int id = num(fid, 0);
        Dept root = DEPTS.get(id);
        if (root == null) {
            root = new Dept(id, name, fid, null, null);
            DEPTS.put(id, root);
        }
        Map<String, Member> members = MEMBERS.computeIfAbsent(id, k -> new LinkedHashMap<>());
        for (Account.User u : new LinkedHashSet<>(Account.USERS.values())) {
            if (!fid.equals(u.fid) || placed(fid, u.uid) != null) continue;
            members.put(u.uid, new Member(u));
        }
        return root;
    }

    /** The department of unit fid that holds uid, or null. */
    private static Dept placed(String fid, String uid) {
        for (Dept d : DEPTS.values()) {
            if (d.fid.equals(fid) && MEMBERS.getOrDefault(d.id, Map.of()).containsKey(uid)) return d;
        }
        return null;
    }

    private static boolean inUnit(Account.User me, String fid) {
        return TEAM.equals(fid) || (!"0".equals(me.fid) && me.fid.equals(fid));
    }

    /** The departments of one unit the user sees: the unit's, or the team departments the user made. */
    private static List<Dept> deptsOf(Account.User me, String fid) {
        List<Dept> list = new ArrayList<>();
        if (!TEAM.equals(fid)) root(fid, me.schoolname);
        for (Dept d : DEPTS.values()) {
            if (d.fid.equals(fid) && (!d.custom() || me.uid.equals(d.creator))) list.add(d);
        }
        return list;
    }

    private static Object units(Account.User me, Backend.Request r) {
        JsonArray list = new JsonArray();
        if (!"0".equals(me.fid)) {
            root(me.fid, me.schoolname);
            JsonObject unit = new JsonObject();
            unit.addProperty("fid", me.fid);
            unit.addProperty("name", me.schoolname);
            unit.addProperty("addressbookDataType", 0);
            list.add(unit);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", list);
        return o.toString();
    }

    /** The same units as the structure service lists them for a chooser (getUserUnitList), under "data". */
    private static Object structureUnits(Account.User me, Backend.Request r) {
        JsonObject o = JsonParser.parseString(units(me, r).toString()).getAsJsonObject();
        o.add("data", o.remove("msg"));
        return o.toString();
    }

    private static Object depts(Account.User me, Backend.Request r) {
        String fid = "custom".equals(r.param("type")) ? TEAM : String.valueOf(r.param("unitFid"));
        if (!inUnit(me, fid)) return failed("Not in this unit");
        JsonArray depts = new JsonArray();
        long last = 0;
        for (Dept d : deptsOf(me, fid)) {
            depts.add(dept(d));
            last = Math.max(last, d.time);
        }
        JsonObject data = new JsonObject();
        data.add("depts", depts);
        JsonObject unit = new JsonObject();
        unit.addProperty("name", TEAM.equals(fid) ? "" : me.schoolname);
        data.add("unit", unit);
        JsonObject ph = new JsonObject();
        ph.addProperty("pageNum", 1);
        data.add("ph", ph);
        data.addProperty("lastUpdateTime", last);
        data.addProperty("mcode", "");
        return ok(data, null);
    }

    private static Object rosterUsers(Account.User me, Backend.Request r) {
        String fid = "bycustom".equals(r.param("type")) ? TEAM : String.valueOf(r.param("fid"));
        if (!inUnit(me, fid)) return failed("Not in this unit");
        JsonArray people = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (Dept d : deptsOf(me, fid)) {
            for (Member m : MEMBERS.getOrDefault(d.id, Map.of()).values()) {
                if (seen.add(m.uid)) people.add(m.toJson());
            }
        }
        JsonObject users = new JsonObject();
        users.add("innerUsers", people);
        JsonObject offset = new JsonObject();
        offset.addProperty("lastValue", "0");
        offset.addProperty("lastPage", 1);
        offset.addProperty("lastAuxValue", "");
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", users);
        o.addProperty("lastGetTime", System.currentTimeMillis());
        o.add("pagesOffset", offset);
        return o.toString();
    }

    private static Object usersDepts(Account.User me, Backend.Request r) {
        String fid = String.valueOf(r.param("fid"));
        if (!inUnit(me, fid)) return failed("Not in this unit");
        JsonArray list = new JsonArray();
        for (Dept d : deptsOf(me, fid)) {
            for (Member m : MEMBERS.getOrDefault(d.id, Map.of()).values()) list.add(relation(d, m));
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastPage", 1);
        data.add("list", list);
        data.addProperty("lastValue", 0);
        data.addProperty("lastAuxValue", "");
        data.addProperty("lastGetTime", System.currentTimeMillis());
        return ok(data, null);
    }

    /** Who joined a department of the unit after the time given (type "1": added there) and who left one (type "2"), in time order. */
    private static Object unitLogs(Account.User me, Backend.Request r) {
        String fid = String.valueOf(r.param("unitFid"));
        if (!inUnit(me, fid)) return failed("Not in this unit");
        long since = r.param("offsetValue") == null ? 0 : Long.parseLong(r.param("offsetValue"));
        List<Object[]> logs = new ArrayList<>();  // {time, log}
        for (Dept d : deptsOf(me, fid)) {
            for (Member m : MEMBERS.getOrDefault(d.id, Map.of()).values()) {
                if (m.time <= since) continue;
                JsonObject log = relation(d, m);
                log.addProperty("type", "1");
                log.add("user", m.toJson());
                logs.add(new Object[]{m.time, log});
            }
        }
        for (Object[] left : LEFT) {
            Dept d = (Dept) left[0];
            if (!d.fid.equals(fid) || (long) left[2] <= since) continue;
            JsonObject log = relation(d, (Member) left[1]);
            log.addProperty("type", "2");
            logs.add(new Object[]{left[2], log});
        }
        logs.sort((a, b) -> Long.compare((long) a[0], (long) b[0]));
        JsonArray list = new JsonArray();
        long last = since;
        for (Object[] log : logs) {
            list.add((JsonObject) log[1]);
            last = Math.max(last, (long) log[0]);
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastPage", 1);
        data.add("list", list);
        data.addProperty("lastValue", last);
        data.addProperty("lastAuxValue", String.valueOf(last));
        return ok(data, null);
    }

    private static Object createDept(Account.User me, Backend.Request r) {
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (name.isEmpty()) return failed("Enter a department name");
        Dept parent = DEPTS.get(num(r.param("pid"), 0));
        if (parent != null && !(parent.custom() ? me.uid.equals(parent.creator) : inUnit(me, parent.fid))) return failed("No such department");
        for (Dept d : DEPTS.values()) {
            if (d.name.equals(name) && d.pid.equals(parent == null ? "0" : String.valueOf(parent.id))
                    && (parent != null || me.uid.equals(d.creator))) return failed("A department of this name exists");
        }
        Dept d = new Dept(DEPT_IDS.incrementAndGet(), name, parent == null ? TEAM : parent.fid, parent, me.uid);
        DEPTS.put(d.id, d);
        MEMBERS.put(d.id, new LinkedHashMap<>());
        if (d.custom()) MEMBERS.get(d.id).put(me.uid, new Member(me));
        d.incode = String.format("%08d", Account.RANDOM.nextInt(100000000));
        d.qrShown = true;
        JsonObject data = dept(d);
        data.add("deptConfig", deptConfig(d));
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("data", data.toString());
        return o.toString();
    }

    /** A department's invite code as its code page shows it (CreateDeptData.Deptconfig). */
    private static JsonObject deptConfig(Dept d) {
        JsonObject c = new JsonObject();
        c.addProperty("deptid", d.id);
        c.addProperty("incode", d.incode);
        c.addProperty("showQrcode", d.qrShown ? 1 : 0);
        c.addProperty("status", d.qrShown ? 1 : 0);
        JsonObject config = new JsonObject();
        config.addProperty("code2Url", "https://learn.example/apis/dept/qrcode?incode=" + d.incode);
        c.add("config", config);
        return c;
    }

    /** Turns a department's invite code on (a new code once it was off) or off; its creator or a person of its unit. */
    private static Object deptCode(Account.User me, Backend.Request r, boolean on) {
        Dept d = DEPTS.get(num(r.param("deptid"), 0));
        if (d == null || (d.custom() ? !me.uid.equals(d.creator) : !inUnit(me, d.fid))) return failed("No such department");
        if (on && !d.qrShown) d.incode = String.format("%08d", Account.RANDOM.nextInt(100000000));
        d.qrShown = on;
        return ok(deptConfig(d), null);
    }

    /** A department's people whose name holds the name given (v2apis/roster/getUsers, type byuid: a team's code page). */
    private static Object deptUsers(Account.User me, Backend.Request r) {
        Dept d = DEPTS.get(num(r.param("deptid"), 0));
        if (d == null || (d.custom() ? !me.uid.equals(d.creator) : !inUnit(me, d.fid))) return failed("No such department");
        String name = r.param("name") == null ? "" : r.param("name");
        JsonArray people = new JsonArray();
        for (Member m : MEMBERS.getOrDefault(d.id, Map.of()).values()) {
            if (String.valueOf(m.name).contains(name)) people.add(m.toJson());
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", people);
        o.addProperty("pageCount", 1);
        return o.toString();
    }

    /** The QR picture of a department's invite code. */
    static Object deptQrImage(Backend.Request r) throws Exception {
        String code = r.param("incode");
        if (code == null || !code.matches("\\d{8}")) return null;
        return CourseInvite.qrPng("https://learn.example/apis/dept/join?incode=" + code);
    }

    private static Object updateDept(Account.User me, Backend.Request r) {
        Dept d = DEPTS.get(num(r.param("deptid"), 0));
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (d == null || (d.custom() ? !me.uid.equals(d.creator) : !inUnit(me, d.fid))) return failed("No such department");
        if (name.isEmpty()) return failed("Enter a department name");
        d.name = name;
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("data", dept(d).toString());
        return o.toString();
    }

    /** Adds people to a department: accounts by uid, others (no account yet) by their name and phone or email. */
    private static Object addDeptUser(Account.User me, Backend.Request r) {
        Dept d = DEPTS.get(num(r.param("pid"), 0));
        if (d == null || (d.custom() ? !me.uid.equals(d.creator) : !inUnit(me, d.fid))) return failed("No such department");
        JsonArray added = new JsonArray();
        for (JsonElement e : JsonParser.parseString(String.valueOf(r.param("users"))).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String uid = u.has("uid") && !u.get("uid").isJsonNull() ? u.get("uid").getAsString() : null;
            Account.User user = uid == null ? null : person(uid, null);
            Member m;
            if (user != null) {
                m = new Member(user);
            } else {
                String phone = text(u, "phone"), email = text(u, "email");
                m = null;
                for (Map<String, Member> ms : MEMBERS.values()) {
                    for (Member x : ms.values()) {
                        if (x.user == null && ((phone != null && phone.equals(x.phone)) || (email != null && email.equals(x.email)))) m = x;
                    }
                }
                if (m == null) m = new Member(String.valueOf(Account.IDS.incrementAndGet()), text(u, "name"), phone, email);
            }
            if (!d.custom()) {
                Dept old = placed(d.fid, m.uid);
                if (old != null && old != d) {
                    MEMBERS.get(old.id).remove(m.uid);
                    LEFT.add(new Object[]{old, m, System.currentTimeMillis()});
                }
                if (m.user != null) m = new Member(m.user);
            }
            MEMBERS.get(d.id).put(m.uid, m);
            added.add(m.toJson());
        }
        return ok(added, "Added");
    }

    /** The people of the user's units and team departments whose name, account name or phone holds the key. */
    private static Object searchPerson(Account.User me, Backend.Request r) {
        String key = r.param("key") == null ? "" : r.param("key").trim().toLowerCase();
        JsonArray list = new JsonArray();
        if (!key.isEmpty()) {
            Set<String> seen = new LinkedHashSet<>();
            if (!"0".equals(me.fid)) root(me.fid, me.schoolname);
            for (Dept d : DEPTS.values()) {
                if (d.custom() ? !me.uid.equals(d.creator) : !inUnit(me, d.fid)) continue;
                for (Member m : MEMBERS.getOrDefault(d.id, Map.of()).values()) {
                    String uname = m.user == null ? "" : m.user.uname;
                    boolean hit = String.valueOf(m.name).toLowerCase().contains(key) || uname.toLowerCase().contains(key)
                            || (m.phone != null && m.phone.contains(key));
                    if (hit && seen.add(m.uid)) list.add(m.toJson());
                }
            }
        }
        return page(list, 1, 1, list.size(), null);
    }

    /** Everyone with an account whose name, account name or phone holds the keyword, a page of them. */
    private static Object searchEveryone(Account.User me, Backend.Request r) {
        String key = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        List<Account.User> found = new ArrayList<>();
        if (!key.isEmpty()) {
            for (Account.User u : new LinkedHashSet<>(Account.USERS.values())) {
                if (u.name.toLowerCase().contains(key) || u.uname.toLowerCase().contains(key) || (u.phone != null && u.phone.contains(key))) found.add(u);
            }
        }
        int page = Math.max(1, num(r.param("page"), 1));
        int size = Math.max(1, num(r.param("page_size"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.add(found.get(i).toJson());
        return page(list, page, Math.max(1, (found.size() + size - 1) / size), found.size(), null);
    }

    private static JsonObject dept(Dept d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(d.id));
        o.addProperty("name", d.name);
        o.addProperty("pid", d.pid);
        o.addProperty("level", d.level);
        o.addProperty("fid", d.fid);
        o.addProperty("custom", d.custom() ? 1 : 0);
        o.addProperty("creatorid", num(d.creator, 0));
        o.addProperty("canDel", d.custom());
        o.addProperty("ppath", d.ppath);
        int count = 0;
        for (Dept x : DEPTS.values()) {
            if (x.ppath.equals(d.ppath) || x.ppath.startsWith(d.ppath + " ")) count += MEMBERS.getOrDefault(x.id, Map.of()).size();
        }
        o.addProperty("usercount", count);
        return o;
    }

    private static JsonObject relation(Dept d, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.uid);
        o.addProperty("puid", m.uid);
        o.addProperty("unitFid", d.fid);
        o.addProperty("deptid", d.id);
        o.addProperty("fid", num(d.fid, 0));
        o.addProperty("rootDeptid", num(d.ppath.split(" ")[0], 0));
        o.addProperty("ppath", d.ppath);
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().trim().isEmpty() ? o.get(key).getAsString().trim() : null;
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
        for (Group o : book.groups.values()) if (o != g && o.name.equals(name)) return failed("A group of this name exists");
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

    /** A follow by a person's invite QR code (AttentionByScanCodeActivity: truncuid, truncpuid, fromSource). */
    private static Object addUserFollow(Book book, Backend.Request r) {
        Account.User user = person(r.param("truncuid"), r.param("truncpuid"));
        if (user == null) return failed("No such person");
        if (user.puid.equals(r.param("puid"))) return failed("You can't follow yourself");
        book.follows.computeIfAbsent(user.uid, u -> new Follow(user));
        return ok(null, "Followed");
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
