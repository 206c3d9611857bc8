/*
 * Stores a per-user history of forward targets in tb_note_topic_history through a
 * ForwardHistoryDbHelper that each DAO instance creates. A row is identified by user_id, id and
 * target_type, and it carries a JSON payload, update_time, a top_sign flag and order_number. The
 * code treats top_sign 1 and top_sign 0 as two groups: rows with 1 are ordered by order_number,
 * and only rows with 0 are trimmed. Every row read goes through readHistory and every row written
 * goes through toContentValues, so the two must list the same columns. Most methods catch
 * exceptions, print them and return an empty list, null or -1 instead of throwing.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.dao.ForwardHistoryContract;
import com.elnoren.mobile.group.dao.ForwardHistoryDbHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ForwardHistoryDao {

    /**
     * Each DAO builds its own helper, and ForwardHistoryService creates a new DAO for each call.
     */
    public ForwardHistoryDbHelper dbHelper;

    public ForwardHistoryDao(Context context) {
        dbHelper = new ForwardHistoryDbHelper(context);
    }

    /**
     * Counts and removes only rows with top_sign 0 and leaves top_sign 1 rows alone. Example: with
     * maxCount 20 and 23 such rows, it reads the 20 newest by update_time, deletes all 23 and
     * reinserts those 20.
     */
    public void trimToMaxCount(String userId, int maxCount) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY update_time DESC",
                new String[]{userId, "0"});
        if (cursor.getCount() <= maxCount) {
            //小于上限数时，不需要删除
            cursor.close();
            return;
        }
        //remove old items and keep the most recent maxCount items.
        List<ForwardHistory> recentHistory = new ArrayList<>();
        // The cursor is sorted newest first, so the first maxCount rows read are the ones kept.
        for (int i = 0; cursor.moveToNext() && i < maxCount; i++) {
            ForwardHistory history = readHistory(cursor);
            recentHistory.add(history);
        }
        cursor.close();
        // The delete and the reinsert run in one transaction, so a failure rolls back to the
        // rows that were there before.
        db.beginTransaction();
        try {
            // Rows are reinserted with their stored values, including update_time and
            // order_number, so their order survives the rewrite.
            NBSSQLiteInstrumentation.execSQL(db, "DELETE FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ? ",
                    new String[]{userId, "0"});
            for (ForwardHistory history : recentHistory) {
                NBSSQLiteInstrumentation.insert(db, "tb_note_topic_history", null,
                        toContentValues(history));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows deleted (0 when none match) or -1 if an exception was caught.
     */
    public int deleteEntry(String userId, String id, int targetType) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int nRet = NBSSQLiteInstrumentation.delete(db, "tb_note_topic_history",
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[]{userId, id, targetType + ""});
            return nRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A limit of 0 makes queryRecent return every row.
     */
    public List<ForwardHistory> listHistory(String userId) {
        return queryRecent(userId, 0);
    }

    /**
     * Returns rows of both top_sign values, newest first. A positive limit is appended to the SQL
     * as an int, so only digits enter the string; zero or a negative value takes the query without
     * LIMIT.
     */
    public List<ForwardHistory> queryRecent(String userId, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ? ORDER BY update_time DESC LIMIT "
                                + limit,
                        new String[]{userId});
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                        ((ForwardHistoryContract.ForwardHistoryColumns) null).COLUMNS,
                        "user_id = ? ",
                        new String[]{userId},
                        null,
                        null, "update_time DESC"
                );
            }
            while (cursor.moveToNext()) {
                list.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as queryRecent with target_type added to the filter; a limit of 0 or less returns all
     * matches.
     */
    public List<ForwardHistory> queryByType(String userId, int targetType, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND target_type = ?  ORDER BY update_time DESC LIMIT "
                                + limit,
                        new String[]{userId, targetType + ""});
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                        ((ForwardHistoryContract.ForwardHistoryColumns) null).COLUMNS,
                        "user_id = ? AND target_type = ? ",
                        new String[]{userId, targetType + ""},
                        null,
                        null, "update_time DESC"
                );
            }
            while (cursor.moveToNext()) {
                list.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A single type goes to queryByType. For several types it builds "(target_type = ?  or
     * target_type = ? )"; for [1,2] the arguments are [userId,"1","2"]. An empty array leaves
     * "()", which SQLite rejects, and the caught exception yields an empty list.
     */
    public List<ForwardHistory> queryByTypes(String userId, int[] targetTypes, int limit) {
        if (targetTypes.length == 1) {
            return queryByType(userId, targetTypes[0], limit);
        }
        List<ForwardHistory> list = new ArrayList<>();
        try {
            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(userId);
            //match any of the given target types
            StringBuilder whereSub = new StringBuilder("(");
            // The parentheses are needed because AND binds tighter than OR; without them the later
            // OR terms would match rows of any user.
            for (int i = 0; i < targetTypes.length; i++) {
                whereSub.append("target_type = ? ");
                if (i < targetTypes.length - 1) {
                    whereSub.append(" or ");
                }
                selectionArgs.add(targetTypes[i] + "");
            }
            whereSub.append(")");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ?  AND "
                                + whereSub
                                + " ORDER BY update_time DESC LIMIT " + limit,
                        selectionArgs.toArray(new String[0]));
            } else {
                cursor = NBSSQLiteInstrumentation.query(
                        db,
                        "tb_note_topic_history",
                        ((ForwardHistoryContract.ForwardHistoryColumns) null).COLUMNS,
                        "user_id = ? AND " + whereSub.toString(),
                        selectionArgs.toArray(new String[0]),
                        null, null, "update_time DESC"
                );
            }
            while (cursor.moveToNext()) {
                list.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first matching row, or null when none matches or an exception occurs; the break
     * stops after one row.
     */
    public ForwardHistory findEntry(String userId, String id, int targetType) {
        ForwardHistory history = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_note_topic_history",
                    ((ForwardHistoryContract.ForwardHistoryColumns) null).COLUMNS,
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[]{userId, id, targetType + ""},
                    null,
                    null,
                    null
            );
            while (cursor.moveToNext()) {
                history = readHistory(cursor);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Ordered by order_number ascending. LIMIT is applied only when topSign is 0, and in that case
     * a limit of 0 returns no rows; any other topSign returns every match.
     */
    public List<ForwardHistory> queryByTopSign(String userId, int topSign, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (topSign == 0) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC LIMIT "
                                + limit,
                        new String[]{userId, topSign + ""});
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC",
                        new String[]{userId, topSign + ""});
            }
            while (cursor.moveToNext()) {
                list.add(readHistory(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up columns by name, so it works with both SELECT * and the COLUMNS projection, as long
     * as all seven columns are present.
     */
    public final ForwardHistory readHistory(Cursor cursor) {
        ForwardHistory history = new ForwardHistory();
        history.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        history.setId(cursor.getString(cursor.getColumnIndex("id")));
        history.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
        history.setJson(cursor.getString(cursor.getColumnIndex("json")));
        history.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        history.setTopSign(cursor.getInt(cursor.getColumnIndex("top_sign")));
        history.setOrderNumber(cursor.getInt(cursor.getColumnIndex("order_number")));
        return history;
    }

    /**
     * Returns the highest order_number among top_sign 1 rows plus one, or 0 when there are none.
     * Example: orders 0, 1 and 4 give 5.
     */
    public int getNextOrderNumber(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number DESC",
                new String[]{userId, "1"});
        ForwardHistory history = null;
        if(cursor.moveToNext())
        {
            history = readHistory(cursor);
        }
        cursor.close();
        if (history == null) {
            return 0;
        }
        return history.getOrderNumber() + 1;
    }

    /**
     * Returns the lowest order_number among top_sign 0 rows minus one, so a new row sorts first in
     * ascending order. Example: a lowest value of -3 gives -4; an empty set gives 0. Values keep
     * decreasing below zero as rows are added.
     */
    public int getMinOrderNumber(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM tb_note_topic_history WHERE user_id = ? AND top_sign = ?  ORDER BY order_number ASC",
                new String[]{userId, "0"});
        ForwardHistory history = null;
        if(cursor.moveToNext())
        {
            history = readHistory(cursor);
        }
        cursor.close();
        if (history == null) {
            return 0;
        }
        return history.getOrderNumber() - 1;
    }

    /**
     * Passes "user_id" as the null-column hack. Returns the new row id, or -1 either when the
     * insert fails or when an exception is caught.
     */
    public long insertHistory(ForwardHistory forwardHistory) {
        try {
            ContentValues values = toContentValues(forwardHistory);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return NBSSQLiteInstrumentation.insert(db, "tb_note_topic_history", "user_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public final ContentValues toContentValues(ForwardHistory forwardHistory) {
        ContentValues values = new ContentValues();
        values.put("user_id", forwardHistory.getUserId());
        values.put("id", forwardHistory.getId());
        values.put("target_type", forwardHistory.getTargetType());
        values.put("json", forwardHistory.getJson());
        values.put("update_time", forwardHistory.getUpdateTime());
        values.put("top_sign", forwardHistory.getTopSign());
        values.put("order_number", forwardHistory.getOrderNumber());
        return values;
    }

    /**
     * Finds the row by the object's own key, writes all seven columns (the key columns get their
     * same values) and returns the number of rows updated, or -1 on an exception.
     */
    public long updateHistory(ForwardHistory forwardHistory) {
        try {
            ContentValues values = toContentValues(forwardHistory);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long nRet = NBSSQLiteInstrumentation.update(db, "tb_note_topic_history",
                    values,
                    "user_id = ? AND id = ? AND target_type = ? ",
                    new String[]{forwardHistory.getUserId(), forwardHistory.getId(), forwardHistory.getTargetType() + ""}

            );
            return nRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
