/*
 * Describes the SQLite table notice_folder_oper_info as eight column names and eight type strings
 * matched by position, served through the TableSchema getters.
 */
package notice.db;

import com.elnoren.core.dao.TableSchema;

public class NoticeFolderOperInfo2 extends TableSchema {
    public static final String tableName = "notice_folder_oper_info";
    public static final String puidColumn = "puid";
    public static final String idColumn = "id";
    public static final String statusColumn = "status";
    public static final String insertTimeColumn = "insert_time";
    public static final String pidColumn = "pid";//父级id
    public static final String folderNameColumn = "folderName";//  文件夹名称
    public static final String topColumn = "top";//是否置顶
    public static final String folderOrderColumn = "folderOrder";// 排序
    /**
     * Only folderName, at index 5, pairs with " text"; all other columns are integer.
     */
    public static final String[] columnNames = {puidColumn, idColumn, statusColumn, insertTimeColumn, pidColumn, folderNameColumn, topColumn, folderOrderColumn};
    public static final String[] columnTypes = {" integer", " integer", " integer", " integer",
            " integer", " text", " integer", " integer"};

    public NoticeFolderOperInfo2() {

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
     * Returns columnTypes, the eight type strings, in the same order as getColumns().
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
