/*
 * Stores notes for the signed-in account in the SQLite table note2, with snapshots in note_his.
 * Local edits enter through saveNote or saveNoteInThread, which choose insert or update by
 * local_id. Server data enters through saveOrSyncNote or insertNotesBatch, which reset edit_status
 * to 0 and also write version_code. Full-row writes build their columns with
 * buildValuesWithContent and save any editor data through EditorDataDao before note2 is touched;
 * the non-transactional insert and update paths also write a history row first. Reads filter by
 * current user and edit_status and turn rows into Note objects with one of four row mappers, while
 * most writes lock the DAO instance so the exist-then-write decisions do not interleave.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.libhtmleditor.dao.EditorDataDao;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.util.NoteCodec;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import resource.cache.CacheFileUtil;
import app.database.NoteDao;
import app.database.NoteImageDao;
import app.json.JsonUtils;
import attachment2.AttachmentParser;

/**
 * Shared DAO for note rows. Queries and updates go through NBSSQLiteInstrumentation's static
 * wrappers, which take the database handle as their first argument.
 */
@NBSInstrumented
public class SqliteNoteDao extends NoteDao {
    /**
     * After getInstance this is the application context; it is passed to EditorDataDao for every
     * editor data save, load and delete.
     */
    public Context context;
    /**
     * Lazily created shared instance; getInstance's lock guards its creation, so obtain it through
     * that method.
     */
    public static SqliteNoteDao instance;
    /**
     * Image DAO used by saveNoteImage to read and write image rows on the caller's database
     * handle, so they can join a running transaction.
     */
    public NoteImageDao imageDao;

    public SqliteNoteDao(Context context) {
        super(context);
        this.context = context;
        // Resolved once here so each image save reuses the same image DAO.
        this.imageDao =  NoteImageDao.getInstance(context);
    }

    /**
     * Being static synchronized, two threads calling this first at the same moment still create
     * one instance; the application context is stored so the singleton does not keep the caller's
     * Activity or Service alive.
     */
    public synchronized static SqliteNoteDao getInstance(Context ctx) {
        if (null == instance) {
            instance = new SqliteNoteDao(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Inserts a new local note: assigns a random UUID when cid is empty, keeps an existing
     * positive createTime, always refreshes updateTime and sets action 1. The history row is
     * written before editor data and the note row, so a failed editor save leaves a history entry
     * and returns false without a note2 row. SQLite errors from insertOrThrow are caught, logged
     * and reported as false. The synchronized modifier locks the same monitor as the
     * synchronized(this) blocks elsewhere.
     */
    public final synchronized boolean insertNote(Note info, String thread_info)   {
        SQLiteDatabase db = database.getWriteDatabase();
        try {
            if (TextUtils.isEmpty(info.getCid())) {
                info.setCid(UUID.randomUUID().toString());
            }
            if (info.getCreateTime() <= 0) {
                info.setCreateTime(System.currentTimeMillis());
            }
            info.setUpdateTime(System.currentTimeMillis());

            info.setAction(1);
            // buildValues may fill info's attachTitles from its attachment list, so the history
            // row built next carries the same titles as the note row.
            ContentValues values = buildValues(info,false);
            //添加历史版本数
            insertHistory(db,info, thread_info);
            boolean insertEdotorSuccess = true;
            if (info.getEditorData() != null) {
                insertEdotorSuccess = EditorDataDao.getInstance(context).save(info.getEditorData());
            }
            if (insertEdotorSuccess) {
                // insertOrThrow returns the new row id, so any positive value means the row was
                // written.
                long row = NBSSQLiteInstrumentation.insertOrThrow(db, getTableName(), null, values);
                return insertEdotorSuccess && row > 0;
            }
            return insertEdotorSuccess;
        } catch (SQLiteException ex) {
            LogFacade.createConfig().logText("----SqliteNoteInfoDao-----insert===" + ex.getMessage());
            return false;
        }
    }

    /**
     * Appends a snapshot of the note to note_his after pruning old entries. buildValues with
     * fromSync false leaves out version_code, so it is added here, and update_time is overwritten
     * with the current time so the history row records when this write happened rather than the
     * note's own time. thread_info may be null. The insert reports failure as -1, which becomes
     * false; callers in this class ignore the result.
     */
    public final boolean insertHistory(SQLiteDatabase db, Note info, String thread_info) {
        deleteExpiredHistory(db);
        ContentValues values = buildValues(info,false);
        values.put("version_code",info.getVersion());
        values.put("update_time", System.currentTimeMillis());
        values.put("thread_info", thread_info);
        long row = NBSSQLiteInstrumentation.insert(db,"note_his",null,values);
        return row > 0;
    }

    /**
     * Local save with no thread info recorded in history.
     */
    public boolean saveNote(Note info) {
        return saveNoteInThread(info, null);
    }

    /**
     * The lock keeps the exist check and the write together, so two concurrent saves of the same
     * new cid cannot both insert. exist matches local_id for any user and removes duplicate rows,
     * while the update path reads the stored note through getNote, which also requires the current
     * user, so a cid stored under another user returns false without writing.
     */
    public boolean saveNoteInThread(Note info, String thread_info) {
        synchronized (this) {
            if (exist(info.getCid())) {
                return updateNoteWithThread(info, true, thread_info);
            } else {
                return insertNote(info, thread_info);
            }
        }
    }


    /**
     * Stores a note received from the server; guest accounts get false and nothing is written.
     * Both branches set edit_status 0 and write version_code.
     */
    public boolean saveOrSyncNote(Note info) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }

        synchronized (this) {
            if (exist(info.getCid())) {
                return updateSyncedNote(info);
            } else {
                return insertNoteSync(info);
            }
        }
    }

    /**
     * Writes many server notes and their images in one transaction. The image rows go through the
     * same handle, so they commit with the notes. existsInDatabase is used instead of exist, so
     * duplicate rows are not cleaned up here, and the in-transaction variants write no history
     * rows. Guest accounts get false without any write.
     */
    public boolean insertNotesBatch(List<Note> infos) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }

        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            db.beginTransaction();
            boolean success = true;
            // Because of the && short-circuit, once any step returns false the remaining notes and
            // images are no longer written.
            for (Note info : infos) {
                if (existsInDatabase(info.getCid(), db)) {
                    success = success && updateSyncedNoteInTransaction(info, db);
                } else {
                    success = success && insertNoteInTransaction(info, db);
                }
                success = success && saveNoteImages(info, db);
            }
            // The transaction is marked successful whatever success holds, so rows written before
            // a failing step are committed and the return value is the only report of that
            // failure.
            db.setTransactionSuccessful();
            db.endTransaction();
            return success;
        }
    }

    /**
     * Overwrites an existing row with server data: edit_status becomes 0 and version_code is
     * written. The editor data save result is not checked. The update matches on local_id only,
     * without the user filter.
     */
    public final boolean updateSyncedNote(Note info) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            boolean success = false;
            info.setEditStatus(0);
            ContentValues values = buildValues(info,true);
            if (info.getEditorData() != null) {
                EditorDataDao.getInstance(context).save(info.getEditorData());
            }
            insertHistory(db, info, null);
            int row = NBSSQLiteInstrumentation.update(db, getTableName(), values, getLocalIdWhereClause(), new String[]{info.getCid()});
            success = row > 0;
            return success;
        }
    }

    /**
     * Same write as updateSyncedNote but on the caller's handle, without taking the lock and
     * without a history row; a null handle gives false. insertNotesBatch calls it while holding
     * the lock.
     */
    public final boolean updateSyncedNoteInTransaction(Note info, SQLiteDatabase db) {
        boolean success = false;
        if (db == null) {
            return success;
        }
        info.setEditStatus(0);
        ContentValues values = buildValues(info,true);
        if (info.getEditorData() != null) {
            EditorDataDao.getInstance(context).save(info.getEditorData());
        }
        int row = NBSSQLiteInstrumentation.update(db, getTableName(), values, getLocalIdWhereClause(), new String[]{info.getCid()});
        success = row > 0;
        return success;
    }

    /**
     * Inserts a server note with edit_status 0 and its version_code. createTime is filled only
     * when missing, and updateTime is stored as received. insert normally reports failure as -1;
     * the catch covers an SQLiteException thrown anyway.
     */
    public final boolean insertNoteSync(Note info)  {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            if (info.getCreateTime() <= 0) {
                info.setCreateTime(System.currentTimeMillis());
            }
            boolean success = false;
            int editStatus = 0;
            info.setEditStatus(editStatus);
            ContentValues values = buildValues(info,true);
            if (info.getEditorData() != null) {
                EditorDataDao.getInstance(context).save(info.getEditorData());
            }
            insertHistory(db,info, null);
            long row = -1;
            try {
                row = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            } catch (SQLiteException ex) {
                LogFacade.createConfig().logText("----SqliteNoteInfoDao-----insertSync===" + ex.getMessage());
            }
            success = row > 0;
            return success;
        }
    }

    /**
     * Transaction variant of insertNoteSync for insertNotesBatch: no lock, no history row, and a
     * null handle gives false.
     */
    public final boolean insertNoteInTransaction(Note info, SQLiteDatabase db) {
        boolean success = false;
        if (db == null) {
            return success;
        }
        if (info.getCreateTime() <= 0) {
            info.setCreateTime(System.currentTimeMillis());
        }
        int editStatus = 0;
        info.setEditStatus(editStatus);
        ContentValues values = buildValues(info,true);
        if (info.getEditorData() != null) {
            EditorDataDao.getInstance(context).save(info.getEditorData());
        }
        long row = -1;
        try {
            row = NBSSQLiteInstrumentation.insert(db,getTableName(),null,values);
        } catch (SQLiteException ex) {
            LogFacade.createConfig().logText("----SqliteNoteInfoDao-----insertSync===" + ex.getMessage());
        }
        success = row > 0;
        return success;
    }

    /**
     * Moves notes into a notebook and gives them consecutive sort values after the base, setting
     * edit_status 4 and action 0. Example: base 3.0 with three notes gives 4.0, 5.0 and 6.0 in
     * list order. A null or empty list returns true without opening the database.
     */
    public boolean reorderNotes(List<Note> notes, String notebookcid, double sort) {
        synchronized (this) {
            if (null == notes || notes.isEmpty()) {
                return true;
            }
            SQLiteDatabase db = database.getWriteDatabase();
            db.beginTransaction();
            boolean success = true;
            for (int i = 0; i < notes.size(); i++) {
                Note n = notes.get(i);
                ContentValues values = new ContentValues();
                values.put("notebook_local_id", notebookcid);
                values.put("edit_status", 4);
                values.put("sort", sort + i + 1);
                values.put("action", 0);

				// The ternary binds looser than &&, so this reads (success && updated) ? true :
				// false. Once an update matches no row, later notes are skipped by the
				// short-circuit, and the transaction still commits the earlier ones.
				success = success && (NBSSQLiteInstrumentation.update(db, getTableName(), values, getLocalIdWhereClause(), new String[]{n.getCid()}) > 0) ? true: false;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return success;
        }
    }

    /**
     * 移动多条笔记数据
     */
    public boolean moveNotesToNotebook(List<Note> notes, String cid) {
        // Notes with edit status 0 go into one batched "local_id in (...)" update that also sets
        // edit_status 4 and action 0. The others go through moveNoteToNotebook, which changes only
        // notebook_local_id and keeps their status. The return value comes from the batched update
        // alone, so when no note has status 0 it matches no row and the method returns false even
        // though the single moves ran.
        synchronized (this) {
            if (null == notes || notes.isEmpty()) {
                return true;
            }
            SQLiteDatabase db = database.getWriteDatabase();
            boolean success = true;
            StringBuilder sb = new StringBuilder();
            sb.append("local_id");
            sb.append(" in (");
            List<String> whereArgs = new ArrayList<>();
            for (int i = 0; i < notes.size(); i++) {
                Note n = notes.get(i);
                // 编辑状态为 0 的笔记拼入批量条件，其余逐条移动
                if (n.getEditStatus() == 0) {
                    // A comma goes before every placeholder but the first, and whereArgs grows
                    // with each one. Example: two status-0 notes give "local_id in (?,?)".
                    if (!whereArgs.isEmpty()) {
                        sb.append(",");
                    }
                    sb.append("?");
                    whereArgs.add(n.getCid());
                } else {
                    // moveNoteToNotebook locks the same instance again; Java monitors are
                    // reentrant, so this nested call does not block.
                    moveNoteToNotebook(n, cid);
                }
            }
            sb.append(")");
            ContentValues values = new ContentValues();
            values.put("notebook_local_id", cid);
            values.put("edit_status", 4);
            values.put("action", 0);
            String whereCause = sb.toString();
			success = NBSSQLiteInstrumentation.update(db, getTableName(), values, whereCause, whereArgs.toArray(new String[0])) > 0;
            return success;
        }
    }

    /**
     * Decides from the in-memory note. Status 5 deletes the row, and so does status 3 when the
     * attachment string is longer than 65535 characters. Otherwise info's status is set to 2 and
     * only the edit_status column is written.
     */
    public boolean updateNoteStatus(Note info) {
        if (info.getEditStatus() == 5) {
            return deleteNote(info);
        }
        if (info.getEditStatus() == 3 && !TextUtils.isEmpty(info.getAttachments()) && info.getAttachments().length() > 65535) {
            return deleteNote(info);
        }
        info.setEditStatus(2);
        return updateEditStatusOnly(info);
    }

    /**
     * Same rules as updateNoteStatus, applied to the stored copy loaded for the current user;
     * false when no such row exists.
     */
    public boolean updateNoteStatusByCid(String cid) {
        Note n = getNote(cid);
        if (n==null) {
            return false;
        }
        if (n.getEditStatus() == 5) {
            return deleteNote(n);
        }
        if (n.getEditStatus() == 3
                && !TextUtils.isEmpty(n.getAttachments()) && n.getAttachments().length() > 65535) {
            return deleteNote(n);
        }
        n.setEditStatus(2);
        return updateEditStatusOnly(n);
    }

    /**
     * Deletes the linked editor data first when editorId is set, without checking that result,
     * then the note2 row by local_id. Returns true when at least one row was removed.
     */
    public boolean deleteNote(Note info) {
        synchronized (this) {
            SQLiteDatabase db = database.getReadDatabase();
            if (!TextUtils.isEmpty(info.getEditorId())) {
                EditorDataDao.getInstance(context).deleteById(info.getEditorId());
            }
			int rows = NBSSQLiteInstrumentation.delete(db, getTableName(), getLocalIdWhereClause(), new String[]{info.getCid()});
			return rows > 0;
        }
    }


    public List<Note> searchNotes(String kw) {
        SQLiteDatabase db = database.getReadDatabase();
        // Prefix match: kw "abc" becomes "abc%", which matches titles or contents starting with
        // abc.
        String like = "" + kw + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        // Excludes edit statuses 2 and 5 and limits to the current user; results are newest
        // update_time first.
        String[] args = {like, like, "2", "5", AccountManager.getInstance().getAccount().getUid()};
        Cursor c = null;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
        }
        else {
            c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
        }
        return query(c, FULL_ROW_MAPPER_WITH_ATTACHMENTS);
    }


    public List<Note> searchNotesInNotebook(String kw, NoteBook notebook) {
        SQLiteDatabase db = database.getReadDatabase();
        String like = "" + kw + "%";
        String selection;
        if (notebook != null) {
            selection = ""
                    + String.valueOf(notebook.getCid()).replace("'", "''") + "'";
        } else {
            selection = "";
        }
        String[] args = {like, like, like, "2", "5", AccountManager.getInstance().getAccount().getUid()};
        Cursor c = null;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
        }
        else {
            c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
        }
        return query(c, FULL_ROW_MAPPER_WITH_ATTACHMENTS);
    }

    /**
     * Same search as searchNotes, limited to one notebook, or to notes with a null or empty
     * notebook_local_id when notebook is null.
     */
    public List<Note> searchNotesInNotebookOrUnfiled(String kw, NoteBook notebook) {
        SQLiteDatabase db = database.getReadDatabase();
        String like = "" + kw + "%";
        String selection = notebook != null
                ? "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =? and notebook_local_id = ?"
                : "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?"
                + " and (notebook_local_id is null or notebook_local_id = '')";
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Args follow the same condition as the selection, so the placeholder counts match: six
        // with a notebook, five without.
        String[] args = notebook != null
                ? new String[]{like, like, "2", "5", uid, String.valueOf(notebook.getCid())}
                : new String[]{like, like, "2", "5", uid};
        Cursor c = null;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
        }
        else {
            c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
        }
        return query(c, FULL_ROW_MAPPER_WITH_ATTACHMENTS);
    }

    /**
     * Delegates with no thread info for the history row.
     */
    public boolean updateNote(Note info, boolean changeContent) {
        return updateNoteWithThread(info, changeContent, null);
    }

    /**
     * Updates an existing note after a local edit. It returns false when getNote finds no row for
     * the current user, and true without writing when Note.equals reports no difference from the
     * stored copy. An incoming status 0 becomes 1 with action 1 when content changed, or 4 with
     * action 0 when it did not. Any other status is kept with action 1. updateTime is refreshed
     * when content changed or when it is unset.
     */
    public boolean updateNoteWithThread(Note info, boolean changeContent, String thread_info) {
        synchronized (this) {
            Note old = getNote(info.getCid());
            if (old != null) {
                if (!info.equals(old)) {
                    SQLiteDatabase db = database.getWriteDatabase();
                    info.setAction(1);
                    if (info.getEditStatus() == 0) {
                        if (changeContent) {
                            info.setEditStatus(1);
                            info.setAction(1);
                        } else {
                            info.setEditStatus(4);
                            info.setAction(0);
                        }
                    }
                    if (changeContent || info.getUpdateTime() <= 0) {
                        info.setUpdateTime(System.currentTimeMillis());
                    }
                    // The logged copy carries only identifiers, status and timestamps, so note
                    // content and attachments stay out of the log.
                    Note note = new Note();
                    note.setCid(info.getCid());
                    note.setVersion(info.getVersion());
                    note.setEditStatus(info.getEditStatus());
                    note.setNotebookCid(info.getNotebookCid());
                    note.setCreateTime(info.getCreateTime());
                    note.setUpdateTime(info.getUpdateTime());
                    LogFacade.createConfig().logText("updateNote:note: " + JsonUtils.toJson(note));

                    boolean success = false;
                    boolean editorSaved = true;
                    // With changeContent false, content, title and attachment are left out, so the
                    // stored values stay as they are.
                    ContentValues values = buildValuesWithContent(info,false,changeContent);
                    if (info.getEditorData() != null && changeContent) {
                        editorSaved = EditorDataDao.getInstance(context).save(info.getEditorData());
                    }
                    // History is written before editorSaved is checked, so a failed editor save
                    // still leaves a history entry while the note row is unchanged.
                    insertHistory(db, info, thread_info);
                    //如果更新失败 取消更新数据库操作
                    if (!editorSaved){
                        return editorSaved;
                    }
                    int row = NBSSQLiteInstrumentation.update(db, getTableName(), values, getLocalIdWhereClause(), new String[]{info.getCid()});
                    success = row > 0;
                    return editorSaved && success;
                } else {
                    return true;
                }
            } else
                return false;
        }
    }

    /**
     * 直接更新attachTitles
     */
    public boolean updateAttachTitles(Note info) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("attachTitles", info.getAttachTitles());
			int row = NBSSQLiteInstrumentation.update(db, getTableName(), values, getLocalIdWhereClause(), new String[]{info.getCid()});
            return row > 0;
        }
    }

    /**
     * Writes only edit_status, taken from info. The logged copy shows action 0, but the action
     * column itself is not written.
     */
    public boolean updateEditStatusOnly(Note info) {
        synchronized (this) {
            Note note = new Note();
            note.setCid(info.getCid());
            note.setVersion(info.getVersion());
            note.setEditStatus(info.getEditStatus());
            note.setNotebookCid(info.getNotebookCid());
            note.setCreateTime(info.getCreateTime());
            note.setUpdateTime(info.getUpdateTime());
            note.setAction(0);
            LogFacade.createConfig().logText("updateEditStatus:note: " + JsonUtils.toJson(note));

            boolean success = false;
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = buildStatusValues(info);
            int row = NBSSQLiteInstrumentation.update(db, getTableName(), values, getLocalIdWhereClause(),new String[]{info.getCid()});
            success = row > 0;
            return success;
        }
    }

    /**
     * Saves one image row on the caller's handle. It returns true without writing when info is
     * null or its code is empty. When a row with that code exists, it is rewritten only if the
     * image URL differs, and it keeps the local path already stored. A new image gets a local path
     * that CacheFileUtil derives from its URL. Otherwise the result is the image DAO's save
     * result.
     */
    public final boolean saveNoteImage(NoteImage info, SQLiteDatabase db) {
        boolean success = true;
        if (info != null && !TextUtils.isEmpty(info.getCode())) {
            TopicImage image = this.imageDao.getByIdInDb(info.getCode(), db);
            if (image != null) {
                if (!info.getImgUrl().equals(image.getImgUrl())) {
                    info.setLocalPath(image.getLocalPath());
                    success = success && this.imageDao.saveInDb(info, db);
                }
            } else {
                info.setLocalPath(CacheFileUtil.getImagePath(info.getImgUrl()));
                success = success && this.imageDao.saveInDb(info, db);
            }
        }
        return success;
    }

    /**
     * 移动单条笔记数据
     */
    public final boolean moveNoteToNotebook(Note info, String cid) {
        if (info == null) {
            return false;
        }

        boolean success = false;
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            String barcode = info.getCid();
            ContentValues values = new ContentValues();
            values.put("notebook_local_id", cid);
            String whereCause = getLocalIdWhereClause();
			int row = NBSSQLiteInstrumentation.update(db, getTableName(), values,whereCause,new String[]{String.valueOf(barcode)});
            success = row > 0;
            return success;
        }
    }

    // 保存笔记的所有图片资源
    public boolean saveNoteImages(Note note, SQLiteDatabase db) {
        if(db == null){
            return false;
        }

        boolean success = true;
        if (note == null) {
            return success;
        }

        List<NoteImage> imgs = note.getImgs();
        if (imgs != null) {
            for (NoteImage img : imgs) {
                success = success && this.saveNoteImage(img, db);
            }
        }
        return success;
    }

    /**
     * Gives every row whose user_id is empty the current uid, so notes stored without an account
     * become visible to queries filtered by user. It returns without change when the current uid
     * is empty. This method takes no lock.
     */
    public void reassignUserId() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
		SQLiteDatabase db = database.getWriteDatabase();
		String[] args = {uid, ""};
		String sql = "update " + getTableName() + " set user_id=? where user_id= ?";
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql, args);
		}
		else {
			NBSSQLiteInstrumentation.execSQL(db,sql,args);
		}
		
    }

    /**
     * True when at least one row has this local_id, for any user. When several rows share it, all
     * but the last row the cursor returns are deleted by rowid: three rows leave only the third.
     * An empty id gives false without a query. An exception gives false, including one during the
     * cleanup, and the cursor is closed in every case.
     */
    public boolean exist(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
		SQLiteDatabase db = database.getReadDatabase();
        String table = getTableName();
        String[] columns = { "rowid", };
        String selection = getLocalIdWhereClause();
		Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(table,columns,selection,new String[]{localId},null,null,null);
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,table,columns,selection,new String[]{localId},null,null,null);
		}
        boolean res = false;
        try {
            int count = c.getCount();
            if (count == 0) {
                res = false;
            } else if (count > 1) {
                // 删除重复记录，只保留最后一条
                SQLiteDatabase db1 = database.getWriteDatabase();
                int j = 0;
                while (c.moveToNext()) {
                    // j counts the rows read, so every row except the one at index count - 1 is
                    // deleted.
                    if (j < count - 1) {
                        long rowid = c.getLong(0);
                        if(!(db1 instanceof  SQLiteDatabase)) {
							db1.delete(getTableName(), "rowid=?", new String[]{"" + rowid});
						}
						else {
							NBSSQLiteInstrumentation.delete(db1,getTableName(),"rowid=?",new String[]{"" + rowid});
						}

                    }
                    j++;
                }
                res = true;
            } else {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return res;

    }

    /**
     * 确保note_his表中不存储过期历史记录
     */
    public final void deleteExpiredHistory(SQLiteDatabase db) {
        String sql = "select min(update_time) from note_his";
        Cursor cursor = null;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.rawQuery(sql,null);
		}
		else {
			cursor = NBSSQLiteInstrumentation.rawQuery(db,sql,null);
		}
        long maxTime = 0;
        // Despite its name, maxTime holds the oldest history update_time.
        if(cursor.moveToNext()){
            maxTime = cursor.getLong(0);
        }
        cursor.close();
        if(maxTime <= 0){
            return;
        }
        //保持最多保存12天的版本历史记录
        if(maxTime < System.currentTimeMillis()- 12*24*60*60*1000) {
            String whereClause = "" + (System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000);
			if (!(db instanceof SQLiteDatabase)) {
				db.delete("note_his",whereClause,null);
			}
			else {
				NBSSQLiteInstrumentation.delete(db,"note_his",whereClause,null);
			}
        }
    }

    // 获取数据库对应的表名
    public final String getTableName() {
        return "note2";
    }

    // 按 local_id 匹配的查询条件
    public final String getLocalIdWhereClause() {
        return "local_id = ?";
    }

    /**
     * Loads one note for the current user. A null uid becomes "" so rows stored without an account
     * can still match. The inherited get maps the cursor with the attachment-object mapper. When a
     * note comes back with an editorId, its editor data is loaded and attached.
     */
    public Note getNote(String cid) {
		SQLiteDatabase db = database.getReadDatabase();
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (uid == null) {
            uid = "";
        }
        String[] args = {cid, uid};
        String selection = getLocalIdWhereClause() + "and user_id =?";
		Cursor cursor = null;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(getTableName(),null,selection,args,null,null,null);
		}
		else {
			cursor = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,null);
		}

        Note note = get(cursor,ROW_MAPPER_WITH_ATTACHMENT_OBJECTS);
        if (note!=null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDataDao.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * 获取所有笔记
     */
    public List<Note> getAllNotes() {
		SQLiteDatabase db = database.getReadDatabase();
        String uid = AccountManager.getInstance().getAccount().getUid();
        String selection = "user_id =?";
        String[] args = {uid};
        Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
		}
        return query(c, FULL_ROW_MAPPER_WITH_ATTACHMENTS);
    }

    /**
     * 获取未同步的笔记, 本地创建的和同步过后编辑的列表
     */
    public List<Note> getUnsyncedNotes() {
		SQLiteDatabase db = database.getReadDatabase();
        String uid = AccountManager.getInstance().getAccount().getUid();
        String selection = "user_id =? and edit_status != ? and edit_status != ?";
        String[] args = {uid, "2", "5"};
        Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
		}

        return query(c,FULL_ROW_MAPPER_WITH_ATTACHMENTS);
    }

    /**
     * Filters by status alone, across all users, and maps rows with FULL_ROW_MAPPER, so
     * attachments stay strings; status 4 is bound as "4".
     */
    public List<Note> getNotesByEditStatus(int status) {
		SQLiteDatabase db = database.getReadDatabase();
        String selection = "edit_status = ?";
        String[] args = {""+status};
        Cursor c = null;
		if (!(db instanceof  SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
		}

        return query(c, FULL_ROW_MAPPER);
    }

    /**
     * Notes with a null or empty notebook id for the current user, excluding statuses 2 and 5.
     * Collections.sort then reorders them by Note's natural ordering, which replaces the
     * update_time order from the query.
     */
    public List<Note> getNotesWithoutNotebook() {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = "(notebook_local_id is null or notebook_local_id='' )and edit_status != ? and edit_status != ? and user_id =?";
        String[] args = {"2", "5", AccountManager.getInstance().getAccount().getUid()};
        Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
		}

        List<Note> result = query(c,FULL_ROW_MAPPER_WITH_ATTACHMENTS);
        Collections.sort(result);
        return result;
    }

    /**
     * Counts the current user's notes except status 5. Status 2 is counted here, unlike in the
     * listing queries. It returns 0 when the cursor has no row.
     */
    public int countNotes() {
		SQLiteDatabase db = database.getReadDatabase();
        String sqlString = "select count(1) from " + getTableName() + " where user_id =? and edit_status != ?";
        String[] args = new String[]{ AccountManager.getInstance().getAccount().getUid(), "5"};
		Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.rawQuery(sqlString, args);
		}
		else {
			c = NBSSQLiteInstrumentation.rawQuery(db,sqlString,args);
		}

		int count = 0;
		if (c != null && c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
    }


    /**
     * Returns the highest sort among the current user's notes in the notebook, excluding statuses
     * 2 and 5. SORT_ROW_MAPPER parses the stored text into doubles, and the maximum is found here:
     * 1.0, 3.5 and 2.0 give 3.5. No matching note gives 0.0.
     */
    public double getMaxSort(String notebookCid) {
		SQLiteDatabase db = database.getReadDatabase();
        double sort = 0.0f;
        // String.format fills in only the table and column names; every value is passed as a bind
        // argument.
        String sql = String.format("select * from %s where %s = ? and %s != ? and %s != ? and %s = ?",
                getTableName(),
                "notebook_local_id",
                "edit_status",
                "edit_status",
                "user_id");
        String[] args = {notebookCid, "2", "5", AccountManager.getInstance().getAccount().getUid()};
        Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.rawQuery(sql, args);
		}
		else {
			c = NBSSQLiteInstrumentation.rawQuery(db,sql,args);
		}

        List<Note> result = query(c,SORT_ROW_MAPPER);
        if (result != null && !result.isEmpty()) {
            for (Note n : result) {
                if (n.getSort() > sort) {
                    sort = n.getSort();
                }
            }
        }
        return sort;
    }


    /**
     * One placeholder per cid, with the current uid bound last. Example: a, b, c give "local_id in
     * (?,?,?) and user_id =?" with args a, b, c and uid.
     */
    public List<Note> getNotesByCids(List<String> cids) {
		SQLiteDatabase db = database.getReadDatabase();
        StringBuilder sb = new StringBuilder();
        String[] args = new String[cids.size() + 1];
        for (int i = 0; i < cids.size(); i++) {
            sb.append("?");
            args[i] = String.valueOf(cids.get(i));
            if (i < cids.size() - 1) {
                sb.append(",");
            }
        }
        args[cids.size()] = AccountManager.getInstance().getAccount().getUid();

        String selection = "local_id in (" + sb.toString() + ") and user_id =?";
        Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db, getTableName(), null, selection, args, null, null, "update_time desc");
		}
        return query(c,FULL_ROW_MAPPER_WITH_ATTACHMENTS);
    }

    /**
     * 获取合集中正式笔记
     */
    public List<Note> getNotesInNotebook(String notebookLocalId) {
        // An empty id falls back to getNotesWithoutNotebook. A real id is matched without a
        // user_id filter, and the result is reordered by Note's natural ordering.
        if (TextUtils.isEmpty(notebookLocalId)) {
            return getNotesWithoutNotebook();
        }
		SQLiteDatabase db = database.getReadDatabase();
         String selection = "notebook_local_id =?  and edit_status != ? and edit_status != ?";
         String[] args = {notebookLocalId, "2", "5"};
         Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
		}
         List<Note> result = query(c,FULL_ROW_MAPPER_WITH_ATTACHMENTS);
         Collections.sort(result);
         return result;
    }

	/**
	 * Same selection as getNotesInNotebook, but with no update_time order and no Collections.sort,
	 * so rows come in whatever order SQLite returns them.
	 */
	public List<Note> getNotesInNotebookUnsorted(String notebookLocalId) {
		if (TextUtils.isEmpty(notebookLocalId)) {
			return getNotesWithoutNotebook();
		}
		SQLiteDatabase db = database.getReadDatabase();

		String selection = "notebook_local_id =?  and edit_status != ? and edit_status != ?";
		String[] args = {notebookLocalId, "2", "5"};
		Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"");
		}

		return query(c,FULL_ROW_MAPPER_WITH_ATTACHMENTS);
	}


    /**
     * Notes waiting for upload for the current user: any status other than 0 and 5, plus status 0
     * whose picture_uploaded is 0. Attachments are parsed into objects, and the list is reordered
     * by Note's natural ordering.
     */
    public List<Note> getPendingUploadNotes() {
		SQLiteDatabase db = database.getReadDatabase();
        String selection = "((edit_status != ? and edit_status != ?) or (edit_status = ? and picture_uploaded = ?)) and user_id =?";
        String[] args = {"0", "5", "0", "0", AccountManager.getInstance().getAccount().getUid()};
        Cursor c = null;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(getTableName(), null, selection, args, null, null, "update_time desc");
		}
		else {
			c = NBSSQLiteInstrumentation.query(db,getTableName(),null,selection,args,null,null,"update_time desc");
		}

        List<Note> result = query(c,ROW_MAPPER_WITH_ATTACHMENT_OBJECTS);
        Collections.sort(result);
        return result;
    }

    public void reset() {

    }

    /**
     * Maps a note2 row into a Note, keeping attachments as strings. sort is parsed from text, and
     * any failure, including a null value, leaves 0.0. An empty or literal "null" attachment
     * becomes null; otherwise it is decoded with NoteCodec, and on a decode failure the stored
     * text is kept. temp_attachment is set to null only for the literal "null" and otherwise
     * passed on unchanged.
     */
    public static final RowMapper<Note> FULL_ROW_MAPPER = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor c) throws SQLiteException {
            Note n = new Note();
            n.setContent(getString(c, "content"));
            n.setTitle(getString(c, "title"));
            n.setCreateTime(getLong(c, "create_time"));
            n.setUpdateTime(getLong(c, "update_time"));
            n.setCid(getString(c, "local_id"));
            n.setNotebookCid(getString(c, "notebook_local_id"));
            n.setVersion(getInt(c, "version_code"));
            n.setEditStatus(getInt(c, "edit_status"));
            n.setTop(getInt(c, "stick"));
            n.setType(getInt(c, "type"));
            double sort = 0.0f;
            try {
                sort = Double.parseDouble(getString(c, "sort"));
            } catch (Exception ex) {
            }
            n.setSort(sort);
            n.setEditorId(getString(c, "editor_data_id"));

            String attachments = getString(c, "attachment");
            if ("null".equals(attachments) || TextUtils.isEmpty(attachments)) {
                n.setAttachments(null);
            } else {
                try {
                    attachments = NoteCodec.decode(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                n.setAttachments(attachments);
            }

            String tempAttachment_str = getString(c, "temp_attachment");
            if ("null".equals(tempAttachment_str)) {
                n.setTempAttachment_str(null);
            } else {
                n.setTempAttachment_str(tempAttachment_str);
            }
            n.setRelationId(getString(c, "relation_id"));
            n.setTag(getString(c, "tag"));
            n.setIsRtf(getInt(c, "is_rtf"));
            n.setAction(getInt(c, "action"));
            n.setIsNormalSave(getInt(c, "is_normal_save"));
            n.setResourcesType(getInt(c, "resourcesType"));
            n.setResourcesId(getString(c, "resourcesId"));
            n.setExtension(getString(c, "extension"));
            n.setTransInfo(getString(c, "transInfo"));
            n.setUserId(getString(c,"user_id"));
            n.setCategory(getInt(c,"category"));
            n.setAttachTitles(getString(c,"attachTitles"));
            n.setHejiCid(getString(c, "heji_cid"));
            n.setCoopResource(getString(c,"coopResource"));
            n.setIsNewNote(getInt(c,"isNewNote"));
            n.setIsCover(getInt(c,"isCover"));
            return n;
        }
    };

    /**
     * Reads the same columns the same way as FULL_ROW_MAPPER; most list queries here use this
     * mapper.
     */
    public static final RowMapper<Note> FULL_ROW_MAPPER_WITH_ATTACHMENTS = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor c) throws SQLiteException {
            Note n = new Note();
            n.setContent(getString(c, "content"));
            n.setTitle(getString(c, "title"));
            n.setCreateTime(getLong(c, "create_time"));
            n.setUpdateTime(getLong(c, "update_time"));
            n.setCid(getString(c, "local_id"));
            n.setNotebookCid(getString(c, "notebook_local_id"));
            n.setVersion(getInt(c, "version_code"));
            n.setEditStatus(getInt(c, "edit_status"));
            n.setTop(getInt(c, "stick"));
            n.setType(getInt(c, "type"));
            double sort = 0.0f;
            try {
                sort = Double.parseDouble(getString(c, "sort"));
            } catch (Exception ex) {
            }
            n.setSort(sort);
            n.setEditorId(getString(c, "editor_data_id"));

            String attachments = getString(c, "attachment");
            if ("null".equals(attachments) || TextUtils.isEmpty(attachments)) {
                n.setAttachments(null);
            } else {
                try {
                    attachments = NoteCodec.decode(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                n.setAttachments(attachments);
            }

            String tempAttachment_str = getString(c, "temp_attachment");
            if ("null".equals(tempAttachment_str)) {
                n.setTempAttachment_str(null);
            } else {
                n.setTempAttachment_str(tempAttachment_str);
            }
            n.setRelationId(getString(c, "relation_id"));
            n.setTag(getString(c, "tag"));
            n.setIsRtf(getInt(c, "is_rtf"));
            n.setAction(getInt(c, "action"));
            n.setIsNormalSave(getInt(c, "is_normal_save"));
            n.setResourcesType(getInt(c, "resourcesType"));
            n.setResourcesId(getString(c, "resourcesId"));
            n.setExtension(getString(c, "extension"));
            n.setTransInfo(getString(c, "transInfo"));
            n.setUserId(getString(c,"user_id"));
            n.setCategory(getInt(c,"category"));
            n.setAttachTitles(getString(c,"attachTitles"));
            n.setHejiCid(getString(c, "heji_cid"));
            n.setCoopResource(getString(c,"coopResource"));
            n.setIsNewNote(getInt(c,"isNewNote"));
            n.setIsCover(getInt(c,"isCover"));
            return n;
        }
    };

    // 同时解析附件对象和临时附件对象
    public static final RowMapper<Note> ROW_MAPPER_WITH_ATTACHMENT_OBJECTS = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor c) throws SQLiteException {
            Note n = new Note();
            n.setContent(getString(c, "content"));
            n.setTitle(getString(c, "title"));
            n.setCreateTime(getLong(c, "create_time"));
            n.setUpdateTime(getLong(c, "update_time"));
            n.setCid(getString(c, "local_id"));
            n.setNotebookCid(getString(c, "notebook_local_id"));
            n.setVersion(getInt(c, "version_code"));
            n.setEditStatus(getInt(c, "edit_status"));
            n.setTop(getInt(c, "stick"));
            n.setType(getInt(c, "type"));
            double sort = 0.0f;
            try {
                sort = Double.parseDouble(getString(c, "sort"));
            } catch (Exception ex) {
            }
            n.setSort(sort);
            n.setEditorId(getString(c, "editor_data_id"));

            String attachments = getString(c, "attachment");
            if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                try {
                    attachments = NoteCodec.decode(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                n.setAttachments(attachments);
            }

            // The check runs again on the decoded string, so the list is parsed from decoded text,
            // or from the raw text if decoding failed.
            if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                n.setAttachment(AttachmentParser.parseAttachmentList(attachments));
            }

            String tempAttachment_str = getString(c, "temp_attachment");
            if ("null".equals(tempAttachment_str)) {
                n.setTempAttachment_str(null);
            } else {
                n.setTempAttachment_str(tempAttachment_str);
            }

            // The temp attachment is parsed from its stored text without NoteCodec decoding.
            if (!TextUtils.isEmpty(tempAttachment_str) && !"null".equals(tempAttachment_str)) {
                n.setTempAttachment(AttachmentParser.parseAttachment(tempAttachment_str));
            }
            n.setRelationId(getString(c, "relation_id"));
            n.setTag(getString(c, "tag"));
            n.setIsRtf(getInt(c, "is_rtf"));
            n.setAction(getInt(c, "action"));
            n.setIsNormalSave(getInt(c, "is_normal_save"));
            n.setResourcesType(getInt(c, "resourcesType"));
            n.setResourcesId(getString(c, "resourcesId"));
            n.setExtension(getString(c, "extension"));
            n.setTransInfo(getString(c, "transInfo"));
            n.setUserId(getString(c,"user_id"));
            n.setCategory(getInt(c,"category"));
            n.setAttachTitles(getString(c,"attachTitles"));
            n.setHejiCid(getString(c, "heji_cid"));
            n.setCoopResource(getString(c,"coopResource"));
            n.setIsNewNote(getInt(c,"isNewNote"));
            n.setIsCover(getInt(c,"isCover"));
            return n;
        }
    };

    // 只读取 local_id 和 sort
    public static final RowMapper<Note> SORT_ROW_MAPPER = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor c) throws SQLiteException {
            Note n = new Note();
            n.setCid(getString(c, "local_id"));
            double sort = 0.0f;
            try {
                sort = Double.parseDouble(getString(c, "sort"));
            } catch (Exception ex) {
            }
            n.setSort(sort);
            return n;
        }
    };


    /**
     * Always includes content, title and attachment.
     */
    public final ContentValues buildValues(Note info, boolean fromSync) {
        return this.buildValuesWithContent(info,fromSync,true);
    }

    /**
     * Builds the column map for a note2 or note_his row. With changeContent false, content, title
     * and attachment are left out. Attachments are encoded with NoteCodec; an encode failure
     * stores the plain text, and an empty string is stored unencoded. user_id is always the
     * current account's uid, not info's own user id.
     */
    public final ContentValues buildValuesWithContent(Note info, boolean fromSync, boolean changeContent) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", info.getNotebookCid());
        if (changeContent) {
            values.put("content", info.getContent());
            values.put("title", info.getTitle());
            String attachments = info.getAttachments();
            if (!TextUtils.isEmpty(attachments)) {
                try {
                    attachments = NoteCodec.encode(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", attachments);
        }

        // 更新attachTitles
        ArrayList<Attachment> attachmentJsonArray = info.getAttachment();
        // Side effect on info: when attachTitles is empty and the attachment list is not, it is
        // filled with a JSON array of the non-empty titles. Titles "a.pdf", "" and "b.doc" give
        // ["a.pdf","b.doc"]. When every title is empty, info is left unchanged.
        if (null != attachmentJsonArray && !attachmentJsonArray.isEmpty() && TextUtils.isEmpty(info.getAttachTitles())) {
            JSONArray attachTitles = new JSONArray();
            for (Attachment attachment : attachmentJsonArray) {
                String title = AttachmentHelper.getAttachmentTitle(attachment);
                if (!TextUtils.isEmpty(title)) {
                    attachTitles.put(title);
                }
            }
            if (attachTitles.length()>0) {
                info.setAttachTitles(attachTitles.toString());
            }
        }

        values.put("local_id", info.getCid());
        values.put("edit_status", info.getEditStatus());
        values.put("stick", info.getTop());
        values.put("type", info.getType());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("create_time", info.getCreateTime());
        values.put("update_time", info.getUpdateTime());
        // sort is stored as text: 5 becomes "5.0", which the row mappers parse back with
        // Double.parseDouble.
        values.put("sort",String.valueOf(info.getSort()));
        values.put("temp_attachment", info.getTempAttachment_str());
        values.put("relation_id",info.getRelationId());
        values.put("tag", info.getTag());
        values.put("is_rtf", info.getIsRtf());
        values.put("action", info.getAction());
        values.put("transInfo",info.getTransInfo());
        values.put("editor_data_id", info.getEditorId());
        // Only sync writes store version_code, so local edits keep the version already in the row.
        if (fromSync) {
            values.put("version_code", info.getVersion());
        }
        values.put("is_normal_save", info.getIsNormalSave());
        values.put("resourcesType", info.getResourcesType());
        values.put("resourcesId",info.getResourcesId());
        values.put("extension",info.getExtension());
        values.put("category",info.getCategory());
        values.put("attachTitles",info.getAttachTitles());
        values.put("heji_cid", info.getHejiCid());
        values.put("coopResource",info.getCoopResource());
        values.put("isNewNote",info.getIsNewNote());
        values.put("isCover",info.getIsCover());
        return values;
    }

    /**
     * Holds only edit_status, so an update with these values leaves every other column alone.
     */
    public final ContentValues buildStatusValues(Note info) {
        ContentValues values = new ContentValues();
        values.put("edit_status", info.getEditStatus());
        return values;
    }

    /**
     * Existence check on the caller's handle, used inside insertNotesBatch's transaction. Unlike
     * exist(String), it deletes no duplicates, and the counting is left to the inherited
     * exist(Cursor) overload.
     */
    public boolean existsInDatabase(String localId, SQLiteDatabase db) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        String table = getTableName();
        String[] columns = {"local_id"};
        String where = getLocalIdWhereClause();
        String[] args = {localId};
		Cursor cursor = null;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(table,columns,where,args,null,null,null);
		}
		else {
			cursor = NBSSQLiteInstrumentation.query(db,table,columns,where,args,null,null,null);

		}
        return exist(cursor);
    }
}
