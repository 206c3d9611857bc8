package insets;

import android.view.View;

import android.graphics.Rect;

import androidx.lifecycle.LiveData;

/**
 * A screen that publishes the space the system bars take over its window, so its views can pad
 * themselves clear of them.
 */
public interface InsetsProvider {

    default LiveData<Insets2> getInsetsLiveData() {
        return InsetsHelper.getInsetsLiveData(this);
    }

    default LiveData<Insets2> getWindowInsets() {
        return getInsetsLiveData();
    }

    /** Pads the view clear of the system bars, following the insets. */
    default void applyInsets(View view) {
        InsetsHelper.applyInsets(this, view);
    }

    /** Whether the screen can be closed by swiping from its edge (true once a target is set). */
    default LiveData<Boolean> getSwipeBackState() {
        return InsetsHelper.getSwipeBackState(this);
    }

    default void initSwipeBack(View target) {
        InsetsHelper.initSwipeBack(this, target);
    }

    /** The system bar insets of the window, in pixels; every name is the same rectangle. */
    class Insets2 {
        public final Rect rect;
        public final Rect systemInsets;
        public final Rect insets;
        public final Rect windowInsets;
        public final Rect padding;

        public Insets2(Rect rect) {
            this.rect = rect;
            this.systemInsets = rect;
            this.insets = rect;
            this.windowInsets = rect;
            this.padding = rect;
        }
    }

    class Insets extends Insets2 {
        public Insets(Rect rect) {
            super(rect);
        }
    }
}
