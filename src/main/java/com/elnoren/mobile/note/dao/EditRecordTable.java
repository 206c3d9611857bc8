/*
 * Describes the edit_record SQLite table: its name, five columns with their SQL types in a
 * parallel array, and an upgrade check that returns false for every version pair.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableSchema;

public class EditRecordTable extends TableSchema {
    public final static String TABLE_NAME = "edit_record";

    public final static String ID = "id";
    public final static String LOCAL_ID = "local_id";
    public final static String TYPE_COLUMN = "TYPE";
    public final static String USER_PUID = "user_puid";
    public final static String CREATE_TIME = "create_time";

    /**
     * COLUMN_TYPES matches this array by index, so id, TYPE and create_time are integer columns
     * and local_id and user_puid are text. EditRecordDao reads and writes every column here except
     * id.
     */
    public final static String[] COLUMNS = new String[]{
            ID,
            LOCAL_ID,
            TYPE_COLUMN,
            USER_PUID,
            CREATE_TIME
    };

    public final static String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " integer",
            " text",
            " integer",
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

    @Override
    public boolean shouldUpgrade(SQLiteDatabase database, int oldVersion, int upgradeVersion) {
        return false;
    }
}
