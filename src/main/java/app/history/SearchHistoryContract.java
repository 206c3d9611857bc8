/*
 * Describes the search-history database: its file name, a version number, and the search_history
 * table as parallel arrays of column names and SQL types, which DatabaseManager turns into CREATE
 * and ALTER statements.
 */
package app.history;

import android.provider.BaseColumns;

/**
 * 搜索历史内容
 */
public class SearchHistoryContract {
	public static final String DATABASE_NAME = "scholarship.sqlite3";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Subclasses must return arrays of equal length whose entries pair by index.
	 */
	public static abstract class TableSchema implements BaseColumns{
		public abstract String getTableName();
		public abstract String[] getColumns();
		public abstract String[] getColumnTypes();
	}

	public static final class SearchHistoryTable extends TableSchema {
		public static final String TABLE_NAME = "search_history";

		public static final String COLUMN_KEYWORD = "keyword";
		public static final String COLUMN_CHANNEL = "channel";
		public static final String COLUMN_COUNT = "count";
		public static final String COLUMN_SEARCH_TIME = "searchTime";
		
		public static final String[] COLUMNS = {
				COLUMN_KEYWORD, COLUMN_CHANNEL, COLUMN_COUNT, COLUMN_SEARCH_TIME
		};
		/**
		 * Each type starts with a space because it is appended directly after its column name.
		 */
		public static final String[] COLUMN_TYPES = { 
			" text", " integer", " integer", " integer"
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

		
	}
}
