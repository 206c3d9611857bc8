/*
 * Declares the table linking persons to departments. It has seven columns with their types, and
 * its index list is empty.
 */
package app.contacts;

import com.elnoren.core.dao.TableSchema;

public class PersonsDeptsTable extends TableSchema {
    public static final String TABLE_NAME = "persons_depts";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_DEPTID = "deptid";
    public static final String COLUMN_FID = "fid";
    public static final String COLUMN_ROOT_DEPTID = "rootDeptid";
    public static final String COLUMN_PPATH = "ppath";
    public static final String COLUMN_UNIT_FID = "unitFid";

    public static final String[] COLUMNS = {
            COLUMN_PUID,
            COLUMN_UID,
            COLUMN_DEPTID,
            COLUMN_FID,
            COLUMN_ROOT_DEPTID,
            COLUMN_PPATH,
            COLUMN_UNIT_FID,
    };

    /**
     * Paired with COLUMNS by position. puid, uid, ppath and unitFid are text, while deptid, fid
     * and rootDeptid are integer. fid is integer here, although it is text in the other contact
     * tables.
     */
    public static final String[] COLUMN_TYPES = {
        " text",
        " text",
        " integer",
        " integer",
        " integer",
        " text",
        " text"
    };


    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        // Returns an empty array where the other tables in this package return null.
        return new String[0];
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
