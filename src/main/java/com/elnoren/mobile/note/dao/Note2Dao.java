/*
 * Declares the note2 table. It holds the table name, one constant per column, an ordered column
 * list and a type list with one entry per column, and the TableSchema overrides return these.
 * NoteDao's upgrade copies old note rows into this table with Note2Dao.COLUMNS as the target list.
 * NoteDraftDao2 and NoteHisDao extend this class to reuse its column constants for their own
 * tables. The two arrays line up one to one, 33 entries each, so a new column has to be added at
 * the same position in both.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableSchema;

/**
 * Static fields are not overridden, so a subclass that targets another table must override
 * getTableName, getColumns and getUniqueColumns together; otherwise the inherited methods keep
 * returning note2's name and arrays.
 */
public class Note2Dao extends TableSchema {
    /**
     * The constants from here to COLUMN_HEJI_CID, and the three after them, appear in COLUMNS
     * after the first sixteen entries, and none of them is declared in NoteDao.
     */
    public static final String COLUMN_ACTION="action";
    public static final String COLUMN_IS_NORMAL_SAVE="is_normal_save";
    public static final String COLUMN_RESOURCES_TYPE="resourcesType";
    public static final String COLUMN_RESOURCES_ID="resourcesId";
    public static final String COLUMN_EXTENSION="extension";
    public static final String COLUMN_CATEGORY="category";
    public static final String COLUMN_ATTACH_TITLES="attachTitles";
    public static final String COLUMN_HEJI_CID="heji_cid";
    //标记笔记是否来自网盘
    public static final String COLUMN_COOP_RESOURCE="coopResource";

    //是否是全新的笔记
    public static final String COLUMN_IS_NEW_NOTE="isNewNote";

    //是否是封面笔记
    public static final String COLUMN_IS_COVER="isCover";

    public static final String TABLE_NAME = "note2";

    //主键
    public static final String COLUMN_ID = "id";

    //note local id
    public static final String COLUMN_LOCAL_ID = "local_id";

    public static final String COLUMN_USER_ID = "user_id";

    //所属笔记本local id
    public static final String COLUMN_NOTEBOOK_LOCAL_ID = "notebook_local_id";

    //内容
    public static final String COLUMN_CONTENT = "content";

    //创建时间
    public static final String COLUMN_CREATE_TIME = "create_time";

    //标题
    public static final String COLUMN_TITLE = "title";

    //同步状态（0：同步正常 >0 待同步）
    public static final String COLUMN_VERSION_CODE = "version_code";

    //是否置顶
    public static final String COLUMN_STICK = "stick";

    //笔记类型（0：普通笔记 1：共享笔记 2：作品评阅 3：分组上传作品评阅 4.标注笔记 6：PDF笔记）
    public static final String COLUMN_TYPE = "type";

    //编辑状态（0.新建 1.更新 2.删除）
    public static final String COLUMN_EDIT_STATUS = "edit_status";

    //修改日期
    public static final String COLUMN_UPDATE_TIME = "update_time";

    //引用课程
    public static final String COLUMN_QUOTE_INFO = "quoteInfo";

    public static final String COLUMN_TRANS_INFO = "transInfo";

    //笔记附件
    public static final String COLUMN_ATTACHMENT="attachment";

    public static final String COLUMN_SORT="sort";

    //富文本图片上传好了的数据
    public static final String COLUMN_PICTURE_UPLOADED="picture_uploaded";
    //用于保存从网盘选取过来的引用文件
    public static final String COLUMN_TEMP_ATTACHMENT="temp_attachment";

    //笔记关联Id
    public static final String COLUMN_RELATION_ID  = "relation_id";

    //用来区分笔记的标记，1代表笔记正常，其它代表笔记是新建笔记
    public static final String COLUMN_TAG="tag";

    //新建笔记的array id
    public static final String COLUMN_EDITOR_DATA_ID="editor_data_id";

    //新建笔记格式是 1:rtf  0:html
    public static final String COLUMN_IS_RTF="is_rtf";

    /**
     * The first sixteen entries equal NoteDao.COLUMNS name for name and in the same order, and
     * seventeen note2-only columns follow, for 33 in all.
     */
    public static final String[] COLUMNS = new String[]{COLUMN_ID,COLUMN_TITLE, COLUMN_LOCAL_ID, COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_CONTENT, COLUMN_VERSION_CODE, COLUMN_EDIT_STATUS, COLUMN_STICK, COLUMN_TYPE,
            COLUMN_USER_ID, COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME, COLUMN_QUOTE_INFO, COLUMN_TRANS_INFO,
            COLUMN_ATTACHMENT, COLUMN_SORT,COLUMN_PICTURE_UPLOADED,COLUMN_TEMP_ATTACHMENT,COLUMN_RELATION_ID,COLUMN_TAG,COLUMN_EDITOR_DATA_ID,COLUMN_IS_RTF,COLUMN_ACTION,COLUMN_IS_NORMAL_SAVE,COLUMN_RESOURCES_TYPE,COLUMN_RESOURCES_ID,COLUMN_EXTENSION,COLUMN_CATEGORY, COLUMN_ATTACH_TITLES,COLUMN_HEJI_CID,COLUMN_COOP_RESOURCE, COLUMN_IS_NEW_NOTE, COLUMN_IS_COVER};
    /**
     * Each entry is the type for the COLUMNS entry at the same index, written with a leading
     * space. For example, index 15 is sort and pairs with " text", while index 16,
     * picture_uploaded, pairs with " integer".
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer"," text", " text",
            " text", " text",
            " integer", " integer"," integer",
            " integer"," text"," integer", " integer", " text",
            " text", " text", " text", " integer"," text"," text"," text"," text"," integer"," integer"," integer"," integer"," text",
            " text"," integer"," text"," text"," text"," integer", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Returns the type array, not a list of column names; it has the same length as getColumns().
     */
    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        // No indexes are declared for note2.
        return null;
    }

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The upgrade decision is left wholly to TableSchema; rows reach note2 through
        // NoteDao.shouldUpgrade, not through this method.
        return super.shouldUpgrade(db, oldVersion, newVersion);
    }

}
