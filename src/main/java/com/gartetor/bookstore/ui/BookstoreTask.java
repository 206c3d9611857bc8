package com.gartetor.bookstore.ui;

/**
 * A book-store load that a content page holds while it runs; the page calls it off when it is
 * released.
 */
public interface BookstoreTask {
    void cancel();
}
