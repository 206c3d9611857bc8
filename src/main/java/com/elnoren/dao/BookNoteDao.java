/*
 * Stores and reads reader annotations in the SQLite table bookNote. Each row is keyed by a book
 * id, a file id and a span (begin and end content ids and offsets), and also holds a type, a
 * color, note text and two timestamps. Every method first fetches the shared database from
 * UserDbHelper.getDatabase(); when it is null the method does nothing and returns a default, so
 * callers must read -1, 0 or null as "nothing done". The delete and find methods match spans by
 * their coordinates, the list queries rebuild BookNote objects column by column into the shared
 * notes field, and the insert methods stamp both time columns with the current clock.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.book.UserDbHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.document.BookNote;
import com.elnoren.reader.document.WordInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class BookNoteDao {
	public Context context;
	
	public BookNoteDao(Context context){
		this.context = context; 
	}
	
	/**
	 * Deletes every annotation of a book, whatever its file or span, and returns the number of
	 * rows removed. With no database it returns -1, while the other delete methods return 0 in
	 * that case.
	 */
	public int deleteByBookId(String bookID)
	{
		 SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		 int b = -1;
		 if(linkdb!=null)
		 {
			 String[] selectArgs={bookID};
			 String  deleteSql = "bookId = ?";
			 b = NBSSQLiteInstrumentation.delete(linkdb, "bookNote",
					 deleteSql,selectArgs);
		 }
		 return b;
	}
	
	public int deleteNote(BookNote bookNote) {
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		int b = 0;
		if(linkdb!=null)
		{
			// The numeric span fields are turned into strings with +"" because selection arguments
			// are passed as a String array; their order must follow the six placeholders below.
			String[] selectArgs = { bookNote.getBookId(), bookNote.getFileId()+"",
			                        bookNote.getbContentId()+"",bookNote.geteContentId()+"",
					bookNote.getbOffset()+"",bookNote.geteOffset()+""};
			// A row is removed only when all six coordinates are equal, so a span that differs in
			// a single offset stays and 0 is returned.
			String  deleteSql = "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?";
			b=NBSSQLiteInstrumentation.delete(linkdb, "bookNote",
					deleteSql,selectArgs);
		}
		return b;
	}
	
	/**
	 * 删除标注及笔记
	 */
	public int deleteNoteByLocation(String bookID, int fid,int beg_co,int end_co,int beg_lo,int end_lo) {
		// Uses the same exact six-column match as deleteNote, with the coordinates passed one by
		// one: beg_co and end_co fill the content id columns, and beg_lo and end_lo fill the
		// offset columns.
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		int b = 0;
		if(linkdb!=null)
		{
			String[] selectArgs = { bookID, fid+"",
					beg_co+"",end_co+"",
					beg_lo+"",end_lo+""};
			String  deleteSql = "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?";
			b = NBSSQLiteInstrumentation.delete(linkdb, "bookNote",
					deleteSql,selectArgs);
		}
		return b;
	}

	public int deleteNoteByWordRange(String bookId, int fid, WordInfo wordInfo, WordInfo wordInfo2) {
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		int b = 0;
		if(linkdb!=null)
		{
			// The begin content id and offset come from wordInfo, and the end content id and
			// offset come from wordInfo2.
			String[] selectArgs ={ bookId, fid+"", wordInfo.contentID +"",wordInfo2.contentID +"",wordInfo.offset+"",wordInfo2.offset+""};
			String  deleteSql = "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?";
			b=NBSSQLiteInstrumentation.delete(linkdb,"bookNote",deleteSql,selectArgs);
			// Fallback when no exact span matched. For example, with wordInfo at (content 3,
			// offset 10) and wordInfo2 at (5, 2), the exact (3,5,10,2) match removed nothing, so
			// this step deletes every note of that file that starts at (3,10).
			if(b<=0){
				String[] selectArgs1 ={ bookId, fid+"", wordInfo.contentID+"", wordInfo.offset+""};
				String deleteSql2 = "bookId = ? and fileId = ? and bcontentID = ?  and boffset = ? ";
				b=NBSSQLiteInstrumentation.delete(linkdb,"bookNote",deleteSql2,selectArgs1);
			}
			// Last fallback: it runs only if neither earlier step removed a row, and deletes notes
			// that end at wordInfo2's point. The returned count is that of the last step that ran.
			if(b<=0){
				String[] selectArgs2 ={ bookId, fid+"", wordInfo2.contentID+"", wordInfo2.offset+""};
				String deleteSql3 = "bookId = ? and fileId = ? and econtentID = ?  and eoffset = ? ";
				b=NBSSQLiteInstrumentation.delete(linkdb,"bookNote",deleteSql3,selectArgs2);
			}
		}
		return b;
	}
	/**
	 * Shared result of the two list queries. Each query that reaches the database replaces it with
	 * a new list. When the database is null, the query returns whatever this field held before,
	 * which is null if no query has run yet.
	 */
	public ArrayList<BookNote> notes;
    public ArrayList<BookNote> queryNotesByBookId(String bookID)
    {
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		if(linkdb!=null)
		{
			// Rows come grouped by file id ascending, and within a file the newest date comes
			// first.
			Cursor cursor = NBSSQLiteInstrumentation.rawQuery(linkdb,
					"select * from bookNote where bookID= ? order by fileID asc , date desc",new String[] { bookID });
			// The list is created before the cursor is checked, so a book with no notes yields an
			// empty list, not null.
			notes = new ArrayList<BookNote>();
			notes.clear();
			// Columns are looked up by name on each row, so the build does not depend on the
			// table's column order.
			if (cursor != null && cursor.getCount() > 0) {
				BookNote note = null;
				while (cursor.moveToNext()) {
					note= new BookNote();
					String bookId = cursor.getString(cursor
							.getColumnIndex("bookID"));
					int fileId = cursor.getInt(cursor
							.getColumnIndex("fileID"));
					int bcontentId = cursor.getInt(cursor
							.getColumnIndex("bcontentID"));
					int econtentId = cursor.getInt(cursor
							.getColumnIndex("econtentID"));
					int boffset = cursor.getInt(cursor
							.getColumnIndex("boffset"));
					int eoffset = cursor.getInt(cursor
							.getColumnIndex("eoffset"));
					int type = cursor.getInt(cursor
							.getColumnIndex("type"));
					String notetext = cursor.getString(cursor
							.getColumnIndex("note"));
					int color = cursor.getInt(cursor
							.getColumnIndex("color"));
					long date = cursor.getLong(cursor
							.getColumnIndex("date"));
					long time = cursor.getLong(cursor
							.getColumnIndex("time"));
					note.setBookId(bookId);
					note.setFileId(fileId);
					note.setbContentId(bcontentId);
					note.seteContentId(econtentId);
					note.setbOffset(boffset);
					note.seteOffset(eoffset);
					note.setDate(date);
					note.setTime(time);
					note.setNote(notetext);
					note.setColor(color);
					note.setType(type);
					notes.add(note);
				}
			}
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		return notes;
    }
    
    /**
     * Returns at most one BookNote for a file, or null when nothing matches or there is no
     * database.
     */
    public BookNote findNoteByWordRange(String bookId, int fileId,WordInfo wordInfo, WordInfo wordInfo2) {
    	// A row matches when its begin point equals wordInfo's or its end point equals
    	// wordInfo2's, so a note that meets the selected range at only one end is found as well.
    	String sql = "select * from bookNote"
    			+ " where bookId = ? and fileId = ? and ((bcontentID = ? and boffset = ?) or ( econtentID = ? and eoffset = ?))";

    	BookNote note = null;
    	SQLiteDatabase linkdb = UserDbHelper.getDatabase();
    	if(linkdb!=null)
    	{
    		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(linkdb, sql,new String[] { bookId,fileId+"",wordInfo.contentID+"",wordInfo.offset+"",wordInfo2.contentID+"",wordInfo2.offset+"" });
    		if (cursor != null && cursor.getCount() > 0) {
    			// Each row overwrites note, so when several rows match, the one the cursor yields
    			// last is returned.
    			while (cursor.moveToNext()) {
    				note= new BookNote();
    				String bookId1 = cursor.getString(cursor
    						.getColumnIndex("bookID"));
    				int fileId1 = cursor.getInt(cursor
    						.getColumnIndex("fileID"));
    				int bcontentId1 = cursor.getInt(cursor
    						.getColumnIndex("bcontentID"));
    				int econtentId1 = cursor.getInt(cursor
    						.getColumnIndex("econtentID"));
    				int boffset1 = cursor.getInt(cursor
    						.getColumnIndex("boffset"));
    				int eoffset1 = cursor.getInt(cursor
    						.getColumnIndex("eoffset"));
    				int type1 = cursor.getInt(cursor
    						.getColumnIndex("type"));
    				String notetext1 = cursor.getString(cursor
    						.getColumnIndex("note"));
    				int color1 = cursor.getInt(cursor
    						.getColumnIndex("color"));
    				long date1 = cursor.getLong(cursor
    						.getColumnIndex("date"));
    				long time1 = cursor.getLong(cursor
    						.getColumnIndex("time"));
    				note.setBookId(bookId1);
    				note.setFileId(fileId1);
    				note.setbContentId(bcontentId1);
    				note.seteContentId(econtentId1);
    				note.setbOffset(boffset1);
    				note.seteOffset(eoffset1);
    				note.setDate(date1);
    				note.setTime(time1);
    				note.setNote(notetext1);
    				note.setColor(color1);
    				note.setType(type1);
    			}
    		}
    		if(cursor!=null)
    		{
    			cursor.close();
    		}
    	}
    	return note;
	}
    
    public ArrayList<BookNote> queryNotesByFile(String bookID,int fileID)
    {
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		if(linkdb!=null)
		{
			// Unlike queryNotesByBookId this query has no ORDER BY, so the order of the list is
			// whatever the cursor returns.
			Cursor cursor = NBSSQLiteInstrumentation.rawQuery(linkdb,
					"select * from bookNote where bookID= ? and fileID = ?",new String[] { bookID,fileID+"" });
			notes = new ArrayList<BookNote>();
			notes.clear();
			if (cursor != null && cursor.getCount() > 0) {
				BookNote note = null;
				while (cursor.moveToNext()) {
					note= new BookNote();
					String bookId = cursor.getString(cursor
							.getColumnIndex("bookID"));
					int fileId = cursor.getInt(cursor
							.getColumnIndex("fileID"));
					int bcontentId = cursor.getInt(cursor
							.getColumnIndex("bcontentID"));
					int econtentId = cursor.getInt(cursor
							.getColumnIndex("econtentID"));
					int boffset = cursor.getInt(cursor
							.getColumnIndex("boffset"));
					int eoffset = cursor.getInt(cursor
							.getColumnIndex("eoffset"));
					int type = cursor.getInt(cursor
							.getColumnIndex("type"));
					String notetext = cursor.getString(cursor
							.getColumnIndex("note"));
					int color = cursor.getInt(cursor
							.getColumnIndex("color"));
					long date = cursor.getLong(cursor
							.getColumnIndex("date"));
					long time = cursor.getLong(cursor
							.getColumnIndex("time"));
					note.setBookId(bookId);
					note.setFileId(fileId);
					note.setbContentId(bcontentId);
					note.seteContentId(econtentId);
					note.setbOffset(boffset);
					note.seteOffset(eoffset);
					note.setDate(date);
					note.setTime(time);
					note.setNote(notetext);
					note.setColor(color);
					note.setType(type);
					notes.add(note);
				}
			}
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		return notes;
    }
	

	/**
	 * Copies the span, type, color and text from bookNote; any date or time already set on the
	 * object is ignored and replaced by the current clock.
	 */
	public long insertNote(BookNote bookNote) {
		ContentValues values = new ContentValues();
		values.put("bookID", bookNote.getBookId());
		values.put("fileID", bookNote.getFileId());
		values.put("bcontentID", bookNote.getbContentId());
		values.put("econtentID", bookNote.geteContentId());
		values.put("boffset", bookNote.getbOffset());
		values.put("eoffset", bookNote.geteOffset());
		values.put("type", bookNote.getType());
		values.put("color", bookNote.getColor());
		// time and date are two separate System.currentTimeMillis() reads, so they can differ by a
		// millisecond or so.
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", bookNote.getNote());
		
		long b =-1;
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		if(linkdb!=null)
		{
			// insert returns the new row id, or -1 if SQLite could not insert the row; that value
			// is also what this method returns.
			b=NBSSQLiteInstrumentation.insert(linkdb, "bookNote",null,values);
			LogFacade.createWriter().d("bookNoteManager", "insert success "+b);
		}
		return b;
	}
	
	
	/**
	 * Same columns as insertNote, and likewise returns -1 when there is no database.
	 */
	public long insertNoteFields(String bookId, int fileId, int bcontentId,
			int econtentId, int boffset, int eoffset,String notetext, int type,
			int color) {
		// bcontentId and boffset mark the start and econtentId and eoffset the end, which are the
		// columns the delete and find methods filter on; notetext comes before type and color in
		// the parameters.
		ContentValues values = new ContentValues();
		values.put("bookID", bookId);
		values.put("fileID", fileId);
		values.put("bcontentID", bcontentId);
		values.put("econtentID", econtentId);
		values.put("boffset", boffset);
		values.put("eoffset", eoffset);
		values.put("type", type);
		values.put("color", color);
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", notetext);

		// Stays -1 when no database is available; otherwise it takes the row id, or -1, from
		// insert.
		long b=-1;
		SQLiteDatabase linkdb = UserDbHelper.getDatabase();
		if(linkdb!=null)
		{
			b=NBSSQLiteInstrumentation.insert(linkdb, "bookNote",null,values);
			LogFacade.createWriter().d("bookNoteManager", "insert success");
		}
		return b;
	}

}
