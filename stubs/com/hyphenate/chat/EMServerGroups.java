// Part of the Easemob IM stand-in (com.hyphenate): the IM server's side of chat groups, for the backend stand-in
// (stubs/server). The app's own server makes chat groups and changes their members on the IM server; here that
// puts them in the in-process store (EMStore), and the signed-in account's group listeners hear of it.
package com.hyphenate.chat;

import java.util.Collection;

public final class EMServerGroups {
    private EMServerGroups() {
    }

    /** Makes (or refreshes) a group; the owner is a member. */
    public static EMGroup createGroup(String groupId, String name, String description, String owner,
                                      Collection<String> members) {
        EMGroup g;
        synchronized (EMStore.class) {
            g = EMStore.GROUPS.get(groupId);
            if (g == null) {
                g = new EMGroup(groupId);
                EMStore.GROUPS.put(groupId, g);
            }
        }
        synchronized (g) {
            g.groupName = name;
            g.description = description;
            g.owner = owner;
            if (owner != null) {
                g.members.add(owner);
            }
        }
        addMembers(groupId, members);
        return g;
    }

    public static void addMembers(String groupId, Collection<String> members) {
        EMGroup g = EMClient.getInstance().groupManager().getGroup(groupId);
        if (g == null || members == null) {
            return;
        }
        for (String m : members) {
            boolean added;
            synchronized (g) {
                added = m != null && g.members.add(m);
            }
            if (added) {
                EMClient.getInstance().groupManager().memberJoined(groupId, m);
            }
        }
    }

    public static void removeMembers(String groupId, Collection<String> members) {
        EMGroup g = EMClient.getInstance().groupManager().getGroup(groupId);
        if (g == null || members == null) {
            return;
        }
        for (String m : members) {
            boolean removed;
            synchronized (g) {
                removed = m != null && !m.equals(g.owner) && g.members.remove(m);
                g.admins.remove(m);
            }
            if (removed) {
                EMClient.getInstance().groupManager().memberExited(groupId, m);
            }
        }
    }
}
