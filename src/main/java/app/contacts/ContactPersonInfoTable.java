/*
 * Declares the contact person table schema as parallel arrays of column names and column types.
 * The table takes no index columns. Upgrades from older schema versions drop and rebuild the
 * table.
 */
package app.contacts;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class ContactPersonInfoTable extends TableSchema {
    public static final String TABLE_NAME = "ContactPersonInfo";
    /**
     * Declared here, but no index columns are returned by getIndexColumns.
     */
    public static final String INDEX_ID_NAME = "INDEX_ID";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_FID = "fid";
    public static final String COLUMN_DXFID = "dxfid";
    public static final String COLUMN_PPFID = "ppfid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NICK = "nick";
    public static final String COLUMN_CATA = "cata";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_FULL_PINYIN = "fullpinyin";
    public static final String COLUMN_SIMPLE_PINYIN = "simplepinyin";
    public static final String COLUMN_DEPT = "dept";
    public static final String COLUMN_DEPT_ID = "dept_id";
    public static final String COLUMN_RIGHTS = "rights";
    public static final String COLUMN_PIC = "pic";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_SCHOOL_NAME = "schoolname";
    public static final String COLUMN_TOPSIGN = "topsign";
    public static final String COLUMN_INSERT_TIME = "insertTime";
    public static final String COLUMN_ATTENTION_TIME = "attentionTime";
    public static final String COLUMN_ALIAS = "alias";
    public static final String COLUMN_UNIT_FID = "unitFid";
    public static final String COLUMN_PPATH = "ppath";  // 部门路径
    public static final String COLUMN_ROLE = "role";  //用户角色
    public static final String COLUMN_DESCRIPTION = "description";  //用户签名


    /**
     * The order here fixes how COLUMN_TYPES is read. Adding, removing or moving a column needs the
     * matching change at the same position there. This array holds 29 names.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_UID,
            COLUMN_PUID,
            COLUMN_FID,
            COLUMN_DXFID,
            COLUMN_PPFID,
            COLUMN_NAME,
            COLUMN_NICK,
            COLUMN_CATA,
            COLUMN_PHONE,
            COLUMN_EMAIL,
            COLUMN_FULL_PINYIN,
            COLUMN_SIMPLE_PINYIN,
            COLUMN_DEPT,
            COLUMN_DEPT_ID,
            COLUMN_RIGHTS,
            COLUMN_PIC,
            COLUMN_TYPE,
            COLUMN_SEX,
            COLUMN_STATUS,
            COLUMN_SCHOOL_NAME,
            COLUMN_TOPSIGN,
            COLUMN_INSERT_TIME,
            COLUMN_ATTENTION_TIME,
            COLUMN_ALIAS,
            COLUMN_UNIT_FID,
            COLUMN_PPATH,
            COLUMN_ROLE,
            COLUMN_DESCRIPTION,
    };

    /**
     * Matched to COLUMNS by index. Position 0 (id), 8 (cata), 17 to 19 (type, sex, status) and 21
     * to 23 (topsign, insertTime, attentionTime) are integer, and every other column is text. For
     * example, dept_id at 14 stays text.
     */
    public static final String[] COLUMN_TYPES = {
        " integer",
        " text",
        " text",
        " text",
        " text",
        " text",
        " text",
        " text",
        " integer",
        " text",
        " text",
        " text",
        " text",
        " text",
        " text",
        " text",
        " text",
        " integer",
        " integer",
        " integer",
        " text",
        " integer",
        " integer",
        " integer",
        " text",
        " text",
        " text",
        " text",
        " text"
    };

    // 旧版本(<30)删除并重建表
    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The choice depends only on oldVersion. A database at version 29 is dropped and
        // recreated, and its rows are lost rather than migrated. A database at version 30 or later
        // returns false and keeps its data. Dropping first means the rebuilt table follows the
        // current COLUMNS and COLUMN_TYPES instead of the old layout.
        if (oldVersion < 30) {
            DaoHelper.dropTable(db, getTableName());
            DaoHelper.createTable(db, this, getTableName());
            return true;
        }
        return false;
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
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

}
