/*
 * Keeps cached topic replies, used as drafts, in the topic_reply_cache table of the main database,
 * through an instance built lazily and shared. save looks for an existing row by topicId, then
 * updates it or inserts a new one, and toContentValues stamps updateTime on every write. Reads
 * turn a cursor row back into a TopicReplyCache through CURSOR_MAPPER. Lookups and deletes can
 * also match on uid plus groupId, and each database call uses the same instanceof check to choose
 * the NBSSQLiteInstrumentation method or the plain one.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.MainDao;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.group.TopicReplyCache;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class TopicReplyCacheDao extends MainDao {

    public static TopicReplyCacheDao instance;

    /**
     * Reads columns by name, so these names must match the keys written in toContentValues. The
     * content field is stored as replyContent, and updateTime is written but never read back here.
     */
    public static final RowMapper<TopicReplyCache> CURSOR_MAPPER = new AbstractRowMapper<TopicReplyCache>() {
        @Override
        public TopicReplyCache mapRow(Cursor cursor) throws SQLiteException {
            TopicReplyCache cache = new TopicReplyCache();
            cache.setUid(getString(cursor, "uid"));
            cache.setGroupId(getString(cursor, "groupId"));
            cache.setTopicId(getLong(cursor, "topicId"));
            cache.setParentId(getLong(cursor, "parentId"));
            cache.setParentName(getString(cursor, "parentName"));
            cache.setContent(getString(cursor, "replyContent"));
            cache.setAtTo(getString(cursor, "atTo"));
            cache.setImages(getString(cursor, "images"));
            return cache;
        }
    };

    /**
     * Builds the instance on the first call from the application context rather than the caller's
     * own context; later calls ignore ctx.
     */
    public static TopicReplyCacheDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new TopicReplyCacheDao(ctx.getApplicationContext());
        }
        return instance;
    }

    public TopicReplyCacheDao(Context context) {
        super(context);
        // Asks DaoHelper to create topic_reply_cache from the TopicReplyCacheDao2 schema each time
        // an instance is built, so this happens before any query runs.
        DaoHelper.createTable(database.getWriteDatabase(), new TopicReplyCacheDao2(), "topic_reply_cache");
    }

    public final ContentValues toContentValues(TopicReplyCache cache){

        ContentValues cv = new ContentValues();
        cv.put("uid",cache.getUid());
        cv.put("groupId",cache.getGroupId());
        cv.put("topicId",cache.getTopicId());
        cv.put("parentId",cache.getParentId());
        cv.put("parentName",cache.getParentName());
        cv.put("replyContent",cache.getContent());
        cv.put("atTo",cache.getAtTo());
        cv.put("images",cache.getImages());
        // updateTime is the wall-clock time in milliseconds at the moment of this call, so every
        // insert or update refreshes it.
        cv.put("updateTime",System.currentTimeMillis());

        return cv;
    }
    /**
     * synchronized keeps the existence check and the delete together against this instance's other
     * synchronized methods. The method returns false without touching the table when no row
     * matches, and true only when at least one row was removed; for example, with no row for uid
     * "u1" and group "g1" it returns false.
     */
    public synchronized boolean deleteByUidAndGroup(String uid, String groupId) {
        if (existsByUidAndGroup(uid, groupId)) {
            SQLiteDatabase d = database.getWriteDatabase();
            String where = whereUidAndGroup();
            String[] args = new String[]{uid, groupId};
            if (!(d instanceof SQLiteDatabase)) {
                return d.delete("topic_reply_cache", where, args) > 0;
            }
            return NBSSQLiteInstrumentation.delete(d, "topic_reply_cache", where, args) > 0;
        }
        return false;
    }

    /**
     * Deletes every row whose topicId matches; the id arrives as a String and is bound to the
     * placeholder as text.
     */
    public synchronized boolean deleteByTopicId(String topicId) {
        if (existsByTopicId(topicId)) {
            SQLiteDatabase d = database.getWriteDatabase();
            String where = whereTopicId();
            String[] args = new String[]{topicId};
            if (!(d instanceof SQLiteDatabase)) {
                return d.delete("topic_reply_cache", where, args) > 0;
            }
            return NBSSQLiteInstrumentation.delete(d, "topic_reply_cache", where, args) > 0;
        }
        return false;
    }

    /**
     * Queries through the writable handle and passes the cursor to exist, which decides the
     * result.
     */
    public boolean existsByUidAndGroup(String uid, String groupId) {
        SQLiteDatabase d = database.getWriteDatabase();
        String where = whereUidAndGroup();
        String[] args = new String[]{uid, groupId};
        Cursor c;
        if (!(d instanceof SQLiteDatabase)) {
            c = d.query("topic_reply_cache", null, where, args, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(d, "topic_reply_cache", null, where, args, null, null, null);
        }
        return exist(c);
    }

    public boolean existsByTopicId(String topicId) {
        SQLiteDatabase d = database.getWriteDatabase();
        String where = whereTopicId();
        String[] args = new String[]{topicId};
        Cursor c;
        if (!(d instanceof SQLiteDatabase)) {
            c = d.query("topic_reply_cache", null, where, args, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(d, "topic_reply_cache", null, where, args, null, null, null);
        }
        return exist(c);
    }

    /**
     * 获取草稿箱数据
     */
    public TopicReplyCache queryByUidAndGroup(String uid, String groupId) {
        // c starts as null so that the finally block closes a cursor only when the query actually
        // opened one.
        Cursor c = null;
        try {
            SQLiteDatabase d = database.getReadDatabase();
            String where = whereUidAndGroup();
            String[] args = new String[]{uid, groupId};
            if (!(d instanceof SQLiteDatabase)) {
                c = d.query("topic_reply_cache", null, where, args, null, null, null);
            } else {
                c = NBSSQLiteInstrumentation.query(d, "topic_reply_cache", null, where, args, null, null, null);
            }
            return get(c, CURSOR_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after get has built the return value, so the row is mapped
            // before the cursor is closed.
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return null;
    }

    /**
     * 获取草稿箱数据
     */
    public TopicReplyCache queryByTopicId(String topicId) {
        Cursor c = null;
        try {
            SQLiteDatabase d = database.getReadDatabase();
            String where = whereTopicId();
            String[] args = new String[]{topicId};
            if (!(d instanceof SQLiteDatabase)) {
                c = d.query("topic_reply_cache", null, where, args, null, null, null);
            } else {
                c = NBSSQLiteInstrumentation.query(d, "topic_reply_cache", null, where, args, null, null, null);
            }
            return get(c, CURSOR_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return null;
    }


    /**
     * The placeholders take uid first and then groupId, so every args array used with this clause
     * lists them in that order.
     */
    public final String whereUidAndGroup() {
        return "uid = ? AND groupId = ? ";
    }

    public final String whereTopicId() {
        return "topicId=?";
    }


    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, so true means a row was
     * written.
     */
    public final boolean insert(TopicReplyCache cache) {
        SQLiteDatabase d = database.getWriteDatabase();
        ContentValues cv = toContentValues(cache);
        if (!(d instanceof SQLiteDatabase)) {
            return d.insert("topic_reply_cache", null, cv) > 0;
        }
        return NBSSQLiteInstrumentation.insert(d, "topic_reply_cache", null, cv) > 0;
    }

    public synchronized boolean save(TopicReplyCache cache) {
        // Matches on topicId alone. The long is turned into a string for the topicId=? bind, and
        // an existing row with that topicId is overwritten even if its uid or groupId differ. For
        // example, if topicId 42 exists the row is updated; if not, a new row is inserted.
        if (existsByTopicId(String.valueOf(cache.getTopicId()))) {
            return updateByTopicId(cache);
        } else {
            return insert(cache);
        }
    }

    /**
     * Updates every row that matches uid and groupId, rewriting all columns from cache, including
     * topicId.
     */
    public final boolean updateByUidAndGroup(TopicReplyCache cache) {
        SQLiteDatabase d = database.getWriteDatabase();
        ContentValues cv = toContentValues(cache);
        String where = whereUidAndGroup();
        String[] args = new String[]{cache.getUid(), cache.getGroupId()};
        if (!(d instanceof SQLiteDatabase)) {
            return d.update("topic_reply_cache", cv, where, args) > 0;
        }
        return NBSSQLiteInstrumentation.update(d, "topic_reply_cache", cv, where, args) > 0;
    }

    /**
     * Returns true when at least one row matched the topicId.
     */
    public final boolean updateByTopicId(TopicReplyCache cache) {
        SQLiteDatabase d = database.getWriteDatabase();
        ContentValues cv = toContentValues(cache);
        String where = whereTopicId();
        String[] args = new String[]{String.valueOf(cache.getTopicId())};
        if (!(d instanceof SQLiteDatabase)) {
            return d.update("topic_reply_cache", cv, where, args) > 0;
        }
        return NBSSQLiteInstrumentation.update(d, "topic_reply_cache", cv, where, args) > 0;
    }

}
