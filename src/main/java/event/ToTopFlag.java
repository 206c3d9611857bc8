package event;

public class ToTopFlag {
    /**
     * Whether the "back to top" control should be shown.
     */
    public boolean showToTop;

    public ToTopFlag(boolean showToTop) {
        this.showToTop = showToTop;
    }
}
