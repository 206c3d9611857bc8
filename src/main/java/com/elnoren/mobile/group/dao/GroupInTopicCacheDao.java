/*
 * Stores and reads cached group content in the SQLite table netInGroupInfo, keyed by puids, group
 * id and group type. Beans become rows through toContentValues and come back through
 * CURSOR_MAPPER. The selection builders supply the WHERE clauses, and each caller's argument array
 * must follow their placeholder order. save checks for an existing puids and group id row, then
 * updates or inserts. The methods that take a group type build their filter from whichever of
 * group id and puids are non-empty.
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

import app.database.TopicDao;

import java.util.ArrayList;
import java.util.List;

public class GroupInTopicCacheDao extends TopicDao {

    /**
     * Reads the four columns by name; page is not read, so beans built from queries leave it
     * unset.
     */
    public static final RowMapper<GroupInTopicCache> CURSOR_MAPPER = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache groupInTopicCache = new GroupInTopicCache();
            groupInTopicCache.setGroupType(getString(cursor, "group_type"));
            groupInTopicCache.setGroupId(getString(cursor, "group_id"));
            groupInTopicCache.setPuids(getString(cursor, "puids"));
            groupInTopicCache.setCacheContent(getString(cursor, "cache_content"));
            return groupInTopicCache;
        }
    };

    /**
     * Set once by getInstance; the constructor stays public, so other instances can still be
     * created.
     */
    public static GroupInTopicCacheDao instance;
    public Context context;

    public GroupInTopicCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so two first callers cannot both create an instance; keeping the application
     * context stops the shared instance from holding an activity's context.
     */
    public static synchronized GroupInTopicCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupInTopicCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Page is not written, so a page set on the bean never reaches the table.
     */
    public final ContentValues toContentValues(GroupInTopicCache cache) {
        ContentValues cv = new ContentValues();
        cv.put("group_type", cache.getGroupType());
        cv.put("group_id", cache.getGroupId());
        cv.put("puids", cache.getPuids());
        cv.put("cache_content", cache.getCacheContent());
        return cv;
    }

    public boolean update(GroupInTopicCache cache) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues cv = toContentValues(cache);
        if (StringUtils3.isEmpty(cache.getGroupId())) {
            return false;
        }
        // A row changes only if it matches puids and group id and its content differs; when the
        // stored content equals the new one, nothing changes and false is returned even though the
        // row exists.
        String selection = buildUpdateSelection();
        // Order matches the three placeholders: puids, group id, then the content for the != test.
        String[] selectionArgs = new String[]{
                cache.getPuids(),
                cache.getGroupId(),
                cache.getCacheContent()
        };
        return db.update("netInGroupInfo", cv, selection, selectionArgs) > 0;
    }

    public boolean insert(GroupInTopicCache cache) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues cv = toContentValues(cache);
        // SQLiteDatabase.insert returns -1 on failure, so this is true only when a row was added.
        return db.insert("netInGroupInfo", null, cv) > 0;
    }

    /**
     * A cache with an empty group id is never found as existing, so each such save inserts another
     * row.
     */
    public boolean save(GroupInTopicCache cache) {
        if (existsByPuidAndGroup(cache.getPuids(), cache.getGroupId())) {
            return update(cache);
        }
        return insert(cache);
    }

    public boolean existsByPuidAndGroup(String puid, String groupId) {
        SQLiteDatabase db = database.getReadDatabase();
        // An empty group id counts as absent without running a query.
        if (StringUtils3.isEmpty(groupId)) return false;
        String selection = buildGroupSelection();
        String[] selectionArgs = new String[]{
                puid,
                groupId
        };
        return exist(db.query("netInGroupInfo", null, selection, selectionArgs, null, null, null));
    }

    public GroupInTopicCache getCache(String puid, String groupId) {
        SQLiteDatabase db = database.getReadDatabase();
        // An empty group id returns null at once; otherwise the puids and group id match is mapped
        // through get with CURSOR_MAPPER.
        if (StringUtils3.isEmpty(groupId)) return null;
        String selection = buildGroupSelection();
        String[] selectionArgs = new String[]{
                puid,
                groupId
        };
        Cursor cursor = db.query("netInGroupInfo", null, selection, selectionArgs, null, null, null);
        return get(cursor, CURSOR_MAPPER);
    }

    public boolean deleteAll() {
        // Locks on this instance, which the other methods here do not; the method always returns
        // true.
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            db.delete("netInGroupInfo", null, null);
            return true;
        }
    }

    /**
     * Starts with group_type=? and adds an equality for group id or puids only when that value is
     * non-empty. For example, type 3 with an empty id and puids "a" gives "group_type=? and
     * puids=?" with args "3" and "a". When both are empty, every row of that type is deleted.
     */
    public void deleteByGroup(int groupType, String groupId, String puids) {
        SQLiteDatabase db = database.getReadDatabase();

        String selection;
        String[] selectionArgs;
        List<String> params = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("group_type").append("=?");
        params.add("" + groupType);

        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append("group_id").append("=?");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sb.append(" and ").append("puids").append("=?");
            params.add(puids);
        }
        selection = sb.toString();
        selectionArgs = params.toArray(new String[params.size()]);
        db.delete("netInGroupInfo", selection, selectionArgs);
    }

    /**
     * Rows are matched on type, group id and puids alone, the same filter as deleteByGroup, so the
     * page does not narrow the delete.
     */
    public void deleteByGroupAndPage(int groupType, String groupId, String puids, int page) {
        SQLiteDatabase db = database.getReadDatabase();

        String selection;
        String[] selectionArgs;
        List<String> params = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("group_type").append("=?");
        params.add("" + groupType);

        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append("group_id").append("=?");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sb.append(" and ").append("puids").append("=?");
            params.add(puids);
        }

        selection = sb.toString();
        selectionArgs = params.toArray(new String[params.size()]);
        db.delete("netInGroupInfo", selection, selectionArgs);
    }

    public String getCacheContent2(int groupType, String groupId, String puids, int page) {
        SQLiteDatabase db = database.getReadDatabase();

        String selection;
        String[] selectionArgs;
        List<String> params = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("group_type").append("=? ");
        params.add("" + groupType);

        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append("group_id").append("=? ");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sb.append(" and ").append("puids").append("=? ");
            params.add(puids);
        }

        selection = sb.toString();
        selectionArgs = params.toArray(new String[params.size()]);

        // Several rows can match when id or puids is empty, and no ordering is given, so the row
        // taken as first is not fixed by this query.
        List<GroupInTopicCache> list = query(db.query("netInGroupInfo", null, selection, selectionArgs, null, null, null), CURSOR_MAPPER);
        if (!list.isEmpty()) {
            // Returns only the first row's cache_content, or null when nothing matches.
            return list.get(0).getCacheContent();
        }
        return null;
    }

    /**
     * Takes the group type as a String, unlike the int overloads, and goes through save, so
     * identical content leaves the row untouched and changed content updates it in place.
     */
    public void saveContent(String groupType, String groupId, int page, String puids, String content) {
        GroupInTopicCache groupInTopicCache = new GroupInTopicCache();
        groupInTopicCache.setGroupType(groupType + "");
        groupInTopicCache.setGroupId(groupId);
        groupInTopicCache.setPage(page + "");
        groupInTopicCache.setPuids(puids);
        groupInTopicCache.setCacheContent(content);
        save(groupInTopicCache);
    }

    /**
     * Deletes first and then inserts, so the group's existing rows (the table keeps no page) are
     * dropped even when the content is unchanged, unlike save which skips identical content.
     */
    public void replacePage(int groupType, String groupId, int page, String puids, String content) {
        // With an empty group id and puids, this clears every row of the type before the single
        // insert.
        this.deleteByGroupAndPage(groupType, groupId, puids, page);
        GroupInTopicCache groupInTopicCache = new GroupInTopicCache();
        groupInTopicCache.setGroupType(groupType + "");
        groupInTopicCache.setGroupId(groupId);
        groupInTopicCache.setPage(page + "");
        groupInTopicCache.setPuids(puids);
        groupInTopicCache.setCacheContent(content);
        insert(groupInTopicCache);
    }

    /**
     * Two placeholders, puids then group id, so callers pass arguments in that order.
     */
    public final String buildGroupSelection() {
        return buildPuidSelection() + " AND " + "group_id" + " = ? ";
    }

    /**
     * Three placeholders: puids, group id, then the content that the stored value must differ
     * from.
     */
    public final String buildUpdateSelection() {
        return buildPuidSelection() +
                " AND " + "group_id" + " = ? " +
                " AND " + "cache_content" + " != ? ";
    }

    public final String buildPuidSelection() {
        return "puids" + " = ? ";
    }

    /**
     * Returns every row for this puids value across all groups and types.
     */
    public List<GroupInTopicCache> getAllByPuid(String puid) {
        SQLiteDatabase db = database.getReadDatabase();

        String selection = buildPuidSelection();
        String[] selectionArgs = new String[]{
                puid
        };
        List<GroupInTopicCache> list = query(db.query("netInGroupInfo", null, selection, selectionArgs, null, null, null), CURSOR_MAPPER);

        return list;
    }
}
