/*
 * Declares the threadlog table: id, msg, puid and create_time with index-aligned types. It
 * declares no indexes, and its upgrade hook always returns false.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableSchema;

public class ThreadLogDao2 extends TableSchema {
    public static final String TABLE_NAME = "threadlog";

    //主键
    public static final String COLUMN_ID = "id";

    //消息
    public static final String COLUMN_MSG = "msg";

    //puid  -->  消息所在的分组ID。例如p_100_0_0
    public static final String COLUMN_PUID = "puid";

    //创建时间
    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_MSG,
            COLUMN_PUID, COLUMN_CREATE_TIME};
    /**
     * Unlike the note and notebook tables, id here is declared " text", and create_time is the
     * only " integer" column.
     */
    public static final String[] COLUMN_TYPES = new String[]{" text", " text",
            " text", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
