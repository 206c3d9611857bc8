package callback;

import chat.listener2.SearchResultListener;

/** A screen that searches in place: told the keyword, asked to clear its results, and given who hears of them. */
public interface SearchCallback {
    void onSearch(String keyword);

    void clearResults();

    void setListener(SearchResultListener listener);
}
