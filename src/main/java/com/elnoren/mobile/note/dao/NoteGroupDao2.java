/*
 * Declares the note_group table, with four columns that tie a notebook puid to a group id and
 * name. The types line up with the columns by index, no indexes are declared, and the upgrade hook
 * always returns false without touching the database.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableSchema;

public class NoteGroupDao2 extends TableSchema {
    public static final String TABLE_NAME = "note_group";

    //主键
    public static final String COLUMN_ID = "id";

    //对应笔记本编号
    public static final String COLUMN_PUID = "puid";

    //分组编号
    public static final String COLUMN_GROUP_ID = "group_id";

    //分组名称
    public static final String COLUMN_NAME = "name";

    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_PUID, COLUMN_GROUP_ID, COLUMN_NAME};
    /**
     * id pairs with " integer", and puid, group_id and name pair with " text".
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text",
            " text", " text"};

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
