/*
 * Owns the SQLite file behind the statistics table. A lazily built open helper creates the table
 * from its TableDefinition when the file is new. On any version change the helper compares the
 * live table's columns with the definition and adds the missing ones. SQL text is built from the
 * definition's parallel name and type arrays. Existing columns are never altered or dropped.
 * Callers reach it through the instance from getInstance and ask for a readable or writable
 * database on each use.
 */
package app.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.statistics.StatisticsContract.StatisticsTable;
import app.statistics.StatisticsContract.TableDefinition;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

@NBSInstrumented
public class StatisticsDatabase {
	public Context context;
	public OpenHelper helper = null;

	public static StatisticsDatabase instance;
	public static final String LOG_TAG = "System.out";
	
	public StatisticsDatabase(Context context){
        this.context=context;
    }

	/**
	 * Keeps the first context passed for the life of the shared instance; later calls ignore
	 * theirs.
	 */
	public synchronized static StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDatabase(context);
        }
        return instance;
    }

	/**
	 * SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade or
	 * onDowngrade when the stored version differs from DB_VERSION.
	 */
	public class OpenHelper extends SQLiteOpenHelper {
                
        public OpenHelper(Context context, String name){
            this(context, name, StatisticsContract.DB_VERSION);
        }
                
        public OpenHelper(Context context, String name, int version){
            this(context, name, null, version);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(context, name, factory, version);
        }
    
		@Override
		public void onCreate(SQLiteDatabase db) {
            // The SQL comes from buildCreateTableSql, which takes the table name from the
            // definition itself.
            executeCreateTable(db, new StatisticsTable(), StatisticsTable.TABLE_NAME);
		}
		
    	@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// the lookup result is not used; missing columns are added in any case
    		queryTableNames(db).contains(StatisticsTable.TABLE_NAME);
            // Passing null makes addColumnsIfMissing take the name from the definition,
            // t_statistics.
            addColumnsIfMissing(db, new StatisticsTable(), null);
    	}

    	@Override
    	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// A downgrade is handled like an upgrade, so missing columns are added and nothing is
    		// removed.
    		onUpgrade(db, oldVersion, newVersion);
    	}
	}

    public final void executeCreateTable(SQLiteDatabase db, TableDefinition table, String tableName) {
        // Example: for StatisticsTable this yields CREATE TABLE IF NOT EXISTS "t_statistics"(id
        // integer primary key autoincrement,url text,method text,params text,username
        // text,schoolId text).
        String sql = buildCreateTableSql(table, null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
        	NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }
    
    public final Set<String> queryTableNames(SQLiteDatabase db) {
    	// sqlite_master lists every schema object, so the set can hold index and trigger names as
    	// well as table names; null comes back only when no cursor is returned.
    	String sql = "select name from sqlite_master;";
    	Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
        	cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);  
		}
        Set<String> names = null;
    	if (cursor != null) {
    		names = new HashSet<String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				names.add(name);
			}
			cursor.close();
    	}
    	return names;
    }
    
    // 增加表的缺失字段
    public final void addColumnsIfMissing(SQLiteDatabase db, TableDefinition tableDef, String tableName) {
		if (tableName == null) {
			tableName = tableDef.getTableName();
		}

        Cursor cursor = null;
        try {
            String sql = "pragma table_info (" + tableName + ")";
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, null);
            } else {
            	cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);  
            }
        } catch(SQLiteException e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return;
        }

		StringBuffer alterSqlBuffer = new StringBuffer(" ADD ");
		int colunmCount = cursor.getCount();
		String[] colunmNames = new String[colunmCount];
		int i = 0;
		while (cursor.moveToNext()) {
			colunmNames[i] = cursor.getString(cursor.getColumnIndex("name"));
			i++;
		}
		cursor.close();

		String[] newColumnNames = tableDef.getColumnNames();
		String[] newColumnTypes = tableDef.getColumnTypes();
		for (int j = 0; j < newColumnNames.length; j++) {
			String newName = newColumnNames[j];
			// Length 5 keeps only " ADD ", dropping the previous column's text before the next one
			// is appended.
			alterSqlBuffer.setLength(5);

			boolean found = false;
			for (int k = 0; k < colunmCount; k++) {
				if (colunmNames[k].equals(newName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				// One statement is issued per missing column, and names are compared
				// case-sensitively. Example: a table lacking schoolId gets ALTER TABLE
				// t_statistics ADD schoolId text.
				alterSqlBuffer.append(newName).append(newColumnTypes[j]);
				String sql = "ALTER TABLE " + tableName + alterSqlBuffer.toString();
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql);
				} else {
					NBSSQLiteInstrumentation.execSQL(db, sql);
				}
			}
		}
	}
    
    public final String buildCreateTableSql(TableDefinition table, String tableName) {
    	if (tableName == null) {
    		tableName = table.getTableName();
    	}
    	StringBuffer sqlBuffer = new StringBuffer();
    	sqlBuffer.append("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\"")
    			.append("(");
        String[] columnNames = table.getColumnNames();
        String[] columnTypes = table.getColumnTypes();
        // If either array is null or empty, the statement ends with empty parentheses. columnTypes
        // must be at least as long as columnNames, or indexing it throws.
        if (columnNames != null && columnTypes != null && columnNames.length > 0 && columnTypes.length > 0) {
        	sqlBuffer.append(columnNames[0]).append(columnTypes[0]);
    		for (int i = 1; i < columnNames.length; i++) {
    			sqlBuffer.append(',')
    				.append(columnNames[i]).append(columnTypes[i]);
    		}
        }
        sqlBuffer.append(")");
        return sqlBuffer.toString();
    }
    
    /**
     * Builds the helper on first use. The file is opened, and onCreate or onUpgrade run, only when
     * the helper's getReadableDatabase or getWritableDatabase is first called.
     */
    public SQLiteDatabase getReadableDatabase() {
    	if (helper == null) {
    		helper = new OpenHelper(this.context, StatisticsContract.DB_NAME);
    	}
    	return helper.getReadableDatabase();
    }
    
    public SQLiteDatabase getWritableDatabase() {
    	if (helper == null) {
    		helper = new OpenHelper(this.context, StatisticsContract.DB_NAME);
    	}
    	return helper.getWritableDatabase();
    }
    
    /**
     * Gives the same result as getWritableDatabase and differs only in declaring
     * java.sql.SQLException.
     */
    public SQLiteDatabase openWritableDatabase() throws SQLException {
        if (helper == null) {
            helper = new OpenHelper(this.context, StatisticsContract.DB_NAME);
		}
        return helper.getWritableDatabase(); 
    }
    
    public void close() {

    }
}
