/*
 * Extends SqliteShelfDao so that deleting a shelf book also broadcasts ACTION_BOOK_WIDGET_UPDATE.
 * Two helpers pass an ssid, download path and completed flag on to the inherited insert and
 * update.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.content.Intent;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;

public class WidgetShelfDao extends SqliteShelfDao{

	public static final String ACTION_BOOK_WIDGET_UPDATE = "com.elnoren.widget.BookWidget_update";
	public Context context;
	public WidgetShelfDao(Context context) {
		super(context.getApplicationContext());
		// The broadcast in delete(String) is sent through this application context, not the
		// caller's.
		this.context = context.getApplicationContext();
	}
	@Override
	public boolean delete(String ssid) {
		Book book = new Book();
		book.ssid = ssid;
		Intent intent = new Intent();
		intent.setAction(ACTION_BOOK_WIDGET_UPDATE);
		// The widget broadcast is sent after the row is deleted, regardless of whether the delete
		// succeeded.
		boolean result = super.delete(ssid);
		context.sendBroadcast(intent);
		return result;
	}

	public void addBook(Context context, String ssid, String dlPath, int completed) {
		Book book = new Book();
		book.setSsid(ssid);
		// The download path is stored as the book's protocol.
		book.setBookProtocol(dlPath);
		book.setCompleted(completed);
		insert(book, context);
	}
	
	public void updateBook(Context context,String ssid,String dlPath, int completed){
		update(context, ssid, dlPath, completed);
	}
	
	@Override
	public boolean delete(String ssid, Context context) {
		// Replaces the stored application context with the one passed in, which later
		// delete(String) calls then use to broadcast.
		this.context = context;
		Book book = new Book();
		book.ssid = ssid;
		Intent intent = new Intent();
		intent.setAction(ACTION_BOOK_WIDGET_UPDATE);
		boolean result = super.delete(ssid, context);
		context.sendBroadcast(intent);
		return result;
	}
}
