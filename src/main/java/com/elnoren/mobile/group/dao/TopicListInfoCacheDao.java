/*
 * Caches topic-list pages for groups in the topicListInfo table, through one process-wide instance
 * from getInstance. Rows are identified by puid, group id and page, optionally narrowed by
 * folder_uuid. saveCache and saveCacheWithFolder build a bean for save, which checks exists and
 * then updates by folder, updates by page or inserts. Reads go through cacheMapper and the
 * inherited query and get helpers, and the build*Where methods supply clauses whose placeholder
 * order each caller must match.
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
public class TopicListInfoCacheDao extends TopicDao {

    /**
     * Reads the six stored columns back by name into a GroupInTopicCache, the same set that
     * toContentValues writes.
     */
    public static final RowMapper<GroupInTopicCache> cacheMapper = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache cache = new GroupInTopicCache();
            cache.setGroupType(getString(cursor, "group_type"));
            cache.setGroupId(getString(cursor, "group_id"));
            cache.setPage(getString(cursor, "page"));
            cache.setPuids(getString(cursor, "puids"));
            cache.setCacheContent(getString(cursor, "cache_content"));
            cache.setFolder_uuid(getString(cursor, "folder_uuid"));
            return cache;
        }
    };

    public Context context;

    public TopicListInfoCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    public static TopicListInfoCacheDao instance;

    /**
     * Synchronized so that concurrent first calls create only one instance, which holds the
     * application context rather than the caller's.
     */
    public static synchronized TopicListInfoCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopicListInfoCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean clearAll() {
        // Locks on the singleton while removing every row of topicListInfo; returns true whatever
        // the number of deleted rows.
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            // Both branches issue the same statement; any SQLiteDatabase instance goes through the
            // instrumented helper.
            if (!(db instanceof SQLiteDatabase)) {
                db.delete("topicListInfo", null, null);
            } else {
                NBSSQLiteInstrumentation.delete(db, "topicListInfo", null, null);
            }
            return true;
        }
    }

    /**
     * Deletes all pages of one group type, narrowed by group id and puid only when they are
     * non-empty. For groupType 1, an empty groupId and puid "p", the clause is group_type=? and
     * puids=? with arguments "1" and "p".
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
            db.delete("topicListInfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "topicListInfo", whereClause, whereArgs);
        }
    }

    /**
     * Same filter as deleteByCondition plus a page match that is always applied, so it removes a
     * single page; the int page is bound as text, so 3 becomes "3".
     */
    public void deleteByPage(int groupType, String groupId, String puid, int page) {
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
        sb.append(" and ").append("page").append("=?");
        args.add(page + "");
        String whereClause = sb.toString();
        String[] whereArgs = args.toArray(new String[args.size()]);
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("topicListInfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "topicListInfo", whereClause, whereArgs);
        }
    }


    /**
     * True only when a row with this puid, group id and page, and folder when one is given, holds
     * cache_content that differs from the argument; a row with identical content does not count.
     * An empty group id answers false without a query.
     */
    public boolean exists(String puid, String groupId, String page, String folder_uuid, String cache_content) {
        SQLiteDatabase db = database.getReadDatabase();
        if (StringUtils3.isEmpty(groupId)) {
            return false;
        }
        Cursor cursor = null;
        // With an empty folder_uuid the folder column is not tested, so rows of any folder match.
        if (!TextUtils.isEmpty(folder_uuid)) {
            String selection = buildFolderCacheWhere();
            String[] selectionArgs = {puid, groupId, page, folder_uuid, cache_content};
            cursor = !(db instanceof SQLiteDatabase)
                    ? db.query("topicListInfo", null, selection, selectionArgs, null, null, null)
                    : NBSSQLiteInstrumentation.query(db, "topicListInfo", null, selection, selectionArgs, null, null, null);
        } else {
            String selection = buildCacheWhere();
            String[] selectionArgs = {puid, groupId, page, cache_content};
            cursor = !(db instanceof SQLiteDatabase)
                    ? db.query("topicListInfo", null, selection, selectionArgs, null, null, null)
                    : NBSSQLiteInstrumentation.query(db, "topicListInfo", null, selection, selectionArgs, null, null, null);
        }
        return exist(cursor);
    }

    /**
     * Returns every row for one puid across all groups, pages and folders.
     */
    public List<GroupInTopicCache> listByPuid(String puid) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = buildPuidWhere();
        String[] selectionArgs = {puid};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListInfo", null, selection, selectionArgs, null, null, null);
        return query(cursor, cacheMapper);
    }

    /**
     * Filters by group type and page, plus group id and puid when non-empty, then returns the
     * first row's cache_content or null when nothing matches. Without ORDER BY, SQLite decides
     * which row is picked among several.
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
        // Unlike the optional filters, page is always bound, so page 0 matches only rows stored
        // with page "0".
        sb.append(" and ").append("page").append("=?");
        args.add(page + "");
        String selection = sb.toString();
        String[] selectionArgs = args.toArray(new String[args.size()]);
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListInfo", null, selection, selectionArgs, null, null, null);
        List<GroupInTopicCache> caches = query(cursor, cacheMapper);
        if (!caches.isEmpty()) {
            return caches.get(0).getCacheContent();
        }
        return null;
    }

    /**
     * Finds one row by puid, group id, page and folder_uuid, whatever its content; an empty group
     * id returns null.
     */
    public GroupInTopicCache getCacheByFolder(String puid, String groupId, String page, String folder_uuid) {
        SQLiteDatabase db = database.getReadDatabase();
        if (StringUtils3.isEmpty(groupId)) {
            return null;
        }
        String selection = buildFolderWhere();
        String[] selectionArgs = {puid, groupId, page, folder_uuid};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListInfo", null, selection, selectionArgs, null, null, null);
        return get(cursor, cacheMapper);
    }

    /**
     * Finds one row by puid, group id and page, whatever its folder; an empty group id returns
     * null.
     */
    public GroupInTopicCache getCache(String puid, String groupId, String page) {
        SQLiteDatabase db = database.getReadDatabase();
        if (StringUtils3.isEmpty(groupId)) {
            return null;
        }
        String selection = buildKeyWhere();
        String[] selectionArgs = {puid, groupId, page};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("topicListInfo", null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "topicListInfo", null, selection, selectionArgs, null, null, null);
        return get(cursor, cacheMapper);
    }

    /**
     * Placeholder order is puid, group id, page. The other builders start with this same prefix,
     * so every caller lists those three arguments first.
     */
    public final String buildKeyWhere() {
        return buildPuidWhere()
                + " AND group_id = ? "
                + " AND page = ? ";
    }

    /**
     * Adds cache_content != ? as the fourth placeholder, so matches exclude rows that already hold
     * the given content.
     */
    public final String buildCacheWhere() {
        return buildPuidWhere()
                + " AND group_id = ? "
                + " AND page = ? "
                + " AND cache_content != ? ";
    }

    /**
     * Matches on folder_uuid with no content test; getCacheByFolder uses it.
     */
    public final String buildFolderWhere() {
        return buildPuidWhere()
                + " AND group_id = ? "
                + " AND page = ? "
                + " AND folder_uuid = ? ";
    }

    /**
     * Five placeholders in order: puid, group id, page, folder_uuid, then the content for the !=
     * test.
     */
    public final String buildFolderCacheWhere() {
        return buildPuidWhere()
                + " AND group_id = ? "
                + " AND page = ? "
                + " AND folder_uuid = ? "
                + " AND cache_content != ? ";
    }


    public final String buildPuidWhere() {
        return "puids = ? ";
    }

    public boolean insert(GroupInTopicCache pGroupInTopicCache) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(pGroupInTopicCache);
        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
        long id = !(db instanceof SQLiteDatabase) ? db.insert("topicListInfo", null, values)
                : NBSSQLiteInstrumentation.insert(db, "topicListInfo", null, values);
        return id > 0;
    }

    /**
     * Writes the same six columns that cacheMapper reads, including page and folder_uuid as the
     * bean holds them.
     */
    public final ContentValues toContentValues(GroupInTopicCache pGroupInTopicCache) {
        ContentValues values = new ContentValues();
        values.put("group_type", pGroupInTopicCache.getGroupType());
        values.put("group_id", pGroupInTopicCache.getGroupId());
        values.put("page", pGroupInTopicCache.getPage());
        values.put("puids", pGroupInTopicCache.getPuids());
        values.put("cache_content", pGroupInTopicCache.getCacheContent());
        values.put("folder_uuid", pGroupInTopicCache.getFolder_uuid());
        return values;
    }

    /**
     * Deletes the matching page, then inserts the new content, as two separate statements with no
     * transaction. folder_uuid is not set on the bean, and insert's result is discarded.
     */
    public void replace(int groupType, String groupId, int page, String puid, String pCachecontent) {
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
     * Rewrites the row for puid, group id and page only if its stored content differs from the new
     * content. It returns false for an empty group id or when no row has differing content.
     */
    public boolean updateByPage(GroupInTopicCache pGroupInTopicCache) {
        boolean result = false;
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(pGroupInTopicCache);
        if (!StringUtils3.isEmpty(pGroupInTopicCache.getGroupId())) {
            String where = buildCacheWhere();
            String[] whereArgs = {
                    pGroupInTopicCache.getPuids(),
                    pGroupInTopicCache.getGroupId(),
                    pGroupInTopicCache.getPage(),
                    pGroupInTopicCache.getCacheContent()};
            int rows = !(db instanceof SQLiteDatabase) ? db.update("topicListInfo", values, where, whereArgs)
                    : NBSSQLiteInstrumentation.update(db, "topicListInfo", values, where, whereArgs);
            result = rows > 0;
        }
        return result;
    }

    /**
     * Rewrites the row for puid, group id and page whatever its current content; an empty group id
     * returns false with no write.
     */
    public boolean updateByPuidGroup(GroupInTopicCache pGroupInTopicCache) {
        boolean result = false;
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(pGroupInTopicCache);
        if (!StringUtils3.isEmpty(pGroupInTopicCache.getGroupId())) {
            String where = buildKeyWhere();
            String[] whereArgs = {
                    pGroupInTopicCache.getPuids(),
                    pGroupInTopicCache.getGroupId(),
                    pGroupInTopicCache.getPage()};
            int rows = !(db instanceof SQLiteDatabase) ? db.update("topicListInfo", values, where, whereArgs)
                    : NBSSQLiteInstrumentation.update(db, "topicListInfo", values, where, whereArgs);
            result = rows > 0;
        }
        return result;
    }

    /**
     * The update filter includes folder_uuid whenever exists matched on it.
     */
    public boolean save(GroupInTopicCache pGroupInTopicCache) {
        if (exists(pGroupInTopicCache.getPuids(), pGroupInTopicCache.getGroupId(),
                pGroupInTopicCache.getPage(), pGroupInTopicCache.getFolder_uuid(),
                pGroupInTopicCache.getCacheContent())) {
            if (!TextUtils.isEmpty(pGroupInTopicCache.getFolder_uuid())) {
                return updateByFolder(pGroupInTopicCache);
            }
            return updateByPage(pGroupInTopicCache);
        }
        // Reached when exists finds no row with differing content, including the case where the
        // group id is empty.
        return insert(pGroupInTopicCache);
    }

    /**
     * Called only from save after exists returned true, which already needs a non-empty group id,
     * so the check is not repeated here. The where arguments follow buildFolderCacheWhere's order.
     */
    private boolean updateByFolder(GroupInTopicCache pGroupInTopicCache) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(pGroupInTopicCache);
        String where = buildFolderCacheWhere();
        String[] whereArgs = {
                pGroupInTopicCache.getPuids(),
                pGroupInTopicCache.getGroupId(),
                pGroupInTopicCache.getPage(),
                pGroupInTopicCache.getFolder_uuid(),
                pGroupInTopicCache.getCacheContent()};
        int rows = !(db instanceof SQLiteDatabase) ? db.update("topicListInfo", values, where, whereArgs)
                : NBSSQLiteInstrumentation.update(db, "topicListInfo", values, where, whereArgs);
        return rows > 0;
    }

    /**
     * Builds a bean without setting folder_uuid and passes it to save; groupType + "" turns a null
     * group type into the text "null".
     */
    public void saveCache(String groupType, String groupId, int page, String puid, String cacheContent) {
        GroupInTopicCache cache = new GroupInTopicCache();
        cache.setGroupType(groupType + "");
        cache.setGroupId(groupId);
        cache.setPage(page + "");
        cache.setPuids(puid);
        cache.setCacheContent(cacheContent);
        save(cache);
    }

    /**
     * Same as saveCache but with folder_uuid set; an empty folder_uuid still takes the page-level
     * path in save.
     */
    public void saveCacheWithFolder(String groupType, String groupId, int page, String puid, String cacheContent, String folder_uuid) {
        GroupInTopicCache cache = new GroupInTopicCache();
        cache.setGroupType(groupType + "");
        cache.setGroupId(groupId);
        cache.setPage(page + "");
        cache.setPuids(puid);
        cache.setCacheContent(cacheContent);
        cache.setFolder_uuid(folder_uuid);
        save(cache);
    }
}
