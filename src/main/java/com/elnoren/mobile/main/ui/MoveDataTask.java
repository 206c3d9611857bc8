/*
 * Background job that copies a fixed set of tables from the old database into the per-feature
 * databases. For each table, moveDbData empties the destination and reinserts every source row
 * inside one transaction, publishing progress every tenth row. The progress text goes to the
 * activity's view on the main thread. When the copy finishes, onPostExecute stores the success
 * flag and opens MainTabActivity.
 */
package com.elnoren.mobile.main.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.chat.limit.ChatGroupInfoTable;
import app.contacts.ContactDepartmentTable;
import app.contacts.ContactPersonInfoTable;
import database.FetchCallback;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;
import com.elnoren.mobile.group.dao.ContactPersonCache;
import com.elnoren.mobile.group.dao.TopInTopicInfoDao;
import com.elnoren.mobile.group.dao.TopicListInfoDao;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MoveDataTask extends AsyncTask<Void, String, String> {
    /**
     * Transient state for the runnable instrumentation, used by the pre- and post-run calls in
     * doInBackground.
     */
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * Read from the worker thread only through the static getters, and used directly in the
     * main-thread callbacks.
     */
    final DbDataMoveActivity activity;
    public MoveDataTask(DbDataMoveActivity activity) {
        this.activity = activity;
    }
    /**
     * Column names come from the old table, so the new table must have every one of them. Each
     * value is read with getString, so it reaches the new table as a string.
     */
    private void moveDbData(SQLiteDatabase oldDb, SQLiteDatabase newDb, TableSchema table, String sendProgressText) {
        String tableName = table.getTableName();
        String[] columnNames = DaoHelper.getColumnNames(oldDb, tableName);
        Cursor cursor;
        if(!(oldDb instanceof SQLiteDatabase)){
             cursor = oldDb.query(tableName, null, null, null, null, null, null);
        }else{
             // Selects every row and column of the table, with no filter or order.
             cursor = NBSSQLiteInstrumentation.query(oldDb,tableName, null, null, null, null, null, null);
        }
        int totalCount = cursor.getCount();
        // The delete and all the inserts are committed together by setTransactionSuccessful
        // followed by endTransaction.
        newDb.beginTransaction();
        // Emptying the destination first means that running the move again replaces its rows
        // instead of duplicating them.
        NBSSQLiteInstrumentation.delete(newDb,tableName, null, null);
        int index = 0;
        while (cursor.moveToNext()) {
            ContentValues contentValues = new ContentValues();
            for (String column : columnNames) {
                // The column index is looked up again for each column of each row.
                contentValues.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            NBSSQLiteInstrumentation.insert(newDb,tableName, null, contentValues);
            index++;
            // Progress is sent only on every tenth row: 25 rows publish "text 10/25" and "text
            // 20/25", the last five rows are never reported, and a table with fewer than ten rows
            // publishes nothing.
            if (index % 10 == 0) {
                publishProgress(sendProgressText + " " + index + "/" + totalCount);
            }
        }
        cursor.close();
        // The transaction is marked successful only after every row has been inserted and the
        // cursor closed.
        newDb.setTransactionSuccessful();
        newDb.endTransaction();
    }


    @Override
    public String doInBackground(Void... voids) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The old database is opened once for reading and shared by every copy. Each destination
        // is closed as soon as its tables are done, and the old one is closed last.
        SQLiteDatabase oldDb=DbDataMoveActivity.getOldDbHelper(activity).getReadDatabase();
        //笔记
        SQLiteDatabase personDb = DbDataMoveActivity.getPersonDbHelper(activity).getWriteDatabase();
        // FetchCallback is passed as the table schema whose name selects the table to copy.
        moveDbData(oldDb, personDb, new FetchCallback(), "正在优化笔记图片数据...");
        personDb.close();
        //通讯录
        SQLiteDatabase chatDb = DbDataMoveActivity.getChatDbHelper(activity).getWriteDatabase();
        moveDbData(oldDb, chatDb, new ContactDepartmentTable(), "正在优化通讯录部门数据...");
        moveDbData(oldDb, chatDb, new ContactPersonInfoTable(), "正在优化通讯录人员数据...");
        chatDb.close();
        //群聊
        SQLiteDatabase groupDb = DbDataMoveActivity.getGroupDbHelper(activity).getWriteDatabase();
        moveDbData(oldDb, groupDb, new ChatGroupInfoTable(), "正在聊天群人员数据...");
        groupDb.close();
        //小组与话题
        SQLiteDatabase shelfDb = DbDataMoveActivity.getShelfDbHelper(activity).getWriteDatabase();
        moveDbData(oldDb, shelfDb, new ContactPersonCache(), "正在优化小组数据...");
        moveDbData(oldDb, shelfDb, new TopInTopicInfoDao(), "正在优化话题列表置顶数据...");
        moveDbData(oldDb, shelfDb, new TopicListInfoDao(), "正在优化话题列表数据...");
        shelfDb.close();
        oldDb.close();
        NBSRunnableInstrumentation.sufRunMethod(this);
        // onPostExecute ignores this return value.
        return null;
    }

    @Override
    public void onProgressUpdate(String... values) {
        // Runs on the main thread; values holds the single string given to publishProgress.
        DbDataMoveActivity.getProgressView(activity).setText(values[0]);
    }

    @Override
    public void onPostExecute(String s) {
        DbDataMoveActivity.getProgressView(activity).setText("所有数据优化完成!");
        // The flag is stored only after doInBackground has returned normally.
        SharedPrefsUtils.putValue(activity, DbDataMoveActivity.DB_DATA_MOVE_SUCCESS_KEY, true);
        //跳转
        Intent intent = new Intent(activity, MainTabActivity.class);
        activity.startActivity(intent);
        // This screen is finished after MainTabActivity starts, so pressing back from the main
        // screen does not return here.
        activity.finish();
    }
}
