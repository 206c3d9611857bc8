/*
 * Callbacks for a search being closed or an item being picked.
 */
package chat.listener2;

public interface SearchResultListener {
    void onClosed();
    void onItemSelected(int position);
}
