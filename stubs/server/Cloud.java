/*
 * Stand-in for the cloud disk server (disk.campus.example, the app's PanConfig.yunPanUrl, and pan.example for
 * its tokens) that the cloud disk jobs call through app.dalnetia.DalneTiaApi/DalneTiaApi2: the access token,
 * the content check by MD5 (crcstatus, crcStorageStatus), uploads into the root or a folder, saving a file
 * whose content is already stored (crc2fle, newfle), links to resources (newExtinfoFile), folder creation
 * (newfld) and the folder listing (getMyDirAndFiles; the root's first row is the account's collections, resid -2000). A file's download address (getDownloadUrl, CloudDetailsActivity), a video's play addresses (media/info) and its stored content there (/download?crc=). Each account's folders and files, and the stored contents by MD5, are kept here.
 * Also the subject list's folders (files.example/selfBuiltProject/addOrUpdateFolder, SubjectFolderCreateViewModel):
 * a form with cfname and pid makes a folder, one with cfid renames it; the folder comes back as the Resource JSON in
 * "infor" (cataid 100000017, key = its cfid, cfid = its parent, content = its FolderInfo); api.example/apis/common/projectList
 * lists the account's subject folders so (an account is the signed-in user, Account.signedIn; with no one signed in,
 * requests share the guest's folders and collections, as Chat's folders do). The account's collected resources (apps.app.example/apis/resource/addSubscription,
 * syncSubscriptions: all of them, or those changed since the timestamp given, as ResourceManager syncs them), and
 * the folders among them (hub.example/apis/subscribe/addCustomFolder.jspx, ResourceFolderEditorActivity's New folder).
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
            Backend.route(host + "/api/getDownloadUrl", r -> downloadUrl(r, host));
            Backend.route(host + "/api/media/info", r -> mediaInfo(r, host));
            Backend.route(host + "/download", r -> CONTENTS.get(String.valueOf(r.param("crc"))));
        }
        Backend.route("files.example/selfBuiltProject/addOrUpdateFolder", Cloud::subjectFolder);
        Backend.route("api.example/apis/common/projectList", Cloud::subjectList);
        Backend.route("apps.app.example/apis/resource/syncSubscriptions", Cloud::syncSubscriptions);
        Backend.route("apps.app.example/apis/resource/addSubscription", Cloud::addSubscription);
        Backend.route("hub.example/apis/subscribe/addCustomFolder.jspx", Cloud::addCustomFolder);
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
            if (res.get("updated").getAsLong() > since) data.add(res);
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
        if (cataid == null || cataid.isEmpty() || key == null || key.isEmpty() || content == null) {
            JsonObject o = new JsonObject();
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "A resource needs its kind, key and content");
            return o.toString();
        }
        Map<String, JsonObject> mine = SUBSCRIPTIONS.computeIfAbsent(owner(r), k -> new ConcurrentHashMap<>());
        JsonObject res = new JsonObject();
        res.addProperty("cataid", cataid);
        res.addProperty("key", key);
        res.addProperty("cfid", parseLong(r.param("cfid"), -1L));
        res.add("content", content);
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
        if (name.isEmpty() || (pid != -1L && !mine.containsKey("100000017/" + pid))) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", name.isEmpty() ? "The folder needs a name" : "No such folder");
            return o.toString();
        }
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
        res.addProperty("norder", mine.size());
        res.addProperty("updated", System.currentTimeMillis());
        mine.put("100000017/" + cfid, res);
        JsonObject msg = res.deepCopy();
        msg.addProperty("content", folder.toString());
        o.addProperty("result", 1);
        o.add("msg", msg);
        return o.toString();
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
        JsonObject o = new JsonObject();
        List<JsonObject> folders = new ArrayList<>(SUBJECT_FOLDERS.getOrDefault(owner(r), Map.of()).values());
        folders.sort((a, b) -> Long.compare(a.get("cfid").getAsLong(), b.get("cfid").getAsLong()));
        JsonArray channels = new JsonArray();
        for (JsonObject folder : folders) {
            JsonObject channel = new JsonObject();
            channel.addProperty("cataid", "100000017");
            channel.addProperty("key", folder.get("cfid").getAsString());
            channel.addProperty("cfid", folder.get("pid").getAsLong());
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
        if (name.isEmpty()) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "The folder needs a name");
            return o.toString();
        }
        JsonObject folder;
        if (parts.containsKey("cfid")) {
            folder = folders.get(parts.get("cfid").text());
            if (folder == null) {
                o.addProperty("result", 0);
                o.addProperty("errorMsg", "No such folder");
                return o.toString();
            }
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
        e.addProperty("name", name);
        e.addProperty("isfile", isFile);
        e.addProperty("pntid", parent);
        e.addProperty("uploadDate", String.valueOf(System.currentTimeMillis()));
        if (isFile) {
            e.addProperty("size", String.valueOf(size));
            e.addProperty("crc", crc);
            e.addProperty("objectId", crc);
            int dot = name.lastIndexOf('.');
            e.addProperty("suffix", dot < 0 ? "" : name.substring(dot + 1));
        }
        space(puid).put(resid, e);
        return e;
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
        if (file == null || file.filename == null || puid == null) return failed("No file");
        String owner = puid.text();
        String fldid = folder != null ? folder : parts.containsKey("fldid") ? parts.get("fldid").text() : ROOT;
        if (!folderExists(owner, fldid)) return failed("The folder does not exist");
        String md5 = md5(file.data);
        CONTENTS.putIfAbsent(md5, file.data);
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
    static Object downloadUrl(Backend.Request r, String host) {
        if (refused(r)) return failed("Invalid token");
        JsonObject e = r.param("puid") == null ? null : space(r.param("puid")).get(String.valueOf(r.param("fleid")));
        if (e == null || !e.get("isfile").getAsBoolean()) return failed("No such file");
        JsonObject d = e.deepCopy();
        d.addProperty("downUrl", "https://" + host + "/download?crc=" + e.get("crc").getAsString());
        return saved(d);
    }

    /** A video's play addresses (the attachment player): its stored content, as the disk converts none. */
    static Object mediaInfo(Backend.Request r, String host) {
        if (refused(r)) return failed("Invalid token");
        JsonObject e = r.param("puid") == null ? null : space(r.param("puid")).get(String.valueOf(r.param("fleid")));
        if (e == null || !e.get("isfile").getAsBoolean()) return failed("No such file");
        JsonObject d = new JsonObject();
        for (String q : new String[]{"hd", "sd", "md", "download"}) {
            d.addProperty(q, "https://" + host + "/download?crc=" + e.get("crc").getAsString());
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
            if (fldid.equals(e.get("pntid").getAsString())) {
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

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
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
