/*
 * Caches chat group details per group id in a TimedCache. Misses are filled from the Hyphenate
 * group manager, and group updates refresh entries in place.
 */
package com.elnoren.mobile.chat.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.launch.TimedCache;
import chat.model.ChatGroupInfo;

public class GroupInfoCache extends TimedCache<String, ChatGroupInfo> {
    public static GroupInfoCache instance;

    public GroupInfoCache(int maxSize, int trimSize) {
        super(maxSize, trimSize);
    }

    /**
     * Created lazily on the first call with limits 2000 and 1500, then shared.
     */
    public static GroupInfoCache getInstance() {
        if (instance == null) {
            instance = new GroupInfoCache(2000, 1500);
        }
        return instance;
    }

    public ChatGroupInfo getGroupInfo(String groupId) {
        ChatGroupInfo info = get(groupId);
        if (info == null) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
            // An unknown group returns null and caches nothing, so the next lookup asks the SDK
            // again.
            if (emGroup == null) {
                return null;
            }
            info = new ChatGroupInfo();
            info.setFromEmGroup(emGroup);
            put(groupId, info);
        }
        return info;
    }

    public void updateGroup(EMGroup emGroup) {
        String groupId = emGroup.getGroupId();
        ChatGroupInfo info = get(groupId);
        if (info == null) {
            info = new ChatGroupInfo();
            put(groupId, info);
        }
        // Fills the cached object in place, so callers already holding it see the new values.
        info.setFromEmGroup(emGroup);
    }

}
