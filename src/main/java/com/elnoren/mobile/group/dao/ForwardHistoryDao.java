/*
 * Reads and writes per-user forward-target history rows in one SQLite table, opened through a
 * helper. A record is keyed by user_id, id and target_type. readHistory turns a cursor row into a
 * ForwardHistory, and toContentValues turns a ForwardHistory into column values; every
 * whole-record read or write goes through them. Rows with top_sign 1 and top_sign 0 are ordered by
 * order_number, and nextOrderNumber and prevOrderNumber compute a value past either end.
 * trimHistory caps the top_sign 0 rows by update_time. Most query and write methods catch
 * exceptions, print them and return -1, null or the list built so far.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ForwardHistoryDao {
    /**
     * Opened on each call with getReadableDatabase or getWritableDatabase; each DAO instance
     * builds its own helper from the Context it is given.
     */
    public ForwardHistoryDbHelper dbHelper;

    public ForwardHistoryDao(Context context) {
        dbHelper = new ForwardHistoryDbHelper(context);
    }

    /**
     * Keeps only the maxCount most recently updated top_sign 0 rows of a user. It reads the newest
     * ones, deletes every top_sign 0 row of that user and reinserts the kept copies in one
     * transaction, so top_sign 1 rows are never touched. Example: 25 such rows and maxCount 20
     * read the newest 20, delete 25 and insert 20 back. With 20 or fewer rows it returns at once
     * without writing.
     */
    public void trimHistory(String userId, int maxCount) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Shared by the SELECT and the DELETE, so both act on the same user and on top_sign 0 rows
        // only.
        String[] args = {userId, "0"};
        String sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE " +
                ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN + " = ? " + " ORDER BY " + ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC";
        // When db is a SQLiteDatabase, the call is routed through NBSSQLiteInstrumentation; the
        // other branch calls the database directly. The same pattern wraps every query and write
        // in this class.
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);
        List<ForwardHistory> list = new ArrayList<>();
        if (cursor.getCount() <= maxCount) {
            cursor.close();
            return;
        }
        // The cursor is sorted newest first, so the first maxCount rows are the ones kept. With
        // maxCount 0 or less, nothing is kept and the delete below empties the user's top_sign 0
        // rows.
        for (int i = 0; cursor.moveToNext() && i < maxCount; i++) {
            list.add(readHistory(cursor));
        }
        cursor.close();

        String deleteSql = "DELETE FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE " +
                ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN + " = ? ";
        db.beginTransaction();
        try {
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, deleteSql, args);
            } else {
                db.execSQL(deleteSql, args);
            }

            // The reinserted rows get new _id values, because toContentValues leaves _ID out.
            for (ForwardHistory history : list) {
                long rowId;
                if (db instanceof SQLiteDatabase) {
                    rowId = NBSSQLiteInstrumentation.insert(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, null, toContentValues(history));
                } else {
                    rowId = db.insert(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, null, toContentValues(history));
                }
                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // rolls back the delete and any earlier inserts, leaving the table as it was.
                if (rowId == -1) {
                    return;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the record matching user, id and targetType. It returns the number of rows deleted,
     * 0 if none matched, or -1 when an exception is caught.
     */
    public int delete(String userId, String id, int targetType) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String[] whereArgs = {userId, id, targetType + ""};
            String where = ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.ID + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE + " = ? ";
            return (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.delete(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, where, whereArgs):db.delete(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A limit of 0 makes listRecent return every row of the user, newest update_time first.
     */
    public List<ForwardHistory> listHistory(String userId) {
        return listRecent(userId, 0);
    }

    /**
     * Returns the user's rows of every target type and top_sign, newest update_time first. A
     * positive limit caps the count; otherwise all rows are returned.
     */
    public List<ForwardHistory> listRecent(String userId, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                // The limit is an int appended to the SQL text, while userId goes in as a bound
                // argument.
                String sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE " + ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? ORDER BY " + ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC LIMIT " + limit;
                String[] args = {userId};
                cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);
            } else {
                // Without a limit, the query() form with the COLUMNS projection is used; it
                // returns the same rows in the same order as the raw SQL branch would.
                String[] columns = ForwardHistoryContract.ForwardHistoryColumns.COLUMNS;
                String selection = ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? ";
                String[] selectionArgs = {userId};
                String groupBy = null;
                String having = null;
                String order = ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC";
                cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order):db.query(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order);
            }
            // If an exception is thrown while reading, it is caught below and the rows read so far
            // are returned.
            while (cursor.moveToNext()) {
                ForwardHistory history = readHistory(cursor);
                list.add(history);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as listRecent, but restricted to one target_type, which is bound as its decimal string.
     */
    public List<ForwardHistory> listByTargetType(String userId, int targetType, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                String sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE "
                        + ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? "
                        + " AND " + ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE
                        + " = ? "
                        + " ORDER BY " + ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC LIMIT " + limit;
                String[] args = {userId, targetType + ""};
                cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);
            } else {
                String[] columns = ForwardHistoryContract.ForwardHistoryColumns.COLUMNS;
                String selection = ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? "
                        + "AND " + ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE + " = ? ";
                String[] selectionArgs = {userId, targetType + ""};
                String groupBy = null;
                String having = null;
                String order = ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC";
                cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order):db.query(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order);
            }
            while (cursor.moveToNext()) {
                ForwardHistory history = readHistory(cursor);
                list.add(history);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the user's rows whose target_type is any of targetTypes, newest first, with limit
     * applied as in listRecent. A one-element array is handed to listByTargetType. A null array
     * throws at the length check, before the try block.
     */
    public List<ForwardHistory> listByTargetTypes(String userId, int[] targetTypes, int limit) {
        if (targetTypes.length == 1) {
            return listByTargetType(userId, targetTypes[0], limit);
        }
        List<ForwardHistory> list = new ArrayList<>();
        try {
            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(userId);

            // Builds one placeholder per type joined by or, and adds the arguments in the same
            // order after userId. Example: {2, 5} gives "(target_type = ?  or target_type = ? )"
            // with args {userId, "2", "5"}. An empty array gives "()", which SQLite rejects, so
            // the caught exception leaves the list empty.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            for (int i = 0; i < targetTypes.length; ++i) {
                stringBuilder.append(ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE).append(" = ? ");
                if (i < targetTypes.length - 1) {
                    stringBuilder.append(" or ");
                }
                whereArgs.add(targetTypes[i] + "");
            }
            stringBuilder.append(")");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if (limit > 0) {
                String sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE "
                        + ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? "
                        + " AND " + stringBuilder + " ORDER" + " BY " + ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC LIMIT " + limit;
                // toArray with an empty array allocates a String[] of the right size for the
                // collected arguments.
                String[] args = {};
                args = whereArgs.toArray(args);
                cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);
            } else {
                String[] columns = ForwardHistoryContract.ForwardHistoryColumns.COLUMNS;
                String selection = ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? "
                        + "AND " + stringBuilder.toString();
                String[] selectionArgs = {};
                selectionArgs = whereArgs.toArray(selectionArgs);
                String groupBy = null;
                String having = null;
                String order = ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME + " DESC";
                cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order):db.query(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order);
            }
            while (cursor.moveToNext()) {
                ForwardHistory history = readHistory(cursor);
                list.add(history);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up one record by its three key columns and returns the first match, or null when none
     * matches or the query throws.
     */
    public ForwardHistory find(String userId, String id, int targetType) {
        ForwardHistory history = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = ForwardHistoryContract.ForwardHistoryColumns.COLUMNS;
            String selection = ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.ID + " = ? " + "AND " + ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE + " = ? ";
            String[] selectionArgs = {userId, id, targetType + ""};
            String groupBy = null;
            String having = null;
            String order = null;
            Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order):db.query(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order);
            if (cursor.moveToNext()) {
                history = readHistory(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }
    /**
     * Returns the user's rows with the given top_sign, ordered by order_number ascending. Only
     * isTop 0 applies the limit: LIMIT 0 returns nothing, and in SQLite a negative limit means no
     * bound. Any other isTop returns every matching row.
     */
    public List<ForwardHistory> listByTopSign(String userId,int isTop, int limit) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql;
            if(isTop == 0){
             sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE "
                    + ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? "
                    +"AND " + ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN + " = ? "
                    + " ORDER"
                    + " BY " + ForwardHistoryContract.ForwardHistoryColumns.ORDER_NUMBER + " ASC LIMIT " + limit;
            } else {
                sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE "
                        + ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? "
                        +"AND " + ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN + " = ? "
                        + " ORDER"
                        + " BY " + ForwardHistoryContract.ForwardHistoryColumns.ORDER_NUMBER + " ASC";
            }
                String[] args = { userId,isTop+""};
                Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);

            while (cursor.moveToNext()) {
                ForwardHistory history = readHistory(cursor);
                list.add(history);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds a ForwardHistory from the cursor's current row, looking each column up by name. The
     * cursor must therefore sit on a row that has all seven named columns; both SELECT * and
     * COLUMNS satisfy this.
     */
    public final ForwardHistory readHistory(Cursor cursor) {
        ForwardHistory history = new ForwardHistory();
        history.setUserId(cursor.getString(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.USER_ID)));
        history.setId(cursor.getString(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.ID)));
        history.setTargetType(cursor.getInt(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE)));
        history.setJson(cursor.getString(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.JSON)));
        history.setUpdateTime(cursor.getLong(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME)));
        history.setTopSign(cursor.getInt(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN)));
        history.setOrderNumber(cursor.getInt(cursor.getColumnIndex(ForwardHistoryContract.ForwardHistoryColumns.ORDER_NUMBER)));
        return history;
    }

    /**
     * 获取下一个排序值
     */
    public int nextOrderNumber(String userId) {
        // Reads only the first of the top_sign 1 rows sorted by order_number descending, which
        // holds the largest value, and returns it plus one; with no such row the result stays 0.
        // Example: stored 0, 3 and 4 give 5. Unlike the list methods, this one does not catch
        // exceptions.
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE " +
                ForwardHistoryContract.ForwardHistoryColumns.USER_ID
                + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN
                + " = ? "
                + " ORDER BY " + ForwardHistoryContract.ForwardHistoryColumns.ORDER_NUMBER + " DESC";
        String[] args = {userId, "1"};
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);
        ForwardHistory history = null;
        if (cursor.moveToNext()) {
            history = readHistory(cursor);
        }
        cursor.close();

        if (history != null) {
            result = history.getOrderNumber() + 1;
        }
        return result;
    }

    /**
     * 获取比当前最小排序值小 1 的排序值
     */
    public int prevOrderNumber(String userId) {
        // Mirrors nextOrderNumber over top_sign 0 rows: the ascending sort puts the smallest
        // order_number first, and one less than it is returned. So stored -2, 0 and 5 give -3, and
        // no rows give 0. Because listByTopSign sorts ascending, a row given this value is listed
        // ahead of the existing top_sign 0 rows.
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME + " WHERE " +
                ForwardHistoryContract.ForwardHistoryColumns.USER_ID
                + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN
                + " = ? "
                + " ORDER BY " + ForwardHistoryContract.ForwardHistoryColumns.ORDER_NUMBER + " ASC";
        String[] args = {userId, "0"};
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db, sql, args):db.rawQuery(sql, args);
        ForwardHistory history = null;
        if (cursor.moveToNext()) {
            history = readHistory(cursor);
        }
        cursor.close();

        if (history != null) {
            result = history.getOrderNumber() - 1;
        }
        return result;
    }

    /**
     * Adds a new row and returns its row id, or -1 if the insert fails or throws. It does not look
     * for an existing record with the same key, although find and update address rows by that key.
     */
    public long insert(ForwardHistory history) {
        long result = -1;
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // USER_ID is the null-column hack that SQLiteDatabase.insert needs only when values is
            // empty, and toContentValues never produces empty values.
            result = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.insert(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME,
                    ForwardHistoryContract.ForwardHistoryColumns.USER_ID, values):db.insert(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME,
                    ForwardHistoryContract.ForwardHistoryColumns.USER_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps every record field to its column except _ID, which SQLite assigns on insert. update
     * reuses this, so the key columns are written back with the same values they are matched on.
     */
    public final ContentValues toContentValues(ForwardHistory history) {
        ContentValues values = new ContentValues();
        values.put(ForwardHistoryContract.ForwardHistoryColumns.USER_ID, history.getUserId());
        values.put(ForwardHistoryContract.ForwardHistoryColumns.ID, history.getId());
        values.put(ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE, history.getTargetType());
        values.put(ForwardHistoryContract.ForwardHistoryColumns.JSON, history.getJson());
        values.put(ForwardHistoryContract.ForwardHistoryColumns.UPDATE_TIME, history.getUpdateTime());
        values.put(ForwardHistoryContract.ForwardHistoryColumns.TOP_SIGN, history.getTopSign());
        values.put(ForwardHistoryContract.ForwardHistoryColumns.ORDER_NUMBER, history.getOrderNumber());
        return values;
    }

    /**
     * Overwrites the row matching the record's user_id, id and target_type. It returns the number
     * of rows changed, 0 when no row matches, or -1 when an exception is caught.
     */
    public long update(ForwardHistory history) {
        long result = -1;
        try {
            ContentValues values = toContentValues(history);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = ForwardHistoryContract.ForwardHistoryColumns.USER_ID + " = ? AND " + ForwardHistoryContract.ForwardHistoryColumns.ID + " = ? " + "AND " + ForwardHistoryContract.ForwardHistoryColumns.TARGET_TYPE + " = ? ";
            String[] whereArgs = {history.getUserId(), history.getId(), history.getTargetType() + ""};
            result = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.update(db, ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, values, whereClause, whereArgs):db.update(ForwardHistoryContract.ForwardHistoryColumns.TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
