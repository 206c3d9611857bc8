/*
 * Exposes the shelf table as a content provider in two views: the simple uris work on t_shelf
 * alone, and the books uris read t_shelf joined with t_books on _id, using SqliteShelfDao's column
 * list. For single-row queries and updates the book id comes from the last path segment; the
 * provider binds it to the first placeholder and passes it first in the argument array through
 * prependArg, with any caller selection added after it in parentheses. Inserts, updates and
 * deletes are accepted only on the simple uris, and any other match throws
 * IllegalArgumentException.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import appinfo.AppInfo2;
import com.elnoren.core.dao.ProviderModel;
import com.elnoren.dao.SqliteShelfDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ShelfProvider extends ProviderModel {

	public static String getAuthority() {
		return AppInfo2.getApplicationId() + ".dao";
	}
	
	/**
	 * Ends with a slash; insert appends the new row id to it.
	 */
	public static Uri getSimpleBookUri() {
		return Uri.parse("content://" + getAuthority() + "/shelf/simple/book/");
	}
	
	public static Uri getBooksUri() {
		return Uri.parse("content://" + getAuthority() + "/shelf/books");
	}

	public static final int SIMPLE_BOOKS = 1;

	public static final int SIMPLE_BOOK = 2;

	public static final int BOOKS = 3;

	public static final int BOOK = 4;

	@Override
	public void registerUris() {
		UriMatcher matcher = getUriMatcher();
		matcher.addURI(getAuthority(), "shelf/simple/books", SIMPLE_BOOKS);
		matcher.addURI(getAuthority(), "shelf/simple/book/*", SIMPLE_BOOK);

		matcher.addURI(getAuthority(), "shelf/books", BOOKS);
		matcher.addURI(getAuthority(), "shelf/book/*", BOOK);
	}

	@Override
	public int delete(int matchCode, Uri uri, String selection, String[] selectionArgs) {
		switch (matchCode) {
			case SIMPLE_BOOKS: {
				SQLiteDatabase db = getDatabase();
				return NBSSQLiteInstrumentation.delete(db, "t_shelf", selection, selectionArgs);
			}
			case SIMPLE_BOOK: {
				SQLiteDatabase db = getDatabase();
				String bookId = uri.getLastPathSegment();
				// Only the id from the uri limits this delete; the caller's selection and
				// arguments are ignored.
				return NBSSQLiteInstrumentation.delete(db, "t_shelf", "_id=?", new String[] {
						bookId
				});
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public Uri insert(int matchCode, Uri uri, ContentValues values) {
		switch (matchCode) {
			case SIMPLE_BOOKS: {
				SQLiteDatabase db = getDatabase();
				long id = NBSSQLiteInstrumentation.insertOrThrow(db, "t_shelf", "_id", values);
				return Uri.withAppendedPath(getSimpleBookUri(), "/" + id);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public Cursor query(int matchCode, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (matchCode) {
			case BOOKS: {
				String where = "t_shelf._id=t_books._id";
				// Wrapping the caller's selection in parentheses keeps an OR inside it from
				// escaping the join condition.
				if (selection != null)
					where += " and (" + selection + ")";
				SQLiteDatabase db = getDatabase();
				String colums[] = SqliteShelfDao.BOOK_INFO_COLS;
				// Without a sort order the rows come by the orderBy column, highest first.
				return NBSSQLiteInstrumentation.query(db, "t_shelf,t_books", colums, where, selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder);
			}
			case BOOK: {
				String where = "t_shelf._id=t_books._id" //
						+ " and t_shelf._id=?";
				if (selection != null)
					where += " and (" + selection + ")";
				SQLiteDatabase db = getDatabase();
				String colums[] = SqliteShelfDao.BOOK_INFO_COLS;
				// The id must be the first argument because its placeholder precedes the caller's;
				// shelf/book/42 with selection completed=? and args [1] gives args [42, 1].
				String[] whereArgs = prependArg(uri.getLastPathSegment(), selectionArgs);
				return NBSSQLiteInstrumentation.query(db, "t_shelf,t_books", colums, where, whereArgs, null, null, null);
			}
			case SIMPLE_BOOKS: {
				SQLiteDatabase db = getDatabase();
				return NBSSQLiteInstrumentation.query(db, "t_shelf", projection, selection, selectionArgs, null, null, sortOrder == null ? "orderBy desc" : sortOrder);
			}
			case SIMPLE_BOOK: {
				String where = "_id = ?";
				// An empty selection is skipped as well as a null one, so no empty parentheses are
				// added.
				if (!TextUtils.isEmpty(selection)) {
					where += " and (" + selection + ")";
				}
				String[] whereArgs = prependArg(uri.getLastPathSegment(), selectionArgs);
				SQLiteDatabase db = getDatabase();
				return NBSSQLiteInstrumentation.query(db, "t_shelf", projection, where, whereArgs, null, null, null);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public int update(int matchCode, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (matchCode) {
			case SIMPLE_BOOKS: {
				SQLiteDatabase db = getDatabase();
				return NBSSQLiteInstrumentation.update(db, "t_shelf", values, selection, selectionArgs);
			}
			case SIMPLE_BOOK: {
				// Same id-first layout as the single-book query: the uri id binds the first
				// placeholder and the caller's arguments follow.
				selection = "_id=?" + (selection == null ? "" : " and (" + selection + ")");
				selectionArgs = prependArg(uri.getLastPathSegment(), selectionArgs);
				SQLiteDatabase db = getDatabase();
				return NBSSQLiteInstrumentation.update(db, "t_shelf", values, selection, selectionArgs);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	// Puts the id taken from the uri in front of the caller's selection arguments.
	private static String[] prependArg(String first, String[] rest) {
		if (rest == null) {
			return new String[] {first};
		}
		// For example, first 42 and rest [1, 2] give [42, 1, 2].
		String[] args = new String[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}

}
