/*
 * Opens the "Schedule_DB" SQLite database at schema version 5 through one process-wide helper
 * built on the application context. onCreate builds the full current schema: three tables, then
 * the same ALTER statements the upgrade steps use. onUpgrade brings older files forward with
 * cumulative steps keyed on the old version. A column added later has to go into both methods,
 * because a fresh install runs only onCreate and an existing install runs only onUpgrade. Each
 * statement is run through NBSSQLiteInstrumentation when db is a SQLiteDatabase and directly
 * through execSQL otherwise.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ScheduleDbHelper extends SQLiteOpenHelper {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built helper to
     * another thread.
     */
    public static volatile ScheduleDbHelper instance;

    public ScheduleDbHelper(Context context) {
        // The version 5 here decides which onUpgrade steps run; raising it needs a matching if
        // (oldVersion < n) block and the same change in onCreate.
        super(context, "Schedule_DB", null, 5);
    }

    public static ScheduleDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleDbHelper.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so a singleton that
                    // lives as long as the process does not hold on to an Activity.
                    instance = new ScheduleDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建日程表结构
        if (!(db instanceof SQLiteDatabase)) {
            // The base schedule table; remindtime is already present here, which is what the
            // version 2 upgrade step adds.
            db.execSQL("create table ScheduleTable " +
                    "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "remindState  INTEGER DEFAULT 0," +
                    "creattime  INTEGER," +
                    "happentime  INTEGER," +
                    "remindtime  INTEGER," +
                    "title  TEXT," +
                    "content  TEXT," +
                    "lable  TEXT," +
                    "priority  INTEGER," +
                    "donestate  INTEGER DEFAULT 0," +
                    "readstate  INTEGER," +
                    "repeattype  INTEGER," +
                    "remindtype  INTEGER," +
                    "orderposition  INTEGER," +
                    "account TEXT)");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "create table ScheduleTable " +
                    "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "remindState  INTEGER DEFAULT 0," +
                    "creattime  INTEGER," +
                    "happentime  INTEGER," +
                    "remindtime  INTEGER," +
                    "title  TEXT," +
                    "content  TEXT," +
                    "lable  TEXT," +
                    "priority  INTEGER," +
                    "donestate  INTEGER DEFAULT 0," +
                    "readstate  INTEGER," +
                    "repeattype  INTEGER," +
                    "remindtype  INTEGER," +
                    "orderposition  INTEGER," +
                    "account TEXT)");

        //重复模式表
        if (!(db instanceof SQLiteDatabase)) {
            // RepeatTable is created only here; none of the onUpgrade steps create it.
            db.execSQL("create table RepeatTable " +
                    "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type  INTEGER," +
                    "time INTEGER)");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "create table RepeatTable " +
                    "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type  INTEGER," +
                    "time INTEGER)");

        //标签表
        if (!(db instanceof SQLiteDatabase)) {
            // Base label table; sid and doType are added further down.
            db.execSQL("create table LabelTable " +
                    "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "labelname  TEXT," +
                    "creattime INTEGER," +
                    "account TEXT)");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "create table LabelTable " +
                    "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "labelname  TEXT," +
                    "creattime INTEGER," +
                    "account TEXT)");

        //ScheduleTable添加lableId栏位
        if (!(db instanceof SQLiteDatabase)) {
            // The column is spelled lableId, and the queries must use that exact name.
            db.execSQL("alter table ScheduleTable add lableId INTEGER DEFAULT 0");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add lableId INTEGER DEFAULT 0");

        //ScheduleTable添加typeFrom栏位
        if (!(db instanceof SQLiteDatabase)) {
            // This and the next five statements match the upgrade steps for versions 3 to 5 in the
            // same order, so new and upgraded databases end up with the same columns.
            db.execSQL("alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add typefrom INTEGER DEFAULT 0");

        //ScheduleTable添加AttContent栏位
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("alter table ScheduleTable add attContent TEXT");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add attContent TEXT");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("alter table ScheduleTable add priorityname TEXT");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add priorityname TEXT");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("alter table ScheduleTable add sid INTEGER DEFAULT 0");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add sid INTEGER DEFAULT 0");

        //LabelTable添加sid栏位
        if (!(db instanceof SQLiteDatabase)) {
            // sid defaults to 0; AddLabelDialog treats a label with sid 0 as never synced to the
            // server.
            db.execSQL("alter table LabelTable add sid INTEGER DEFAULT 0");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table LabelTable add sid INTEGER DEFAULT 0");

        //LabelTable添加doType栏位
        if (!(db instanceof SQLiteDatabase)) {
            // doType defaults to 1 for new label rows; AddLabelDialog reads 3 as deleted and
            // resets it to 0 or 1 when a label is restored.
            db.execSQL("alter table LabelTable add doType INTEGER DEFAULT 1");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table LabelTable add doType INTEGER DEFAULT 1");

        //scheduleTable添加doType栏位
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("alter table ScheduleTable add doType INTEGER DEFAULT 1");
        } else
            NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add doType INTEGER DEFAULT 1");
    }

    /**
     * The blocks are cumulative and not gated on newVersion. A file at version 2 runs the < 3, < 4
     * and < 5 blocks in that order; a file at version 1 runs all four.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            //数据库版本由1升至2时
            if (!(db instanceof SQLiteDatabase))
                db.execSQL("alter table ScheduleTable add remindtime INTEGER");
            else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add remindtime INTEGER");
        }
        // Besides creating LabelTable, this step adds three ScheduleTable columns that the version
        // 3 schema relies on.
        if (oldVersion < 3) {
            //数据库版本由2升至3时
            //标签表
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("create table LabelTable " +
                        "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "labelname  TEXT," +
                        "creattime INTEGER," +
                        "account TEXT)");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "create table LabelTable " +
                        "(id  INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "labelname  TEXT," +
                        "creattime INTEGER," +
                        "account TEXT)");

            //ScheduleTable添加lableId栏位
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table ScheduleTable add lableId INTEGER DEFAULT 0");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add lableId INTEGER DEFAULT 0");

            //ScheduleTable添加typefrom栏位
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add typefrom INTEGER DEFAULT 0");

            //ScheduleTable添加AttContent栏位
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table ScheduleTable add attContent TEXT");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add attContent TEXT");
        }
        // Adds priorityname, which onCreate also adds just before prioritynew.
        if (oldVersion < 4) {
            if (!(db instanceof SQLiteDatabase))
                db.execSQL("alter table ScheduleTable add priorityname TEXT");
            else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add priorityname TEXT");
        }

        // Version 5 adds the server id and doType columns to both tables, giving the same defaults
        // as onCreate: sid 0 and doType 1.
        if (oldVersion < 5) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add prioritynew INTEGER DEFAULT 0");
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table ScheduleTable add sid INTEGER DEFAULT 0");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add sid INTEGER DEFAULT 0");

            //LabelTable添加sid栏位
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table LabelTable add sid INTEGER DEFAULT 0");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table LabelTable add sid INTEGER DEFAULT 0");

            //LabelTable添加doType栏位
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table LabelTable add doType INTEGER DEFAULT 1");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table LabelTable add doType INTEGER DEFAULT 1");

            //scheduleTable添加doType栏位
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("alter table ScheduleTable add doType INTEGER DEFAULT 1");
            } else
                NBSSQLiteInstrumentation.execSQL(db, "alter table ScheduleTable add doType INTEGER DEFAULT 1");
        }
    }
}
