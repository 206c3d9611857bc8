/*
 * Reads and writes the recent-reading list through the content resolver and RecentsProvider uris,
 * never opening the database itself. Query cursors hold joined book rows that a RowMapper, usually
 * BOOK_MAPPER, turns into Book objects. insertRecent checks the book through SqliteBookDao, then
 * calls get to choose between inserting a new recent row and refreshing its updateTime. Provider
 * failures in delete, insertRecent, clearAll and get are caught and returned as false or null.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;

import java.util.ArrayList;
import java.util.List;

public class RecentBookDao extends BaseDao implements com.elnoren.dao.RecentBookDao{

	public static final String TAG = RecentBookDao.class.getSimpleName();
	/**
	 * Used only to check that a book exists before it joins the recent list.
	 */
	public BookDao bookDao;
	public ContentResolver contentResolver;

	public RecentBookDao(Context context) {
		contentResolver = context.getApplicationContext().getContentResolver();
		bookDao = new SqliteBookDao(context);
	}

	@Override
	public List<Book> listByType(int recentSize, RowMapper<Book> mapper) {
		Uri uri = RecentsProvider.RECENTS_TOP_URI;
		// The count becomes the last path segment, which the provider parses as the SQL limit; for
		// example 5 gives .../recents/top/5 and at most five rows, newest first.
		uri = Uri.withAppendedPath(uri, recentSize + "");
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return (cursor == null || mapper == null) ? new ArrayList<Book>() : query(cursor, mapper);
	}

	@Override
	public List<Book> listBooks(RowMapper<Book> mapper) {
		List<Book> books = listBooksSorted(mapper);
		if(books.size() == 0) {
			return books;
		}
		// Rows with fromType 1 are dropped; stepping i back after a removal keeps the element that
		// slid into slot i from being skipped, so two such rows at 0 and 1 are both removed.
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).fromType == 1) {
				books.remove(books.get(i));
				i--;
			}
		}
		//默认显示8个最近阅读的图书
		if(books.size() > 8){
			// subList returns a view over the filtered list, holding the eight most recently
			// updated books.
			books = books.subList(0,8);
		}
		return books;
	}

	@Override
	public List<Book> listBooksSorted(RowMapper<Book> mapper) {
		Cursor cursor = contentResolver.query(RecentsProvider.RECENTS_URI, null, null, null, null);
		return cursor != null ? query(cursor, mapper) : new ArrayList<Book>();
	}

	@Override
	public boolean updateCompleted(String ssid, int completed) {
		return false;
	}

	@Override
	public boolean delete(String ssid) {
		try {
			// The ssid is in both the uri and the selection; because a selection is given, the
			// provider deletes by the selection.
			contentResolver.delete(Uri.withAppendedPath(RecentsProvider.RECENTS_URI, "" + ssid), "ssid=?", new String[] {
					"" + ssid
			});
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean insertRecent(Book book) {
		LogFacade.createWriter().verbose(TAG ,"----insertOrUpdate----");
		// This check sits outside the try block, so a missing book raises IllegalArgumentException
		// to the caller instead of returning false.
		if (!bookDao.exist(book.ssid)) {
			LogFacade.createWriter().verbose(TAG ,"------!bookDao.exist(book--");
			throw new IllegalArgumentException("No such book! (ssid=" + book.ssid + ")");
		}
		try {
			LogFacade.createWriter().verbose(TAG ,"-----BOOK_SIMPLE_INFO_MAPPER---");
			Book selectBook = get(book.getSsid(), BOOK_MAPPER);

			if (selectBook == null) {
				LogFacade.createWriter().verbose(TAG ,"-----*当增加一本新书的时候,将updateTime设置成InsertTime的值*--");
				//如果在最近中找不到该图书时，在最近阅读列表中添加一条记录(更新InsertTime、updateTime)；
				book.setInsertTime(System.currentTimeMillis());
				book.setUpdateTime(book.getInsertTime());
				contentResolver.insert(RecentsProvider.RECENTS_URI, buildValues(book));
			} else {
				LogFacade.createWriter().verbose(TAG ,"----(selectBook!!=null)---");
				//当最近阅读列表中有该图书时，更新该图书的updateTime；
				book.setUpdateTime(System.currentTimeMillis());
				contentResolver.update(RecentsProvider.RECENTS_URI, buildValues(book), "ssid=?", new String[] {
						"" + book.ssid
				});
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean clearAll() {
		try {
			// A null selection makes the provider delete every row of t_recent.
			contentResolver.delete(RecentsProvider.RECENTS_URI, null, null);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Only recent-list fields are written; title, author and other book details are read back from
	 * t_books by the provider's join.
	 */
	public final ContentValues buildValues(Book book) {
		ContentValues values = new ContentValues();
		values.put("ssid", book.getSsid());
		values.put("pageType", book.pageType);
		values.put("pageNo", book.pageNo);
		values.put("fromType", book.fromType);
		values.put("extInfo", book.extInfo);
		values.put("insertTime", book.insertTime);
		values.put("updateTime", book.updateTime);
		return values;
	}

	public static final RowMapper<Book> BOOK_MAPPER = new AbstractRowMapper<Book>() {
		// Integer.MAX_VALUE marks the indexes as not yet looked up. Because this mapper is a
		// shared static, they are resolved from the first cursor mapped and reused for every later
		// one, so each cursor needs the column layout of RecentsProvider's join.
		public int idIndex = Integer.MAX_VALUE;
		public int bookTypeIndex; 
		public int bookPathIndex;
		public int titleIndex;
		public int authorIndex;
		public int pageNumIndex;
		public int pageNoIndex;
		public int fromTypeIndex;
		public int extInfoIndex;

		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			if (idIndex == Integer.MAX_VALUE) {
				idIndex = cursor.getColumnIndex("_id");
				bookTypeIndex = cursor.getColumnIndex("bookType"); 
				bookPathIndex = cursor.getColumnIndex("bookPath");
				titleIndex = cursor.getColumnIndex("title");
				authorIndex = cursor.getColumnIndex("author");
				pageNumIndex = cursor.getColumnIndex("pageNum");
				pageNoIndex = cursor.getColumnIndex("pageNo");
				fromTypeIndex = cursor.getColumnIndex("fromType");
				extInfoIndex = cursor.getColumnIndex("extInfo");
			}
			Book book = new Book();
			// The join's _id column is t_books._id, which equals the recent row's ssid.
			book.ssid = cursor.getString(idIndex);
			book.bookType = cursor.getInt(bookTypeIndex);
			book.bookPath = cursor.getString(bookPathIndex);
			book.title = cursor.getString(titleIndex);
			book.author = cursor.getString(authorIndex);
			book.pageNum = cursor.getInt(pageNumIndex);
			book.pageNo = cursor.getInt(pageNoIndex);
			book.fromType = cursor.getInt(fromTypeIndex);
			book.extInfo = cursor.getString(extInfoIndex);
			return book;
		}
	};

	@Override
	public Book get(String ssid, RowMapper<Book> mapper) {
		try {
			// The appended ssid selects the provider's single-book match, which binds the last
			// path segment and ignores the selection given here; "" + ssid turns a null ssid into
			// the text null.
			Uri uri = Uri.withAppendedPath(RecentsProvider.RECENTS_URI, "" + ssid);
			Cursor cursor = contentResolver.query(uri, null, "ssid=?", new String[] {
					"" + ssid
			}, null);
			return get(cursor, mapper);
		} catch (Exception e) {
		}
		return null;
	}
}
