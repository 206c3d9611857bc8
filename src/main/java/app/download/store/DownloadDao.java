/*
 * Reads and writes download progress records, one row per download id, in the download table of
 * the shared database. A single process-wide instance, built on the application context, runs
 * every database call through synchronized methods, and each method fetches the database from
 * DownloadDatabase and returns false or null if it is not open. save picks update or insert after
 * an existence check, while updateProgress rewrites only the two length columns.
 */
package app.download.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.download.entity.DownloadFileInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class DownloadDao
{
    public DownloadDatabase database;
    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls build only one instance.
     */
    public static DownloadDao instance=null;

    public static synchronized DownloadDao getInstance(Context context){
        if(instance==null){
            instance=new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }
    public DownloadDao(Context context){
        database=DownloadDatabase.getInstance(context);
    }

    public synchronized boolean deleteById(String id){
        SQLiteDatabase db=database.getWritableDatabase();
        if(!db.isOpen())return  false;
        // The delete returns the number of rows removed, so false means no row had this id.
        int count=NBSSQLiteInstrumentation.delete(db,DownloadContract.DownloadTable.TABLE_NAME,DownloadContract.DownloadTable.COLUMN_ID+" = ?",new String[]{id});
        return count>0;
    }

    public synchronized boolean deleteAll(){
        SQLiteDatabase db=database.getWritableDatabase();
        if(!db.isOpen())return  false;
        int count=NBSSQLiteInstrumentation.delete(db,DownloadContract.DownloadTable.TABLE_NAME,null,null);
        return count>0;
    }

    public synchronized boolean existsById(String id){
        SQLiteDatabase db=database.getWritableDatabase();
        if(!db.isOpen())return  false;
        // Only the row count matters here; the cursor is closed before returning.
        Cursor cursor=NBSSQLiteInstrumentation.query(db,DownloadContract.DownloadTable.TABLE_NAME,null,DownloadContract.DownloadTable.COLUMN_ID+" = ? ",new String[]{id},null,null,null);
        if(cursor==null)return false;
        int count=cursor.getCount();
        cursor.close();
        return count>0;
    }

    public synchronized DownloadFileInfo findById(String id){
        SQLiteDatabase db=database.getReadableDatabase();
        if(!db.isOpen())return null;
        Cursor cursor=NBSSQLiteInstrumentation.query(db,DownloadContract.DownloadTable.TABLE_NAME,null,
            DownloadContract.DownloadTable.COLUMN_ID+" = ?",new String[]{id},null,
            null,null);
        if(cursor==null)return null;
        DownloadFileInfo rc=null;
        // If several rows share the id, only the first one read is returned; with none, the result
        // stays null.
        if(cursor.moveToNext()){
            rc = readFromCursor(cursor);
        }
        cursor.close();
        return rc;
    }

    /**
     * Looks each column up by name, so the cursor may list columns in any order, but it is
     * expected to contain all four.
     */
    public DownloadFileInfo readFromCursor(Cursor cursor){
        DownloadFileInfo info = new DownloadFileInfo();
        info.setId(
                cursor.getString(cursor.getColumnIndex(DownloadContract.DownloadTable.COLUMN_ID)));
        info.setUrl(
                cursor.getString(cursor.getColumnIndex(DownloadContract.DownloadTable.COLUMN_URL)));
        info.setExistLen(cursor.getLong(
                cursor.getColumnIndex(DownloadContract.DownloadTable.COLUMN_EXIST_LEN)));
        info.setTotalLen(cursor.getLong(
                cursor.getColumnIndex(DownloadContract.DownloadTable.COLUMN_TOTAL_LEN)));
        return info;
    }

    /**
     * 转换为ContentValue
     */
    public ContentValues toContentValues(DownloadFileInfo downloadFile)
    {
        ContentValues values=new ContentValues();
        values.put(DownloadContract.DownloadTable.COLUMN_ID,downloadFile.getId());
        values.put(DownloadContract.DownloadTable.COLUMN_URL,downloadFile.getUrl());
        // Lengths of zero or below are left out, so an update keeps whatever length is already
        // stored and an insert leaves the column unset; updateProgress is the path that writes
        // both lengths unconditionally.
        if(downloadFile.getExistLen()>0){
            values.put(DownloadContract.DownloadTable.COLUMN_EXIST_LEN,downloadFile.getExistLen());
        }
        if(downloadFile.getTotalLen()>0){
            values.put(DownloadContract.DownloadTable.COLUMN_TOTAL_LEN,downloadFile.getTotalLen());
        }
        return values;
    }

    public synchronized boolean insertRecord(DownloadFileInfo downloadFile){
        SQLiteDatabase db=database.getWritableDatabase();
        if(!db.isOpen())return false;
        // The insert returns the new row id, or -1 on failure, so any positive id counts as
        // success.
        long count=NBSSQLiteInstrumentation.insert(db,DownloadContract.DownloadTable.TABLE_NAME,null,toContentValues(downloadFile));
        return count>0;
    }

    /**
     * Synchronized as a whole, so the existence check and the insert or update run together
     * for one id.
     */
    public synchronized boolean save(DownloadFileInfo downloadFile){
        // The inner calls take the same monitor again, which Java's reentrant locking allows.
        if(this.existsById(downloadFile.getId())){
            return updateRecord(downloadFile);
        }
        return insertRecord(downloadFile);
    }

    public synchronized boolean updateRecord(DownloadFileInfo downloadFile){
        SQLiteDatabase db=database.getWritableDatabase();
        if(!db.isOpen())return false;
        int count=NBSSQLiteInstrumentation.update(db,DownloadContract.DownloadTable.TABLE_NAME,toContentValues(downloadFile),DownloadContract.DownloadTable.COLUMN_ID+" = ?",new String[]{downloadFile.getId()});
        return count>0;
    }

    /**
     * Unlike updateRecord, both lengths are written as given, zero included, and id and url are
     * left alone; an unknown id updates nothing and returns false.
     */
    public synchronized boolean updateProgress(String id,long existLen,long totalLen){
        SQLiteDatabase db=database.getWritableDatabase();
        if(!db.isOpen())return false;
        ContentValues values=new ContentValues();
        values.put(DownloadContract.DownloadTable.COLUMN_EXIST_LEN,existLen);
        values.put(DownloadContract.DownloadTable.COLUMN_TOTAL_LEN,totalLen);
        int count=NBSSQLiteInstrumentation.update(db,DownloadContract.DownloadTable.TABLE_NAME,values,DownloadContract.DownloadTable.COLUMN_ID+" = ?",new String[]{id});
        return count>0;
    }
}
