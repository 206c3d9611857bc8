/*
 * Persists EditorData records in the EditorData table through the NoteDao base's database helper.
 * rowMapper turns a cursor row into an entity and toContentValues does the reverse, with the image
 * list stored as a Gson JSON string and the attachment list kept as a raw string. save checks
 * whether the id exists and then calls update or insert, which add the timestamp columns. Every
 * write method except deleteById locks on the singleton returned by getInstance.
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

public class EditorDataDao extends NoteDao {

    public static EditorDataDao instance;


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

    public EditorDataDao(Context context) {
        super(context);
    }

    public synchronized static EditorDataDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold a short-lived context.
            instance = new EditorDataDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean exist(String id) {
        // Null or empty ids return false without querying.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        // Only the id column is fetched, since just the presence of a matching row matters.
        Cursor cursor = db.query(getTableName(), new String[]{EditorDataSchema.COLUMN_ID}, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }


    public final ContentValues toContentValues(EditorData entity) {
        ContentValues values = new ContentValues();

        values.put(EditorDataSchema.COLUMN_ID, entity.getId());
        values.put(EditorDataSchema.COLUMN_TITLE, entity.getTitle());
        values.put(EditorDataSchema.COLUMN_CONTENT, entity.getContent());
        values.put(EditorDataSchema.COLUMN_DESCRIBE, entity.getDescribe());
        // Serialized as JSON so rowMapper can parse it back with the same list type.
        String imgListJson = GsonHolder.gson().toJson(entity.getImgList());
        values.put(EditorDataSchema.COLUMN_IMG_LIST, imgListJson);
        values.put(EditorDataSchema.COLUMN_ATTACHMENT_LIST, entity.getAttachmentListStr());
        return values;
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            // A null where clause deletes every row; the method returns true whatever the deleted
            // count.
            db.delete(EditorDataSchema.TABLE_NAME, null, null);
            return true;
        }
    }

    public List<EditorData> getAll() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(EditorDataSchema.TABLE_NAME, null, null, null, null, null, null);
        return query(cursor, rowMapper);
    }

    /**
     * The courseId argument is matched against the id column.
     */
    public EditorData getById(String courseId) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(EditorDataSchema.TABLE_NAME, null, getIdWhereClause(), new String[]{courseId}, null, null, null);
        // The CursorWindow(String, long) constructor exists from API 28, hence the version check;
        // a 5,000,000-byte window is set on the cursor before the row is read, so rows with large
        // content can be loaded.
        if (Build.VERSION.SDK_INT >= 28 && cursor != null) {
            CursorWindow window = new CursorWindow("test", 5 * 1000 * 1000);
            ((AbstractWindowedCursor) cursor).setWindow(window);
        }
        return get(cursor, rowMapper);
    }

    public final String getTableName() {
        return EditorDataSchema.TABLE_NAME;
    }

    public final String getIdWhereClause() {
        return "id = ?";
    }

    public boolean insert(EditorData entity) {
        synchronized (this) {
            long rowId;
            try {
                SQLiteDatabase db = database.getWriteDatabase();
                ContentValues values = toContentValues(entity);
                // One timestamp fills both create and update time, so a fresh row starts with
                // equal values.
                long time = System.currentTimeMillis();
                values.put(EditorDataSchema.COLUMN_CREATE_TIME, time);
                values.put(EditorDataSchema.COLUMN_UPDATE_TIME, time);
                // insertOrThrow raises SQLiteException on failure; it is logged and mapped to -1,
                // so only a positive row id reports success.
                rowId = db.insertOrThrow(EditorDataSchema.TABLE_NAME, null, values);
            } catch (SQLiteException se) {
                LogFacade.createConfig().logText("----SqliteEditorDataDao-----" + "insert===" + se.getMessage());
                rowId = -1;
            }
            return rowId > 0;
        }
    }

    public boolean save(EditorData entity) {
        // The existence check and the write share one lock, and the nested synchronized blocks in
        // update and insert re-enter the same monitor.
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
        // True when at least one row was deleted; unlike the other writes, this is not
        // synchronized.
        return db.delete(getTableName(), getIdWhereClause(), new String[]{id}) > 0;
    }

    public boolean update(EditorData entity) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(entity);
            long time = System.currentTimeMillis();
            // Only update time is added, so the stored create time is kept.
            values.put(EditorDataSchema.COLUMN_UPDATE_TIME, time);
            boolean result = false;
            long id = -1;
            try {
                // db.update returns the number of rows changed; on an exception it is logged and
                // id stays -1, so the call reports false, as it does when no row has that id.
                id = db.update(getTableName(), values, getIdWhereClause(), new String[]{entity.getId()});
            } catch (Exception e) {
                LogFacade.createConfig().logText("----SqliteEditorDataDao-----" + "update===" + e.getMessage());
            }

            if (id > 0) {
                result = true;
            }
            return result;
        }
    }

}
