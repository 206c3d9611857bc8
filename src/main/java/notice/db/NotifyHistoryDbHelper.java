/*
 * Creates and upgrades the SQLite database used by NotifyHistoryDao, which holds one table whose
 * columns come from HistoryColumns. A fresh install gets the full table in onCreate. An existing
 * database is brought to the current layout in onUpgrade by adding the columns its stored version
 * lacks.
 */
package notice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import notice.db.NotifyDbContract.HistoryColumns;

@NBSInstrumented
public class NotifyHistoryDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "a";

    /**
     * Builds the CREATE TABLE statement with an autoincrement _ID key and seven data columns, then
     * runs it through NBSSQLiteInstrumentation.execSQL for any non-null db. It has no IF NOT
     * EXISTS, so it throws on a database that already has the table.
     */
    public final void createTable(final SQLiteDatabase db) {
        final String SQL_CREATE_HISTORY_TABLE =
                "CREATE TABLE " + NotifyDbContract.HistoryColumns.tableName + " (" +
                        HistoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        HistoryColumns.userId + " TEXT, " +
                        HistoryColumns.targetType + " INTEGER, " +
                        HistoryColumns.id + " TEXT, " +
                        HistoryColumns.json + " TEXT, " +
                        HistoryColumns.updateTime + " INTEGER, " +
                        HistoryColumns.useType + " INTEGER, " +
                        HistoryColumns.notifyType + " INTEGER " +
                        ");";

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(SQL_CREATE_HISTORY_TABLE);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, SQL_CREATE_HISTORY_TABLE);
        }
    }

    /**
     * Opens the database named in NotifyDbContract at its current version; NotifyHistoryDao uses
     * this constructor.
     */
    public NotifyHistoryDbHelper(Context context) {
        super(context, NotifyDbContract.dbName, null,
                NotifyDbContract.dbVersion);
    }

    /**
     * Lets the caller pick the database name or path and the version instead of the contract's
     * values.
     */
    public NotifyHistoryDbHelper(Context context, String databasePath, int version) {
        super(context, databasePath, null, version);
    }

    public NotifyHistoryDbHelper(Context context, String databasePath,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databasePath, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below dbVersion. Each branch takes
     * the table straight to the version 3 layout, so the branches do not chain.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A version 1 table lacks both use_type and notify_type, so both are added. Existing rows
        // get NULL in each, which is why the DAO's filters accept a NULL notify_type.
        if (oldVersion == 1) {
            final String SQL_ADD_USETYPE_COLUMN = "ALTER TABLE tb_notify_history ADD use_type INTEGER";
            final String SQL_ADD_NOTIFYTYPE_COLUMN = "ALTER TABLE tb_notify_history ADD notify_type INTEGER";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SQL_ADD_USETYPE_COLUMN);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, SQL_ADD_USETYPE_COLUMN);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SQL_ADD_NOTIFYTYPE_COLUMN);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, SQL_ADD_NOTIFYTYPE_COLUMN);
            }
        }
        else if (oldVersion == 2) {
            // A version 2 table already has use_type and only needs notify_type.
            final String SQL_ADD_NOTIFYTYPE_COLUMN = "ALTER TABLE tb_notify_history ADD notify_type INTEGER";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SQL_ADD_NOTIFYTYPE_COLUMN);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, SQL_ADD_NOTIFYTYPE_COLUMN);
            }
        }
    }
}
