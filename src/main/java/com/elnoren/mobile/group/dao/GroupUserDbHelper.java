/*
 * Opens one SQLite file per uid, named "group_user_" + uid + ".db", with "group_user_.db" used for
 * a null uid. Each helper is cached so that every dao for the same user shares it. onCreate builds
 * the reply and unread tables from each table class's column names and types. onUpgrade only
 * reruns onCreate, and because the statements use IF NOT EXISTS, existing tables and rows stay as
 * they are.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per signed-in user for the group screens' own records: reply drafts
 * (GroupTopicReplyTable) and the groups' read marks and remind switches (GroupUnreadMessageDao2).
 */
class GroupUserDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this version triggers onUpgrade, which only adds tables that are missing.
     */
    private static final int DB_VERSION = 1;
    private static final Map<String, GroupUserDbHelper> helpers = new HashMap<>();

    static synchronized GroupUserDbHelper get(Context context, String uid) {
        String key = uid == null ? "" : uid;
        GroupUserDbHelper helper = helpers.get(key);
        if (helper == null) {
            helper = new GroupUserDbHelper(context.getApplicationContext(), "group_user_" + key + ".db");
            helpers.put(key, helper);
        }
        return helper;
    }

    private GroupUserDbHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * Each columns[i] is paired with types[i] with nothing in between, so every type string
     * supplies its own leading space. For example, columns {"a","b"} with types {" TEXT","
     * INTEGER"} give "CREATE TABLE IF NOT EXISTS t (a TEXT,b INTEGER)".
     */
    private static String createSql(String table, String[] columns, String[] types) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(columns[i]).append(types[i]);
        }
        return sb.append(')').toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql(GroupTopicReplyTable.tableName, GroupTopicReplyTable.columns, GroupTopicReplyTable.columnTypes));
        db.execSQL(createSql(GroupUnreadMessageDao2.TABLE_NAME, GroupUnreadMessageDao2.COLUMNS, GroupUnreadMessageDao2.COLUMN_TYPES));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables are kept, since onCreate skips them and only creates the ones that are
        // missing.
        onCreate(db);
    }
}
