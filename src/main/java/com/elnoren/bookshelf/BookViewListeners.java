package com.elnoren.bookshelf;

import com.elnoren.document.Book;

/**
 * What a shelf BookView tells the screen that holds it.
 */
public class BookViewListeners {

    /** The book's cover file is ready to be shown. */
    public interface DownloadStateListener {
        void onCoverReady();
    }

    public interface BookEventListener {
        void onBookViewAttached(BookView view);

        void onBookViewDetached(BookView view);

        void onBookSelectChanged(Book book, boolean selected);

        void onBookStartDownload(String ssid, BookView view);

        void onBookResumeDownload(String ssid, BookView view);

        void onBookOpen(String ssid, BookView view);

        void onBookLongClick();
    }

    public interface LongClickListener {
        void onBookLongClicked(BookView view);
    }
}
