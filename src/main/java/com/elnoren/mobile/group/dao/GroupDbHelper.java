/*
 * Opens the db_group database at version 1 and builds its schema from the SQL that
 * TopicReplyOrderTable.getCreateTableSql returns. An upgrade keeps no data: it drops
 * tb_topic_reply_order and reruns onCreate, and any non-null database receives each statement
 * through NBSSQLiteInstrumentation.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class GroupDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "a";

    public static final String DB_NAME = "db_group";
    public static final int DB_VERSION = 1;
    /**
     * Holds the context exactly as passed to the constructor; it is not converted to the
     * application context.
     */
    public Context mContext;

    public GroupDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = TopicReplyOrderTable.getCreateTableSql();
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS lets the drop succeed even when the table is missing, so onCreate runs
        // afterwards whatever oldVersion was.
        String sql = "DROP TABLE IF EXISTS tb_topic_reply_order";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
        onCreate(db);
    }

}
