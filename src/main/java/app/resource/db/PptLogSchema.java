/*
 * Describes the ppt_log table that ClassOptionLogDao passes to DaoHelper.createTable. It declares
 * four columns with types paired by position and declares no index columns.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

public class PptLogSchema extends TableSchema {

    public static final String tableName = "ppt_log";
    public static final String columnUserId = "userId";
    public static final String columnUniqueId = "uniqueId";
    public static final String columnLogData = "log_data";
    public static final String columnInsertTime = "insert_time";
    /**
     * columnNames and columnTypes are paired by position, so insert_time is the integer column.
     * Reordering one array requires reordering the other the same way.
     */
    public static String[] columnNames = new String[]{"userId", "uniqueId", "log_data", "insert_time"};
    public static final String[] columnTypes = {" text", " text", " text", " integer"};

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String[] getIndexColumns() {
        // Returning null declares no index columns for this table.
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
