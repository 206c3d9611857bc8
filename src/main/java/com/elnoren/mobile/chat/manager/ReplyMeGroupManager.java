/*
 * Keeps, per group id, an ordered list of message ids and persists all of them as a single JSON
 * string in shared preferences. The list is static and loaded once, when the first instance is
 * constructed. Each change made through the synchronized add and remove methods rewrites the whole
 * stored string through saveGroups. Reads through getMsgIds and getLastMsgId scan the same list
 * without locking.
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

public class ReplyMeGroupManager extends BaseManager {
    public static final String KEY_REPLY_ME_GROUPS = "ReplyMeChatGroups";
    public static ReplyMeGroupManager instance;
    /**
     * Static and shared across instances. loadGroups fills it only while it is null.
     */
    public static List<ReplyMeGroup> replyMeGroups;

    public static ReplyMeGroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReplyMeGroupManager(context.getApplicationContext());
        }
        return instance;
    }

    public ReplyMeGroupManager(Context context) {
        super(context);
        loadGroups();
    }

    public class ReplyMeGroup {
        public String groupId;
        public List<String> msgIds;

        /**
         * Appends without checking for duplicates, so the same message id can appear more than
         * once.
         */
        public void addMsgId(String msgId) {
            if (msgIds == null) {
                msgIds = new ArrayList<>();
            }
            msgIds.add(msgId);
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Never returns null. It creates and keeps an empty list when none exists.
         */
        public List<String> getMsgIds() {
            if(msgIds==null){
                msgIds = new ArrayList<>();
            }
            return msgIds;
        }
    }

    /**
     * Appends to the first group with a matching id, or creates a new group at the end of the
     * list, then persists. An empty group id is ignored.
     */
    public synchronized void addMsgId(String groupId, String msgId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        for (ReplyMeGroup group : replyMeGroups) {
            if (group != null && groupId.equals(group.getGroupId())) {
                group.addMsgId(msgId);
                saveGroups();
                return;
            }
        }
        ReplyMeGroup group = new ReplyMeGroup();
        group.setGroupId(groupId);
        group.addMsgId(msgId);
        replyMeGroups.add(group);
        saveGroups();
    }

    public synchronized void removeGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        for (ReplyMeGroup group : replyMeGroups) {
            if (group != null && groupId.equals(group.getGroupId())) {
                // Removing inside the for-each loop is followed by an immediate return, so the
                // iterator is never advanced after the change.
                replyMeGroups.remove(group);
                saveGroups();
                return;
            }
        }
    }
    /**
     * The last element is the most recently added id, because addMsgId appends.
     */
    public String getLastMsgId(String groupId) {
        List<String> msgIds = getMsgIds(groupId);
        if(msgIds == null || msgIds.isEmpty()){
            return null;
        }
        return msgIds.get(msgIds.size() - 1);
    }

    /**
     * Returns the live list of the first matching group, so changes a caller makes are stored only
     * at the next saveGroups. Returns null for an empty or unknown group id.
     */
    public List<String> getMsgIds(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        for (ReplyMeGroup group : replyMeGroups) {
            if (group != null && groupId.equals(group.getGroupId())) {
                return group.getMsgIds();
            }
        }
        return null;
    }

    /**
     * Runs only while the static list is null, so later instances keep the in-memory state instead
     * of rereading preferences.
     */
    public final void loadGroups() {
        if (replyMeGroups == null) {
            replyMeGroups = new ArrayList<>();
            // An empty string, which is the default when the key is absent, leaves the list empty.
            String strJson = SharedPrefsUtils.getString6(context, KEY_REPLY_ME_GROUPS, "");
            if (!TextUtils.isEmpty(strJson)) {
                Type listType = new com.google.gson.reflect.TypeToken<ArrayList<ReplyMeGroup>>() {
                }.getType();
                List<ReplyMeGroup> list = GsonHolder.gson().fromJson(strJson, listType);
                if (list != null) {
                    replyMeGroups.addAll(list);
                }
            }

        }
    }

    /**
     * Removes only the first occurrence of the id and persists. Returns true only if something was
     * removed.
     */
    public synchronized boolean removeMsgId(String groupId, String msgId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) {
            return false;
        }
        List<String> msgIds = getMsgIds(groupId);
        if (msgIds == null || msgIds.isEmpty()) {
            return false;
        }
        for (int i = 0; i < msgIds.size(); i++) {
            if (msgId.equals(msgIds.get(i))) {
                msgIds.remove(i);
                saveGroups();
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the whole list on every change; it is not synchronized, so callers should hold the
     * manager's lock to avoid racing with the writers.
     */
    public void saveGroups() {
        String strJson = GsonHolder.gson().toJson(replyMeGroups);
        SharedPrefsUtils.putString2(context, KEY_REPLY_ME_GROUPS, strJson);
    }

}
