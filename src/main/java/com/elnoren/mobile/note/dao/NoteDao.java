/*
 * Describes the older note table and moves its rows into note2 during an upgrade. If oldVersion is
 * below 25, DaoHelper renames and recreates the table and the method returns true. Otherwise, if
 * oldVersion is below 65, note2 is emptied and then filled from note, with note's live column
 * names as the source list and Note2Dao.COLUMNS as the target; note is emptied afterwards. All
 * sixteen columns declared here appear again, in the same order and with the same types, as the
 * first sixteen of Note2Dao.COLUMNS.
 */
package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class NoteDao extends TableSchema {

    public static final String TABLE_NAME = "note";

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

    /**
     * Sixteen columns, and Note2Dao.COLUMNS starts with these same sixteen.
     */
    public static final String[] COLUMNS = new String[]{COLUMN_ID,COLUMN_TITLE, COLUMN_LOCAL_ID, COLUMN_NOTEBOOK_LOCAL_ID,
            COLUMN_CONTENT, COLUMN_VERSION_CODE, COLUMN_EDIT_STATUS, COLUMN_STICK, COLUMN_TYPE,
            COLUMN_USER_ID, COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME, COLUMN_QUOTE_INFO, COLUMN_TRANS_INFO, COLUMN_ATTACHMENT, COLUMN_SORT};
    /**
     * One type per COLUMNS index. For example, version_code at index 5 is " integer", and user_id
     * at index 9 is " text".
     */
    public static final String[] COLUMN_TYPES = new String[]{" integer"," text", " text",
            " text", " text",
            " integer"," integer",
            " integer"," integer"," text", " integer", " integer",
            " text", " text", " text", " text"};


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
        // oldVersion 20, for example, only renames and recreates the table and returns true, so
        // the note2 migration below never runs for it.
        if(oldVersion<25){
            DaoHelper.renameTable(db,getTableName());
            DaoHelper.createNewTable(db,NoteDao.this,getTableName());
            return true;
        }
        // The copy runs on the calling thread before this method returns false, so note2 is
        // filled within the upgrade call.
        if (oldVersion < 65) {
            //将旧表数据迁移到新表后清空旧表
            new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    // sufRunMethod is not in a finally block, so an exception in the steps between
                    // skips it.
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Deletes every row note2 already holds, so no earlier note2 rows survive next
                    // to the copied ones.
                    if (!(db instanceof SQLiteDatabase)) {
                        db.delete(Note2Dao.TABLE_NAME, null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, Note2Dao.TABLE_NAME, null, null);
                    }

                    // The source names come from the note table as it exists in the database. The
                    // target is Note2Dao.COLUMNS, which has seventeen more entries than note
                    // declares.
                    String[] commonFroms = DaoHelper.getColumnNames(db, NoteDao.TABLE_NAME);
                    DaoHelper.copyTableData(db, Note2Dao.TABLE_NAME, NoteDao.this.getTableName(), commonFroms, Note2Dao.COLUMNS);

                    // note is cleared only after the copy returns, so a failing copy leaves the
                    // old rows in place.
                    if (!(db instanceof SQLiteDatabase)) {
                        db.delete(NoteDao.this.getTableName(), null, null);
                    } else {
                        NBSSQLiteInstrumentation.delete(db, NoteDao.this.getTableName(), null, null);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }.run();
        }
        // Returns false for any oldVersion of 25 or more, whether or not the migration ran;
        // oldVersion 70, for example, does nothing and returns false.
        return false;
    }
}
