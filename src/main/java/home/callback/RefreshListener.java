/*
 * Callbacks for a refresh request and for changes in loading state.
 */
package home.callback;

public interface RefreshListener {

    void onRefresh();

    void onLoadingChanged(boolean isLoading);
}
