/*
 * An outer vertical list that works with NestedChildRecyclerView children through the
 * nested-scrolling callbacks. Through childHelper it also acts as a nested-scrolling child of its
 * own ancestors. childContainer, registered by the inner list's attachToParent, supplies the
 * current inner list and a position value. onNestedPreScroll compares that position with
 * restOffset to split each scroll delta between this list and the inner one. On ACTION_DOWN,
 * shouldDelegateTouch decides whether the whole gesture goes straight to the inner list, and when
 * this list's own fling ends at container position 0 with speed left, the rest goes to the inner
 * list.
 */
package com.elnoren.mobile.study.home.mainpage2.widget.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;

import app.nested.NestedChildProvider;

import java.lang.reflect.Field;

public class NestedParentRecyclerView extends MainSwipeRecyclerView implements NestedScrollingParent2 {

    /**
     * Supplies getCurPosition and the current inner list; while null, delegation, pre-scroll
     * splitting and the fling handoff are all skipped.
     */
    public NestedChildProvider childContainer;
    /**
     * Container position that marks its collapsed top; pre-scroll treats positions above it, equal
     * to it and below it differently.
     */
    public int restOffset = 0;
    public NestedScrollingChildHelper childHelper;//NestedScrollingChild辅助类
    public OnChildScrollListener onChildScrollListener;//内层列表滚动回调
    public OverScroller scroller;
    public boolean settling;
    /**
     * Result of shouldDelegateTouch at the last down; while true, this list does not intercept
     * until the next down.
     */
    public boolean intercepting;

    public NestedParentRecyclerView(Context context) {
        this(context, null);
    }

    public NestedParentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedParentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private float getCurrVelocityY() {
        return scroller != null ? scroller.getCurrVelocity() : 0;
    }

    /**
     * True when the touch starts below the inner list's top edge on screen, or above it while the
     * container sits exactly at restOffset. False when either list is missing, the container is
     * not a View or it is detached. E.g. inner top at 600: a down at 700 gives true, and a down at
     * 500 gives true only if getCurPosition() equals restOffset.
     */
    public final boolean shouldDelegateTouch(float downRawY, NestedChildRecyclerView childRecyclerView) {
        boolean shouldDelegate = false;
        if (childRecyclerView != null && childContainer != null) {
            if (childContainer instanceof View) {
                if (ViewCompat.isAttachedToWindow((View) childContainer)) {
                    int[] recyclerViewLocation = new int[2];
                    childRecyclerView.getLocationOnScreen(recyclerViewLocation);
                    int recyclerViewTop = recyclerViewLocation[1];
                    if (downRawY > recyclerViewTop) {//如果位于矩形之内，则总是处理竖直方向的事件
                        shouldDelegate = true;
                    } else {
                        //矩形顶部区域，分为normal-half，half-full两种状态
                        shouldDelegate = childContainer.getCurPosition() == restOffset;
                    }
                } else {
                    shouldDelegate = false;
                }
            }
        }
        return shouldDelegate;
    }

    public NestedChildRecyclerView getCurNestedChildRecyclerView() {
        return childContainer != null ? childContainer.getCurNestedChildRecyclerView() : null;
    }


    public final void init() {
        // childHelper lets this list forward nested-scroll events to its own ancestors.
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
        try {
            // Same lookup of RecyclerView's fling scroller as the inner list; on failure scroller
            // stays null and the velocity reads 0.
            Field mViewFlinger = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlinger.setAccessible(true);
            Object viewFlingerValue = mViewFlinger.get(this);
            Field mScroller = viewFlingerValue.getClass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Object scroller = mScroller.get(viewFlingerValue);
            if (scroller instanceof OverScroller) {
                this.scroller = (OverScroller) scroller;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            NestedChildRecyclerView childRecyclerView = getCurNestedChildRecyclerView();
            intercepting = shouldDelegateTouch(e.getRawY(), childRecyclerView);
            // Both lists stop any running fling so the new touch starts from rest.
            stopScroll();
            if (childRecyclerView != null) {
                childRecyclerView.stopScroll();
            }
        }
        if (intercepting) {//触点位于子列表区域时不拦截，交给子列表处理
            return false;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }


    //交由NestedScrollingChild执行初始的处理
    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are forwarded unchanged to this list's own ancestors.
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    //交由NestedScrollingChild执行初始的处理
    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * @param target   发起嵌套滚动的子列表
     * @param dy       值大于0时向上移动；值小于0时向下移动
     * @param consumed out,容器自身滚动时写入consumed[1]
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Only inner lists with a registered container get the position-based split; other targets
        // just forward to ancestors.
        if (target instanceof NestedChildRecyclerView && childContainer != null) {
            //dy<0时直接由自身处理；否则先交给外层嵌套父布局预处理，未消费时再由自身处理
            if (dy < 0 || !childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type)) {
                NestedChildRecyclerView childRecyclerView = (NestedChildRecyclerView) target;
                int offsetY;
                // For dy ≥ 0 the ancestors pre-scroll first, and this block runs only when they
                // consume nothing; scrollY is the inner list's offset from its own top.
                int scrollY = childRecyclerView.computeVerticalScrollOffset();
                int curPosition = childContainer.getCurPosition();
                if (curPosition > restOffset) {//normal-half
                    if (scrollY <= 0 || dy >= 0) {//子列表已在顶部或向上滑动时，由容器自身滚动
                        offsetY = dy;
                        if (childContainer.getCurPosition() - offsetY < restOffset) {//上滑（dy>0）时，如果target滑动超过容器的折叠顶部，则应该限制容器滑动，尽可能把剩余的距离传给给子列表
                            // Example with restOffset 0: position 300 and dy 500 give 300 − 500 <
                            // 0, so offsetY becomes 300 and the other 200 is left for the inner
                            // list.
                            offsetY = childContainer.getCurPosition() - restOffset;
                        }
                    } else {
                        offsetY = 0;
                    }
                } else if (curPosition == restOffset) {//容器在折叠顶部,如果下拉（dy<0） 并且 childRecyclerView没滑到顶部，那就让他先滚回顶部
                    // Example: scrollY 100 and dy −150 give 150 ≥ 100, so offsetY = −50; with dy
                    // −40, offsetY stays 0 and the inner list takes the whole move.
                    if (-dy >= scrollY) {
                        offsetY = scrollY + dy;
                    } else {
                        offsetY = 0;
                    }
                } else { //half-full  折叠后到完全显示
                    // Below restOffset the container takes the full delta.
                    offsetY = dy;
                }
                //容器消费该距离并自身滚动
                if (0 != offsetY) {
                    // Writing consumed[1] tells the inner list how much of dy is already used.
                    consumed[1] = offsetY;
                    scrollBy(0, offsetY);
                }
                if (onChildScrollListener != null) {
                    // The listener fires for every pre-scroll that reaches this block, even when
                    // offsetY is 0.
                    onChildScrollListener.onChildScroll(childRecyclerView, dx, dy);
                }
            }
        } else {
            //非子列表的滚动直接交给外层嵌套父布局
            childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type);
        }
    }

    /**
     * 把滚动结果继续分发给外层嵌套父布局
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // A fresh array is passed for the consumed output, so what ancestors consume here is not
        // reported back to the target.
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, new int[2], type);
    }

    /**
     * @param axes   滑动轴
     */
    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // Starts a matching nested scroll with ancestors on the same axes, paired with
        // stopNestedScroll in onStopNestedScroll.
        childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch (state) {
            case SCROLL_STATE_IDLE:
                if (childContainer != null && childContainer.getCurNestedChildRecyclerView() != null) {
                    float currVelocityY = getCurrVelocityY();
                    // Hands the remaining speed to the inner list only after this list settled
                    // from a fling and the container position is 0; e.g. 900 px/s left becomes
                    // fling(0, 900) on the inner list.
                    if (settling && currVelocityY > 0 && childContainer.getCurPosition() == 0) {
                        childContainer.getCurNestedChildRecyclerView().fling(0, (int) currVelocityY);
                    }
                }
                break;
            case SCROLL_STATE_DRAGGING:
                settling = false;
                break;
            case SCROLL_STATE_SETTLING:
                settling = true;
                break;
        }
    }


    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts only vertical scrolls started by a NestedChildRecyclerView.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && target instanceof NestedChildRecyclerView;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        childHelper.stopNestedScroll(type);
    }

    /**
     * Called from NestedChildRecyclerView.attachToParent, which may pass null.
     */
    public void setChildContainer(NestedChildProvider provider) {
        childContainer = provider;
    }

    public void setOnChildScrollListener(OnChildScrollListener onChildScrollListener) {
        this.onChildScrollListener = onChildScrollListener;
    }


    public interface OnChildScrollListener {

        void onChildScroll(NestedChildRecyclerView child, int dx, int dy);
    }
}
