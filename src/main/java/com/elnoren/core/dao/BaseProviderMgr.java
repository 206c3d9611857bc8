package com.elnoren.core.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A content provider made of provider models: it opens the database once, lets the subclass add
 * its models, and sends each call to the first model whose URIs match; a URI no model knows is
 * refused.
 */
public abstract class BaseProviderMgr extends ContentProvider {
    private final List<ProviderModel> providers = new ArrayList<>();
    private SQLiteDatabase database;

    public abstract SQLiteDatabase createDatabase() throws SQLiteException;

    public abstract void addProviderModel(List<ProviderModel> providers);

    @Override
    public boolean onCreate() {
        addProviderModel(providers);
        for (ProviderModel model : providers) {
            model.registerUris();
        }
        return true;
    }

    /** Opened on first use, not in onCreate, so that a provider start does no disk work. */
    private synchronized SQLiteDatabase database() {
        if (database == null || !database.isOpen()) {
            database = createDatabase();
        }
        return database;
    }

    private ProviderModel find(Uri uri, int[] matchCode) {
        for (ProviderModel model : providers) {
            int code = model.getUriMatcher().match(uri);
            if (code != UriMatcher.NO_MATCH) {
                matchCode[0] = code;
                model.setDatabase(database());
                return model;
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int[] code = new int[1];
        ProviderModel model = find(uri, code);
        return model.query(code[0], uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int[] code = new int[1];
        ProviderModel model = find(uri, code);
        return model.insert(code[0], uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        ProviderModel model = find(uri, code);
        return model.delete(code[0], uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        ProviderModel model = find(uri, code);
        return model.update(code[0], uri, values, selection, selectionArgs);
    }
}
