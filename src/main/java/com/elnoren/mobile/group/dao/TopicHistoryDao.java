/*
 * Stores, updates and reads topic drafts in the SQLite table "newTopic", one row per topic, keyed
 * by the account uid plus either groupId or groupBBSId and, for single rows, the uuid. The keyed
 * methods try groupId first and fall back to groupBBSId, and with neither set they touch nothing
 * and return false, null or 0. toContentValues turns a TopicHistory into columns and historyMapper
 * reads a row back, so the two must agree on column names. The save paths (save, saveAll,
 * saveAsync) all call exists first and then update or insert, while holding this instance's
 * monitor so that the check and the write are not split by another save on the same instance.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.MainDao;
import attachment2.AttachmentParser;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class TopicHistoryDao extends MainDao {
    /**
     * Cached pool that grows threads as saveAsync submits tasks; each instance owns its own pool,
     * and close() stops it from taking new work.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Reads one row into a TopicHistory using the same column names that toContentValues writes,
     * e.g. topicContent becomes content and topicLabel becomes label_list.
     */
    public static final RowMapper<TopicHistory> historyMapper = new AbstractRowMapper<TopicHistory>() {
        @Override
        public TopicHistory mapRow(Cursor cursor) throws SQLiteException {
            TopicHistory topic = new TopicHistory();
            topic.setUid(getString(cursor, "uid"));
            topic.setContent(getString(cursor, "topicContent"));
            topic.setGroupId(getString(cursor, "groupId"));
            topic.setGroupBBSId(getString(cursor, "groupBBSId"));
            topic.setTitle(getString(cursor, "topicTitle"));
            topic.setSelectImg(getString(cursor, "selectImg"));
            topic.setAttachments(getString(cursor, "attachments"));
            // A stored text of exactly "null" is treated as no attachment, so it is neither kept
            // as the raw string nor parsed.
            String attachment = getString(cursor, "temp_attachment");
            if (!"null".equals(attachment)) {
                topic.setTempAttachment_str(attachment);
            } else {
                topic.setTempAttachment_str(null);
            }

            // An empty string is kept as tempAttachment_str but not parsed, so tempAttachment
            // stays unset for both "" and "null".
            if (!TextUtils.isEmpty(attachment) && !"null".equals(attachment)) {
                topic.setTempAttachment(AttachmentParser.parseAttachment(attachment));
            }

            topic.setIsNormalSave(getInt(cursor, "is_normal_save"));
            topic.setIsRtf(getInt(cursor, "isrtf"));
            topic.setRtfContent(getString(cursor, "rtf_content"));
            topic.setUuid(getString(cursor, "uuid"));
            topic.setmFordId(getString(cursor, "fordid"));
            topic.setChapterId(getString(cursor, "chapterId"));
            topic.setDescribes(getString(cursor, "describes"));
            topic.setTags(getString(cursor, "tags"));
            // These two columns are never written by toContentValues; only insertTopic and
            // updateTopic stamp them.
            topic.setCreateTime(getLong(cursor, "createtime"));
            topic.setUpdateTime(getLong(cursor, "updatetime"));

            topic.setNoteContent(getString(cursor, "noteContent"));
            topic.setIsEdit(getInt(cursor, "isEdit"));
            topic.setFolder_uuid(getString(cursor, "folder_uuid"));
            topic.setLabel_list(getString(cursor, "topicLabel"));
            topic.setTopicSync(getInt(cursor, "topicSync"));
            topic.setTopicState(getInt(cursor, "topicState"));
            topic.setContent_imgs(getString(cursor, "content_imgs"));

            return topic;
        }
    };

    /**
     * Builds a new instance on every call, holding only the application context; since locking is
     * per instance, two instances from two calls do not exclude each other.
     */
    public static TopicHistoryDao getInstance(Context ctx) {
        return new TopicHistoryDao(ctx.getApplicationContext());
    }

    public TopicHistoryDao(Context context) {
        super(context);
        SQLiteDatabase db = database.getWriteDatabase();
        // Runs on every construction, so the table is set up before any method below queries it.
        DaoHelper.createTable(db, new NewTopicTable(), "newTopic");
    }

    /**
     * Writes the whole list in one transaction, keeping stored timestamps on updates
     * (rewriteTopic) and adding none on inserts (insertTopicRaw). On the first failed write the
     * loop stops, the transaction is not marked successful and endTransaction rolls back the
     * earlier rows too: with three topics where the second matches no row, the first insert is
     * undone and false is returned. An empty list commits nothing and returns true.
     */
    public synchronized boolean saveAll(List<TopicHistory> topics) {
        boolean success = true;
        SQLiteDatabase db = database.getWriteDatabase();
        db.beginTransaction();
        try {
        for (TopicHistory topic : topics) {
            if (exists(topic.getUid(), topic.getGroupId(), topic.getGroupBBSId(), topic.getUuid())) {
                success = rewriteTopic(topic);
            } else {
                success = insertTopicRaw(topic);
            }
            if (!success)
                break;
        }
        if (success) {
            db.setTransactionSuccessful();
        }
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Holds the monitor across exists and the write so a concurrent saveAsync task on this
     * instance cannot insert the same uuid in between.
     */
    public boolean save(TopicHistory topic) {
        synchronized (this) {
            if (exists(topic.getUid(), topic.getGroupId(), topic.getGroupBBSId(), topic.getUuid()))
                return updateTopic(topic);
            else
                return insertTopic(topic);
        }
    }

    /**
     * Stamps createtime and updatetime with one shared value, so a new row starts with both equal;
     * success is judged by a positive row id.
     */
    public boolean insertTopic(TopicHistory topic) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(topic);
        long now = System.currentTimeMillis();
        values.put("createtime", now);
        values.put("updatetime", now);
        long id = NBSSQLiteInstrumentation.insert(db, "newTopic", null, values);
        return id > 0;
    }

    /**
     * Same insert as insertTopic but leaves the two timestamp columns out of the values.
     */
    public boolean insertTopicRaw(TopicHistory topic) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(topic);
        long id = NBSSQLiteInstrumentation.insert(db, "newTopic", null, values);
        return id > 0;
    }

    /**
     * Removes every topic of the user in the group (or, when groupId is blank, in the BBS) and
     * returns true only if at least one row went.
     */
    public boolean deleteByGroup(String uid, String groupId, String groupBBSId) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!StringUtils3.isBlank(groupId)) {
            int count = NBSSQLiteInstrumentation.delete(db, "newTopic", groupSelection(),
                    new String[]{uid, groupId});
            return count > 0;
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            int count = NBSSQLiteInstrumentation.delete(db, "newTopic", bbsSelection(),
                    new String[]{uid, groupBBSId});
            return count > 0;
        }
        return false;
    }

    /**
     * Removes the one topic with this uuid, matched the same way as updateTopic and exists.
     */
    public boolean deleteByUuid(String uid, String groupId, String groupBBSId, String uuid) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!StringUtils3.isBlank(groupId)) {
            int count = NBSSQLiteInstrumentation.delete(db, "newTopic", groupUuidSelection(),
                    new String[]{uid, groupId, uuid});
            return count > 0;
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            int count = NBSSQLiteInstrumentation.delete(db, "newTopic", bbsUuidSelection(),
                    new String[]{uid, groupBBSId, uuid});
            return count > 0;
        }
        return false;
    }

    /**
     * Deletes only rows whose topicState is 1, matched by uid and groupId or, failing that,
     * groupBBSId.
     */
    public boolean deleteUnpublished(String state, String uid, String groupId, String groupBBSId) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();

            if (!StringUtils3.isBlank(groupId)) {
                int count = NBSSQLiteInstrumentation.delete(db, "newTopic", groupSelection() + " AND topicState = 1",
                        new String[]{uid, groupId});
                return count > 0;
            } else if (!StringUtils3.isBlank(groupBBSId)) {
                int count = NBSSQLiteInstrumentation.delete(db, "newTopic", bbsSelection() + " AND topicState = 1",
                        new String[]{uid, groupBBSId});
                return count > 0;
            }
            return false;
        }
    }

    /**
     * Overwrites every mapped column of the matching row, key columns included, and refreshes
     * updatetime while createtime stays as stored. Returns false when no row matched or both group
     * ids are blank.
     */
    public boolean updateTopic(TopicHistory topic) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(topic);
        values.put("updatetime", System.currentTimeMillis());
        if (!StringUtils3.isBlank(topic.getGroupId())) {
            int count = NBSSQLiteInstrumentation.update(db, "newTopic", values, groupUuidSelection(),
                    new String[]{topic.getUid(), topic.getGroupId(), topic.getUuid()});
            return count > 0;
        } else if (!StringUtils3.isBlank(topic.getGroupBBSId())) {
            int count = NBSSQLiteInstrumentation.update(db, "newTopic", values, bbsUuidSelection(),
                    new String[]{topic.getUid(), topic.getGroupBBSId(), topic.getUuid()});
            return count > 0;
        }
        return false;
    }

    /**
     * Same match and column set as updateTopic but without touching updatetime, so the timestamps
     * already in the row survive.
     */
    public boolean rewriteTopic(TopicHistory topic) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(topic);

        if (!StringUtils3.isBlank(topic.getGroupId())) {
            int count = NBSSQLiteInstrumentation.update(db, "newTopic", values, groupUuidSelection(),
                    new String[]{topic.getUid(), topic.getGroupId(), topic.getUuid()});
            return count > 0;
        } else if (!StringUtils3.isBlank(topic.getGroupBBSId())) {
            int count = NBSSQLiteInstrumentation.update(db, "newTopic", values, bbsUuidSelection(),
                    new String[]{topic.getUid(), topic.getGroupBBSId(), topic.getUuid()});
            return count > 0;
        }
        return false;
    }

    /**
     * Queued save tasks still run after shutdown, but a later saveAsync is rejected by the
     * executor.
     */
    public void close() {
        executor.shutdown();
    }

    /**
     * Fire-and-forget: the boolean from the insert or update inside the task is discarded.
     */
    public void saveAsync(TopicHistory topic) {
        executor.execute(createSaveTask(topic));
    }

    /**
     * Matches uid, one group key and uuid; the cursor goes to MainDao's exist to decide.
     */
    public boolean exists(String uid, String groupId, String groupBBSId, String uuid) {
        SQLiteDatabase db = database.getReadDatabase();
        if (!StringUtils3.isBlank(groupId)) {
            return exist(NBSSQLiteInstrumentation.query(db, "newTopic", null, groupUuidSelection(),
                    new String[]{uid, groupId, uuid}, null, null, null));
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            return exist(NBSSQLiteInstrumentation.query(db, "newTopic", null, bbsUuidSelection(),
                    new String[]{uid, groupBBSId, uuid}, null, null, null));
        }
        return false;
    }

    /**
     * All topics of the user across every group and BBS, in no set order.
     */
    public List<TopicHistory> getAll(String uid) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, uidSelection(),
                new String[]{uid}, null, null, null);
        return query(cursor, historyMapper);
    }

    /**
     * Unlike the delete and update methods this tests with isEmpty, so a groupId of only spaces
     * still counts as set here. Rows come newest first by updatetime; with both ids empty the
     * result is null rather than an empty list. An exception while opening the query is logged
     * under "getAllById".
     */
    public List<TopicHistory> listByGroup(String uid, String groupId, String groupBBSId) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = database.getReadDatabase();
                if (!StringUtils3.isEmpty(groupId)) {
                    cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, groupSelection(),
                            new String[]{uid, groupId}, null, null, "updatetime desc");
                } else if (!StringUtils3.isEmpty(groupBBSId)) {
                    cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, bbsSelection(),
                            new String[]{uid, groupBBSId}, null, null, "updatetime desc");
                }
                if (cursor == null) {
                    return null;
                }

            } catch (Exception e) {
                LogFacade.createWriter().error("getAllById", e);
            }
            return query(cursor, historyMapper);
        }
    }

    /**
     * The uid is read from the current account instead of a parameter, so this counts only the
     * logged-in user's rows.
     */
    public int countByGroup(String groupId, String groupBBSId) {
        if (StringUtils3.isEmpty(groupId) && StringUtils3.isEmpty(groupBBSId)) {
            return 0;
        }

        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        if (!StringUtils3.isEmpty(groupId)) {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select count(1) from newTopic where uid =? and groupId =?",
                    new String[]{AccountManager.getInstance().getAccount().getUid(), groupId});
        } else if (!StringUtils3.isEmpty(groupBBSId)) {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select count(1) from newTopic where uid =? and groupBBSId =?",
                    new String[]{AccountManager.getInstance().getAccount().getUid(), groupBBSId});
        }
        int counts = 0;
        if (cursor != null) {
            // count(1) yields a single row; if it is missing the count stays 0.
            if (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
            // Closed here because the cursor never reaches a shared helper.
            cursor.close();
        }
        return counts;
    }

    /**
     * Returns only rows whose is_normal_save is 1, newest first, or null when both group ids are
     * empty.
     */
    public List<TopicHistory> listNormalSaved(String uid, String groupId, String groupBBSId) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        if (!StringUtils3.isEmpty(groupId)) {
            cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, normalGroupSelection(),
                    new String[]{uid, groupId, "1"}, null, null, "updatetime desc");
        } else if (!StringUtils3.isEmpty(groupBBSId)) {
            cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, normalBbsSelection(),
                    new String[]{uid, groupBBSId, "1"}, null, null, "updatetime desc");
        }
        if (cursor == null) {
            return null;
        }
        return query(cursor, historyMapper);
    }

    // 获取对应 uuid的 topic
    public TopicHistory getTopic(String uid, String groupId, String groupBBSId, String uuid) {
        // With both group ids blank this returns null without querying; otherwise MainDao's get
        // maps the matching row.
        Cursor cursor = null;
        SQLiteDatabase db = database.getReadDatabase();

        if (!StringUtils3.isBlank(groupId)) {
            cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, groupUuidSelection(),
                    new String[]{uid, groupId, uuid}, null, null, null);
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            cursor = NBSSQLiteInstrumentation.query(db, "newTopic", null, bbsUuidSelection(),
                    new String[]{uid, groupBBSId, uuid}, null, null, null);
        } else {
            return null;
        }
        return get(cursor, historyMapper);
    }

    /**
     * Builds the task behind saveAsync with the same check-then-write as save, using the stamping
     * insertTopic and updateTopic. It locks the DAO instance, not the task, so it waits for save,
     * saveAll, listByGroup and deleteUnpublished on the same instance.
     */
    public final Runnable createSaveTask(final TopicHistory topic) {
        return new Runnable() {
            // Handle for the monitoring agent, whose pre and post hooks bracket the body of run.
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                synchronized (TopicHistoryDao.this) {
                    if (exists(topic.getUid(), topic.getGroupId(), topic.getGroupBBSId(), topic.getUuid())) {
                        updateTopic(topic);
                    } else {
                        insertTopic(topic);
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        };
    }

    /**
     * Placeholder order is uid, groupId, uuid, and every caller passes its arguments in that
     * order, e.g. {uid, groupId, uuid}.
     */
    public final String groupUuidSelection() {
        return uidSelection() + " AND groupId = ? AND uuid = ?";
    }

    /**
     * Same as groupUuidSelection but keyed by the BBS id; arguments are {uid, groupBBSId, uuid}.
     */
    public final String bbsUuidSelection() {
        return uidSelection() + " AND groupBBSId = ? AND uuid = ?";
    }

    /**
     * Group-wide match with two placeholders, {uid, groupId}, used by the bulk delete and list
     * methods.
     */
    public final String groupSelection() {
        return uidSelection() + " AND groupId = ?";
    }

    /**
     * BBS-wide counterpart of groupSelection with arguments {uid, groupBBSId}.
     */
    public final String bbsSelection() {
        return uidSelection() + " AND groupBBSId = ?";
    }

    /**
     * Adds a third placeholder, so callers pass {uid, groupId, "1"}.
     */
    public final String normalGroupSelection() {
        return groupSelection() + " AND is_normal_save = ?";
    }

    /**
     * BBS counterpart of normalGroupSelection with arguments {uid, groupBBSId, "1"}.
     */
    public final String normalBbsSelection() {
        return bbsSelection() + " AND is_normal_save = ?";
    }

    /**
     * Every selection starts here, so uid is always the first bound argument; the trailing space
     * only doubles the gap before " AND".
     */
    public final String uidSelection() {
        return "uid = ? ";
    }

    /**
     * Maps every column that historyMapper reads except createtime and updatetime, so each caller
     * decides whether timestamps are set. A column added here needs a matching read in
     * historyMapper.
     */
    public final ContentValues toContentValues(TopicHistory topic) {
        ContentValues values = new ContentValues();
        values.put("uid", topic.getUid());
        values.put("groupId", topic.getGroupId());
        values.put("groupBBSId", topic.getGroupBBSId());
        values.put("topicContent", topic.getContent());
        values.put("topicTitle", topic.getTitle());
        values.put("selectImg", topic.getSelectImg());
        values.put("attachments", topic.getAttachments());
        values.put("temp_attachment", topic.getTempAttachment_str());
        values.put("uuid", topic.getUuid());
        values.put("is_normal_save", topic.getIsNormalSave());
        values.put("rtf_content", topic.getRtfContent());
        values.put("isrtf", topic.getIsRtf());
        values.put("fordid", topic.getmFordId());
        values.put("chapterId", topic.getChapterId());
        values.put("describes", topic.getDescribes());
        values.put("tags", topic.getTags());
        values.put("noteContent", topic.getNoteContent());
        values.put("isEdit", topic.getIsEdit());
        values.put("folder_uuid", topic.getFolder_uuid());
        values.put("topicLabel", topic.getLabel_list());
        values.put("topicSync", topic.getTopicSync());
        values.put("topicState", topic.getTopicState());
        values.put("content_imgs", topic.getContent_imgs());
        return values;
    }

}
