/*
 * Declares shelf operations on books identified by a string id: insert, delete and existence
 * checks, some overloaded with an extra Context; updates to the completed flag, order, classify
 * and protocol; and reads that return Book lists or one Book. The reads that take a RowMapper let
 * the caller decide how each row becomes a Book.
 */
package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface ShelfDao {

	public void updateLastestTime(String myid);

	public abstract List<Book> getAllshelfbooks();

	public abstract boolean insert(Book book);

	public abstract boolean insert(Book book, Context context);

	public abstract boolean delete(String bookId);

	public abstract boolean delete(String bookId, Context context);

	public abstract boolean deleteAllShelfBooks();

	public abstract boolean isExist(String bookId);

	public abstract boolean isExist(String bookId, Context context);

	/**
	 * Three overloads take no value, an int or a long for the completed flag.
	 */
	public abstract void updateCompletedFlag(String bookId);

	public abstract void updateCompletedFlag(String bookId, int completed);

	public abstract void updateCompletedFlag(String bookId, long completed);

	public abstract void updateOrder(String bookId, int order);

	public abstract void updateClassify(String bookId, String clazz);

	public abstract void changeClassify(String bookId, String clazz);

	public abstract boolean insertShelfAddBook(Book book);

	public abstract List<Book> getBooksByClassify(String classifyName,
			RowMapper<Book> bookRowMapper);

	/**
	 * Takes several classify names in one array, while getBooksByClassify takes a single name.
	 */
	public abstract List<Book> getBooksInClassifies(String[] strClassifies,
			RowMapper<Book> bookRowMapper);

	public abstract Book get(String id, RowMapper<Book> bookRowMapper);

	public abstract boolean updateBookProtocol(String bookId,
			String bookProtocol);
}
