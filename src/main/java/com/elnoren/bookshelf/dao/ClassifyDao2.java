/*
 * Reads and writes classify records, each a uuid and a name, through the application's content
 * resolver and the classify provider URIs rather than an open database. Query cursors go to
 * BaseDao helpers together with one shared row mapper. Inserts create the record's uuid themselves
 * and stamp insert and update times. insertIfNotExist checks for an existing name before it
 * inserts.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Classify;

import app.book.BookProviderUris;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClassifyDao2 extends BaseDao implements com.elnoren.dao.ClassifyDao2 {

    protected ContentResolver contentResolver;
    /**
     * The mapper reads column 0 as uuid and column 1 as name, so any projection used with it must
     * list uuid first and name second.
     */
    private static final RowMapper<Classify> mapper = new RowMapper<Classify>() {
        @Override
        public Classify mapRow(Cursor cursor) throws SQLiteException {
            Classify classify = new Classify();
            classify.uuid = cursor.getString(0);
            classify.name = cursor.getString(1);
            return classify;
        }
    };

    public ClassifyDao2(@NonNull Context context) {
        // The resolver comes from the application context, so this DAO does not keep a reference
        // to the context that was passed in.
        this.contentResolver = context.getApplicationContext().getContentResolver();
    }

    @Override
    public boolean delete(String uuid) {
        // Deletes through the single-item URI built by appending the uuid. The result is true only
        // if the provider reports at least one removed row.
        Uri uri = Uri.withAppendedPath(ClassifyProvider.CLASSIFY_URI, uuid);
        return this.contentResolver.delete(uri, null, null) > 0;
    }

    @Override
    public Classify get(String uuid) {
        Cursor cursor = this.contentResolver.query(ClassifyProvider.CLASSIFYS_URI,
                new String[]{"uuid", "name"},
                "uuid=?",
                new String[]{uuid},
                null);
        // A null cursor from the resolver makes this return null instead of reaching the BaseDao
        // helper.
        if (cursor != null && mapper != null) {
            return super.get(cursor, mapper);
        }
        return null;
    }

    @Override
    public List<Classify> getCatalogs() {
        Cursor cursor = this.contentResolver.query(ClassifyProvider.CLASSIFYS_URI,
                new String[]{"uuid", "name"}, null, null, "insertTime");
        if (cursor != null && mapper != null) {
            return super.query(cursor, mapper);
        }
        return new ArrayList<>();
    }

    @Override
    public String getUUID(String name, int type) {
        return null;
    }

    @Override
    public boolean insert(Classify classify) {
        ContentValues cv = new ContentValues();
        // The uuid is always freshly generated and written back into the passed object, replacing
        // any value it held, so the caller can read the new id after the call.
        classify.uuid = UUID.randomUUID().toString();
        cv.put("name", classify.name);
        cv.put("uuid", classify.uuid);
        // One clock reading is used for both timestamps, so a new record starts with insertTime
        // equal to updateTime.
        long now = System.currentTimeMillis();
        cv.put("insertTime", now);
        cv.put("updateTime", now);
        try {
            this.contentResolver.insert(ClassifyProvider.CLASSIFYS_URI, cv);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 如果该分类不存在则插入并返回true，已存在则返回false
     */
    @Override
    public boolean insertIfNotExist(Classify classify) {
        // Existence is decided by name alone, through isExist(String).
        boolean exists = isExist(classify.name);
        if (!exists) {
            insert(classify);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isExist(Classify classify) {
        return false;
    }

    @Override
    public boolean update(String uuid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        boolean updated = false;
        try {
            // Matches on uuid against the collection URI. If an SQLiteException is thrown, updated
            // stays false, so the call reports no change.
            updated = this.contentResolver.update(ClassifyProvider.CLASSIFYS_URI, cv, "uuid=?", new String[]{uuid}) > 0;
        } catch (SQLiteException e) {

        }
        return updated;
    }

    @Override
    public String getUUID(String name) {
        String uuid;
        // Looks up the uuid by name through the dedicated query-id URI. A null cursor gives null.
        Cursor cursor = this.contentResolver.query(ClassifyProvider.CLASSIFY_QUERY_ID_URI, new String[]{"uuid"}, "name=?",
                new String[]{name}, null);
        if (cursor != null) {
            uuid = super.queryForString(cursor);
        } else {
            uuid = null;
        }
        return uuid;
    }

    @Override
    public boolean isExist(String classify) {
        // Only _id is projected because the query just checks whether any row with that name is
        // present.
        Cursor cursor = this.contentResolver.query(ClassifyProvider.CLASSIFYS_URI, new String[]{"_id"}, "name=?",
                new String[]{classify}, null);
        if (cursor != null) {
            return super.exist(cursor);
        }
        return false;
    }

    @Override
    public List<Classify> getCatalogs(int type) {
        // The type goes into the selection arguments as a string, since selection arguments are
        // strings.
        Cursor cursor = this.contentResolver.query(BookProviderUris.downloadUri, new String[]{"uuid", "name", "type"}, "type=?",
                new String[]{type + ""}, "insertTime");
        return this.query(cursor, mapper);
    }
}
