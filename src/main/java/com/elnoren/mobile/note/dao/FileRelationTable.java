/*
 * Describes the file_relation SQLite table: its name and six columns, each given the type text by
 * the parallel COLUMN_TYPES array.
 */
package com.elnoren.mobile.note.dao;

import com.elnoren.core.dao.TableSchema;

public class FileRelationTable extends TableSchema {
    public final static String TABLE_NAME = "file_relation";

    public final static String URL = "url";
    public final static String LOCAL_PATH = "local_path";
    public final static String LOCAL_URI = "local_uri";
    public final static String OBJECT_ID = "object_id";
    public final static String OBJECT_ID2 = "object_id2";
    public final static String FILE_TYPE = "file_type";

    /**
     * COLUMN_TYPES pairs with this array by index and has six entries, all " text", so a new
     * column needs its type added at the same position. FileRelationDao stores crc in object_id
     * and objectid in object_id2.
     */
    public final static String[] COLUMNS = new String[]{
            URL,
            LOCAL_PATH,
            LOCAL_URI,
            OBJECT_ID,
            OBJECT_ID2,
            FILE_TYPE
    };

    public final static String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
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
