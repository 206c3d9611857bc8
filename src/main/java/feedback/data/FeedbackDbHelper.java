/*
 * Opens the local SQLite database for feedback messages and defines its lifecycle. On first
 * creation it builds the table from FeedbackContract's column names and seeds one local hint row
 * with id -1. On any version change it drops the table and runs onCreate again, so stored messages
 * are lost and only the hint row returns. SQL statements are routed through
 * NBSSQLiteInstrumentation's wrappers when the database is an SQLiteDatabase.
 */
package feedback.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 小马反馈消息存储库
 *
 */
@NBSInstrumented
public class FeedbackDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "a";

    /**
     * Kept so onCreate can read the hint string resource when it seeds the default row.
     */
    public Context context;

    /**
     * Uses the contract's name and version; the other constructors let the caller choose both,
     * which changes the file opened and when onUpgrade fires.
     */
    public FeedbackDbHelper(Context context) {
        super(context, FeedbackContract.DB_NAME, null, FeedbackContract.DB_VERSION);
        this.context = context;
    }

    public FeedbackDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public FeedbackDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Runs once when the database file does not exist yet, and again from onUpgrade after the
     * table is dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogFacade.createWriter().d(TAG, "inner onCreate called");

        // _ID is INTEGER PRIMARY KEY AUTOINCREMENT, so the row id SQLite returns from insert
        // equals _ID; FeedbackMessageDao relies on this to return and later match local ids.
        String CREATE_CHANNEL_TABLE = "CREATE TABLE " +
                FeedbackContract.TABLE_NAME + " (" +
                FeedbackContract.MessageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FeedbackContract.MessageColumns.COLUMN_ID + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_MESSAGE_TYPE + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_MEDIA_TYPE + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_CONTENT + " TEXT, " +
                FeedbackContract.MessageColumns.COLUMN_IMAGE_URL + " TEXT, " +
                FeedbackContract.MessageColumns.COLUMN_IMAGE_NAME + " TEXT, " +
                FeedbackContract.MessageColumns.COLUMN_OWNER + " TEXT, " +
                FeedbackContract.MessageColumns.COLUMN_SCHOOL_ID + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_TIME + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_STATE + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_SIGN + " INTEGER, " +
                FeedbackContract.MessageColumns.COLUMN_INFO + " TEXT" + ");";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_CHANNEL_TABLE);
        } else {
            db.execSQL(CREATE_CHANNEL_TABLE);
        }
        // 插入小马本地默认消息
        String hint = context.getString(R.string.feedback_hint);
        // Seed row: id -1 is what queryMessages matches to include this hint for every school and
        // owner; message type 2, media type 1 and state 0 are fixed codes, and the time is the
        // creation moment in milliseconds.
        ContentValues values = new ContentValues();
        values.put(FeedbackContract.MessageColumns.COLUMN_ID, -1);
        values.put(FeedbackContract.MessageColumns.COLUMN_MESSAGE_TYPE, 2);
        values.put(FeedbackContract.MessageColumns.COLUMN_MEDIA_TYPE, 1);
        values.put(FeedbackContract.MessageColumns.COLUMN_CONTENT, hint);
        values.put(FeedbackContract.MessageColumns.COLUMN_TIME, System.currentTimeMillis());
        values.put(FeedbackContract.MessageColumns.COLUMN_STATE, 0);
        if (db instanceof SQLiteDatabase) {
            // COLUMN_ID is passed as the null-column hack, which lets SQLite insert a row even
            // when values is empty.
            NBSSQLiteInstrumentation.insert(db, FeedbackContract.TABLE_NAME, FeedbackContract.MessageColumns.COLUMN_ID, values);
        } else {
            db.insert(FeedbackContract.TABLE_NAME, FeedbackContract.MessageColumns.COLUMN_ID, values);
        }
    }

    /**
     * No migration path: whatever oldVersion is, the table is dropped and rebuilt, and the warning
     * below records that the old data is destroyed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogFacade.createWriter().d(TAG, "inner onUpgrade called");

        LogFacade.createWriter().w(
                TAG, "Upgrade database from version " + oldVersion
                        + " to " + newVersion + " , which will destroy all old data"
        );
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FeedbackContract.TABLE_NAME);
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + FeedbackContract.TABLE_NAME);
        }
        // Recreates the table and re-seeds the hint row with a new timestamp.
        onCreate(db);
    }
}
