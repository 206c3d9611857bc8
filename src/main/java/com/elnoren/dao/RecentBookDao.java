/*
 * Declares recent-book operations keyed by ssid: recording a Book, deleting one entry or clearing
 * all, setting a completed value, and fetching books singly, as a list, sorted or filtered by an
 * int type. Each read maps rows through a caller-supplied RowMapper.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface RecentBookDao {
	public abstract boolean insertRecent(Book book);

	public abstract boolean delete(final String ssid) ;

	public abstract List<Book> listBooksSorted(RowMapper<Book> rowMapper);

	public abstract List<Book> listBooks(RowMapper<Book> rowMapper);

	public abstract List<Book> listByType(int type, RowMapper<Book> rowMapper);

	public abstract boolean updateCompleted(final String ssid, final int completed);

	public abstract Book get(final String ssid, RowMapper<Book> rowMapper);

	public abstract boolean clearAll();
}
