/*
 * Declares what a host app supplies to the bookshelf code: login state, user and school names, a
 * cache location, activity launching, and book actions such as opening, deleting, sharing,
 * downloading and uploading. BookshelfManager holds one implementation and forwards its calls to
 * it.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.task.TaskListener;

import java.io.File;
import java.util.List;

public interface BookshelfCallback {

	BookCoverProvider getShelfView();

	Activity getCurrentActivity();

	boolean isLoggedIn(Context context);

	void openLogin(Context context);

	File getCacheDirectory();

	String getUserName(Context context);

	String getSchoolName(Context context);

	void onBookError(Context context, Book book, Throwable ex);

	void loadBookInfo(Context context, Book book, TaskListener listener);

	int getBookShelfType();

	void openBook(Context context, Book book);

	/**
	 * BookshelfManager.onBookOpened calls this, not openBook.
	 */
	void onBookClick(Context context, Book book);

	void startDownload(Context context, String sid, String name, String type);

	void openProtocol(Context context, String url);

	void startActivity(Context context, Intent intent);

	/**
	 * BookshelfManager.startActivityForResult calls this with its arguments unchanged.
	 */
	void startActivityForResult3(Context context, Intent intent, int requestCode);

	void startImportActivity(Activity activity, int requestCode);

	void openBookSearch(Context context);

	void deleteBook(Context context, Book book);

	void openWebPage(Activity activity, String title, String url);

	void shareBook(Context context, Book book);

	String getSourceName(Context context);

	/**
	 * BookshelfManager.dispatchActivityResult calls this with its arguments unchanged.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	int getVersionCode(Context context);

	String getAppKey(Context context);

	void openIsbn(Context context, String isbn);

	void openSchoolBook(Context context, int schoolId, String dxid, String ssid, String d);

	void uploadBooks(List<Book> books);

	void removeBook(String ssid);

	Resource toResource(Book book);

	void openResource(Context context, Resource resource);

	/**
	 * When no implementation is registered, BookshelfManager answers false here instead of asking.
	 */
	boolean canHandleRequest(Context context, int requestCode);
}
