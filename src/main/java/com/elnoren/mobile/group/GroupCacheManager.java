package com.elnoren.mobile.group;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the groups the user has joined, by bbsid, and tells the registered screens when one changes.
 * clearCache() drops what is kept, so the next screen reloads groups from the server.
 */
public class GroupCacheManager {

    private static GroupCacheManager instance;

    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<GroupListener> observers = new ArrayList<>();

    public static synchronized GroupCacheManager getInstance() {
        if (instance == null) {
            instance = new GroupCacheManager();
        }
        return instance;
    }

    public synchronized void registerObserver(GroupListener listener) {
        if (listener != null && !observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public synchronized void unregisterObserver(GroupListener listener) {
        observers.remove(listener);
    }

    private static String keyOf(Group group) {
        if (group == null) {
            return null;
        }
        return !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : group.getId();
    }

    /** Keeps a newly joined group. */
    public void addGroup(Group group) {
        String key = keyOf(group);
        if (key == null) {
            return;
        }
        synchronized (this) {
            groups.put(key, group);
        }
    }

    /**
     * Stores the group's new state: a group the user no longer belongs to (status_join 0) leaves the
     * cache and the observers hear onGroupRemoved, otherwise they hear onGroupChanged.
     */
    public void updateGroup(Group group) {
        String key = keyOf(group);
        if (key == null) {
            return;
        }
        boolean removed;
        synchronized (this) {
            removed = group.getStatus_join() == 0;
            if (removed) {
                groups.remove(key);
            } else {
                groups.put(key, group);
            }
        }
        for (GroupListener listener : snapshot()) {
            if (removed) {
                listener.onGroupRemoved(group);
            } else {
                listener.onGroupChanged(group);
            }
        }
    }

    public void notifyGroupChanged(Group group, NotifyFrom from) {
        String key = keyOf(group);
        if (key != null) {
            synchronized (this) {
                if (groups.containsKey(key)) {
                    groups.put(key, group);
                }
            }
        }
        for (GroupListener listener : snapshot()) {
            listener.onGroupChanged(group, from);
        }
    }

    public synchronized void clearCache() {
        groups.clear();
    }

    private synchronized List<GroupListener> snapshot() {
        return new ArrayList<>(observers);
    }
}
