/*
 * View-side contract for showing results, clearing them, back handling and a listener.
 */
package chat.listener2;

public interface SearchView {
    void showResult(String string, int result);
    void clearResults();
    boolean onBackPressed();
    void setListener(SearchResultListener listener);
}
