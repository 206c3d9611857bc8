/*
 * Opens the db_book_shelf SQLite database at version 1 for BookSyncDao. On first creation it hands
 * table creation to BookSyncTable.createTable; onUpgrade does nothing, so raising the version
 * leaves existing tables as they are.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookShelfDbHelper extends SQLiteOpenHelper {

    /**
     * Holds the application context when built with the one-argument constructor; the other
     * constructors store the context they are given.
     */
    public Context context;

    public static final String TAG = "a";
    public static final String DB_NAME = "db_book_shelf";
    public static final int DB_VERSION = 1;

    public BookShelfDbHelper(Context context) {
        // Using the application context keeps the helper from holding an Activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    public BookShelfDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public BookShelfDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       BookSyncTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
