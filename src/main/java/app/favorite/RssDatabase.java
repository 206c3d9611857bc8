/*
 * Opens and maintains the SQLite cache database named by RssDbSchema.DB_NAME through one
 * process-wide instance. getInstance builds that instance from the application context, and the
 * constructor at once opens a writable handle, so the inner DbOpenHelper runs onCreate or
 * onUpgrade during construction rather than on a later query. Whichever accessor runs first
 * creates the open helper, which is then shared. Table maintenance reads sqlite_master to find
 * tables by name prefix: names starting with app are listed, and names starting with site are
 * rebuilt when the version changes.
 */
package app.favorite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DaoHelper;
import app.favorite.RssDbSchema.RssActionHistoryTable;
import app.favorite.RssDbSchema.ScannedRecordTable;
import app.favorite.RssDbSchema.SiteTable;
import app.favorite.RssDbSchema.SubscriptionTable;
import app.favorite.RssDbSchema.UserSettingTable;
import app.note.cache.AppInfoTable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RssDatabase {

    /**
     * Shared instance, assigned only inside the synchronized getInstance, which creates it on the
     * first call.
     */
    public static RssDatabase instance;

    public DbOpenHelper dbHelper = null;

    public Context context;

    /**
     * Opening the writable database here makes table creation or upgrade happen inside this
     * constructor, and any failure to open propagates from it.
     */
    public RssDatabase(Context context) {
        this.context = context;
        getWritableDb();
    }

    /**
     * Uses the application context so the long-lived instance does not keep the caller's Activity
     * or Service alive; later calls ignore the argument and return the first instance.
     */
    public static synchronized RssDatabase getInstance(Context context) {
        if (instance == null)
            instance = new RssDatabase(context.getApplicationContext());
        return instance;
    }

    /**
     * The helper is built on first use and reused; getWritableDatabase runs DbOpenHelper.onCreate
     * for a new file, or onUpgrade or onDowngrade when the stored version differs from DB_VERSION.
     */
    public SQLiteDatabase getWritableDb() {
        if (dbHelper == null)
            dbHelper = new DbOpenHelper(context, RssDbSchema.DB_NAME);
        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        if (dbHelper == null) {
            dbHelper = new DbOpenHelper(context, RssDbSchema.DB_NAME);
        }
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDbOrThrow() throws SQLException {
        if (dbHelper == null) {
            dbHelper = new DbOpenHelper(context, RssDbSchema.DB_NAME);
        }
        return dbHelper.getWritableDatabase();
    }

    public void close() {
    }

    public void deleteSite(SQLiteDatabase db, String siteId) {
        if (siteId != null) {
            DaoHelper.createTable(db, new SiteTable(), SiteTable.TABLE_NAME + siteId);
        }
    }

    /**
     * Lists tables matching LIKE 'app%' with every occurrence of "app" removed, e.g. "app123"
     * becomes "123" and "appapp" becomes "". SQLite's LIKE ignores ASCII case but replace does
     * not, so a table named "App1" is listed unchanged. Returns an empty list when no table
     * matches and null only if no cursor comes back.
     */
    public List<String> getAppTableNames() {
        Cursor cursor = null;
        List<String> names = null;
        SQLiteDatabase db = getReadableDb();

        String sql = "select name from sqlite_master where type='table' and name like 'app%';";
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }
        if (cursor != null) {
            names = new ArrayList<String>();
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")).replace("app", ""));
            }
            cursor.close();
        }
        return names;
    }

    /**
     * Its constructors chain down to the four-argument form, filling in DB_VERSION and a null
     * cursor factory, which gives the default cursors.
     */
    public class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context, String name) {
            this(context, name, RssDbSchema.DB_VERSION);
        }

        public DbOpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the database file is first created and builds three tables: subscription,
         * action history and user setting; no site or app tables are made here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoHelper.createTable(db, new SubscriptionTable(), null);
            DaoHelper.createTable(db, new RssActionHistoryTable(), null);
            DaoHelper.createTable(db, new UserSettingTable(), null);
        }

        /**
         * Treats a downgrade like an upgrade, so opening with a lower DB_VERSION runs the same
         * rebuild steps instead of SQLiteOpenHelper's default of throwing.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Only the subscription table step depends on the target version, running when it is 2;
         * every later step runs on each version change, including downgrades routed here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion == 2) {
                DaoHelper.createTable(db, new SubscriptionTable(), null);
            }
            DaoHelper.recreateTable(db, new RssActionHistoryTable(), null);
            // Queries sqlite_master itself, so every table whose name starts with site at this
            // moment is rebuilt with the SiteTable schema.
            dropSiteTables(db);
            DaoHelper.recreateTable(db, new UserSettingTable(), null);
            DaoHelper.dropTable(db, new AppInfoTable());
        }
    }

    /**
     * Finds tables named LIKE 'site%' and passes each to DaoHelper.recreateTable with the
     * SiteTable schema; when no table matches, the loop body never runs.
     */
    public final void dropSiteTables(SQLiteDatabase db) {
        Cursor cursor = null;
        String sql = "select name from sqlite_master where type='table' and name like 'site%';";
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String tblName = cursor.getString(cursor.getColumnIndex("name"));
                // Wraps the name in double quotes, SQL's identifier quoting, e.g. site42 becomes
                // "site42", so a name containing characters such as '-' can still be used as a
                // table identifier.
                DaoHelper.recreateTable(db, new SiteTable(), String.format("\"%s\"", tblName));
            }
            cursor.close();
        }
    }

    public void deleteScannedRecords(SQLiteDatabase db, String puid) {
        DaoHelper.createTable(db, new ScannedRecordTable(), puid);
    }
}
