/*
 * Declares the note_book2 notebook table: its name, column constants, an ordered column list and
 * an index-aligned type list, which the TableSchema overrides return. NoteBookDao2's upgrade fills
 * this table from the older note_book table. It first deletes every row here, then copies with
 * NoteBook2Dao.COLUMNS as the target list. The first seventeen columns repeat note_book's columns
 * in the same order and with the same types, and the nine after them exist only in this table.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableSchema;

/**
 * 笔记本2
 */
public class NoteBook2Dao extends TableSchema {
    public static final String TABLE_NAME = "note_book2";

    //主键
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_LOCAL_ID = "local_id";

    //父笔记本本地唯一编号
    public static final String COLUMN_P_CID = "p_cid";

    //用户id
    public static final String COLUMN_USER_ID = "user_id";

    //笔记本名称
    public static final String COLUMN_NAME = "name";

    //笔记本描述
    public static final String COLUMN_INTRODUCE = "introduce";

    //同步状态（0：同步正常 >0 待同步）
    public static final String COLUMN_VERSION_CODE = "version_code";

    //编辑状态（0.新建 1.更新 2.删除）
    public static final String COLUMN_EDIT_STATUS = "edit_status";

    //是否对好友可见：默认不可见（1：可见，0：不可见）
    public static final String COLUMN_OPEN = "open";
    //可见好友分组编号
    public static final String COLUMN_FRIENDS_GROUP_ID = "friends_groupid";

    //是否置顶
    public static final String COLUMN_STICK = "stick";

    //排序时需要用到的辅助字段
    public static final String COLUMN_SORT = "sort";

    //同班圈分组编号
    public static final String COLUMN_CIRCLE_GROUP_IDS = "circle_groupids";

    public static final String COLUMN_GROUP_INFOS = "group_infos";

    //笔记本层级（0：用户笔记本,1:合集笔记本）
    public static final String COLUMN_LEVEL = "level";

    //创建时间
    public static final String COLUMN_CREATE_TIME = "create_time";

    //更新时间
    public static final String COLUMN_UPDATE_TIME = "update_time";

    //设置usersGroupId
    public static final String COLUMN_USERS_GROUP_ID = "usersGroupId";

    //设置合集里的deptids
    public static final String COLUMN_DEPT_IDS = "deptIds";

    //用来区分笔记本的标记 1代表创建的笔记本 2：合集模式
    public static final String COLUMN_TAG = "tag";

    //判断笔记本是否可以同步 1:可以 0:不可以
    public static final String COLUMN_CAN_SYNC = "canSync";

    //判断笔记本是否可以操作 1:可操作 0:不可操作
    public static final String COLUMN_OPERABLE = "operable";

    //判断笔记本是否可以展示 1:可以 0:不可以
    public static final String COLUMN_DISPLAYABLE = "displayable";

    //笔记本logo
    public static final String COLUMN_LOGO = "logo";

    //笔记本作者姓名
    public static final String COLUMN_AUTHOR_NAME = "authorName";

    //笔记本标签
    public static final String COLUMN_CATEGORY = "category";

    /**
     * The list has 26 columns. Entries 0 to 16 equal NoteBookDao2.COLUMNS exactly, and entries 17
     * to 25, usersGroupId through category, are not declared in note_book.
     */
    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_LOCAL_ID, COLUMN_P_CID,
            COLUMN_NAME, COLUMN_INTRODUCE,
            COLUMN_FRIENDS_GROUP_ID, COLUMN_CIRCLE_GROUP_IDS, COLUMN_GROUP_INFOS,
            COLUMN_VERSION_CODE, COLUMN_EDIT_STATUS,
            COLUMN_OPEN, COLUMN_STICK, COLUMN_USER_ID, COLUMN_SORT, COLUMN_LEVEL, COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME
            , COLUMN_USERS_GROUP_ID, COLUMN_DEPT_IDS, COLUMN_TAG, COLUMN_CAN_SYNC, COLUMN_OPERABLE, COLUMN_DISPLAYABLE
            , COLUMN_LOGO, COLUMN_AUTHOR_NAME, COLUMN_CATEGORY};
    /**
     * The type list has 26 entries, one per COLUMNS index. For example, user_id at index 12 and
     * sort at index 13 are " text", while level at index 14 is " integer".
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text",
            " text", " text",
            " text", " text",
            " text", " text", " integer", " integer",
            " integer", " integer", " text", " text", " integer",
            " integer",
            " integer", " text", " text", " text"
            , " integer", " integer", " integer"
            , " text", " text", " text"};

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
        // Returns the type array, which has the same length as getColumns().
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        // No indexes are declared for note_book2.
        return null;
    }


    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The decision is left to TableSchema; this table's rows arrive through
        // NoteBookDao2.shouldUpgrade.
        return super.shouldUpgrade(db, oldVersion, newVersion);
    }
}
