/*
 * Keeps, for each group id, an ordered list of message ids and stores the whole list as one JSON
 * string in shared preferences under STORAGE_KEY. A single instance is reached through
 * getInstance, and it starts loading stored data on a background thread as soon as it is built.
 * Because that load runs asynchronously, the list may still be empty right after construction. The
 * add and remove methods look up the group by id, change its id list in place and then rewrite the
 * full JSON through saveGroups. The lookups read the shared static list without locking.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.SharedPrefsUtils;

import app.content.GsonHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 提到我的消息群组管理器
 */
public class AtMeChatGroupManager extends BaseManager {
    /**
     * Key for the single JSON array that holds every group, so each save replaces the whole stored
     * value.
     */
    public static final String STORAGE_KEY = "AtMeChatGroups";
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    public static volatile AtMeChatGroupManager instance;
    /**
     * A copy-on-write list gives each for-each loop a snapshot, so removeGroup can remove an entry
     * mid-loop and the background load can add entries without ConcurrentModificationException.
     */
    public static List<AtMeChatGroup> groups = new CopyOnWriteArrayList<>();

    public AtMeChatGroupManager(Context context) {
        super(context);
        loadGroups();
    }

    /**
     * Double-checked locking builds one instance, passing the application context so the singleton
     * never holds an Activity.
     */
    public static AtMeChatGroupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AtMeChatGroupManager.class) {
                if (instance == null) {
                    instance = new AtMeChatGroupManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The first group whose id matches gets the message id appended; otherwise a new group is
     * created. No duplicate check is made, so adding "m1" twice to group "g" gives ["m1","m1"]. An
     * empty group id is ignored, but a null message id is still stored.
     */
    public synchronized void addMessage(String groupId, String messageId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Null entries are skipped because they can come back from stored JSON.
        for (AtMeChatGroup g : groups) {
            if (g == null) {
                continue;
            }
            String gId = g.getGroupId();
            if (groupId.equals(gId)) {
                g.addMessageId(messageId);
                saveGroups();
                return;
            }
        }

        // 新建一个
        AtMeChatGroup atMeChatGroup = new AtMeChatGroup();
        atMeChatGroup.setGroupId(groupId);
        atMeChatGroup.addMessageId(messageId);
        // A new group goes to the end of the list, after any groups already loaded.
        groups.add(atMeChatGroup);
        saveGroups();


    }

    /**
     * Removes only the first group with this id and saves; if nothing matches, nothing is written.
     */
    public synchronized void removeGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        for (AtMeChatGroup g : groups) {
            if ((g == null)) {
                continue;
            }
            String gId = g.getGroupId();
            if (groupId.equals(gId)) {
                groups.remove(g);
                saveGroups();
                break;
            }
        }

    }

    /**
     * Returns the group's own list rather than a copy, so callers such as removeMessage change the
     * stored data through it. The result is null for an empty or unknown id, and a non-null,
     * possibly empty list for a known group.
     */
    public List<String> getMessageIds(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        for (AtMeChatGroup g : groups) {
            if (g == null) {
                continue;
            }
            String gId = g.getGroupId();
            if (groupId.equals(gId)) {
                return g.getMessageIds();
            }
        }
        return null;
    }

    /**
     * The last element is the most recently added id: for ["a","b"] it returns "b". It returns
     * null when the group is unknown or has no ids.
     */
    public String getLastMessageId(String groupId) {
        String lastMessageId = null;
        List<String> messageIds = getMessageIds(groupId);
        if (messageIds != null && !messageIds.isEmpty()) {
            lastMessageId = messageIds.get(messageIds.size() - 1);
        }
        return lastMessageId;
    }

    /**
     * Stored entries are appended to, not swapped in for, the current list, so every call adds
     * another copy of them. The TypeToken carries the generic ArrayList<AtMeChatGroup> type to
     * Gson.
     */
    public final void loadGroups() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = SharedPrefsUtils.getString6(context, STORAGE_KEY, "");
                if (!TextUtils.isEmpty(json)) {
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<AtMeChatGroup>>() {
                    }.getType();
                    List<AtMeChatGroup> atMeChatGroups = GsonHolder.gson().fromJson(json, type);
                    if (atMeChatGroups != null) {
                        groups.addAll(atMeChatGroups);
                    }
                }
            }
        }).start();
    }

    // 移除某个群下面的mes id
    public boolean removeMessage(String groupId, String messageId) {
        // Both ids must be non-empty. The method returns true only when a match was removed and
        // saved.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(messageId)) {
            return false;
        }
        List<String> lists = getMessageIds(groupId);
        if (lists != null && !lists.isEmpty()) {
            for (int i = 0; i < lists.size(); i++) {
                if (messageId.equals(lists.get(i))) {
                    // The index overload removes by position, and returning at once means the
                    // shifted indices are never revisited. Only the first occurrence goes.
                    lists.remove(i);
                    saveGroups();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Serializes every group on each change. This method is not synchronized itself; it relies on
     * its callers for ordering.
     */
    public void saveGroups() {
        String json = GsonHolder.gson().toJson(groups);
        SharedPrefsUtils.putString2(context, STORAGE_KEY, json);
    }

    /**
     * Gson writes and reads the three public fields below as one stored group.
     */
    public class AtMeChatGroup {
        public String groupId;
        public List<String> messageIds;
        /**
         * Moved into the id list by getMessageIds only when that list is empty, and then cleared.
         * For example, with no ids and pendingMessageId "m1", the first read returns ["m1"] and
         * the field becomes null. That change reaches storage only at the next save.
         */
        public String pendingMessageId;

        /**
         * The list is created lazily because a group read from JSON may have no list.
         */
        public void addMessageId(String messageId) {
            if (messageIds == null) {
                messageIds = new ArrayList<>();
            }
            messageIds.add(messageId);
        }

        public String getGroupId() {
            return groupId;
        }

        public List<String> getMessageIds() {
            if (messageIds == null) {
                messageIds = new ArrayList<>();
            }
            if (messageIds.isEmpty() && !TextUtils.isEmpty(pendingMessageId)) {
                messageIds.add(pendingMessageId);
                pendingMessageId = null;
            }
            return messageIds;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Keeps the caller's list itself, so later changes made through either reference are
         * shared.
         */
        public void setMessageIds(List<String> messageIds) {
            this.messageIds = messageIds;
        }
    }
}
