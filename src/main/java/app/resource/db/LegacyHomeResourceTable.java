/*
 * Describes the `tb_home_resource` table to the DAO layer using three parallel arrays: names, SQL
 * types and column defaults. Rows are keyed by user, catalogue id and resource key, and each holds
 * a JSON text column plus four integer columns. This class does not override the upgrade hook.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

public class LegacyHomeResourceTable extends TableSchema {
    public static final String tableName = "tb_home_resource";
    public static final String userIdColumn     = "user_id";
    public static final String cataIdColumn     = "cataid";
    public static final String resourceKeyColumn= "resource_key";
    public static final String resourceJsonColumn = "resource_json";
    public static final String updateTimeColumn = "update_time";
    public static final String topSignColumn = "top_sign";
    public static final String orderNumberColumn = "order_number";
    public static final String recordCountColumn = "record_count";

    /**
     * Eight names, matched by position with `columnTypes` and `columnDefaults`. The trailing comma
     * is legal in a Java array initializer and adds no element.
     */
    public static final String[] columnNames = new String[]{
            userIdColumn,
            cataIdColumn,
            resourceKeyColumn,
            resourceJsonColumn,
            updateTimeColumn,
            topSignColumn,
            orderNumberColumn,
            recordCountColumn,
    };
    /**
     * The first four columns are text and the last four are integer, in the same order as
     * `columnNames`.
     */
    public static final String[] columnTypes = new String[]{
            " text",//userIdColumn
            " text",//cataIdColumn
            " text",//resourceKeyColumn
            " text",//resourceJsonColumn
            " integer",//updateTimeColumn
            " integer",//topSignColumn
            " integer",//orderNumberColumn
            " integer",//recordCountColumn
    };
    /**
     * Each integer column carries an SQL " DEFAULT 0" clause, so a row inserted without them reads
     * 0; the text columns have blank entries. The C-style `columnDefaults[]` declaration is the
     * same type as `String[]`.
     */
    public static final String columnDefaults[] = new String[]{
            " ",//userIdColumn
            " ",//cataIdColumn
            " ",//resourceKeyColumn
            " ",//resourceJsonColumn
            " DEFAULT 0",//updateTimeColumn
            " DEFAULT 0",//topSignColumn
            " DEFAULT 0",//orderNumberColumn
            " DEFAULT 0",//recordCountColumn
    };


    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getIndexColumns() {
        return columnDefaults;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }
}
