/*
 * Stand-in for the cloud disk server (disk.campus.example, the app's PanConfig.yunPanUrl, and pan.example for
 * its tokens) that the cloud disk jobs call through app.dalnetia.DalneTiaApi/DalneTiaApi2: the access token,
 * the content check by MD5 (crcstatus, crcStorageStatus), uploads into the root or a folder, saving a file
 * whose content is already stored (crc2fle, newfle), links to resources (newExtinfoFile), folder creation
 * (newfld) and the folder listing (getMyDirAndFiles; the root's first row is the account's collections, resid -2000). A video's or audio's play addresses (media/info, by file id or, for the audio player, by object id): its stored content (download/<md5>). Each account's folders and files, and the stored contents by MD5, are kept here.
 * Also the subject list's folders (files.example/selfBuiltProject/addOrUpdateFolder, SubjectFolderCreateViewModel):
 * a form with cfname and pid makes a folder, one with cfid renames it; the folder comes back as the Resource JSON in
 * "infor" (cataid 100000017, key = its cfid, cfid = its parent, content = its FolderInfo); api.example/apis/common/projectList
 * lists the account's subject folders so (pinned: mobilelearn.example topSign, cancelTopSign; deleted with what they hold:
 * deleteFolderOrSubject, or several by Edit in batch: batchDelete; moved: batchMoveProject), and apps.app.example/apis/resource/shareFolder the folders in one forwarded to another account (an account is the signed-in user, Account.signedIn; with no one signed in,
 * requests share the guest's folders and collections, as Chat's folders do). The account's collected resources (apps.app.example/apis/resource/addSubscription,
 * syncSubscriptions: all of them, or those changed since the timestamp given, as ResourceManager syncs them), and
 * the folders among them (hub.example/apis/subscribe/addCustomFolder.jspx, ResourceFolderEditorActivity's New folder),
 * pinned (stickSubscribe, cancelStickSubscribe), moved into a folder (useryd.example moveFolderUserSubs) and removed
 * (cancelSubscribe, deleteSubscriptions: status 0, which the incremental sync hands on so the app drops them).
 * The disk's files: the folders of a folder (getDirs, the folder chooser), moving into one (move), a search by name (searchByName), the files of a kind (sortedfiles, the title's categories), a file's download address (getDownloadUrl) and
 * stored object (extfilesInfo), whose content download/<md5> serves, its copyright holder (belonger: the first to upload
 * the content), the recycle bin (delete puts files there; recyclebin/list, restore, delres, empty), and a file another
 * account sent: its download address (share/downloadUrl) and its copy saved into one's own folder (share/savefrom).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Cloud {

    static final String ROOT = "0";
    static final AtomicLong IDS = new AtomicLong(880000000L);
    static final SecureRandom RANDOM = new SecureRandom();
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    static final Map<String, byte[]> CONTENTS = new ConcurrentHashMap<>();            // md5 -> bytes
    static final Map<String, String> UPLOADERS = new ConcurrentHashMap<>();           // md5 -> puid of the first to upload it
    static final Map<String, Map<String, JsonObject>> SPACES = new ConcurrentHashMap<>(); // puid -> resid -> entry

    private Cloud() {
    }

    static void register() {
        for (String host : new String[]{"disk.campus.example", "pan.example"}) {
            Backend.route(host + "/api/token/uservalid", r -> token());
            Backend.route(host + "/api/crcstatus", Cloud::crcStatus);
            Backend.route(host + "/api/crcStorageStatus", Cloud::crcStatus);
            Backend.route(host + "/upload", r -> upload(r, ROOT));
            Backend.route(host + "/upload/uploadfile", r -> upload(r, null));
            Backend.route(host + "/api/crc2fle", r -> saveByCrc(r, ROOT, "fnorigin"));
            Backend.route(host + "/api/newfle", r -> saveByCrc(r, r.param("fldid"), "fndest"));
            Backend.route(host + "/api/newfld", Cloud::newFolder);
            Backend.route(host + "/api/newExtinfoFile", Cloud::newLinkFile);
            Backend.route(host + "/api/getMyDirAndFiles", Cloud::list);
            Backend.route(host + "/api/getDirs", Cloud::dirs);
            Backend.route(host + "/api/searchByName", Cloud::searchByName);
            Backend.route(host + "/api/sortedfiles", Cloud::sortedFiles);
            Backend.route(host + "/api/extfilesInfo", Cloud::filesInfo);
            Backend.route(host + "/api/getDownloadUrl", Cloud::downloadUrl);
            Backend.route(host + "/api/share/downloadUrl", Cloud::sharedDownloadUrl);
            Backend.route(host + "/api/share/savefrom", Cloud::saveFrom);
            Backend.route(host + "/api/delete", Cloud::recycle);
            Backend.route(host + "/api/move", Cloud::move);
            Backend.route(host + "/api/recyclebin/list", Cloud::recycleBin);
            Backend.route(host + "/api/recyclebin/restore", Cloud::restore);
            Backend.route(host + "/api/recyclebin/delres", r -> purge(r, false));
            Backend.route(host + "/api/recyclebin/empty", r -> purge(r, true));
            Backend.route(host + "/api/belonger", Cloud::belonger);
            Backend.route(host + "/download/*", r -> CONTENTS.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
            Backend.route(host + "/api/media/info", r -> mediaInfo(r, host));
        }
        Backend.route("files.example/selfBuiltProject/addOrUpdateFolder", Cloud::subjectFolder);
        Backend.route("api.example/apis/common/projectList", Cloud::subjectList);
        Backend.route("apps.app.example/apis/resource/shareFolder", Cloud::sharedSubjectFolder);
        Backend.route("mobilelearn.example/apis/course/topSign", r -> stickSubject(r, 1));
        Backend.route("mobilelearn.example/apis/course/cancelTopSign", r -> stickSubject(r, 0));
        Backend.route("apps.app.example/apis/resource/deleteFolderOrSubject", Cloud::deleteSubjectFolder);
        Backend.route("api.example/apis/common/batchMoveProject", Cloud::moveSubjectFolders);
        Backend.route("api.example/apis/common/batchDelete", Cloud::deleteSubjectFolders);
        Backend.route("apps.app.example/apis/resource/syncSubscriptions", Cloud::syncSubscriptions);
        Backend.route("apps.app.example/apis/resource/addSubscription", Cloud::addSubscription);
        Backend.route("apps.app.example/apis/resource/addSubscribe", Cloud::addSubscription); // the same, as the cloud service records a channel added
        Backend.route("hub.example/apis/subscribe/addCustomFolder.jspx", Cloud::addCustomFolder);
        Backend.route("apps.app.example/apis/resource/stickSubscribe", r -> stick(r, 1));
        Backend.route("useryd.example/apis/user/moveFolderUserSubs", Cloud::moveToFolder);
        Backend.route("apps.app.example/apis/resource/cancelSubscribe", Cloud::removeSubscriptions);
        Backend.route("apps.app.example/apis/resource/deleteSubscriptions", Cloud::removeSubscriptions);
        Backend.route("apps.app.example/apis/resource/cancelStickSubscribe", r -> stick(r, 0));
    }

    static final Map<String, Map<String, JsonObject>> SUBSCRIPTIONS = new ConcurrentHashMap<>(); // owner -> cataid/key -> resource

    /** Whose subject folders and collections a request reaches: the signed-in user's; requests with no one signed in share the guest's. */
    static String owner(Backend.Request r) {
        Account.User user = Account.signedIn(r);
        return user == null ? "guest" : user.uid;
    }

    /** The account's collected resources changed after "timestamp" (all of them without one), with the time to ask from next. */
    static Object syncSubscriptions(Backend.Request r) {
        long since = parseLong(r.param("timestamp"), -1L);
        long now = System.currentTimeMillis();
        JsonArray data = new JsonArray();
        for (JsonObject res : SUBSCRIPTIONS.getOrDefault(owner(r), Map.of()).values()) {
            // a full list holds the live ones; changes also hand on those removed (status 0), which the app then drops
            if (res.get("updated").getAsLong() > since && (since != -1L || res.get("status").getAsInt() > 0)) data.add(res);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("timeStamp", String.valueOf(now));
        o.add("data", data);
        return o.toString();
    }

    /** Collects a resource (cataid, key, cfid, content) for the account; the stored resource comes back in "msg". */
    static Object addSubscription(Backend.Request r) {
        String cataid = r.param("cataid"), key = r.param("key");
        JsonObject content;
        try {
            content = com.google.gson.JsonParser.parseString(r.param("content")).getAsJsonObject();
        } catch (RuntimeException e) {
            content = null;
        }
        if (cataid == null || cataid.isEmpty() || key == null || key.isEmpty() || content == null) return subjectAnswer("A resource needs its kind, key and content");
        Map<String, JsonObject> mine = SUBSCRIPTIONS.computeIfAbsent(owner(r), k -> new ConcurrentHashMap<>());
        JsonObject res = new JsonObject();
        res.addProperty("cataid", cataid);
        res.addProperty("key", key);
        res.addProperty("cfid", parseLong(r.param("cfid"), -1L));
        res.add("content", content);
        res.addProperty("status", 1);
        JsonObject before = mine.get(cataid + "/" + key);
        res.addProperty("norder", before != null ? before.get("norder").getAsInt() : mine.size());
        res.addProperty("updated", System.currentTimeMillis());
        mine.put(cataid + "/" + key, res);
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", res);
        return o.toString();
    }

    /**
     * A folder of the account's collections: cfname names it, pid is the folder it goes into (none: the top level,
     * where shareType says who sees it). It is kept with the collections (cataid 100000017, key = its cfid, cfid =
     * its parent, content = its FolderInfo) and comes back in "msg", its content as the text the app's Resource holds.
     */
    static Object addCustomFolder(Backend.Request r) {
        String name = r.param("cfname") == null ? "" : r.param("cfname").trim();
        long pid = parseLong(r.param("pid"), -1L);
        Map<String, JsonObject> mine = SUBSCRIPTIONS.computeIfAbsent(owner(r), k -> new ConcurrentHashMap<>());
        JsonObject o = new JsonObject();
        if (name.isEmpty() || (pid != -1L && !mine.containsKey("100000017/" + pid))) return subjectAnswer(name.isEmpty() ? "The folder needs a name" : "No such folder");
        long cfid = IDS.incrementAndGet();
        JsonObject folder = new JsonObject();
        folder.addProperty("cfid", cfid);
        folder.addProperty("pid", pid);
        folder.addProperty("folderName", name);
        folder.addProperty("uid", r.param("uid"));
        if (pid == -1L) folder.addProperty("shareType", parseInt(r.param("shareType"), 0));
        JsonObject res = new JsonObject();
        res.addProperty("cataid", "100000017");
        res.addProperty("key", String.valueOf(cfid));
        res.addProperty("cfid", pid);
        res.add("content", folder);
        res.addProperty("status", 1);
        res.addProperty("norder", mine.size());
        res.addProperty("updated", System.currentTimeMillis());
        mine.put("100000017/" + cfid, res);
        JsonObject msg = res.deepCopy();
        msg.addProperty("content", folder.toString());
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
    }

    /** Pins (topsign 1) or unpins (0) one of the account's collections, named by cataid and key; the sync hands it on as changed. */
    static Object stick(Backend.Request r, int topsign) {
        JsonObject res = SUBSCRIPTIONS.getOrDefault(owner(r), Map.of()).get(r.param("cataid") + "/" + r.param("key"));
        if (res == null) return subjectAnswer("No such resource");
        res.addProperty("topsign", topsign);
        res.addProperty("updated", System.currentTimeMillis());
        return subjectAnswer(null);
    }

    /** Moves the collections listed in "data" ([{cataid, key}]) into the folder cfid (-1: the top level); a folder moved keeps its place as its pid. */
    static Object moveToFolder(Backend.Request r) {
        Map<String, JsonObject> mine = SUBSCRIPTIONS.getOrDefault(owner(r), Map.of());
        long cfid = parseLong(r.param("cfid"), -1L);
        JsonArray data;
        try {
            data = com.google.gson.JsonParser.parseString(r.param("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null || (cfid != -1L && !mine.containsKey("100000017/" + cfid))) return subjectAnswer(data == null ? "Nothing to move" : "No such folder");
        for (com.google.gson.JsonElement e : data) {
            String id = e.getAsJsonObject().get("cataid").getAsString() + "/" + e.getAsJsonObject().get("key").getAsString();
            JsonObject res = mine.get(id);
            if (res == null || id.equals("100000017/" + cfid)) continue;
            res.addProperty("cfid", cfid);
            if (res.get("content").isJsonObject() && id.startsWith("100000017/")) res.getAsJsonObject("content").addProperty("pid", cfid);
            res.addProperty("updated", System.currentTimeMillis());
        }
        return subjectAnswer(null);
    }

    /** Removes the collections listed in "data" ([{cataid, key}], or one named by cataid and key), a folder with all it holds. */
    static Object removeSubscriptions(Backend.Request r) {
        Map<String, JsonObject> mine = SUBSCRIPTIONS.getOrDefault(owner(r), Map.of());
        List<String> ids = new ArrayList<>();
        if (r.param("data") != null) {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.param("data")).getAsJsonArray()) {
                ids.add(e.getAsJsonObject().get("cataid").getAsString() + "/" + e.getAsJsonObject().get("key").getAsString());
            }
        } else {
            ids.add(r.param("cataid") + "/" + r.param("key"));
        }
        long now = System.currentTimeMillis();
        while (!ids.isEmpty()) {
            String id = ids.remove(0);
            JsonObject res = mine.get(id);
            if (res == null || res.get("status").getAsInt() == 0) continue;
            res.addProperty("status", 0);
            res.addProperty("updated", now);
            if (id.startsWith("100000017/")) {
                for (Map.Entry<String, JsonObject> in : mine.entrySet()) {
                    if (in.getValue().get("cfid").getAsString().equals(res.get("key").getAsString())) ids.add(in.getKey());
                }
            }
        }
        return subjectAnswer(null);
    }

    static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The signed-in account's subject folders, oldest first, as the subject list's channels (content as an object). */
    static Object subjectList(Backend.Request r) {
        return subjectChannels(SUBJECT_FOLDERS.getOrDefault(owner(r), Map.of()).values());
    }

    /** A subject folder forwarded in a chat, opened by any account (shareFolder, its cfid): the folders in it. */
    static Object sharedSubjectFolder(Backend.Request r) {
        String cfid = r.param("cfid");
        for (Map<String, JsonObject> folders : SUBJECT_FOLDERS.values()) {
            if (cfid != null && folders.containsKey(cfid)) {
                List<JsonObject> in = new ArrayList<>();
                for (JsonObject folder : folders.values()) if (cfid.equals(folder.get("pid").getAsString())) in.add(folder);
                return subjectChannels(in);
            }
        }
        return subjectAnswer("No such folder");
    }

    /** Pins (1) or unpins (0) the subject folder "id" of the account's list; the list hands it on as topsign. */
    static Object stickSubject(Backend.Request r, int topsign) {
        JsonObject folder = SUBJECT_FOLDERS.getOrDefault(owner(r), Map.of()).get(String.valueOf(r.param("id")));
        if (folder == null) return subjectAnswer("No such folder");
        folder.addProperty("topsign", topsign);
        return subjectAnswer(null);
    }

    /** Deletes the subject folder "key" with the folders in it. */
    static Object deleteSubjectFolder(Backend.Request r) {
        Map<String, JsonObject> folders = SUBJECT_FOLDERS.getOrDefault(owner(r), Map.of());
        if (r.param("key") == null || !folders.containsKey(r.param("key"))) return subjectAnswer("No such folder");
        removeSubjectFolder(folders, r.param("key"));
        return subjectAnswer(null);
    }

    /** Deletes the subject folders "ids" (keys, by commas), each with what it holds. */
    static Object deleteSubjectFolders(Backend.Request r) {
        Map<String, JsonObject> folders = SUBJECT_FOLDERS.getOrDefault(owner(r), Map.of());
        for (String id : String.valueOf(r.param("ids")).split(",")) {
            if (!folders.containsKey(id.trim())) return subjectAnswer("No such folder");
        }
        for (String id : String.valueOf(r.param("ids")).split(",")) removeSubjectFolder(folders, id.trim());
        return subjectAnswer(null);
    }

    static void removeSubjectFolder(Map<String, JsonObject> folders, String key) {
        List<String> gone = new ArrayList<>(List.of(key));
        for (int i = 0; i < gone.size(); i++) {
            folders.remove(gone.get(i));
            for (JsonObject folder : folders.values()) {
                if (folder.get("pid").getAsString().equals(gone.get(i))) gone.add(folder.get("cfid").getAsString());
            }
        }
    }

    /** Moves the subject folders "ids" (keys, by commas) into the folder cfid (-1: the top level), not into themselves. */
    static Object moveSubjectFolders(Backend.Request r) {
        Map<String, JsonObject> folders = SUBJECT_FOLDERS.getOrDefault(owner(r), Map.of());
        long cfid = parseLong(r.param("cfid"), -1L);
        if (cfid != -1L && !folders.containsKey(String.valueOf(cfid))) return subjectAnswer("No such folder");
        List<JsonObject> moved = new ArrayList<>();
        for (String id : String.valueOf(r.param("ids")).split(",")) {
            JsonObject folder = folders.get(id.trim());
            if (folder == null) return subjectAnswer("No such folder");
            for (long in = cfid; in != -1L; in = folders.get(String.valueOf(in)).get("pid").getAsLong()) {
                if (in == folder.get("cfid").getAsLong()) return subjectAnswer("A folder can't go into itself");
            }
            moved.add(folder);
        }
        for (JsonObject folder : moved) folder.addProperty("pid", cfid);
        return subjectAnswer(null);
    }

    /** the answer of the subject and collection routes: result 1 (msg empty), or 0 with the error under errorMsg */
    static String subjectAnswer(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("result", error == null ? 1 : 0);
        o.addProperty(error == null ? "msg" : "errorMsg", error == null ? "" : error);
        return o.toString();
    }

    static String subjectChannels(java.util.Collection<JsonObject> of) {
        JsonObject o = new JsonObject();
        List<JsonObject> folders = new ArrayList<>(of);
        folders.sort((a, b) -> Long.compare(a.get("cfid").getAsLong(), b.get("cfid").getAsLong()));
        JsonArray channels = new JsonArray();
        for (JsonObject folder : folders) {
            JsonObject channel = new JsonObject();
            channel.addProperty("cataid", "100000017");
            channel.addProperty("key", folder.get("cfid").getAsString());
            channel.addProperty("cfid", folder.get("pid").getAsLong());
            channel.addProperty("topsign", folder.has("topsign") ? folder.get("topsign").getAsInt() : 0);
            channel.add("content", folder.deepCopy());
            channels.add(channel);
        }
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        o.add("channelList", channels);
        return o.toString();
    }

    static final Map<String, Map<String, JsonObject>> SUBJECT_FOLDERS = new ConcurrentHashMap<>(); // owner -> cfid -> folder

    static Object subjectFolder(Backend.Request r) {
        Map<String, Part> parts = multipart(r);
        Account.User user = Account.signedIn(r);
        Map<String, JsonObject> folders = SUBJECT_FOLDERS.computeIfAbsent(owner(r), k -> new ConcurrentHashMap<>());
        String name = parts.containsKey("cfname") ? parts.get("cfname").text().trim() : "";
        JsonObject o = new JsonObject();
        if (name.isEmpty()) return subjectAnswer("The folder needs a name");
        JsonObject folder;
        if (parts.containsKey("cfid")) {
            folder = folders.get(parts.get("cfid").text());
            if (folder == null) return subjectAnswer("No such folder");
        } else {
            folder = new JsonObject();
            folder.addProperty("cfid", IDS.incrementAndGet());
            folder.addProperty("pid", parts.containsKey("pid") ? Long.parseLong(parts.get("pid").text()) : -1L);
            folder.addProperty("uid", user == null ? "" : user.uid);
            folders.put(folder.get("cfid").getAsString(), folder);
        }
        folder.addProperty("folderName", name);
        JsonObject resource = new JsonObject();
        resource.addProperty("cataid", "100000017");
        resource.addProperty("key", folder.get("cfid").getAsString());
        resource.addProperty("cfid", folder.get("pid").getAsLong());
        resource.addProperty("content", folder.toString());
        o.addProperty("result", 1);
        o.addProperty("msg", "Saved");
        o.addProperty("infor", resource.toString());
        return o.toString();
    }

    static Object token() {
        String token = Long.toHexString(RANDOM.nextLong());
        TOKENS.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("_token", token);
        return o.toString();
    }

    /** A request that carries a _token must carry one this server gave out. */
    static boolean refused(Backend.Request r) {
        String token = r.param("_token");
        return token != null && !token.isEmpty() && !TOKENS.contains(token);
    }

    static Object failed(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("msg", msg);
        return o.toString();
    }

    static Map<String, JsonObject> space(String puid) {
        return SPACES.computeIfAbsent(puid, k -> new ConcurrentHashMap<>());
    }

    static boolean folderExists(String puid, String fldid) {
        if (ROOT.equals(fldid)) return true;
        JsonObject f = space(puid).get(fldid);
        return f != null && !f.get("isfile").getAsBoolean();
    }

    static JsonObject entry(String puid, String parent, String name, boolean isFile, long size, String crc) {
        JsonObject e = new JsonObject();
        String resid = String.valueOf(IDS.incrementAndGet());
        e.addProperty("resid", resid);
        e.addProperty("puid", puid);
        e.addProperty("creator", puid);
        e.addProperty("name", name);
        e.addProperty("isfile", isFile);
        e.addProperty("pntid", parent);
        e.addProperty("uploadDate", String.valueOf(System.currentTimeMillis()));
        if (isFile) {
            e.addProperty("size", String.valueOf(size));
            e.addProperty("crc", crc);
            e.addProperty("objectId", crc);
            // where its content is shown from (the picture viewer loads a picture from it)
            if (crc != null) e.addProperty("previewUrl", "https://disk.campus.example/download/" + crc);
            int dot = name.lastIndexOf('.');
            e.addProperty("suffix", dot < 0 ? "" : name.substring(dot + 1));
        }
        space(puid).put(resid, e);
        return e;
    }

    /** A file of the account's disk (fleid) with the address its content is downloaded from (downUrl, and url beside it). */
    static Object downloadUrl(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        return downloadAnswer(r, r.param("puid") == null ? null : space(r.param("puid")).get(String.valueOf(r.param("fleid"))));
    }

    static Object downloadAnswer(Backend.Request r, JsonObject e) {
        if (e == null || !e.get("isfile").getAsBoolean() || !CONTENTS.containsKey(e.get("crc").getAsString())) return failed("No such file");
        String url = "https://" + r.host + "/download/" + e.get("crc").getAsString();
        JsonObject data = e.deepCopy();
        data.addProperty("downUrl", url);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("url", url);
        o.add("data", data);
        return o.toString();
    }

    /** Another account's file (sarepuid's fleid, else its file of that objectid) as getDownloadUrl hands it, for one it was sent to. */
    static Object sharedDownloadUrl(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        return downloadAnswer(r, sharedFile(r));
    }

    static JsonObject sharedFile(Backend.Request r) {
        Map<String, JsonObject> owner = space(String.valueOf(r.param("sarepuid")));
        JsonObject e = owner.get(String.valueOf(r.param("fleid")));
        if (e != null) return e;
        for (JsonObject f : owner.values()) {
            if (f.get("isfile").getAsBoolean() && !f.get("crc").isJsonNull() && f.get("crc").getAsString().equals(r.param("objectid"))) return f;
        }
        return null;
    }

    /** Saves another account's file (sarepuid, fleid / objectid) into the account's folder fldid, under the name fn. */
    static Object saveFrom(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        JsonObject e = sharedFile(r);
        String puid = r.param("puid"), fldid = r.param("fldid") == null || r.param("fldid").isEmpty() ? ROOT : r.param("fldid");
        if (puid == null || e == null || e.get("crc").isJsonNull()) return failed("No such file");
        if (!folderExists(puid, fldid)) return failed("The folder does not exist");
        String fn = r.param("fn") == null || r.param("fn").isEmpty() ? e.get("name").getAsString() : r.param("fn");
        entry(puid, fldid, fn, true, e.get("size").getAsLong(), e.get("crc").getAsString());
        return done("Saved");
    }

    /** Whose content an object is (copyright): the account that first uploaded it. */
    static Object belonger(Backend.Request r) {
        String puid = UPLOADERS.get(String.valueOf(r.param("objectid")));
        Account.User user = puid == null ? null : Account.byPuid(puid);
        if (user == null) return failed("Unknown object");
        JsonObject info = new JsonObject();
        info.addProperty("puid", user.puid);
        info.addProperty("nickname", user.name);
        info.addProperty("realname", user.name);
        info.addProperty("schoolname", user.schoolname);
        JsonObject data = new JsonObject();
        data.addProperty("puid", user.puid);
        data.addProperty("objectid", r.param("objectid"));
        data.add("userInfo", info);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data);
        return o.toString();
    }

    static Object done(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("msg", msg);
        return o.toString();
    }

    /** Moving files or folders (resids, comma separated) into a folder (fldid): each is kept there from now on. */
    static Object move(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid"), fldid = r.param("fldid");
        if (puid == null || r.param("resids") == null) return failed("Nothing to move");
        if (fldid == null || !folderExists(puid, fldid)) return failed("The folder does not exist");
        for (String resid : r.param("resids").split(",")) {
            JsonObject e = space(puid).get(resid.trim());
            if (e == null || resid.trim().equals(fldid)) return failed("No such file");
            e.addProperty("pntid", fldid);
        }
        return done("Moved");
    }

    /** Deleting files or folders (resids, comma separated) puts them in the account's recycle bin, a folder with what it holds. */
    static Object recycle(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        if (puid == null || r.param("resids") == null) return failed("Nothing to delete");
        for (String resid : r.param("resids").split(",")) {
            JsonObject e = space(puid).get(resid.trim());
            if (e != null) e.addProperty("recycled", System.currentTimeMillis());
        }
        return done("Moved to the recycle bin");
    }

    /** The recycle bin: what the account deleted, the newest first, paged. */
    static Object recycleBin(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        List<JsonObject> bin = new ArrayList<>();
        for (JsonObject e : space(String.valueOf(r.param("puid"))).values()) {
            if (e.has("recycled")) bin.add(e);
        }
        bin.sort((a, b) -> Long.compare(b.get("recycled").getAsLong(), a.get("recycled").getAsLong()));
        return page(bin, r);
    }

    /** Puts what the recycle bin holds (resids) back in its folder, or in the root when that folder is gone. */
    static Object restore(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        if (puid == null || r.param("resids") == null) return failed("Nothing to restore");
        for (String resid : r.param("resids").split(",")) {
            JsonObject e = space(puid).get(resid.trim());
            if (e == null || !e.has("recycled")) continue;
            e.remove("recycled");
            JsonObject parent = space(puid).get(e.get("pntid").getAsString());
            if (!folderExists(puid, e.get("pntid").getAsString()) || parent != null && parent.has("recycled")) e.addProperty("pntid", ROOT);
        }
        return done("Restored");
    }

    /** Removes from the recycle bin for good the resids given, or all it holds; a folder goes with what it holds. */
    static Object purge(Backend.Request r, boolean all) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        if (puid == null || !all && r.param("resids") == null) return failed("Nothing to delete");
        Map<String, JsonObject> space = space(puid);
        List<String> gone = new ArrayList<>();
        for (JsonObject e : space.values()) {
            if (e.has("recycled") && (all || java.util.Arrays.asList(r.param("resids").split(",")).contains(e.get("resid").getAsString()))) gone.add(e.get("resid").getAsString());
        }
        while (!gone.isEmpty()) {
            String resid = gone.remove(0);
            space.remove(resid);
            for (JsonObject e : space.values()) {
                if (resid.equals(e.get("pntid").getAsString())) gone.add(e.get("resid").getAsString());
            }
        }
        return done("Deleted");
    }

    static Object saved(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("msg", "success");
        o.add("data", e);
        return o.toString();
    }

    static Object crcStatus(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String crc = r.param("crc");
        if (crc == null || crc.isEmpty()) return failed("No crc");
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        byte[] content = CONTENTS.get(crc);
        o.addProperty("exist", content != null);
        JsonObject data = new JsonObject();
        data.addProperty("crc", crc);
        if (content != null) {
            data.addProperty("objectid", crc);
            data.addProperty("length", content.length);
        }
        o.add("data", data);
        return o.toString();
    }

    static Object upload(Backend.Request r, String folder) throws Exception {
        if (refused(r)) return failed("Invalid token");
        Map<String, Part> parts = multipart(r);
        Part file = parts.get("file");
        Part puid = parts.get("puid");
        // the app's own upload sends the owner as a part; a page's upload (CLIENT_PROXY_UPLOADFILE) names it in its url
        String owner = puid != null ? puid.text() : r.param("puid");
        if (file == null || file.filename == null || owner == null) return failed("No file");
        String fldid = folder != null ? folder : parts.containsKey("fldid") ? parts.get("fldid").text() : ROOT;
        if (!folderExists(owner, fldid)) return failed("The folder does not exist");
        String md5 = md5(file.data);
        CONTENTS.putIfAbsent(md5, file.data);
        UPLOADERS.putIfAbsent(md5, owner);
        return saved(entry(owner, fldid, file.filename, true, file.data.length, md5));
    }

    static Object saveByCrc(Backend.Request r, String fldid, String nameField) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        String crc = r.param("crc");
        String name = r.param(nameField);
        byte[] content = crc == null ? null : CONTENTS.get(crc);
        if (puid == null || content == null) return failed("The file content is not stored");
        if (fldid == null || !folderExists(puid, fldid)) return failed("The folder does not exist");
        return saved(entry(puid, fldid, name == null ? crc : name, true, content.length, crc));
    }

    /** A link to a resource (extinfo) saved into a folder under the resource's name. */
    static Object newLinkFile(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        String name = r.param("name") == null ? "" : r.param("name").trim();
        String fldid = r.param("fldid") == null || r.param("fldid").isEmpty() ? ROOT : r.param("fldid");
        if (puid == null || name.isEmpty() || r.param("extinfo") == null) return failed("Nothing to save");
        if (!folderExists(puid, fldid)) return failed("The folder does not exist");
        JsonObject e = entry(puid, fldid, name, true, 0, null);
        e.addProperty("extinfo", r.param("extinfo"));
        e.addProperty("restype", r.param("type"));
        return saved(e);
    }

    /** The file's entry with the address its stored content is served from (CloudDetailsActivity's download). */
    /** A video's play addresses (the attachment player): its stored content, as the disk converts none. */
    static Object mediaInfo(Backend.Request r, String host) {
        if (refused(r)) return failed("Invalid token");
        JsonObject e = r.param("puid") == null ? null : space(r.param("puid")).get(String.valueOf(r.param("fleid")));
        if (e == null && r.param("puid") != null && r.param("objectid") != null) { // the audio player asks by object id alone
            for (JsonObject f : space(r.param("puid")).values()) {
                if (f.has("objectId") && r.param("objectid").equals(f.get("objectId").getAsString())) e = f;
            }
        }
        if (e == null && r.param("objectid") != null) { // a file sent in a chat: the sender's, its object's first uploader
            String owner = UPLOADERS.get(r.param("objectid"));
            e = owner == null ? null : space(owner).get(String.valueOf(r.param("fleid")));
        }
        if (e == null || !e.get("isfile").getAsBoolean()) return failed("No such file");
        JsonObject d = new JsonObject();
        for (String q : new String[]{"hd", "sd", "md", "download"}) {
            d.addProperty(q, "https://" + host + "/download/" + e.get("crc").getAsString());
        }
        return saved(d);
    }

    static Object newFolder(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        String name = r.param("name") == null ? "" : r.param("name").trim();
        String parent = r.param("pntid") == null || r.param("pntid").isEmpty() ? ROOT : r.param("pntid");
        if (puid == null || name.isEmpty()) return failed("The folder name is empty");
        if (!folderExists(puid, parent)) return failed("The folder does not exist");
        for (JsonObject e : space(puid).values()) {
            if (!e.get("isfile").getAsBoolean() && parent.equals(e.get("pntid").getAsString())
                    && name.equals(e.get("name").getAsString())) {
                return failed("A folder with this name already exists");
            }
        }
        return saved(entry(puid, parent, name, false, 0, null));
    }

    static Object list(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        String fldid = r.param("fldid") == null || r.param("fldid").isEmpty() ? ROOT : r.param("fldid");
        if (puid == null || !folderExists(puid, fldid)) return failed("The folder does not exist");
        int page = Math.max(1, parseInt(r.param("page"), 1));
        int size = Math.max(1, parseInt(r.param("size"), 100));
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject e : space(puid).values()) {
            if (fldid.equals(e.get("pntid").getAsString()) && !e.has("recycled")) {
                (e.get("isfile").getAsBoolean() ? files : folders).add(e);
            }
        }
        // folders first, each group newest first
        folders.sort((a, b) -> Long.compare(b.get("resid").getAsLong(), a.get("resid").getAsLong()));
        files.sort((a, b) -> Long.compare(b.get("resid").getAsLong(), a.get("resid").getAsLong()));
        folders.addAll(files);
        JsonArray data = new JsonArray();
        if (ROOT.equals(fldid) && page == 1) {
            // the account's collections stand first in its root; the app opens them as its resource page
            JsonObject collections = new JsonObject();
            collections.addProperty("resid", "-2000");
            collections.addProperty("puid", puid);
            collections.addProperty("name", "My collections");
            collections.addProperty("isfile", false);
            collections.addProperty("pntid", ROOT);
            data.add(collections);
        }
        for (int i = (page - 1) * size; i < Math.min(folders.size(), page * size); i++) {
            data.add(folders.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("curDir", fldid);
        o.add("data", data);
        return o.toString();
    }

    /** The files and folders whose name holds the words (kw) in a folder (fldid; 0, the whole disk) and the folders below it, paged. */
    static Object searchByName(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        String kw = r.param("kw") == null ? "" : r.param("kw").trim().toLowerCase();
        String fldid = r.param("fldid") == null || r.param("fldid").isEmpty() ? ROOT : r.param("fldid");
        if (puid == null || !folderExists(puid, fldid)) return failed("The folder does not exist");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : space(puid).values()) {
            if (e.has("recycled") || kw.isEmpty() || !e.get("name").getAsString().toLowerCase().contains(kw)) continue;
            String in = e.get("pntid").getAsString();
            while (!in.equals(fldid) && !ROOT.equals(in) && space(puid).containsKey(in)) in = space(puid).get(in).get("pntid").getAsString();
            if (in.equals(fldid)) found.add(e);
        }
        found.sort((a, b) -> Long.compare(b.get("resid").getAsLong(), a.get("resid").getAsLong()));
        return page(found, r);
    }

    /** The suffixes of each kind of file that the disk's categories ask for (CloudFragment.Category); "other" is a file of none of them. */
    static final Map<String, List<String>> KINDS = Map.ofEntries(Map.entry("image", List.of("jpg", "jpeg", "png", "gif", "bmp", "webp")),
            Map.entry("audio", List.of("mp3", "wav", "aac", "m4a", "amr", "flac", "ogg")),
            Map.entry("video", List.of("mp4", "avi", "mov", "mkv", "flv", "3gp", "wmv", "rmvb")),
            Map.entry("doc", List.of("doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt")), Map.entry("ppt", List.of("ppt", "pptx")),
            Map.entry("word", List.of("doc", "docx")), Map.entry("excel", List.of("xls", "xlsx")), Map.entry("pdf", List.of("pdf")),
            Map.entry("rar", List.of("zip", "rar", "7z", "tar", "gz")), Map.entry("epub", List.of("epub")), Map.entry("installpackage", List.of("apk")));

    /** The account's files of one kind (type) anywhere on its disk, newest first, a page (size, page) at a time. */
    static Object sortedFiles(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid"), type = String.valueOf(r.param("type"));
        if (puid == null) return failed("The folder does not exist");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : space(puid).values()) {
            if (e.has("recycled") || !e.get("isfile").getAsBoolean()) continue;
            String suffix = e.get("suffix").getAsString().toLowerCase();
            boolean known = KINDS.values().stream().anyMatch(l -> l.contains(suffix));
            if (type.equals("all") || KINDS.getOrDefault(type, List.of()).contains(suffix) || type.equals("other") && !known) found.add(e);
        }
        found.sort((a, b) -> Long.compare(b.get("resid").getAsLong(), a.get("resid").getAsLong()));
        return page(found, r);
    }

    /** The folders in a folder (fldid; the root when empty), as the folder chooser lists them, newest first. */
    static Object dirs(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        String puid = r.param("puid");
        String fldid = r.param("fldid") == null || r.param("fldid").isEmpty() ? ROOT : r.param("fldid");
        if (puid == null || !folderExists(puid, fldid)) return failed("The folder does not exist");
        List<JsonObject> folders = new ArrayList<>();
        for (JsonObject e : space(puid).values()) {
            if (fldid.equals(e.get("pntid").getAsString()) && !e.get("isfile").getAsBoolean() && !e.has("recycled")) folders.add(e);
        }
        folders.sort((a, b) -> Long.compare(b.get("resid").getAsLong(), a.get("resid").getAsLong()));
        JsonArray data = new JsonArray();
        folders.forEach(data::add);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("curDir", fldid);
        o.add("data", data);
        return o.toString();
    }

    /** The stored objects of files (resids of the account's disk, or an objectId): name, length, type and where they are fetched from. */
    static Object filesInfo(Backend.Request r) {
        if (refused(r)) return failed("Invalid token");
        List<JsonObject> files = new ArrayList<>();
        for (String resid : String.valueOf(r.param("resids")).split(",")) {
            JsonObject e = space(String.valueOf(r.param("puid"))).get(resid.trim());
            if (e != null && e.get("isfile").getAsBoolean()) files.add(e);
        }
        if (files.isEmpty() && r.param("objectId") != null && CONTENTS.containsKey(r.param("objectId"))) {
            files.add(entryless(r.param("objectId")));
        }
        JsonArray data = new JsonArray();
        for (JsonObject e : files) {
            String crc = e.get("crc").getAsString(), url = "https://" + r.host + "/download/" + crc;
            JsonObject o = new JsonObject();
            o.addProperty("objectid", crc);
            o.addProperty("crc", crc);
            o.addProperty("filename", e.get("name").getAsString());
            o.addProperty("length", CONTENTS.get(crc).length);
            o.addProperty("size", String.valueOf(CONTENTS.get(crc).length));
            o.addProperty("type", e.get("suffix").getAsString());
            o.addProperty("status", "success");
            o.addProperty("http", url);
            o.addProperty("download", url);
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** A stored content known by its MD5 alone, described as a file named after it. */
    static JsonObject entryless(String crc) {
        JsonObject e = new JsonObject();
        e.addProperty("crc", crc);
        e.addProperty("name", crc);
        e.addProperty("suffix", "");
        return e;
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    /** A page (page; size, 100 a page) of the listed files and folders, as the disk's lists answer them. */
    static String page(List<JsonObject> all, Backend.Request r) {
        int page = Math.max(1, parseInt(r.param("page"), 1));
        int size = Math.max(1, parseInt(r.param("size"), 100));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) data.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data);
        return o.toString();
    }

    /**
     * The disk's content key ("crc"), as the app computes it before asking crcStorageStatus: the MD5 of the
     * content (of its first and last 512 KB past 1 MB) followed by its length in hex.
     */
    static String md5(byte[] data) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        int half = 512 * 1024;
        if (data.length > 1024 * 1024) {
            md5.update(data, 0, half);
            md5.update(data, data.length - half, half);
        } else {
            md5.update(data);
        }
        md5.update(Long.toHexString(data.length).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : md5.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static Map<String, Part> multipart(Backend.Request r) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2; // past CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            if (name != null) parts.put(name, part);
            start = next;
        }
        return parts;
    }

    static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
