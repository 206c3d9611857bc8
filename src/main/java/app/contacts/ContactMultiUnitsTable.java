/*
 * Declares the schema of the multi-unit contact table: its name, three columns, the type of each
 * column and no index columns.
 */
package app.contacts;

import com.elnoren.core.dao.TableSchema;

public class ContactMultiUnitsTable extends TableSchema {
    public static final String TABLE_NAME ="contact_multipunits";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_FID = "fid";
    public static final String COLUMN_IS_OPEN_UNIT="isOpenUnit";


    public static final String[] COLUMNS = {
            COLUMN_NAME,
            COLUMN_FID,
            COLUMN_IS_OPEN_UNIT,
    };

    /**
     * Entries pair with COLUMNS by position, so both arrays must keep the same length and order.
     * All three columns here are text.
     */
    public static final String[] COLUMN_TYPES = {
            " text",
            " text",
            " text",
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
