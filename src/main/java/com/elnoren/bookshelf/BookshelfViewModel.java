/*
 * Holds state for the bookshelf screen: a title, a classify value, and the shelf's book list
 * loaded from a ShelfRepository built from the application.
 */
package com.elnoren.bookshelf;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.document.Book;
import com.elnoren.document.Classify;

import java.util.List;

public class BookshelfViewModel extends AndroidViewModel {
    public MediatorLiveData<Classify> classifyData = new MediatorLiveData<>();
    public MediatorLiveData<List<Book>> bookData = new MediatorLiveData<>();
    public String title;
    public ShelfRepository repository;

    public BookshelfViewModel(@NonNull Application application) {
        super(application);
        repository = new ShelfRepository(application);
    }

    public String getTitle() {
        return title;
    }

    public MediatorLiveData<List<Book>> getBookData() {
        return bookData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes one value from the repository LiveData. The source is removed on its first change, so
     * later repository changes reach bookData only when loadBooks is called again. postValue lets
     * the value arrive from any thread.
     */
    public void loadBooks() {
        LiveData<List<Book>> books = repository.getShelfBooksLiveData();
        bookData.addSource(books, new Observer<List<Book>>() {
            @Override
            public void onChanged(@Nullable List<Book> bookList) {
                bookData.removeSource(books);
                bookData.postValue(bookList);
            }
        });
    }


}
