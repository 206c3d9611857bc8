/*
 * Declares the ConversationFolder table schema of eight columns, giving TableSchema its name,
 * column names and types. The getters return the shared static arrays themselves.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class ConversationFolderTable extends TableSchema{

	public static final String TABLE_NAME = "ConversationFolder";

	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_CREATE_TIME = "create_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_PID = "pid";
	public static final String COL_LEVEL="level";
	public static final String COL_IGNORED="ignored";
	public static final String COL_UID="uid";

	public static final String[] COLUMNS = new String[] {
			COL_ID,COL_NAME,COL_CREATE_TIME,COL_UPDATE_TIME,COL_PID,COL_LEVEL,COL_IGNORED,COL_UID
	};
	/**
	 * Matched to COLUMNS by index: create_time, update_time, level and ignored are integer and the
	 * rest are text. A new column has to be added to both arrays at the same position.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
			" text"," text"," integer"," integer"," text"," integer"," integer"," text"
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
