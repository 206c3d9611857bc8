/*
 * Reads and writes the call_log table through a database opened by openDB. Every method checks
 * that mDb is non-null, so calls made before openDB return false or an empty list. Records can be
 * inserted, deleted by call_id or by account, cleared all at once with the AUTOINCREMENT counter
 * reset, or read back newest first. Each database call goes through NBSSQLiteInstrumentation when
 * mDb is an SQLiteDatabase. Exceptions are logged and turned into false or an empty list instead
 * of being thrown. The database and helper are closed only from finalize.
 */
package com.calvodor.av.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class AVCallLogDao {
    private final static String TAG = AVCallLogDao.class.getSimpleName();
    private static AVCallLogDao mInstance;
    private Context mContext;

    /**
     * SQLite数据库操作对象
     */
    private SQLiteDatabase mDb;

    /**
     * 数据库帮助类
     */
    private AVDBHelper mDbHelper;

    public AVCallLogDao(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * 关闭数据库、帮助类
     */
    private void closeDB() {
        // Closes the database handle before the helper, whose own close also closes any handle it
        // cached.
        if (null != this.mDb) {
            this.mDb.close();
            this.mDb = null;
        }

        if (null != this.mDbHelper) {
            this.mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * 打开数据库
     *
     * @param dbName 数据库文件名，示例:test.db
     */
    public void openDB(String dbName) {
        this.mDbHelper = new AVDBHelper(mContext, dbName);
        this.mDb = mDbHelper.getWritableDatabase();
    }

    @Override
    public void finalize() throws Throwable {
        // closeDB is private and only called here, so the database stays open until this object is
        // garbage-collected.
        ZalveToLog.d(TAG, "-----------------start finalize---------------------------");
        closeDB();
        super.finalize();
        ZalveToLog.d(TAG, "-----------------end finalize---------------------------");

    }

    /**
     * 添加通话记录
     *
     * @return 添加是否成功
     */
    public boolean addCallLog(ZalveToAVCallLog callLog) {
        boolean flag = false;
        // Rejects a record with no number, a callType or start that is not positive, or a negative
        // duration, and returns false without touching the database.
        if (null != mDb && null != callLog && !TextUtils.isEmpty(callLog.number) && callLog.callType > 0 && callLog.start > 0 && callLog.duration >= 0) {
            ContentValues values = new ContentValues();
            values.put("account", callLog.number);
            // An empty realCallId is left out, so the column keeps whatever default the table
            // defines.
            if (!TextUtils.isEmpty(callLog.realCallId)) {
                values.put("real_callid", callLog.realCallId);
            }
            values.put("call_type", callLog.callType);
            // The flag is stored as 1 or 0; queryAllCallLog turns it back into true only for 1.
            values.put("is_video_call", (callLog.isVideoCall) ? 1 : 0);
            values.put("start", callLog.start);

            if (callLog.realStart > 0) {
                values.put("real_start", callLog.realStart);
            }
            // A duration of 0 passes validation but is not written, leaving the column at its
            // default.
            if (callLog.duration > 0) {
                values.put("duration", callLog.duration);
            }

            try {
                // mDb is declared as SQLiteDatabase and is non-null here, so the instanceof test
                // is true and the instrumented insert is the branch taken.
                long id = (!(mDb instanceof SQLiteDatabase)) ? mDb.insert("call_log", null, values) : NBSSQLiteInstrumentation.insert(mDb, "call_log", null, values);
                // insert returns the new row id, or -1 on failure, so only a positive id counts as
                // success.
                flag = (id > 0) ? true : false;
            } catch (Exception e) {
                ZalveToLog.w(TAG, "addCallLog -- db execute error, info=" + e.getMessage());
                flag = false;
            } finally {
                values = null;
            }
        }

        return flag;
    }

    /**
     * 根据id删除通话记录
     *
     * @param callLogId 通话记录表中的id
     */
    public boolean deleteCallLog(long callLogId) {
        boolean flag = false;
        if (null != mDb && callLogId > 0) {
            // Produces "call_id=?", with the id bound as an argument instead of being written into
            // the SQL.
            String whereClasue = String.format("%s=?", "call_id");
            String[] whereArgs = {String.valueOf(callLogId)};

            try {
                // Succeeds only if at least one row was deleted, so an id that is not in the table
                // gives false.
                flag = (!(mDb instanceof SQLiteDatabase)) ? mDb.delete("call_log", whereClasue, whereArgs) > 0 : NBSSQLiteInstrumentation.delete(mDb, "call_log", whereClasue, whereArgs)>0;
            } catch (Exception e) {
                ZalveToLog.w(TAG, "deleteCallLog -- db execute error, info=" + e.getMessage());
                flag = false;
            }
        }

        return flag;
    }

    /**
     * 根据电话号码删除通话记录
     *
     * @param account 电话号码
     */
    public boolean deleteCallLog(String account) {
        boolean flag = false;
        // Removes every row for this account, not just one.
        if (null != mDb && !TextUtils.isEmpty(account)) {
            String whereClasue = String.format("%s=?", "account");
            String[] whereArgs = {account};
            try {
                flag = (!(mDb instanceof  SQLiteDatabase)) ?mDb.delete("call_log", whereClasue, whereArgs)>0:NBSSQLiteInstrumentation.delete(mDb, "call_log", whereClasue, whereArgs)>0;
            } catch (Exception e) {
                ZalveToLog.w(TAG, "deleteCallLog -- db execute error, info=" + e.getMessage());
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 删除通话记录表中所有记录
     */
    public boolean deleteAllCallLog() {
        boolean flag = false;
        if (null == mDb) {
            return flag;
        }

        // The delete and the sequence reset share one transaction, so they take effect together or
        // not at all.
        mDb.beginTransaction();
        try {
            // The result here is overwritten below; on an empty table delete returns 0, yet the
            // method still reports true.
            flag = (!(mDb instanceof SQLiteDatabase)) ?  mDb.delete("call_log", null, null) >=0:NBSSQLiteInstrumentation.delete(mDb, "call_log", null, null)>0;
            // Sets the sqlite_sequence counter for call_log back to 0, so the next AUTOINCREMENT
            // call_id starts again from 1. If this statement throws, the transaction is never
            // marked successful and the delete is rolled back as well.
            NBSSQLiteInstrumentation.execSQL(mDb, new StringBuffer().append("UPDATE ").append("sqlite_sequence").append(" SET ").
                    append("seq").append("=0 WHERE name='").append("call_log").append("';").toString());
            mDb.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            ZalveToLog.w(TAG, "deleteAllCallLog -- db execute error, info=" + e.getMessage());
            flag = false;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise it
            // rolls back.
            mDb.endTransaction();
        }

        return flag;
    }

    /**
     * 查询所有的通话记录
     *
     * @return 所有的通话记录，ArrayList<ZalveToAVCallLog>
     */
    public List<ZalveToAVCallLog> queryAllCallLog() {
        List<ZalveToAVCallLog> callList = null;
        if (null == mDb) {
            // Returns a new empty list instead of null when openDB has not been called.
            return new ArrayList<ZalveToAVCallLog>();
        }

        Cursor callLogCursor = null;
        try {
            // 查询数据
            callLogCursor = (!(mDb instanceof SQLiteDatabase)) ? mDb.query("call_log", null, null, null, null,
                    null, "call_id desc") : NBSSQLiteInstrumentation.query(mDb, "call_log", null, null, null, null, null, "call_id desc");
            // Rows arrive ordered by call_id descending, so the list runs from the most recently
            // inserted record to the oldest.
            if (null != callLogCursor) {
                int len = callLogCursor.getCount();
                if (len > 0) {
                    // Sized to the row count so the list does not have to grow while rows are
                    // added.
                    callList = new ArrayList<ZalveToAVCallLog>(len);
                    Map<String, Integer> indexMap = new HashMap<String, Integer>();
                    // 将Cursor指针指向第一行
                    callLogCursor.moveToFirst();

                    boolean firstFlag = true;
                    while (!callLogCursor.isAfterLast()) {
                        // Column indices are looked up once, on the first row, and reused for
                        // every row after it.
                        if (firstFlag) {
                            indexMap.put("call_id", callLogCursor.getColumnIndex("call_id"));
                            indexMap.put("real_callid", callLogCursor.getColumnIndex("real_callid"));
                            indexMap.put("account", callLogCursor.getColumnIndex("account"));
                            indexMap.put("call_type", callLogCursor.getColumnIndex("call_type"));
                            indexMap.put("is_video_call", callLogCursor.getColumnIndex("is_video_call"));
                            indexMap.put("start", callLogCursor.getColumnIndex("start"));
                            indexMap.put("real_start", callLogCursor.getColumnIndex("real_start"));
                            indexMap.put("duration", callLogCursor.getColumnIndex("duration"));
                            firstFlag = false;
                        }

                        ZalveToAVCallLog callLog = new ZalveToAVCallLog();
                        callLog.calllogId = callLogCursor.getLong(indexMap.get("call_id"));
                        callLog.realCallId = callLogCursor.getString(indexMap.get("real_callid"));
                        callLog.number = callLogCursor.getString(indexMap.get("account"));
                        callLog.callType = callLogCursor.getInt(indexMap.get("call_type"));
                        // Only a stored 1 maps to true; any other value, including 0, gives false.
                        callLog.isVideoCall = (1 == callLogCursor.getInt(indexMap.get("is_video_call"))) ? true : false;
                        callLog.start = callLogCursor.getLong(indexMap.get("start"));
                        callLog.realStart = callLogCursor.getLong(indexMap.get("real_start"));
                        callLog.duration = callLogCursor.getInt(indexMap.get("duration"));

                        callList.add(callLog);
                        callLogCursor.moveToNext();
                        callLog = null;
                    }
                    indexMap.clear();
                    indexMap = null;
                }
            }
        } catch (Exception e) {
            // If a row fails partway through, the rows already read stay in callList and are
            // returned.
            ZalveToLog.w(TAG, "queryAllCallLog -- db execute error, info=" + e.getMessage());
        } finally {
            if (null != callLogCursor) {
                callLogCursor.close();
            }
        }

        // Covers an empty table, a null cursor and a failure before the first row, so callers
        // never receive null.
        if (null == callList) {
            callList = new ArrayList<ZalveToAVCallLog>();
        }

        return callList;
    }
}
