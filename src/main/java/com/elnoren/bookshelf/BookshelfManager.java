/*
 * Keeps one lazily created shared instance and one registered BookshelfCallback, and passes almost
 * every call straight to that callback. Until a non-null callback is set, the void methods do
 * nothing and the value-returning ones fall back to null, false, 0 or an empty string.
 * importRawBook is the exception and works with no callback at all. A callback therefore has to be
 * registered before any result from this class means anything.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.imports.PdzxImporter;
import com.elnoren.document.Book;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.task.TaskListener;

import java.io.File;
import java.util.List;

public class BookshelfManager {

	/**
	 * Set by the first getInstance call and reused by every later call.
	 */
	public static BookshelfManager instance;

	/**
	 * Public, so it can also be replaced without setCallback; null turns every forwarding method
	 * into a no-op.
	 */
	public BookshelfCallback callback;
	
	/**
	 * Creates the instance on first use but sets no callback, so setCallback must still be called
	 * separately.
	 */
	static public BookshelfManager getInstance() {
		if (instance == null) {
			instance = new BookshelfManager();
		}
		return instance;
	}
	
	public void setCallback(BookshelfCallback callback) {
		this.callback = callback;
	}
	
	public BookshelfCallback getCallback() {
		return callback;
	}

	public void startActivity(Context context, Intent intent) {
		if (callback != null) {
			callback.startActivity(context, intent);
		}
	}

	public File getCacheDirectory() {
		if (callback != null) {
			return callback.getCacheDirectory();
		}
		return null;
	}

	/**
	 * Forwards to the callback's startActivityForResult3 with the same context, intent and request
	 * code.
	 */
	public void startActivityForResult(Context context, Intent intent, int requestCode) {
		if (callback != null) {
			callback.startActivityForResult3(context, intent, requestCode);
		}
	}

	public boolean isLoggedIn(Context context) {
		if (callback != null) {
			return callback.isLoggedIn(context);
		}
		return false;
	}

	public void openLogin(Context context) {
		if (callback != null) {
			callback.openLogin(context);
		}
	}

	public void startDownload(Context context, String sid, String name, String type) {
		if (callback != null) {
			callback.startDownload(context, sid, name, type);
		}
	}

	public void startImportActivity(Activity activity, int requestCode) {
		if (callback != null) {
			callback.startImportActivity(activity, requestCode);
		}
	}

	public void openWebPage(Activity activity, String title, String url) {
		if (callback != null) {
			callback.openWebPage(activity, title, url);
		}
	}

	public void shareBook(Context context, Book book) {
		if (callback != null) {
			callback.shareBook(context, book);
		}
	}

	/**
	 * Without a callback this returns an empty string rather than null, as getSchoolName,
	 * getUserName and getAppKey also do.
	 */
	public String getSourceName(Context context) {
		if (callback != null) {
			return callback.getSourceName(context);
		}
		return "";
	}

	public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (callback != null) {
			callback.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public String getSchoolName(Context context) {
		if (callback != null) {
			return callback.getSchoolName(context);
		}
		return "";
	}

	/**
	 * Forwards to onBookClick on the callback; openBook below is a separate path.
	 */
	public void onBookOpened(Context context, Book book) {
		if (callback != null) {
			callback.onBookClick(context, book);
		}
	}

	/**
	 * Returns null without a callback, so callers must check before using the activity.
	 */
	public Activity getCurrentActivity(){
		if (callback != null){
			return callback.getCurrentActivity();
		}
		return null;
	}

	/**
	 * Returns null without a callback, so callers must check before using the provider.
	 */
	public BookCoverProvider getShelfView() {
		if (callback != null){
			return callback.getShelfView();
		}
		return null;
	}

	public void onBookError(Context context, Book book, Throwable ex) {
		if (callback != null) {
			callback.onBookError(context, book, ex);
		}
	}

	public void loadBookInfo(Context context, Book book, TaskListener asyncTaskListenerImpl) {
		if (callback != null) {
			callback.loadBookInfo(context, book, asyncTaskListenerImpl);
		}
	}

	public void openBook(Context context, Book book) {
		if (callback != null) {
			callback.openBook(context, book);
		}
	}

	public void deleteBook(Context context, Book book) {
		if (callback != null) {
			callback.deleteBook(context, book);
		}
	}

	public String getUserName(Context context) {
		if (callback != null) {
			return callback.getUserName(context);
		}
		return "";
	}

	public void removeBook(String ssid) {
		if (callback != null) {
			callback.removeBook(ssid);
		}
	}

	/**
	 * 0 is the fallback type when no callback is registered; getVersionCode uses the same
	 * fallback.
	 */
	public int getBookShelfType() {
		if (callback != null) {
			return callback.getBookShelfType();
		}
		return 0;
	}

	public void openBookSearch(Context context) {
		if (callback != null) {
			callback.openBookSearch(context);
		}
	}

	public int getVersionCode(Context context) {
		if (callback != null) {
			return callback.getVersionCode(context);
		}
		return 0;
	}

	public String getAppKey(Context context) {
		if (callback != null) {
			return callback.getAppKey(context);
		}
		return "";
	}

	public void openIsbn(Context context, String isbn) {
		if (callback != null) {
			callback.openIsbn(context, isbn);
		}
	}

	public void openSchoolBook(Context context, int schoolId, String dxid, String ssid, String d) {
		if (callback != null) {
			callback.openSchoolBook(context, schoolId, dxid, ssid, d);
		}
	}

	/**
	 * Unlike the other methods here, this needs no callback: it builds a new PdzxImporter for the
	 * context on each call and hands it bookRawId.
	 */
	public void importRawBook(Context context, int bookRawId) {
		new PdzxImporter(context).importBook(bookRawId);
	}
	
	public void openProtocol(Context context, String bookProtocol) {
		if (callback != null) {
			callback.openProtocol(context, bookProtocol);
		}
	}

	public void uploadBooks(List<Book> books) {
		if (callback != null) {
			callback.uploadBooks(books);
		}
	}

	public Resource toResource(Book book) {
		if (callback != null) {
			return callback.toResource(book);
		}
		return null;
	}

	public void openResource(Context context, Resource resource) {
		if (callback != null) {
			callback.openResource(context, resource);
		}
	}

	/**
	 * False without a callback, so no request code is claimed.
	 */
	public boolean canHandleRequest(Context context, int requestCode) {
		if (callback != null) {
			return callback.canHandleRequest(context, requestCode);
		}
		return false;
	}
}
