/*
 * Reads and writes the book metadata table through a ContentResolver. Each lookup appends an id,
 * md5 or encoded path to a BookProviderUris base URI, queries it, and passes the Cursor to the
 * BaseDao helpers exist, get or query together with a RowMapper. BOOK_SIMPLE_INFO_MAPPER fills a
 * subset of Book fields and BOOK_INFO_MAPPER fills the full set, both reading columns by name.
 * Insert and update first check for the row with isExist, then copy the same Book fields into
 * ContentValues. The overloads that take a Context fetch a resolver from it if the field is null.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import app.book.BookProviderUris;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SqliteBookDao extends BaseDao implements BookDao {

	/**
	 * Set from the application context's resolver in the constructor and shared by every query and
	 * write.
	 */
	protected ContentResolver contentResolver;
	/**
	 * Used by getBook and getByMd5. It leaves publisher, subject, page counts, source and cover
	 * unset.
	 */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(c, "_id");
			book.title = getString(c, "title");
			book.author = getString(c, "author");
			book.author = getString(c, "author");
			book.bookType = getInt(c, "bookType");
			book.bookPath = getString(c, "bookPath");
			book.md5 = getString(c, "md5");
			book.pageUrl = getString(c, "pageUrl");
			book.extras = getString(c, "extras");
			return book;
		}
	};
	
	/**
	 * The bookSource column fills book_source; all columns are read by name, so column order does
	 * not matter.
	 */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(c, "_id");
			book.title = getString(c, "title");
			book.author = getString(c, "author");
			book.publisher = getString(c, "publisher");
			book.publishdate = getString(c, "publishdate");
			book.subject = getString(c, "subject");
			book.pageNum = getInt(c, "pageNum");
			book.startPage = getInt(c, "startPage");
			book.bookType = getInt(c, "bookType");
			book.bookPath = getString(c, "bookPath");
			book.book_source = getInt(c, "bookSource");
			book.cover = getString(c, "cover");
			book.md5 = getString(c, "md5");
			book.pageUrl = getString(c, "pageUrl");
			book.extras = getString(c, "extras");
			return book;
		}
	};

	public SqliteBookDao(Context context) {
		contentResolver = context.getApplicationContext().getContentResolver();
	}
	
	@Override
	public boolean delete(String bookId) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, String.valueOf(bookId));
		// True when the provider reports at least one deleted row.
		return contentResolver.delete(uri, null, null) > 0 ? true : false;
	}

	@Override
	public boolean deleteAllBooks() {
		return contentResolver.delete(BookProviderUris.booksUri, null, null) > 0 ? true : false;
	}

	@Override
	public boolean exist(String bookId) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, String.valueOf(bookId));
		Cursor c = contentResolver.query(uri, null, null, null, null);
		// A null cursor gives false without reaching BaseDao.exist.
		return c != null ? exist(c) : false;
	}

	@Override
	public boolean existMd5(String md5) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookMd5Uri, md5);
		return exist(contentResolver.query(uri, null, null, null, null));
	}

	@Override
	public boolean existPath(String bookPath) {
		try {
			// Encoding turns the path into one URI segment, e.g. "/sdcard/a b.pdf" becomes
			// "%2Fsdcard%2Fa+b.pdf". If encoding throws, the raw path is used.
			bookPath = URLEncoder.encode(bookPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookPathUri, bookPath);
		Cursor c = contentResolver.query(uri, null, null, null, null);
		return c != null ? exist(c) : false;
	}

	@Override
	public Book get(String bookId, RowMapper<Book> mapper) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, String.valueOf(bookId));
		Cursor c = contentResolver.query(uri, null, null, null, null);
		// A null cursor gives null; otherwise BaseDao.get maps the row with the given mapper.
		return c != null ? get(c, mapper) : null;
	}

	@Override
	public Book getBook(String bookId) {
		return get(bookId, BOOK_SIMPLE_INFO_MAPPER);
	}

	@Override
	public List<Book> getByMd5(String md5) {
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookMd5Uri, md5);
		return query(contentResolver.query(uri, null, null, null, null), BOOK_SIMPLE_INFO_MAPPER);
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		// Returns false when a row with this id already exists, and also when the insert throws
		// IllegalArgumentException.
		if(!isExist(book.ssid)){
			ContentValues cv = new ContentValues();
			cv.put("title", book.title);
			cv.put("author", book.author);
			cv.put("subject", book.subject);
			cv.put("publisher", book.publisher);
			cv.put("publishdate", book.publishdate);
			cv.put("_id", book.ssid);
			cv.put("pageNum", book.pageNum);
			cv.put("startPage", book.startPage);
			cv.put("bookType", book.bookType);
			cv.put("bookPath", book.bookPath);
			cv.put("bookSource", book.book_source);
			// When cover is null the column is left out, so the insert uses the column's default
			// and an update keeps the stored cover.
			if (book.cover != null)
				cv.put("cover", book.cover);
			cv.put("md5", book.md5);
			cv.put("pageUrl", book.pageUrl);
			cv.put("extras", book.extras);
			try {
				// The returned Uri is ignored, so true only means no IllegalArgumentException was
				// thrown.
				contentResolver.insert(BookProviderUris.booksUri, cv);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A book exists when its cursor has at least one row. The cursor is closed in finally even
	 * when moveToNext throws.
	 */
	public boolean isExist(String bookId){
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, bookId);
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				return cursor.moveToNext();
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		} 
		return false;
	}

	@Override
	public boolean update(Book book) {
		// Only existing rows are updated. True is returned whatever row count update reports,
		// unless it throws IllegalArgumentException.
		if(isExist(book.ssid)){
			ContentValues cv = new ContentValues();
			cv.put("title", book.title);
			cv.put("author", book.author);
			cv.put("subject", book.subject);
			cv.put("publisher", book.publisher);
			cv.put("publishdate", book.publishdate);
			// _id is written with its current value, so the row keeps its key.
			cv.put("_id", book.ssid);
			cv.put("pageNum", book.pageNum);
			cv.put("startPage", book.startPage);
			cv.put("bookType", book.bookType);
			cv.put("bookPath", book.bookPath);
			cv.put("bookSource", book.book_source);
			if (book.cover != null)
				cv.put("cover", book.cover);
			cv.put("md5", book.md5);
			cv.put("pageUrl", book.pageUrl);
			cv.put("extras", book.extras);
			try {
				Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, String.valueOf(book.ssid));
				contentResolver.update(uri, cv, null, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean updateBookName(String bookId, String bookName) {
		ContentValues cv = new ContentValues();
		cv.put("title", bookName);
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, String.valueOf(bookId));
		// Stays 0 if update throws, so any exception, like zero changed rows, yields false.
		int update = 0;
		try {
			update = contentResolver.update(uri, cv, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return update > 0 ? true : false;
	}

	@Override
	public boolean updateMd5(String bookId, String md5) {
		// Like update, true means the row existed and no IllegalArgumentException was thrown, not
		// that a row changed.
		if(isExist(bookId)){
			ContentValues cv = new ContentValues();
			cv.put("md5", md5);
			try {
				Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, bookId);
				contentResolver.update(uri, cv, null, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The constructor already sets contentResolver, so context is used only if the field has since
	 * been set to null.
	 */
	public boolean isExist(String bookId, Context context){
		Uri uri = Uri.withAppendedPath(BookProviderUris.bookUri, String.valueOf(bookId));
		if(contentResolver == null){
			contentResolver = context.getContentResolver();
		}
		return exist(contentResolver.query(uri, null, null, null, null));
	}
	
	@Override
	public boolean insertIfNotExist(Book book, Context context) {
		// Same insert as insertIfNotExist(Book), but the existence check goes through the Context
		// overload.
		if(!isExist(book.ssid, context)){
			ContentValues cv = new ContentValues();
			cv.put("title", book.title);
			cv.put("author", book.author);
			cv.put("subject", book.subject);
			cv.put("publisher", book.publisher);
			cv.put("publishdate", book.publishdate);
			cv.put("_id", book.ssid);
			cv.put("pageNum", book.pageNum);
			cv.put("startPage", book.startPage);
			cv.put("bookType", book.bookType);
			cv.put("bookPath", book.bookPath);
			cv.put("bookSource", book.book_source);
			if (book.cover != null)
				cv.put("cover", book.cover);
			cv.put("md5", book.md5);
			cv.put("pageUrl", book.pageUrl);
			cv.put("extras", book.extras);
			try {
				if(contentResolver == null){
					contentResolver = context.getContentResolver();
				}
				contentResolver.insert(BookProviderUris.booksUri, cv);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
}
