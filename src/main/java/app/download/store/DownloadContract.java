/*
 * Holds the database file name and version plus the schema of the download table, given as
 * parallel arrays of column names and SQL types that the database code reads through the abstract
 * accessors to build and repair the table.
 */
package app.download.store;

import android.provider.BaseColumns;

public class DownloadContract
{
    public static final String DATABASE_NAME="chaoxingdownload.sqlite3";
    public static final int DATABASE_VERSION=1;


    /**
    *表列信息契约集合
    */
    public static abstract class TableContract implements BaseColumns
    {

        public abstract String[] getColumnNames();
        public abstract String[] getColumnTypes();
        public abstract String getTableName();
    }
    public static final class DownloadTable extends TableContract
    {
        public static final String TABLE_NAME="downloading";

        public static final String COLUMN_ID="id";
        public static final String COLUMN_URL="url";
        public static final String COLUMN_EXIST_LEN="existLen";
        public static final String COLUMN_TOTAL_LEN="totalLen";


        public static final String[] COLUMN_NAMES=new String[]{
            COLUMN_ID,
            COLUMN_URL,
            COLUMN_EXIST_LEN,
            COLUMN_TOTAL_LEN
        };
        /**
         * Each type starts with a space so that name plus type joins straight into a column
         * definition such as "id text"; entries pair with COLUMN_NAMES by index, so both arrays
         * must keep the same length and order.
         */
        public static final String[] COLUMN_TYPES=new String[]{
            " text",//id
            " text",//url
            " integer",//existLen
            " integer",//totalLen
        };

        @Override
        public String getTableName()
        {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames()
        {
            return COLUMN_NAMES;
        }

        @Override
        public String[] getColumnTypes()
        {
            return COLUMN_TYPES;
        }
    }
}
