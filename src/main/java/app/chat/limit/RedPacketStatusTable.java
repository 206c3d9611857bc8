/*
 * Declares the RedPacketStatus table for TableSchema, with text columns puid and id and an integer
 * status column.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class RedPacketStatusTable extends TableSchema {

    public static final String TABLE_NAME = "RedPacketStatus";
    public static final String PUID_COLUMN = "puid";
    public static final String ID_COLUMN = "id";
    public static final String STATUS_COLUMN = "status";

    /**
     * getColumns returns this array itself, so this order is the column order the schema sees.
     */
    public static final String[] COLUMN_NAMES = new String[]{
            PUID_COLUMN, ID_COLUMN, STATUS_COLUMN
    };

    // SQL types, in the same order as COLUMN_NAMES
    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " integer"
    };

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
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
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }
}
