/*
 * Declares the search_history table schema: five column names with their SQL types, and no index
 * columns.
 */
package search;

import com.elnoren.core.dao.TableSchema;

public final class SearchHistoryTable extends TableSchema {

    public static final String TABLE_NAME = "search_history";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_COUNT = "count";
    public static final String KEY_SEARCH_TIME = "searchTime";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PUID = "puid";

    public static final String[] COLUMNS = new String[]{
            KEY_KEYWORD,
            KEY_COUNT,
            KEY_SEARCH_TIME,
            KEY_TYPE,
            KEY_PUID
    };

    /**
     * COLUMN_TYPES[i] is the type of COLUMNS[i], so keyword and puid are text while count,
     * searchTime and type are integers; the two arrays must keep the same length and order.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text", " integer", " integer", " integer", " text"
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
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        // Returns null, so no index columns are declared for this table.
        return null;
    }
}
