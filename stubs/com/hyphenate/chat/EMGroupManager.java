// Stand-in for the Easemob IM SDK (com.hyphenate): groups of the signed-in account, kept in EMStore; owner and
// admin rules are checked here, changes are told to the group listeners and handed to the IM server
// (EMServerGroups), from which the groups the app's server makes are read.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private final EMClient client;
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    public EMGroup getGroup(String groupId) {
        synchronized (EMStore.class) {
            return groupId == null ? null : EMStore.GROUPS.get(groupId);
        }
    }

    public List<EMGroup> getAllGroups() {
        List<EMGroup> out = new ArrayList<>();
        synchronized (EMStore.class) {
            for (EMGroup g : EMStore.GROUPS.values()) {
                if (g.has(client.getCurrentUser())) {
                    out.add(g);
                }
            }
        }
        return out;
    }

    /**
     * Empty here; the SDK loads the saved groups from its local database.
     */
    public void loadAllGroups() {
    }

    /**
     * A failed fetch is dropped and the stored groups are returned; the SDK throws
     * HyphenateException instead.
     */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        if (client.getCurrentUser() != null) {
            EMServerGroups.fetchJoined(client.getCurrentUser());
        }
        return getAllGroups();
    }

    private EMGroup need(String groupId) throws HyphenateException {
        EMGroup g = getGroup(groupId);
        if (g == null) {
            throw new HyphenateException(EMClient.ERROR_GROUP_INVALID_ID, "group " + groupId + " not found");
        }
        return g;
    }

    private void needOwner(EMGroup g) throws HyphenateException {
        if (g.getOwner() == null || !g.getOwner().equals(client.getCurrentUser())) {
            throw new HyphenateException(EMClient.ERROR_GROUP_PERMISSION_DENIED, "only the owner may do this");
        }
    }

    private void needAdmin(EMGroup g) throws HyphenateException {
        if (!g.getAdminList().contains(client.getCurrentUser())) {
            needOwner(g);
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        EMGroup g = need(groupId);
        needOwner(g);
        synchronized (EMStore.class) {
            EMStore.GROUPS.remove(groupId);
        }
        // EMServerGroups.save drops server failures, so nothing is thrown for them; the SDK throws
        // HyphenateException when the request fails.
        EMServerGroups.save(g, true);
        for (EMGroupChangeListener l : listeners) {
            l.onGroupDestroyed(groupId, g.getGroupName());
        }
    }

    /**
     * Works and calls back on the caller's thread; the SDK does this on a background thread.
     */
    public void asyncDestroyGroup(String groupId, EMCallBack callback) {
        try {
            destroyGroup(groupId);
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
        }
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        EMGroup g = need(groupId);
        String me = client.getCurrentUser();
        if (me != null && me.equals(g.getOwner())) {
            throw new HyphenateException(EMClient.ERROR_GROUP_PERMISSION_DENIED, "the owner can't leave the group");
        }
        synchronized (g) {
            g.members.remove(me);
            g.admins.remove(me);
        }
        EMServerGroups.save(g, false);
        for (EMGroupChangeListener l : listeners) {
            l.onMemberExited(groupId, me);
        }
    }

    public void asyncLeaveGroup(String groupId, EMCallBack callback) {
        try {
            leaveGroup(groupId);
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
        }
    }

    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        EMGroup g = need(groupId);
        needOwner(g);
        if (!g.has(admin)) {
            throw new HyphenateException(EMClient.ERROR_GROUP_MEMBERS_NOT_FOUND, admin + " is not a member");
        }
        synchronized (g) {
            g.admins.add(admin);
        }
        EMServerGroups.save(g, false);
        for (EMGroupChangeListener l : listeners) {
            l.onAdminAdded(groupId, admin);
        }
        return g;
    }

    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        EMGroup g = need(groupId);
        needOwner(g);
        synchronized (g) {
            g.admins.remove(admin);
        }
        EMServerGroups.save(g, false);
        for (EMGroupChangeListener l : listeners) {
            l.onAdminRemoved(groupId, admin);
        }
        return g;
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        EMGroup g = need(groupId);
        needOwner(g);
        if (!g.has(newOwner)) {
            throw new HyphenateException(EMClient.ERROR_GROUP_MEMBERS_NOT_FOUND, newOwner + " is not a member");
        }
        String old = g.getOwner();
        synchronized (g) {
            g.members.add(old);
            g.admins.remove(newOwner);
            g.owner = newOwner;
        }
        EMServerGroups.save(g, false);
        for (EMGroupChangeListener l : listeners) {
            l.onOwnerChanged(groupId, newOwner, old);
        }
        return g;
    }

    /**
     * The stored mute never ends; duration only feeds the expiry told to listeners, whereas the
     * SDK lifts a mute when it runs out.
     */
    public EMGroup muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        EMGroup g = need(groupId);
        needAdmin(g);
        synchronized (g) {
            g.mutes.addAll(members);
        }
        EMServerGroups.save(g, false);
        for (EMGroupChangeListener l : listeners) {
            l.onMuteListAdded(groupId, members, System.currentTimeMillis() + duration);
        }
        return g;
    }

    public EMGroup unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        EMGroup g = need(groupId);
        needAdmin(g);
        synchronized (g) {
            g.mutes.removeAll(members);
        }
        EMServerGroups.save(g, false);
        for (EMGroupChangeListener l : listeners) {
            l.onMuteListRemoved(groupId, members);
        }
        return g;
    }

    /** The group as the IM server holds it, kept in the store. */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        if (groupId != null) {
            EMServerGroups.fetch(groupId);
        }
        return need(groupId);
    }

    /**
     * fetchMembers is ignored here; in the SDK it decides whether the member list is fetched too.
     */
    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        return getGroupFromServer(groupId);
    }

    /** Muted members with the time their muting ends. */
    public java.util.Map<String, Long> fetchGroupMuteList(String groupId, int pageNum, int pageSize) throws HyphenateException {
        // pageNum and pageSize are ignored and each muted member maps to Long.MAX_VALUE; the SDK
        // returns one page with real expiry times.
        EMGroup g = need(groupId);
        java.util.Map<String, Long> out = new java.util.LinkedHashMap<>();
        synchronized (g) {
            for (String m : g.mutes) {
                out.put(m, Long.MAX_VALUE);
            }
        }
        return out;
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        EMGroup g = need(groupId);
        needAdmin(g);
        synchronized (g) {
            g.groupName = changedGroupName;
        }
        EMServerGroups.save(g, false);
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        EMGroup g = need(groupId);
        needAdmin(g);
        synchronized (g) {
            g.description = description;
        }
        EMServerGroups.save(g, false);
    }
}
