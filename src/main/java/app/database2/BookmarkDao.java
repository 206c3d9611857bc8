/*
 * Stores bookmarks and each book's reading position in one bookMark table of the user database,
 * telling them apart by title: rows with a title are bookmarks, and the row whose title is NULL is
 * the book's read position. Every method fetches the database from the CReader callback on each
 * call, routes the statement through the instrumentation wrapper when the handle is an
 * SQLiteDatabase, and closes only its own cursors. saveReadPosition combines hasReadPosition with
 * updateBookmark or insertBookmark to keep one position row per book. Exceptions are printed and
 * swallowed, so failure reads as false, -1, null or an empty list.
 */
package app.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.CReader;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import reader.model.NoteRecord;

/**
 * Holds no state; each call works directly against the user database handed out by the CReader
 * callback.
 */
@NBSInstrumented
public class BookmarkDao {

	/**
	 * Deletes the bookmark on one page of a book and returns true if at least one row was removed;
	 * the title IS NOT NULL clause keeps the read-position row from being deleted even when it
	 * sits on the same page.
	 */
	public boolean removeBookmark(String bookId, int pageType, int pageNo) {
		boolean res = false;

		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

			// Page values are bound as strings, e.g. pageType 1 and pageNo 15 give the arguments
			// {bookId, "1", "15"}.
			String[] selectionArgs = new String[] {bookId, pageType+"", pageNo+"" };
			String selection = "ssid= ? AND pageType= ? AND pageNo= ?  AND title IS NOT NULL";
			// A null handle fails in either branch and ends in the catch, so the method returns
			// false; otherwise the count of deleted rows decides the result.
			int count = !(db instanceof SQLiteDatabase)
					? db.delete("bookMark", selection, selectionArgs)
					: NBSSQLiteInstrumentation.delete(db, "bookMark", selection, selectionArgs);

			if (count > 0) {
				res = true;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Deletes every bookmark of the book whose title equals the given one; the read-position row
	 * has a NULL title, which equality never matches.
	 */
	public boolean removeBookmarkByTitle(String bookId, String title) {
		boolean res = false;

		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

			String[] selectionArgs = new String[] {bookId,title };
			String selection = "ssid= ? AND title= ?";
			int count = !(db instanceof SQLiteDatabase)
					? db.delete("bookMark", selection, selectionArgs)
					: NBSSQLiteInstrumentation.delete(db, "bookMark", selection, selectionArgs);

			if (count > 0) {
				res = true;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Uses the same selection as removeBookmark and is true when the page holds at least one
	 * titled row; a null cursor makes getCount throw, which the catch reports as false.
	 */
	public boolean hasBookmark(String bookId, int pageType, int pageNo) {
		boolean res = false;
		Cursor cursor = null;

		try {
			String[] selectionArgs = new String[] {bookId, pageType+"", pageNo+"" };
			String selection = "ssid= ? AND pageType= ? AND pageNo= ? AND title is not null";

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			cursor = !(db instanceof SQLiteDatabase)
					? db.query(true, "bookMark", null, selection, selectionArgs, null, null, null, null)
					: NBSSQLiteInstrumentation.query(db, true, "bookMark", null, selection, selectionArgs, null, null,
					null, null);

			if (cursor.getCount() > 0) {
				res = true;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor!=null){
				try {
					cursor.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		return res;
	}

	/**
	 * 判断是否已有
	 */
	public boolean hasReadPosition(String bookId){
		// Checks for the title-less position row of the book; saveReadPosition relies on it to
		// choose between update and insert.
		boolean res = false;
		Cursor cursor = null;

		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

			String[] selectionArgs = new String[] {bookId };
			String selection = "ssid= ? AND title IS NULL";
			cursor = !(db instanceof SQLiteDatabase)
					? db.query(true, "bookMark", null, selection, selectionArgs, null, null, null, null)
					: NBSSQLiteInstrumentation.query(db, true, "bookMark", null, selection, selectionArgs, null, null,
					null, null);

			if (cursor.getCount() > 0) {
				res = true;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				try {
					cursor.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Returns the book's bookmarks oldest first by insertTime; the list is empty, never null, when
	 * there are none or the query fails.
	 */
	public List<NoteRecord> getBookmarks(String bookId) {
		List<NoteRecord> opList = new ArrayList<>();
		Cursor cursor = null;

		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

			String[] selectionArgs = new String[] {bookId};
			String selection = "ssid= ? AND title IS NOT NULL ";
			cursor = !(db instanceof SQLiteDatabase)
					? db.query(true, "bookMark", null, selection, selectionArgs, null, null, "insertTime ASC", null)
					: NBSSQLiteInstrumentation.query(db, true, "bookMark", null, selection, selectionArgs, null, null,
					"insertTime ASC", null);

			// A failure partway through leaves the records read so far in the list, since the
			// catch still falls through to return it.
			while (cursor.moveToNext()) {
				NoteRecord record = new NoteRecord();
				record.ssId = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
				record.bookName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				record.pageType = cursor.getInt(cursor.getColumnIndexOrThrow("pageType"));
				record.pageNo = cursor.getInt(cursor.getColumnIndexOrThrow("pageNo"));
				record.record = cursor.getString(cursor.getColumnIndexOrThrow("readRecord"));
				record.remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
				record.insertTime = cursor.getLong(cursor.getColumnIndexOrThrow("insertTime"));
				record.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("updateTime"));

				opList.add(record);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				try {
					cursor.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		return opList;
	}

	/**
	 * 获取阅读位置
	 */
	public NoteRecord getReadPosition(String bookId) {
		// Returns the book's position row, or null when there is none or the query fails; bookName
		// comes from the title column and is therefore null for such a row.
		NoteRecord record = null;
		Cursor cursor = null;

		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

			String[] selectionArgs = new String[] {bookId};
			String selection = "ssid= ? AND title IS NULL";

			if (!(db instanceof SQLiteDatabase)) {
				cursor = db.query(true, "bookMark", null, selection,
						selectionArgs, null, null, null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db, true, "bookMark", null, selection,
						selectionArgs, null, null, null, null);
			}

			// Only the first matching row is used if several title-less rows exist for the book.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();

				record = new NoteRecord();
				record.ssId = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
				record.bookName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				record.pageType = cursor.getInt(cursor.getColumnIndexOrThrow("pageType"));
				record.pageNo = cursor.getInt(cursor.getColumnIndexOrThrow("pageNo"));
				record.record = cursor.getString(cursor.getColumnIndexOrThrow("readRecord"));
				record.remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
				record.insertTime = cursor.getLong(cursor.getColumnIndexOrThrow("insertTime"));
				record.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("updateTime"));

			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				try {
					cursor.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		return record;
	}

	/**
	 * 插入书签
	 */
	public long insertBookmark(String bookId, String title, int pageType, int pageNo) {

		// Inserts a fresh row stamped with the current time in both insertTime and updateTime; a
		// null title leaves title and bmType out, which makes the row a read position rather than
		// a bookmark. Returns the new row id, or -1 on failure.
		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

			ContentValues values = new ContentValues();
			values.put("ssid", bookId);
			if(title!=null){
				values.put("title", title);
				values.put("bmType", 1);// 标记，1：书签
			}
			values.put("pageType", pageType);
			values.put("pageNo", pageNo);
			values.put("remark", "");
			values.put("insertTime", System.currentTimeMillis());
			values.put("updateTime", System.currentTimeMillis());

			values.put("fontNo", 0);
			values.put("fontType", "");
			values.put("readRecord", "");

			long _id = !(db instanceof SQLiteDatabase)
					? db.insert("bookMark", null, values)
					: NBSSQLiteInstrumentation.insert(db, "bookMark", null, values);

			return _id;

		}catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 保存阅读位置
	 */
	public void saveReadPosition(String bookId, int pageType, int pageNo) {
		// The position row is updated when present and inserted otherwise, so repeated saves keep
		// one row per book.
		if(hasReadPosition(bookId)){
			updateBookmark(bookId, null, pageType, pageNo);
		}else {
			insertBookmark(bookId, null, pageType, pageNo);
		}
	}

	/**
	 * Updates the book's rows matched by title, or its position row when title is null; the title
	 * itself is never rewritten, insertTime is kept, and remark, fontNo, fontType and readRecord
	 * are reset to empty values.
	 */
	public boolean updateBookmark(String bookId, String title, int pageType, int pageNo) {
		boolean res = false;

		try {

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			ContentValues values = new ContentValues();
			values.put("ssid", bookId);
			values.put("pageType", pageType);
			values.put("pageNo", pageNo);
			values.put("remark", "");
			values.put("updateTime", System.currentTimeMillis());

			values.put("fontNo", 0);
			values.put("fontType", "");
			values.put("readRecord", "");

			int count = 0;
			// For example, updateBookmark(id, null, 0, 42) takes the else branch and moves the
			// position row to page 42, leaving all bookmarks untouched.
			if(title!=null){
				String[] selectionArgs = new String[] {bookId, title};
				count = !(db instanceof SQLiteDatabase)
						? db.update("bookMark", values, "ssid= ? AND title= ?", selectionArgs)
						: NBSSQLiteInstrumentation.update(db, "bookMark", values, "ssid= ? AND title= ?",
						selectionArgs);
			}else{
				String[] selectionArgs = new String[] {bookId};
				count = !(db instanceof SQLiteDatabase)
						? db.update("bookMark", values, "ssid= ? AND title IS NULL", selectionArgs)
						: NBSSQLiteInstrumentation.update(db, "bookMark", values, "ssid= ? AND title IS NULL",
						selectionArgs);
			}
			if (count > 0) {
				res = true;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
}
