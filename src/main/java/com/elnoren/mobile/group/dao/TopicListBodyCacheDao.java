/*
 * Caches per-topic body content for group topic lists in the topicListBodyInfo table, through one
 * process-wide instance from getInstance. Rows are keyed by puids, group_id and topicId. saveCache
 * builds a bean and hands it to save, which looks it up with getCache and then updates or inserts
 * it. replace and the delete methods clear rows by group type, with optional group and puid
 * filters. Rows are read back through cacheMapper and the inherited query and get helpers.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.database.TopicDao;

@NBSInstrumented
public class TopicListBodyCacheDao extends TopicDao {

    /**
     * Turns one cursor row into a GroupInTopicCache by column name; page is not read, because
     * toContentValues never writes it to this table.
     */
    public static final RowMapper<GroupInTopicCache> cacheMapper = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache cache = new GroupInTopicCache();
            cache.setGroupType(getString(cursor, "group_type"));
            cache.setGroupId(getString(cursor, "group_id"));
            cache.setPuids(getString(cursor, "puids"));
            cache.setCacheContent(getString(cursor, "cache_content"));
            cache.setTopicId(getString(cursor, "topicId"));
            return cache;
        }
    };

    public Context context;

    public TopicListBodyCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    public static TopicListBodyCacheDao instance;

    /**
     * Synchronized so that concurrent first calls create only one instance, which keeps the
     * application context rather than the caller's.
     */
    public static synchronized TopicListBodyCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopicListBodyCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean clearAll() {
        // Locks on the singleton while removing every row of topicListBodyInfo; always returns
        // true because the delete's row count is not checked.
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            // Both branches issue the same statement; any SQLiteDatabase instance goes through the
            // instrumented helper.
            if (!(db instanceof SQLiteDatabase)) {
                db.delete("topicListBodyInfo", null, null);
            } else {
                NBSSQLiteInstrumentation.delete(db, "topicListBodyInfo", null, null);
            }
            return true;
        }
    }

    /**
     * Deletes rows of one group type, narrowed by group id and puid only when those are non-empty.
     * For example, groupType 2, groupId "g1" and an empty puid give group_type=? and group_id=?
     * with arguments "2" and "g1".
     */
    public void deleteByCondition(int groupType, String groupId, String puid) {
        SQLiteDatabase db = database.getReadDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("group_type").append("=?");
        args.add(groupType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append("group_id").append("=?");
            args.add(groupId);
        }
        if (!TextUtils.isEmpty(puid)) {
            sb.append(" and ").append("puids").append("=?");
            args.add(puid);
        }
        String whereClause = sb.toString();
        String[] whereArgs = args.toArray(new String[args.size()]);
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("topicListBodyInfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "topicListBodyInfo", whereClause, whereArgs);
        }
    }

    /**
     * Builds the same filter as deleteByCondition; the table has no page column, so page is not
     * bound.
     */
    public void deleteByPage(int groupType, String groupId, String puid, int page) {
        // With both groupId and puid empty, this removes every row of the group type.
        SQLiteDatabase db = database.getReadDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("group_type").append("=?");
        args.add(groupType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append("group_id").append("=?");
            args.add(groupId);
        }
        if (!TextUtils.isEmpty(puid)) {
            sb.append(" and ").append("puids").append("=?");
            args.add(puid);
        }
        String whereClause = sb.toString();
        String[] whereArgs = args.toArray(new String[args.size()]);
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("topicListBodyInfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "topicListBodyInfo", whereClause, whereArgs);
        }
    }


    public boolean exists(String puid, String groupId) {
        SQLiteDatabase db = database.getReadDatabase();
        // An empty group id answers false without querying the database.
        if (StringUtils3.isEmpty(groupId)) {
            return false;
        }
        String selection = buildKeyWhere();
        String[] selectionArgs = {puid, groupId};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListBodyInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListBodyInfo", null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Returns every cached row for one puid across all groups and topics, each mapped by
     * cacheMapper.
     */
    public List<GroupInTopicCache> listByPuid(String puid) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = buildPuidWhere();
        String[] selectionArgs = {puid};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListBodyInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListBodyInfo", null, selection, selectionArgs, null, null, null);
        return query(cursor, cacheMapper);
    }

    /**
     * Uses the same filter as deleteByCondition and returns cache_content from the first matching
     * row, or null when none match. There is no ORDER BY, so SQLite decides which row comes first
     * when several match; page is not bound.
     */
    public String getCacheContent(int groupType, String groupId, String puid, int page) {
        SQLiteDatabase db = database.getReadDatabase();
        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("group_type").append("=? ");
        args.add(groupType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append("group_id").append("=? ");
            args.add(groupId);
        }
        if (!TextUtils.isEmpty(puid)) {
            sb.append(" and ").append("puids").append("=? ");
            args.add(puid);
        }
        String selection = sb.toString();
        String[] selectionArgs = args.toArray(new String[args.size()]);
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListBodyInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListBodyInfo", null, selection, selectionArgs, null, null, null);
        List<GroupInTopicCache> caches = query(cursor, cacheMapper);
        if (!caches.isEmpty()) {
            return caches.get(0).getCacheContent();
        }
        return null;
    }

    /**
     * Finds one row by puid, group id and topic id; an empty group id gives null without a query.
     */
    public GroupInTopicCache getCache(String puid, String groupId, String topicID) {
        SQLiteDatabase db = database.getReadDatabase();
        if (StringUtils3.isEmpty(groupId)) {
            return null;
        }
        String selection = buildKeyWhere();
        String[] selectionArgs = {puid, groupId, topicID};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListBodyInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListBodyInfo", null, selection, selectionArgs, null, null, null);
        return get(cursor, cacheMapper);
    }

    /**
     * Placeholder order is puid, group id, topic id, and callers must supply arguments in that
     * order.
     */
    public final String buildKeyWhere() {
        return buildPuidWhere()
                + " AND group_id = ? "
                + " AND topicId = ? ";
    }

    /**
     * Adds cache_content != ? as a fourth placeholder, so an update matches only when the stored
     * content differs. Writing identical content changes no row, and update then reports false.
     */
    public final String buildUpdateWhere() {
        return buildPuidWhere()
                + " AND group_id = ? "
                + " AND topicId = ? "
                + " AND cache_content != ? ";
    }

    public final String buildPuidWhere() {
        return "puids = ? ";
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
     */
    public boolean insert(GroupInTopicCache pGroupInTopicCache) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(pGroupInTopicCache);
        long id = !(db instanceof SQLiteDatabase) ? db.insert("topicListBodyInfo", null, values)
                : NBSSQLiteInstrumentation.insert(db, "topicListBodyInfo", null, values);
        return id > 0;
    }

    /**
     * Maps the bean to the five stored columns. The bean's page is not written, so setPage in
     * replace and saveCache does not reach this table.
     */
    public final ContentValues toContentValues(GroupInTopicCache pGroupInTopicCache) {
        ContentValues values = new ContentValues();
        values.put("group_type", pGroupInTopicCache.getGroupType());
        values.put("group_id", pGroupInTopicCache.getGroupId());
        values.put("puids", pGroupInTopicCache.getPuids());
        values.put("cache_content", pGroupInTopicCache.getCacheContent());
        values.put("topicId", pGroupInTopicCache.getTopicId());
        return values;
    }

    /**
     * Deletes the group's rows first (the table keeps no page), then inserts a fresh row, so each
     * call leaves one row per group and puid.
     */
    public void replace(int groupType, String groupId, int page, String puid, String pCachecontent) {
        // The delete and the insert are separate statements with no transaction, so if the insert
        // fails the old rows are already gone; insert's result is not returned.
        deleteByPage(groupType, groupId, puid, page);
        GroupInTopicCache cache = new GroupInTopicCache();
        cache.setGroupType(groupType + "");
        cache.setGroupId(groupId);
        cache.setPage(page + "");
        cache.setPuids(puid);
        cache.setCacheContent(pCachecontent);
        insert(cache);
    }

    /**
     * Rewrites all five columns of the row matching puid, group id and topic id, but only when its
     * content differs from the new content. An empty group id returns false with no write.
     */
    public boolean update(GroupInTopicCache pGroupInTopicCache) {
        boolean result = false;
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(pGroupInTopicCache);
        if (!StringUtils3.isEmpty(pGroupInTopicCache.getGroupId())) {
            String where = buildUpdateWhere();
            // Order follows buildUpdateWhere: puid, group id, topic id, then the new content for
            // the != test.
            String[] whereArgs = {
                    pGroupInTopicCache.getPuids(),
                    pGroupInTopicCache.getGroupId(),
                    pGroupInTopicCache.getTopicId(),
                    pGroupInTopicCache.getCacheContent()};
            int rows = !(db instanceof SQLiteDatabase) ? db.update("topicListBodyInfo", values, where, whereArgs)
                    : NBSSQLiteInstrumentation.update(db, "topicListBodyInfo", values, where, whereArgs);
            result = rows > 0;
        }
        return result;
    }


    /**
     * Upserts by key: when getCache finds the row it updates, otherwise it inserts. If the found
     * row already holds the same content, update matches nothing and this returns false without
     * inserting, leaving the row as it was.
     */
    public boolean save(GroupInTopicCache pGroupInTopicCache) {
        if (getCache(pGroupInTopicCache.getPuids(), pGroupInTopicCache.getGroupId(),
                pGroupInTopicCache.getTopicId()) != null) {
            return update(pGroupInTopicCache);
        }
        return insert(pGroupInTopicCache);
    }


    /**
     * Wraps the arguments in a bean and passes it to save. groupType + "" turns a null group type
     * into the text "null", and page is dropped by toContentValues.
     */
    public void saveCache(String groupType, String groupId, int page, String puid,
                          String cacheContent, String topicID) {
        GroupInTopicCache cache = new GroupInTopicCache();
        cache.setGroupType(groupType + "");
        cache.setGroupId(groupId);
        cache.setPage(page + "");
        cache.setPuids(puid);
        cache.setCacheContent(cacheContent);
        cache.setTopicId(topicID);
        save(cache);
    }

}
