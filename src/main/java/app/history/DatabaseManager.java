/*
 * Opens the SQLite database that stores search history and adds missing columns to it. A single
 * DatabaseManager, built on the application context, lazily creates one DbHelper for the database
 * file named in SearchHistoryContract. It opens that database writable at construction, which runs
 * the helper's create or upgrade callbacks. Table creation and column migration both build their
 * SQL from a TableSchema's parallel name and type arrays, so a column added to the schema is added
 * to an existing table on the next upgrade or downgrade.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

@NBSInstrumented
public class DatabaseManager {
    /**
     * Process-wide instance set once by getInstance; once it exists, the context passed to later
     * calls is ignored.
     */
    public static DatabaseManager instance = null;
    public Context context;
    public DbHelper dbHelper = null;
    /**
     * Opening here means onCreate or onUpgrade runs during construction, before any DAO query.
     */
    public DatabaseManager(Context context) {
        this.context = context;
        openWritable();
    }

    /**
     * Synchronized so two threads cannot each build a manager; only the application context is
     * stored, so the static field holds no Activity.
     */
    public static synchronized DatabaseManager getInstance(Context context){
        if(instance == null){
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void release() {
    }

    /**
     * Inner class so its callbacks can reach the manager's createTables, tableExists and
     * addMissingColumns.
     */
    public class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        /**
         * Uses version 1 and the default cursor factory; opening a file stored at another version
         * goes through onUpgrade or onDowngrade.
         */
        public DbHelper(Context context, String name) {
            this(context, name, 1);
        }

        public DbHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Migration only adds columns that the schema lists and the table lacks; it never drops or
         * retypes columns, and it does nothing if the table is absent.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (tableExists(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME)) {
                addMissingColumns(db, new SearchHistoryContract.SearchHistoryTable(), null);
            }
        }
        /**
         * A downgrade reuses the same add-only migration instead of the framework default, which
         * throws and fails the open.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void createTables(SQLiteDatabase db) {
        // Builds e.g. "CREATE TABLE IF NOT EXISTS search_history(keyword text,channel
        // integer,count integer,searchTime integer)"; IF NOT EXISTS lets the DAO call this on
        // every construction.
        String sql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(SearchHistoryContract.SearchHistoryTable.TABLE_NAME).append("(")
                .append(buildColumnDefinitions(new SearchHistoryContract.SearchHistoryTable()))
                .append(")").toString();
        // For any non-null db the instanceof test holds, so the statement goes through the
        // instrumentation wrapper.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Joins name and type pairs with commas; each type carries its own leading space, so nothing
     * is inserted between name and type. Returns an empty string when either array is null or
     * empty; types[i] is read for every column index, so types must be at least as long as
     * columns.
     */
    public final String buildColumnDefinitions(SearchHistoryContract.TableSchema table){
        StringBuffer sbColumns = new StringBuffer();
        String[] columns = table.getColumns();
        String[] types = table.getColumnTypes();
        if (columns != null && types != null && columns.length > 0 && types.length > 0) {
            sbColumns.append(columns[0]).append(types[0]);
            for (int i = 1; i < columns.length; i++) {
                sbColumns.append(",").append(columns[i]).append(types[i]);
            }
        }
        return sbColumns.toString();
    }

    /**
     * Each open method creates the shared helper on first use, and the helper keeps the database
     * it opened.
     */
    public SQLiteDatabase openReadable(){
        if(dbHelper==null){
            dbHelper = new DbHelper(context, SearchHistoryContract.DATABASE_NAME);
        }
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase openWritableOrThrow() throws SQLException {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context, SearchHistoryContract.DATABASE_NAME);
        }
        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase openWritable(){
        if(dbHelper==null){
            dbHelper = new DbHelper(context, SearchHistoryContract.DATABASE_NAME);
        }
        return dbHelper.getWritableDatabase();
    }


    /**
     * A non-null tempName overrides the schema's table name, so a table with another name can be
     * migrated with the same schema.
     */
    public final void addMissingColumns(SQLiteDatabase db, SearchHistoryContract.TableSchema table, String tempName) {
        String tableName = tempName;
        Cursor cursor = null;
        if (tableName == null) {
            tableName = table.getTableName();
        }
        try {
            String sql = "pragma table_info (" + tableName + ")";
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            StringBuffer alter = new StringBuffer(" ADD ");
            // table_info returns one row per existing column; its "name" values are collected
            // first so the cursor is closed before any ALTER runs.
            String[] exist = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                exist[i++] = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
            String[] columns = table.getColumns();
            String[] types = table.getColumnTypes();
            for (i = 0; i < columns.length; i++) {
                String curCol = columns[i];
                boolean isExist = false;
                // Truncates back to the five characters of " ADD " so each statement carries only
                // the current column.
                alter.setLength(5);
                for (int j = 0; j < exist.length; j++) {
                    if (exist[j].equals(curCol)) {
                        isExist = true;
                        break;
                    }
                }
                // E.g. with only keyword and channel present, this issues "ALTER TABLE
                // search_history ADD count integer" and then the same for searchTime, one
                // statement per column.
                if (!isExist) {
                    alter.append(curCol);
                    alter.append(types[i]);
                    String alterStr = "ALTER TABLE " + tableName + alter.toString();
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterStr);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, alterStr);
                    }
                }
            }
        }
    }

    public final boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        // The name is bound as a parameter; a non-zero row count means a table with exactly that
        // name exists.
        String sql = "select name from sqlite_master where type='table' and name = ? ";
        if(!(db instanceof  SQLiteDatabase)){
            cursor =  db.rawQuery(sql, new String[]{tableName});
        }else {
            cursor =  NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{tableName});
        }
        boolean ret = false;
        if(cursor!=null){
            ret = cursor.getCount()>0;
            cursor.close();
        }
        return ret;
    }

}
