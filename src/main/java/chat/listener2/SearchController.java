/*
 * Extends the presenter contract with showing a result and capping the result count.
 */
package chat.listener2;

public interface SearchController extends SearchPresenter{
    void showResult(String string, int result);
    void setMaxCount(int maxCount);
}
