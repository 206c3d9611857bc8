/*
 * Implements a list row whose front content view can be dragged left to reveal a menu view sitting
 * just past its right edge, driven by a ViewDragHelper. onFinishInflate takes child 0 as the menu
 * and child 1 as the content, onSizeChanged records the menu width and row size, and onLayout
 * places both children from the current status. During a drag the callback shifts the other child
 * by the same dx so the two stay adjacent, and each move recomputes the status from the content's
 * left edge, notifying the listener on changes. On release the row settles open or closed through
 * smoothSlideViewTo, which computeScroll advances frame by frame.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.elnoren.android.log.LogFacade;

/***
 * 左滑item
 */
public class SwipeLeftDeleteItem extends FrameLayout {
    public static final String TAG = "TopicFolderListItem";
    public View menuView;
    public View contentView;
    public int menuWidth;
    public int itemWidth;

    public float slideOffset;

    public int itemHeight;
    /**
     * When false, tryCaptureView refuses every child, so no drag can start even though touches
     * still reach the helper.
     */
    public boolean canSlide = true;
    /**
     * Holds the x of the last ACTION_DOWN, compared with later moves in onInterceptTouchEvent.
     */
    public int downX;

    public SwipeListener swipeListener;
    // 按下时的Y坐标，用于判断是横向滑动还是纵向滚动
    public int downY;

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * Status is derived only from the content view's left edge: 0 is Close, -menuWidth is Open,
     * anything else is Swiping.
     */
    public enum Status {
        Close, // 关闭状态
        Open, // 打开状态
        Swiping  // 正在拖拽状态
    }

    public Status status = Status.Close;


    public SwipeLeftDeleteItem(Context context) {
        this(context, null);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return canSlide;
        }

        // Whichever child is dragged, the other moves by the same dx, so the menu stays attached
        // to the content's right edge; dragging the content 20 px left also moves the menu 20 px
        // left.
        @Override public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == contentView) {
                //拖动的是前View
                menuView.layout(menuView.getLeft() + dx, menuView.getTop(), menuView.getRight() + dx, menuView.getBottom());
            } else if (changedView == menuView) {
                contentView.offsetLeftAndRight(dx);
            }
            updateStatus();
            invalidate();
        }

        // With no horizontal velocity the row opens only if pulled past half the menu: with
        // menuWidth 200, left -120 opens and left -80 closes. A leftward fling always opens and a
        // rightward fling always closes, whatever the position.
        @Override public void onViewReleased(View releasedChild, float xvel, float yvel) {
            //监听释放后的状态
            // 手指抬起后缓慢移动到指定位置
            if (xvel == 0 && contentView.getLeft() < -menuWidth * 0.5f) {
                //缓慢移动到反向最大值。
                open();
            } else if (xvel < 0) { //向左划
                open();
            } else {
                //向右划或未超过一半
                close();
            }
        }

        @Override public void onViewDragStateChanged(int state) {

        }

        // Content left is kept in [-menuWidth, 0] and menu left in [itemWidth - menuWidth,
        // itemWidth]; with itemWidth 1080 and menuWidth 200 the menu's left stays between 880 and
        // 1080.
        @Override public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == contentView) {
                if (left < -menuWidth) {
                    return -menuWidth;
                } else if (left > 0) {
                    return 0;
                }

            } else if (child == menuView) {
                if (left < itemWidth - menuWidth) {
                    return itemWidth - menuWidth;
                } else if (left > itemWidth) {
                    return itemWidth;
                }
            }

            return left;
        }

        // A nonzero range lets the helper treat the children as horizontally draggable.
        @Override public int getViewHorizontalDragRange(View child) {
            return menuWidth;
        }
    };

    /**
     * Field initializers run in declaration order, so dragCallback is already set here; declaring
     * this above it would pass null.
     */
    public ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);

    /**
     * continueSettling moves the content one step toward the target set by smoothSlideViewTo and
     * returns true while distance remains, so another frame is requested until the slide ends;
     * each step goes through onViewPositionChanged, which updates the status.
     */
    @Override public void computeScroll() {
        super.computeScroll();
        //判断是否移动完成
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    /***
     * 关闭
     */
    public void close() {
        close(true);
    }

    /**
     * The non-smooth path lays children out in the closed position immediately and then calls
     * updateStatus.
     */
    public void close(boolean isSmooth) {
        // The smooth path only starts the slide; the status and listener updates arrive later as
        // settling moves the content.
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutChildren(false);
            updateStatus();
        }

    }

    /**
     * 计算菜单区域
     */
    public final Rect computeMenuRect(Rect contentRect) {
        Rect rect = new Rect(0, 0, 0, 0);
        rect.left = contentRect.right;
        rect.top = 0;
        rect.right = contentRect.right + menuWidth;
        rect.bottom = 0 + itemHeight;
        return rect;
    }


    /**
     * 计算内容区域
     */
    public final Rect computeContentRect(boolean isOpen) {
        Rect rect = new Rect(0, 0, 0, 0);

        int left = 0;

        if (isOpen) {
            left = -menuWidth;
        }

        rect.top = 0;
        rect.left = left;
        rect.right = left + itemWidth;
        rect.bottom = 0 + itemHeight;
        return rect;
    }

    /**
     * 更新状态
     */
    public void updateStatus() {
        // Listeners fire only when the status actually changes; a jump straight from Open to
        // Close, as in close(false), reports onClosed with no swipe callback.
        Status h = this.status;
        this.status = computeStatus();

        if (h != this.status) {
            if (swipeListener != null) {
                if (this.status == Status.Open) {
                    swipeListener.onOpened(this);
                } else if (this.status == Status.Close) {
                    swipeListener.onClosed(this);
                } else if (this.status == Status.Swiping) {
                    if (h == Status.Close) {
                        swipeListener.onSwipeFromClosed(this);
                    } else if (h == Status.Open) {
                        swipeListener.onSwipeFromOpened(this);
                    }
                }
            }
        }

    }


    public boolean isOpen() {
        return this.status == Status.Open;
    }

    /**
     * 布局子控件
     */
    public final void layoutChildren(boolean isOpen) {
        Rect rect = computeContentRect(isOpen);
        contentView.layout(rect.left, rect.top, rect.right, rect.bottom);
        Rect menuRect = computeMenuRect(rect);
        menuView.layout(menuRect.left, menuRect.top, menuRect.right, menuRect.bottom);

        // Moving the content to the end of the child list makes it draw over the menu; menuView
        // and contentView were captured earlier, so the changed child indexes do not affect them.
        bringChildToFront(contentView);
    }

    /***
     * 打开
     */
    public void open() {
        open(true);
    }

    /**
     * The non-smooth path lays children out in the open position immediately and then calls
     * updateStatus.
     */
    public void open(boolean isSmooth) {
        int finalLeft = -menuWidth;
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(contentView, finalLeft, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutChildren(true);
            updateStatus();
        }
    }

    /**
     * 计算状态
     */
    public final Status computeStatus() {
        // Exact comparisons, so any position short of either end, including one left by an
        // interrupted slide, counts as Swiping.
        int left = contentView.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -menuWidth) {
            return Status.Open;
        }
        return Status.Swiping;
    }


    /**
     * The layout must declare the menu first and the content second, since both references come
     * only from these indexes.
     */
    @Override public void onFinishInflate() {
        super.onFinishInflate();
        menuView = getChildAt(0);
        contentView = getChildAt(1);

    }

    /**
     * On a move whose horizontal distance exceeds the vertical one (30 px across against 10 px
     * down, say), the parent is told not to intercept so the row keeps the gesture; otherwise this
     * returns false and vertical scrolling stays with the parent. Other actions, including down,
     * defer to the helper's decision.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = Math.abs((int) ev.getX());
            downY = Math.abs((int) ev.getY());

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dex = Math.abs(Math.abs(ev.getX()) - downX);
            float dey = Math.abs(Math.abs(ev.getY()) - downY);

            LogFacade.createWriter().w(TAG, "onInterceptTouchEvent: " + dex + "dex" + dey + "dex");
            if (dex > dey) {
                //横向移动
                //父容器请求不截获
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                return false;
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Every layout pass lays children out for the current status, so an open row stays open when
     * the parent lays out again.
     */
    @Override public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutChildren(isOpen());
    }

    @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //宽度
        menuWidth = menuView.getMeasuredWidth();
        itemWidth = getMeasuredWidth();
        itemHeight = getMeasuredHeight();
    }


    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }


    /**
     * Called from updateStatus; the two swipe callbacks tell whether a drag began from the closed
     * or the open position.
     */
    public interface SwipeListener {
        void onOpened(SwipeLeftDeleteItem item);

        void onSwipeFromClosed(SwipeLeftDeleteItem item);

        void onClosed(SwipeLeftDeleteItem item);

        void onSwipeFromOpened(SwipeLeftDeleteItem item);
    }

    /**
     * Always consuming the event keeps the rest of the gesture coming to this row after the down.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }


}
