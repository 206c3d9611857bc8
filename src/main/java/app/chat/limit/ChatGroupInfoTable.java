/*
 * Declares the ChatGroupInfo table for TableSchema: an id, a members text column and an integer
 * members_size, returned through the getters with no index columns.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class ChatGroupInfoTable extends TableSchema {

	public static final String TABLE_NAME = "ChatGroupInfo";

	public static final String COL_ID = "id";
	public static final String COL_MEMBERS = "members";
	public static final String COL_MEMBERS_SIZE = "members_size";

	public static final String[] COLUMNS = new String[] {
		COL_ID, COL_MEMBERS, COL_MEMBERS_SIZE
	};

	/**
	 * Must keep the same length and order as COLUMNS; members_size is the one integer column.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
		" text", " text", " integer"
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
