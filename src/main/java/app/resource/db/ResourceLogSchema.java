/*
 * Defines the resource log table for the shared schema helper. It holds the new table name
 * returned by getTableName, the legacy table name, and three parallel arrays in which index i of
 * columns, columnTypes and columnDefaults describes one column. ResourceLogDao passes an instance
 * to DaoHelper.createTable and reuses the column constants in its queries.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

public class ResourceLogSchema extends TableSchema {
    public static final String newTableName = "tb_new_resource_log";
    public static final String legacyTableName = "tb_resource_log";
    public static final String colUserId = "user_id";
    public static final String colCataId = "cataid";
    public static final String colResourceKey = "resource_key";
    public static final String colResourceJson = "resource_json";
    public static final String colUpdateTime = "update_time";
    public static final String colTopSign = "top_sign";
    public static final String colOrderNumber = "order_number";
    public static final String colRecordCount = "record_count";
    public static final String colShowInHp = "showInHp";

    public static final String colSpeTop = "speTop";

    /**
     * There are ten columns, and their order here must match columnTypes and columnDefaults entry
     * for entry.
     */
    public static final String[] columns = {
            colUserId,
            colCataId,
            colResourceKey,
            colResourceJson,
            colUpdateTime,
            colTopSign,
            colOrderNumber,
            colRecordCount,
            colShowInHp,
            colSpeTop
    };

    public static final String[] columnTypes = {
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer"
    };

    /**
     * The text columns carry no default, and every integer column, including showInHp and speTop,
     * defaults to 0.
     */
    public static final String[] columnDefaults = {
            " ",
            " ",
            " ",
            " ",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0"
    };

    @Override
    public String[] getColumns() {
        return columns;
    }


    @Override
    public String[] getIndexColumns() {
        return columnDefaults;
    }

    @Override
    public String getTableName() {
        return newTableName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }
}
