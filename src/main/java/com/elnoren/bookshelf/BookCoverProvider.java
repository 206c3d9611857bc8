/*
 * Contract for supplying a book's cover URL, delivered asynchronously through LiveData.
 */
package com.elnoren.bookshelf;

import androidx.lifecycle.LiveData;

import com.elnoren.document.Book;

public interface BookCoverProvider {

    LiveData<String> getCoverUrl(Book book);
}
