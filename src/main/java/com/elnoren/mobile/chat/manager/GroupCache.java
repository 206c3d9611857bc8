/*
 * Caches chat groups as GroupWrapper objects keyed by group id, filled from the chat SDK's local
 * group list. loadGroups builds a new map on a retry job and swaps it in whole, so readers see the
 * old map or the complete new one. Methods that find the map null start a load and carry on
 * without waiting. getGroup2 also fetches a single missing group from the SDK. updateGroups swaps
 * cached wrappers into a caller's list.
 */
package com.elnoren.mobile.chat.manager;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import task.BackgroundWork;
import task.JobFactory;
import chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GroupCache {

    /**
     * Null until the first background load finishes, unless getGroup2 creates an empty map first.
     */
    public ConcurrentMap<String, GroupWrapper> groupMap;
    public static GroupCache instance;

    public static GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    /**
     * The first call starts a background load and returns an empty list while groupMap is still
     * null.
     */
    public List<GroupWrapper> getGroups() {
        if (groupMap == null) {
            loadGroups();
            return new ArrayList<GroupWrapper>();
        }
        // A copy of the current values, so later cache changes do not alter the returned list.
        return new ArrayList<GroupWrapper>(groupMap.values());
    }

    public GroupWrapper getGroup2(String groupId) {
        // An empty map also starts a reload, but the lookup below uses whatever map is present
        // now.
        if (null == groupMap || groupMap.isEmpty()) {
            loadGroups();
        }

        if (groupMap == null) {
            // loadGroups 在后台执行，此时 groupMap 可能仍为 null
            groupMap = new ConcurrentHashMap<String, GroupWrapper>();
        }

        GroupWrapper group = groupMap.get(groupId);
        // On a miss the SDK is asked directly and a found group is cached. The result is null if
        // the SDK has none. A later loadGroups replaces the map, keeping this entry only if the
        // SDK list includes it.
        if (group == null) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
            if (emGroup != null) {
                group = new GroupWrapper(emGroup);
                groupMap.put(group.getGroupId(), group);
            }
        }
        return group;
    }

    /**
     * Returns the number of groups left, or 0 when the map was never loaded.
     */
    public int removeGroup(String groupId) {
        int result = 0;
        if (groupMap != null) {
            groupMap.remove(groupId);
            result = groupMap.size();
        }
        return result;
    }

    public void loadGroups() {
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                ConcurrentMap<String, GroupWrapper> tempMap = new ConcurrentHashMap<String, GroupWrapper>();
                List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
                if (groups != null) {
                    for (EMGroup group : groups) {
                        final GroupWrapper groupWrapper = new GroupWrapper(group);
                        tempMap.put(groupWrapper.getGroupId(), groupWrapper);
                    }
                }
                // The map is assigned only after it is fully built, so no reader sees a
                // half-filled map.
                groupMap = tempMap;
                return null;
            }
        }).execute();
    }

    /**
     * loadGroups runs in the background, so the replacement below uses the map from before this
     * call. Example: caller list [A, B] with a cached A' of the same id becomes [A', B]. If the
     * map is still null, nothing is replaced.
     */
    public void updateGroups(List<GroupWrapper> emGroupList) {
        loadGroups();
        if (emGroupList == null || groupMap == null) {
            return;
        }
        for (int i = 0; i < emGroupList.size(); i++) {
            GroupWrapper emGroup = emGroupList.get(i);
            for (GroupWrapper groupWrapper : groupMap.values()) {
                if (TextUtils.equals(emGroup.getGroupId(), groupWrapper.getGroupId())) {
                    emGroupList.remove(i);
                    emGroupList.add(i, groupWrapper);
                    break;
                }
            }
        }
    }

    public void addGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        GroupWrapper groupWrapper = new GroupWrapper(group);
        putGroup(groupWrapper);
    }

    public void addGroupById(String groupId) {

        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group != null) {
            addGroup(group);
        }

    }

    /**
     * When the map is null the wrapper is dropped and only a load starts; it appears later only if
     * the SDK lists that group. Wrappers without an EMGroup are ignored.
     */
    public void putGroup(GroupWrapper groupWrapper) {
        if (groupMap == null) {
            loadGroups();
            return;
        }
        if (groupWrapper != null && groupWrapper.getEmGroup() != null) {
            groupMap.put(groupWrapper.getGroupId(), groupWrapper);
        }
    }

}
