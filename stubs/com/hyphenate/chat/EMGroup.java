// Stand-in for the Easemob IM SDK (com.hyphenate): a chat group with its owner, admins, members and mute list.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMGroup {
    private final String groupId;
    String groupName;
    String description;
    String owner;
    String extension;
    int maxUserCount = 2000;
    final Set<String> members = new LinkedHashSet<>();
    final Set<String> admins = new LinkedHashSet<>();
    final Set<String> mutes = new LinkedHashSet<>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public String getExtension() {
        return extension;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    /** The members other than the owner. */
    public synchronized List<String> getMembers() {
        List<String> out = new ArrayList<>(members);
        out.remove(owner);
        return out;
    }

    /** Owner included. */
    public synchronized int getMemberCount() {
        Set<String> all = new LinkedHashSet<>(members);
        if (owner != null) {
            all.add(owner);
        }
        return all.size();
    }

    public synchronized List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    public synchronized List<String> getMuteList() {
        return new ArrayList<>(mutes);
    }

    synchronized boolean has(String user) {
        return user != null && (user.equals(owner) || members.contains(user));
    }

    @Override
    public String toString() {
        return groupName == null ? groupId : groupName;
    }
}
