/*
 * Opens the chat SQLite database and brings its schema to version 3. Once the file exists,
 * getWritableDatabase skips the SQLiteOpenHelper path. It opens the file directly, reads the
 * stored user version, and calls onCreate itself for version 0 or onUpgrade for an older version,
 * then enables write-ahead logging. onCreate builds all six chat tables in one transaction.
 * onUpgrade adds the tables and message and user columns that versions 1 and 2 lack. Both write
 * the new version inside their transaction, so a rollback keeps the old number and the next open
 * runs the steps again.
 */
package com.calvodor.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.db.table.ChatRequests;
import com.calvodor.chat.db.table.ChatTableChatUsers;
import com.calvodor.chat.db.table.ChatTableChats;
import com.calvodor.chat.db.table.ChatTableChatsProperty;
import com.calvodor.chat.db.table.ChatTableDrafts;
import com.calvodor.chat.db.table.ChatTableMsgs;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.File;

/**
 * 聊天SQL帮助类
 */
@NBSInstrumented
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Schema version stored as the file's user version. onUpgrade only has steps for old versions
     * 1 and 2, so raising this value needs matching steps there.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Path of the database file, resolved once in the constructor so getWritableDatabase can test
     * whether the file exists before opening it.
     */
    private File dbFile;

    public DBHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        // 存储db文件,可以判断db版本
        dbFile = context.getDatabasePath(name);
    }

    /**
     * @名称 getWritableDatabase<br/>
     * @details 判断版本更新数据库
     * 
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // With no file yet, the base helper creates it and runs onCreate through the normal
        // SQLiteOpenHelper path.
        if (!dbFile.exists()) {
            return super.getWritableDatabase();
        }

        // Opens the existing file read-write, without localized collators and apart from the base
        // helper, so version handling falls to the code below.
        SQLiteDatabase db_ret = SQLiteDatabase.openDatabase(dbFile.toString(),
                null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        int oldVersion = db_ret.getVersion();
        int newVersion = DATABASE_VERSION;

        // An up-to-date file is returned as opened, without the write-ahead logging step further
        // down.
        if (oldVersion == newVersion) {
            return db_ret;
        }

        ZalveToLog.i(TAG, String.format(
                "getWritableDatabase() -- oldVersion: %d, newVersion: %d",
                oldVersion, newVersion));

        // 新增
        if (oldVersion == 0) {
            // Version 0 means the file exists but never got a schema version, so the full table
            // set is created on it.
            onCreate(db_ret);
        }
        // 旧版本
        else if (oldVersion <= DATABASE_VERSION) {
            // Equality was handled above, so this covers old versions 1 and 2. For example, a
            // version-1 file runs onUpgrade(db, 1, 3). A file newer than 3 matches neither branch.
            onUpgrade(db_ret, oldVersion, newVersion);
        }

        // Called only after onCreate or onUpgrade has ended its transaction, because write-ahead
        // logging cannot be switched on while a transaction is open.
        db_ret.enableWriteAheadLogging();

        return db_ret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Creates every table and sets the version as one unit. A failure is logged and rethrown
        // as RuntimeException after the finally block ends the transaction unmarked, so none of
        // the tables are kept.
        db.beginTransaction();
        try {

            // 创建聊天表
            NBSSQLiteInstrumentation.execSQL(db, ChatTableChats.TABLE_CREATE);

            // 用户表
            NBSSQLiteInstrumentation.execSQL(db, ChatTableChatUsers.TABLE_CREATE);

            // 消息表
            NBSSQLiteInstrumentation.execSQL(db, ChatTableMsgs.TABLE_CREATE);

            // 草稿表
            NBSSQLiteInstrumentation.execSQL(db, ChatTableDrafts.TABLE_CREATE);

            // 请求表
            NBSSQLiteInstrumentation.execSQL(db, ChatRequests.TABLE_CREATE);

            // 会话属性表
            NBSSQLiteInstrumentation.execSQL(db, ChatTableChatsProperty.TABLE_CREATE);

            // 设置版本号
            db.setVersion(DATABASE_VERSION);

            // Marked after setVersion so that endTransaction commits the tables and the version
            // number together.
            db.setTransactionSuccessful();

            ZalveToLog.i(TAG, "onCreate--create table success.");
        } catch (Exception e) {
            ZalveToLog.w(TAG, "onCreate--create table error" + ", info="
                    + e.getMessage());
            e.getStackTrace();
            // Rethrowing keeps callers from going on with a database whose schema is only partly
            // built.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 and version 2 both get the request and property tables and five new message
        // columns. Only version 1 also gets four user columns. Failures are only logged, and the
        // caller still gets the database at its old version.
        db.beginTransaction();
        try {
        // 从版本1或2升级：创建请求表，扩展表，更新消息表
        if (oldVersion == 1 || oldVersion == 2) {
            // 请求表
            NBSSQLiteInstrumentation.execSQL(db, ChatRequests.TABLE_CREATE);

            // 扩展表
            NBSSQLiteInstrumentation.execSQL(db, ChatTableChatsProperty.TABLE_CREATE);

            // 新字段自定义回执
            String sqlAddcol_custom_receipt = String.format(
                    "ALTER TABLE %s ADD %s TEXT;", "zalveto_chat_msgs",
                    "custom_receipt");
            
            // ALTER TABLE ADD fails when the column already exists, and that rolls back every step
            // in this transaction.
            NBSSQLiteInstrumentation.execSQL(db, sqlAddcol_custom_receipt);

            // 新字段at用户
            String sqlAddcol_at_user = String.format(
                    "ALTER TABLE %s ADD %s TEXT;", "zalveto_chat_msgs",
                    "at_user");
            NBSSQLiteInstrumentation.execSQL(db, sqlAddcol_at_user);

            // 新字段同步序列号
            String sqlAddcol_syn_sl = String.format(
                    "ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "zalveto_chat_msgs",
                    "syn_sl");
            // DEFAULT 0 gives rows already stored a 0 instead of NULL in syn_sl, and likewise in
            // _delete and is_history below.
            NBSSQLiteInstrumentation.execSQL(db, sqlAddcol_syn_sl);

            // 新字段删除标识
            String sqlAddcol_delete = String.format(
                    "ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "zalveto_chat_msgs",
                    "_delete");
            NBSSQLiteInstrumentation.execSQL(db, sqlAddcol_delete);

            // 新字段历史消息
            String sqlAddcol_is_history = String.format(
                    "ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", "zalveto_chat_msgs",
                    "is_history");
            NBSSQLiteInstrumentation.execSQL(db, sqlAddcol_is_history);
        }

            // A version-2 file already has these user columns, so only version 1 runs this block.
            if (oldVersion == 1) {
                // user表增加列
                String sql_alter = String.format(
                        "ALTER TABLE %s ADD %s TEXT;", "zalveto_chat_users",
                        "user_nickname");
                NBSSQLiteInstrumentation.execSQL(db, sql_alter);

                sql_alter = String.format("ALTER TABLE %s ADD %s TEXT;",
                        "zalveto_chat_users", "excol_1");
                NBSSQLiteInstrumentation.execSQL(db, sql_alter);

                sql_alter = String.format("ALTER TABLE %s ADD %s TEXT;",
                        "zalveto_chat_users", "excol_2");
                NBSSQLiteInstrumentation.execSQL(db, sql_alter);

                sql_alter = String.format("ALTER TABLE %s ADD %s TEXT;",
                        "zalveto_chat_users", "excol_3");
                NBSSQLiteInstrumentation.execSQL(db, sql_alter);
            }

            // 设置版本号
            db.setVersion(newVersion);
            // Reached only if every statement succeeded. It lets endTransaction commit the new
            // version with the schema changes.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            ZalveToLog.w(TAG, String.format(
                    "onUpgrade--from %d to %d error, info=%s", oldVersion,
                    newVersion, e.getMessage()));
            e.getStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
