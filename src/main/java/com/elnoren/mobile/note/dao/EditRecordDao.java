/*
 * Stores EditRecord rows in the edit_record table, one row per pair of user puid and type. Callers
 * get the shared instance from getInstance. saveRecord is the usual write path: under one lock it
 * asks hasRecord, then calls updateRecord or insertRecord. findByType reads the row of a given
 * type for the signed-in account. Every write builds its values with toContentValues, and every
 * read turns rows back into EditRecord objects through editRecordMapper.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.database.NoteDao;

@NBSInstrumented
public class EditRecordDao extends NoteDao {
    public static EditRecordDao instance;
    public Context context;
    /**
     * Builds an EditRecord from the local_id, TYPE, user_puid and create_time columns of one row;
     * the id column is not read.
     */
    public static final RowMapper<EditRecord> editRecordMapper = new AbstractRowMapper<EditRecord>() {
        @Override
        public EditRecord mapRow(Cursor cursor) throws SQLiteException {
            EditRecord editRecord = new EditRecord();
            editRecord.setCid(getString(cursor, EditRecordTable.LOCAL_ID));
            editRecord.setType(getInt(cursor, EditRecordTable.TYPE_COLUMN));
            editRecord.setCreaterPuid(getString(cursor, EditRecordTable.USER_PUID));
            editRecord.setCreateTime(getLong(cursor, EditRecordTable.CREATE_TIME));
            return editRecord;
        }
    };

    public EditRecordDao(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates one shared instance. The context passed on the first call is the one used,
     * and contexts passed later are ignored.
     */
    public synchronized static EditRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new EditRecordDao(context);
        }
        return instance;
    }

    public final ContentValues toContentValues(EditRecord editRecord) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EditRecordTable.LOCAL_ID, editRecord.getCid());
        contentValues.put(EditRecordTable.TYPE_COLUMN, editRecord.getType());
        contentValues.put(EditRecordTable.USER_PUID, editRecord.getCreaterPuid());
        // create_time is set to the current time, not taken from the record, so each insert and
        // each update refreshes it.
        contentValues.put(EditRecordTable.CREATE_TIME, System.currentTimeMillis());
        return contentValues;
    }

    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            // A null where clause deletes every row, and true is returned whatever the count.
            db.delete(getTableName(), null, null);
            return true;
        }
    }

    public boolean hasRecord(EditRecord editRecord) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(getTableName(), null, getWhereClause(),
                new String[]{editRecord.getCreaterPuid(), editRecord.getType() + ""}, null, null, null);
        return exist(cursor);
    }

    public EditRecord findByType(int type) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(getTableName(), null, getWhereClause(),
                new String[]{AccountManager.getInstance().getAccount().getPuid(), type + ""}, null, null, null);
        return get(cursor, editRecordMapper);
    }

    public final String getTableName() {
        return EditRecordTable.TABLE_NAME;
    }

    public final String getWhereClause() {
        return EditRecordTable.USER_PUID + "=? and " + EditRecordTable.TYPE_COLUMN + "=?";
    }

    public final boolean insertRecord(EditRecord editRecord) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(editRecord);
            // insert returns the new row ID, or -1 on error, so any positive value means a row was
            // added.
            long result = db.insert(getTableName(), null, values);
            return result > 0;
        }
    }

    public boolean saveRecord(EditRecord editRecord) {
        synchronized (this) {
            // The lock is held across both the check and the write, so no other write in this DAO
            // can add the same puid and type in between. The nested synchronized blocks re-enter
            // the same monitor.
            if (hasRecord(editRecord)) {
                return updateRecord(editRecord);
            }
            return insertRecord(editRecord);
        }
    }

    public boolean deleteRecord(EditRecord editRecord) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            int result = db.delete(getTableName(), getWhereClause(),
                    new String[]{editRecord.getCreaterPuid(), editRecord.getType() + ""});
            return result > 0;
        }
    }

    public final boolean updateRecord(EditRecord editRecord) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(editRecord);
            int result = db.update(getTableName(), values, getWhereClause(),
                    new String[]{editRecord.getCreaterPuid(), editRecord.getType() + ""});
            return result > 0;
        }
    }
}
