/*
 * Base for the reader view models: it takes the application and a ReaderContext, and keeps that
 * context in the public bookStorage field for subclasses.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import reader.model.ReaderContext;

public class BaseBookViewModel extends AndroidViewModel {
    public ReaderContext bookStorage;

    public BaseBookViewModel(@NonNull Application application, ReaderContext bookStorage) {
        super(application);
        this.bookStorage = bookStorage;
    }
}
