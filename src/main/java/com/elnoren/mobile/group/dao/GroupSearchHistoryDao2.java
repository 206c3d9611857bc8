/*
 * Describes the group_search_history table for the TableSchema base: its name, three columns
 * (keyword, count, searchTime) and their SQL types, with null returned for the index columns.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

/* 课程(班级)搜索历史*/
public final class GroupSearchHistoryDao2 extends TableSchema {

    public static final String TABLE_NAME = "group_search_history";

    public static final String KEYWORD = "keyword";

    public static final String COUNT="count";

    public static final String SEARCH_TIME = "searchTime";

    public static final String[] COLUMNS = new String[] {
            KEYWORD,
            COUNT,
            SEARCH_TIME};

    /**
     * Types pair with COLUMNS by position, so keyword is text while count and searchTime are
     * integer; a new column needs an entry at the same index in both arrays.
     */
    public static final String[] COLUMN_TYPES = new String[] {
            " text",
            " integer",
            " integer"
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
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }
}
