/*
 * Records user actions on resources in one shared table, rss_action_history, where a row is found
 * by its id or by its uuid, owner and action together. A single instance is created lazily with
 * the application context, and the constructor prepares the table first. Unlike the favorite DAO,
 * these queries do not catch SQL exceptions, so errors reach the caller. Deletes, clear and insert
 * are synchronized on the instance, while exists and getByOwner are not.
 */
package app.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.mobile.rss.RssActionHistory;

import java.util.ArrayList;
import java.util.List;

public class RssActionHistoryDao {

    /**
     * Process-wide instance, set once by getInstance under the class lock.
     */
    public static RssActionHistoryDao instance;
    public RssDatabase dbHelper;

    public RssActionHistoryDao(Context context) {
        this.dbHelper = RssDatabase.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            // If table setup throws, the error is printed and the DAO is still built.
            DaoHelper.createTable(db, new RssDbSchema.RssActionHistoryTable(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized RssActionHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new RssActionHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean deleteById(long id) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        // The numeric id is bound as text, so 42 is passed as "42".
        int count = db.delete("rss_action_history", "id = ?", new String[]{id + ""});
        return count > 0;
    }

    public synchronized boolean deleteAction(String uuid, String owner, int action) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        // A row is removed only when uuid, owner and action all match; action 3 is bound as "3".
        int count = db.delete("rss_action_history",
                "uuid = ?" + " and " +
                        "owner = ?" + " and " +
                        "action = ?",
                new String[]{uuid, owner, action + ""});
        return count > 0;
    }

    public synchronized boolean clear() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        // Returns false on an already empty table as well as on no deletion.
        int count = db.delete("rss_action_history", null, null);
        return count > 0;
    }

    public boolean exists(String uuid, String owner, int action) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        // True when at least one row matches all three values; a null cursor gives false.
        Cursor cursor = db.query("rss_action_history", null,
                "uuid = ?" + " and " +
                        "owner = ?" + " and " +
                        "action = ?",
                new String[]{uuid, owner, String.valueOf(action)},
                null, null, null);
        if (cursor == null)
            return false;
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns null when the database is closed or the cursor is null, and an empty list when the
     * owner has no rows; no ordering clause is given, so rows come in whatever order SQLite
     * returns.
     */
    public List<RssActionHistory> getByOwner(String owner) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        Cursor cursor = db.query("rss_action_history", null,
                "owner = ?",
                new String[]{owner},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        List<RssActionHistory> historyList = new ArrayList<>();
        while (cursor.moveToNext()) {
            RssActionHistory info = fromCursor(cursor);
            historyList.add(info);
        }
        cursor.close();
        return historyList;
    }

    /**
     * Maps the current cursor row; the type field is read from the resourceType column.
     */
    public RssActionHistory fromCursor(Cursor cursor) {
        RssActionHistory actionHistory = new RssActionHistory();
        actionHistory.setId(cursor.getLong(cursor.getColumnIndex("id")));
        actionHistory.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        actionHistory.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        actionHistory.setType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        actionHistory.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        return actionHistory;
    }

    public synchronized boolean insert(RssActionHistory actionHistory) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The id is written explicitly instead of being left for SQLite to assign; insert returns
        // -1 on error, so the result is true only for a positive row id.
        values.put("id", actionHistory.getId());
        values.put("action", actionHistory.getAction());
        values.put("owner", actionHistory.getOwner());
        values.put("resourceType", actionHistory.getType());
        values.put("uuid", actionHistory.getUuid());
        long p = db.insert("rss_action_history", null, values);
        return p > 0;
    }
}
