/*
 * Defines the file name, version and schema of the OPDS SQLite database: one description for the
 * libraries table and one for login_info, each as parallel arrays of column names and SQL types.
 * OpdsDbHelper reads these through the BaseTable methods to build CREATE TABLE statements and to
 * add columns an existing table lacks, and the DAOs use the name constants in their statements.
 */
package opds.store;

import android.provider.BaseColumns;

public class OpdsDbContract {

    public static final String DATABASE_NAME = "opds.sqlite3";

    public static final int VERSION_1 = 1;

    public static final int VERSION_2 = 2;

    public static final int VERSION_3 = 3;

    /**
     * Bit 24 (1 << 24); when set in the version number, onUpgrade adds any missing libraries
     * columns.
     */
    public static final int FLAG_UPGRADE_LIBRARY = 16777216;

    /**
     * Bit 25 (1 << 25); does the same for the login_info table.
     */
    public static final int FLAG_UPGRADE_LOGIN_INFO = 33554432;

    /**
     * Equals 16777216 + 33554432 + 4, so both flag bits are set and both column passes run on
     * upgrade or downgrade; a new value must keep the wanted flag bits.
     */
    public static final int DATABASE_VERSION = 50331652;

    /**
     * getColumns and getColumnTypes are read as parallel arrays: type i belongs to column i, and
     * the types array must be at least as long as the columns array.
     */
    public static abstract class BaseTable implements BaseColumns {
        public abstract String getTableName();

        public abstract String[] getColumns();

        public abstract String[] getColumnTypes();
    }

    public static final class LibraryTable extends BaseTable {

        public static final String TABLE_NAME = "libraries";

        public static final String COLUMN_UUID = "uuid";

        public static final String COLUMN_TITLE = "title";

        public static final String COLUMN_SUMMARY = "summary";

        public static final String COLUMN_MAIN = "main";

        /**
         * Part of the created schema, though LibraryDao neither writes nor reads it.
         */
        public static final String COLUMN_SEARCH = "search";

        public static final String COLUMN_SEARCH_URL = "searchUrl";

        public static final String COLUMN_MORDER = "morder";

        /**
         * A new column needs a name here and a matching type in COLUMN_TYPES; fresh installs
         * create it, and existing tables gain it through onUpgrade once DATABASE_VERSION changes.
         */
        public static final String[] COLUMNS = new String[]{COLUMN_UUID, COLUMN_TITLE, COLUMN_SUMMARY, COLUMN_MAIN
                , COLUMN_SEARCH, COLUMN_SEARCH_URL, COLUMN_MORDER};

        /**
         * Each type starts with a space because the helper appends it right after the column name,
         * giving "uuid text".
         */
        public static final String[] COLUMN_TYPES = new String[]{" text", " text", " text", " text", " text", " text", " text"}; // SQLite列类型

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

    public static final class LoginInfoTable extends BaseTable {

        public static final String TABLE_NAME = "login_info";

        public static final String COLUMN_UUID = "uuid";

        public static final String COLUMN_MAIN = "main";

        public static final String COLUMN_USERNAME = "username";

        public static final String COLUMN_PASSWORD = "password";

        public static String[] COLUMNS = new String[]{COLUMN_UUID, COLUMN_MAIN, COLUMN_USERNAME, COLUMN_PASSWORD};

        public static String[] COLUMN_TYPES = new String[]{" text", " text", " text", " text"};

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
