/*
 * Serves the recent-reading list as a content provider under the application id plus ".dao"
 * authority. A uri matcher sorts each uri into the whole list, a top-N list or one book by ssid,
 * and each operation switches on that code, throwing IllegalArgumentException for codes it does
 * not handle. Reads are raw joins of t_recent with t_books and t_shelf, while writes touch only
 * t_recent.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import appinfo.AppInfo2;
import com.elnoren.core.dao.ProviderModel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class RecentsProvider extends ProviderModel {

	public static String getAuthority() {
		return AppInfo2.getApplicationId() + ".dao";
	}

	public static final Uri RECENTS_URI = Uri.parse("content://" + getAuthority() + "/recents");

	public static final Uri RECENTS_TOP_URI = Uri.parse("content://" + getAuthority() + "/recents/top");

	public static final int RECENTS = 1;

	public static final int RECENT_BOOK = 2;

	public static final int RECENTS_TOP = 3;

	/**
	 * The inner join keeps only recent rows whose ssid is present in both t_books and t_shelf, so
	 * a book with no shelf row drops out of every recent query even while its t_recent row
	 * remains.
	 */
	public static final String RECENT_BOOKS_SQL = "select t_books.bookType,t_books.bookPath,t_books._id,t_books.title,t_books.author,t_books.pageNum,t_recent.pageNo,t_recent.fromType,t_recent.extInfo from t_books,t_recent,t_shelf where t_recent.ssid=t_books._id and t_recent.ssid=t_shelf._id";

	@Override
	public void registerUris() {
		UriMatcher matcher = getUriMatcher();
		matcher.addURI(getAuthority(), "recents", RECENTS);
		matcher.addURI(getAuthority(), "recents/top/*", RECENTS_TOP);
		matcher.addURI(getAuthority(), "recents/*", RECENT_BOOK);
	}

	@Override
	public int delete(int matchCode, Uri uri, String selection, String[] selectionArgs) {
		switch (matchCode) {
			case RECENTS: {
				SQLiteDatabase db = getDatabase();
				// With a null selection every row of t_recent is deleted.
				return NBSSQLiteInstrumentation.delete(db, "t_recent", selection, selectionArgs);
			}
			// The caller's selection limits the delete; with a null selection the ssid in the uri
			// limits it instead.
			case RECENT_BOOK: {
				SQLiteDatabase db = getDatabase();
				if (selection == null) {
					selection = "ssid=?";
					selectionArgs = new String[] { uri.getLastPathSegment() };
				}
				return NBSSQLiteInstrumentation.delete(db, "t_recent", selection, selectionArgs);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public Uri insert(int matchCode, Uri uri, ContentValues values) {
		switch (matchCode) {
			case RECENTS: {
				SQLiteDatabase db = getDatabase();
				NBSSQLiteInstrumentation.insertOrThrow(db, "t_recent", "title", values);
				// The returned uri carries the inserted ssid rather than the row id.
				return Uri.withAppendedPath(RECENTS_URI, "/" + values.get("ssid"));
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public Cursor query(int matchCode, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (matchCode) {
			case RECENTS: {
				SQLiteDatabase db = getDatabase();
				// Projection, selection and sort order from the caller are ignored; rows always
				// come newest update first.
				String sql = RECENT_BOOKS_SQL + " order by t_recent.updateTime desc ";
				return NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			}
			case RECENTS_TOP: {
				SQLiteDatabase db = getDatabase();
				// parseId reads the last path segment as a number, so recents/top/8 gives limit 8;
				// a non-numeric segment throws NumberFormatException.
				long limit = ContentUris.parseId(uri);
				String sql= RECENT_BOOKS_SQL + " order by t_recent.updateTime desc limit " + limit;
				return NBSSQLiteInstrumentation.rawQuery(db, sql, null);
			}
			case RECENT_BOOK: {
				SQLiteDatabase db = getDatabase();
				// The ssid is bound from the uri; the caller's selection and arguments are not
				// used.
				String sql = RECENT_BOOKS_SQL + " and t_recent.ssid=?";
				return NBSSQLiteInstrumentation.rawQuery(db, sql, new String[] {
						uri.getLastPathSegment()
				});
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public int update(int matchCode, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (matchCode) {
			case RECENTS: {
				SQLiteDatabase db = getDatabase();
				// Only the collection uri accepts updates, so callers reach one book through the
				// selection.
				return NBSSQLiteInstrumentation.update(db, "t_recent", values, selection, selectionArgs);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

}
