/*
 * A ViewPager that replaces its own dragging with fixed-distance swipes and tap detection.
 * onInterceptTouchEvent takes the gesture at its first touch when smallWindow is 0, and
 * onTouchEvent records where the finger went down and up. handleSwipe turns the difference into a
 * page change or a click reported to the MotionToNextPageListener. A smallWindow value of 1 turns
 * off swipes and taps.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AdjustVIewpager extends ViewPager {

    public int downX = 0;
    public int upX = 0;
    public int upY = 0;
    public int downY = 0;
    /**
     * 0 makes the pager take every gesture away from its children, and 1 stops swipes and taps.
     * Any other value does neither.
     */
    public int smallWindow = 0;

    public interface MotionToNextPageListener {
        void onClick();

        boolean canGoNext();

        boolean canGoPrevious();
    }

    public MotionToNextPageListener motionListener;

    public AdjustVIewpager(Context context) {
        super(context);
    }

    public AdjustVIewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* 判断是否在小窗口模式 */
        if (smallWindow == 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // With smallWindow 0, every ACTION_DOWN is intercepted, so child views never get the
            // gesture and all of it goes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev); // 调用父类来传递手势事件
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                upX = (int) event.getX();
                upY = (int) event.getY();

                /* 判断是否在小窗口模式 */
                if (smallWindow == 1)
                    return false;

                return handleSwipe();
            }

            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            }
            // Moves are not consumed, and the pager never calls its superclass, so the page does
            // not follow the finger. Only the down and up points matter.
            case MotionEvent.ACTION_MOVE:
                return false;

            default:
        }
        // Consuming ACTION_DOWN is what keeps the later events of the gesture coming here. With
        // smallWindow 1 the event is refused, and the gesture is not handled here.
        if (smallWindow != 1) {// 小窗口的时候禁止滑动
            return true;
        } else {
            return false;
        }
    }

    /**
     * distanceX is down minus up, so a leftward swipe is positive. Down at x 300 and up at 150
     * gives 150, which is over 100, so the next page shows if the listener allows it and a later
     * page exists. Down at 100 and up at 250 gives -150, which goes to the previous page. Within
     * 100 on both axes, a horizontal move of less than 10 counts as a tap.
     */
    public final boolean handleSwipe() {
        int distanceX = downX - upX;
        int distanceY = downY - upY;

        // Without a listener, the stored coordinates are kept and the event is still consumed.
        if (motionListener == null) {
            return true;
        }

        downX = 0;
        upX = 0;
        upY = 0;
        downY = 0;

        int curPage = getCurrentItem();
        // Requires an adapter to be set, because its page count bounds the next-page move.
        int pageCount = getAdapter().getCount();

        if (distanceX < -100) {
            // 上一页
            if (motionListener.canGoPrevious() && curPage > 0) {
                setCurrentItem(curPage - 1);
                return true;
            }
        } else if (distanceX > 100) {
            // 下一页
            if (motionListener.canGoNext() && curPage < pageCount - 1) {
                setCurrentItem(curPage + 1);
                return true;
            }
        } else if (Math.abs(distanceY) <= 100) {
            // 点击
            if (distanceX > -10 && distanceX < 10)
                motionListener.onClick();
            return false;
        }
        return false;
    }

    public void setOnMotionToNextPageListener(MotionToNextPageListener listener) {
        this.motionListener = listener;
    }

    public void setSmallWindow(int value) {
        this.smallWindow = value;
    }
}
