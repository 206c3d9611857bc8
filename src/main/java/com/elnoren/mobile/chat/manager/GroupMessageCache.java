/*
 * Keeps, for each group id, a list of message ids in a static in-memory list and mirrors it into
 * shared preferences as one JSON string. The list is read from preferences once, when the first
 * instance is built. Each mutating call (addMsg, removeGroup, removeMsg) edits the list in place
 * and then rewrites the whole JSON when something changed. Reads hand out the records' live lists,
 * so a caller that edits a returned list changes the cache without saving it.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.SharedPrefsUtils;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

// 缓存创建的群组及群组发送的消息ids
public class GroupMessageCache extends BaseManager {
    public static final String groupsKey = "SP_KEY_GROUPS_PUBLIC";

    /**
     * Created lazily by getInstance from the application context, so the singleton never holds on
     * to an activity.
     */
    public static GroupMessageCache instance;
    /**
     * Static, so it is shared by every instance; loadGroups only fills it while it is still null.
     */
    public static List<GroupRecord> groups;

    public static GroupMessageCache getInstance(Context mContext) {
        if (instance == null) {
            instance = new GroupMessageCache(mContext.getApplicationContext());
        }
        return instance;
    }

    public GroupMessageCache(Context mContext) {
        super(mContext);
        loadGroups();
    }

    public final void loadGroups() {
        // Only the first call reads preferences; later calls keep the in-memory list. A missing or
        // empty value leaves an empty list, and a JSON null parse result adds nothing.
        if (groups == null) {
            groups = new ArrayList<>();
            String groupsJson = SharedPrefsUtils.getString6(context, groupsKey, "");
            if (!TextUtils.isEmpty(groupsJson)) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // GroupRecord objects rather than maps.
                TypeToken<ArrayList<GroupRecord>> listToken = new TypeToken<ArrayList<GroupRecord>>() {
                };
                List<GroupRecord> groupRecords = GsonHolder.gson().fromJson(groupsJson, listToken.getType());
                if (groupRecords != null) {
                    groups.addAll(groupRecords);
                }
            }
        }
    }

    /**
     * 缓存群ID及该群发送的消息ID，并同步存入sp中。
     */
    public synchronized void addMsg(String groupId, String msgId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        // Appends to the first record whose id matches, and creates a record only when none does,
        // so group ids stay unique. The message id is appended even if it is already present.
        for (GroupRecord record : groups) {
            if (record != null && groupId.equals(record.getGroupId())) {
                record.addMsgId(msgId);
                saveGroups();
                return;
            }
        }

        GroupRecord record = new GroupRecord();
        record.setGroupId(groupId);
        record.addMsgId(msgId);
        groups.add(record);
        saveGroups();
    }

    public synchronized void removeGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;

        for (GroupRecord record : groups) {
            if (record != null && groupId.equals(record.getGroupId())) {
                // Returning right after the removal keeps the for-each loop from advancing over
                // the list it just changed.
                groups.remove(record);
                saveGroups();
                return;
            }
        }
    }

    /**
     * Returns the record's live list, or null for an empty id or an unknown group; a known group
     * with no ids gets a new empty list attached to its record.
     */
    public List<String> getMsgIds(String groupId) {
        if (TextUtils.isEmpty(groupId)) return null;

        for (GroupRecord record : groups) {
            if (record != null && groupId.equals(record.getGroupId())) {
                return record.getMsgIds();
            }
        }

        return null;
    }

    public String getLastMsgId(String groupId) {
        List<String> msgIds = getMsgIds(groupId);
        if (msgIds != null && !msgIds.isEmpty()) {
            // The most recently appended id, e.g. [a, b, c] gives c.
            return msgIds.get(msgIds.size() - 1);
        }
        return null;
    }

    public synchronized boolean removeMsg(String groupId, String msgId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) return false;

        // Works on the live list from getMsgIds, so removing the first matching id edits the
        // record directly before the save.
        List<String> msgIds = getMsgIds(groupId);
        if (msgIds != null && !msgIds.isEmpty()) {
            for (int i = 0; i < msgIds.size(); i++) {
                if (msgId.equals(msgIds.get(i))) {
                    msgIds.remove(i);
                    saveGroups();
                    return true;
                }
            }
        }
        return false;
    }

    public void saveGroups() {
        // The full list is serialized on every save, so the cost grows with the number of groups
        // and ids stored.
        String json = GsonHolder.gson().toJson(groups);
        SharedPrefsUtils.putString2(context, groupsKey, json);
    }

    public class GroupRecord {
        public String groupId;
        public List<String> msgIds; //消息ID列表

        public void addMsgId(String msgId) {
            if (msgIds == null) {
                msgIds = new ArrayList<>();
            }
            msgIds.add(msgId);
        }

        public String getGroupId() {
            return groupId;
        }

        public List<String> getMsgIds() {
            if (msgIds == null) {
                msgIds = new ArrayList<>();
            }
            return msgIds;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }


}
