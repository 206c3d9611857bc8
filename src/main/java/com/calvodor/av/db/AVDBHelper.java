/*
 * Creates and opens the SQLite file that holds the blacklist and call-log tables. A file that does
 * not exist yet goes through the standard SQLiteOpenHelper path, which calls onCreate. An existing
 * file is opened directly, checked against DATABASE_VERSION, created or upgraded if needed, and
 * cached in writableDb so later calls reuse the same handle. close releases that cached handle and
 * then the helper's own.
 */
package com.calvodor.av.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.av.db.table.AVBlacklistColumns;
import com.calvodor.av.db.table.AVCallLogColumns;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.File;

@NBSInstrumented
class AVDBHelper extends SQLiteOpenHelper {
    private final static String TAG = AVDBHelper.class.getSimpleName();

    /**
     * 数据库版本，如需要添加table，Alter column等操作，请升级此值
     */
    private static final int DATABASE_VERSION = 1;

    private File dbFile;

    private SQLiteDatabase writableDb;

    /**
     * 创建sqlite操作类
     *
     * @param context  上下文, 一般使用应用上下文即可
     * @param filename 数据库文件名，如：test.db
     */
    public AVDBHelper(Context context, String filename) {
        super(context, filename, null, DATABASE_VERSION);
        // The absolute path is resolved up front so getWritableDatabase can check whether the file
        // already exists.
        dbFile = context.getDatabasePath(filename);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // 数据库文件不存在的情况直接创建
        if (!dbFile.exists()) {
            // The superclass creates the file and calls onCreate. This handle is not stored in
            // writableDb; super.close releases it.
            return super.getWritableDatabase();
        }

        if (writableDb != null && writableDb.isOpen()) {
            return writableDb;
        }
        // 数据库文件存在的情况下根据版本判断是否需要升级
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // 查看当前数据库版本
        int version = db.getVersion();
        // When the version already matches, the handle is cached and returned without enabling
        // write-ahead logging.
        if (version == DATABASE_VERSION) {
            writableDb = db;
            return db;
        }

        ZalveToLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", version, DATABASE_VERSION));
        // 需要升级
        if (version == 0) {
            onCreate(db);
        } else if (version <= DATABASE_VERSION) {
            onUpgrade(db, version, DATABASE_VERSION);
        }
        // Write-ahead logging is turned on only on this create-or-upgrade path.
        db.enableWriteAheadLogging();
        writableDb = db;
        return db;
    }

    @Override
    public synchronized void close() {
        if (writableDb != null) {
            writableDb.close();
            writableDb = null;
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // 创建表的方法
            NBSSQLiteInstrumentation.execSQL(db, AVBlacklistColumns.SQL_TABLE_CREATE);
            NBSSQLiteInstrumentation.execSQL(db, AVCallLogColumns.SQL_TABLE_CREATE);

            // The version is written inside the transaction, so it becomes 1 only if both tables
            // were created; after a failure it stays 0 and the next open tries onCreate again.
            db.setVersion(DATABASE_VERSION);
            db.setTransactionSuccessful();

            ZalveToLog.i(TAG, "onCreate()--create table success.");
        } catch (Exception e) {
            ZalveToLog.w(TAG, "onCreate()--create table error, info=" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

}
