/*
 * Presenter contract for query changes, clearing results, back handling and listener registration.
 */
package chat.listener2;

public interface SearchPresenter {
    void onQueryChanged(String string);
    void clearResults();
    boolean onBackPressed();
    void setListener2(SearchResultListener listener);
}
