/*
 * Describes the SQLite table list_noticefolder as eleven column names with eleven parallel type
 * strings, returned through the TableSchema getters. Index i of one array pairs with index i of
 * the other.
 */
package notice.db;

import com.elnoren.core.dao.TableSchema;

public class NoticeFolderList extends TableSchema {
    public static final String tableName = "list_noticefolder";
    public static final String puidColumn = "puid";
    public static final String folderIdColumn = "folderId";
    public static final String createrPuidColumn = "createrPuid";
    public static final String folderTopColumn = "folderTop";//是否置顶
    public static final String folderNameColumn = "folderName";
    public static final String noticeCountColumn = "noticeCount";
    public static final String folderOrderColumn = "folderOrder";
    public static final String folderUuidColumn = "folderUuid";
    public static final String unreadCountColumn = "unreadCount";
    public static final String folderPidColumn = "folderPid";
    public static final String sendFolderColumn = "sendFolder";
    /**
     * folderName at index 4 and folderUuid at index 7 line up with the only " text" entries. The
     * other nine columns are integer.
     */
    public static final String[] columnNames = {puidColumn, folderIdColumn, createrPuidColumn, folderTopColumn, folderNameColumn, noticeCountColumn, folderOrderColumn, folderUuidColumn, unreadCountColumn, folderPidColumn, sendFolderColumn};
    public static final String[] columnTypes = {" integer", " integer", " integer", " integer",
            " text", " integer", " integer", " text", " integer", " integer", " integer"};

    public NoticeFolderList() {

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
     * Returns the type array, not a list of unique column names.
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
