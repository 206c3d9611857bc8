/*
 * Reads and writes book records through the app's content provider rather than a database handle,
 * addressing one row by appending the book id to the book URI. Writes first probe existence with
 * hasBook: insertBook refuses a book that is already stored, and updateBook refuses one that is
 * not, so callers must pick the right method or get false. Provider exceptions and null cursors
 * come back as a null or false result instead of an exception.
 */
package app.database2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.reader.pdz.bean.Book;

import java.util.HashMap;
import java.util.Map;

import app.reader.ui.BookContract;
import dbutil.CursorColumns;
import reader.model.ReaderContext;

public class BookProviderStore {

	/**
	 * Resolver taken from the constructor's context; every query, insert and update in this class
	 * goes through it.
	 */
	public ContentResolver resolver = null;

	public BookProviderStore(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 获取图书信息
	 */
	public Map<String, Object> getBookInfo(String bookId) {
		Map<String, Object> values = null;
		Cursor cursor = null;
		try {
			// String.valueOf turns a null id into the text "null", so the lookup then addresses a
			// row with that literal id rather than failing here.
			Uri uri = Uri.withAppendedPath(BookContract.getBookUri(), String.valueOf(bookId));
			cursor = resolver.query(uri, null, null, null, null);

			if (cursor == null) {
				return null;
			}

			// Only the first row is read; with no row, values stays null, so a missing book and a
			// failed query both return null.
			if (cursor.moveToNext()) {
				values = new HashMap<String, Object>();
				// The provider's _id column is exposed under the key "ssid", and all map keys are
				// lower-case, so callers must use these keys rather than the column names.
				values.put("ssid", cursor.getString(CursorColumns.getColumnIndex(cursor, "_id")));
				values.put("title", cursor.getString(CursorColumns.getColumnIndex(cursor, "title")));
				values.put("author", cursor.getString(CursorColumns.getColumnIndex(cursor, "author")));
				values.put("booktype", cursor.getInt(CursorColumns.getColumnIndex(cursor, "bookType")));
				values.put("bookpath", cursor.getString(CursorColumns.getColumnIndex(cursor, "bookPath")));
				values.put("md5", cursor.getString(CursorColumns.getColumnIndex(cursor, "md5")));
				values.put("pageurl", cursor.getString(CursorColumns.getColumnIndex(cursor, "pageUrl")));
			}

		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return values;
	}

	public boolean insertBook(ReaderContext store) {
		Book book = store.getBook();
		if (hasBook(book.getSsId())) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("title", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("subject", book.getSubject());
		values.put("publisher", book.getPublisher());
		values.put("publishdate", book.getPublishdate());
		values.put("pageNum", store.getPageNums());
		values.put("_id", book.getSsId());
		// A new record takes the context's start page, whereas updateBook writes the current page
		// number into the same column.
		values.put("startPage", store.getStartPage());
		values.put("bookType", book.getBookType());
		values.put("bookPath", book.getBookPath());
		values.put("bookSource", book.getBook_source());

		// Cover is left out when null, so the column stays empty for a book without one.
		if (book.getCover() != null) {
			values.put("cover", book.getCover());
		}

		values.put("md5", book.getMd5());
		values.put("pageUrl", book.getPageUrl());

		try {
			// True means the insert call returned without throwing; the returned URI is not
			// examined.
			resolver.insert(BookContract.getInsertUri(), values);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean hasBook(String bookId) {
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(BookContract.getBookUri(), bookId);
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor == null) {
				return false;
			}
			// moveToNext is true only if the provider returned at least one row for this id.
			return cursor.moveToNext();
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean updateBook(ReaderContext store) {

		Book book = store.getBook();
		if (!hasBook(book.getSsId())) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("title", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("subject", book.getSubject());
		values.put("publisher", book.getPublisher());
		values.put("publishdate", book.getPublishdate());
		values.put("_id", book.getSsId());
		values.put("pageNum", store.getPageNums());
		// Here startPage is overwritten with the current page's number, not the context's start
		// page.
		values.put("startPage",
				store.getCurrentPage().getPageNo());
		values.put("bookType", book.getBookType());
		values.put("bookPath", book.getBookPath());
		values.put("bookSource", book.getBook_source());

		// Omitting a null cover means an update never clears a cover that is already stored.
		if (book.getCover() != null) {
			values.put("cover", book.getCover());
		}

		values.put("md5", book.getMd5());
		values.put("pageUrl", book.getPageUrl());

		try {
			// The update targets the row addressed by the id path, with no extra selection.
			Uri uri = Uri.withAppendedPath(BookContract.getBookUri(),
					String.valueOf(book.getSsId()));
			resolver.update(uri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
