/*
 * Reads and clears the group search keywords stored in GroupSearchHistoryDao2's table in the
 * shared MainDao database. A singleton bound to the application context creates the table on first
 * use. getAll returns every row as a GroupSearchHistory, and clearAll removes them all; no method
 * here writes a row.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.core.dao.DaoHelper;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

/**
 * The keywords searched for in the group search (table GroupSearchHistoryDao2), newest first.
 */
public class GroupSearchHistoryDao extends MainDao {

    public static GroupSearchHistoryDao instance;

    public static synchronized GroupSearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupSearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    public GroupSearchHistoryDao(Context context) {
        super(context);
        DaoHelper.createTable(database.getWriteDatabase(), new GroupSearchHistoryDao2(), GroupSearchHistoryDao2.TABLE_NAME);
    }

    public List<GroupSearchHistory> getAll() {
        List<GroupSearchHistory> list = new ArrayList<>();
        // The three columns are requested by name in this order, so indices 0 to 2 below read
        // keyword, count and time. Sorting by search time descending puts the newest search first.
        Cursor cursor = database.getReadDatabase().query(GroupSearchHistoryDao2.TABLE_NAME,
                new String[]{GroupSearchHistoryDao2.KEYWORD, GroupSearchHistoryDao2.COUNT, GroupSearchHistoryDao2.SEARCH_TIME},
                null, null, null, null, GroupSearchHistoryDao2.SEARCH_TIME + " desc");
        try {
            // An empty table yields an empty list, never null.
            while (cursor.moveToNext()) {
                GroupSearchHistory history = new GroupSearchHistory();
                history.setKeyword(cursor.getString(0));
                history.setCount(cursor.getInt(1));
                history.setSearchTime(cursor.getLong(2));
                list.add(history);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void clearAll() {
        // A null where clause deletes every row in the table.
        database.getWriteDatabase().delete(GroupSearchHistoryDao2.TABLE_NAME, null, null);
    }
}
