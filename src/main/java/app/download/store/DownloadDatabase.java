package app.download.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;

@NBSInstrumented
public class DownloadDatabase
{

    /**
     * Built once from the application context by the synchronized getInstance, so every caller in
     * the process shares one database.
     */
    public static DownloadDatabase instance=null;
    public static synchronized DownloadDatabase getInstance(Context context){
        if(instance==null){
            instance=new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public Context context;

    public DownloadDatabase(Context context){
        this.context=context;
        // Opening the database here makes the helper create the file and run onCreate or the
        // upgrade hook right away instead of on the first read or write.
        getWritableDatabase();
    }
    /**
     * Created by whichever getter runs first and kept for the life of the instance, so all three
     * getters use the same helper.
     */
    public OpenHelper openHelper=null;

    public SQLiteDatabase getReadableDatabase()
    {
        if (openHelper == null)
        {
            openHelper = new OpenHelper(context, DownloadContract.DATABASE_NAME);
        }
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase()
    {
        if (openHelper == null)
        {
            openHelper = new OpenHelper(context, DownloadContract.DATABASE_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    public class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context, String name)
        {
            this(context, name, DownloadContract.DATABASE_VERSION);
        }

        public OpenHelper(Context context, String name, int version)
        {
            this(context, name, null, version);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTables(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // A version going down takes the same repair path as one going up, so columns are only
            // ever added.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // If the table is absent here, nothing is done and the table is not created either.
            if(queryTableExists(db,DownloadContract.DownloadTable.TABLE_NAME)){//表存在时补齐缺失的列
                addMissingColumns(db,new DownloadContract.DownloadTable(),null);
            }
        }
    }

    /**
     * 抛出异常的获取可写数据库
     */
    public SQLiteDatabase getWritableDatabaseOrThrow() throws SQLException
    {
        if (openHelper == null)
        {
            openHelper = new OpenHelper(context, DownloadContract.DATABASE_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 空实现
     */
    public void close()
    {
    }

    /**
     * 创建数据库
     * 创建所有的表
     */
    public void createTables(SQLiteDatabase db)
    {
        String sql;
        sql = "CREATE TABLE IF NOT EXISTS " + DownloadContract.DownloadTable.TABLE_NAME //下载列表
                + "(" + buildColumnDefinitions(new DownloadContract.DownloadTable()) + ")";
        if (db instanceof SQLiteDatabase)
        {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
        else
        {
            db.execSQL(sql);
        }
    }


    /**
     * Joins names and types pairwise with commas, so names {id, url} and types {" text", " text"}
     * give "id text,url text"; a null or empty array on either side gives an empty string, and
     * since the loop runs over the names, the type array must be at least as long.
     */
    public final String buildColumnDefinitions(DownloadContract.TableContract tableContract) {
        StringBuffer sb = new StringBuffer();
        String[] cs = tableContract.getColumnNames();
        String[] ts = tableContract.getColumnTypes();
        if (cs != null && ts != null && cs.length > 0 && ts.length > 0) {
            sb.append(cs[0]);
            sb.append(ts[0]);

            for (int i = 1; i < cs.length; i++) {
                sb.append(",");
                sb.append(cs[i]);
                sb.append(ts[i]);
            }
        }
        return sb.toString();
    }
    /**
     * 检测表是否存在
     *
     * @return true 存在 false 不存在
     */
    public final boolean queryTableExists(SQLiteDatabase db, String tableName)
    {
        // The table name is bound as a parameter, and any matching row in sqlite_master means the
        // table exists.
        String sql = "select name from sqlite_master where type='table' and name = ? ";
        String args[] = new String[1];
        args[0] = tableName;
        Cursor cursor = null;
        if (db instanceof SQLiteDatabase)
        {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        }
        else
        {
            cursor = db.rawQuery(sql, args);
        }
        if (cursor != null)
        {
            boolean bool = false;
            if (cursor.getCount() > 0)
            {
                bool = true;
            }
            cursor.close();
            return bool;
        }
        return false;
    }

    /**
     * 修正表字段
     */
    public final boolean addMissingColumns(SQLiteDatabase db, DownloadContract.TableContract tableContraxt, String tableName) {
        if (tableName == null) {
            tableName = tableContraxt.getTableName();
        }
        Cursor c=null;
        try
        {
            String sql = "pragma table_info (" + tableName + ")";
            if(!(db instanceof SQLiteDatabase)){
                c = db.rawQuery(sql,null);
            }else{
                c=NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            }
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();

        }
        if (c != null) {
            StringBuffer sb = new StringBuffer(" ADD ");
            int length = c.getCount();
            String[] columns = new String[length];
            int i = 0;
            while (c.moveToNext()) {
                columns[i] = c.getString(c.getColumnIndex("name"));
                i++;
            }
            c.close();
            boolean columnAdded = false;
            String[] cns = tableContraxt.getColumnNames();
            String[] cts = tableContraxt.getColumnTypes();
            for (int ii = 0; ii < cns.length; ii++) {
                boolean state = false;
                String name = cns[ii];
                // Cutting the buffer back to five characters keeps only the " ADD " prefix, so
                // each pass builds a fresh clause such as ALTER TABLE downloading ADD existLen
                // integer.
                sb.setLength(5);
                for (int j = 0; j < length; j++) {
                    if (columns[j].equals(name)) {
                        state = true;
                        break;
                    }
                }
                if (!state) {
                    sb.append(name);
                    sb.append(cts[ii]);
                    String sql = "ALTER TABLE " + tableName + sb.toString();
                    if (!(db instanceof SQLiteDatabase)){
                        db.execSQL(sql);
                    }else {
                        NBSSQLiteInstrumentation.execSQL(db, sql);
                    }
                    columnAdded = true;
                }
            }
            // True when at least one column was added, false when the table already had every
            // contract column.
            return columnAdded;
        }
        return false;
    }

}
