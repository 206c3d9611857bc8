/*
 * Delete callback that starts a shelf sync with the application context once a book is cleared.
 */
package com.elnoren.study.settings.cache.book;

import android.content.Context;

import com.elnoren.bookshelf.ShelfSyncManager;

import cache.Clearable;

public class BookDeleteCallback implements Clearable {

    public Context appContext;

    public BookDeleteCallback(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void clear() {
        // A new thread per call lets clear return at once.
        new Thread() {
            @Override
            public void run() {
                ShelfSyncManager.getInstance().syncShelf(appContext);
            }
        }.start();
    }
}
