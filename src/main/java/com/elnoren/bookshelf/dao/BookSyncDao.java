/*
 * Reads and writes sync records in tb_book_sync through a BookShelfDbHelper. A record is addressed
 * by the triple uid, source and key, and the read methods copy the uid, source, operate, key and
 * content columns into BookSync objects. Each method opens the database, runs one statement and
 * closes it in a finally block, so no connection stays open between calls. Failures are logged and
 * reported as an empty list, null or 0 instead of being thrown.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍同步数据访问层
 *
 */
@NBSInstrumented
public class BookSyncDao {

    /**
     * The helper's getters reopen the database after the previous call has closed it.
     */
    public BookShelfDbHelper dbHelper;

    public BookSyncDao(Context context) {
        dbHelper = new BookShelfDbHelper(context);
    }

    /**
     * 列出全部的同步记录
     */
    public List<BookSync> listAllBookSyncs() {

        // Reads every row with no filter or order. Rows read before an exception stay in the list,
        // and the result is never null.
        List<BookSync> syncs = new ArrayList<BookSync>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] cols = BookSyncTable.COLUMNS;
            cursor = NBSSQLiteInstrumentation.query(
                    db,
                    "tb_book_sync",
                    cols,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            // Columns are looked up by name on every row, so the order of names in
            // BookSyncTable.COLUMNS does not affect the mapping.
            while (cursor.moveToNext()) {
                BookSync sync = new BookSync();
                sync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                sync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                sync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                sync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                sync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                syncs.add(sync);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Because the database is closed here, the next call reopens it through the helper.
            db.close();
        }
        return syncs;
    }

    /**
     * 列出指定用户的同步记录
     */
    public List<BookSync> listBookSyncsByUid(String uid) {

        List<BookSync> syncs = new ArrayList<BookSync>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] cols = BookSyncTable.COLUMNS;
            StringBuilder stringBuilder = new StringBuilder()
                .append("uid")
                .append(" = ? ");

            String sql = stringBuilder.toString();
            // A null uid cannot be bound: the query throws, the catch logs it, and an empty list
            // comes back.
            String[] args = new String[]{uid};
            cursor = NBSSQLiteInstrumentation.query(
                    db,
                    "tb_book_sync",
                    cols,
                    sql,
                    args,
                    null,
                    null,
                    null
            );
            while (cursor.moveToNext()) {
                BookSync sync = new BookSync();
                sync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                sync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                sync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                sync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                sync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                syncs.add(sync);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return syncs;
    }

    /**
     * 查询指定的同步操作记录
     */
    public BookSync findBookSync(String uid, int source, String bookKey) {

        // Returns the first row matching the uid, source and key triple, or null when no row
        // matches or the query fails.
        BookSync bookSync = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] cols = BookSyncTable.COLUMNS;
            StringBuilder stringBuilder = new StringBuilder()
                .append("uid")
                .append(" = ? AND ")
                .append("source")
                .append(" = ? AND ")
                .append("key")
                .append(" = ? ");

            String sql = stringBuilder.toString();
            // source is bound as its decimal text, so source 3 becomes the argument "3".
            String[] args = new String[]{uid, ""+source, bookKey};
            cursor = NBSSQLiteInstrumentation.query(
                    db,
                    "tb_book_sync",
                    cols,
                    sql,
                    args,
                    null,
                    null,
                    null
            );
            while (cursor.moveToNext()) {
                BookSync sync = new BookSync();
                sync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                sync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                sync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                sync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                sync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                // Only the first row is kept; with no sort order, which of several duplicates this
                // is depends on SQLite.
                bookSync = sync;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return bookSync;
    }

    /**
     * 添加新的同步操作记录
     */
    public long insertBookSync(BookSync bookSync) {

        // A null record is rejected before any database is opened and is reported as 0.
        if (bookSync == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("uid", bookSync.getUid());
        values.put("source", bookSync.getSource());
        values.put("operate", bookSync.getOperate());
        values.put("key", bookSync.getKey());
        values.put("content", bookSync.getContent());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // uid is the null-column hack for the insert. The insert's result is returned as is,
            // and a thrown exception is turned into 0.
            return NBSSQLiteInstrumentation.insert(db, "tb_book_sync", "uid", values);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }finally {
            db.close();
        }
    }

    /**
     * 更新同步操作记录
     */
    public long updateBookSync(BookSync bookSync) {

        if (bookSync == null) {
            return 0;
        }
        // The identifying columns are written back with the same values they are matched on, so
        // only operate and content actually change.
        ContentValues values = new ContentValues();
        values.put("uid", bookSync.getUid());
        values.put("source", bookSync.getSource());
        values.put("operate", bookSync.getOperate());
        values.put("key", bookSync.getKey());
        values.put("content", bookSync.getContent());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            StringBuilder stringBuilder = new StringBuilder()
                .append("uid")
                .append(" = ? AND ")
                .append("source")
                .append(" = ? AND ")
                .append("key")
                .append(" = ? ");

            String sql = stringBuilder.toString();
            // The WHERE clause uses the record's own uid, source and key, so this method cannot
            // move a record to another triple. It returns the number of updated rows, or 0 on
            // error.
            String[] args = new String[]{bookSync.getUid(), ""+bookSync.getSource(), bookSync.getKey()};
            return NBSSQLiteInstrumentation.update(db, "tb_book_sync", values, sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.close();
        }
    }

    /**
     * 删除指定的同步操作记录
     */
    public int deleteBookSync(BookSync bookSync) {

        // Removes the rows matching the record's uid, source and key triple and returns how many
        // were deleted.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = new StringBuilder().append("uid")
                    .append(" = ? AND ").append("source").append(" = ? AND ").append("key").append(" = ? ").toString();
            // A null record makes these getters throw inside the try, so it is logged and reported
            // as 0.
            String[] args = new String[]{bookSync.getUid(), "" + bookSync.getSource(), bookSync.getKey()};
            return NBSSQLiteInstrumentation.delete(db, "tb_book_sync", sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.close();
        }
    }

    /**
     * 删除指定用户的同步操作记录
     */
    public int deleteBookSyncsByUid(String uid) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Clears every record for one user and returns the number of rows removed, or 0 on
            // error.
            String sql = new StringBuilder().append("uid").append(" = ? ").toString();
            String[] args = new String[]{uid};
            return NBSSQLiteInstrumentation.delete(db, "tb_book_sync", sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.close();
        }
    }

}
