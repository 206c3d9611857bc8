/*
 * Schema for the unit table: eight column names in COLUMNS, with COLUMN_TYPES giving the matching
 * type at each position, text for the first six and integer for allowJoin and loginType. Returning
 * null from getIndexColumns declares no index columns.
 */
package app.unit;

import com.elnoren.core.dao.TableSchema;

public final class UnitTable extends TableSchema {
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
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    public static final String TABLE_NAME = "unit";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DOMAIN = "domain";
    public static final String COL_DXFID = "dxfid";
    public static final String COL_PID = "pid";
    public static final String COL_ALLIANCE_NAME = "allianceName";
    public static final String COL_ALLOW_JOIN = "allowJoin";
    public static final String COL_LOGIN_TYPE = "loginType";

    /**
     * Adding a column means appending its name here and its type at the same index in
     * COLUMN_TYPES.
     */
    public static final String[] COLUMNS = new String[]{
            COL_ID,
            COL_NAME,
            COL_DOMAIN,
            COL_DXFID,
            COL_PID,
            COL_ALLIANCE_NAME,
            COL_ALLOW_JOIN,
            COL_LOGIN_TYPE,
    };

    /**
     * Entries line up with COLUMNS by position, so both arrays must keep the same length and
     * order; each type keeps its leading space so it can follow a column name.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
    };
}
