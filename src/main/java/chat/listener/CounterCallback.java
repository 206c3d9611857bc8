/*
 * Declares callbacks for an index change, a reset and a selected index.
 */
package chat.listener;

public interface CounterCallback {
    void onIndexChanged(int index);
    void onReset();
    void onSelect(int indexSelected);
}
