/*
 * Declares the ConversationItem table schema of eight columns for TableSchema. It only supplies
 * names and types, and leaves index columns null.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class ConversationItemTable extends TableSchema{

	public static final String TABLE_NAME = "ConversationItem";

	public static final String COL_ID = "id";
	public static final String COL_TYPE = "type";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_INSERT_TIME = "insert_time";
	/**
	 * These two names are camelCase while the time columns use snake_case, so queries must spell
	 * them exactly.
	 */
	public static final String COL_FOLDER_ID = "folderId";
	public static final String COL_IS_DEL_CONVERSATION= "isDelConversation";
	public static final String COL_STATUS = "status";
	public static final String COL_UID = "uid";

	public static final String[] COLUMNS = new String[] {
			COL_ID,COL_TYPE,COL_UPDATE_TIME,COL_INSERT_TIME,COL_FOLDER_ID,COL_IS_DEL_CONVERSATION,COL_STATUS,COL_UID
	};
	/**
	 * By position, type, the two time columns, isDelConversation and status are integer; id,
	 * folderId and uid are text.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
			" text"," integer"," integer"," integer"," text"," integer"," integer"," text"
	};

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }
}
