package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's unsent reply drafts, one per key (a group, topic or note the reply is for). A draft is
 * read back as a map of GroupTopicReplyTable's column names to values.
 */
public class GroupTopicReplyDao {

    private static final Map<String, GroupTopicReplyDao> instances = new HashMap<>();

    private final GroupUserDbHelper helper;

    public static synchronized GroupTopicReplyDao getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        GroupTopicReplyDao dao = instances.get(key);
        if (dao == null) {
            dao = new GroupTopicReplyDao(GroupUserDbHelper.get(context, uid));
            instances.put(key, dao);
        }
        return dao;
    }

    private GroupTopicReplyDao(GroupUserDbHelper helper) {
        this.helper = helper;
    }

    /** Keeps the draft for key, replacing the one before it. */
    public synchronized void saveReply(String key, String replyContent, String atTo, String images) {
        ContentValues values = new ContentValues();
        values.put(GroupTopicReplyTable.groupIdColumn, key);
        values.put(GroupTopicReplyTable.replyContentColumn, replyContent);
        values.put(GroupTopicReplyTable.atToColumn, atTo);
        values.put(GroupTopicReplyTable.imagesColumn, images);
        values.put(GroupTopicReplyTable.updateTimeColumn, System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict(GroupTopicReplyTable.tableName, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The draft kept for key, or null when there is none. */
    public synchronized Map<String, String> findReply(String key) {
        if (key == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(GroupTopicReplyTable.tableName, GroupTopicReplyTable.columns,
                GroupTopicReplyTable.groupIdColumn + " = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (String column : GroupTopicReplyTable.columns) {
                map.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            return map;
        } finally {
            cursor.close();
        }
    }

    public synchronized void delete(String key) {
        if (key == null) {
            return;
        }
        helper.getWritableDatabase().delete(GroupTopicReplyTable.tableName,
                GroupTopicReplyTable.groupIdColumn + " = ?", new String[]{key});
    }
}
