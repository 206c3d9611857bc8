/*
 * Keeps one row per user and group in GroupMessageTipTable inside the shared MainDao database. A
 * single instance is bound to the application context, and its constructor creates the table
 * before any query runs. findTip reads a matching row into a GroupMessageTip, and hasTip only
 * tests whether such a row exists. insertTip adds a new row, while updateLastUpdateTime changes
 * only the time of a row that already exists and returns false when none matches.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;

import app.database.MainDao;

/**
 * The per-account record of when each group last showed new-topic tips (GroupMessageTipTable),
 * which GroupManager reads to tell new topics from seen ones.
 */
public class GroupMessageTipDao extends MainDao {

    public static GroupMessageTipDao instance;

    public static synchronized GroupMessageTipDao getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the long-lived singleton never holds on to
            // an activity.
            instance = new GroupMessageTipDao(context.getApplicationContext());
        }
        return instance;
    }

    public GroupMessageTipDao(Context context) {
        super(context);
        // The table is created at construction, so every later read or write finds it in place.
        DaoHelper.createTable(database.getWriteDatabase(), new GroupMessageTipTable(), GroupMessageTipTable.tableName);
    }

    public boolean hasTip(String uid, String groupId) {
        return findTip(uid, groupId) != null;
    }

    public GroupMessageTip findTip(String uid, String groupId) {
        SQLiteDatabase db = database.getReadDatabase();
        // Rows are matched on both user and group; if more than one row matches, only the first is
        // read.
        Cursor cursor = db.query(GroupMessageTipTable.tableName, GroupMessageTipTable.columns,
                GroupMessageTipTable.userIdColumn + " = ? and " + GroupMessageTipTable.groupIdColumn + " = ?",
                new String[]{uid, groupId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GroupMessageTip tip = new GroupMessageTip();
            // Columns are read by position, so indices 0 to 4 must follow the order of
            // GroupMessageTipTable.columns: user, group, bbs id, last update time, suppress flag.
            tip.setUserId(cursor.getString(0));
            tip.setGroupId(cursor.getString(1));
            tip.setGroupBBSId(cursor.getString(2));
            tip.setLastUpdateTime(cursor.getLong(3));
            tip.setSuppressTip(cursor.getInt(4));
            return tip;
        } finally {
            // The finally block closes the cursor on both paths, including the early null return
            // when nothing matched.
            cursor.close();
        }
    }

    public boolean insertTip(GroupMessageTip tip) {
        ContentValues cv = new ContentValues();
        cv.put(GroupMessageTipTable.userIdColumn, tip.getUserId());
        cv.put(GroupMessageTipTable.groupIdColumn, tip.getGroupId());
        cv.put(GroupMessageTipTable.groupBbsIdColumn, tip.getGroupBBSId());
        cv.put(GroupMessageTipTable.lastUpdateTimeColumn, tip.getLastUpdateTime());
        cv.put(GroupMessageTipTable.suppressTipColumn, tip.getSuppressTip());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive id becomes
        // true.
        return database.getWriteDatabase().insert(GroupMessageTipTable.tableName, null, cv) > 0;
    }

    public boolean updateLastUpdateTime(String uid, String groupId, long lastUpdateTime) {
        ContentValues cv = new ContentValues();
        cv.put(GroupMessageTipTable.lastUpdateTimeColumn, lastUpdateTime);
        // update returns the number of rows changed, so the result is false when the user has no
        // row for this group yet.
        return database.getWriteDatabase().update(GroupMessageTipTable.tableName, cv,
                GroupMessageTipTable.userIdColumn + " = ? and " + GroupMessageTipTable.groupIdColumn + " = ?",
                new String[]{uid, groupId}) > 0;
    }
}
