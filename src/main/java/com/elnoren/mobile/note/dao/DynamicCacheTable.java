/*
 * Describes the "dynamic_cache" SQLite table to the TableSchema base class: the table name, five
 * column names, and a parallel array that gives each column its SQL type.
 */
package com.elnoren.mobile.note.dao;

import com.elnoren.core.dao.TableSchema;

public class DynamicCacheTable extends TableSchema {
    public final static String TABLE_NAME = "dynamic_cache";

    public final static String DYNAMIC_TYPE = "dynamic_type";
    public final static String GROUP_ID = "group_id";
    public final static String PAGE = "page";
    public final static String CACHE_CONTENT = "cache_content";
    public final static String PUIDS = "puids";

    /**
     * COLUMN_TYPES pairs with this array by index, so dynamic_type and page are integer columns
     * and group_id, cache_content and puids are text. A new column needs its type added at the
     * same position in COLUMN_TYPES.
     */
    public final static String[] COLUMNS = new String[]{
            DYNAMIC_TYPE,
            GROUP_ID,
            PAGE,
            CACHE_CONTENT,
            PUIDS
    };

    public final static String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " integer",
            " text",
            " text",
    };
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }
}
