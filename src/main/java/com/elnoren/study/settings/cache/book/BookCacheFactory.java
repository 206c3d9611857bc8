/*
 * Builds what the cache screen needs for one book: a CacheFile carrying its title, a display path
 * and a BookCacheClearExecutor wired to a delete callback, plus the BookSync record that executor
 * merges after a deletion.
 */
package com.elnoren.study.settings.cache.book;

import android.content.Context;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.document.Book;
import com.elnoren.study.settings.cache.CacheFile;

import cache.Clearable;
import app.util4.CommonUtils2;

public class BookCacheFactory {

    /**
     * The record uses the current user name, the book's ssid as key, operate 0 and the book's
     * source.
     */
    public static BookSync createBookSync(Context context, Book book) {
        BookSync sync = new BookSync();
        sync.setUid(BookshelfManager.getInstance().getUserName(context));
        sync.setKey(book.getSsid());
        sync.setOperate(0);
        sync.setSource(book.getBook_source());
        return sync;
    }

    public static CacheFile createCacheFile(Context context, Book book) {
        return createCacheFileWithCallback(context, book, new BookDeleteCallback(context));
    }

    public static CacheFile createCacheFileWithCallback(Context context, Book book, Clearable deletedCallback) {
        CacheFile cacheFile = new CacheFile();
        cacheFile.setName(book.getTitle());

        String mBookPath = book.getBookPath();
        // A blank book path falls back to the book's sub directory for its ssid.
        cacheFile.setPath(CommonUtils2.isBlank(mBookPath) ?
                BookDirectories.getSubDirectory(context, book.getSsid()).getDirectory().getAbsolutePath()
                : mBookPath);

        BookCacheClearExecutor executor = new BookCacheClearExecutor(context, book);
        executor.setDeleteCallback(deletedCallback);
        cacheFile.setClearExecutor(executor);
        return cacheFile;
    }
}
