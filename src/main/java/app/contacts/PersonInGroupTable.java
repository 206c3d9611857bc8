/*
 * Declares the schema for persons listed in a group as parallel name and type arrays. The table
 * takes no index columns. Many of its columns match the contact person table, but not all of them.
 */
package app.contacts;

import com.elnoren.core.dao.TableSchema;

public class PersonInGroupTable extends TableSchema {
    public static final String TABLE_NAME = "PersonInGroup";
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
    /**
     * Together with eachother, this column appears here but not in ContactPersonInfoTable. That
     * table instead has dept_id, unitFid, ppath, role and description.
     */
    public static final String COLUMN_GID = "gid";
    public static final String COLUMN_EACHOTHER = "eachother";

    /**
     * Holds 26 names. From rights onward the positions differ from ContactPersonInfoTable: rights
     * sits at 14 here but at 15 there. Do not copy type entries across the two tables by index.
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
            COLUMN_GID,
            COLUMN_EACHOTHER,
    };
    /**
     * Paired with COLUMNS by position. Integer types sit at 0 (id), 8 (cata), 16 to 18 (type, sex,
     * status), 20 to 22 (topsign, insertTime, attentionTime) and 25 (eachother). gid at 24 is
     * text, and every remaining column is text.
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
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " integer",
            " text",
            " text",
            " integer",
    };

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
