/*
 * Describes the note_his table on top of Note2Dao's column constants and adds thread_info,
 * note_uuid, note_delete and is_sync. Only the table name, column list and type list are
 * overridden, so getIndexColumns (null) and shouldUpgrade (deferring to TableSchema) come from
 * Note2Dao.
 */
package com.elnoren.mobile.note.dao;

public class NoteHisDao extends  Note2Dao{
    public static final String TABLE_NAME3 = "note_his";

    public static final String COLUMN_THREAD_INFO = "thread_info";
    //note uuid
    public static final String COLUMN_NOTE_UUID = "note_uuid";

    //note delete mark
    public static final String COLUMN_NOTE_DELETE = "note_delete";

    //is synchronized
    public static final String COLUMN_IS_SYNC = "is_sync";

    /**
     * Because this array is COLUMNS2, NoteHisDao.COLUMNS still resolves to Note2Dao's 33-entry
     * list. note_his's 37 columns are available only from this array or from getColumns().
     */
    public static final String[] COLUMNS2 = new String[]{COLUMN_ID, COLUMN_NOTE_UUID, COLUMN_TITLE, COLUMN_LOCAL_ID, COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_CONTENT, COLUMN_VERSION_CODE, COLUMN_EDIT_STATUS, COLUMN_STICK, COLUMN_TYPE, COLUMN_USER_ID,
            COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME, COLUMN_QUOTE_INFO, COLUMN_TRANS_INFO, COLUMN_ATTACHMENT, COLUMN_SORT,
            COLUMN_PICTURE_UPLOADED, COLUMN_TEMP_ATTACHMENT, COLUMN_RELATION_ID, COLUMN_THREAD_INFO,COLUMN_TAG,
            COLUMN_EDITOR_DATA_ID,COLUMN_IS_RTF, COLUMN_ACTION,COLUMN_IS_NORMAL_SAVE,COLUMN_RESOURCES_TYPE,COLUMN_RESOURCES_ID,COLUMN_EXTENSION,COLUMN_CATEGORY, COLUMN_NOTE_DELETE, COLUMN_IS_SYNC, COLUMN_ATTACH_TITLES,COLUMN_HEJI_CID,COLUMN_COOP_RESOURCE, COLUMN_IS_NEW_NOTE, COLUMN_IS_COVER};
    /**
     * One type per COLUMNS2 index. For example, thread_info at index 20 is " text", and is_rtf at
     * index 23 is " integer".
     */
    public static final String[] COLUMN_TYPES3 = new String[]{" integer", " text", " text",
            " text", " text",
            " text", " integer", " integer",
            " integer", " integer", " text", " integer", " integer",
            " text", " text", " text", " text", " integer",
            " text", " text", " text", " text", " text",
            " integer", " integer", " integer", " integer", " text"," text",
            " integer", " integer", " integer", " text", " text", " text", " integer", " integer"};

    @Override
    public String[] getColumns() {
        return COLUMNS2;
    }
    @Override
    public String getTableName() {
        return TABLE_NAME3;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES3;
    }
}
