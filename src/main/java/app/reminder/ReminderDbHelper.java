/*
 * Opens the SQLite database RemindDB at schema version 8, with a reminder table and an image
 * attachment table. onCreate builds the version-8 schema on a fresh install by running the same
 * statements the upgrade steps apply. onUpgrade runs only the steps above the installed version,
 * so both paths end with the same columns.
 */
package app.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReminderDbHelper extends SQLiteOpenHelper {

    public ReminderDbHelper(Context context) {
        // Version 8 matches the last step in onUpgrade. A new schema change needs a higher number
        // here, a new "oldVersion <" block, and the same statement added to onCreate.
        super(context, "RemindDB", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "remindContent  text,"
                + "createTime  INTEGER," +
                "happenTime  INTEGER," +
                "remindTime INTEGER)");
        // These ALTERs repeat upgrade steps 3 to 7 in order. On a database that already has rows,
        // the defaults give existing rows isRead 1 and redFlag and needNoti 0.
        db.execSQL("alter table RemindTable add isRead INTEGER  default 1");
        db.execSQL("alter table RemindTable add noteJsonString text");
        db.execSQL("alter table RemindTable add redFlag INTEGER  default 0");
        db.execSQL("alter table RemindTable add account text");
        db.execSQL("alter table RemindTable add needNoti INTEGER  default 0");

        db.execSQL("create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "reminderId  INTEGER,"
                + "position  INTEGER," +
                "localUrl  text," +
                "romoteUrl  text)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative rather than else-if. From version 3, the steps for 4 through 8
        // run in turn: they add noteJsonString, redFlag, account and needNoti, then create
        // imageAttTable.
        if (oldVersion < 2) {
            db.execSQL("create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "remindContent  text,"
                    + "createTime  INTEGER," +
                    "happenTime  INTEGER," +
                    "remindTime INTEGER)");
        }

        if (oldVersion < 3) {
            db.execSQL("alter table RemindTable add isRead INTEGER  default 1");
        }

        if (oldVersion < 4) {
            db.execSQL("alter table RemindTable add noteJsonString text");
        }

        if (oldVersion < 5) {
            db.execSQL("alter table RemindTable add redFlag INTEGER  default 0");
        }
        if (oldVersion < 6) {
            db.execSQL("alter table RemindTable add account text");
        }
        if (oldVersion < 7) {
            db.execSQL("alter table RemindTable add needNoti INTEGER  default 0");
        }
        if (oldVersion < 8) {
            db.execSQL("create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "reminderId  INTEGER,"
                    + "position  INTEGER," +
                    "localUrl  text," +
                    "romoteUrl  text)");
        }

    }


}
