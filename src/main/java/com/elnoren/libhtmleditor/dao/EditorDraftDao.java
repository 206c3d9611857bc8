/*
 * Stores EditorData records as drafts in the EditorDataDraft table, mirroring EditorDataDao column
 * for column. rowMapper and toContentValues convert between rows and entities, storing the image
 * list as Gson JSON. save picks update or insert by a prior existence check, and insert and update
 * stamp the time columns. Every write except deleteById synchronizes on the singleton from
 * getInstance.
 */
package com.elnoren.libhtmleditor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.editor.bean.EditorData;

import java.util.ArrayList;
import java.util.List;

import app.content.GsonHolder;
import app.database.NoteDao;

public class EditorDraftDao extends NoteDao {

    public static EditorDraftDao instance;


    /**
     * Reads with EditorDataSchema constants; EditorDraftSchema inherits the same names, so they
     * match the draft table.
     */
    public static final RowMapper<EditorData> rowMapper = new AbstractRowMapper<EditorData>() {
        @Override
        public EditorData mapRow(Cursor cursor) throws SQLiteException {
            EditorData entity = new EditorData();
            entity.setId(getString(cursor, EditorDataSchema.COLUMN_ID));
            entity.setTitle(getString(cursor, EditorDataSchema.COLUMN_TITLE));
            entity.setContent(getString(cursor, EditorDataSchema.COLUMN_CONTENT));
            entity.setDescribe(getString(cursor, EditorDataSchema.COLUMN_DESCRIBE));
            String imgListStr = getString(cursor, EditorDataSchema.COLUMN_IMG_LIST);
            // The anonymous TypeToken subclass keeps the ArrayList<String> type argument so Gson
            // can build a list of strings.
            entity.setImgList(GsonHolder.gson().fromJson(imgListStr, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
            }.getType()));
            entity.setAttachmentListStr(getString(cursor, EditorDataSchema.COLUMN_ATTACHMENT_LIST));
            return entity;
        }

    };

    public EditorDraftDao(Context context) {
        super(context);
    }

    public synchronized static EditorDraftDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold a short-lived context.
            instance = new EditorDraftDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean exist(String id) {
        // Null or empty ids return false without querying.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        // Only the id column is fetched, since just a matching row's presence matters.
        Cursor cursor = db.query(getTableName(), new String[]{EditorDraftSchema.COLUMN_ID}, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }


    public final ContentValues toContentValues(EditorData entity) {
        ContentValues values = new ContentValues();

        values.put(EditorDraftSchema.COLUMN_ID, entity.getId());
        values.put(EditorDraftSchema.COLUMN_TITLE, entity.getTitle());
        values.put(EditorDraftSchema.COLUMN_CONTENT, entity.getContent());
        values.put(EditorDraftSchema.COLUMN_DESCRIBE, entity.getDescribe());
        // Serialized as JSON so rowMapper can parse it back with the same list type.
        values.put(EditorDraftSchema.COLUMN_IMG_LIST, GsonHolder.gson().toJson(entity.getImgList()));
        values.put(EditorDraftSchema.COLUMN_ATTACHMENT_LIST, entity.getAttachmentListStr());

        return values;
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            // Deletes every draft row; the method returns true whatever the deleted count.
            db.delete(EditorDraftSchema.DRAFT_TABLE_NAME, null, null);
            return true;
        }
    }

    public List<EditorData> getAll() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(EditorDraftSchema.DRAFT_TABLE_NAME, null, null, null, null, null, null);
        return query(cursor, rowMapper);
    }

    public EditorData getById(String courseId) {
        SQLiteDatabase db = database.getReadDatabase();
        // The courseId argument is matched against the id column.
        Cursor cursor = db.query(EditorDraftSchema.DRAFT_TABLE_NAME, null, getIdWhereClause(), new String[]{courseId}, null, null, null);
        // The CursorWindow(String, long) constructor exists from API 28, hence the check; a
        // 5,000,000-byte window is set before the row is read, so large drafts can be loaded.
        if (Build.VERSION.SDK_INT >= 28 && cursor != null) {
            CursorWindow window = new CursorWindow("test", 5 * 1000 * 1000);
            ((AbstractWindowedCursor) cursor).setWindow(window);
        }
        return get(cursor, rowMapper);
    }

    public final String getTableName() {
        return EditorDraftSchema.DRAFT_TABLE_NAME;
    }

    public final String getIdWhereClause() {
        return "id = ?";
    }

    public boolean insert(EditorData entity) {
        synchronized (this) {
            long rowId;
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(entity);
            // One timestamp fills both time columns, so a fresh draft starts with equal values.
            long time = System.currentTimeMillis();
            values.put(EditorDraftSchema.COLUMN_CREATE_TIME, time);
            values.put(EditorDraftSchema.COLUMN_UPDATE_TIME, time);
            try {
                // Values are built outside the try, so only the insert call's SQLiteException is
                // caught, logged and mapped to -1.
                rowId = db.insertOrThrow(EditorDraftSchema.DRAFT_TABLE_NAME, null, values);
            } catch (SQLiteException se) {
                LogFacade.createConfig().logText("----SqliteEditorDataDraftDao-----" + "insert===" + se.getMessage());
                rowId = -1;
            }
            return rowId > 0;
        }
    }

    public boolean save(EditorData entity) {
        // The existence check and the write share one lock; update and insert re-enter the same
        // monitor.
        synchronized (this) {
            if (entity == null) {
                return false;
            }
            if (exist(entity.getId())) {
                return update(entity);
            } else {
                return insert(entity);
            }
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = database.getWriteDatabase();
        // True when at least one row was deleted; this write is not synchronized.
        return db.delete(getTableName(), getIdWhereClause(), new String[]{id}) > 0;
    }

    public boolean update(EditorData entity) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(entity);
            long time = System.currentTimeMillis();
            // Only update time is added, so the stored create time is kept.
            values.put(EditorDraftSchema.COLUMN_UPDATE_TIME, time);
            boolean result = false;
            long id;
            // With no try here, an SQLite exception from update reaches the caller instead of
            // becoming false; zero rows changed gives false.
            id = db.update(getTableName(), values, getIdWhereClause(), new String[]{entity.getId()});

            if (id > 0) {
                result = true;
            }
            return result;
        }
    }

}
