package scroll;

/** Told while a touch scrolls a view (by how much) and when the touch ends. */
public interface ScrollStateListener {
    void onScroll(int dx, int dy);

    void onScrollCancel();
}
