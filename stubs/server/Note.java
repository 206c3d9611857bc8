/*
 * Stand-in for the note server (notes.example, note.service.example) as the note part calls it: notes uploaded by
 * the sync (apis/note/uploadNote, with the note's fields as query parameters; from = its cid), read back one at a
 * time (ud.NoteApi getOpenedNote / getNoteInfo / getNoteByCategory / pc getNoteDetail) or paged by update time
 * (apis/note/notesVersion, apis/note/noteList; by ids for the work log list, apis/note/openedNoteList, and one of those
 * again after an edit, apis/note/updateNote), moved to the recycle bin (ud.NoteApi uploadNote with delete=1),
 * listed, restored or removed there (apis/recyclebin/*), and note books (ud.NoteBookApi and apis/note/notebookList,
 * apis/note/uploadNotebook; a collection by apis/note_notebook/addNotebook). Notes and books are kept per account
 * (the puid parameter, else the signed-in user, else the _uid cookie the sign-in sets), and so are the drafts the
 * sync pushes and pulls (apis/draft/uploadNoteDraft, getNoteDraftList); backend.local/note takes a note the account
 * writes on a computer (puid, from: its cid, title, content ...), as the sync uploads one. A note's maker can make it cooperative by adding members (apis/cooperate/*): each
 * member then finds it among their cooperative notes, and the maker can remove them again. The feeds (Home's Records,
 * Following and its unit channel, the notes tab's Friends, Notes from my unit and Recommended) list the notes others may read, as open as
 * their book's openedState makes them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Note {

    static final Map<String, Map<String, JsonObject>> NOTES = new ConcurrentHashMap<>(); // puid -> cid -> note
    static final Map<String, Map<String, JsonObject>> BOOKS = new ConcurrentHashMap<>(); // puid -> cid -> book
    static final Map<String, Map<String, JsonObject>> DRAFTS = new ConcurrentHashMap<>(); // puid -> draft cid -> draft
    static final Map<String, List<String>> MEMBERS = new ConcurrentHashMap<>(); // note cid -> member puids, in order added
    static final Map<String, Map<String, Long>> PRAISES = new ConcurrentHashMap<>(); // note cid -> praiser puid -> time, in order
    static final Map<String, List<JsonObject>> REPLIES = new ConcurrentHashMap<>(); // note cid -> replies, oldest first

    private Note() {
    }

    static void register() {
        for (String host : new String[]{"notes.example", "note.example"}) {
            Backend.route(host + "/apis/note/uploadNote", Note::upload);
            Backend.route(host + "/apis/note/notesVersion", Note::versions);
            Backend.route(host + "/apis/note/noteList", Note::versions);
            Backend.route(host + "/apis/note/notebookList", Note::bookPage);
            Backend.route(host + "/apis/note/uploadNotebook", Note::uploadBook);
            Backend.route(host + "/apis/note_notebook/addNotebook", Note::uploadBook); // a collection (CreateNoteHeJiActivity)
            Backend.route(host + "/apis/note_note/getNoteCollection", Note::collection); // its page (NoteHeJiInfoActivity)
            Backend.route(host + "/comm/apis/reply/getCommonReply", r -> { // the replies under it, one page
                JsonArray rows = new JsonArray();
                REPLIES.getOrDefault(r.param("sid1"), List.of()).forEach(rows::add);
                JsonObject page = new JsonObject();
                page.add("data", rows);
                page.add("pagesOffset", new JsonObject());
                return ok(page);
            });
            Backend.route(host + "/apis/note_note/getOpenedNote", r -> tdata(noteOf(r, r.param("cid"))));
            Backend.route(host + "/apis/note_note/getNoteByCategory", r -> tdata(noteOf(r, r.param("cid"))));
            Backend.route(host + "/apis/note_note/getNoteInfo", Note::noteInfo);
            Backend.route(host + "/pc/note_note/getNoteDetail", r -> tdata(noteOf(r, r.param("cid"))));
            Backend.route(host + "/apis/note_note/uploadNote", Note::remove);
            Backend.route(host + "/apis/recyclebin/getResource", Note::recycled);
            Backend.route(host + "/apis/recyclebin/getResourceCount", Note::recycledCount);
            Backend.route(host + "/apis/recyclebin/getNoteDetail", Note::recycledNote);
            Backend.route(host + "/apis/recyclebin/restore", r -> recycle(r, false));
            Backend.route(host + "/apis/recyclebin/deleteResource", r -> recycle(r, true));
            Backend.route(host + "/apis/cooperate/addCooperator", Note::addCooperators);
            Backend.route(host + "/apis/cooperate/deleteCooperator", Note::removeCooperator);
            Backend.route(host + "/apis/cooperate/getCooperators", Note::cooperators);
            Backend.route(host + "/apis/cooperate/getCooperateNotes", Note::cooperateNotes);
            Backend.route(host + "/apis/draft/uploadNoteDraft", Note::uploadDraft);
            Backend.route(host + "/apis/draft/getNoteDraftList", Note::drafts);
        }
        String books = "note.service.example/apis/note_notebook/";
        Backend.route(books + "uploadNotebook", Note::uploadBook);
        Backend.route(books + "getDefaultNotebooks", r -> tlist(liveBooks(r, null), 1, 1));
        Backend.route(books + "getNotebookList2", Note::bookPage);
        Backend.route(books + "getOpenedNotebookList", r -> tlist(liveBooks(r, r.param("notebookCid")), 1, 1));
        Backend.route(books + "getFixedNotebook", Note::fixedBook);
        Backend.route("noteyd.service.example/apis/note_notebook/getFixedNotebook", Note::fixedBook); // NoteBookApi.getNoteBook (a page's CLIENT_OPEN_NOTE_FOLDER_BYTYPE, NoteLauncher)
        Backend.route("notes.example/apis/note/fixedNotebook", Note::fixedBook); // the pages' note editors ask by type (ApiUrls.getFixedNotebookUrl)
        Backend.route("note.service.example/apis/note_note/getOpenedNoteList", Note::openedNotes);
        Backend.route("notes.example/apis/note/openedNote", r -> tdata(readable(r, r.param("noteId"))));
        // a note the account writes elsewhere (the notes' web editor on a computer), uploaded as the sync uploads one
        Backend.route("backend.local/note", Note::upload);
        Backend.route("notes.example/apis/note/openedNoteList", Note::notesByIds); // the work log list's notes (see WorkLog)
        Backend.route("notes.example/apis/note/updateNote", Note::noteAgain); // one of them again, once edited from the list
        // another account's book as its readers see it, praise and replies of the notes a reader may read
        Backend.route("groups.example/apis/activity/noteActivity", Note::sharedBook);
        Backend.route("notes.example/apis/note/addNotePraise", r -> praise(r, true));
        Backend.route("notes.example/apis/note/cancelNotePraise", r -> praise(r, false));
        Backend.route("notes.example/apis/note/notePraises", Note::praisers);
        Backend.route("group.example/apis/group/addInvitationReply", Note::reply);
        Backend.route("notes.example/apis/invitation/getNoteReplysWithPoff", Note::replies);
        Backend.route("api.example/apis/common/meActivitys", Note::myActivities);
        // the feeds of others' notes: a note is as open as its book (openedState 0 private, 1 the maker's friends,
        // 2 the friend groups the book names, 3 public)
        Backend.route("groups.example/apis/activity/getActivitys_attention", r -> feed(r, followed(r, "1".equals(r.param("queryPrivate")))));
        Backend.route("contactsyd.example/apis/contacts/attentionActivitys", r -> feed(r, followed(r, false)));
        Backend.route("groups.example/apis/activity/getActivitys_unit", r -> feed(r, unitNotes(r.param("fid"))));
        Backend.route("contactsyd.example/apis/contacts/unitActivitys", r -> {
            Account.User u = Account.byPuid(puid(r)); // the viewer's own unit
            return feed(r, u == null ? new ArrayList<>() : unitNotes(u.fid));
        });
        Backend.route("app-api.example/apis/activity/getNoteTopicList", Note::records);
        Backend.route("recommend.example/apis/commend/randCommend", r -> page(liveNotes(n -> openedState(n) == 3), Math.max(intParam(r, "number", 20), 1)));
    }

    static String puid(Backend.Request r) {
        String puid = r.param("puid");
        if (puid == null || puid.isEmpty()) {
            Account.User u = Account.signedIn(r);
            puid = u != null ? u.puid : r.cookies.getOrDefault("_uid", "");
        }
        return puid;
    }

    static Map<String, JsonObject> notes(Backend.Request r) {
        return NOTES.computeIfAbsent(puid(r), k -> new LinkedHashMap<>());
    }

    static Map<String, JsonObject> books(Backend.Request r) {
        return BOOKS.computeIfAbsent(puid(r), k -> new LinkedHashMap<>());
    }

    static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "ok");
        if (data instanceof JsonObject || data instanceof JsonArray) {
            o.add("data", (com.google.gson.JsonElement) data);
        } else if (data != null) {
            o.addProperty("data", data.toString());
        }
        return o.toString();
    }

    static String fail(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("msg", why);
        o.addProperty("errorMsg", why);
        return o.toString();
    }

    static String tdata(JsonObject note) {
        return note == null ? fail("the note does not exist") : ok(note);
    }

    static String tlist(List<JsonObject> items, int page, int pageCount) {
        JsonObject list = new JsonObject();
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        list.add("list", a);
        list.addProperty("allCount", items.size());
        list.addProperty("page", page);
        list.addProperty("pageCount", pageCount);
        list.addProperty("lastPage", page >= pageCount ? 1 : 0); // the cursor pages' end (TList.lastPage)
        return ok(list);
    }

    /** A live note of the account (not in the recycle bin), or null. */
    static JsonObject noteOf(Backend.Request r, String cid) {
        synchronized (NOTES) {
            JsonObject n = cid == null ? null : notes(r).get(cid);
            return n == null || n.get("delete").getAsInt() == 1 ? null : n;
        }
    }

    static int intParam(Backend.Request r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (Exception e) {
            return def;
        }
    }

    /** The sync's upload: a new note or a newer version of one; delete=1 moves it to the recycle bin. */
    static Object upload(Backend.Request r) {
        String cid = r.param("from");
        if (cid == null || cid.isEmpty() || puid(r).isEmpty()) {
            return fail("a note id and an account are needed");
        }
        long now = System.currentTimeMillis();
        JsonObject n;
        synchronized (NOTES) {
            n = notes(r).get(cid);
            if (n == null) {
                n = new JsonObject();
                n.addProperty("cid", cid);
                n.addProperty("createTime", now);
                n.addProperty("version", 0);
                notes(r).put(cid, n);
            }
            for (String key : new String[]{"notebookCid", "title", "content", "rtf_content", "tag",
                    "extension", "transInfo", "resourcesId", "coopResource"}) {
                if (r.param(key) != null) n.addProperty(key, r.param(key));
            }
            // a note in no book goes up as book "0" (NoteSyncLoader) and is listed by an empty book (SqliteNoteDao)
            if (n.has("notebookCid") && "0".equals(n.get("notebookCid").getAsString())) n.addProperty("notebookCid", "");
            String attachment = r.param("attachment"); // the attachments' JSON list, read back as a list
            if (attachment != null) n.add("attachment", attachment.startsWith("[") ? JsonParser.parseString(attachment) : new JsonArray());
            for (String key : new String[]{"top", "category", "isRtf", "resourcesType", "isCover"}) {
                if (r.param(key) != null) n.addProperty(key, intParam(r, key, 0));
            }
            if (r.param("sort") != null) n.addProperty("sort", Double.parseDouble(r.param("sort")));
            Account.User u = Account.byPuid(puid(r));
            n.addProperty("createrPuid", puid(r));
            n.addProperty("createrId", u == null ? puid(r) : u.uid);
            n.addProperty("createrName", u == null ? "" : u.name);
            n.addProperty("delete", "1".equals(r.param("delete")) ? 1 : 0);
            n.addProperty("version", n.get("version").getAsInt() + 1);
            n.addProperty("updateTime", now);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", n.get("version").getAsInt());
        data.addProperty("updateTime", now);
        data.add("imgs", new JsonArray());
        if ("1".equals(r.param("delete"))) data.addProperty("action", "delete"); // the device drops its copy (NoteSyncLoader)
        return ok(data);
    }

    /** One page of the account's notes changed since lastUpdateTime, oldest first: a TNoteListData. */
    static Object versions(Backend.Request r) {
        long since = 0;
        try {
            since = Long.parseLong(r.param("lastUpdateTime"));
        } catch (Exception ignored) {
        }
        int page = Math.max(intParam(r, "page", 1), 1), size = Math.max(intParam(r, "pageSize", 500), 1);
        List<String> cids = r.param("noteCids") == null ? null : List.of(r.param("noteCids").split(",")); // the sync's fetch of those notes
        List<JsonObject> changed = new ArrayList<>();
        synchronized (NOTES) {
            for (JsonObject n : notes(r).values()) {
                if (n.get("updateTime").getAsLong() <= since || cids != null && !cids.contains(n.get("cid").getAsString())) continue;
                JsonObject v = n.deepCopy(); // the sync's version record (NoteVersion: noteCid, version, deleted)
                v.addProperty("noteCid", n.get("cid").getAsString());
                v.addProperty("deleted", n.get("delete").getAsInt());
                changed.add(v);
            }
        }
        changed.sort(Comparator.comparingLong(n -> n.get("updateTime").getAsLong()));
        return syncPage(changed, page, size);
    }

    /** How open a note is: its book's openedState (a note outside any book is private). */
    static int openedState(JsonObject n) {
        String cid = n.has("notebookCid") ? n.get("notebookCid").getAsString() : "";
        JsonObject b;
        synchronized (BOOKS) {
            b = BOOKS.getOrDefault(n.get("createrPuid").getAsString(), Map.of()).get(cid);
        }
        return b == null || b.get("deleted").getAsInt() == 1 || !b.has("openedState") ? 0 : b.get("openedState").getAsInt();
    }

    /** Whether the viewer may read another account's note: public, or shared with the viewer as the maker's friend. */
    static boolean opensTo(JsonObject n, String viewer) {
        int state = openedState(n);
        if (state == 3) return true;
        String maker = n.get("createrPuid").getAsString();
        Contacts.Book contacts = Contacts.BOOKS.get(maker);
        Account.User v = Account.byPuid(viewer);
        if (contacts == null || v == null || (state != 1 && state != 2)) return false;
        synchronized (contacts) {
            Contacts.Follow f = contacts.follows.get(v.uid);
            if (f == null) return false;
            if (state == 1) return true;
            JsonObject b = BOOKS.getOrDefault(maker, Map.of()).get(n.get("notebookCid").getAsString());
            String ids = b != null && b.has("friendsGroupIds") ? "," + b.get("friendsGroupIds").getAsString() + "," : "";
            return f.groupIds.stream().anyMatch(g -> ids.contains("," + g + ","));
        }
    }

    /** Every live note that passes the test, newest first, with its openedState. */
    static List<JsonObject> liveNotes(java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (NOTES) {
            for (Map<String, JsonObject> notes : NOTES.values()) {
                for (JsonObject n : notes.values()) {
                    if (n.get("delete").getAsInt() == 1 || !test.test(n)) continue;
                    JsonObject row = n.deepCopy();
                    row.addProperty("openedState", openedState(n));
                    out.add(row);
                }
            }
        }
        out.sort(Comparator.comparingLong((JsonObject n) -> n.get("updateTime").getAsLong()).reversed());
        return out;
    }

    /** The viewer's shared notes (and private ones when asked) and those of the people the viewer follows that open to the viewer. */
    static List<JsonObject> followed(Backend.Request r, boolean withPrivate) {
        String me = puid(r);
        Contacts.Book mine = Contacts.BOOKS.get(me);
        java.util.Set<String> follows = new java.util.HashSet<>();
        if (mine != null) {
            synchronized (mine) {
                mine.follows.values().forEach(f -> follows.add(f.user.puid));
            }
        }
        return liveNotes(n -> {
            String maker = n.get("createrPuid").getAsString();
            if (maker.equals(me)) return withPrivate || openedState(n) > 0;
            return follows.contains(maker) && opensTo(n, me);
        });
    }

    /** The public notes of the unit's accounts. */
    static List<JsonObject> unitNotes(String fid) {
        return liveNotes(n -> {
            Account.User u = Account.byPuid(n.get("createrPuid").getAsString());
            return openedState(n) == 3 && u != null && u.fid.equals(fid);
        });
    }

    /** One page of a notes feed as DynamicDataInfo rows (type 2, the note), paged on the last row's update time. */
    static Object feed(Backend.Request r, List<JsonObject> notes) {
        String before = r.param("index_updateTime") != null ? r.param("index_updateTime") : r.param("indexUpdateTime");
        String kw = r.param("kw") != null ? r.param("kw") : r.param("keyword");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : notes) {
            long time = n.get("updateTime").getAsLong();
            String title = n.has("title") ? n.get("title").getAsString() : "";
            if ((before == null || !before.matches("\\d+") || time < Long.parseLong(before)) && (kw == null || title.contains(kw))) rows.add(n);
        }
        return page(rows, Math.max(intParam(r, "pageSize", 20), 1));
    }

    /**
     * Home's Records (RecommendRepository.fetchRecommendList): the public notes of every account, newest first, as
     * resources of the note catalogue (cataid 100000021) whose content is the note's JSON; lastValue (the last row's
     * update time) pages on.
     */
    static Object records(Backend.Request r) {
        String last = r.param("lastValue");
        int size = Math.max(intParam(r, "pageSize", 20), 1);
        List<JsonObject> open = liveNotes(n -> openedState(n) == 3);
        int before = open.size();
        if (last != null && last.matches("\\d+")) open.removeIf(n -> n.get("updateTime").getAsLong() >= Long.parseLong(last));
        int page = (before - open.size()) / size + 1;
        JsonArray list = new JsonArray();
        for (JsonObject n : open.subList(0, Math.min(size, open.size()))) {
            JsonObject res = new JsonObject();
            res.addProperty("cataid", "100000021");
            res.addProperty("key", n.get("cid").getAsString());
            res.addProperty("content", n.toString());
            list.add(res);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageSize", size);
        data.addProperty("lastPage", page); // the page served (1 the first)
        if (!open.isEmpty()) data.addProperty("lastValue", String.valueOf(open.get(Math.min(size, open.size()) - 1).get("updateTime").getAsLong()));
        return ok(data);
    }

    /**
     * The notes tab's "Mine" list (ApiUrls.getMeActivitysUrl): the account's live notes, newest first, as
     * DynamicDataInfo rows (type 2, the note); indexUpdateTime pages on from the last row's time, -1 once none are left.
     */
    static Object myActivities(Backend.Request r) {
        long before = Long.MAX_VALUE;
        try {
            before = Long.parseLong(r.param("indexUpdateTime"));
        } catch (Exception ignored) {
        }
        int size = Math.max(intParam(r, "pageSize", 20), 1);
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        List<JsonObject> mine = new ArrayList<>();
        synchronized (NOTES) {
            for (JsonObject n : notes(r).values()) {
                String title = n.has("title") ? n.get("title").getAsString() : "";
                if (n.get("delete").getAsInt() == 0 && n.get("updateTime").getAsLong() < before && title.contains(keyword)) mine.add(n);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("updateTime").getAsLong()).reversed());
        return page(mine, size);
    }

    /** The first rows of a feed as a TDataDynamicList; index_updateTime is the last row's time, -1 once none are left. */
    static String page(List<JsonObject> notes, int size) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(size, notes.size()); i++) {
            JsonObject row = new JsonObject();
            row.addProperty("type", 2);
            row.add("note", notes.get(i));
            a.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", a);
        data.addProperty("allCount", notes.size());
        data.addProperty("index_updateTime", notes.size() > size ? notes.get(size - 1).get("updateTime").getAsLong() : -1);
        JsonObject o = new JsonObject(); // no msg: the list shows its own empty tip
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    static String syncPage(List<JsonObject> all, int page, int size) {
        JsonObject data = new JsonObject();
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        data.add("list", a);
        data.addProperty("realCount", all.size());
        data.addProperty("pageCount", Math.max(1, (all.size() + size - 1) / size));
        data.addProperty("lastUpdateTime", all.isEmpty() ? 0 : all.get(all.size() - 1).get("updateTime").getAsLong());
        return ok(data);
    }

    static Object noteInfo(Backend.Request r) {
        JsonObject n = noteOf(r, r.param("cid"));
        if (n == null) return fail("the note does not exist");
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", n);
        o.add("data", n);
        return o.toString();
    }

    /** ud.NoteApi uploadNote: delete=1 moves the note to the recycle bin. */
    static Object remove(Backend.Request r) {
        synchronized (NOTES) {
            JsonObject n = notes(r).get(r.param("cid"));
            if (n == null) return fail("the note does not exist");
            n.addProperty("delete", "1".equals(r.param("delete")) ? 1 : 0);
            n.addProperty("deletedTime", System.currentTimeMillis());
            n.addProperty("updateTime", System.currentTimeMillis());
        }
        return ok("success");
    }

    static List<JsonObject> recycledNotes(Backend.Request r) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (NOTES) {
            for (JsonObject n : notes(r).values()) {
                if (n.get("delete").getAsInt() == 1) out.add(n);
            }
        }
        return out;
    }

    /** The recycle bin's items (RecycleBean: the note, type 0, deletedTime), filtered by the keyword kw. */
    static Object recycled(Backend.Request r) {
        String kw = r.param("kw");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject n : recycledNotes(r)) {
            if (kw != null && !kw.isEmpty() && !n.toString().contains(kw)) continue;
            JsonObject bean = new JsonObject();
            bean.add("note", n);
            bean.addProperty("type", 0); // the recycle bin's page reads type 0 as a note, 1 as a book
            bean.addProperty("deletedTime", n.has("deletedTime") ? n.get("deletedTime").getAsLong() : 0);
            items.add(bean);
        }
        return tlist(items, 1, 1);
    }

    static Object recycledCount(Backend.Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("count", recycledNotes(r).size());
        return ok(data);
    }

    static Object recycledNote(Backend.Request r) {
        synchronized (NOTES) {
            JsonObject n = notes(r).get(r.param("cid"));
            return n == null || n.get("delete").getAsInt() != 1 ? fail("the note is not in the recycle bin") : ok(n);
        }
    }

    /** restore: the notes (comma-separated cids) come back; deleteResource: they are removed for good (clearData 1: the whole bin). */
    static Object recycle(Backend.Request r, boolean remove) {
        String cids = r.param("cids");
        if (remove && "1".equals(r.param("clearData"))) {
            StringBuilder all = new StringBuilder();
            for (JsonObject n : recycledNotes(r)) all.append(n.get("cid").getAsString()).append(',');
            cids = all.toString();
            if (cids.isEmpty()) return ok("success");
        }
        if (cids == null || cids.isEmpty()) return fail("no notes given");
        synchronized (NOTES) {
            for (String cid : cids.split(",")) {
                JsonObject n = notes(r).get(cid.trim());
                if (n == null || n.get("delete").getAsInt() != 1) continue;
                if (remove) {
                    notes(r).remove(cid.trim());
                } else {
                    n.addProperty("delete", 0);
                    n.addProperty("updateTime", System.currentTimeMillis());
                }
            }
        }
        return ok("success");
    }

    /** A new note book or a change to one (cid, name, pcid, openedState, top, sort, introduce, delete ...). */
    static Object uploadBook(Backend.Request r) {
        String cid = r.param("cid");
        if (puid(r).isEmpty()) return fail("an account is needed");
        if (cid == null || cid.isEmpty()) cid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        JsonObject b;
        synchronized (BOOKS) {
            b = books(r).get(cid);
            if (b == null) {
                b = new JsonObject();
                b.addProperty("cid", cid);
                b.addProperty("createTime", now);
                b.addProperty("version", 0);
                books(r).put(cid, b);
            }
            for (String key : new String[]{"name", "pcid", "introduce", "friendsGroupIds", "circleGroupIds",
                    "usersGroupId", "deptIds", "tag", "logo", "authorName"}) {
                if (r.param(key) != null) b.addProperty(key, r.param(key));
            }
            for (String key : new String[]{"openedState", "top", "category"}) {
                if (r.param(key) != null) b.addProperty(key, intParam(r, key, 0));
            }
            if (r.param("sort") != null) b.addProperty("sort", Double.parseDouble(r.param("sort")));
            if (r.param("authorname") != null) b.addProperty("authorName", r.param("authorname"));
            String delete = r.param("delete");
            b.addProperty("deleted", "true".equals(delete) || "1".equals(delete) ? 1 : 0);
            b.addProperty("createrPuid", puid(r));
            b.addProperty("version", b.get("version").getAsInt() + 1);
            b.addProperty("updateTime", now);
        }
        JsonObject data = new JsonObject();
        data.add("notebook", b);
        return ok(data);
    }

    /** A collection as its page reads it: the book, then its books (type 1) and its live notes (type 2), in order made. */
    static Object collection(Backend.Request r) {
        String cid = r.param("cid");
        JsonArray list = new JsonArray();
        JsonObject book = null;
        synchronized (BOOKS) {
            for (Map.Entry<String, Map<String, JsonObject>> owner : BOOKS.entrySet()) {
                JsonObject b = owner.getValue().get(cid);
                if (b == null || b.get("deleted").getAsInt() == 1) continue;
                book = b;
                for (JsonObject sub : owner.getValue().values()) {
                    if (sub.get("deleted").getAsInt() == 0 && sub.has("pcid") && cid.equals(sub.get("pcid").getAsString())) {
                        JsonObject row = new JsonObject();
                        row.addProperty("type", 1);
                        row.add("notebook", sub);
                        list.add(row);
                    }
                }
                for (JsonObject n : NOTES.getOrDefault(owner.getKey(), Map.of()).values()) {
                    if (n.get("delete").getAsInt() == 0 && n.has("notebookCid") && cid.equals(n.get("notebookCid").getAsString())) {
                        JsonObject row = new JsonObject();
                        row.addProperty("type", 2);
                        row.add("note", n);
                        list.add(row);
                    }
                }
            }
        }
        if (book == null) return fail("the collection does not exist");
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("notebook", book);
        data.add("praiseUsers", new JsonArray());
        return ok(data);
    }

    /** The account's live books under pcid (all of them when pcid is null). */
    static List<JsonObject> liveBooks(Backend.Request r, String pcid) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (BOOKS) {
            for (JsonObject b : books(r).values()) {
                if (b.get("deleted").getAsInt() == 1) continue;
                String p = b.has("pcid") ? b.get("pcid").getAsString() : "";
                if (pcid == null || pcid.equals(p)) out.add(b);
            }
        }
        return out;
    }

    /** Books changed since lastUpdateTime, paged (page, pageSize). */
    static Object bookPage(Backend.Request r) {
        long since = 0;
        try {
            since = Long.parseLong(r.param("lastUpdateTime"));
        } catch (Exception ignored) {
        }
        int page = Math.max(intParam(r, "page", 1), 1);
        int size = Math.max(intParam(r, "pageSize", 20), 1);
        List<JsonObject> changed = new ArrayList<>();
        synchronized (BOOKS) {
            for (JsonObject b : books(r).values()) {
                if (b.get("updateTime").getAsLong() > since) changed.add(b);
            }
        }
        changed.sort(Comparator.comparingLong(b -> b.get("updateTime").getAsLong()));
        return syncPage(changed, page, size);
    }

    /** The account's book for a fixed use (noteBookType, tag), made on first request. */
    static Object fixedBook(Backend.Request r) {
        if (puid(r).isEmpty()) return fail("an account is needed");
        String type = r.param("noteBookType") != null ? r.param("noteBookType") : r.param("type");
        String key = type + "/" + r.param("tag");
        synchronized (BOOKS) {
            for (JsonObject b : books(r).values()) {
                if (b.has("fixed") && key.equals(b.get("fixed").getAsString())) return ok(b);
            }
            JsonObject b = new JsonObject();
            long now = System.currentTimeMillis();
            b.addProperty("cid", UUID.randomUUID().toString());
            b.addProperty("name", r.param("tag") == null || r.param("tag").isEmpty() ? "Notes" : r.param("tag"));
            b.addProperty("fixed", key);
            b.addProperty("category", intParam(r, r.param("noteBookType") != null ? "noteBookType" : "type", 0));
            b.addProperty("createTime", now);
            b.addProperty("updateTime", now);
            b.addProperty("version", 1);
            b.addProperty("deleted", 0);
            b.addProperty("createrPuid", puid(r));
            books(r).put(b.get("cid").getAsString(), b);
            return ok(b);
        }
    }

    /** Another account's open notes (fpuid) in a book, or the given cids: a TShareNoteDataList page. */
    static Object openedNotes(Backend.Request r) {
        String owner = r.param("fpuid");
        String book = r.param("notebookCid"), cids = r.param("noteCids");
        List<JsonObject> out = new ArrayList<>();
        synchronized (NOTES) {
            Map<String, JsonObject> all = NOTES.getOrDefault(owner == null || owner.isEmpty() ? puid(r) : owner, Map.of());
            for (JsonObject n : all.values()) {
                if (n.get("delete").getAsInt() == 1) continue;
                if (book != null && !book.isEmpty() && !book.equals(n.has("notebookCid") ? n.get("notebookCid").getAsString() : "")) continue;
                if (cids != null && !cids.isEmpty() && !("," + cids + ",").contains("," + n.get("cid").getAsString() + ",")) continue;
                out.add(n);
            }
        }
        int page = Math.max(intParam(r, "page", 1), 1), size = Math.max(intParam(r, "pageSize", 20), 1);
        List<JsonObject> slice = out.subList(Math.min(out.size(), (page - 1) * size), Math.min(out.size(), page * size));
        return tlist(new ArrayList<>(slice), page, Math.max(1, (out.size() + size - 1) / size));
    }

    /** The notes of these cids (shareIds, comma-separated) that the viewer may read, in that order: a TDataListNew. */
    static Object notesByIds(Backend.Request r) {
        JsonArray a = new JsonArray();
        for (String cid : String.valueOf(r.param("shareIds")).split(",")) {
            JsonObject n = readable(r, cid);
            if (n != null) a.add(asRead(n, puid(r)));
        }
        JsonObject o = new JsonObject(); // no msg: the list shows its own empty tip
        o.addProperty("result", 1);
        o.add("data", a);
        return o.toString();
    }

    /** A note the list shows, read again by its cid after an edit ({result, msg: {note}}). */
    static Object noteAgain(Backend.Request r) {
        JsonObject n = readable(r, r.param("cid"));
        if (n == null) return fail("the note does not exist");
        JsonObject info = new JsonObject();
        info.add("note", asRead(n, puid(r)));
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("msg", info);
        return o.toString();
    }

    /** The note with this cid, whoever made it, or null. */
    static JsonObject anyNote(String cid) {
        synchronized (NOTES) {
            for (Map<String, JsonObject> notes : NOTES.values()) {
                JsonObject n = notes.get(cid);
                if (n != null) return n;
            }
        }
        return null;
    }

    /** A live note the viewer may read: their own, one they are a member of, or one its book opens to them; else null. */
    static JsonObject readable(Backend.Request r, String cid) {
        JsonObject n = cid == null ? null : anyNote(cid);
        if (n == null || n.get("delete").getAsInt() == 1) return null;
        String me = puid(r);
        List<String> members = MEMBERS.getOrDefault(cid, List.of());
        boolean member;
        synchronized (members) {
            member = members.contains(me);
        }
        if (!n.get("createrPuid").getAsString().equals(me) && !member && !opensTo(n, me)) return null;
        JsonObject row = n.deepCopy();
        row.addProperty("openedState", openedState(n));
        return row;
    }

    /** A note as a reader's list shows it: its openedState, how many praise it and whether the reader does, its reply count. */
    static JsonObject asRead(JsonObject n, String viewer) {
        JsonObject row = n.deepCopy();
        String cid = n.get("cid").getAsString();
        Map<String, Long> praises = PRAISES.getOrDefault(cid, Map.of());
        row.addProperty("openedState", openedState(n));
        row.addProperty("praise_count", praises.size());
        row.addProperty("isPraise", praises.containsKey(viewer) ? 1 : 0);
        row.addProperty("reply_count", REPLIES.getOrDefault(cid, List.of()).size());
        return row;
    }

    /**
     * One book of another account (notebookCid; fpuid its maker, else whoever keeps it) as the viewer (puid) may read it: its notes that open to the
     * viewer, newest first, paged by page and pageSize, and the books inside it that open to the viewer (folderList);
     * kw filters the notes by title. A TShareNoteDataList.
     */
    static Object sharedBook(Backend.Request r) {
        String owner = r.param("fpuid"), book = r.param("notebookCid"), kw = r.param("kw");
        String viewer = puid(r);
        synchronized (BOOKS) { // the openers name the book alone: its maker is whoever keeps that cid
            for (Map.Entry<String, Map<String, JsonObject>> e : BOOKS.entrySet()) {
                if ((owner == null || owner.isEmpty()) && book != null && e.getValue().containsKey(book)) owner = e.getKey();
            }
        }
        if (owner == null || owner.isEmpty()) owner = viewer;
        JsonObject b;
        synchronized (BOOKS) {
            b = BOOKS.getOrDefault(owner, Map.of()).get(book == null ? "" : book);
        }
        String maker = owner;
        List<JsonObject> notes = liveNotes(n -> n.get("createrPuid").getAsString().equals(maker)
                && (book == null ? "" : book).equals(n.has("notebookCid") ? n.get("notebookCid").getAsString() : "")
                && (maker.equals(viewer) || opensTo(n, viewer))
                && (kw == null || kw.isEmpty() || (n.has("title") && n.get("title").getAsString().contains(kw))));
        int page = Math.max(intParam(r, "page", 1), 1), size = Math.max(intParam(r, "pageSize", 20), 1);
        JsonArray list = new JsonArray();
        for (JsonObject n : notes.subList(Math.min(notes.size(), (page - 1) * size), Math.min(notes.size(), page * size))) {
            list.add(asRead(n, viewer));
        }
        JsonArray folders = new JsonArray();
        synchronized (BOOKS) {
            for (JsonObject sub : BOOKS.getOrDefault(owner, Map.of()).values()) {
                JsonObject probe = new JsonObject(); // a note of that book, to ask whether it opens to the viewer
                probe.addProperty("createrPuid", maker);
                probe.addProperty("notebookCid", sub.get("cid").getAsString());
                if (sub.get("deleted").getAsInt() == 0 && book != null && book.equals(sub.has("pcid") ? sub.get("pcid").getAsString() : "")
                        && (maker.equals(viewer) || opensTo(probe, viewer))) {
                    folders.add(sub);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", notes.size());
        data.addProperty("page", page);
        data.addProperty("pageCount", Math.max(1, (notes.size() + size - 1) / size));
        data.add("folderList", folders);
        data.addProperty("notebookDeleted", b == null || b.get("deleted").getAsInt() == 1 ? 1 : 0);
        data.addProperty("openedState", b == null || !b.has("openedState") ? 0 : b.get("openedState").getAsInt());
        data.addProperty("createrPuid", owner);
        JsonObject o = new JsonObject(); // no msg: the list shows its own empty tip
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** The viewer praises a note they may read, or takes the praise back. */
    static Object praise(Backend.Request r, boolean add) {
        String cid = r.param("cid");
        if (readable(r, cid) == null) return fail("the note does not exist");
        Map<String, Long> praises = PRAISES.computeIfAbsent(cid, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
        if (add) praises.putIfAbsent(puid(r), System.currentTimeMillis());
        else praises.remove(puid(r));
        JsonObject data = new JsonObject();
        data.addProperty("count", praises.size());
        return ok(data);
    }

    /** Who praised a note (noteId), the latest first, paged by pageTotal (the page) and page_size. */
    static Object praisers(Backend.Request r) {
        List<Map.Entry<String, Long>> all = new ArrayList<>(PRAISES.getOrDefault(r.param("noteId"), Map.of()).entrySet());
        java.util.Collections.reverse(all);
        int page = Math.max(intParam(r, "pageTotal", 1), 1), size = Math.max(intParam(r, "page_size", 20), 1);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Long> e : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
            Account.User u = Account.byPuid(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("createrPuid", e.getKey());
            item.addProperty("createrUserId", u == null ? e.getKey() : u.uid);
            item.addProperty("createUserName", u == null ? e.getKey() : u.name);
            item.addProperty("insertTime", e.getValue());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", all.size());
        data.addProperty("pageCount", Math.max(1, (all.size() + size - 1) / size));
        return ok(data);
    }

    /** A reply (content) by the viewer to a note they may read (noteCid), or to one of its replies (parentUuid). */
    static Object reply(Backend.Request r) {
        String cid = r.param("noteCid"), content = r.param("content");
        if (readable(r, cid) == null) return fail("the note does not exist");
        if (content == null || content.trim().isEmpty()) return fail("the reply is empty");
        Account.User u = Account.byPuid(puid(r));
        List<JsonObject> replies = REPLIES.computeIfAbsent(cid, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", replies.size() + 1L);
        String uuid = r.param("replyUuid");
        reply.addProperty("uuid", uuid == null || uuid.isEmpty() ? UUID.randomUUID().toString() : uuid);
        reply.addProperty("content", content);
        reply.addProperty("create_time", System.currentTimeMillis());
        reply.addProperty("createrPuid", puid(r));
        reply.addProperty("creater_id", u == null ? puid(r) : u.uid);
        reply.addProperty("creater_name", u == null ? puid(r) : u.name);
        reply.addProperty("floor", String.valueOf(replies.size() + 1));
        String parent = r.param("parentUuid");
        synchronized (replies) {
            for (JsonObject p : replies) {
                if (parent != null && !parent.isEmpty() && parent.equals(p.get("uuid").getAsString())) reply.addProperty("parent_id", p.get("id").getAsLong());
            }
            replies.add(reply);
        }
        JsonObject data = new JsonObject();
        data.addProperty("replyId", reply.get("id").getAsLong());
        data.addProperty("replyUuid", reply.get("uuid").getAsString());
        data.addProperty("content", content);
        data.addProperty("updateText", content);
        data.addProperty("floor", reply.get("floor").getAsString());
        data.add("reply", reply);
        return ok(data);
    }

    /** A note's replies, oldest first (order 1: newest first), from the row after lastValue (a reply id). */
    static Object replies(Backend.Request r) {
        String cid = r.param("noteCid");
        if (readable(r, cid) == null) return fail("the note does not exist");
        List<JsonObject> all = new ArrayList<>(REPLIES.getOrDefault(cid, List.of()));
        if (intParam(r, "order", 0) == 1) java.util.Collections.reverse(all);
        int size = Math.max(intParam(r, "pageSize", 20), 1), from = 0;
        String last = r.param("lastValue");
        for (int i = 0; i < all.size() && last != null && !last.isEmpty(); i++) {
            if (last.equals(all.get(i).get("id").getAsString())) from = i + 1;
        }
        List<JsonObject> page = all.subList(from, Math.min(all.size(), from + size));
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        page.forEach(list::add);
        data.add("list", list);
        data.addProperty("allCount", all.size());
        data.addProperty("lastValue", page.isEmpty() ? "" : page.get(page.size() - 1).get("id").getAsString());
        data.addProperty("lastPage", from + size >= all.size() ? 1 : 0);
        return ok(data);
    }

    /** The maker (createrPuid) adds members (puids, comma-separated) to one of their notes (cid). */
    static Object addCooperators(Backend.Request r) {
        JsonObject n = anyNote(r.param("cid"));
        if (n == null || n.get("delete").getAsInt() == 1) return fail("the note does not exist");
        if (!n.get("createrPuid").getAsString().equals(r.param("createrPuid"))) return fail("only the note's maker adds members");
        String puids = r.param("puids");
        if (puids == null || puids.isEmpty()) return fail("no members given");
        List<String> members = MEMBERS.computeIfAbsent(r.param("cid"), k -> new ArrayList<>());
        synchronized (members) {
            for (String puid : puids.split(",")) {
                puid = puid.trim();
                if (!puid.isEmpty() && !members.contains(puid) && !puid.equals(r.param("createrPuid"))) members.add(puid);
            }
        }
        n.addProperty("cooperate", true);
        return ok("success");
    }

    /** The maker (createrPuid) removes a member (puid) from their note (cid). */
    static Object removeCooperator(Backend.Request r) {
        JsonObject n = anyNote(r.param("cid"));
        if (n == null) return fail("the note does not exist");
        if (!n.get("createrPuid").getAsString().equals(r.param("createrPuid"))) return fail("only the note's maker removes members");
        List<String> members = MEMBERS.getOrDefault(r.param("cid"), new ArrayList<>());
        synchronized (members) {
            if (!members.remove(r.param("puid"))) return fail("not a member of this note");
        }
        return ok("success");
    }

    static JsonObject member(String puid, int type) {
        Account.User u = Account.byPuid(puid);
        JsonObject m = new JsonObject();
        m.addProperty("puid", puid);
        m.addProperty("name", u == null ? puid : u.name);
        m.addProperty("type", type); // 1 the maker, 0 a member
        m.addProperty("permission", type == 1 ? 1 : 0);
        return m;
    }

    /** The note's maker first, then its members in the order they were added (CooperateNoteMembers). */
    static Object cooperators(Backend.Request r) {
        JsonObject n = anyNote(r.param("noteCid"));
        if (n == null || n.get("delete").getAsInt() == 1) return fail("the note does not exist");
        JsonArray list = new JsonArray();
        list.add(member(n.get("createrPuid").getAsString(), 1));
        List<String> members = MEMBERS.getOrDefault(r.param("noteCid"), new ArrayList<>());
        synchronized (members) {
            for (String puid : members) list.add(member(puid, 0));
        }
        JsonObject data = new JsonObject();
        data.add("cooperators", list);
        return ok(data);
    }

    /** The cooperative notes of an account (made by it or shared with it), newest first: a TDataPageOffList. */
    static Object cooperateNotes(Backend.Request r) {
        String puid = puid(r);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : MEMBERS.entrySet()) {
            JsonObject n = anyNote(e.getKey());
            if (n == null || n.get("delete").getAsInt() == 1) continue;
            boolean member;
            synchronized (e.getValue()) {
                member = e.getValue().contains(puid);
            }
            if (member || n.get("createrPuid").getAsString().equals(puid)) out.add(n);
        }
        out.sort(Comparator.comparingLong((JsonObject n) -> n.get("updateTime").getAsLong()).reversed());
        JsonObject page = new JsonObject();
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        page.add("list", a);
        JsonObject poff = new JsonObject();
        poff.addProperty("lastPage", 1);
        page.add("poff", poff);
        return ok(page);
    }

    /**
     * A note's draft as the sync pushes it (NoteSyncManager.pushNote): cid is the draft's id, noteCid the note's;
     * delete=1 marks it deleted, so the other devices' next pull drops it too.
     */
    static Object uploadDraft(Backend.Request r) {
        String cid = r.param("cid");
        if (cid == null || cid.isEmpty() || puid(r).isEmpty()) return fail("a draft id and an account are needed");
        long now = System.currentTimeMillis();
        synchronized (DRAFTS) {
            JsonObject d = DRAFTS.computeIfAbsent(puid(r), k -> new LinkedHashMap<>()).computeIfAbsent(cid, k -> new JsonObject());
            if (!d.has("createTime")) d.addProperty("createTime", now);
            d.addProperty("cid", cid);
            for (String key : new String[]{"noteCid", "notebookCid", "title", "content", "rtf_content", "extension", "coopResource"}) {
                if (r.param(key) != null) d.addProperty(key, r.param(key));
            }
            String attachment = r.param("attachment");
            if (attachment != null) d.add("attachment", attachment.startsWith("[") ? JsonParser.parseString(attachment) : new JsonArray());
            for (String key : new String[]{"isRtf", "category", "isNewNote", "isCover"}) d.addProperty(key, intParam(r, key, 0));
            d.addProperty("deleted", intParam(r, "delete", 0));
            d.addProperty("updateTime", now);
        }
        return ok(cid);
    }

    /**
     * The account's drafts changed after updateTime, oldest first (NoteSyncManager.pullDrafts): a TList whose
     * lastValue is the last row's time to ask from next, lastPage 1 once none are left; kw filters by title or text.
     */
    static Object drafts(Backend.Request r) {
        long since = 0;
        try {
            since = Long.parseLong(r.param("updateTime"));
        } catch (Exception ignored) {
        }
        String kw = r.param("kw");
        int size = Math.max(intParam(r, "pageSize", 100), 1);
        List<JsonObject> changed = new ArrayList<>();
        synchronized (DRAFTS) {
            for (JsonObject d : DRAFTS.getOrDefault(puid(r), Map.of()).values()) {
                String text = (d.has("title") ? d.get("title").getAsString() : "") + " " + (d.has("content") ? d.get("content").getAsString() : "");
                if (d.get("updateTime").getAsLong() > since && (kw == null || kw.isEmpty() || text.contains(kw))) {
                    JsonObject row = d.deepCopy();
                    if (!"1".equals(r.param("needCoopResource"))) row.remove("coopResource");
                    changed.add(row);
                }
            }
        }
        changed.sort(Comparator.comparingLong(d -> d.get("updateTime").getAsLong()));
        JsonObject list = new JsonObject();
        JsonArray a = new JsonArray();
        changed.stream().limit(size).forEach(a::add);
        list.add("list", a);
        list.addProperty("pageSize", size);
        list.addProperty("lastPage", changed.size() > size ? 0 : 1);
        if (a.size() > 0) list.addProperty("lastValue", String.valueOf(a.get(a.size() - 1).getAsJsonObject().get("updateTime").getAsLong()));
        return ok(list);
    }
}
