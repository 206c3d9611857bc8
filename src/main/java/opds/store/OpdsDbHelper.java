package opds.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

@NBSInstrumented
public class OpdsDbHelper {

    public Context context;
    public OpenHelper openHelper = null;

    public OpdsDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces openHelper with a new one, so close() reaches only the latest;
     * getWritableDatabase may run onCreate or onUpgrade before returning.
     */
    public SQLiteDatabase openDatabase() throws SQLException {
        openHelper = new OpenHelper(context, OpdsDbContract.DATABASE_NAME);
        return openHelper.getWritableDatabase();
    }

    /**
     * Needs a prior openDatabase call, since openHelper starts out null.
     */
    public void close() {
        openHelper.close();
    }

    public void createLibraryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS makes this a no-op on an existing table and never alters its columns; that
        // is left to addMissingColumns. The result reads CREATE TABLE IF NOT EXISTS
        // "libraries"(uuid text,title text,...).
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" \"" + OpdsDbContract.LibraryTable.TABLE_NAME + "\"(");
        sb.append(buildColumnDefinitions(new OpdsDbContract.LibraryTable()));
        sb.append(")");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sb.toString());
        } else {
            db.execSQL(sb.toString());
        }
    }

    /**
     * 创建登录信息表
     */
    public void createLoginInfoTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" \"" + OpdsDbContract.LoginInfoTable.TABLE_NAME + "\"(");
        sb.append(buildColumnDefinitions(new OpdsDbContract.LoginInfoTable()));
        sb.append(")");
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sb.toString());
        } else {
            db.execSQL(sb.toString());
        }
    }

    /**
     * Joins name and type pairs with bare commas, e.g. LoginInfoTable gives "uuid text,main
     * text,username text,password text"; null or empty arrays give an empty string.
     */
    public final String buildColumnDefinitions(OpdsDbContract.BaseTable table) {
        StringBuffer sb = new StringBuffer();
        String columns[] = table.getColumns();
        String types[] = table.getColumnTypes();
        if (columns != null && types != null) {
            if (columns.length > 0 && types.length > 0) {
                sb.append(columns[0]).append(types[0]);
                for (int i = 1; i < columns.length; i++) {
                    sb.append(",").append(columns[i]).append(types[i]);
                }
            }
        }
        return sb.toString();
    }

    public final void addMissingColumns(SQLiteDatabase db, OpdsDbContract.BaseTable table, String actual) {
        String tableName = actual;
        if (tableName == null) {
            tableName = table.getTableName();
        }
        Cursor c = null;
        try {
            String sql = "pragma table_info (" + tableName + ")";
            if (db instanceof SQLiteDatabase) {
                c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                c = db.rawQuery(sql, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (c == null) {
            return;
        }
        StringBuffer sb = new StringBuffer(" ADD ");
        int columnCount = c.getCount();
        String exist[] = new String[columnCount];
        int index = 0;
        while (c.moveToNext()) {
            exist[index++] = c.getString(c.getColumnIndex("name"));
        }
        c.close();
        String columns[] = table.getColumns();
        String types[] = table.getColumnTypes();
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            // 保留" ADD "前缀，重新拼接列定义
            sb.setLength(5);
            // A column counts as present when any existing name equals it exactly.
            boolean matched = false;
            for (int j = 0; j < columnCount; j++) {
                if (exist[j].equals(column)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                sb.append(column).append(types[i]);
                // Each missing column gets its own statement, e.g. ALTER TABLE libraries ADD
                // searchUrl text; existing rows then read NULL in it.
                String sql = "ALTER TABLE " + tableName + sb.toString();
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                } else {
                    db.execSQL(sql);
                }
            }
        }
    }

    public final void upgradeLibraryTables(SQLiteDatabase db) {
        Cursor c = null;
        // LIKE acts as a prefix match here, so every table whose name starts with libraries gets
        // the full library column set.
        String sql = "select name from sqlite_master where type='table' and name like 'libraries%';";
        if (db instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            c = db.rawQuery(sql, null);
        }
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex("name"));
            this.addMissingColumns(db, new OpdsDbContract.LibraryTable(), String.format("\"%s\"", name));
        }
        c.close();
    }

    public final void upgradeLoginInfoTables(SQLiteDatabase db) {
        Cursor c = null;
        // In LIKE the underscore matches any single character, so any character may stand in that
        // position of the name.
        String sql = "select name from sqlite_master where type='table' and name like 'login_info%';";
        if (db instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        } else {
            c = db.rawQuery(sql, null);
        }
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex("name"));
            this.addMissingColumns(db, new OpdsDbContract.LoginInfoTable(), String.format("\"%s\"", name));
        }
        c.close();
    }

    public class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public OpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public OpenHelper(Context context, String name) {
            this(context, name, OpdsDbContract.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the file has no version yet, creating both tables with the current
            // column sets.
            createLibraryTable(db);
            createLoginInfoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 按版本号中的标志位补齐缺失的列
            if ((newVersion & OpdsDbContract.FLAG_UPGRADE_LIBRARY) > 0) {
                // With DATABASE_VERSION, 50331652 & 16777216 = 16777216 > 0, so this pass runs;
                // the test reads only newVersion, so oldVersion never limits it.
                addMissingColumns(db, new OpdsDbContract.LibraryTable(), null);
            }
            if ((newVersion & OpdsDbContract.FLAG_UPGRADE_LOGIN_INFO) > 0) {
                // 50331652 & 33554432 = 33554432 > 0, so login_info is checked as well.
                addMissingColumns(db, new OpdsDbContract.LoginInfoTable(), null);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Overriding stops SQLiteOpenHelper from throwing on a lower version; the same
            // additive pass runs, so columns are only ever added, never dropped.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
