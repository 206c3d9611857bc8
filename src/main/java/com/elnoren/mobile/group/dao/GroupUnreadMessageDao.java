/*
 * Stores one row per group in GroupUnreadMessageDao2's table, inside the database of the user that
 * GroupUserDbHelper opens. getInstance hands out one dao per uid, and a null uid shares the ""
 * key. saveMessage replaces a group's row by deleting and then inserting, but first reads the old
 * remind switch through isRemindEnabled so that a hint switched off stays off. setRemind updates
 * the switch, or inserts a bare row with time 0 when the group has no row yet. All public methods
 * are synchronized on the instance, so the read, delete and insert in saveMessage do not
 * interleave with other calls on it.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.group.GroupUnreadMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's groups' read marks (the update time of the group when it was last opened) and
 * whether the red unread hint is switched off for a group (isCancelUnreadMsgRemind 1).
 */
public class GroupUnreadMessageDao {

    /**
     * Daos are cached by uid, with "" standing for null, so each user's dao and database helper
     * are created only once.
     */
    private static final Map<String, GroupUnreadMessageDao> instances = new HashMap<>();

    private final GroupUserDbHelper helper;

    public static synchronized GroupUnreadMessageDao getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        GroupUnreadMessageDao dao = instances.get(key);
        if (dao == null) {
            dao = new GroupUnreadMessageDao(GroupUserDbHelper.get(context, uid));
            instances.put(key, dao);
        }
        return dao;
    }

    private GroupUnreadMessageDao(GroupUserDbHelper helper) {
        this.helper = helper;
    }

    private static final String WHERE_GROUP = GroupUnreadMessageDao2.GROUP_ID + " = ?";

    /** Stores the group's read mark; a remind switch set before is kept. */
    public synchronized void saveMessage(GroupUnreadMessage message) {
        if (message == null || message.getGroupId() == null) {
            return;
        }
        // Example: the message carries false, but the stored row has flag 1, so isRemindEnabled
        // gives false and 1 is written again. Only setRemind(groupId, false) can turn the hint
        // back on.
        boolean cancel = message.isCancelUnreadMsgRemind() || !isRemindEnabled(message.getGroupId());
        ContentValues values = new ContentValues();
        values.put(GroupUnreadMessageDao2.GROUP_ID, message.getGroupId());
        values.put(GroupUnreadMessageDao2.GROUP_NAME, message.getGroupName());
        values.put(GroupUnreadMessageDao2.LAST_UPDATE_TIME, message.getLastUpdateTime());
        values.put(GroupUnreadMessageDao2.IS_CANCEL_UNREAD_MSG_REMIND, cancel ? 1 : 0);
        // The delete must come after the isRemindEnabled read, or the old flag would already be
        // gone. Deleting before inserting leaves the group with a single row.
        deleteByGroupId(message.getGroupId());
        helper.getWritableDatabase().insert(GroupUnreadMessageDao2.TABLE_NAME, null, values);
    }

    public synchronized void deleteByGroupId(String groupId) {
        if (groupId == null) {
            return;
        }
        helper.getWritableDatabase().delete(GroupUnreadMessageDao2.TABLE_NAME, WHERE_GROUP, new String[]{groupId});
    }

    /** True unless the red unread hint was switched off for the group. */
    public synchronized boolean isRemindEnabled(String groupId) {
        if (groupId == null) {
            return true;
        }
        Cursor cursor = helper.getReadableDatabase().query(GroupUnreadMessageDao2.TABLE_NAME,
                new String[]{GroupUnreadMessageDao2.IS_CANCEL_UNREAD_MSG_REMIND}, WHERE_GROUP, new String[]{groupId},
                null, null, null);
        try {
            // No row gives true, a row holding 0 gives true, and any other value gives false.
            return !cursor.moveToFirst() || cursor.getInt(0) == 0;
        } finally {
            cursor.close();
        }
    }

    /** Switches the group's red unread hint off (cancelRemind true) or on again. */
    public synchronized void setRemind(String groupId, boolean cancelRemind) {
        if (groupId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(GroupUnreadMessageDao2.IS_CANCEL_UNREAD_MSG_REMIND, cancelRemind ? 1 : 0);
        int rows = helper.getWritableDatabase().update(GroupUnreadMessageDao2.TABLE_NAME, values, WHERE_GROUP,
                new String[]{groupId});
        // Zero updated rows means the group has no row yet. A row is inserted with time 0 and no
        // name, and the switch survives the next saveMessage because that method carries the flag
        // forward.
        if (rows == 0) {
            values.put(GroupUnreadMessageDao2.GROUP_ID, groupId);
            values.put(GroupUnreadMessageDao2.LAST_UPDATE_TIME, 0L);
            helper.getWritableDatabase().insert(GroupUnreadMessageDao2.TABLE_NAME, null, values);
        }
    }
}
