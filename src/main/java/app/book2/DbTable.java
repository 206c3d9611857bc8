/*
 * Base for table definitions: subclasses give the table name, parallel column-name and column-type
 * arrays, and index names; the type constants start with a space so they can follow a name.
 */
package app.book2;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class DbTable implements BaseColumns {
    public static final String TYPE_TEXT = " text";
    public static final String TYPE_INTEGER = " integer";
    public static final String TYPE_BLOB = " blob";
    public abstract String getTableName();
    public abstract String[] getColumnNames();
    public abstract String[] getColumnTypes();
    public abstract String[] getIndexNames();


    /**
     * 升级数据库
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // By default, reports no upgrade handled.
        return false;
    }
}
