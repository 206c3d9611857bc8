/*
 * Opens the version-1 database reszipdata.db and, when the database is first created, creates its
 * zipdata table of an autoincrement id and a filepath column. getInstance hands out one lazily
 * built helper and takes the class lock on every call.
 */
package app.db3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ZipDbHelper extends SQLiteOpenHelper {
    public static ZipDbHelper instance;
    public ZipDbHelper(Context context) {
        super(context, "reszipdata.db", null, 1);
    }

    /**
     * Only the first caller's context is kept; contexts passed in later calls are ignored.
     */
    public static ZipDbHelper getInstance(Context context) {
        synchronized (ZipDbHelper.class) {
            if (instance == null) {
                instance = new ZipDbHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NBSSQLiteInstrumentation.execSQL(db, CREATE_TABLE);
    }

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS zipdata (" +
            "id integer primary key autoincrement, filepath varchar(100))";

    /**
     * The constructor fixes the version at 1, so an existing version-1 database never triggers an
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
