/*
 * Owns the SQLite database for the upload cache and keeps its schema in line with
 * UploadCacheContract. A process-wide instance from getInstance opens the database eagerly, and
 * the inner OpenHelper creates the upload table on first open and, on any version change up or
 * down, adds whichever declared columns the existing table lacks. Schema SQL is built from the
 * contract's parallel column and type arrays, and for any non-null database statements are issued
 * through NBSSQLiteInstrumentation.
 */
package uploadcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

@NBSInstrumented
public class DbHelper {
    public Context context;
    public OpenHelper openHelper = null;

    public static DbHelper instance;

    /**
     * Static forwarders taking the instance explicitly; OpenHelper calls them with DbHelper.this.
     */
    public static boolean tableExistsIn(DbHelper instance, SQLiteDatabase db, String tableName) {
        return instance.tableExists(db, tableName);
    }

    public static boolean addMissingColumnsIn(DbHelper instance, SQLiteDatabase db, UploadCacheContract.Table iTable, String tableName) {
        return instance.addMissingColumns(db, iTable, tableName);
    }

    public DbHelper(Context context) {
        super();
        this.context = context;
        // Opening here makes onCreate or onUpgrade run during construction, so a schema error
        // surfaces from getInstance.
        getWritableDb();
    }

    /**
     * The application context is kept so the singleton does not hold an Activity; the context
     * passed on later calls is ignored once instance exists.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public SQLiteDatabase openWritableDb() throws SQLException {
        // OpenHelper is built lazily in each accessor; all three share one instance, so the
        // database is opened with one name and version.
        if (openHelper == null) {
            openHelper = new OpenHelper(context, UploadCacheContract.DB_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    public void release() {
    }

    public final boolean tableExists(SQLiteDatabase db, String tablename) {
        boolean result = false;
        Cursor cur = null;
        if (db instanceof SQLiteDatabase) {
            cur = NBSSQLiteInstrumentation.rawQuery(db,
                    "select name from sqlite_master where type='table' and name = ? ", new String[]{tablename});
        } else {
            cur = db.rawQuery(
                    "select name from sqlite_master where type='table' and name = ? ",
                    new String[]{tablename});
        }

        if (null != cur) {
            // A table exists when sqlite_master returns at least one row for that name with type
            // 'table'.
            if (cur.getCount() > 0) {
                result = true;
            }
            cur.close();
        }
        return result;
    }

    public final String buildColumnDefs(UploadCacheContract.Table table) {
        StringBuffer sb = new StringBuffer();

        String[] columns = table.getColumns();
        String[] btypes = table.getColumnTypes();
        if (columns != null && btypes != null
                && columns.length > 0 && btypes.length > 0) {
            // Each type string starts with a space, so plain concatenation yields definitions.
            // Example for the upload table: "uid text,title text,autor text,localpath text,type
            // integer default 1 ". The types array must have at least as many entries as columns.
            sb.append(columns[0]).append(btypes[0]);
            for (int i = 1; i < columns.length; i++) {
                sb.append(",").append(columns[i]).append(btypes[i]);
            }
        }

        return sb.toString();
    }

    public void createUploadTable(SQLiteDatabase db, String tablename) {
        if (tablename != null) {
            UploadCacheContract.UploadTable info = new UploadCacheContract.UploadTable();


            // Only the null check uses tablename; the table created is always
            // UploadTable.TABLE_NAME, and IF NOT EXISTS makes a repeat call do nothing.
            String createIfNotExitsSql = "CREATE TABLE IF NOT EXISTS \"" + UploadCacheContract.UploadTable.TABLE_NAME + "\"("
                    + buildColumnDefs(info) + ")";

            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, createIfNotExitsSql);
            } else {
                db.execSQL(createIfNotExitsSql);
            }
        }
    }

    public final boolean addMissingColumns(SQLiteDatabase db, UploadCacheContract.Table iTable, String tableName) {
        boolean isChanged = false;

        if (tableName == null) {
            tableName = iTable.getTableName();
        }

        Cursor cur = null;
        String colNames = "pragma table_info (" + tableName + ")";
        try {
            if (db instanceof SQLiteDatabase) {
                cur = NBSSQLiteInstrumentation.rawQuery(db, colNames, null);
            } else {
                cur = db.rawQuery(colNames, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (cur != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(" ADD ");

            String[] columns = iTable.getColumns();
            int columnCount = cur.getCount();
            String queryColumns[] = new String[columnCount];

            for (int i = 0; cur.moveToNext(); i++) {
                String name = cur.getString(cur.getColumnIndex("name"));
                queryColumns[i] = name;
            }

            cur.close();
            String[] btypes = iTable.getColumnTypes();
            for (int j = 0; j < columns.length; j++) {
                String column = columns[j];
                // Cuts the buffer back to the five characters " ADD " so each statement carries
                // one column. Example: a table missing type runs "ALTER TABLE upload ADD type
                // integer default 1 ".
                sb.setLength(5);
                boolean exist = false;

                for (int k = 0; k < columnCount; k++) {
                    if (queryColumns[k].equals(column)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    sb.append(column).append(btypes[j]);
                    // Any added column makes the result true; existing columns are never dropped
                    // or retyped.
                    isChanged = true;
                    String sqlStr = "ALTER TABLE " + tableName + sb.toString();
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, sqlStr);
                    } else {
                        db.execSQL(sqlStr);
                    }
                }
            }

        }
        return isChanged;
    }


    public SQLiteDatabase getReadableDb() {
        if (openHelper == null) {
            openHelper = new OpenHelper(this.context, UploadCacheContract.DB_NAME);
        }
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        if (openHelper == null) {
            openHelper = new OpenHelper(this.context, UploadCacheContract.DB_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    public class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public OpenHelper(Context context, String name) {
            this(context, name, UploadCacheContract.DATABASE_VERSION);
        }

        public OpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createUploadTable(db,
                    UploadCacheContract.UploadTable.TABLE_NAME);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The default SQLiteOpenHelper downgrade throws; delegating lets a lower
            // DATABASE_VERSION open the file and only add missing columns.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only an existing upload table is patched; passing null makes addMissingColumns use
            // the table's own name.
            if (tableExistsIn(DbHelper.this, db, UploadCacheContract.UploadTable.TABLE_NAME))
                addMissingColumnsIn(DbHelper.this, db, new UploadCacheContract.UploadTable(),
                        null);

        }
    }
}
