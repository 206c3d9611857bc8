/*
 * Defines the database file name, the schema version and the layout of the single table that
 * StatisticsDatabase uses to create the table and extend it.
 */
package app.statistics;

import android.provider.BaseColumns;

public final class StatisticsContract {

	public final static String DB_NAME = "statistics.sqlite";
	/**
	 * Raising this number makes the open helper run onUpgrade, which adds any column listed below
	 * that the existing table lacks.
	 */
	public final static int DB_VERSION = 1;
	
	public static abstract class TableDefinition implements BaseColumns {
		public abstract String getTableName();
		public abstract String[] getColumnNames();
		public abstract String[] getColumnTypes();
	}
	
	public static class StatisticsTable extends TableDefinition {
		
		public final static String TABLE_NAME = "t_statistics";
		public final static String COLUMN_ID = "id";
		public final static String COLUMN_URL = "url";
		public final static String COLUMN_METHOD = "method";
		public final static String COLUMN_PARAMS = "params";
		public final static String COLUMN_USERNAME = "username";
		public final static String COLUMN_SCHOOL_ID = "schoolId";
		
		public String[] columnNames = {
			COLUMN_ID,
			COLUMN_URL,
			COLUMN_METHOD,
			COLUMN_PARAMS,
			COLUMN_USERNAME,
			COLUMN_SCHOOL_ID
		};
		
		/**
		 * Each entry matches columnNames by index. Each type starts with a space because it is
		 * appended directly to its name, so "url" and " text" become "url text".
		 */
		public String[] columnTypes = {
			" integer primary key autoincrement",
			" text",
			" text",
			" text",
			" text",
			" text"
		};

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			return columnTypes;
		}
	}
}
