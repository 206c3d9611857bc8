/*
 * Describes the SQLite table notice_oper_info as twelve column names and twelve type strings
 * paired by index and returned through the TableSchema getters. It carries the same redDot and
 * foldTag names that ListNoticeInfo fills in on upgrade, but it has no upgrade step of its own.
 */
package notice.db;

import com.elnoren.core.dao.TableSchema;

public class NoticeOperInfo2 extends TableSchema {
    public static final String tableName = "notice_oper_info";
    public static final String puidColumn = "puid";
    public static final String idColumn = "id";
    public static final String statusColumn = "status";
    public static final String insertTimeColumn = "insert_time";
    public static final String sidColumn = "sid";
    public static final String topColumn = "top";
    public static final String isreadColumn = "isread";
    public static final String folderIdColumn = "folderId";
    public static final String sendTagColumn = "sendTag";
    public static final String redDotColumn = "redDot";
    public static final String foldIdColumn = "foldId";
    public static final String foldTagColumn = "foldTag";
    /**
     * sid, at index 4, is the only column paired with " text"; the rest are integer.
     */
    public static final String[] columnNames = {puidColumn, idColumn, statusColumn, insertTimeColumn, sidColumn, topColumn,
            isreadColumn, folderIdColumn, sendTagColumn, redDotColumn,foldIdColumn,foldTagColumn};
    public static final String[] columnTypes = {" integer", " integer", " integer", " integer",
            " text", " integer", " integer", " integer", " integer", " integer", " integer", " integer"};

    public NoticeOperInfo2() {

    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    /**
     * Returns the type array in column order.
     */
    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }

    /**
     * Returns null rather than an empty array.
     */
    @Override
    public String[] getIndexColumns() {
        return null;
    }
}
