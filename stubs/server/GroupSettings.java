/*
 * Stand-in for the group server's settings (group-api.example apis/circle/updateCircle and updateCircleExtend; the name
 * and introduction, group.example apis/group/updateCircleWithParams): a
 * group's managers switch its settings (lock_add: only managers post; onlyManagerReply: only managers reply;
 * check: joining needs a manager's approval; and the others the permission and manage pages send), kept with the group
 * and sent back with it, and when its invite code stops holding (group.example apis/data/updateData expireTime, with the
 * switches it sends too); the group's chat (groupyd.service.example apis/chatgroup/createFromGroup), an IM group of its members,
 * and the groups of given chats or of all the user's chats (group.example apis/group/circlesByGroupChat, circlesGroupChat).
 */
package server;

import java.util.Map;

final class GroupSettings {

    private GroupSettings() {
    }

    static void register() {
        Backend.route("group-api.example/apis/circle/updateCircle", GroupSettings::update);
        Backend.route("group-api.example/apis/circle/updateCircleExtend", GroupSettings::update);
        Backend.route("group.example/apis/data/updateData", GroupSettings::update);
        Backend.route("group.example/apis/group/updateCircleWithParams", GroupSettings::rename);
        Backend.route("groupyd.service.example/apis/chatgroup/createFromGroup", GroupSettings::chat);
        Backend.route("group.example/apis/group/circlesByGroupChat", GroupSettings::circlesOfChats);
        Backend.route("group.example/apis/group/circlesGroupChat", GroupSettings::circlesOfChats);
    }

    /**
     * The groups whose chats are among the IM groups asked for (groupChatIds, comma-joined; a chat of no group has none),
     * or with none asked for, the groups with a chat that the signed-in user is a member of.
     */
    static Object circlesOfChats(Backend.Request r) {
        String asked = r.param("groupChatIds");
        java.util.List<String> ids = asked == null ? null : java.util.Arrays.asList(asked.split(","));
        Account.User user = Account.signedIn(r);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Group.Circle c : Group.CIRCLES.values()) {
            if (c.chatId.isEmpty() || (ids == null ? user == null || !c.members.containsKey(user.puid) : !ids.contains(c.chatId))) continue;
            com.google.gson.JsonObject info = new com.google.gson.JsonObject();
            info.addProperty("groupChatId", c.chatId);
            info.addProperty("chatId", c.chatId);
            info.addProperty("circleId", c.id);
            info.addProperty("circleName", c.name);
            list.add(info);
        }
        com.google.gson.JsonObject o = new com.google.gson.JsonObject(), data = new com.google.gson.JsonObject();
        data.add("list", list);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** A member (puid or uid) asks for the group's (bbsid or circleId) chat: made once, of its members, then the same one. */
    static Object chat(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        String puid = Group.first(r, "puid", "uid");
        if (!c.members.containsKey(puid)) return Group.result(0, "Join the group first");
        synchronized (c) {
            if (c.chatId.isEmpty()) c.chatId = Chat.newGroup(c.name, c.creatorPuid, new java.util.ArrayList<>(c.members.keySet()));
        }
        com.google.gson.JsonObject o = new com.google.gson.JsonObject(), data = new com.google.gson.JsonObject();
        data.addProperty("groupChatId", c.chatId);
        o.addProperty("result", 1);
        o.add("data", data);
        return o.toString();
    }

    /** A manager (puid or uid) sets the group's (bbsid or circleId) switches, each numeric parameter, or its invite code's end (expireTime, a later time). */
    static Object update(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(Group.first(r, "puid", "uid"))) return Group.result(0, "Only the group's managers change its settings");
        int changed = 0;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (java.util.Set.of("bbsid", "bbsId", "circleId", "puid", "uid").contains(e.getKey())) continue;
            if (e.getKey().equals("expireTime")) {
                if (!e.getValue().matches("\\d{1,18}") || Long.parseLong(e.getValue()) <= System.currentTimeMillis()) {
                    return Group.result(0, "The code must hold till a later time");
                }
                c.expireTime = Long.parseLong(e.getValue());
                changed++;
                continue;
            }
            if (!e.getValue().matches("-?\\d{1,9}")) continue; // a switch is a number; the request's other fields aren't settings
            if (e.getKey().equals("check")) c.isCheck = Integer.parseInt(e.getValue());
            else c.settings.put(e.getKey(), Integer.parseInt(e.getValue()));
            changed++;
        }
        return changed == 0 ? Group.result(0, "Nothing to change") : Group.result(1, "Saved");
    }

    /** A manager (puid) gives the group (bbsid or id) a new name or introduction (introduce). */
    static Object rename(Backend.Request r) {
        Group.Circle c = Group.byIds(r);
        if (c == null) return Group.result(0, "The group does not exist");
        if (!c.isManager(Group.first(r, "puid"))) return Group.result(0, "Only the group's managers rename it");
        String name = r.param("name"), introduce = r.param("introduce");
        if (name == null && introduce == null) return Group.result(0, "Nothing to change");
        if (name != null && name.trim().isEmpty()) return Group.result(0, "The name is empty");
        if (name != null) c.name = name.trim();
        if (introduce != null) c.introduce = introduce;
        return Group.result(1, "Saved");
    }

    /** Whether the setting is on for the group. */
    static boolean on(Group.Circle c, String name) {
        return c.settings.getOrDefault(name, 0) == 1;
    }
}
