package com.elnoren.core.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table's part of a content provider: it registers its own URIs with its own matcher, and
 * BaseProviderMgr hands it the calls whose URI it matches, with the match code and the database.
 */
public abstract class ProviderModel {
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;

    public UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /** Adds this model's URIs to getUriMatcher(). */
    public abstract void registerUris();

    public abstract int delete(int matchCode, Uri uri, String selection, String[] selectionArgs);

    public abstract Uri insert(int matchCode, Uri uri, ContentValues values);

    public abstract Cursor query(int matchCode, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract int update(int matchCode, Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
