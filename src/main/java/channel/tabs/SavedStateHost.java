package channel.tabs;

import android.os.Parcelable;

/**
 * A home-list row that keeps its own scroll or page state across recycling: the list saves it when
 * the row is recycled and gives it back before the row binds again. Rows with nothing to keep use
 * the defaults. The list's swipe handling leaves these rows alone.
 */
public interface SavedStateHost {

    default Parcelable saveState() {
        return null;
    }

    default void restoreState(Parcelable savedState) {
    }
}
