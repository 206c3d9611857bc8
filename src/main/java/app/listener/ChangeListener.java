/*
 * Listener told either that an item moved between two positions or that something changed in
 * general.
 */
package app.listener;

public interface ChangeListener {
    void onPositionChanged(int from, int to);

    void onChanged();
}
