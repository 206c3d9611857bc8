/*
 * Declares the person group table schema: six columns with their types, and no index columns.
 */
package app.contacts;

import com.elnoren.core.dao.TableSchema;

public class PersonGroupTable extends TableSchema {
    public static final String TABLE_NAME = "PersonGroup";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CNT = "cnt";
    public static final String COLUMN_NORDER = "norder";
    public static final String COLUMN_INSERT_TIME = "insert_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * Must stay the same length and order as COLUMN_TYPES, because the two arrays are paired by
     * position.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_CNT,
            COLUMN_NORDER,
            COLUMN_INSERT_TIME,
            COLUMN_UPDATE_TIME,
    };
    /**
     * Only name, at position 1, is text. id, cnt, norder, insert_time and update_time are integer,
     * so both time columns are stored as numbers rather than text.
     */
    public static final String[] COLUMN_TYPES = {
            " integer",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
    };

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

}
