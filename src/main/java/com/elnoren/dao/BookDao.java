/*
 * Declares the book-record contract: existence checks by id, path and md5, lookups that return one
 * Book or, for md5, a list, and boolean-reporting insert, update and delete calls. The two
 * insertIfNotExist overloads differ only by an extra Context.
 */
package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

public interface BookDao {
	public abstract boolean insertIfNotExist(Book book,Context context);

	public abstract boolean insertIfNotExist(Book book);

	public abstract boolean exist(final String id);

	public abstract boolean existPath(final String path);

	public abstract boolean existMd5(String md5);

	public abstract List<Book> getByMd5(String md5);

	public abstract Book getBook(String id);

	public abstract Book get(String id, RowMapper<Book> rowMapper);

	public abstract boolean delete(String id);

	public abstract boolean updateBookName(String id ,String name);
	public abstract boolean updateMd5(String id ,String md5);

	public abstract boolean deleteAllBooks();

	public abstract boolean update(Book book);
}
