/*
 * Stand-in for the group servers' member side (group.example apis/group/circleMembers*, group-api.example
 * apis/circle/circleMems2, api.example apis/common setManager/addCmems/delCmems, contactsyd apis/contacts/deleteMember): a group's members page by page, those
 * whose name holds the words searched, its managers (circleManagers), its admins set or unset by its maker, members added and removed by its managers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GroupMembers {

    private GroupMembers() {
    }

    static void register() {
        for (String path : new String[]{"group.example/apis/group/circleMembers2", "group.example/apis/group/circleMembers2Named",
                "group.example/apis/group/circleMembers", "group.example/apis/group/circleMembersNamed",
                "group-api.example/apis/circle/circleMems2"}) {
            Backend.route(path, GroupMembers::members);
        }
        Backend.route("group-api.example/apis/circle/getCircle", Group::circle);
        Backend.route("group.example/apis/group/circleManagers", GroupMembers::managers);
        Backend.route("api.example/apis/common/setManager", GroupMembers::setManager);
        Backend.route("api.example/apis/common/addCmems", GroupMembers::add);
        Backend.route("api.example/apis/common/delCmems", GroupMembers::remove);
        Backend.route("contactsyd.example/apis/contacts/deleteMember", GroupMembers::remove);
    }

    /** A member as the member lists show them: 5 its maker, 1 an admin, 0 a member. */
    static JsonObject member(Group.Circle c, String puid, long joinTime) {
        JsonObject m = new JsonObject();
        m.addProperty("puid", puid);
        m.addProperty("uid", puid);
        m.addProperty("id", puid);
        m.addProperty("name", Group.nameOf(puid));
        m.addProperty("joinTime", joinTime);
        m.addProperty("manager", c.creatorPuid.equals(puid) ? 5 : c.admins.contains(puid) ? 1 : 0);
        int topics = 0;
        synchronized (c.topics) {
            for (Group.Post p : c.topics) if (p.creatorPuid.equals(puid)) topics++;
        }
        m.addProperty("topicCount", String.valueOf(topics));
        return m;
    }

    /** A group's members in the order they joined, those whose name holds the words (searchContent); a page starts after lastId, or at its number (loadPageNo, firstResult). */
    static Object members(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        String words = Group.first(r, "searchContent"), last = Group.first(r, "lastId");
        List<Map.Entry<String, Long>> all = new ArrayList<>();
        synchronized (c.members) {
            for (Map.Entry<String, Long> e : c.members.entrySet()) {
                if (words == null || Group.nameOf(e.getKey()).contains(words)) all.add(Map.entry(e.getKey(), e.getValue()));
            }
        }
        int size = GroupRequests.number(Group.first(r, "pageSize", "page_size"), 20);
        int from = (GroupRequests.number(Group.first(r, "loadPageNo", "firstResult"), 1) - 1) * size; // a page number
        for (int i = 0; last != null && i < all.size(); i++) if (all.get(i).getKey().equals(last)) from = i + 1;
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(member(c, all.get(i).getKey(), all.get(i).getValue()));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("allCount", all.size());
        data.addProperty("lastId", to > from ? all.get(to - 1).getKey() : "");
        data.addProperty("lastJoinTime", to > from ? String.valueOf(all.get(to - 1).getValue()) : "");
        data.addProperty("lastPage", to >= all.size() ? 1 : 0);
        return Group.ok("", data).toString();
    }

    /** A group's managers: its maker, then its admins in the order they joined; page and pageSize page them. */
    static Object managers(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        List<JsonObject> all = new ArrayList<>();
        synchronized (c.members) {
            all.add(member(c, c.creatorPuid, c.members.getOrDefault(c.creatorPuid, c.createTime)));
            for (Map.Entry<String, Long> e : c.members.entrySet()) {
                if (c.admins.contains(e.getKey()) && !c.creatorPuid.equals(e.getKey())) all.add(member(c, e.getKey(), e.getValue()));
            }
        }
        int size = GroupRequests.number(Group.first(r, "pageSize"), 20), page = GroupRequests.number(Group.first(r, "page"), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        data.addProperty("allCount", all.size());
        return Group.ok("", data).toString();
    }

    /** The maker makes members its admins (type 1) or takes that back (type 0); uids lists them. */
    static Object setManager(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        String asker = Group.first(r, "uid");
        if (asker == null) asker = Group.poster(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.creatorPuid.equals(asker)) return Group.result(0, "Only the group's maker sets its admins");
        String uids = Group.first(r, "uids");
        if (uids == null) return Group.result(0, "Choose the members first");
        for (String puid : uids.split(",")) {
            if (!c.members.containsKey(puid)) return Group.result(0, "Not a member of the group");
        }
        for (String puid : uids.split(",")) {
            if ("1".equals(Group.first(r, "type"))) c.admins.add(puid);
            else c.admins.remove(puid);
        }
        return Group.result(1, "1".equals(Group.first(r, "type")) ? "Admins set" : "Admins unset");
    }

    /** A manager adds people to the group (uids, puids or ids: a comma list). */
    static Object add(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(Group.poster(r))) return Group.result(0, "Only the group's managers add members");
        String people = Group.first(r, "uids", "puids", "ids", "memberIds");
        if (people == null) return Group.result(0, "Choose the members first");
        for (String puid : people.split(",")) {
            if (Account.byPuid(puid) == null) return Group.result(0, "No such person");
        }
        for (String puid : people.split(",")) c.members.putIfAbsent(puid, System.currentTimeMillis());
        return Group.result(1, "Members added");
    }

    /** A manager (adminId or uid1) removes members (delMemberId or uid2, a comma list); its maker stays, and only the maker removes admins. */
    static Object remove(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        String admin = Group.first(r, "adminId", "uid1");
        if (admin == null) admin = Group.poster(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(admin)) return Group.result(0, "Only the group's managers remove members");
        String gone = Group.first(r, "delMemberId", "uid2");
        if (gone == null) return Group.result(0, "Choose the members first");
        for (String puid : gone.split(",")) {
            if (c.creatorPuid.equals(puid) || c.admins.contains(puid) && !c.creatorPuid.equals(admin)) return Group.result(0, "That member can't be removed");
        }
        for (String puid : gone.split(",")) {
            c.members.remove(puid);
            c.folderOf.remove(puid);
        }
        return Group.result(1, "Members removed");
    }
}
