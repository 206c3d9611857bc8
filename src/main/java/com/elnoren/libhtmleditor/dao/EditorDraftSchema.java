/*
 * Reuses every column and type string of EditorDataSchema for a separate draft table, changing
 * only the table name and always reporting that no upgrade is needed.
 */
package com.elnoren.libhtmleditor.dao;

import android.database.sqlite.SQLiteDatabase;

public class EditorDraftSchema extends EditorDataSchema {
    public static final String DRAFT_TABLE_NAME = "EditorDataDraft";

    @Override
    public String getTableName() {
        return DRAFT_TABLE_NAME;
    }

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
