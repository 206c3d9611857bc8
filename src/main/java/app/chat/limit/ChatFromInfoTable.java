/*
 * Describes the ChatFromInfo table for the shared DAO layer as a TableSchema subclass. It holds
 * the table name and five column names with their SQL types, and the overridden getters hand these
 * back.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class ChatFromInfoTable extends TableSchema {

	public static final String TABLE_NAME = "ChatFromInfo";

	public static final String COL_MYPUID = "mypuid";
	public static final String COL_UID = "uid";
	public static final String COL_PUID = "puid";
	public static final String COL_TYPE = "type";
	public static final String COL_DATA_INFO = "data_info";

	public static final String[] COLUMNS = new String[] {
		COL_MYPUID, COL_UID, COL_PUID, COL_TYPE, COL_DATA_INFO
	};

	/**
	 * Parallel to COLUMNS by position, so the type at index 3, integer, belongs to the type
	 * column.
	 */
	public static final String[] COLUMN_TYPES = new String[] {
		" text", " text", " text"
		, " integer", " text"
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
