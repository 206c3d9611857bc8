/*
 * attachToActivity moves the window's content view into this layout, after which every touch
 * passes through onInterceptTouchEvent and onTouchEvent to a ViewDragHelper, but only while
 * swipeAllowed holds. DragCallback captures the content view, keeps contentLeft and scrollPercent
 * in step with its position and reports them to the SwipeListeners, while drawChild paints the
 * scrim over the strip uncovered to its left. On release the helper settles the view either fully
 * out or back to 0, and computeScroll drives each frame of that slide. Once scrollPercent reaches
 * 1, closeActivity runs the close callbacks and finishes the activity, only once because of the
 * closing flag.
 */
package com.elnoren.library.app.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so it can be dragged right from the left edge; past the threshold
 * (or on a fling) the content slides out and the activity finishes. A scrim darkens what shows
 * behind as it moves.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Fraction of the width past which a release without a rightward fling still closes: 0.3 of a
     * 1000 px wide layout is 300 px.
     */
    public static final float DEFAULT_THRESHOLD = 0.3f;
    /**
     * The top byte 0x99 (153) is the scrim's alpha at the start of a drag; drawChild fades it as
     * the page moves.
     */
    public static final int DEFAULT_SCRIM_COLOR = 0x99000000;

    public Activity activity;
    public View contentView;
    public final ViewDragHelper dragHelper;
    public final List<SwipeListener> listeners = new ArrayList<>();
    public SwipeInterceptor interceptor;
    public float scrollThreshold = DEFAULT_THRESHOLD;
    public boolean enableGesture = true;
    /** True: only a drag starting at the left edge moves the page; false: any sideways drag. */
    public boolean edgeOnly = true;
    /**
     * While true, swipeAllowed is false, so touches go to FrameLayout's own handling and the page
     * cannot be dragged.
     */
    public boolean disallowIntercept;
    public int scrimColor = DEFAULT_SCRIM_COLOR;
    /**
     * 0 while the content sits at rest and 1 when it is a full width to the right; set in
     * onViewPositionChanged.
     */
    public float scrollPercent;
    public int contentLeft;
    /**
     * Set by the first closeActivity call so the close callbacks and finish run once, even if the
     * slide reports full width again.
     */
    public boolean closing;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        // The helper reports through DragCallback and decides which child may be dragged.
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Edge tracking is what lets tryCaptureView test isEdgeTouched when edgeOnly is true.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Already attached to this window: a second call leaves the view tree as it is.
        if (getParent() == decor) {
            return;
        }
        // The decor view's first child is the activity's whole content; without one there is
        // nothing to wrap.
        View decorChild = decor.getChildAt(0);
        if (decorChild == null) {
            return;
        }
        // The child must leave the decor first, as a view can have only one parent; then this
        // layout takes its place.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /** Puts the content back straight into the window. */
    public void detachFromActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Nothing to undo unless this layout is in the decor and holds the content it took.
        if (getParent() != decor || contentView == null) {
            return;
        }
        removeView(contentView);
        decor.removeView(this);
        decor.addView(contentView);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /** Slides the content out to the right; the activity finishes when it is gone. */
    public void finishSwipe() {
        if (contentView == null) {
            closeActivity();
            return;
        }
        // Starts a slide to x = width; computeScroll keeps it moving, and reaching full width
        // makes onViewPositionChanged call closeActivity.
        dragHelper.smoothSlideViewTo(contentView, getWidth(), 0);
        invalidate();
    }

    public void closeActivity() {
        if (closing) {
            return;
        }
        // Set before any callback runs, so a callback that leads back here returns at once.
        closing = true;
        // Iterates over a copy so a listener may remove itself during the call.
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeToCloseBefore();
        }
        if (activity instanceof SwipeBackActivity) {
            ((SwipeBackActivity) activity).onSwipeToCloseBefore();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // No window animation is played, as the content has already slid off.
            activity.overridePendingTransition(0, 0);
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setScrollThreshold(float threshold) {
        scrollThreshold = threshold;
    }

    public void setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    public void setInterceptor(SwipeInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeSize(int size) {
        try {
            // mEdgeSize is a private ViewDragHelper field read by reflection; when that fails the
            // error is printed and the edge size stays as it was.
            java.lang.reflect.Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            field.setAccessible(true);
            field.setInt(dragHelper, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEdgeSizePercent(float percent) {
        // Width share of the screen: 0.1 on a 1080 px wide display gives a 108 px edge.
        setEdgeSize((int) (getResources().getDisplayMetrics().widthPixels * percent));
    }

    /** Higher sensitivity (0..1) lets a slower drag start the swipe. */
    public void setSensitivity(Context context, float sensitivity) {
        try {
            java.lang.reflect.Field field = ViewDragHelper.class.getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            int slop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
            // Divides the system slop by the sensitivity, floored at 0.1: slop 16 with 0.5 gives
            // 32, with 1 gives 16, and with 0 or less gives 160.
            field.setInt(dragHelper, (int) (slop * (1 / Math.max(sensitivity, 0.1f))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean swipeAllowed() {
        // All three must hold: gestures on, no disallow flag, and an interceptor that is absent or
        // doesn't ask to keep the screen open.
        return enableGesture && !disallowIntercept && (interceptor == null || !interceptor.shouldIntercept());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeAllowed()) {
            return super.onInterceptTouchEvent(event);
        }
        try {
            // A RuntimeException from the helper is treated as not intercepting, so the touch
            // still reaches the children.
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAllowed()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a running settle by one step and asks for another frame until the helper
        // reports it has stopped.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // The scrim is drawn only after the content has moved and while the helper is dragging or
        // settling.
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // Scales the scrim's own alpha by what remains: 153 × (1 − 0.5) gives 76 when the page
            // is halfway out.
            int alpha = (int) (((scrimColor & 0xff000000) >>> 24) * (1 - scrollPercent));
            canvas.save();
            // Clipped to the strip between the layout's left edge and the content's left edge,
            // i.e. the part the drag has uncovered.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24 | (scrimColor & 0xffffff));
            canvas.restore();
        }
        return ret;
    }

    public class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view can be dragged; with edgeOnly the touch must also have begun
            // at the left edge.
            return child == contentView && (!edgeOnly || dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId));
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onEdgeTouch();
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onSwipeBegin();
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range tells the helper horizontal drags are possible; it uses the width
            // for this.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its own width: −20 becomes 0 and 1200 on a 1000 px
            // view becomes 1000.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // Left over width: 540 px on a 1080 px layout gives 0.5; a layout of width 0 gives 0
            // instead of dividing by zero.
            scrollPercent = getWidth() == 0 ? 0 : Math.abs((float) left / getWidth());
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onSwipe(scrollPercent, left);
            }
            invalidate();
            // Reached when a drag or a settle brings the content a full width out.
            if (scrollPercent >= 1) {
                closeActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward velocity, or a position past the threshold, slides the page out: at
            // 350 of 1000 px (0.35 > 0.3) it goes to 1000; at 200 with no rightward fling it
            // returns to 0.
            int left = xvel > 0 || scrollPercent > scrollThreshold ? releasedChild.getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
