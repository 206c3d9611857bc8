package com.gartetor.bookstore.ui;

/**
 * The chapter store a content page keeps open while it waits for a page of chapters; the page
 * closes it when it is recycled.
 */
public interface ChapterDatabase {
    void close();
}
