/*
 * Manages shelf entries, which share their _id with rows in the book table handled by
 * SqliteBookDao. Insert methods first make sure the book row exists through bookDao and then write
 * the shelf row with classify, completion, protocol, order and times. delete and
 * deleteAllShelfBooks remove the book rows as well. Readers pick a URI from the mapper they get:
 * BOOK_SIMPLE_INFO_MAPPER selects the shelfSimple URIs and any other mapper selects the shelfBook
 * URIs. Both mappers read columns by position. Lists come back sorted by orderBy descending, so a
 * book given max+1 order appears first.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.document.Book;

import app.book.BookProviderUris;

import java.util.List;

public class SqliteShelfDao extends BaseDao implements ShelfDao {

	protected ContentResolver contentResolver;
	/**
	 * Writes and deletes book rows alongside shelf rows. It is created in the constructor and
	 * recreated in insert(Book, Context) if it is null.
	 */
	BookDao bookDao;

	/**
	 * Highest stored orderBy across the shelf table; 0 when the query returns a null cursor.
	 */
	private int getMaxOrder(){
		// SQLite names the result column after the expression text, which is why the same string
		// is used below to find its index.
		String[] projection = new String[] {"max(orderBy)"};
		Cursor c = contentResolver.query(
				BookProviderUris.shelfSimpleBooksUri, projection, null, null, null);
		int max = 0;
		if (c != null) {
			c.moveToFirst();
			max = c.getInt(c.getColumnIndex("max(orderBy)"));
			c.close();
		}
		return max;
	}
	
	/**
	 * The simple mapper reads positions 0 to 2 in this order, and reads bookProtocol from position
	 * 3.
	 */
	public static final String[] BOOK_SIMPLE_INFO_COLS = new String[] { "t_shelf._id", "completed", "classify"};
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = c.getString(0);
			book.completed = c.getInt(1);
			book.classify = c.getString(2);
			book.bookProtocol = c.getString(3);
			return book;
		}
	};
	
	/**
	 * BOOK_INFO_MAPPER reads by position in exactly this order. The queries in this class pass a
	 * null projection, so the provider's default column set must follow the same layout.
	 */
	public static final String[] BOOK_INFO_COLS = new String[] { "t_shelf._id", "title", "author", "bookType", 
		"bookPath", "completed", "classify", "orderBy", "bookProtocol", "cover", "md5",  "bookSource", "pageUrl",
		"downloadTime", "imported", "startPage", "pageNum", "extras"};
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = c.getString(0);
			book.title = c.getString(1);
			book.author = c.getString(2);
			book.bookType = c.getInt(3);
			book.bookPath = c.getString(4);
			book.completed = c.getInt(5);
			book.classify = c.getString(6);
			book.orderBy = c.getInt(7);
			// Both fields start from the stored order, so callers can change newOrderBy and
			// compare it with orderBy.
			book.newOrderBy = c.getInt(7);
			book.bookProtocol = c.getString(8);
			book.cover = c.getString(9);
			book.md5 = c.getString(10);
			book.book_source = c.getInt(11);
			book.pageUrl = c.getString(12);
			// downloadTime is stored as text and parsed only when it is non-empty and all digits,
			// e.g. "12345" becomes 12345L. An empty value leaves the Book default in place.
			String downloadTime = c.getString(13);
			if (!TextUtils.isEmpty(downloadTime) && TextUtils.isDigitsOnly(downloadTime)) {
				book.downloadTime = Long.valueOf(downloadTime);
			}
			book.isImport = c.getInt(14);
			book.startPage = c.getInt(15);
			book.pageNum = c.getInt(16);
			book.extras = c.getString(17);
			return book;
		}
	};

	public SqliteShelfDao(Context context) {
		contentResolver = context.getContentResolver();
		// Built from the same context, so book-table writes go through that context's application
		// resolver.
		bookDao = new SqliteBookDao(context);
	}

	@Override
	public void changeClassify(String oldClassify, String newClassify) {
		ContentValues cv = new ContentValues();
		cv.put("classify", newClassify);
		cv.put("updateTime", System.currentTimeMillis());
		// Moves every book whose classify equals oldClassify to newClassify and stamps each of
		// them with the current time.
		contentResolver.update(BookProviderUris.shelfSimpleBooksUri, cv, "classify=?", new String[]{oldClassify});
	}

	@Override
	public boolean delete(String bookId) {
		// The book row is removed first and its result ignored, so the return value reflects only
		// the shelf row.
		bookDao.delete(bookId);
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, String.valueOf(bookId));
		return contentResolver.delete(uri, null, null) > 0;
	}

	@Override
	public boolean deleteAllShelfBooks() {
		bookDao.deleteAllBooks();
		return contentResolver.delete(BookProviderUris.shelfSimpleBooksUri, null, null) > 0;
	}

	@Override
	public Book get(String bookId, RowMapper<Book> mapper) {
		// The mapper is compared by reference, so only this exact constant selects the simple URI.
		Uri bookUri = mapper == BOOK_SIMPLE_INFO_MAPPER ? BookProviderUris.shelfSimpleBookUri : BookProviderUris.shelfBookUri;
		Uri uri = Uri.withAppendedPath(bookUri, String.valueOf(bookId));
		Cursor c = contentResolver.query(uri, null, null, null, null);
		// The cursor is passed on without a null check.
		return get(c, mapper);
	}

	@Override
	public List<Book> getAllshelfbooks() {
		return query(contentResolver.query(BookProviderUris.shelfBooksUri, null, null, null, null), BOOK_INFO_MAPPER);
	}

	@Override
	public List<Book> getBooksByClassify(String classifyId, RowMapper<Book> mapper) {
		Uri booksUri = mapper == BOOK_SIMPLE_INFO_MAPPER ? BookProviderUris.shelfSimpleBooksUri : BookProviderUris.shelfBooksUri;
		return query(contentResolver.query(booksUri, null,
				"classify=?", new String[]{classifyId}, "orderBy desc"), mapper);
	}

	@Override
	public List<Book> getBooksInClassifies(String[] classifyIds, RowMapper<Book> mapper) {
		Uri booksUri = mapper == BOOK_SIMPLE_INFO_MAPPER ? BookProviderUris.shelfSimpleBooksUri : BookProviderUris.shelfBooksUri;
		// The ids go into the IN clause as-is, with no bound arguments, e.g. {"1","2"} becomes
		// classify in (1,2).
		return query(contentResolver.query(booksUri, null, 
				"classify in (" + StringUtils2.join(classifyIds, ",") + ")", null, "orderBy desc"), mapper);
	}

	@Override
	public boolean insert(Book book) {
		// Its result is ignored: if the book row already exists it returns false, and the shelf
		// row is inserted anyway.
		bookDao.insertIfNotExist(book);
		ContentValues cv = new ContentValues();
		cv.put("classify", book.classify);
		cv.put("_id", book.ssid);
		cv.put("completed", book.completed);
		cv.put("bookProtocol", book.bookProtocol);
		int orderBy = book.orderBy;
		// An orderBy of 0 means "place at the top": with a current max of 7 the book gets 8, which
		// sorts first under orderBy desc.
		if(orderBy == 0){
			orderBy = getMaxOrder() + 1;
			cv.put("orderBy", orderBy);
		}else{
			cv.put("orderBy", orderBy);
		}
		// One timestamp serves both insertTime and updateTime, so a new entry starts with the two
		// equal.
		long currentTime = System.currentTimeMillis();
		cv.put("insertTime", currentTime);
		cv.put("updateTime", currentTime);
		// downloadTime is stored as a string and only when positive, matching the digit-only parse
		// in BOOK_INFO_MAPPER.
		if (book.downloadTime > 0) {
			cv.put("downloadTime", "" + book.downloadTime);
		}
		cv.put("imported", book.isImport);
		try {
			// Returns false only when insert throws IllegalArgumentException; the returned Uri is
			// not checked.
			contentResolver.insert(BookProviderUris.shelfSimpleBooksUri, cv);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean insertShelfAddBook(Book book) {
		// Unlike insert, this keeps the Book's own insertTime and updateTime and writes neither
		// downloadTime nor imported.
		bookDao.insertIfNotExist(book);
		ContentValues cv = new ContentValues();
		cv.put("classify", book.classify);
		cv.put("_id", book.ssid);
		cv.put("completed", book.completed);
		cv.put("bookProtocol", book.bookProtocol);
		int orderBy = book.orderBy;
		if(orderBy == 0){
			orderBy = getMaxOrder() + 1;
			cv.put("orderBy", orderBy);
		}else{
			cv.put("orderBy", orderBy);
		}
		cv.put("insertTime", book.insertTime);
		cv.put("updateTime", book.updateTime);
		try {
			contentResolver.insert(BookProviderUris.shelfSimpleBooksUri, cv);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean isExist(String bookId) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, String.valueOf(bookId));
		Cursor c = contentResolver.query(uri, null, null, null, null);
		if (c != null) {
			try {
				return c.moveToNext();
			} finally {
				c.close();
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the provider's changed-row count; the context argument is not used.
	 */
	public int update(Context context, String bookId, String bookProtocol, int completed) {
		ContentValues cv = new ContentValues();
		cv.put("bookProtocol", bookProtocol);
		cv.put("completed", completed);
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, bookId);
		return contentResolver.update(uri, cv, null, null);
	}

	@Override
	public boolean updateBookProtocol(String bookId, String bookProtocol) {
		ContentValues cv = new ContentValues();
		cv.put("bookProtocol", bookProtocol);
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, String.valueOf(bookId));
		return contentResolver.update(uri, cv, null, null) > 0;
	}

	@Override
	public void updateClassify(String bookId, String classify) {
		ContentValues cv = new ContentValues();
		cv.put("classify", classify);
		cv.put("updateTime", System.currentTimeMillis());
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri,
				String.valueOf(bookId));
		contentResolver.update(uri, cv, null, null);
	}

	@Override
	public void updateCompletedFlag(String bookId) {
		ContentValues cv = new ContentValues();
		cv.put("completed", 1);
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri,
				String.valueOf(bookId));
		contentResolver.update(uri, cv, null, null);
	}

	@Override
	public void updateLastestTime(String bookId) {
		// updateTime is written here as a decimal string, while the other methods write a long.
		String timeString = new String( ""+System.currentTimeMillis() );
		ContentValues cv = new ContentValues();
		cv.put("updateTime", timeString);
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri,
				String.valueOf(bookId));
		contentResolver.update(uri, cv, null, null);
	}

	@Override
	public void updateOrder(String bookId, int orderBy) {
		ContentValues cv = new ContentValues();
		// orderBy is written as a string.
		cv.put("orderBy", orderBy + "");
		cv.put("updateTime", System.currentTimeMillis());
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri,
				String.valueOf(bookId));
		contentResolver.update(uri, cv, null, null);
	}

	@Override
	public boolean delete(String bookId, Context context) {
		if(contentResolver == null){
			contentResolver = context.getContentResolver();
		}
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri,
				String.valueOf(bookId));
		return contentResolver.delete(uri, null, null) > 0;
	}

	@Override
	public void updateCompletedFlag(String bookId, long downloadTime) {
		ContentValues cv = new ContentValues();
		cv.put("completed", 1);
		// A non-positive downloadTime is stored as an empty string, which BOOK_INFO_MAPPER skips
		// when parsing.
		cv.put("downloadTime", downloadTime > 0 ? ("" + downloadTime) : "");
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, String.valueOf(bookId));
		contentResolver.update(uri, cv, null, null);
	}

	@Override
	public boolean isExist(String bookId, Context context) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, String.valueOf(bookId));
		if(contentResolver == null){
			contentResolver = context.getContentResolver();
		}
		Cursor c = contentResolver.query(uri, null, null, null, null);
		if (c != null) {
			try {
				return c.moveToNext();
			} finally {
				c.close();
			}
		} else {
			return false;
		}
	}

	@Override
	public void updateCompletedFlag(String bookId, int flag) {
		ContentValues cv = new ContentValues();
		cv.put("completed", flag);
		Uri uri = Uri.withAppendedPath(BookProviderUris.shelfSimpleBookUri, String.valueOf(bookId));
		contentResolver.update(uri, cv, null, null);
	}

	@Override
	public boolean insert(Book book, Context context) {
		if(bookDao == null){
			bookDao = new SqliteBookDao(context);
		}
		bookDao.insertIfNotExist(book, context);
		ContentValues cv = new ContentValues();
		cv.put("classify", book.classify);
		cv.put("_id", book.ssid);
		cv.put("completed", book.completed);
		cv.put("bookProtocol", book.bookProtocol);
		int orderBy = book.orderBy;
		if (orderBy == 0) {
			orderBy = getMaxOrder() + 1;
			cv.put("orderBy", orderBy);
		} else {
			cv.put("orderBy", orderBy);
		}
		long currentTime = System.currentTimeMillis();
		cv.put("insertTime", currentTime);
		cv.put("updateTime", currentTime);
		try {
			contentResolver.insert(BookProviderUris.shelfSimpleBooksUri, cv);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
