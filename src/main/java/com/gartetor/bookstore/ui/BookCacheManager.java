package com.gartetor.bookstore.ui;

import android.content.Context;

import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.bookshelf.dao.BookSync;
import com.gartetor.bookstore.document.BookInfo;

/**
 * Makes the shelf sync record for a store book just added to the shelf: the user, the book's
 * ssnum as key, operation 1 (added) and the book's source from its class (1: 7, 2: 6, 3: 8, as the
 * shelf entry gets it).
 */
public class BookCacheManager {

    private static final BookCacheManager INSTANCE = new BookCacheManager();

    public static BookCacheManager getInstance() {
        return INSTANCE;
    }

    public BookSync createBookSync(Context context, BookInfo book) {
        BookSync sync = new BookSync();
        sync.setUid(BookshelfManager.getInstance().getUserName(context));
        sync.setKey(book.getSsnum());
        sync.setOperate(1);
        if ("1".equals(book.getBookCls())) {
            sync.setSource(7);
        } else if ("2".equals(book.getBookCls())) {
            sync.setSource(6);
        } else if ("3".equals(book.getBookCls())) {
            sync.setSource(8);
        }
        return sync;
    }
}
