/*
 * Builds the book screen's view models from the Application and ReaderContext given once to the
 * constructor. It hands both to each model it makes, so every model from one factory works on the
 * same open book. A ViewModelProvider calls create for each model class it needs.
 */
package com.elnoren.reader.pdz.viewmodel.factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.reader.pdz.viewmodel.BookMarkViewModel;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;

import reader.model.ReaderContext;

/**
 * Makes the book screen's view models (pages, notes, bookmarks) around one ReaderContext, so they
 * share the state of the open book.
 */
public class BookViewModelFactory implements ViewModelProvider.Factory {
    public final Application application;
    public final ReaderContext readerContext;

    public BookViewModelFactory(Application application, ReaderContext readerContext) {
        this.application = application;
        this.readerContext = readerContext;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Classes are matched by identity, so a subclass of a listed model is not built here and
        // ends in the exception below.
        if (modelClass == BookViewModel.class) {
            return (T) new BookViewModel(application, readerContext);
        } else if (modelClass == BookNoteViewModel.class) {
            return (T) new BookNoteViewModel(application, readerContext);
        } else if (modelClass == BookMarkViewModel.class) {
            return (T) new BookMarkViewModel(application, readerContext);
        }
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
