/*
 * Passes delete, insertRecent and clearAll straight to RecentBookDao, so every call behaves
 * exactly as in the parent class.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.document.Book;

public class RecentBookDaoDelegate extends RecentBookDao {

	public RecentBookDaoDelegate(Context context) {
		super(context);
	}

	@Override
	public boolean delete(String ssid) {
		return super.delete(ssid);
	}

	@Override
	public boolean insertRecent(Book book) {	
		return super.insertRecent(book);
	}

	@Override
	public boolean clearAll() {
		return super.clearAll();
	}
	
}
