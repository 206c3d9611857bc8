/*
 * Keeps the file_relation table, which links a file's url, local uri and path to two object ids
 * and a suffix. A row can be found or updated by any of three keys: object_id, which holds what
 * the bean calls crc; object_id2, which holds its objectid; and url. updateAll applies the same
 * choice of key to a whole list inside one transaction. Reads go through fileRelationMapper and
 * writes through toContentValues, which leaves local_path out, so no method here writes that
 * column.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.bean.FileRelation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.database.FileDao;
import app.util4.CommonUtils2;

@NBSInstrumented
public class FileRelationDao extends FileDao {
    public static FileRelationDao instance;
    /**
     * Builds a FileRelation from one row. The object_id column fills crc, and object_id2 fills
     * objectid.
     */
    public static final RowMapper<FileRelation> fileRelationMapper = new AbstractRowMapper<FileRelation>() {
        @Override
        public FileRelation mapRow(Cursor cursor) throws SQLiteException {
            FileRelation fileRelation = new FileRelation();
            fileRelation.setUrl(getString(cursor, FileRelationTable.URL));
            fileRelation.localPath = getString(cursor, FileRelationTable.LOCAL_PATH);
            fileRelation.setLocalUri(getString(cursor, FileRelationTable.LOCAL_URI));
            fileRelation.setCrc(getString(cursor, FileRelationTable.OBJECT_ID));
            fileRelation.setObjectid(getString(cursor, FileRelationTable.OBJECT_ID2));
            fileRelation.setSuffix(getString(cursor, FileRelationTable.FILE_TYPE));
            return fileRelation;
        }
    };

    public FileRelationDao(Context context) {
        super(context);
    }

    /**
     * The first call creates the shared instance with the application context; later calls return
     * that same instance.
     */
    public synchronized static FileRelationDao getInstance(Context context) {
        if (instance == null) {
            instance = new FileRelationDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * local_path is not included, so an update keeps the stored value and an insert leaves it
     * unset.
     */
    public final ContentValues toContentValues(FileRelation fileRelation) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FileRelationTable.URL, fileRelation.getUrl());
        contentValues.put(FileRelationTable.LOCAL_URI, fileRelation.getLocalUri());
        contentValues.put(FileRelationTable.OBJECT_ID, fileRelation.getCrc());
        contentValues.put(FileRelationTable.OBJECT_ID2, fileRelation.getObjectid());
        contentValues.put(FileRelationTable.FILE_TYPE, fileRelation.getSuffix());
        return contentValues;
    }

    public void updateAll(List<FileRelation> fileRelations) {
        SQLiteDatabase liteDatabase = database.getWriteDatabase();
        liteDatabase.beginTransaction();
        String where;
        String[] whereArgs = null;
        try {
            for (FileRelation fileRelation : fileRelations) {
                // Keys are tried in a fixed order: objectid, then crc, then url. Example: if
                // objectid fails isNotBlank and crc is "abc", the rows whose object_id is "abc"
                // are updated.
                if (CommonUtils2.isNotBlank(fileRelation.getObjectid())) {
                    where = FileRelationTable.OBJECT_ID2+"=?";
                    whereArgs = new String[]{fileRelation.getObjectid()};
                } else if (CommonUtils2.isNotBlank(fileRelation.getCrc())) {
                    where = FileRelationTable.OBJECT_ID+"=?";
                    whereArgs = new String[]{fileRelation.getCrc()};
                } else if (CommonUtils2.isNotBlank(fileRelation.getUrl())) {
                    where = FileRelationTable.URL+"=?";
                    whereArgs = new String[]{fileRelation.getUrl()};
                } else {
                    // no key to match on, skip this relation
                    continue;
                }
                // Every row that matches the chosen key is overwritten. The row count is not
                // checked, and a relation with no matching row is not inserted.
                liteDatabase.update(FileRelationTable.TABLE_NAME, toContentValues(fileRelation), where, whereArgs);
            }
            // Reached only if no update threw. An exception rolls back the whole batch and
            // is passed on to the caller.
            liteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The rethrow compiles without a throws clause because the try block throws only
            // unchecked exceptions.
            throw e;
        } finally {
            // Runs on every path and commits only if setTransactionSuccessful was reached.
            liteDatabase.endTransaction();
        }
    }

    public List<FileRelation> getAll() {
        List<FileRelation> list = new ArrayList<>();
        SQLiteDatabase liteDatabase = database.getReadDatabase();
        Cursor cursor = liteDatabase.query(FileRelationTable.TABLE_NAME, null, null, null, null, null, null);
        // The base query helper fills the list with one mapped object per row. There is no ORDER
        // BY, so the order is not fixed.
        query(list, cursor, fileRelationMapper);
        return list;
    }

    public FileRelation findByObjectId(String objectId) {
        SQLiteDatabase liteDatabase = database.getReadDatabase();
        // Matches the object_id column, which holds the crc value, not getObjectid().
        Cursor cursor = liteDatabase.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.OBJECT_ID + "=?",
                new String[]{objectId}, null, null, null);
        return get(cursor, fileRelationMapper);
    }

    public FileRelation findByObjectId2(String objectId2) {
        SQLiteDatabase liteDatabase = database.getReadDatabase();
        Cursor cursor = liteDatabase.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.OBJECT_ID2 + "=?",
                new String[]{objectId2}, null, null, null);
        return get(cursor, fileRelationMapper);
    }

    public FileRelation findByUrl(String url) {
        SQLiteDatabase liteDatabase = database.getReadDatabase();
        Cursor cursor = liteDatabase.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.URL + "=?",
                new String[]{url}, null, null, null);
        return get(cursor, fileRelationMapper);
    }

    public boolean insertRelation(FileRelation fileRelation) {
        SQLiteDatabase liteDatabase = database.getWriteDatabase();
        // insert returns the row ID, or -1 on error, so a positive value means success.
        long rows = liteDatabase.insert(FileRelationTable.TABLE_NAME, null, toContentValues(fileRelation));
        return rows > 0;
    }

    public boolean updateByObjectId(FileRelation fileRelation) {
        SQLiteDatabase liteDatabase = database.getWriteDatabase();
        int rows = liteDatabase.update(FileRelationTable.TABLE_NAME, toContentValues(fileRelation),
                FileRelationTable.OBJECT_ID + "=?", new String[]{fileRelation.getCrc()});
        return rows > 0;
    }

    public boolean updateByObjectId2(FileRelation fileRelation) {
        SQLiteDatabase liteDatabase = database.getWriteDatabase();
        int rows = liteDatabase.update(FileRelationTable.TABLE_NAME, toContentValues(fileRelation),
                FileRelationTable.OBJECT_ID2 + "=?", new String[]{fileRelation.getObjectid()});
        return rows > 0;
    }

    public boolean updateByUrl(FileRelation fileRelation) {
        SQLiteDatabase liteDatabase = database.getWriteDatabase();
        int rows = liteDatabase.update(FileRelationTable.TABLE_NAME, toContentValues(fileRelation),
                FileRelationTable.URL + "=?", new String[]{fileRelation.getUrl()});
        return rows > 0;
    }
}
