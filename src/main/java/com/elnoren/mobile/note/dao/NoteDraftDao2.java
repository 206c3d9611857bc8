/*
 * Describes the note_draft table by reusing Note2Dao's column constants and adding three
 * draft-only columns, with its own table name, column list and type list. Static fields are not
 * overridden, so the getTableName, getColumns and getUniqueColumns overrides are what make the
 * inherited TableSchema methods see note_draft instead of note2.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

public class NoteDraftDao2 extends Note2Dao {
    public static final String TABLE_NAME2 = "note_draft";

    //note uuid
    public static final String COLUMN_NOTE_UUID = "note_uuid";

    //note delete mark
    public static final String COLUMN_NOTE_DELETE = "note_delete";

    //is synchronized
    public static final String COLUMN_IS_SYNC = "is_sync";

    /**
     * Hides Note2Dao.COLUMNS. It has 36 columns: note2's 33 plus note_uuid, note_delete and
     * is_sync, in a different order.
     */
    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_NOTE_UUID, COLUMN_TITLE, COLUMN_LOCAL_ID, COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_CONTENT, COLUMN_VERSION_CODE, COLUMN_EDIT_STATUS, COLUMN_STICK, COLUMN_TYPE, COLUMN_USER_ID,
            COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME, COLUMN_QUOTE_INFO, COLUMN_TRANS_INFO, COLUMN_ATTACHMENT, COLUMN_SORT,COLUMN_PICTURE_UPLOADED,COLUMN_TEMP_ATTACHMENT,COLUMN_RELATION_ID,COLUMN_TAG,COLUMN_EDITOR_DATA_ID,COLUMN_IS_RTF,COLUMN_ACTION,COLUMN_IS_NORMAL_SAVE,COLUMN_RESOURCES_TYPE,COLUMN_RESOURCES_ID,COLUMN_EXTENSION, COLUMN_NOTE_DELETE, COLUMN_IS_SYNC,COLUMN_CATEGORY,COLUMN_ATTACH_TITLES,COLUMN_HEJI_CID,COLUMN_COOP_RESOURCE, COLUMN_IS_NEW_NOTE, COLUMN_IS_COVER};
    /**
     * One type per COLUMNS index. For example, note_uuid at index 1 is " text", and note_delete at
     * index 28 is " integer".
     */
    public static final String[] COLUMN_TYPES2 = new String[]{" integer", " text", " text",
            " text", " text",
            " text", " integer", " integer",
            " integer", " integer", " text", " integer", " integer",
            " text", " text", " text", " text"," integer"," text"," text"," text"," text"," integer",
            " integer"," integer"," integer"," text"," text", " integer",
            " integer", " integer"," text"," text"," text"," integer", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME2;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES2;
    }

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Always returns false without calling TableSchema, unlike Note2Dao; getIndexColumns is
        // inherited from Note2Dao and returns null.
        return false;
    }
}
