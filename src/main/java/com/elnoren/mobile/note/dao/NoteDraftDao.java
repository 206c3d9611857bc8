/*
 * Stores note drafts for the signed-in account in the SQLite table note_draft, keeps a history
 * trail in note_his, and keeps rich-editor payloads separately through EditorDraftDao. Writes go
 * through save or saveNote, which upsert by the note's local id (cid): save writes a history row
 * on both of its paths, while saveNote writes none and also adjusts edit status and action. Before
 * writing, the methods change the Note object itself (cid, times, status, action, attachment
 * titles), so callers see those changes afterwards. Most list queries filter by the current
 * account uid and map rows with one of two row mappers; the full mapper also parses attachment
 * JSON, and single-draft lookups then load the editor payload. Most write methods synchronize on
 * this instance, and their nested calls re-enter the same monitor.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.libhtmleditor.dao.EditorDraftDao;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.util.NoteCodec;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.database.NoteDao;
import attachment2.AttachmentParser;
import org.json.JSONArray;

@NBSInstrumented
public class NoteDraftDao extends NoteDao {
    /**
     * Single shared instance created lazily by getInstance; the field is public and not final, so
     * code can also read or replace it directly.
     */
    public static NoteDraftDao instance;

    /**
     * Used to reach EditorDraftDao; when the instance comes from getInstance this is the
     * application context.
     */
    public Context context;

    public NoteDraftDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance; later calls
     * ignore the argument and return the existing one.
     */
    public static synchronized NoteDraftDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDraftDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Table that every draft query, update and delete in this class targets; history rows go to
     * note_his instead.
     */
    public final String getTableName() {
        return "note_draft";
    }

    public final String userIdClause() {
        return "user_id = ?";
    }

    /**
     * The note's cid is stored in the local_id column, so every per-note update and delete matches
     * on this clause with one bound argument.
     */
    public final String localIdClause() {
        return "local_id = ?";
    }

    /**
     * Inserts a new draft row; save calls it when no row has this cid. It fills a random UUID cid
     * and a create time when they are missing, stamps the update time and sets action 1. It then
     * writes a history row before the draft itself. The editor payload is saved next, and if that
     * save fails the draft row is not inserted and false is returned, although the history row
     * already exists.
     */
    public final boolean insertDraft(Note noteInfo, String threadInfo) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            if (TextUtils.isEmpty(noteInfo.getCid())) {
                noteInfo.setCid(UUID.randomUUID().toString());
            }
            if (noteInfo.getCreateTime() <= 0) {
                noteInfo.setCreateTime(System.currentTimeMillis());
            }
            noteInfo.setUpdateTime(System.currentTimeMillis());
            noteInfo.setAction(1);
            // Values are built after the cid and times are set, so the row and the history
            // snapshot carry them; buildValues takes user_id from the current account.
            ContentValues values = buildValues(noteInfo, false);
            insertHistory(db, noteInfo, threadInfo);
            boolean result = true;
            if (noteInfo.getEditorData() != null) {
                result = EditorDraftDao.getInstance(context).save(noteInfo.getEditorData());
            }
            if (result) {
                try {
                    // insertOrThrow raises failures as exceptions; a caught SQLiteException is
                    // logged and reported as false, and id > 0 means SQLite assigned a row id.
                    long id = NBSSQLiteInstrumentation.insertOrThrow(db, getTableName(), null, values);
                    result = result && id > 0;
                } catch (android.database.sqlite.SQLiteException e) {
                    result = false;
                    LogFacade.createConfig().logText("----SqliteNoteDraftDao-----insert===" + e.getMessage());
                }
            }
            return result;
        }
    }

    /**
     * Inserts without a history row and forces edit status to 3 unless it is already 5. Values
     * come from buildUpdateValues, which takes user_id from the note and does not write
     * note_delete, note_uuid or is_sync.
     */
    public final boolean insertNewDraft(Note noteInfo) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            if (TextUtils.isEmpty(noteInfo.getCid())) {
                noteInfo.setCid(UUID.randomUUID().toString());
            }
            if (noteInfo.getCreateTime() <= 0) {
                noteInfo.setCreateTime(System.currentTimeMillis());
            }
            noteInfo.setUpdateTime(System.currentTimeMillis());
            if (noteInfo.getEditStatus() != 5) {
                noteInfo.setEditStatus(3);
            }
            noteInfo.setAction(1);
            ContentValues values = buildUpdateValues(noteInfo, false);
            boolean result = true;
            if (noteInfo.getEditorData() != null) {
                result = EditorDraftDao.getInstance(context).save(noteInfo.getEditorData());
            }
            if (result) {
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so id > 0
                // separates success from failure.
                long id = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
                result = result && id > 0;
            }
            return result;
        }
    }

    /**
     * Writes a snapshot of the note to note_his with full content, its version_code, a fresh
     * update_time and the caller's threadInfo, which may be null. Old history is pruned first. It
     * takes no lock of its own, and both callers here hold the lock and ignore the result.
     */
    public final boolean insertHistory(SQLiteDatabase db, Note note, String threadInfo) {
        cleanOldHistory(db);
        ContentValues values = buildValues(note, false);
        // buildValues is called with sync false, so version_code is added here explicitly.
        values.put("version_code", note.getVersion());
        values.put("update_time", System.currentTimeMillis());
        values.put("thread_info", threadInfo);
        long id = NBSSQLiteInstrumentation.insert(db, "note_his", null, values);
        return id > 0;
    }

    /**
     * Makes sure note_uuid is set and then goes through save, so an existing cid is updated rather
     * than inserted again. A null note returns false.
     */
    public boolean insert(Note noteInfo) {
        if (noteInfo == null)
            return false;
        if (TextUtils.isEmpty(noteInfo.getNote_uuid())) {
            noteInfo.setNote_uuid(UUID.randomUUID().toString());
        }
        return save(noteInfo, null);
    }

    /**
     * 保存草稿
     *
     * @param threadInfo 在该操作前保存back 是该操作发生过程的备注
     */
    public boolean save(Note noteInfo, String threadInfo) {
        // The existence check and the write run under one lock, so two saves of the same cid on
        // this instance cannot both take the insert path.
        synchronized (this) {
            if (exist(noteInfo.getCid())) {
                return updateDraft(noteInfo, true, threadInfo);
            } else {
                return insertDraft(noteInfo, threadInfo);
            }
        }
    }

    /**
     * 不生成 update历史记录
     */
    public boolean saveNote(Note note) {
        // Same upsert by cid as save, but it goes through updateNote and insertNewDraft, so
        // neither path writes to note_his.
        synchronized (this) {
            if (exist(note.getCid())) {
                return updateNote(note, true);
            } else {
                return insertNewDraft(note);
            }
        }
    }

    /**
     * Soft delete: flags the note as deleted and sets edit status 5, then upserts it through
     * insert. The row remains, and queries that do not exclude note_delete 1 still return it.
     */
    public boolean markDeleted(Note noteInfo) {
        if (noteInfo == null)
            return false;
        noteInfo.setDelete(1);
        noteInfo.setEditStatus(5);
        return insert(noteInfo);
    }

    /**
     * The lookup is limited to the current account, so a cid that is missing or belongs to another
     * uid returns false and nothing is deleted.
     */
    public boolean deleteByCid(String noteCid) {
        Note note = getDraftByCid(noteCid);
        if (note == null) {
            return false;
        } else {
            return deleteDraft(note);
        }
    }

    /**
     * Removes every draft of the current account and returns false when there were none; editor
     * payloads and history rows are left untouched.
     */
    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = database.getReadDatabase();
            int count = NBSSQLiteInstrumentation.delete(db, getTableName(), userIdClause(),
                    new String[]{AccountManager.getInstance().getAccount().getUid()});
            return count > 0;
        }
    }

    /**
     * Deletes the linked editor payload first when an editor id is set, then deletes rows by cid
     * alone, with no user filter.
     */
    public boolean deleteDraft(Note noteInfo) {
        synchronized (this) {
            SQLiteDatabase db = database.getReadDatabase();
            if (!TextUtils.isEmpty(noteInfo.getEditorId())) {
                EditorDraftDao.getInstance(context).deleteById(noteInfo.getEditorId());
            }
            int count = NBSSQLiteInstrumentation.delete(db, getTableName(), localIdClause(), new String[]{noteInfo.getCid()});
            return count > 0;
        }
    }

    /**
     * Prefix search: kw followed by % matches a title, content or attachment title that starts
     * with kw; for example, "plan" matches "planning". Only status-5 rows of the current account
     * are returned, newest update first. The characters % and _ inside kw act as LIKE wildcards.
     */
    public List<Note> searchDrafts(String kw) {
        SQLiteDatabase db = database.getReadDatabase();
        String key = "" + kw + "%";
        return query(NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "(title like ? or content like ? or attachTitles like ?) and edit_status = ? and user_id =?",
                new String[]{key, key, key, "5", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc"), draftMapper);
    }

    /**
     * Same prefix search, limited to category 2.
     */
    public List<Note> searchCategoryDrafts(String kw) {
        SQLiteDatabase db = database.getReadDatabase();
        String key = "" + kw + "%";
        return query(NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "(title like ? or content like ? or attachTitles like ?) and edit_status = ? and user_id =? and category = ?",
                new String[]{key, key, key, "5", AccountManager.getInstance().getAccount().getUid(), "2"}, null, null, "update_time desc"), draftMapper);
    }

    public boolean update(Note noteInfo, boolean changeContent) {
        return updateDraft(noteInfo, changeContent, null);
    }

    /**
     * Updates a row of the current account and returns false when getDraftByCid finds none. When
     * changeContent is false, the content, title and attachment columns are left out of the
     * values, so the stored ones remain. A history row is written after the editor save whatever
     * its result; the draft row is updated only when that save succeeded.
     */
    public boolean updateDraft(Note noteInfo, boolean changeContent, String threadInfo) {
        synchronized (this) {
            Note original = getDraftByCid(noteInfo.getCid());
            if (original == null) {
                return false;
            }
            SQLiteDatabase db = database.getWriteDatabase();
            // For example, changeContent false with an update time of 0 still stamps the current
            // time, so the row never keeps a zero time.
            if (changeContent || noteInfo.getUpdateTime() <= 0) {
                noteInfo.setUpdateTime(System.currentTimeMillis());
            }
            ContentValues values = buildContentValues(noteInfo, false, changeContent);
            boolean result = true;
            if (noteInfo.getEditorData() != null && changeContent) {
                result = EditorDraftDao.getInstance(context).save(noteInfo.getEditorData());
            }
            insertHistory(db, noteInfo, threadInfo);
            if (result) {
                int count = NBSSQLiteInstrumentation.update(db, getTableName(), values, localIdClause(), new String[]{noteInfo.getCid()});
                return count > 0;
            }
            return result;
        }
    }

    /**
     * Update without history. It returns true without writing when Note.equals matches the stored
     * draft. Otherwise action becomes 1, and a note in edit status 0 moves to status 1 with action
     * 1 if content changed, or to status 4 with action 0 if it did not; other statuses keep their
     * value.
     */
    public boolean updateNote(Note noteInfo, boolean changeContent) {
        synchronized (this) {
            Note original = getDraftByCid(noteInfo.getCid());
            if (null == original) {
                return false;
            }
            if (noteInfo.equals(original)) {
                return true;
            }
            SQLiteDatabase db = database.getWriteDatabase();
            noteInfo.setAction(1);
            if (noteInfo.getEditStatus() == 0) {
                if (changeContent) {
                    noteInfo.setEditStatus(1);
                    noteInfo.setAction(1);
                } else {
                    noteInfo.setEditStatus(4);
                    noteInfo.setAction(0);
                }
            }
            if (changeContent || noteInfo.getUpdateTime() <= 0) {
                noteInfo.setUpdateTime(System.currentTimeMillis());
            }
            ContentValues values = buildContentValues(noteInfo, false, changeContent);
            boolean result = true;
            if (noteInfo.getEditorData() != null && changeContent) {
                result = EditorDraftDao.getInstance(context).save(noteInfo.getEditorData());
            }
            if (result) {
                int count = NBSSQLiteInstrumentation.update(db, getTableName(), values, localIdClause(), new String[]{noteInfo.getCid()});
                return count > 0;
            }
            return result;
        }
    }

    /**
     * Writes only the attachTitles column for the cid and leaves every other column as it is;
     * returns false when no row has that cid.
     */
    public boolean updateAttachTitles(Note noteInfo) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("attachTitles", noteInfo.getAttachTitles());
            int count = NBSSQLiteInstrumentation.update(db, getTableName(), values, localIdClause(), new String[]{noteInfo.getCid()});
            return count > 0;
        }
    }

    /**
     * Sets is_sync on every row with that cid, with no user filter; count > 0 means at least one
     * row matched.
     */
    public boolean updateSyncStatus(int isSync, String noteCid) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = buildSyncValues(isSync);
            int count = NBSSQLiteInstrumentation.update(db, getTableName(), values, localIdClause(), new String[]{noteCid});
            return count > 0;
        }
    }

    /**
     * Checks for a cid across all accounts, and a blank id returns false. When several rows share
     * the cid, every row except the last one the cursor returns is deleted by rowid, so later
     * updates by local_id reach a single row; the result is then true. Any exception is printed
     * and gives false, and the cursor is closed in every case.
     */
    public boolean exist(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), new String[]{"rowid"}, localIdClause(), new String[]{localId}, null, null, null);

        try {
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            } else if (count > 1) {
                SQLiteDatabase dw = database.getWriteDatabase();
                int i = 0;
                while (cursor.moveToNext()) {
                    // For example, count 3 deletes the rows at i 0 and i 1 and keeps i 2.
                    if (i < count - 1) {//删除前面 保存最后一个
                        NBSSQLiteInstrumentation.delete(dw, getTableName(), "rowid=?", new String[]{cursor.getLong(0) + ""});
                    }
                    i++;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Prunes note_his; an empty table or a minimum time of 0 or less leaves it untouched.
     */
    public final void cleanOldHistory(SQLiteDatabase db) {
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "select min(update_time) from note_his", null);
        long update_time = 0;
        if (cursor.moveToNext()) {
            update_time = cursor.getLong(0);
        }
        cursor.close();
        if (update_time <= 0) return;
        // 最早的历史记录超过12天时，删除10天前的记录
        if (update_time < System.currentTimeMillis() - 12 * 24 * 3600 * 1000l) {
            // The 10-day cutoff is 864,000,000 ms and the 12-day trigger is 1,036,800,000 ms. The
            // long suffix makes each product a long, and the cutoff is concatenated into the SQL
            // as a number instead of being bound.
            NBSSQLiteInstrumentation.delete(db, "note_his", "update_time < " + (System.currentTimeMillis() - 10 * 24 * 3600 * 1000l), null);
        }
    }

    /**
     * Deletes every row whose edit status is not 5, for all accounts, because there is no user_id
     * filter.
     */
    public boolean deleteUnfinishedDrafts() {
        synchronized (this) {
            SQLiteDatabase db = database.getReadDatabase();
            int count = NBSSQLiteInstrumentation.delete(db, getTableName(), "edit_status != ?", new String[]{"5"});
            return count > 0;
        }
    }

    /**
     * Full-row values: buildContentValues with the content, title and attachment columns included.
     */
    public final ContentValues buildValues(Note noteInfo, boolean sync) {
        return buildContentValues(noteInfo, sync, true);
    }

    /**
     * Builds the column map for the draft table. changeContent false leaves out content, title and
     * attachment, so an update keeps their stored values; sync true adds version_code. user_id
     * comes from the current account, not from the note.
     */
    public final ContentValues buildContentValues(Note noteInfo, boolean sync, boolean changeContent) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", noteInfo.getNotebookCid());
        if (changeContent) {
            values.put("content", noteInfo.getContent());
            values.put("title", noteInfo.getTitle());
            // Attachment JSON is encoded with NoteCodec before storage and decoded again by the
            // row mappers; if encoding throws, the raw text is stored instead.
            String temp = noteInfo.getAttachments();
            if (!TextUtils.isEmpty(temp)) {
                try {
                    temp = NoteCodec.encode(temp);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", temp);
        }

        /**-------attachments titles-------*/
        ArrayList<Attachment> attachments = noteInfo.getAttachment();
        // Titles are derived only when the note has attachments and no titles yet, so titles that
        // already exist are never recomputed. They are written back into the note before the
        // attachTitles column is filled. For example, titles "a", "", "b" give ["a","b"], and if
        // every title is empty nothing is set.
        if (attachments != null && !attachments.isEmpty() && TextUtils.isEmpty(noteInfo.getAttachTitles())) {
            boolean hasAttachTitle = false;
            JSONArray jsonArray = new JSONArray();
            for (Attachment item : attachments) {
                String title = AttachmentHelper.getAttachmentTitle(item);
                if (!TextUtils.isEmpty(title)) {
                    jsonArray.put(title);
                    hasAttachTitle = true;
                }
            }
            if (hasAttachTitle || jsonArray.length() > 0) {
                noteInfo.setAttachTitles(jsonArray.toString());
            }
        }

        values.put("local_id", noteInfo.getCid());
        values.put("edit_status", noteInfo.getEditStatus());
        values.put("stick", noteInfo.getTop());
        values.put("type", noteInfo.getType());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("create_time", noteInfo.getCreateTime());
        values.put("update_time", noteInfo.getUpdateTime());
        // sort is stored as text, and the mappers parse it back with Double.parseDouble.
        values.put("sort", String.valueOf(noteInfo.getSort()));
        values.put("temp_attachment", noteInfo.getTempAttachment_str());
        values.put("relation_id", noteInfo.getRelationId());
        values.put("tag", noteInfo.getTag());
        values.put("is_rtf", noteInfo.getIsRtf());
        values.put("action", noteInfo.getAction());
        values.put("editor_data_id", noteInfo.getEditorId());
        if (sync) {
            values.put("version_code", noteInfo.getVersion());
        }

        values.put("is_normal_save", noteInfo.getIsNormalSave());
        values.put("resourcesType", noteInfo.getResourcesType());
        values.put("resourcesId", noteInfo.getResourcesId());
        values.put("extension", noteInfo.getExtension());
        values.put("transInfo", noteInfo.getTransInfo());
        values.put("note_delete", noteInfo.getDelete());
        values.put("note_uuid", noteInfo.getNote_uuid());
        values.put("is_sync", noteInfo.getIsSync());
        values.put("attachTitles", noteInfo.getAttachTitles());
        values.put("category", noteInfo.getCategory());
        values.put("coopResource", noteInfo.getCoopResource());
        values.put("isNewNote", noteInfo.getIsNewNote());
        values.put("isCover", noteInfo.getIsCover());
        return values;
    }

    /**
     * Used here by insertNewDraft. Unlike buildContentValues, it always writes the content
     * columns, takes user_id from the note, and does not write note_delete, note_uuid or is_sync.
     */
    public final ContentValues buildUpdateValues(Note noteInfo, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", noteInfo.getNotebookCid());
        values.put("content", noteInfo.getContent());
        values.put("title", noteInfo.getTitle());
        String temp = noteInfo.getAttachments();
        if (!TextUtils.isEmpty(temp)) {
            try {
                temp = NoteCodec.encode(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**-------attachments titles-------*/
        ArrayList<Attachment> attachments = noteInfo.getAttachment();
        if (attachments != null && !attachments.isEmpty() && TextUtils.isEmpty(noteInfo.getAttachTitles())) {
            boolean hasAttachTitle = false;
            JSONArray jsonArray = new JSONArray();
            for (Attachment item : attachments) {
                String title = AttachmentHelper.getAttachmentTitle(item);
                if (!TextUtils.isEmpty(title)) {
                    jsonArray.put(title);
                    hasAttachTitle = true;
                }
            }
            if (hasAttachTitle || jsonArray.length() > 0) {
                noteInfo.setAttachTitles(jsonArray.toString());
            }
        }

        // Receives the encoded text from above, or the raw text if encoding threw.
        values.put("attachment", temp);
        values.put("local_id", noteInfo.getCid());
        values.put("edit_status", noteInfo.getEditStatus());
        values.put("stick", noteInfo.getTop());
        values.put("type", noteInfo.getType());
        values.put("user_id", noteInfo.getUserId());
        values.put("create_time", noteInfo.getCreateTime());
        values.put("update_time", noteInfo.getUpdateTime());
        values.put("sort", String.valueOf(noteInfo.getSort()));
        values.put("temp_attachment", noteInfo.getTempAttachment_str());
        values.put("relation_id", noteInfo.getRelationId());
        values.put("tag", noteInfo.getTag());
        values.put("is_rtf", noteInfo.getIsRtf());
        values.put("action", noteInfo.getAction());
        values.put("editor_data_id", noteInfo.getEditorId());
        if (sync) {
            values.put("version_code", noteInfo.getVersion());
        }

        values.put("is_normal_save", noteInfo.getIsNormalSave());
        values.put("resourcesType", noteInfo.getResourcesType());
        values.put("resourcesId", noteInfo.getResourcesId());
        values.put("extension", noteInfo.getExtension());
        values.put("transInfo", noteInfo.getTransInfo());
        values.put("attachTitles", noteInfo.getAttachTitles());
        values.put("category", noteInfo.getCategory());
        values.put("coopResource", noteInfo.getCoopResource());
        values.put("isNewNote", noteInfo.getIsNewNote());
        values.put("isCover", noteInfo.getIsCover());
        return values;
    }

    public final ContentValues buildSyncValues(int isSync) {
        ContentValues values = new ContentValues();
        values.put("is_sync", isSync);
        return values;
    }

    /**
     * A blank id returns false. Otherwise the query against the given database is handed to the
     * exist overload that takes a Cursor, not to exist(String).
     */
    public boolean existsInDb(String localId, SQLiteDatabase db) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        return exist(NBSSQLiteInstrumentation.query(db, getTableName(), null, localIdClause(), new String[]{localId}, null, null, null));
    }

    /**
     * Every draft of the current account whatever its status or delete flag, newest update first.
     */
    public List<Note> getAllDrafts() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "user_id =?",
                new String[]{AccountManager.getInstance().getAccount().getUid()},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * Drafts with status 5 in category 2, excluding rows with note_delete 1.
     */
    public List<Note> getCategoryDrafts() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "note_delete != ? and edit_status = ? and user_id =? and category = ?",
                new String[]{"1", "5",AccountManager.getInstance().getAccount().getUid(),"2"},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * Drafts of the current account with the given status, excluding rows with note_delete 1.
     */
    public List<Note> getDraftsByStatus(int editStatus) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "note_delete != ? and edit_status = ? and user_id =?",
                new String[]{"1", "" + editStatus, AccountManager.getInstance().getAccount().getUid()},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * Unlike getDraftsByStatus, this query has no note_delete filter, so soft-deleted rows are
     * included.
     */
    public List<Note> getDraftsByRelation(int editStatus, String relation_id) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =? and relation_id =?",
                new String[]{editStatus + "", AccountManager.getInstance().getAccount().getUid(), relation_id},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * Matches on status and cid for the current account; after exist has run, at most one row
     * remains per cid.
     */
    public List<Note> getDraftsByCid(int editStatus, String cid) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =? and local_id =?",
                new String[]{editStatus + "", AccountManager.getInstance().getAccount().getUid(), cid},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * The count comes from mapping every matching row and taking the list size, so its cost grows
     * with the number of rows, and the ordering has no effect on the result.
     */
    public int countDrafts(int editStatus) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "note_delete != ? and edit_status = ? and user_id =?",
                new String[]{"1", "" + editStatus, AccountManager.getInstance().getAccount().getUid()},
                null, null, "update_time desc");
        return query(cursor, draftMapper).size();
    }

    public int countCategoryDrafts(int editStatus) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "note_delete != ? and edit_status = ? and user_id =? and category =?",
                new String[]{"1", "" + editStatus, AccountManager.getInstance().getAccount().getUid(),"2"},
                null, null, "update_time desc");
        return query(cursor, draftMapper).size();
    }

    /**
     * Loads one draft of the current account with the full mapper and then attaches its editor
     * payload. A null uid is bound as an empty string because Android rejects null bind arguments,
     * so in that case only rows with an empty user_id match.
     */
    public Note getDraftByCid(String localId) {
        SQLiteDatabase db = database.getReadDatabase();
        String userid = AccountManager.getInstance().getAccount().getUid();
        if (userid == null) {
            userid = "";
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                localIdClause() + "and user_id =?", new String[]{localId, userid}, null, null, null);
        Note note = get(cursor, fullDraftMapper);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDraftDao.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Same lookup as getDraftByCid, but rows with note_delete 1 are excluded.
     */
    public Note getActiveDraftByCid(String localId) {
        SQLiteDatabase db = database.getReadDatabase();
        String userid = AccountManager.getInstance().getAccount().getUid();
        if (userid == null) {
            userid = "";
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                localIdClause() + "and user_id =? and note_delete !=?", new String[]{localId, userid, "1"}, null, null, null);
        Note note = get(cursor, fullDraftMapper);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDraftDao.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Status-5 drafts of the current account whose is_sync is not 1, newest first.
     */
    public List<Note> getUnsyncedDrafts() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "is_sync != ? and edit_status = ? and user_id =?",
                new String[]{"1", "5", AccountManager.getInstance().getAccount().getUid()},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * Status-5 drafts marked as normal saves, excluding deleted ones and category 2.
     */
    public List<Note> getDraftsToSync() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =? and is_normal_save =? and note_delete !=? and category !=?",
                new String[]{"5", AccountManager.getInstance().getAccount().getUid(), "1", "1","2"},
                null, null, "update_time desc");
        return query(cursor, draftMapper);
    }

    /**
     * Mapper for list queries: it keeps attachment JSON as decoded text without parsing it into
     * objects, and it does not read is_sync.
     */
    public static final RowMapper<Note> draftMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws android.database.sqlite.SQLiteException {
            Note result = new Note();
            result.setNote_uuid(getString(cursor, "note_uuid"));
            result.setContent(getString(cursor, "content"));
            result.setTitle(getString(cursor, "title"));
            result.setCreateTime(getLong(cursor, "create_time"));
            result.setUpdateTime(getLong(cursor, "update_time"));
            result.setCid(getString(cursor, "local_id"));
            result.setNotebookCid(getString(cursor, "notebook_local_id"));
            result.setVersion(getInt(cursor, "version_code"));
            result.setEditStatus(getInt(cursor, "edit_status"));
            result.setTop(getInt(cursor, "stick"));
            result.setType(getInt(cursor, "type"));
            double sort = 0;
            try {
                // A null or malformed sort string throws, and the exception is swallowed, leaving
                // sort at 0.
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            result.setSort(sort);
            result.setEditorId(getString(cursor, "editor_data_id"));
            String attachmentStr = getString(cursor, "attachment");
            // The literal text "null" is treated like an empty column; in both cases attachments
            // is set to null.
            if (!"null".equals(attachmentStr) && !TextUtils.isEmpty(attachmentStr)) {
                try {
                    attachmentStr = NoteCodec.decode(attachmentStr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                result.setAttachments(attachmentStr);
            } else {
                result.setAttachments(null);
            }
            String tempAttStr = getString(cursor, "temp_attachment");
            // Only the literal "null" is cleared here; an empty string is kept as it is.
            if (!"null".equals(tempAttStr)) {
                result.setTempAttachment_str(tempAttStr);
            } else {
                result.setTempAttachment_str(null);
            }
            result.setRelationId(getString(cursor, "relation_id"));
            result.setTag(getString(cursor, "tag"));
            result.setIsRtf(getInt(cursor, "is_rtf"));
            result.setAction(getInt(cursor, "action"));

            result.setIsNormalSave(getInt(cursor, "is_normal_save"));
            result.setResourcesType(getInt(cursor, "resourcesType"));
            result.setResourcesId(getString(cursor, "resourcesId"));
            result.setExtension(getString(cursor, "extension"));
            result.setDelete(getInt(cursor, "note_delete"));
            result.setAttachTitles(getString(cursor, "attachTitles"));
            result.setCategory(getInt(cursor, "category"));
            result.setCoopResource(getString(cursor, "coopResource"));
            result.setIsNewNote(getInt(cursor, "isNewNote"));
            result.setIsCover(getInt(cursor, "isCover"));
            return result;
        }
    };

    /**
     * Mapper for single-draft lookups: it also parses the attachment list and the temp attachment
     * into objects and reads is_sync.
     */
    public static final RowMapper<Note> fullDraftMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws android.database.sqlite.SQLiteException {
            Note result = new Note();
            result.setNote_uuid(getString(cursor, "note_uuid"));
            result.setContent(getString(cursor, "content"));
            result.setTitle(getString(cursor, "title"));
            result.setCreateTime(getLong(cursor, "create_time"));
            result.setUpdateTime(getLong(cursor, "update_time"));
            result.setCid(getString(cursor, "local_id"));
            result.setNotebookCid(getString(cursor, "notebook_local_id"));
            result.setVersion(getInt(cursor, "version_code"));
            result.setEditStatus(getInt(cursor, "edit_status"));
            result.setTop(getInt(cursor, "stick"));
            result.setType(getInt(cursor, "type"));
            double sort = 0;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            result.setSort(sort);
            result.setEditorId(getString(cursor, "editor_data_id"));
            String attachmentStr = getString(cursor, "attachment");
            if (!TextUtils.isEmpty(attachmentStr) && !"null".equals(attachmentStr)) {
                try {
                    attachmentStr = NoteCodec.decode(attachmentStr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                result.setAttachments(attachmentStr);
            }

            // The parser gets the decoded text; if decoding threw, it gets the still-encoded text.
            if (!TextUtils.isEmpty(attachmentStr) && !"null".equals(attachmentStr)) {
                result.setAttachment(AttachmentParser.parseAttachmentList(attachmentStr));
            }
            String tempAttStr = getString(cursor, "temp_attachment");
            if (!"null".equals(tempAttStr)) {
                result.setTempAttachment_str(tempAttStr);
            } else {
                result.setTempAttachment_str(null);
            }

            // An empty temp attachment string is kept as text but is not parsed.
            if (!TextUtils.isEmpty(tempAttStr) && !"null".equals(tempAttStr)) {
                result.setTempAttachment(AttachmentParser.parseAttachment(tempAttStr));
            }
            result.setRelationId(getString(cursor, "relation_id"));
            result.setTag(getString(cursor, "tag"));
            result.setIsRtf(getInt(cursor, "is_rtf"));
            result.setAction(getInt(cursor, "action"));

            result.setIsNormalSave(getInt(cursor, "is_normal_save"));
            result.setResourcesType(getInt(cursor, "resourcesType"));
            result.setResourcesId(getString(cursor, "resourcesId"));
            result.setExtension(getString(cursor, "extension"));
            result.setDelete(getInt(cursor, "note_delete"));
            result.setIsSync(getInt(cursor, "is_sync"));
            result.setAttachTitles(getString(cursor, "attachTitles"));
            result.setCategory(getInt(cursor, "category"));
            result.setCoopResource(getString(cursor, "coopResource"));
            result.setIsNewNote(getInt(cursor, "isNewNote"));
            result.setIsCover(getInt(cursor, "isCover"));//是否是封面
            return result;
        }
    };
}
