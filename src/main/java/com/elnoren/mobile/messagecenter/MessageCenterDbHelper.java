/*
 * Creates and upgrades the local SQLite database for the message center, which holds categories,
 * message profiles and message bodies in three tables. onCreate builds all three tables. When
 * coming from version 1, onUpgrade rebuilds the profile and body tables. For each one it renames
 * the old table, creates the current one, copies the rows across and drops the renamed copy. For
 * any non-null db, every statement runs through NBSSQLiteInstrumentation.execSQL.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MessageCenterDbHelper extends SQLiteOpenHelper {

    public final static String TAG = "d";
    private static final String DATABASE_NAME = "db_message_center";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
     * only oldVersion 1 has migration steps.
     */
    private static final int DATABASE_VERSION = 2;


    public MessageCenterDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets callers choose another database name or version; onUpgrade still migrates only from
     * version 1.
     */
    public MessageCenterDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public MessageCenterDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * 创建消息订阅分类表
     */
    public final void createCategoryTable(SQLiteDatabase db) {
        // tb_message_category is created only on a fresh install; onUpgrade leaves it untouched.
        String sql = "CREATE TABLE tb_message_category"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER, "
                + "name TEXT, "
                + "need_login INTEGER, "
                + "unit_id TEXT"
                + ");";
        // For any non-null db the instanceof test holds, so the instrumented call runs; the same
        // pattern wraps every statement below.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }


    }


    /**
     * 创建消息表
     */
    public final void createProfileTable(SQLiteDatabase db) {
        // Every column here must also appear in the INSERT ... SELECT list in migrateProfileTable,
        // which copies the columns by name.
        String sql = "CREATE TABLE tb_message_profile"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT, "
                + "uid TEXT, "
                + "cata_id INTEGER, "

                + "type_id INTEGER, "
                + "type_name TEXT, "
                + "title TEXT, "
                + "sender TEXT, "
                + "sender_name TEXT, "

                + "send_time INTEGER, "
                + "end_time INTEGER, "
                + "update_time INTEGER, "
                + "description TEXT,"
                + "body TEXT, "

                + "logo_img TEXT, "

                + "invalid INTEGER, "
                + "unread INTEGER"

                + ");";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }


    }


    /**
     * 创建消息内容表
     */
    public final void createBodyTable(SQLiteDatabase db) {
        // migrateBodyTable copies all five columns by name, so renaming one here requires the same
        // change there.
        String sql = "CREATE TABLE tb_message_body"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "cate_id INTEGER, "
                + "msg_id TEXT, "
                + "type_id INTEGER, "
                + "body TEXT"
                + ");";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }


    }

    /**
     * SQLiteOpenHelper calls this only for a database with no stored version yet, so it always
     * builds all three tables from scratch and upgrades never pass through here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        LogFacade.createWriter().debug(TAG, "inner onCreate called");

        createCategoryTable(db);// 创建分类

        createProfileTable(db);//创建消息表

        createBodyTable(db);//创建消息内容表

    }


    /**
     * 从版本1升级：重建消息表并迁移旧数据
     */
    public final void migrateProfileTable(SQLiteDatabase db, int oldVersion) {
        // Only oldVersion 1 matches; any other old version leaves the table as it is.
        switch (oldVersion) {
            case 1:
                final String TEMP_PROFILE_TABLE = "tb_message_profile"
                        + "_temp";
                // The rename has to come before createProfileTable, because the new table reuses
                // the original name.
                String sql2 = "ALTER TABLE tb_message_profile RENAME TO " + TEMP_PROFILE_TABLE;
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql2);// 修改现有表名
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql2);
                }


                createProfileTable(db);//建立现有表的新版本

                // Explicit _id values are copied, so row ids stay the same and AUTOINCREMENT
                // continues past the highest copied id. The version-1 table must have every listed
                // column, or the INSERT fails.
                String sql3 = "INSERT INTO tb_message_profile"
                        + "(_id,id,uid,"
                        + "cata_id,type_id,type_name,title,sender,sender_name,"
                        + "send_time,end_time,update_time,description,body,"
                        + "logo_img,"
                        + "invalid,unread)"
                        + " SELECT "
                        + "_id,id,uid,"
                        + "cata_id,type_id,type_name,title,sender,sender_name,"
                        + "send_time,end_time,update_time,description,body,"
                        + "logo_img,"
                        + "invalid,unread"
                        + " FROM " + TEMP_PROFILE_TABLE;//导入数据到现有表
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql3);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql3);
                }

                // The temporary table is dropped only after the copy, so at every step the rows
                // live in at least one of the two tables.
                String sql4 = "DROP TABLE " + TEMP_PROFILE_TABLE;
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql4);//删除临时表
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql4);
                }

                break;
        }

    }


    /**
     * 从版本1升级：重建消息内容表并迁移旧数据
     */
    public final void migrateBodyTable(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
                // Mirrors migrateProfileTable step for step: rename, recreate, copy by column
                // name, then drop.
                final String TEMP_B_TABLE = "tb_message_body" + "_temp";
                String sql2 = "ALTER TABLE tb_message_body RENAME TO " + TEMP_B_TABLE;

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql2);// 修改现有表名
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql2);
                }

                createBodyTable(db);//建立现有表的新版本

                String sql3 = "INSERT INTO tb_message_body"
                        + "(_id,cate_id,msg_id,"
                        + "type_id,body)"
                        + " SELECT "
                        + "_id,cate_id,msg_id,"
                        + "type_id,body"
                        + " FROM " + TEMP_B_TABLE;//导入数据到现有表
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql3);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql3);
                }

                String sql4 = "DROP TABLE " + TEMP_B_TABLE;
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql4);//删除临时表
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql4);
                }
                break;
        }

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so a failing statement rolls back every
     * step and the stored version stays unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogFacade.createWriter().debug(TAG, "inner onUpgrade called");
        LogFacade.createWriter().warn(TAG, "Upgrade database from version " +
                oldVersion + " to " + newVersion + " , which will destroy all old data");

        // The profiles migrate before the bodies. The two migrations do not depend on each other,
        // and the category table is not touched.
        migrateProfileTable(db, oldVersion);

        migrateBodyTable(db, oldVersion);

    }

}
