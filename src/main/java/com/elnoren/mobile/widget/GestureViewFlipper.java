/*
 * Switches between child pages with horizontal swipes and slide animations. onInterceptTouchEvent
 * takes the gesture from child views once horizontal travel passes the threshold and exceeds
 * vertical travel. On release, onTouchEvent turns a drag into setCurrentItem with the previous or
 * next index. scrollState moves from idle to dragging during a swipe, and the animation listener
 * sets it to settling while a page slides in and back to idle when it ends. An optional
 * TouchHandler receives down, up and large-vertical-move messages, and an optional
 * PageChangeListener hears each page selection.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.android.log.LogFacade;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;

public class GestureViewFlipper extends ViewFlipper {
    public final static String TAG = GestureViewFlipper.class.getSimpleName();
    /**
     * Minimum travel in raw pixels, along either axis, before a move counts as a swipe.
     */
    public int moveThreshold = 50;
    public float downX;
    public float downY;

    public int getCurrentItem() {
        return currentItem;
    }

    public int currentItem;
    public PageChangeListener pageChangeListener;

    public TouchHandler getGestureHandler() {
        return gestureHandler;
    }

    public TouchHandler gestureHandler;

    public Animation inRightAnim;
    public Animation inLeftAnim;
    public Animation outLeftAnim;
    public Animation outRightAnim;

    public final static int SCROLL_IDLE = 0;
    public final static int SCROLL_DRAGGING = 1;
    public final static int SCROLL_SETTLING = 2;

    /**
     * Holds SCROLL_IDLE, SCROLL_DRAGGING or SCROLL_SETTLING; any state other than idle makes
     * onInterceptTouchEvent claim the gesture.
     */
    public int scrollState = SCROLL_IDLE;

    public GestureViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public GestureViewFlipper(Context context) {
        super(context);
        initAnimations(context);
    }

    public final void initAnimations(Context context) {
        inRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_in_right);
        outLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_out_left);
        inLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_in_left);
        outRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_out_right);
        // These 500 ms durations override whatever durations the loaded animation resources
        // declare.
        inRightAnim.setDuration(500);
        inLeftAnim.setDuration(500);
        outRightAnim.setDuration(500);
        outLeftAnim.setDuration(500);
        // Only the incoming animations get the listener, so the settling state follows the view
        // sliding in, not the one sliding out.
        inRightAnim.setAnimationListener(new FlipAnimationListener());
        inLeftAnim.setAnimationListener(new FlipAnimationListener());
    }

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public interface PageChangeListener {
        public void onPageSelected(int position);
    }

    @NBSInstrumented
    public static class TouchHandler extends Handler {

        public static final int ACTION_DOWN = 1;
        public static final int ACTION_UP = 2;
        public static final int MOVE_ENOUGH_Y = 3;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    }

    /**
     * Marks the flipper as settling while a flip animation runs and idle once it ends.
     */
    public class FlipAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            applyScrollState(GestureViewFlipper.this, SCROLL_IDLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            applyScrollState(GestureViewFlipper.this, SCROLL_SETTLING);
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        LogFacade.createWriter().e(TAG, "setCurrentItem " + item);
        // Swiping right on item 0 asks for -1 and lands here, so the drag simply ends in the idle
        // state and no page changes.
        if (item < 0 || item >= getChildCount() || getChildCount() == 0) {
            setScrollState(SCROLL_IDLE);
            return;
        }

        // Moving to a higher index slides the new page in from the right; a jump, or a move to the
        // same index, clears both animations so the switch is immediate.
        if (item != currentItem && smoothScroll) {
            if (item > currentItem) {
                this.setInAnimation(inRightAnim);
                this.setOutAnimation(outLeftAnim);
            } else if (item < currentItem) {
                this.setInAnimation(inLeftAnim);
                this.setOutAnimation(outRightAnim);
            }
        } else {
            this.setInAnimation(null);
            this.setOutAnimation(null);
        }
        this.setDisplayedChild(item);

        // Notified after the child is displayed, even when item equals the current one.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }

    }

    /**
     * Keeps currentItem in step with the shown child, including when setDisplayedChild is called
     * directly rather than through setCurrentItem.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        currentItem = whichChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //Important: we have intercepted you,so you must not handle the same event.
        //when view is sliding, it will not transfer event to it's child.
        if (event.getAction() == MotionEvent.ACTION_MOVE && scrollState != SCROLL_IDLE)
            return true;

        // Raw screen coordinates keep the measured distance unaffected by the content moving under
        // the finger.
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:

                int moveX = (int) Math.abs(downX - x);
                int moveY = (int) Math.abs(downY - y);

                // E.g. a move from x 100 to 40 with 10 px of vertical drift gives moveX 60, above
                // 50 and above 10, so dragging starts.
                if (moveX > moveThreshold && moveX > moveY) {
                    setScrollState(SCROLL_DRAGGING);
                }
                break;
        }

        // Returning true diverts the rest of the gesture to onTouchEvent, and the child that was
        // handling it gets a cancel event.
        if (scrollState != SCROLL_IDLE)
            return true;
        else
            return false;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // The coordinates are truncated to whole pixels before being stored as floats.
        float x = (int) event.getRawX();
        float y = (int) event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (gestureHandler != null) {
                    gestureHandler.sendEmptyMessage(TouchHandler.ACTION_DOWN);
                }
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (gestureHandler != null) {
                    gestureHandler.sendEmptyMessage(TouchHandler.ACTION_UP);
                }

                int moveXCancelOrUp = (int) Math.abs(x - downX);
                int moveYCancelOrUp = (int) Math.abs(y - downY);

                // E.g. down at x 200, up at x 120 gives 80 px of leftward travel, which shows the
                // next page; moving right shows the previous one.
                if (moveXCancelOrUp > moveThreshold && moveXCancelOrUp > moveYCancelOrUp) {
                    // A release during settling, while a flip animation is still running, does not
                    // start another flip.
                    if (scrollState != SCROLL_DRAGGING)
                        break;
                    if (x > downX) {
                        setCurrentItem(currentItem - 1, true);
                    } else {
                        setCurrentItem(currentItem + 1, true);
                    }
                } else if (scrollState == SCROLL_DRAGGING) {
                    setScrollState(SCROLL_IDLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                int moveX = (int) Math.abs(downX - x);
                int moveY = (int) Math.abs(downY - y);

                // Vertical travel past the threshold is only reported to the handler and never
                // changes scrollState.
                if (moveY > moveX && moveY > moveThreshold && gestureHandler != null) {
                    gestureHandler.sendEmptyMessage(TouchHandler.MOVE_ENOUGH_Y);
                }

                if (moveX > moveThreshold && moveX > moveY) {
                    setScrollState(SCROLL_DRAGGING);
                }
                break;
            default:
                break;
        }

        // Always consuming the event keeps later events of the gesture, the release included,
        // coming to this view.
        return true;
    }

    public void setGestureHandler(TouchHandler handler) {
        gestureHandler = handler;
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
    }

    /**
     * Lets the inner animation listener set the state through the private setter.
     */
    public static void applyScrollState(GestureViewFlipper viewFlipper, int newState) {
        viewFlipper.setScrollState(newState);
    }
}
