/*
 * Stores ThreadLog entries in the threadlog table, keyed by a string id and holding a message, a
 * puid and a create time. Single rows are added, found, updated and deleted by id. insertAll adds
 * a list in one transaction, and getAll returns every entry newest first. Each write builds its
 * values with toContentValues, and each read maps rows back with threadLogMapper.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.bean.ThreadLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import app.database.LogDao;

@NBSInstrumented
public class ThreadLogDao extends LogDao {
    public static ThreadLogDao instance;
    public static final RowMapper<ThreadLog> threadLogMapper = new AbstractRowMapper<ThreadLog>() {
        @Override
        public ThreadLog mapRow(Cursor cursor) throws SQLiteException {
            ThreadLog threadLog = new ThreadLog();
            threadLog.setId(getString(cursor, "id"));
            threadLog.setMsg(getString(cursor, "msg"));
            threadLog.setPuid(getString(cursor, "puid"));
            threadLog.setCreateTime(getLong(cursor, "create_time"));
            return threadLog;
        }
    };

    public ThreadLogDao(Context context) {
        super(context);
    }

    /**
     * Lazily creates the shared instance with the application context.
     */
    public synchronized static ThreadLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ThreadLogDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean exist(String id) {
        // A null or empty id is reported as absent without running a query.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(),
                new String[]{id}, null, null, null);
        return exist(cursor);
    }

    public final ContentValues toContentValues(ThreadLog threadLog) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", threadLog.getId());
        contentValues.put("msg", threadLog.getMsg());
        contentValues.put("puid", threadLog.getPuid());
        contentValues.put("create_time", threadLog.getCreateTime());
        return contentValues;
    }

    public boolean clearAll() {
        SQLiteDatabase liteDatabase = database.getWriteDatabase();
        // A null where clause removes every row, and true is returned whatever the count.
        liteDatabase.delete(getTableName(), null, null);
        return true;
    }

    public List<ThreadLog> getAll() {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(getTableName(), null, null,
                null, null, null, "create_time desc");
        return query(cursor, threadLogMapper);
    }

    public final String getTableName() {
        return "threadlog";
    }

    public ThreadLog findById(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(),
                new String[]{id}, null, null, null);
        return get(cursor, threadLogMapper);
    }

    public final String getIdWhereClause() {
        return "id = ?";
    }

    /**
     * Only insertLog and deleteById lock the instance; the other methods here do not.
     */
    public synchronized boolean insertLog(ThreadLog threadLog) {
        SQLiteDatabase db = database.getWriteDatabase();
        ContentValues values = toContentValues(threadLog);
        // insert returns -1 on error, so a positive row ID means success.
        long result = db.insert(getTableName(), null, values);
        return result > 0;
    }

    public boolean insertAll(List<ThreadLog> threadLogs) {
        SQLiteDatabase db = database.getWriteDatabase();
        boolean allInserted = true;
        db.beginTransaction();
        for (ThreadLog threadLog : threadLogs) {
            // The first failed insert ends the loop. setTransactionSuccessful is then skipped, so
            // endTransaction rolls back the rows already added in this batch. Example: if the
            // third of five inserts fails, none of the five remain.
            if (db.insert(getTableName(), null, toContentValues(threadLog)) <= 0) {
                allInserted = false;
                break;
            } else {
                allInserted = true;
            }
        }
        // An empty list leaves allInserted true, so the empty transaction commits and true is
        // returned.
        if (allInserted) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return allInserted;
    }

    public synchronized boolean deleteById(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        int result = db.delete(getTableName(), getIdWhereClause(),
                new String[]{id});
        // Returns true when at least one row with that id was removed.
        return result > 0;
    }

    public boolean updateLog(ThreadLog threadLog) {
        SQLiteDatabase db = database.getWriteDatabase();
        // Every row with this id has all its columns, id included, replaced by the bean's values.
        int result = db.update(getTableName(), toContentValues(threadLog),
                getIdWhereClause(),
                new String[]{threadLog.getId()});
        return result > 0;
    }
}
