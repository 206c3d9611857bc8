package app.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

@NBSInstrumented
public class VideoDatabase {
    public final static String SYSTEM_OUT="System.out";
    /**
     * An inner, non-static class because onCreate and onUpgrade call the enclosing VideoDatabase's
     * create and upgrade methods through VideoDatabase.this.
     */
    public class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper( Context context, String name )
        {
            // The two shorter constructors chain down to the full one, defaulting to
            // DATABASE_VERSION and a null cursor factory.
            this( context, name, DatabaseTables.DATABASE_VERSION );
        }

        public OpenHelper( Context context, String name, int version )
        {
            this( context, name, null, version );
        }

        public OpenHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version )
        {
            super( context, name, factory, version );
        }

        /**
         * Runs once, when the database file does not exist yet; IF NOT EXISTS in each statement
         * leaves a table that is already present as it is.
         */
        public void onCreate(final SQLiteDatabase db )
        {
        	createLocalVideoTable(db);
        	createPlayListTable(db);
            createVideoCategoryTable(db);
            createPlayRecordTable(db);
            createDownloadTable(db);
            createVideoSeriesTable(db);
        }

        @Override
        public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            // SQLiteOpenHelper's default onDowngrade throws; routing it to onUpgrade lets an older
            // version open the file and just add any missing columns.
            onUpgrade( db, oldVersion, newVersion );
        }

        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            // Old and new versions are ignored: every version change applies the same column
            // comparison, and a table absent from the file is skipped rather than created.
            if ( checkTableExists( VideoDatabase.this, db, DatabaseTables.LocalVideoTable.TABLE_NAME ) )
            {
                upgradeTable( VideoDatabase.this, db, new DatabaseTables.LocalVideoTable(),null );
            }
        	
            if ( checkTableExists( VideoDatabase.this, db, DatabaseTables.PlayListTable.TABLE_NAME ) )
            {
                upgradeTable( VideoDatabase.this, db, new DatabaseTables.PlayListTable(),null );
            }
            
            
            if ( checkTableExists( VideoDatabase.this, db, DatabaseTables.VideoCategoryTable.TABLE_NAME ) )
            {
                upgradeTable( VideoDatabase.this, db, new DatabaseTables.VideoCategoryTable(),null );
            }
            
            if ( checkTableExists( VideoDatabase.this, db, DatabaseTables.PlayRecordTable.TABLE_NAME ) )
            {
                upgradeTable( VideoDatabase.this, db, new DatabaseTables.PlayRecordTable(),null );
            }
            
            if ( checkTableExists( VideoDatabase.this, db, DatabaseTables.VideoSeriesTable.TABLE_NAME ) )
            {
                upgradeTable( VideoDatabase.this, db, new DatabaseTables.VideoSeriesTable(),null );
            }
            
            if ( checkTableExists( VideoDatabase.this, db, DatabaseTables.DownloadTable.TABLE_NAME ) )
            {
                upgradeTable( VideoDatabase.this, db, new DatabaseTables.DownloadTable(),null );
            }
        }
    }
    
    public OpenHelper openHelper = null;
    public Context context;
    
    public VideoDatabase(Context ctx) {
    	super();
    	this.context = ctx;
    }
    
    public void close() {
    	// openHelper is set only by getDatabase, so this must be called after it.
    	this.openHelper.close();
    }
    
    public void createDownloadTable(final SQLiteDatabase db) {
        // For DownloadTable this yields CREATE TABLE IF NOT EXISTS "download_data"(video_id
        // INTEGER NOT NULL,thread_id TEXT NOT NULL,thread_pos INTEGER NOT NULL,thread_total
        // INTEGER NOT NULL).
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseTables.DownloadTable.TABLE_NAME + "\"("
                + buildColumnDefinitions( new DatabaseTables.DownloadTable())
                + ")";
		// A non-null handle always passes this test, so the statement runs through
		// NBSSQLiteInstrumentation.execSQL; the other create methods follow the same pattern.
		if(!(db instanceof SQLiteDatabase)){
            db.execSQL( sql );
            }else{
            NBSSQLiteInstrumentation.execSQL(db,( sql ));
		}
    }
    
    public void createLocalVideoTable(final SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseTables.LocalVideoTable.TABLE_NAME + "\"("
                + buildColumnDefinitions( new DatabaseTables.LocalVideoTable())
                + ")";
		if(!(db instanceof SQLiteDatabase)){
            db.execSQL( sql );
            }else{
            NBSSQLiteInstrumentation.execSQL(db,( sql ));
		}
    }
    
    public void createPlayListTable(final SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseTables.PlayListTable.TABLE_NAME + "\"("
                + buildColumnDefinitions( new DatabaseTables.PlayListTable())
                + ")";
		if(!(db instanceof SQLiteDatabase)){
            db.execSQL( sql );
            }else{
            NBSSQLiteInstrumentation.execSQL(db,( sql ));
		}
    }
    
    public void createVideoCategoryTable(final SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseTables.VideoCategoryTable.TABLE_NAME + "\"("
                + buildColumnDefinitions( new DatabaseTables.VideoCategoryTable())
                + ")";
		if(!(db instanceof SQLiteDatabase)){
            db.execSQL( sql );
            }else{
            NBSSQLiteInstrumentation.execSQL(db,( sql ));
		}
    }
    
    
    public void createPlayRecordTable(final SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseTables.PlayRecordTable.TABLE_NAME + "\"("
                + buildColumnDefinitions( new DatabaseTables.PlayRecordTable())
                + ")";
		if(!(db instanceof SQLiteDatabase)){
            db.execSQL( sql );
            }else{
            NBSSQLiteInstrumentation.execSQL(db,( sql ));
		}
    }
    
    
    public void createVideoSeriesTable(final SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS \"" + DatabaseTables.VideoSeriesTable.TABLE_NAME + "\"("
                + buildColumnDefinitions( new DatabaseTables.VideoSeriesTable())
                + ")";
		if(!(db instanceof SQLiteDatabase)){
            db.execSQL( sql );
            }else{
            NBSSQLiteInstrumentation.execSQL(db,( sql ));
		}
    }
    
    
    /**
     * Joins each name with the type at the same index, separated by commas with no spaces added,
     * and returns an empty string when either array is null or empty. types must be at least as
     * long as names, since the loop runs to names.length.
     */
    public final String buildColumnDefinitions(DatabaseTables.TableSchema schema)
    {
    	StringBuffer sb = new StringBuffer();
    	String[] names = schema.getColumnNames();
    	String[] types = schema.getColumnTypes();
    	if( names != null && types != null )
    	{
    		int len = names.length;
    		if( len > 0 && types.length > 0 )
    		{
    			sb.append( names[0] );
    			sb.append( types[0] );
    			for( int i = 1; i < len; ++i )
    			{
    				sb.append( "," );
    				sb.append( names[i] );
    				sb.append( types[i] );
    			}
    		}
    	}
    	return sb.toString();
    }
    
    public final boolean tableExists( SQLiteDatabase db, String table )
    {
        boolean result = false;
        Cursor c = null;
		if(!(db instanceof SQLiteDatabase)){
        // The table name is bound as a parameter; any row returned means the table exists.
        c = db.rawQuery( "select name from sqlite_master where type='table' and name = ? ", new String[] { table } );
        }else{
        c = NBSSQLiteInstrumentation.rawQuery(db,"select name from sqlite_master where type='table' and name = ? ", new String[] { table });
		}
        if ( c != null )
        {
            result = c.getCount() > 0;
            c.close();
        }
        return result;
    }
    
    public SQLiteDatabase getDatabase() throws SQLException{
    	// Creates the helper lazily, checking again under a lock on OpenHelper.class before
    	// constructing it.
    	if(openHelper==null){
    		synchronized(OpenHelper.class){
    			if(openHelper==null){
    				openHelper = new OpenHelper(this.context, DatabaseTables.DATABASE_NAME);
    			}
    		}
    	}
    	// The first getWritableDatabase call on a helper is where SQLiteOpenHelper runs onCreate,
    	// onUpgrade or onDowngrade.
    	return openHelper.getWritableDatabase();
    }
    
    public static boolean checkTableExists(VideoDatabase me, SQLiteDatabase db, String table )
    {
        return me.tableExists( db, table );
    }
    
	/**
	 * newTableName, when non-null, replaces the schema's own name as the table to alter; onUpgrade
	 * always passes null.
	 */
	public static void upgradeTable( VideoDatabase me, SQLiteDatabase db, DatabaseTables.TableSchema schema, String newTableName )
    {
        me.addMissingColumns( db, schema, newTableName );
    }
    
    // Adds every column of the schema that the existing table does not have yet
    public final void addMissingColumns( SQLiteDatabase db, DatabaseTables.TableSchema schema, String oldTableName )
    {
    	String tableName = oldTableName;
    	if( tableName == null ) {
    		tableName = schema.getTableName();
    	}
        
        String sql;
        Cursor c = null;
        try{
       	  sql = "pragma table_info (" + tableName + ")";
		if(!(db instanceof SQLiteDatabase)){
           c = db.rawQuery( sql, null );
		}else{
           c = NBSSQLiteInstrumentation.rawQuery(db,( sql), null);
		}
        }catch(SQLiteException setup_exception){
       	 setup_exception.printStackTrace();
        }
        if ( c != null )
        {
			StringBuffer sb = new StringBuffer(" ADD ");
        	int cols = c.getCount();
        	// Sized from the row count, one slot per existing column, so the index i stays within
        	// bounds.
        	String[] existing_columns = new String[cols];
        	int i = 0;
            while ( c.moveToNext() )
            {
                existing_columns[i] = c.getString( c.getColumnIndex( "name" ) );
            	++i;
            }
            c.close();
            String[] column_names = schema.getColumnNames();
            String[] column_types = schema.getColumnTypes();
            for( i = 0; i < column_names.length; ++i )
            {
            	String column = column_names[i];
				// Trims the buffer back to the five-character " ADD " prefix before each column.
				sb.setLength( 5 );
            	boolean exists = false;
            	for( int j = 0; j < cols; ++j )
            	{
            		// Exact, case-sensitive match against the live column names; extra live
            		// columns that are not in the schema are left alone.
            		if( existing_columns[j].equals( column ) )
            		{
            			exists = true;
            			break;
            		}
            	}
            	if( !exists )
            	{
            		sb.append( column );
            		sb.append( column_types[i] );
                    // Example: if local_video lacks module_id, this runs ALTER TABLE local_video
                    // ADD module_id INTEGER. Each missing column gets its own statement and is
                    // appended after the existing ones.
                    sql = "ALTER TABLE " + tableName + sb.toString();
					if(!(db instanceof SQLiteDatabase)){
    					db.execSQL( sql );
					}else{
    					NBSSQLiteInstrumentation.execSQL(db,( sql ));
					}
            	}
            }
        }
    }
    
}
