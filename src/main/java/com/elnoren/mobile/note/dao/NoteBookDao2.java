/*
 * Describes the older note_book notebook table and migrates it according to the stored version.
 * Depending on oldVersion, the upgrade hook either calls DaoHelper to rename and recreate the
 * table, or resets the friend-visibility fields, or moves every row into note_book2 and then
 * empties note_book. A database at version 39 to 41 gets both the reset and the move, in that
 * order, so the reset values are the ones copied. The move relies on NoteBook2Dao, whose first
 * seventeen columns match this table, and on DaoHelper to read column names and copy rows.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class NoteBookDao2 extends TableSchema {
    public static final String TABLE_NAME = "note_book";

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

    /**
     * The list has 17 columns, equal to the first 17 of NoteBook2Dao.COLUMNS in name, order and
     * type.
     */
    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_LOCAL_ID, COLUMN_P_CID,
            COLUMN_NAME, COLUMN_INTRODUCE,
            COLUMN_FRIENDS_GROUP_ID, COLUMN_CIRCLE_GROUP_IDS, COLUMN_GROUP_INFOS,
            COLUMN_VERSION_CODE, COLUMN_EDIT_STATUS,
            COLUMN_OPEN, COLUMN_STICK, COLUMN_USER_ID, COLUMN_SORT, COLUMN_LEVEL, COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME};
    /**
     * The type list has one entry per COLUMNS index. For example, version_code at index 8 and
     * edit_status at index 9 are " integer", and sort at index 13 is " text".
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer", " text",
            " text", " text",
            " text", " text",
            " text", " text", " integer", " integer",
            " integer", " integer", " text", " text", " integer",
            " integer",
            " integer"};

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
    public boolean shouldUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // With oldVersion below 25, for example 20, only the rename and create calls run, and the
        // method returns true at once, so neither the reset nor the note_book2 move happens.
        if (oldVersion < 25) {
            DaoHelper.renameTable(db, getTableName());
            DaoHelper.createNewTable(db, NoteBookDao2.this, getTableName());
            return true;
        }
        // Only oldVersion 39, 40 and 41 reach this branch. It sets open to 0 and friends_groupid
        // to an empty string on every row whose friends_groupid is not null.
        if (oldVersion > 38 && oldVersion < 42) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_OPEN, 0);
            cv.put(COLUMN_FRIENDS_GROUP_ID, "");
            // db is declared as SQLiteDatabase, so the instanceof test holds for any non-null db,
            // and the update runs through NBSSQLiteInstrumentation.
            if (!(db instanceof SQLiteDatabase)) {
                // SQLite column names are case-insensitive, so the upper-case FRIENDS_GROUPID in
                // the where clause matches the friends_groupid column.
                db.update(NoteBookDao2.TABLE_NAME, cv, "FRIENDS_GROUPID is not null", null);
            } else {
                NBSSQLiteInstrumentation.update(db, NoteBookDao2.TABLE_NAME, cv, "FRIENDS_GROUPID is not null", null);
            }
        }
        // This step runs on the calling thread, so it finishes before shouldUpgrade returns false.
        // Callers can assume note_book2 is filled when the upgrade call ends.
        if (oldVersion < 65) {
            //将旧表数据迁移到新表后清空旧表
            new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    // preRunMethod and sufRunMethod bracket the body, but not in a finally block,
                    // so if any step in between throws, sufRunMethod is skipped.
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Every row already in note_book2 is deleted before the copy, so no earlier
                    // note_book2 rows remain after the migration.
                    if (!(db instanceof SQLiteDatabase)) {
                        db.delete(NoteBook2Dao.TABLE_NAME, null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, NoteBook2Dao.TABLE_NAME, null, null);
                    }

                    // The source list is the set of column names note_book has in the database,
                    // not this class's COLUMNS, and NoteBook2Dao.COLUMNS is the target list.
                    String[] commonFroms = DaoHelper.getColumnNames(db, NoteBookDao2.TABLE_NAME);
                    DaoHelper.copyTableData(db, NoteBook2Dao.TABLE_NAME, NoteBookDao2.this.getTableName(), commonFroms, NoteBook2Dao.COLUMNS);

                    // note_book is emptied only after copyTableData returns, so if the copy
                    // throws, the old rows are still there.
                    if (!(db instanceof SQLiteDatabase)) {
                        db.delete(NoteBookDao2.this.getTableName(), null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, NoteBookDao2.this.getTableName(), null, null);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }.run();
        }
        // Every path past the oldVersion < 25 check returns false, including oldVersion 65 or
        // above, for which no branch runs.
        return false;
    }
}
