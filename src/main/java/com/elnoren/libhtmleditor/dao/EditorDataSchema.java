/*
 * Declares the EditorData table's name, column names and SQL type strings for the TableSchema
 * base, and supplies the column constants both DAOs use for reads and writes; EditorDraftSchema
 * inherits them for its draft table.
 */
package com.elnoren.libhtmleditor.dao;

import com.elnoren.core.dao.TableSchema;

public class EditorDataSchema extends TableSchema {
    public static final String TABLE_NAME = "EditorData";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DESCRIBE = "describe";
    public static final String COLUMN_IMG_LIST = "img_list";
    public static final String COLUMN_ATTACHMENT_LIST = "attachment_list";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";


    /**
     * Columns handed to the base through getColumns, with the two timestamp columns last.
     */
    public static final String[] columns = new String[]{COLUMN_ID, COLUMN_TITLE, COLUMN_CONTENT,
            COLUMN_DESCRIBE, COLUMN_IMG_LIST, COLUMN_ATTACHMENT_LIST, COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME};
    public static final String[] columnTypes = {
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer"
    };


    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getIndexColumns() {
        // Null: no index columns are declared for this table.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }
}
