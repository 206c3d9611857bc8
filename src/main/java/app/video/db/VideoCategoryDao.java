/*
 * Reads and writes rows of the video_category table as ObdeNiaCategoryBean objects. The
 * constructor opens its own VideoDatabase and keeps the writable handle in db, which every method
 * uses; getInstance caches one shared instance built from the application context. Rows become
 * beans through readBean and beans become column values through toContentValues. The delete and
 * insert methods are synchronized on the instance while the queries are not. Every non-null handle
 * passes the instanceof test, so calls go through NBSSQLiteInstrumentation.
 */
package app.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.ObdeNiaCategoryBean;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.LinkedList;

@NBSInstrumented
public class VideoCategoryDao {
	public VideoDatabase database = null;
	public SQLiteDatabase db = null;
	public static VideoCategoryDao instance = null;
	
	public VideoCategoryDao(Context ctx){
		database = new VideoDatabase(ctx);
		try {
			// If getDatabase throws, the trace is printed and db stays null for the life of this
			// object.
			db = database.getDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}

	public static VideoCategoryDao getInstance(Context ctx){
		if(instance==null){
			// Keeps the application context, not the caller's, for as long as the cached instance
			// lives.
			instance = new VideoCategoryDao(ctx.getApplicationContext());
		}
		return instance;
	}

	public synchronized boolean deleteAll(){
		// True only if at least one row was removed; on an empty table it returns false.
		return (!(db instanceof SQLiteDatabase)? db.delete(DatabaseTables.VideoCategoryTable.TABLE_NAME, null, null) : NBSSQLiteInstrumentation.delete(db,DatabaseTables.VideoCategoryTable.TABLE_NAME, null, null))>0;
	}

	public synchronized boolean deleteByCategoryId(String cateId){
		return (!(db instanceof SQLiteDatabase)? db.delete(DatabaseTables.VideoCategoryTable.TABLE_NAME, DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID+" = ?", new String[]{cateId}) : NBSSQLiteInstrumentation.delete(db,DatabaseTables.VideoCategoryTable.TABLE_NAME, DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID+" = ?", new String[]{cateId}))>0;
	}
	
	public LinkedList<ObdeNiaCategoryBean> queryAll(){
		Cursor cursor = null;
		// A null column list selects every column, which readBean needs in order to find both
		// names.
		cursor = (!(db instanceof SQLiteDatabase)? db.query(DatabaseTables.VideoCategoryTable.TABLE_NAME, null, null, null, null, null, null) : NBSSQLiteInstrumentation.query(db,DatabaseTables.VideoCategoryTable.TABLE_NAME, null, null, null, null, null, null));
		LinkedList<ObdeNiaCategoryBean> beans = null;
		if(cursor!=null){
			beans = new LinkedList<ObdeNiaCategoryBean>();
			while(cursor.moveToNext()){
				// addFirst reverses cursor order: rows returned as A, B, C end up as C, B, A. The
				// list is empty, not null, when the table has no rows.
				beans.addFirst(readBean(cursor));
			}
			cursor.close();
		}
		return beans;
	}

	public ObdeNiaCategoryBean queryById(String cateId) throws SQLException{
		Cursor cursor = null;
		cursor = (!(db instanceof SQLiteDatabase)? db.query(DatabaseTables.VideoCategoryTable.TABLE_NAME, null, DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID+" = ?", new String[]{cateId}, null, null, null) : NBSSQLiteInstrumentation.query(db,DatabaseTables.VideoCategoryTable.TABLE_NAME, null, DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID+" = ?", new String[]{cateId}, null, null, null));
		ObdeNiaCategoryBean retBean = null;
		if(cursor!=null){
			// Only the first match is read; null is returned when no row has that id.
			if(cursor.moveToFirst()){
				retBean = readBean(cursor);
			}
			cursor.close();
		}
		return retBean;
	}
	public LinkedList<ObdeNiaCategoryBean> queryByName(String cateName) throws SQLException{
		Cursor cursor = null;
		cursor = (!(db instanceof SQLiteDatabase)? db.query(DatabaseTables.VideoCategoryTable.TABLE_NAME, null, DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_NAME+" = ?", new String[]{cateName}, null, null, null) : NBSSQLiteInstrumentation.query(db,DatabaseTables.VideoCategoryTable.TABLE_NAME, null, DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_NAME+" = ?", new String[]{cateName}, null, null, null));
		LinkedList<ObdeNiaCategoryBean> retBeans = new LinkedList<ObdeNiaCategoryBean>();
		while(cursor.moveToNext()){
			retBeans.addFirst(readBean(cursor));
		}
		cursor.close();
		return retBeans;
	}

	/**
	 * Looks up each column's index by name, so the cursor must include both category_id and
	 * category_name.
	 */
	public ObdeNiaCategoryBean readBean(Cursor cursor){
		ObdeNiaCategoryBean bean = new ObdeNiaCategoryBean();
		bean.setStrCateId(cursor.getString(cursor.getColumnIndex(DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID)));
		bean.setStrCateName(cursor.getString(cursor.getColumnIndex(DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_NAME)));
		return bean;
	}

	public ContentValues toContentValues(ObdeNiaCategoryBean cateBean){
	      ContentValues cv=new ContentValues();
	      // Null fields are left out of the values, so on insert those columns are stored as NULL.
	      if(cateBean.getStrCateId()!=null){
	    	  cv.put(DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID,cateBean.getStrCateId());
	      }
	      if(cateBean.getStrCateName()!=null){
	    	  cv.put(DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_NAME,cateBean.getStrCateName());
	      }
	      return cv;
	}

	public synchronized long insert(ObdeNiaCategoryBean cateBean){
		// category_id is passed as the null-column hack, so a bean whose fields are both null
		// still inserts a row; the result is the new row id, or -1 when the insert fails.
		long lRet = (!(db instanceof SQLiteDatabase)? db.insert(DatabaseTables.VideoCategoryTable.TABLE_NAME,DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID,toContentValues(cateBean)) : NBSSQLiteInstrumentation.insert(db,DatabaseTables.VideoCategoryTable.TABLE_NAME,DatabaseTables.VideoCategoryTable.COLUMN_CATEGORY_ID,toContentValues(cateBean)));
		return lRet;
	}
	
}
