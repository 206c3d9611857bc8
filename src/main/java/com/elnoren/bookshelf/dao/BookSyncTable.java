/*
 * Describes the book sync table as two parallel arrays, one of column names and one of column type
 * fragments, and builds its CREATE TABLE statement by joining them in index order.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class BookSyncTable implements BaseColumns {
    public static final String TABLE_NAME = "tb_book_sync";
    public static final String UID = "uid";
    public static final String SOURCE = "source";
    public static final String OPERATE = "operate";
    public static final String KEY = "key";
    public static final String CONTENT = "content";

    public static final String[] COLUMNS = new String[]{_ID, UID, SOURCE, OPERATE, KEY, CONTENT};
    /**
     * Each type fragment starts with a space and ends with a comma, except the last, so COLUMNS
     * and COLUMN_TYPES must stay the same length and in the same order.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " INTEGER PRIMARY KEY,",
            " TEXT,",
            " INTEGER,",
            " INTEGER,",
            " TEXT,",
            " TEXT"};

    public static final void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + " (";
        // With the arrays as shown, the loop yields "CREATE TABLE tb_book_sync (_id INTEGER
        // PRIMARY KEY,uid TEXT,source INTEGER,operate INTEGER,key TEXT,content TEXT);".
        for (int i = 0; i < COLUMNS.length; i++) {
            sql += COLUMNS[i] + COLUMN_TYPES[i];
        }
        sql += ");";
        if (db instanceof SQLiteDatabase) {
            // The statement runs through the instrumentation helper, which takes the database as
            // an argument instead of being called on it.
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

}
