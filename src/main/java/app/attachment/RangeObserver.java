/*
 * Change callback: either everything changed, or itemCount items starting at positionStart
 * changed.
 */
package app.attachment;

public interface RangeObserver {
    void onChanged();

    void onItemRangeChanged(int positionStart, int itemCount);
}
