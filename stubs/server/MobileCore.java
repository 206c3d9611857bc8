/*
 * Stand-in for the servers behind mobile-core's settings and personal screens: the app's published release
 * (appInfo, read by the about screen's version check), the visible range of a user's posts
 * (setActivityTimeLimit), and the user's privacy rights (userRights lists them, updateUserRights flips one).
 * The feedback service: upFeedback takes a user's message (text or a picture, multipart), getFeeds hands back the
 * conversation after a given id, mark marks one read; backend.local/feedbackReply is the service staff answering.
 * The message settings: how notices show in the IM (getImUserinfo/setNotification) and the official-account
 * reminders (getUserRemind/updateUserRemind), per puid; portal's updateUserRights flips a right as useryd's does.
 * The account's own data (UserApi): updateUserInfo changes the fields posted (name, sex, dept) of the user named
 * by uid, the name also on the stand-in's account; uploadPhoto (and learn.example's uploadhead, Edit profile's) keeps the
 * avatar and answers its address.
 * The units of an account (auth.example's getUnitAccounts lists them, as passport.example's extenduserinfo does for
 * Edit profile, deleteUnit leaves one, getDeletedUnits and recoverUnit bring it back, getUnitById makes one the
 * default, first of the list); a unit's side adds an account
 * to a unit with backend.local/unit, and gives out the unit's invite code with backend.local/unitCode (code, fid,
 * unitname). apps.campus.example verifyIncode.jspx (Course's) takes such a code: from an account not in the unit it
 * asks the unit's account and password ({result 0, errorCode -2, msg: {newfid, newdxfid, newfname, loginid}}), and
 * passport.example unitbind (the account's boundUrl) then adds the unit to the account.
 * A person's profile (user.example getUser, read by Me for the invite code it hands to Settings and to its QR code):
 * the account's names, unit, phone and the fields updateUserInfo changed, with the user's invite code; the code
 * (api.example getInviteCode, the QR code dialog: the code, the address its QR code carries and how long it holds)
 * is made when first asked and holds a week, then a new one is made.
 * The password change of Account and security (login.example api/renew-pwd: the account's name, the old and the new
 * password DES-sealed with the key the client names): the old one must be the account's, the new one then signs in.
 * The problem reports of Settings' Upload log (passport.example apis/log/uploadProblemLog: what went wrong, the day and
 * hours, the pictures' and the log file's cloud object ids), kept per user; one with nothing in it is refused.
 * The uploads of a user's own books and audio (FileUploadActivity): mc.m.5read.com apis/custom/upload.jspx takes the
 * file (part "files") with a form part (restype, title, author, description); a blank title or no file is refused.
 * uploadHistory.jspx (restype, cpage) lists that user's uploads of the type, newest first ({result, msg: {results:
 * [{showname, author, inserttime}], totalCount, pageCount, cpage, pageSize}}).
 * The discovery search page (m.search-portal.example/msearch.jsp) lists the bookstore's books whose title or
 * author holds the keyword.
 * The message centre (MessageCenterActivity): its categories (api.example apis/common/menus: {result, msg: {page,
 * pageSize, totalCount, results: [{id, name, needLogin}]}}), a category's messages, newest first, a page of pageSize,
 * each with unread as the reader (userId, the device's id the list sends) left it (im.example
 * apis/chat/fetchMessageListResponse: cataId, userId, page, pageSize; {result, msg: {totalCount, results: [{id,
 * cataid, typeid, typename, title, sendername, sendtime, description, unread}]}}), one message's body (messageDetail:
 * messageProfileId; {result, msg: {body}}) and requestMarkReadResponse (userId, id), which marks it read. The unit's
 * side publishes a message into a category, made with its first message, through backend.local/message (cata, typeid,
 * typename, title, sender, body: the JSON its type opens, e.g. {"content": a web page} for type 7).
 * The content centre (ContentCenterMainActivity): its catalogues (https://m.5read.com/api/rss/resourceCataList.jspx, a
 * JSON array of {cataid, cataName, resourceType, sorder}) and a catalogue's channels (apps.app.example
 * apis/resource/scribeCataResPage: cataId, pageNumber; {totalPage, channelList: [{cataName, channel, uuid, sorder}]}):
 * those the unit has published, in that order: backend.local/contentCatalogue (cataName, resourceType) makes a
 * catalogue and answers its cataid, backend.local/contentChannel (cataId, channel, uuid) adds a channel to it.
 * The RSS market (MyRss's add) lists those catalogues of web channels (resourceType 5) (apps.app.example
 * apis/resource/rssCataList: {msg: {totalPage, channelList}}), and a catalogue's channels (scribeCataRes: cataId).
 * State is kept per user here; backend.local/appRelease publishes a new release as the app's server would.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MobileCore {

    /** The privacy rights a user can switch, by code, with the names the settings screen shows. */
    static final Map<Long, String> RIGHTS = new LinkedHashMap<>();

    static {
        RIGHTS.put(4L, "Others can find me by my phone number");
        RIGHTS.put(32L, "Others can see my units");
        RIGHTS.put(128L, "Refuse private messages");
    }

    static final Map<String, Map<Long, Integer>> USER_RIGHTS = new ConcurrentHashMap<>(); // uid -> code -> 1 on / 0 off
    static final Map<String, Integer> TIME_LIMITS = new ConcurrentHashMap<>();           // puid -> days (0 = all)
    static volatile JsonObject release;                                                    // the published apk, or null

    static final Map<String, Integer> NOTICE_STYLES = new ConcurrentHashMap<>();           // puid -> notification_display_style
    static final Map<String, Integer> REMINDS = new ConcurrentHashMap<>();                 // puid -> remindState
    static final Map<String, JsonObject> PROFILES = new ConcurrentHashMap<>();           // uid -> fields changed
    static final Map<String, byte[]> PHOTOS = new ConcurrentHashMap<>();                  // uid -> avatar
    static final Map<String, List<JsonObject>> UNITS = new ConcurrentHashMap<>();         // puid -> units (deleted ones marked)
    static final AtomicInteger UNIT_IDS = new AtomicInteger(500);
    static final Map<String, JsonObject> UNIT_CODES = new ConcurrentHashMap<>();          // invite code -> {fid, unitname}
    static final Map<String, List<JsonObject>> FEEDS = new ConcurrentHashMap<>();          // uid or ssid -> conversation
    static final Map<Integer, byte[]> FEED_IMAGES = new ConcurrentHashMap<>();            // message id -> picture
    static final AtomicInteger FEED_IDS = new AtomicInteger();
    static final Map<String, List<JsonObject>> PROBLEM_LOGS = new ConcurrentHashMap<>();  // uid -> reports
    static final Map<String, JsonObject> INVITES = new ConcurrentHashMap<>();             // puid -> invite code in force
    static final Map<String, Integer> MESSAGE_CATAS = new LinkedHashMap<>();              // category name -> id
    static final List<JsonObject> MESSAGES = new ArrayList<>();                           // published, oldest first
    static final Map<String, java.util.Set<String>> MESSAGES_READ = new ConcurrentHashMap<>(); // userId -> message ids
    static final Map<String, List<JsonObject>> UPLOADS = new ConcurrentHashMap<>();      // uid -> uploaded books and audio, oldest first
    static final Map<String, JsonObject> CONTENT_CATAS = new LinkedHashMap<>();           // cataid -> catalogue, as published
    static final Map<String, List<JsonObject>> CONTENT_CHANNELS = new HashMap<>();        // cataid -> its channels

    private MobileCore() {
    }

    static void register() {
        Backend.route("apps.app.example/apis/resource/appInfo", MobileCore::appInfo);
        Backend.route("apps.example/apis/resource/appInfo", MobileCore::appInfo);
        Backend.route("api.example/apis/common/setActivityTimeLimit", MobileCore::setTimeLimit);
        Backend.route("useryd.example/apis/user/userRights", MobileCore::userRights);
        Backend.route("useryd.example/apis/user/updateUserRights", MobileCore::updateUserRight);
        Backend.route("portal.example/apis/user/updateUserRights", MobileCore::updateUserRight);
        Backend.route("study.example/apis/im/getImUserinfo", r -> noticeStyle(r.param("puid")));
        Backend.route("study.example/apis/im/setNotification", r -> {
            String puid = r.param("puid");
            try {
                NOTICE_STYLES.put(puid, Integer.parseInt(r.param("notification_display_style")));
            } catch (Exception e) {
                return "{\"result\":0,\"errorMsg\":\"Unknown style\"}";
            }
            return noticeStyle(puid);
        });
        Backend.route("notify.example/apis/cuser/getUserRemind", r -> remind(r.param("puid")));
        Backend.route("notify.example/apis/cuser/updateUserRemind", r -> {
            try {
                REMINDS.put(r.param("puid"), Integer.parseInt(r.param("remindState")));
            } catch (Exception e) {
                return "{\"result\":0,\"errorMsg\":\"Unknown state\"}";
            }
            return remind(r.param("puid"));
        });
        // the release the server offers: version, message and downloadurl of the newest apk
        Backend.route("backend.local/appRelease", r -> {
            JsonObject apk = new JsonObject();
            apk.addProperty("version", r.param("version"));
            apk.addProperty("message", r.param("message") == null ? "" : r.param("message"));
            apk.addProperty("downloadurl", r.param("downloadurl") == null ? "" : r.param("downloadurl"));
            apk.addProperty("isForcedUpdate", "0");
            apk.addProperty("needTooltip", 0);
            release = r.param("version") == null ? null : apk;
            return "{\"result\":1}";
        });
        Backend.route("feedback.elnoren.com/apis/feedback/upFeedback", MobileCore::upFeedback);
        Backend.route("feedback.elnoren.com/apis/feedback/getFeeds", MobileCore::getFeeds);
        Backend.route("feedback.elnoren.com/apis/feedback/mark", r -> {
            for (List<JsonObject> feed : FEEDS.values()) {
                synchronized (feed) {
                    for (JsonObject m : feed) {
                        if (String.valueOf(m.get("id").getAsInt()).equals(r.param("id"))) m.addProperty("read", 1);
                    }
                }
            }
            return "{\"result\":1}";
        });
        Backend.route("feedback.elnoren.com/apis/feedback/image", r -> FEED_IMAGES.get(Integer.parseInt(r.param("id"))));
        // the service's staff answering a user (uid, or ssid for a guest)
        Backend.route("backend.local/feedbackReply", r -> {
            addFeed(r.param("uid"), 2, r.param("content"), null);
            return "{\"result\":1}";
        });
        Backend.route("backend.local/feeds", r -> {
            List<JsonObject> feed = FEEDS.getOrDefault(r.param("uid"), new ArrayList<>());
            JsonArray a = new JsonArray();
            synchronized (feed) {
                feed.forEach(a::add);
            }
            return a.toString();
        });
        Backend.route("m.search-portal.example/msearch.jsp", MobileCore::searchPage);
        Backend.route("api.example/apis/common/menus", r -> messageCategories());
        Backend.route("im.example/apis/chat/fetchMessageListResponse", MobileCore::messages);
        Backend.route("im.example/apis/chat/messageDetail", MobileCore::messageBody);
        Backend.route("api.example/apis/common/requestMarkReadResponse", r -> {
            MESSAGES_READ.computeIfAbsent(String.valueOf(r.param("userId")), k -> ConcurrentHashMap.newKeySet()).add(String.valueOf(r.param("id")));
            return "{\"result\":1}";
        });
        Backend.route("backend.local/message", MobileCore::publishMessage);
        Backend.route("m.5read.com/api/rss/resourceCataList.jspx", r -> contentCatalogues());
        Backend.route("apps.app.example/apis/resource/scribeCataResPage", MobileCore::channels);
        Backend.route("apps.app.example/apis/resource/rssCataList", r -> rssCatalogues());
        Backend.route("apps.app.example/apis/resource/scribeCataRes", MobileCore::channels);
        Backend.route("backend.local/contentCatalogue", MobileCore::publishCatalogue);
        Backend.route("backend.local/contentChannel", MobileCore::publishChannel);
        Backend.route("auth.example/apis/user/getUnitAccounts", r -> unitAccounts(r.param("puid")));
        Backend.route("passport.example/api/extenduserinfo", r -> unitAccounts(r.param("uid")));
        Backend.route("user.example/apis/user/getUser", MobileCore::userProfile);
        Backend.route("api.example/apis/user/getInviteCode", MobileCore::inviteCode);
        Backend.route("auth.example/apis/user/getDeletedUnits", r -> deletedUnits(r.param("puid")));
        Backend.route("auth.example/apis/user/deleteUnit", r -> markUnit(r.param("puid"), "fid", r.param("fid"), true));
        Backend.route("auth.example/apis/user/recoverUnit", r -> markUnit(r.param("puid"), "recoverId", r.param("recoverId"), false));
        Backend.route("auth.example/apis/user/getUnitById", MobileCore::makeDefaultUnit);
        Backend.route("backend.local/unit", r -> addUnit(unitsOf(r.param("puid")), Integer.parseInt(r.param("fid")),
                r.param("unitname"), r.param("uname")).toString());
        Backend.route("passport.example/unitbind", MobileCore::bindUnit);
        Backend.route("backend.local/unitCode", r -> {
            JsonObject unit = new JsonObject();
            unit.addProperty("fid", Integer.parseInt(r.param("fid")));
            unit.addProperty("unitname", r.param("unitname"));
            UNIT_CODES.put(r.param("code"), unit);
            return unit.toString();
        });
        Backend.route("study.example/apis/user/updateUserInfo", MobileCore::updateUserInfo);
        Backend.route("study.example/apis/user/uploadPhoto", MobileCore::uploadPhoto);
        Backend.route("learn.example/apis/user/uploadhead", MobileCore::uploadPhoto); // Edit profile's avatar (PersonalInfoEditViewModel)
        Backend.route("study.example/apis/user/photo", r -> PHOTOS.get(r.param("uid")));
        Backend.route("backend.local/profile", r -> {
            JsonObject p = PROFILES.get(r.param("uid"));
            return p == null ? null : p.toString();
        });
        Backend.route("login.example/api/renew-pwd", MobileCore::renewPassword);
        Backend.route("passport.example/apis/log/uploadProblemLog", MobileCore::uploadProblemLog);
        Backend.route("backend.local/problemLogs", r -> {
            JsonArray a = new JsonArray();
            PROBLEM_LOGS.getOrDefault(r.param("uid"), List.of()).forEach(a::add);
            return a.toString();
        });
        Backend.route("mc.m.5read.com/apis/custom/upload.jspx", MobileCore::customUpload);
        Backend.route("mc.m.5read.com/apis/custom/uploadHistory.jspx", MobileCore::uploadHistory);
        Backend.route("backend.local/timeLimit", r -> String.valueOf(TIME_LIMITS.get(r.param("puid"))));
    }

    /** The IM's record of the user: how notices are shown (1: with their content, 0: only that one came). */
    static Object noticeStyle(String puid) {
        if (puid == null || puid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        JsonObject entity = new JsonObject();
        entity.addProperty("username", puid);
        entity.addProperty("notification_display_style", NOTICE_STYLES.getOrDefault(puid, 1));
        JsonArray entities = new JsonArray();
        entities.add(entity);
        JsonObject msg = new JsonObject();
        msg.add("entities", entities);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static Object remind(String puid) {
        if (puid == null || puid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        JsonObject data = new JsonObject();
        data.addProperty("puid", puid);
        data.addProperty("remindState", REMINDS.getOrDefault(puid, 0));
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** A unit's invite code typed by a signed-in user: one not in the unit is asked its account there (sign-in type 2). */
    static Object joinUnit(Account.User user, JsonObject unit) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        boolean in = false;
        synchronized (unitsOf(user.puid)) {
            for (JsonObject u : unitsOf(user.puid)) in |= !u.has("deleted") && u.get("fid").equals(unit.get("fid"));
        }
        if (in) {
            o.addProperty("errorMsg", "You are in " + unit.get("unitname").getAsString() + " already");
            return o.toString();
        }
        JsonObject data = new JsonObject();
        data.add("newfid", unit.get("fid"));
        data.addProperty("newdxfid", unit.get("fid").getAsString());
        data.add("newfname", unit.get("unitname"));
        data.addProperty("loginid", 2);
        o.addProperty("errorCode", -2);
        o.addProperty("errorMsg", "Sign in to the unit");
        o.add("msg", data);
        return o.toString();
    }

    /** The account's units: those a unit added, or at first the unit the stand-in's account was made in (none for fid 0). */
    static List<JsonObject> unitsOf(String puid) {
        return UNITS.computeIfAbsent(puid, k -> {
            List<JsonObject> list = java.util.Collections.synchronizedList(new ArrayList<>());
            Account.User user = Account.byPuid(puid);
            if (user != null && !"0".equals(user.fid)) addUnit(list, Integer.parseInt(user.fid), user.schoolname, user.uname);
            return list;
        });
    }

    static JsonObject addUnit(List<JsonObject> units, int fid, String unitname, String uname) {
        JsonObject unit = new JsonObject();
        int id = UNIT_IDS.incrementAndGet();
        unit.addProperty("id", id);
        unit.addProperty("recoverId", id);
        unit.addProperty("fid", fid);
        unit.addProperty("unitname", unitname);
        unit.addProperty("uname", uname);
        units.add(unit);
        return unit;
    }

    /**
     * The unit's binding page (the account's boundUrl, which the unit's page posts as a sign-in with the unit's fid, the
     * user's name and the code): the signed-in account joins the unit of that code under that name, answered as a sign-in.
     */
    static Object bindUnit(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        JsonObject unit = UNIT_CODES.get(String.valueOf(r.param("invitecode")));
        if (user == null || unit == null || !unit.get("fid").getAsString().equals(r.param("fid"))) {
            JsonObject o = new JsonObject();
            o.addProperty("result", 0);
            o.addProperty("errorMsg", user == null ? "Sign in first" : "No unit has this invite code");
            return o.toString();
        }
        addUnit(unitsOf(user.puid), unit.get("fid").getAsInt(), unit.get("unitname").getAsString(), r.param("uname"));
        return Account.signedInAnswer(user);
    }

    static JsonArray units(String puid, boolean deleted) {
        JsonArray a = new JsonArray();
        synchronized (unitsOf(puid)) {
            for (JsonObject u : unitsOf(puid)) {
                if (u.has("deleted") == deleted) {
                    JsonObject copy = u.deepCopy();
                    copy.remove("deleted");
                    a.add(copy);
                }
            }
        }
        return a;
    }

    static Object unitAccounts(String puid) {
        if (puid == null || puid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        JsonObject data = new JsonObject();
        Account.User user = Account.byPuid(puid);
        data.addProperty("uname", user == null ? "" : user.uname);
        data.add("fids", units(puid, false));
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** The user's invite code in force: made when first asked, for a week; an expired one is replaced. */
    static synchronized JsonObject inviteOf(Account.User user) {
        JsonObject code = INVITES.get(user.puid);
        if (code == null || code.get("expireTime").getAsLong() < System.currentTimeMillis()) {
            String value;
            do {
                value = String.format("%08d", Account.RANDOM.nextInt(100000000));
            } while (inviteHolder(value) != null);
            long expire = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
            JsonObject uid = new JsonObject();
            uid.addProperty("uid", user.uid);
            uid.addProperty("puid", user.puid);
            code = new JsonObject();
            code.addProperty("inviteCode", value);
            // the address the QR code carries, as the app's scanner reads it (_type 1, inviteCode, params uid and puid)
            code.addProperty("inviteCodeUrl", "https://api.example/apis/user/invite?_type=1&inviteCode=" + value
                    + "&params=" + java.net.URLEncoder.encode(uid.toString(), StandardCharsets.UTF_8));
            code.addProperty("expireTime", expire);
            code.addProperty("expireTips", "Valid until "
                    + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(expire)));
            INVITES.put(user.puid, code);
        }
        return code;
    }

    static String inviteHolder(String value) {
        for (Map.Entry<String, JsonObject> e : INVITES.entrySet()) {
            if (e.getValue().get("inviteCode").getAsString().equals(value)) return e.getKey();
        }
        return null;
    }

    static synchronized Object contentCatalogues() {
        JsonArray catas = new JsonArray();
        CONTENT_CATAS.values().forEach(catas::add);
        return catas.toString();
    }

    /** The RSS market's catalogues: those of the content centre holding web channels (resourceType 5). */
    static synchronized Object rssCatalogues() {
        JsonArray catas = new JsonArray();
        CONTENT_CATAS.values().stream().filter(c -> "5".equals(c.get("resourceType").getAsString())).forEach(catas::add);
        JsonObject msg = new JsonObject(), o = new JsonObject();
        msg.addProperty("totalPage", 1);
        msg.add("channelList", catas);
        o.add("msg", msg);
        return o.toString();
    }

    /** A catalogue's channels, in the order they were published. */
    static synchronized Object channels(Backend.Request r) {
        if ("2".equals(r.param("cataType"))) return Newspaper.page(r); // a newspaper area's papers
        if ("4".equals(r.param("cataType"))) return Audiobook.page(r); // an audiobook category's audiobooks
        JsonArray list = new JsonArray();
        CONTENT_CHANNELS.getOrDefault(String.valueOf(r.param("cataId")), List.of()).forEach(list::add);
        JsonObject o = new JsonObject();
        o.addProperty("totalPage", 1);
        o.add("channelList", list);
        return o.toString();
    }

    /** The unit publishes a catalogue of the content centre (cataName, resourceType): it answers it with its cataid. */
    static synchronized Object publishCatalogue(Backend.Request r) {
        JsonObject c = new JsonObject();
        c.addProperty("cataid", "cc" + (CONTENT_CATAS.size() + 1));
        c.addProperty("cataName", r.param("cataName"));
        c.addProperty("resourceType", String.valueOf(Chat.parseInt(r.param("resourceType"), 5)));
        c.addProperty("sorder", CONTENT_CATAS.size() + 1);
        CONTENT_CATAS.put(c.get("cataid").getAsString(), c);
        return c.toString();
    }

    /** The unit adds a channel (channel: its name, uuid) to a catalogue it published (cataId). */
    static synchronized Object publishChannel(Backend.Request r) {
        JsonObject cata = CONTENT_CATAS.get(r.param("cataId"));
        if (cata == null) return null;
        List<JsonObject> list = CONTENT_CHANNELS.computeIfAbsent(r.param("cataId"), k -> new ArrayList<>());
        JsonObject c = new JsonObject();
        c.addProperty("cataName", cata.get("cataName").getAsString());
        c.addProperty("channel", r.param("channel"));
        c.addProperty("uuid", r.param("uuid"));
        c.addProperty("sorder", list.size() + 1);
        list.add(c);
        return c.toString();
    }

    static synchronized Object messageCategories() {
        JsonArray results = new JsonArray();
        MESSAGE_CATAS.forEach((name, id) -> {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("name", name);
            c.addProperty("needLogin", 0);
            results.add(c);
        });
        JsonObject msg = new JsonObject(), o = new JsonObject();
        msg.addProperty("page", 1);
        msg.addProperty("pageSize", results.size());
        msg.addProperty("totalCount", results.size());
        msg.add("results", results);
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static synchronized Object messages(Backend.Request r) {
        int cata = Chat.parseInt(r.param("cataId"), -1), page = Math.max(1, Chat.parseInt(r.param("page"), 1));
        int size = Math.max(1, Chat.parseInt(r.param("pageSize"), 20));
        java.util.Set<String> read = MESSAGES_READ.getOrDefault(String.valueOf(r.param("userId")), java.util.Set.of());
        List<JsonObject> list = new ArrayList<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) if (MESSAGES.get(i).get("cataid").getAsInt() == cata) list.add(MESSAGES.get(i));
        JsonArray results = new JsonArray();
        for (JsonObject m : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
            JsonObject row = m.deepCopy();
            row.remove("body");
            row.addProperty("unread", read.contains(m.get("id").getAsString()) ? 0 : 1);
            results.add(row);
        }
        JsonObject msg = new JsonObject(), o = new JsonObject();
        msg.addProperty("totalCount", list.size());
        msg.add("results", results);
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static synchronized Object messageBody(Backend.Request r) {
        JsonObject o = new JsonObject();
        for (JsonObject m : MESSAGES) {
            if (m.get("id").getAsString().equals(r.param("messageProfileId"))) {
                JsonObject msg = new JsonObject();
                msg.addProperty("body", m.get("body").getAsString());
                o.addProperty("result", 1);
                o.add("msg", msg);
                return o.toString();
            }
        }
        o.addProperty("result", 0);
        o.addProperty("errorMsg", "No such message");
        return o.toString();
    }

    static synchronized Object publishMessage(Backend.Request r) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(100 + MESSAGES.size()));
        m.addProperty("cataid", MESSAGE_CATAS.computeIfAbsent(r.param("cata"), k -> MESSAGE_CATAS.size() + 1));
        m.addProperty("typeid", Chat.parseInt(r.param("typeid"), 7));
        m.addProperty("typename", r.param("typename") == null ? "" : r.param("typename"));
        m.addProperty("title", r.param("title"));
        m.addProperty("sendername", r.param("sender"));
        m.addProperty("sendtime", System.currentTimeMillis());
        m.addProperty("description", r.param("title"));
        m.addProperty("body", r.param("body"));
        MESSAGES.add(m);
        return m.toString();
    }

    static Object inviteCode(Backend.Request r) {
        Account.User user = Account.byPuid(String.valueOf(r.param("puid")));
        if (user == null) return "{\"result\":0,\"errorMsg\":\"No such person\"}";
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", inviteOf(user).deepCopy());
        return o.toString();
    }

    /** The profile of the person named by puid (or uid): the account with its name pinyin, what updateUserInfo changed, the avatar, the invite code. */
    static Object userProfile(Backend.Request r) {
        String puid = r.param("puid"), uid = r.param("uid");
        Account.User user = puid != null && !puid.isEmpty() ? Account.byPuid(puid) : null;
        for (Account.User u : Account.USERS.values()) {
            if (user == null && u.uid.equals(uid)) user = u;
        }
        if (user == null) return "{\"result\":0,\"errorMsg\":\"No such person\"}";
        JsonObject msg = user.toJson();
        msg.add("fullpinyin", new Contacts.Member(user).toJson().get("fullpinyin")); // the device keeps it over the person's contact row
        JsonObject changed = PROFILES.get(user.uid);
        if (changed != null) {
            synchronized (changed) {
                for (String field : new String[]{"sex", "dept"}) {
                    if (changed.has(field)) msg.add(field, changed.get(field));
                }
            }
        }
        if (PHOTOS.containsKey(user.uid)) {
            msg.addProperty("pic", "https://study.example/apis/user/photo?uid=" + user.uid + "&v=" + PHOTOS.get(user.uid).length);
        }
        JsonObject invite = inviteOf(user);
        for (String field : new String[]{"inviteCode", "inviteCodeUrl", "expireTime"}) msg.add(field, invite.get(field));
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static Object deletedUnits(String puid) {
        if (puid == null || puid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", units(puid, true));
        return o.toString();
    }

    /** Leaves (deleted) or brings back (at the end) the account's unit whose key (fid or recoverId) has this value. */
    static Object markUnit(String puid, String key, String value, boolean deleted) {
        if (puid == null || puid.isEmpty() || value == null) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        synchronized (unitsOf(puid)) {
            for (JsonObject u : unitsOf(puid)) {
                if (u.get(key).getAsString().equals(value) && u.has("deleted") != deleted) {
                    if (deleted) u.addProperty("deleted", true); else u.remove("deleted");
                    // one brought back comes after the others, as the app lists it: the default stays first
                    if (!deleted && unitsOf(puid).remove(u)) unitsOf(puid).add(u);
                    return "{\"result\":1,\"msg\":\"" + (deleted ? "Left the unit" : "The unit is back") + "\"}";
                }
            }
        }
        return "{\"result\":0,\"errorMsg\":\"No such unit\"}";
    }

    /** Makes the unit with this id (ids are the stand-in's, one a unit of an account) its account's default: the first of its units. */
    static Object makeDefaultUnit(Backend.Request r) {
        for (List<JsonObject> units : UNITS.values()) {
            synchronized (units) {
                for (JsonObject u : units) {
                    if (u.get("id").getAsString().equals(r.param("id")) && !u.has("deleted")) {
                        units.remove(u);
                        units.add(0, u);
                        return "{\"result\":1,\"msg\":\"Default unit set\"}";
                    }
                }
            }
        }
        return "{\"result\":0,\"errorMsg\":\"No such unit\"}";
    }

    static final String[] PROFILE_FIELDS = {"name", "sex", "dept"};

    static Object updateUserInfo(Backend.Request r) {
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        String name = r.param("name");
        if (name != null && name.trim().isEmpty()) return "{\"result\":0,\"errorMsg\":\"The name can not be empty\"}";
        String sex = r.param("sex");
        if (sex != null && !sex.equals("0") && !sex.equals("1")) return "{\"result\":0,\"errorMsg\":\"Unknown sex\"}";
        JsonObject profile = PROFILES.computeIfAbsent(uid, k -> new JsonObject());
        synchronized (profile) {
            for (String field : PROFILE_FIELDS) {
                if (r.param(field) != null) profile.addProperty(field, r.param(field).trim());
            }
        }
        if (name != null) {
            for (Account.User u : Account.USERS.values()) {
                if (u.uid.equals(uid)) u.name = name.trim();
            }
        }
        return "{\"result\":1,\"msg\":\"Saved\"}";
    }

    static Object uploadPhoto(Backend.Request r) {
        Map<String, byte[]> parts = multipart(r);
        String uid = text(parts.get("uid"));
        byte[] file = parts.get("file");
        if (uid == null || uid.isEmpty() || file == null || file.length == 0) {
            return "{\"result\":0,\"errorMsg\":\"A user and a picture are needed\"}";
        }
        PHOTOS.put(uid, file);
        return "{\"result\":1,\"msg\":\"https://study.example/apis/user/photo?uid=" + uid + "&v=" + file.length + "\"}";
    }

    /** The client seals both passwords with this key (AccountRepository.buildPasswordUrl). */
    static final String PASSWORD_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    static Object renewPassword(Backend.Request r) throws Exception {
        Account.User user = r.param("name") == null ? null : Account.USERS.get(r.param("name"));
        String old = r.param("pwd") == null ? null : Account.decrypt(PASSWORD_KEY, r.param("pwd"));
        String now = r.param("newPwd") == null ? "" : Account.decrypt(PASSWORD_KEY, r.param("newPwd"));
        JsonObject o = new JsonObject();
        if (user == null) {
            o.addProperty("mes", "No such account");
        } else if (user.password != null && !user.password.equals(old)) {
            o.addProperty("mes", "The old password is wrong");
        } else if (now.isEmpty()) {
            o.addProperty("mes", "Enter the new password");
        } else {
            user.password = now;
        }
        o.addProperty("result", !o.has("mes"));
        return o.toString();
    }

    /** A problem report of the signed-in user: the form's fields as sent; content, pictures or a log file needed. */
    static Object uploadProblemLog(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        String content = r.param("content"), logs = r.param("clientLogs"), pictures = r.param("attachments");
        if ((content == null || content.trim().isEmpty()) && (logs == null || logs.isEmpty()) && pictures == null) {
            return "{\"result\":0,\"errorMsg\":\"Describe the problem or send the log\"}";
        }
        JsonObject report = new JsonObject();
        r.params.forEach(report::addProperty);
        PROBLEM_LOGS.computeIfAbsent(user.uid, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(report);
        return "{\"result\":1,\"msg\":\"Received\"}";
    }

    static Object customUpload(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        Map<String, byte[]> parts = multipart(r);
        String title = text(parts.get("title"));
        if (title == null || title.trim().isEmpty() || parts.get("files") == null) {
            return "{\"result\":0,\"errorMsg\":\"Give the upload a title and a file\"}";
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("restype", text(parts.get("restype")));
        upload.addProperty("showname", title);
        upload.addProperty("author", text(parts.get("author")));
        upload.addProperty("description", text(parts.get("description")));
        upload.addProperty("size", parts.get("files").length);
        upload.addProperty("inserttime", System.currentTimeMillis());
        UPLOADS.computeIfAbsent(user.uid, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(upload);
        return "{\"result\":1,\"msg\":\"Uploaded\"}";
    }

    static Object uploadHistory(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        if (user == null) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject u : UPLOADS.getOrDefault(user.uid, List.of())) {
            if (String.valueOf(r.param("restype")).equals(u.get("restype").getAsString())) mine.add(0, u);
        }
        int pageSize = 20, page = Math.max(1, Chat.parseInt(r.param("cpage"), 1));
        JsonArray results = new JsonArray();
        mine.stream().skip((long) (page - 1) * pageSize).limit(pageSize).forEach(results::add);
        JsonObject msg = new JsonObject();
        msg.add("results", results);
        msg.addProperty("totalCount", mine.size());
        msg.addProperty("pageCount", (mine.size() + pageSize - 1) / pageSize);
        msg.addProperty("cpage", page);
        msg.addProperty("pageSize", pageSize);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    /** The search page: the bookstore's books whose title or author holds the keyword sw. */
    static Object searchPage(Backend.Request r) {
        String sw = r.param("sw") == null ? "" : r.param("sw").trim();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Search</title></head><body>");
        int found = 0;
        synchronized (Bookstore.class) {
            for (JsonObject book : Bookstore.BOOKS) {
                String title = book.get("title").isJsonNull() ? "" : book.get("title").getAsString();
                String author = book.get("author").isJsonNull() ? "" : book.get("author").getAsString();
                if (!sw.isEmpty() && (title.toLowerCase().contains(sw.toLowerCase()) || author.toLowerCase().contains(sw.toLowerCase()))) {
                    html.append("<p><b>").append(escape(title)).append("</b> ").append(escape(author)).append("</p>");
                    found++;
                }
            }
        }
        if (found == 0) html.append("<p>Nothing found for ").append(escape(sw)).append("</p>");
        return html.append("</body></html>").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Object appInfo(Backend.Request r) {
        JsonObject o = new JsonObject();
        if (release == null) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "No release of this app is published");
            return o.toString();
        }
        JsonObject msg = new JsonObject();
        msg.add("apkInfo", release);
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    static Object setTimeLimit(Backend.Request r) {
        String puid = r.param("puid");
        int days;
        try {
            days = Integer.parseInt(r.param("selectedLimit"));
        } catch (Exception e) {
            days = -1;
        }
        if (puid == null || puid.isEmpty() || days < 0) {
            return "{\"result\":0,\"errorMsg\":\"A user and a number of days are needed\"}";
        }
        TIME_LIMITS.put(puid, days);
        return "{\"result\":1,\"msg\":\"Saved\"}";
    }

    static Map<Long, Integer> rightsOf(String uid) {
        return USER_RIGHTS.computeIfAbsent(uid, k -> {
            Map<Long, Integer> m = new ConcurrentHashMap<>();
            for (Long code : RIGHTS.keySet()) m.put(code, code == 128L ? 0 : 1); // private messages come in at first
            return m;
        });
    }

    /** The user's rights whose codes rights lists (comma separated; all when it is empty). */
    static Object userRights(Backend.Request r) {
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty()) return "{\"result\":0,\"errorMsg\":\"Sign in first\"}";
        String filter = r.param("rights") == null ? "" : r.param("rights");
        Map<Long, Integer> rights = rightsOf(uid);
        JsonArray list = new JsonArray();
        int id = 0;
        for (Map.Entry<Long, String> e : RIGHTS.entrySet()) {
            id++;
            if (!filter.isEmpty() && !("," + filter + ",").contains("," + e.getKey() + ",")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("code", e.getKey());
            item.addProperty("typeName", e.getValue());
            item.addProperty("status", rights.get(e.getKey()));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", list);
        return o.toString();
    }

    /** Flips one right of the user: the client sends only the code. */
    static Object updateUserRight(Backend.Request r) {
        String uid = r.param("uid");
        Long code;
        try {
            code = Long.parseLong(r.param("code"));
        } catch (Exception e) {
            code = null;
        }
        if (uid == null || uid.isEmpty() || code == null || !RIGHTS.containsKey(code)) {
            return "{\"result\":0,\"errorMsg\":\"No such setting\"}";
        }
        int now = rightsOf(uid).merge(code, 0, (old, x) -> old == 1 ? 0 : 1);
        return "{\"result\":1,\"msg\":\"" + (now == 1 ? "Turned on" : "Turned off") + "\"}";
    }

    static JsonObject addFeed(String owner, int type, String content, byte[] image) {
        JsonObject m = new JsonObject();
        int id = FEED_IDS.incrementAndGet();
        m.addProperty("id", id);
        m.addProperty("type", type);
        m.addProperty("content", content == null ? "" : content);
        if (image != null) {
            FEED_IMAGES.put(id, image);
            m.addProperty("image", "https://feedback.elnoren.com/apis/feedback/image?id=" + id);
            m.addProperty("imageName", id + ".jpg");
        }
        m.addProperty("inserttime", System.currentTimeMillis());
        List<JsonObject> feed = FEEDS.computeIfAbsent(owner, k -> new ArrayList<>());
        synchronized (feed) {
            feed.add(m);
        }
        return m;
    }

    /** A user's message: form parts uid (or ssid), then content, or a picture as the part "file". */
    static Object upFeedback(Backend.Request r) {
        Map<String, byte[]> parts = multipart(r);
        String uid = text(parts.get("uid")), ssid = text(parts.get("ssid"));
        String owner = uid != null && !uid.isEmpty() ? uid : ssid;
        String content = text(parts.get("content"));
        byte[] file = parts.get("file");
        if (owner == null || owner.isEmpty() || (file == null && (content == null || content.trim().isEmpty()))) {
            return "{\"result\":0,\"errorMsg\":\"A user and a message are needed\"}";
        }
        JsonObject m = addFeed(owner, 1, content, file).deepCopy();
        m.addProperty("", m.get("id").getAsInt()); // the sender reads the new message's id under the key "" (handleSendResult)
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", m);
        return o.toString();
    }

    /** The conversation of a user (uid, or ssid for a guest) after the message id given. */
    static Object getFeeds(Backend.Request r) {
        String uid = r.param("uid");
        String owner = uid != null && !uid.isEmpty() ? uid : r.param("ssid");
        int after;
        try {
            after = Integer.parseInt(r.param("id"));
        } catch (Exception e) {
            after = 0;
        }
        JsonArray list = new JsonArray();
        List<JsonObject> feed = owner == null ? null : FEEDS.get(owner);
        if (feed != null) {
            synchronized (feed) {
                for (JsonObject m : feed) {
                    if (m.get("id").getAsInt() > after) list.add(m);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", list);
        return o.toString();
    }

    static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(Backend.Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2; // past the boundary's line end
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n < 0 && headers.contains("application/x-www-form-urlencoded")) { // a form sent as one part: its fields
                    for (String pair : new String(body, headerEnd + 4, next - 2 - headerEnd - 4, StandardCharsets.UTF_8).split("&")) {
                        String[] kv = pair.split("=", 2);
                        parts.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                kv.length < 2 ? new byte[0] : java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
                    }
                }
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int from = headerEnd + 4, to = next - 2; // the part ends before its line end
                    byte[] value = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, value, 0, value.length);
                    parts.put(name, value);
                }
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
