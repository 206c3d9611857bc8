/*
 * Maps content URIs under the application's ".dao" authority onto the t_books table. registerUris
 * fills the UriMatcher from ProviderModel with four patterns. Each of delete, insert, query and
 * update then switches on the match code it receives and takes its database from getDatabase().
 * Single-row codes turn the last path segment into a condition on _id, bookPath or md5, while
 * BOOKS passes the caller's clause straight through. Codes a method does not handle throw
 * IllegalArgumentException, except in query, which catches it and returns null.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.ProviderModel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import appinfo.AppInfo2;
import app.book.BookProviderUris;

@NBSInstrumented
public class BookProvider extends ProviderModel {

    /**
     * Match codes returned by the UriMatcher; they must differ from one another so the switch
     * statements can tell the patterns apart.
     */
    public final static int BOOKS = 1;

    public final static int BOOK_ID = 2;

    public final static int BOOK_PATH = 3;
    public final static int BOOK_MD5 = 4;

    /**
     * The authority is the application id plus ".dao", the same form ClassifyProvider builds, so
     * both providers' URIs share one authority.
     */
    public static String getAuthority() {
        return AppInfo2.getApplicationId() + ".dao";
    }

    @Override
    public void registerUris() {
        UriMatcher uriMatcher = getUriMatcher();

        uriMatcher.addURI(getAuthority(), "books", BOOKS);
        uriMatcher.addURI(getAuthority(), "book/md5/*", BOOK_MD5);
        uriMatcher.addURI(getAuthority(), "book/*", BOOK_ID);
        uriMatcher.addURI(getAuthority(), "bookpath/*", BOOK_PATH);
    }

    @Override
    public int delete(int matchCode, Uri uri, String s, String[] strings) {
        int count;
        switch (matchCode) {
            case BOOK_ID:
                SQLiteDatabase db1 = getDatabase();
                count = NBSSQLiteInstrumentation.delete(db1, "t_books", "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            case BOOKS:
                SQLiteDatabase db2 = getDatabase();
                count = NBSSQLiteInstrumentation.delete(db2, "t_books", s, strings);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }

        return count;
    }

    @Override
    public Uri insert(int matchCode, Uri uri, ContentValues contentValues) {
        long id = -1;
        switch (matchCode) {
            case BOOKS:
                SQLiteDatabase db = getDatabase();
                // _id is the null-column hack, which lets an empty ContentValues still produce a
                // row.
                id = NBSSQLiteInstrumentation.insertOrThrow(db, "t_books", "_id", contentValues);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        Uri inserturi = Uri.withAppendedPath(BookProviderUris.bookUri, "/" + id);
        return inserturi;
    }

    @Override
    public Cursor query(int matchCode, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            String where;
            switch (matchCode) {
                case BOOK_ID:
                    where = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and (" + selection + ")";
                    }
                    SQLiteDatabase db1 = getDatabase();
                    cursor = NBSSQLiteInstrumentation.query(db1, "t_books", projection, where, selectionArgs, null, null, null);
                    break;
                case BOOK_PATH:
                    where = "bookPath= " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and (" + selection + ")";
                    }
                    SQLiteDatabase db2 = getDatabase();
                    cursor = NBSSQLiteInstrumentation.query(db2, "t_books", projection, where, selectionArgs, null, null, null);
                    break;
                case BOOK_MD5:
                    where = "md5= " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and (" + selection + ")";
                    }
                    SQLiteDatabase db = getDatabase();
                    cursor = NBSSQLiteInstrumentation.query(db, "t_books", projection, where, selectionArgs, null, null, null);
                    break;
                case BOOKS:
                    SQLiteDatabase db3 = getDatabase();
                    cursor = NBSSQLiteInstrumentation.query(db3, "t_books", projection, selection, selectionArgs, null, null, null);
                    break;
                default:
                    // This throw is caught just below, so an unmatched URI makes query return null
                    // rather than fail.
                    throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
            }
        } catch (Exception e) {
            // Any error is logged and null is returned, so callers must check the cursor before
            // using it.
            e.printStackTrace();
        }


        return cursor;
    }

    @Override
    public int update(int matchCode, Uri uri, ContentValues contentValues, String s, String[] strings) {
        int count;
        switch (matchCode) {
            case BOOKS:
                SQLiteDatabase db1 = getDatabase();
                count = NBSSQLiteInstrumentation.update(db1, "t_books", contentValues, s, strings);
                break;
            case BOOK_ID:
                String selection = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (s != null) {
                    selection = "(" + s + ") and " + selection;
                }
                SQLiteDatabase db2 = getDatabase();
                count = NBSSQLiteInstrumentation.update(db2, "t_books", contentValues, selection, strings);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return count;
    }
}
