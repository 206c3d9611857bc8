/*
 * Stand-in for the chat part's server calls: the conversation folders (apps.app.example/apis/resource/addFolder,
 * updateFolder, folders) that ConversationFolderManager and CreateConversationFolderActivity read as
 * TData<ConversationFolder> / TDataList<ConversationFolder> (result, errorMsg, data). Folders are kept per account
 * (the signed-in user, Account.signedIn; with no one signed in they share one guest list); a folder under another is one level deeper.
 * The meeting of a chat (meeting-api.example/apis/meet/getChatMeeting, MeetingConfig.join): the chat's room,
 * made on first use and the same for every member after, with the link that others join by.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Chat {

    static final String FOLDERS = "apps.app.example/apis/resource";
    static final AtomicInteger IDS = new AtomicInteger(8000);
    static final Map<String, List<JsonObject>> FOLDER_LISTS = new ConcurrentHashMap<>(); // owner uid -> folders
    static final Map<String, JsonObject> CHAT_MEETINGS = new ConcurrentHashMap<>();      // chat id -> its meeting

    private Chat() {
    }

    static void register() {
        Backend.route(FOLDERS + "/addFolder", Chat::addFolder);
        Backend.route(FOLDERS + "/updateFolder", Chat::updateFolder);
        Backend.route(FOLDERS + "/folders", Chat::folders);
        Backend.route("meeting-api.example/apis/meet/getChatMeeting", Chat::chatMeeting);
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
