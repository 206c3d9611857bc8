/*
 * Keeps one dao per uid, each sharing that user's GroupUserDbHelper database. The constructor
 * creates TopicFolderUnreadDao2's table there through DaoHelper, because
 * GroupUserDbHelper.onCreate does not build it. save updates rows by folder id and inserts only
 * when none matched. getByFolderId reads a row back and deleteByFolderId removes it; each of the
 * three methods locates rows by folder id alone.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.mobile.group.TopicFolderUnreadMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's read marks of topic folders (table TopicFolderUnreadDao2): when each folder was last
 * seen and whether its unread reminder is switched off. Kept in the user's group database.
 */
public class TopicFolderUnreadDao {
    /**
     * Daos are cached by uid, with "" standing for null, so each user's table is created only once
     * per process.
     */
    private static final Map<String, TopicFolderUnreadDao> instances = new HashMap<>();
    private final GroupUserDbHelper helper;

    public static synchronized TopicFolderUnreadDao getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        TopicFolderUnreadDao dao = instances.get(key);
        if (dao == null) {
            // The helper receives the normalised key, which maps to the same file a null uid
            // would.
            dao = new TopicFolderUnreadDao(GroupUserDbHelper.get(context, key));
            instances.put(key, dao);
        }
        return dao;
    }

    private TopicFolderUnreadDao(GroupUserDbHelper helper) {
        this.helper = helper;
        // The table is created here because the helper's onCreate builds only the reply and
        // unread-message tables.
        DaoHelper.createTable(helper.getWritableDatabase(), new TopicFolderUnreadDao2(), TopicFolderUnreadDao2.TABLE_NAME);
    }

    /** Inserts or replaces the record of the message's folder. */
    public boolean save(TopicFolderUnreadMessage message) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TopicFolderUnreadDao2.GROUP_ID, message.getGroupId());
        cv.put(TopicFolderUnreadDao2.FOLDER_ID, message.getFolderId());
        cv.put(TopicFolderUnreadDao2.UID, message.getUid());
        cv.put(TopicFolderUnreadDao2.LAST_UPDATE_TIME, message.getLastUpdateTime());
        cv.put(TopicFolderUnreadDao2.IS_CANCEL_UNREAD_MSG_REMIND, message.isCancelUnreadMsgRemind() ? 1 : 0);
        // Every row with this folder id is overwritten, including its group id and uid. Any match
        // returns true without inserting.
        if (db.update(TopicFolderUnreadDao2.TABLE_NAME, cv, TopicFolderUnreadDao2.FOLDER_ID + " = ?",
                new String[]{message.getFolderId()}) > 0) {
            return true;
        }
        // insert returns -1 on failure, so any other row id counts as success.
        return db.insert(TopicFolderUnreadDao2.TABLE_NAME, null, cv) != -1;
    }

    public TopicFolderUnreadMessage getByFolderId(String folderId) {
        Cursor cursor = helper.getReadableDatabase().query(TopicFolderUnreadDao2.TABLE_NAME, TopicFolderUnreadDao2.COLUMNS,
                TopicFolderUnreadDao2.FOLDER_ID + " = ?", new String[]{folderId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TopicFolderUnreadMessage message = new TopicFolderUnreadMessage();
            // Columns are read by position, so COLUMNS must list group, folder, uid, time and flag
            // in that order.
            message.setGroupId(cursor.getString(0));
            message.setFolderId(cursor.getString(1));
            message.setUid(cursor.getString(2));
            message.setLastUpdateTime(cursor.getLong(3));
            // Only the value 1 reads as cancelled, matching the 1 or 0 that save writes.
            message.setCancelUnreadMsgRemind(cursor.getInt(4) == 1);
            return message;
        } finally {
            cursor.close();
        }
    }

    public boolean deleteByFolderId(String folderId) {
        // Returns true only when at least one row was removed.
        return helper.getWritableDatabase().delete(TopicFolderUnreadDao2.TABLE_NAME,
                TopicFolderUnreadDao2.FOLDER_ID + " = ?", new String[]{folderId}) > 0;
    }
}
