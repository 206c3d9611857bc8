/*
 * Describes the limitelink table to TableSchema: its name and three columns, type, value and
 * senTypeUuid, each with its SQL type at the same position in COLUMN_TYPES.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class LimitLinkTable extends TableSchema {

    public static final String TABLE_NAME = "limitelink";
    public static final String INDEX_ID_FIELD = "INDEX_ID";
    public static final String TYPE_COLUMN = "type";
    public static final String VALUE_COLUMN = "value";
    public static final String SEN_TYPE_UUID_COLUMN = "senTypeUuid";
    /**
     * Each name here must line up by index with COLUMN_TYPES, so type is integer and value and
     * senTypeUuid are text; getColumns returns this same array, not a copy.
     */
    public static final String[] COLUMN_NAMES = new String[]{
            TYPE_COLUMN, VALUE_COLUMN,SEN_TYPE_UUID_COLUMN
    };
    // SQL types, in the same order as COLUMN_NAMES
    public static final String[] COLUMN_TYPES = new String[]{
            " integer", " text", " text"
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
