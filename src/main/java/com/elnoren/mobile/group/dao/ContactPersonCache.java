/*
 * Declares the netInGroupInfo table for the shared TableSchema base. It has four text columns, and
 * their names and types come back as two arrays that line up by position.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

public class ContactPersonCache extends TableSchema {

    public static final String tableName = "netInGroupInfo";
    /**
     * The row mappers in this package read group_type, group_id, puids and cache_content by these
     * same names.
     */
    public static final String groupTypeColumn = "group_type";
    public static final String groupIdColumn = "group_id";
    public static final String cacheContentColumn = "cache_content";
    public static final String puidsColumn = "puids";

    /**
     * Kept in the same order as columnTypes, so each position in one array pairs with the same
     * position in the other.
     */
    public static final String[] columns = {groupTypeColumn, groupIdColumn, cacheContentColumn, puidsColumn};
    public static final String[] columnTypes = {" text", " text", " text",
            " text"};

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getIndexColumns() {
        // Callers of getIndexColumns must cope with a null array rather than an empty one.
        return null;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
