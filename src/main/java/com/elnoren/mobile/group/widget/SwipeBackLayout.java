package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe-back frame of the group screens: the library's swipe-back layout, which hands the
 * finished swipe to its host (SwipeBackListener) so the host can tidy up before it finishes, and
 * which the host can lock or widen to the whole screen.
 */
public class SwipeBackLayout extends com.elnoren.library.app.swipeback.SwipeBackLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidSlide(boolean forbidSlide) {
        setEnableGesture(!forbidSlide);
    }

    /** True: only a drag from the screen's left edge swipes back; false: a drag anywhere. */
    public void setScreenEdge(boolean screenEdge) {
        edgeOnly = screenEdge;
    }

    @Override
    public void closeActivity() {
        if (activity instanceof SwipeBackListener) {
            if (closing) {
                return;
            }
            closing = true;
            ((SwipeBackListener) activity).onSwipeBack();
        } else {
            super.closeActivity();
        }
    }
}
