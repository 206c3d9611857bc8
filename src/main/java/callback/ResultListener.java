package callback;

import book.BookCacheManager;

public interface ResultListener {

    /**
     * Receives the cache manager that produced the outcome, together with an integer result code.
     */
    void onResult(BookCacheManager bookCacheManager,
                  int result);
}
