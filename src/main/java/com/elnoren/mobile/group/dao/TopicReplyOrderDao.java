/*
 * Keeps an orders integer keyed by id and type in the tb_topic_reply_order table of the database
 * that GroupDbHelper opens. find reads a matching row into a TopicReplyOrder, insert adds a row,
 * and update rewrites the rows selected by id and type. All three route their call through
 * NBSSQLiteInstrumentation whenever the database is a SQLiteDatabase.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.TopicReplyOrder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class TopicReplyOrderDao {
    public GroupDbHelper dbHelper;

    public TopicReplyOrderDao(Context context) {
        dbHelper = new GroupDbHelper(context);
    }

    /**
     * Returns the first row with this id and type, or null when none exists or reading it throws.
     * The cursor is closed in finally either way, but an exception from the query call itself
     * escapes, since that call sits outside the try.
     */
    public TopicReplyOrder find(int id, int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = TopicReplyOrderTable.TopicReplyOrderColumns.columns;
        String selection = "id = ? AND type = ? ";
        String[] selectionArgs = {"" + id, "" + type};
        String groupBy = null;
        String having = null;
        String order = null;
        Cursor cursor = (db instanceof SQLiteDatabase)? NBSSQLiteInstrumentation.query(db, "tb_topic_reply_order", columns, selection, selectionArgs, groupBy, having, order) :db.query("tb_topic_reply_order", columns, selection, selectionArgs, groupBy, having, order);
        TopicReplyOrder order1 = null;
        try {
            if (cursor != null && cursor.moveToNext()) {
                order1 = new TopicReplyOrder();
                order1.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                order1.setId(cursor.getInt(cursor.getColumnIndex("id")));
                order1.setType(cursor.getInt(cursor.getColumnIndex("type")));
                order1.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            order1 = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return order1;
    }

    /**
     * Inserts without _id, so SQLite assigns it, and returns the new row id, or -1 on failure or
     * exception. It does not look for an existing row with the same id and type.
     */
    public long insert(TopicReplyOrder order) {
        ContentValues values = new ContentValues();
        values.put("id", order.getId());
        values.put("type", order.getType());
        values.put("orders", order.getOrders());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return (db instanceof SQLiteDatabase)? NBSSQLiteInstrumentation.insert(db, "tb_topic_reply_order", "id", values) :db.insert("tb_topic_reply_order", "id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long update(TopicReplyOrder order) {
        ContentValues values = new ContentValues();
        // Because _id is in the values, the matched row's _id becomes order.get_id(); an order
        // read by find carries the stored _id, so that row keeps its value.
        values.put("_id", order.get_id());
        values.put("id", order.getId());
        values.put("type", order.getType());
        values.put("orders", order.getOrders());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String whereClause = "id = ? AND type = ? ";
            String[] whereArgs = {"" + order.getId(), "" + order.getType()};
            // Returns the number of rows changed, 0 when no row has this id and type, or -1 when
            // an exception is caught.
            return (db instanceof SQLiteDatabase)? NBSSQLiteInstrumentation.update(db, "tb_topic_reply_order", values, whereClause, whereArgs) :db.update("tb_topic_reply_order", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
