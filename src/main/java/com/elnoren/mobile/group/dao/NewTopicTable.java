/*
 * Declares the newTopic table's schema for the TableSchema and DaoHelper code: the table name, 25
 * column names and a matching array of SQL types. Its columns hold topic and note text, images,
 * attachments, tags, timestamps and state flags. On upgrade, the table is dropped and recreated
 * when the new database version is 40 or lower, which discards its rows; for any later version it
 * is left untouched.
 */
package com.elnoren.mobile.group.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class NewTopicTable extends TableSchema {
    public static final String TABLE_NAME = "newTopic";
    public static final String UID = "uid";
    public static final String GROUP_ID = "groupId";

    /**
     * 标题
     */
    public static final String TOPIC_TITLE = "topicTitle";
    public static final String TOPIC_CONTENT = "topicContent";
    /**
     * 图片地址
     */
    public static final String SELECT_IMG = "selectImg";
    public static final String GROUP_BBS_ID = "groupBBSId";
    /**
     * 附件
     */
    public static final String ATTACHMENTS = "attachments";
    public static final String TEMP_ATTACHMENT = "temp_attachment";

    public static final String UUID = "uuid";
    public static final String IS_NORMAL_SAVE = "is_normal_save";
    public static final String RTF_CONTENT = "rtf_content";
    public static final String IS_RTF = "isrtf";
    public static final String FOR_ID = "fordid";
    /**
     * 标签
     */
    public static final String TAGS = "tags";
    public static final String CHAPTER_ID = "chapterId";

    /**
     * 摘要
     */
    public static final String DESCRIBES = "describes";

    public static final String CREATE_TIME = "createtime";
    public static final String UPDATE_TIME = "updatetime";
    public static final String NOTE_CONTENT = "noteContent";
    public static final String IS_EDIT = "isEdit";

    public static final String FOLDER_UUID = "folder_uuid";
    public static final String TOPIC_LABEL = "topicLabel";
    public static final String TOPIC_SYNC = "topicSync";
    public static final String TOPIC_STATE = "topicState";
    /**
     * 图片集合
     */
    public static final String CONTENT_IMGS = "content_imgs";

    /**
     * COLUMNS and COLUMN_TYPES are parallel arrays: entry i of COLUMN_TYPES is the type of entry i
     * of COLUMNS, and both hold 25 entries. A column added to one array must go in at the same
     * position in the other. For example, index 9 is IS_NORMAL_SAVE with " integer" and index 16
     * is CREATE_TIME with " integer".
     */
    public static final String COLUMNS[] = {UID, GROUP_ID, TOPIC_TITLE, TOPIC_CONTENT, SELECT_IMG,
            GROUP_BBS_ID, ATTACHMENTS, TEMP_ATTACHMENT, UUID, IS_NORMAL_SAVE, RTF_CONTENT, IS_RTF, FOR_ID,
            TAGS, CHAPTER_ID, DESCRIBES, CREATE_TIME, UPDATE_TIME,
            NOTE_CONTENT, IS_EDIT,FOLDER_UUID,TOPIC_LABEL,TOPIC_SYNC,TOPIC_STATE,CONTENT_IMGS};

    /**
     * Only text and integer are used, and every entry begins with a space.
     */
    public static final String COLUMN_TYPES[] = {" text", " text", " text", " text", " text", " text", " text",
            " text", " text", " integer", " text", " integer", " text", " text", " text", " text", " integer",
            " integer", " text", " integer", " text", " text", " integer", " integer", " text"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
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
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The check looks only at newVersion. Any upgrade to version 40 or lower drops the table,
        // rebuilds it from COLUMNS without its rows, and returns true. For example, 39 to 40
        // rebuilds, while 40 to 41 returns false and changes nothing.
        if (newVersion <= 40) {
            DaoHelper.dropTable(db, TABLE_NAME);
            DaoHelper.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }
}
