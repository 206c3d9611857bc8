/*
 * Turns horizontal swipes into page changes on a ViewFlipper. onInterceptTouchEvent and
 * onTouchEvent record the touch-down point in mLastX/mLastY. They move mScrollState to FLIPPING
 * once a move is wider than mTouchSlop and more horizontal than vertical. On release, a flipping
 * swipe calls setCurrentItem one page back or forward. setCurrentItem picks slide animations by
 * direction, shows the child through setDisplayedChild (which keeps mCurItem in step) and notifies
 * the page listener, while the in-animation listener holds the state at MOVING during a slide and
 * returns it to IDLE at the end; an optional GestureHandler receives down, up and vertical-move
 * messages.
 */
package com.elnoren.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.res.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;

/**
 * 通过水平滑动手势切换子视图的 ViewFlipper
 */
public class GestureViewFlipper extends ViewFlipper {
    
    private static final String TAG = GestureViewFlipper.class.getSimpleName();

    /**
     * Scroll states shared by both touch paths: IDLE lets touches reach the children, FLIPPING
     * means a horizontal swipe was recognised, and MOVING means a slide animation is running.
     */
    public final static int SCROLL_STATE_IDLE = 0;
    public final static int SCROLL_STATE_FLIPPING = 1;
    public final static int SCROLL_STATE_MOVING = 2;
    
    @NBSInstrumented
    public static class GestureHandler extends Handler{
        /**
         * Codes sent as empty messages from onTouchEvent to whatever handler was set through
         * setGestureHandler.
         */
        public final static int ACTION_DOWN = 1;
        public final static int ACTION_UP = 2;
        public final static int MOVE_ENOUGH_Y = 3;
        public transient NBSRunnableInspect nbsHandler;

        public GestureHandler() {
            super();
            nbsHandler = new NBSRunnableInspect();
        }
    }
    
    /**
     * Minimum horizontal travel, in raw screen pixels, before a move counts as a swipe; the move
     * must also be wider than it is tall.
     */
    private int mTouchSlop = 50;
    private int mScrollState = SCROLL_STATE_IDLE;

    private Animation leftOutAnim;
    private Animation leftInAnim;
    private Animation rightInAnim;
    private Animation rightOutAnim;
    /**
     * Index last passed to setDisplayedChild; swipes step from it, and setCurrentItem compares
     * against it to choose the slide direction.
     */
    private int mCurItem;
    
    /**
     * Touch-down position in raw screen coordinates; moves never update it, so every difference is
     * measured from where the finger went down.
     */
    private float mLastX;
    private float mLastY;
    private GestureHandler gestureHandler;
    private OnViewFlipperPageChangeListener mPageChangeListener;

    public static interface OnViewFlipperPageChangeListener {
        public void onPageSelected(int position);
    }

    public GestureViewFlipper(Context context) {
        super(context);
        initView(context);
    }

    public GestureViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only the two in-animations get a MoveAnimListener, so the MOVING/IDLE state follows the
     * incoming page; all four durations are forced to 250 ms whatever the animation resources say.
     */
    private void initView(Context context) {
        rightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cx_slide_in_right);
        leftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cx_slide_out_left);

        leftInAnim = AnimationUtils.loadAnimation(getContext(), com.gartetor.R.anim.slide_in_left);
        rightOutAnim = AnimationUtils.loadAnimation(getContext(), com.gartetor.R.anim.slide_out_right);

        rightInAnim.setDuration(250);
        leftInAnim.setDuration(250);
        rightOutAnim.setDuration(250);
        leftOutAnim.setDuration(250);
        
        rightInAnim.setAnimationListener(new MoveAnimListener());
        leftInAnim.setAnimationListener(new MoveAnimListener());
    }
    
    public class MoveAnimListener implements Animation.AnimationListener{

        @Override
        public void onAnimationEnd(Animation animation) {
            setScrollState(SCROLL_STATE_IDLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        @Override
        public void onAnimationStart(Animation animation) {
            setScrollState(SCROLL_STATE_MOVING);
        }
    }

    /**
     * The state is only stored; no listener or other object is told about the change.
     */
    private void setScrollState(int newState) {
        if (mScrollState == newState)
            return;
        mScrollState = newState;
    }
    
    public int getCurrentItem() {
        return mCurItem;
    }

    public GestureHandler getGestureHandler() { return gestureHandler; }

    public OnViewFlipperPageChangeListener getPageChangeListener() { return mPageChangeListener; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A move while already flipping or animating is claimed at once, so the children never see
        // the rest of the swipe.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && mScrollState != SCROLL_STATE_IDLE) {
            return true;
        }
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(mLastX - x);
                final int yDiff = (int) Math.abs(mLastY - y);
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    setScrollState(SCROLL_STATE_FLIPPING);
                }
                break;
        }

        // Returning true sends this event and the rest of the gesture to onTouchEvent; while IDLE
        // the children keep receiving them.
        return (mScrollState == SCROLL_STATE_IDLE) ? false : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are truncated to whole pixels before being stored as floats.
                float downX = (int) ev.getRawX();
                float downY = (int) ev.getRawY();
                LogFacade.createWriter().i(TAG, "onTouchEvent ACTION_DOWN:" + downX + ", " + downY);
                if (gestureHandler != null) {
                    gestureHandler.sendEmptyMessage(GestureHandler.ACTION_DOWN);
                }
                mLastX = downX;
                mLastY = downY;
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = (int)ev.getRawX();
                float moveY = (int)ev.getRawY();
                LogFacade.createWriter().i(TAG, "onTouchEvent ACTION_MOVE:" + moveX + ", " + moveY);
                final int xDiff = (int) Math.abs(mLastX - moveX);
                final int yDiff = (int) Math.abs(mLastY - moveY);
                // A mostly vertical move past the slop is reported to the handler only while item
                // index 2 is shown.
                if (yDiff > xDiff && yDiff > mTouchSlop) {
                    if (gestureHandler != null && mCurItem == 2)
                        gestureHandler.sendEmptyMessage(GestureHandler.MOVE_ENOUGH_Y);
                }
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    setScrollState(SCROLL_STATE_FLIPPING);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (gestureHandler != null) {
                    gestureHandler.sendEmptyMessage(GestureHandler.ACTION_UP);
                }
                float upX = (int) ev.getRawX();
                float upY = (int) ev.getRawY();
                LogFacade.createWriter().i(TAG, "onTouchEvent ACTION_UP:" + upX + ", " + upY);
                // Example with the slop of 50: down at x=300, up at x=380 with a y change of 10
                // gives upXDiff 80, which beats both 50 and 10; because the finger moved right,
                // the view goes from item 1 to item 0, and a leftward swipe would go to item 2.
                final int upXDiff = (int) Math.abs(upX - mLastX);
                final int upYDiff = (int) Math.abs(upY - mLastY);
                if (upXDiff > mTouchSlop && upXDiff > upYDiff) {
                    // Only a gesture already marked FLIPPING by a move that crossed the slop
                    // changes page; the release distance alone is not enough.
                    if (mScrollState == SCROLL_STATE_FLIPPING) {
                        if (upX > mLastX) {
                            setCurrentItem(mCurItem - 1, true);
                        } else {
                            setCurrentItem(mCurItem + 1, true);
                        }
                    }
                } else if (mScrollState == SCROLL_STATE_FLIPPING) {
                    setScrollState(SCROLL_STATE_IDLE);
                }

                break;
        }

        return true;
    }
    
    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        LogFacade.createWriter().e(TAG, "setCurrentItem " + item);
        // An out-of-range index, including any index when there are no children, leaves the page
        // unchanged and resets the state to IDLE. This way a swipe past the first or last page
        // does not keep intercepting touches; for example, on item 0 of 3 a rightward swipe asks
        // for -1 and ends here.
        if (item < 0 || item >= getChildCount() || getChildCount() == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        // Moving forward slides the new page in from the right and the old one out to the left,
        // and moving backward mirrors it. Reselecting the same item or passing smoothScroll false
        // clears both animations so the change is immediate, and the listener is still called even
        // when the index is unchanged.
        if (item != mCurItem && smoothScroll) {
            if (item > mCurItem) {
                setInAnimation(rightInAnim);
                setOutAnimation(leftOutAnim);
            } else if (item < mCurItem) {
                setInAnimation(leftInAnim);
                setOutAnimation(rightOutAnim);
            }
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
        setDisplayedChild(item);
        if (mPageChangeListener != null)
            mPageChangeListener.onPageSelected(item);
    }
    
    /**
     * Overridden so that mCurItem follows every change of the displayed child, including changes
     * made through the base class's showNext and showPrevious rather than setCurrentItem.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        this.mCurItem = whichChild;
    }
    
    public void setGestureHandler(GestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    public void setPageChangeListener(OnViewFlipperPageChangeListener pageChangeListener) {
        this.mPageChangeListener = pageChangeListener;
    }
}
