/*
 * Names the upload cache database, its version and the upload table's schema. Table exposes a name
 * and parallel column/type arrays that DbHelper turns into CREATE and ALTER statements.
 */
package uploadcache;

import android.provider.BaseColumns;

public class UploadCacheContract {

    public static final String DB_NAME = "uploadCache.sqlite3";
    public static final int DATABASE_VERSION = 1;
    public static final int TABLE_VERSION = 1;

    /**
     * Implementations must keep getColumns and getColumnTypes the same length and order, since
     * DbHelper pairs them by index.
     */
    public static abstract class Table implements BaseColumns {

        public abstract String getTableName();

        public abstract String[] getColumns();

        public abstract String[] getColumnTypes();
    }

    public static final class UploadTable extends Table {

        public static final String TABLE_NAME = "upload";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_AUTHOR = "autor";
        public static final String COLUMN_LOCAL_PATH = "localpath";
        public static final String COLUMN_TYPE = "type";

        public static final String[] COLUMNS = {
                COLUMN_UID, COLUMN_TITLE, COLUMN_AUTHOR, COLUMN_LOCAL_PATH, COLUMN_TYPE
        };

        /**
         * Each entry begins with a space because DbHelper appends it straight after the column
         * name; type rows default to 1 when no value is given.
         */
        public static final String COLUMN_TYPES[] = {
                " text",
                " text",
                " text",
                " text",
                " integer default 1 ",
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }
}
