/*
 * Describes the download-assist table for the TableSchema base type: its name, its four columns
 * and one SQL type per column, returned through the overridden getters.
 */
package download.db;

import com.elnoren.core.dao.TableSchema;

public class DownloadAssistTable extends TableSchema {
    public static String TABLE_NAME = "bookDownloadAssist";
    public static String COLUMN_DX_NUMBER = "dxNumber";
    public static String COLUMN_UNIT_ID = "unitId";
    public static String COLUMN_SSID = "ssid";
    /**
     * Holds the extra info text of BookDownloadAssistInfo under the short column name "d".
     */
    public static String COLUMN_EXTRA = "d";

    /**
     * COLUMNS and COLUMN_TYPES are parallel arrays: the type at index i belongs to the column at
     * index i, so both must keep the same order and length.
     */
    public static final String[] COLUMNS = new String[]{
            COLUMN_DX_NUMBER,COLUMN_UNIT_ID,COLUMN_SSID,COLUMN_EXTRA
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text"," text"," text"," text"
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
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        // Returns null rather than an empty array to mean the table declares no index columns.
        return null;
    }
}
