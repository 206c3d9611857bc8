/*
 * Caches pages of a dynamic feed list in the dynamic_cache table, keyed by dynamic type, an
 * optional group id, optional puids and a page number. One instance per process comes from
 * getInstance, and every call uses the inherited helper's writable database through instrumented
 * SQLite wrappers that take the same arguments as the plain SQLiteDatabase calls. replaceCache is
 * the write path: it removes the matching page with deleteByTypeAndPage, then builds a
 * DynamicCache and inserts it through saveCache and toContentValues. getCacheContent reads a page
 * back with the same filter, mapping rows through cursorMapper. An empty group id or puids drops
 * that column from the filter, so the filter then matches any value in it.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.database.NoteDao;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.bean.DynamicCache;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表缓存
 */
@NBSInstrumented
public class DynamicCacheDao extends NoteDao {

    /**
     * Set by getInstance with the application context, so the shared object does not keep a
     * shorter-lived context alive.
     */
    public static DynamicCacheDao instance;


    public DynamicCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot both build an instance;
     * later calls return the same object whatever context they pass.
     */
    public synchronized static DynamicCacheDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new DynamicCacheDao(ctx.getApplicationContext());
        }
        return instance;
    }

    public Context context;

    /**
     * Reads each column by name; the five names must match the keys written by toContentValues, or
     * cached rows come back with empty fields.
     */
    public static final RowMapper<DynamicCache> cursorMapper = new AbstractRowMapper<DynamicCache>() {
        @Override
        public DynamicCache mapRow(Cursor cursor) throws SQLiteException {
            DynamicCache obj = new DynamicCache();
            obj.setDynamicType(getInt(cursor, "dynamic_type"));
            obj.setGroupId(getString(cursor, "group_id"));
            obj.setPage(getInt(cursor, "page"));
            obj.setPuids(getString(cursor, "puids"));
            obj.setCacheContent(getString(cursor, "cache_content"));
            return obj;
        }
    };

    /**
     * Mirror of cursorMapper: a column added here must also be read there, and the reverse.
     */
    public final ContentValues toContentValues(DynamicCache note) {
        ContentValues values = new ContentValues();
        values.put("dynamic_type", note.getDynamicType());
        values.put("group_id", note.getGroupId());
        values.put("page", note.getPage());
        values.put("puids", note.getPuids());
        values.put("cache_content", note.getCacheContent());
        return values;
    }

    /**
     * A null where clause deletes every row; the result is true whether or not any rows existed.
     */
    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase database = this.database.getWriteDatabase();
            NBSSQLiteInstrumentation.delete(database, "dynamic_cache", null, null);
            return true;
        }
    }

    /**
     * Removes every page for the filter. Example: (3, "", "a") builds "dynamic_type=? and puids=?"
     * with arguments ["3","a"], so every group id is hit.
     */
    public void deleteByType(int dynamicType, String groupId, String puids) {
        SQLiteDatabase database = this.database.getWriteDatabase();
        List<String> argList = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("dynamic_type=?");
        argList.add(dynamicType + "");
        // TextUtils.isEmpty treats null and "" alike, so either one widens the delete to all group
        // ids.
        if (!TextUtils.isEmpty(groupId)) {
            where.append(" and ");
            where.append("group_id=?");
            argList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            where.append(" and ");
            where.append("puids=?");
            argList.add(puids);
        }
        String swhere = where.toString();
        String[] wheargs = new String[argList.size()];
        argList.toArray(wheargs);
        NBSSQLiteInstrumentation.delete(database, "dynamic_cache", swhere, wheargs);
    }

    /**
     * Same filter as deleteByType with a page clause always added. Example: (2, "g1", null, 0)
     * gives "dynamic_type=? and group_id=? and page=?" with ["2","g1","0"].
     */
    public void deleteByTypeAndPage(int dynamicType, String groupId, String puids, int page) {
        SQLiteDatabase database = this.database.getWriteDatabase();
        List<String> argList = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("dynamic_type=?");
        argList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            where.append(" and ");
            where.append("group_id=?");
            argList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            where.append(" and ");
            where.append("puids=?");
            argList.add(puids);
        }
        where.append(" and ");
        where.append("page=?");
        argList.add(page + "");
        String swhere = where.toString();
        String[] wheargs = new String[argList.size()];
        argList.toArray(wheargs);
        NBSSQLiteInstrumentation.delete(database, "dynamic_cache", swhere, wheargs);
    }

    /**
     * Uses the same filter shape as deleteByTypeAndPage, so the lookup and the delete in
     * replaceCache address the same rows; the trailing spaces inside the clause do not change the
     * SQL. Returns null when nothing matches, and the first row in cursor order when several do.
     */
    public String getCacheContent(int dynamicType, String groupId, String puids, int page) {
        SQLiteDatabase database = this.database.getWriteDatabase();
        List<String> argList = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("dynamic_type=? ");
        argList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            where.append(" and ");
            where.append("group_id=? ");
            argList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            where.append(" and ");
            where.append("puids=? ");
            argList.add(puids);
        }
        where.append(" and ");
        where.append("page=?");
        argList.add(page + "");
        String swhere = where.toString();
        String[] wheargs = new String[argList.size()];
        argList.toArray(wheargs);
        Cursor cursor = NBSSQLiteInstrumentation.query(database, "dynamic_cache", null, swhere, wheargs, null, null, null);
        List<DynamicCache> list = query(cursor, cursorMapper);
        if (!list.isEmpty()) {
            return list.get(0).getCacheContent();
        }
        return null;
    }

    /**
     * Plain insert with no delete first, so saving the same key twice leaves two rows. Returns
     * true only for a positive row id, since insert reports failure as -1.
     */
    public boolean saveCache(DynamicCache cache) {
        SQLiteDatabase database = this.database.getWriteDatabase();
        ContentValues values = toContentValues(cache);
        long rowId = NBSSQLiteInstrumentation.insert(database, "dynamic_cache", null, values);
        return rowId > 0;
    }

    /**
     * Delete then insert keeps one row per key; the two run as separate statements. The page comes
     * before puids here, unlike in the delete and lookup methods.
     */
    public void replaceCache(int dynamicType, String groupId, int page, String puids, String cacheContent) {
        deleteByTypeAndPage(dynamicType, groupId, puids, page);
        DynamicCache cache = new DynamicCache();
        cache.setDynamicType(dynamicType);
        cache.setGroupId(groupId);
        cache.setPage(page);
        cache.setPuids(puids);
        cache.setCacheContent(cacheContent);
        saveCache(cache);
    }
}
