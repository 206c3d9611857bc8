/*
 * Opens the forward-history SQLite database at version 3 and keeps two tables, tb_forward_history
 * and tb_note_topic_history, which have the same column layout. onCreate builds both tables.
 * onUpgrade brings older files forward in steps: files below version 2 get the top_sign and
 * order_number columns, and files below version 3 get the note/topic table, filled with rows
 * copied from the forward table. Every statement passes the same instanceof check, so any non-null
 * database goes through the NBSSQLiteInstrumentation call.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ForwardHistoryDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "b";
    private static final String DB_NAME = "db_forward_history";
    private static final int DB_VERSION = 3;

    /**
     * Uses the fixed name and version 3, so SQLiteOpenHelper runs onCreate for a new file and
     * onUpgrade for a file stored at version 1 or 2.
     */
    public ForwardHistoryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The CREATE has no IF NOT EXISTS clause, so execSQL throws if the table already exists;
     * user_id is TEXT but defaults to 0, and _id autoincrements.
     */
    public final void createForwardHistoryTable(SQLiteDatabase db) {

        String sql = "CREATE TABLE tb_forward_history ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT DEFAULT 0, "
                + "target_type INTEGER DEFAULT 0, "
                + "id TEXT, "
                + "json TEXT, "
                + "update_time INTEGER DEFAULT 0, "
                + "top_sign INTEGER DEFAULT 0, "
                + "order_number INTEGER DEFAULT 0"
                + ");";
        // For any non-null db the instanceof test is true, so the instrumented execSQL runs.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Uses the same columns in the same order as tb_forward_history, which lets the version-3
     * upgrade copy rows across with a single INSERT ... SELECT.
     */
    public final void createNoteTopicHistoryTable(SQLiteDatabase db) {

        String sql = "CREATE TABLE tb_note_topic_history ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT DEFAULT 0, "
                + "target_type INTEGER DEFAULT 0, "
                + "id TEXT, "
                + "json TEXT, "
                + "update_time INTEGER DEFAULT 0, "
                + "top_sign INTEGER DEFAULT 0, "
                + "order_number INTEGER DEFAULT 0"
                + ");";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createForwardHistoryTable(db);
        createNoteTopicHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The two steps are separate ifs, not else-ifs, so a file at version 1 runs both. For
        // example, oldVersion 1 to 3 adds the two columns, then creates and fills the note/topic
        // table, while oldVersion 2 runs only the second step.
        if (oldVersion < 2) {
            String sql = "ALTER TABLE tb_forward_history" + " ADD top_sign INTEGER DEFAULT 0";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
            // This ALTER must run before the version-3 copy, whose SELECT reads top_sign and
            // order_number from tb_forward_history.
            sql = "ALTER TABLE tb_forward_history" + " ADD order_number INTEGER DEFAULT 0";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        }
        // Creates the table before inserting into it; a file that already had
        // tb_note_topic_history would fail here, since the CREATE has no IF NOT EXISTS.
        if (oldVersion < 3) {
            createNoteTopicHistoryTable(db);
            // Copy rows with target type 1 or 2 into the note/topic history table
            String sql = "insert into " +
                    "tb_note_topic_history" + "(" +
                    "_id" + "," +
                    "user_id" + "," +
                    "target_type" + "," +
                    "id" + "," +
                    "json" + "," +
                    "update_time" + "," +
                    "top_sign" + "," +
                    "order_number" + ") select " +
                    "_id" + "," +
                    "user_id" + "," +
                    "target_type" + "," +
                    "id" + "," +
                    "json" + "," +
                    "update_time" + "," +
                    "top_sign" + "," +
                    "order_number" + " from " +
                    "tb_forward_history" + " where " +
                    "target_type" + "=? or " +
                    "target_type" +
                    "=?;";
            // The two placeholders receive "1" and "2". _id values are copied unchanged, and the
            // matching rows are not deleted from tb_forward_history, so they end up in both
            // tables.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql, new String[]{"1", "2"});
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql, new String[]{"1", "2"});
            }
        }
    }

    /**
     * Lets a caller choose the file name and version; onUpgrade still decides its steps only by
     * whether oldVersion is below 2 and below 3.
     */
    public ForwardHistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public ForwardHistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
