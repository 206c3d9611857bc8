/*
 * Swipe-enabled RecyclerView for the home page that runs its own load-more logic on scroll and
 * intercepts touches only for drags along an axis it can scroll. A scroll listener records the
 * scroll state and, while loaded is true, arms canLoadMore when the last item is off screen and
 * calls tryLoadMore when the last item appears during a drag or fling. loaded is set only by
 * finishLoad and cleared by onDataLoaded. tryLoadMore uses loadingMore so the listener fires once
 * per load. Rows whose holder is a SavedStateHost are excluded from swipe touches.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import channel.tabs.SavedStateHost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.app.LoadMoreFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView2;

/**
 * 首页专用的上拉加载更多RecyclerView
 */
public class HomePageSwipeRecyclerView extends SwipeRecyclerView2 {
    public int lastX;
    public int lastY;
    public int touchSlop;
    public int activePointerId;

    /**
     * Armed only while the last item is off screen, so the user has to scroll toward the end
     * before a load can fire.
     */
    public boolean canLoadMore;
    /**
     * True from tryLoadMore until finishLoad or onDataLoaded; it blocks repeat requests.
     */
    public boolean loadingMore;
    /**
     * Gates the scroll-driven load-more: finishLoad sets it and onDataLoaded clears it.
     */
    public boolean loaded;

    public SwipeRecyclerView.LoadMoreView loadMoreView;
    public SwipeRecyclerView.LoadMoreListener loadMoreListener;

    // 滚动状态
    public int scrollState = SCROLL_STATE_IDLE;

    public HomePageSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Slop in pixels that a move must exceed before onInterceptTouchEvent treats it as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        initScrollListeners();
    }

    public final void initScrollListeners() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager manager1 = getLayoutManager();
                if (manager1 instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) manager1;

                    int itemCount = manager1.getItemCount();
                    // With no items the last visible position is -1, so position + 1 would equal
                    // itemCount 0 below and a load would be tried on an empty list.
                    if (itemCount <= 0) return;

                    int position = manager.findLastVisibleItemPosition();

                    if (loaded) {

                        // Example: with 20 items and item 17 last visible, 18 < 20 arms load-more;
                        // once item 19 shows, 20 == 20 and a load is tried.
                        if (position + 1 < itemCount) {
                            // 除了最后一个item，其余item都可以加载
                            canLoadMore = true;
                        } else if (itemCount == position + 1) {
                            // 当滚动到最后一个item的时候加载更多
                            if (scrollState == SCROLL_STATE_DRAGGING ||
                                    scrollState == SCROLL_STATE_SETTLING) {
                                // 滚动惯性或者拖动过程中可以加载更多
                                tryLoadMore();
                            }
                        }
                    }

                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Stored because onScrolled receives no scroll state and needs it to tell a drag
                // or fling from a programmatic scroll.
                scrollState = newState;
            }
        });

        setOnItemTouchCallback(new SwipeRecyclerView2.OnItemTouchCallback() {
            @Override
            public boolean canTouch(RecyclerView.ViewHolder holder, int adapterPosition) {
                // Rows whose holder is a SavedStateHost return false here, while all other rows
                // return true.
                return !(holder instanceof SavedStateHost);
            }
        });
    }

    /**
     * Repeats RecyclerView's slop check so a move is intercepted only when it passes the slop
     * along an axis this list can scroll and is mostly along that axis; smaller or cross-axis
     * moves stay with the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
        final boolean canScrollVertically = getLayoutManager().canScrollVertically();

        final int action = ev.getActionMasked();
        final int pointerIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);

                // Adding 0.5 before the cast rounds a non-negative coordinate to the nearest
                // pixel.
                lastX = (int) (ev.getX() + 0.5f);
                lastY = (int) (ev.getY() + 0.5f);

                return super.onInterceptTouchEvent(ev);
            // A new pointer becomes the tracked one and resets the reference point.
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = ev.getPointerId(pointerIndex);

                lastX = (int) (ev.getX(pointerIndex) + 0.5f);
                lastY = (int) (ev.getY(pointerIndex) + 0.5f);

                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                final int index = ev.findPointerIndex(activePointerId);
                // If the tracked pointer is no longer in the event, the move is not intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (ev.getX(index) + 0.5f);
                final int y = (int) (ev.getY(index) + 0.5f);
                // Once a drag is under way, every move goes to the base logic so the scroll
                // continues.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastX;
                    final int dy = y - lastY;

                    boolean startScroll = false;
                    // Example: with slop 16, dx 20 and dy 5 start a scroll on a horizontal list;
                    // dx 20 and dy 25 start one through the vertical check instead.
                    if (canScrollHorizontally
                            && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(dy)) {
                        startScroll = true;
                    }
                    if (canScrollVertically
                            && Math.abs(dy) > touchSlop
                            && Math.abs(dy) > Math.abs(dx)) {
                        startScroll = true;
                    }

                    if (startScroll) {
                        return super.onInterceptTouchEvent(ev);
                    }
                } else {
                    return super.onInterceptTouchEvent(ev);
                }

                // Moves under the slop, or across the axis the list scrolls, are left to the
                // children.
                return false;
        }

        // Other actions, such as up and cancel, go to the base class.
        return super.onInterceptTouchEvent(ev);
    }

    public void finishLoad() {
        loaded = true;
        loadingMore = false;
        canLoadMore = false;

        // Passes code 0 and an empty message to the base class error handling, then also shows the
        // footer's own error state.
        loadMoreError(0, "");

        if (loadMoreView instanceof LoadMoreFooter) {
            ((LoadMoreFooter) loadMoreView).showLoadError();
        }
    }

    public void onDataLoaded(boolean dataEmpty, boolean hasMore) {
        // With loaded false, the scroll listener stops trying to load more until finishLoad runs
        // again.
        loaded = false;
        loadingMore = false;
        canLoadMore = false;

        loadMoreFinish(dataEmpty, hasMore);
    }

    public final void tryLoadMore() {
        // Example: with canLoadMore true and loadingMore false, onLoading and onLoadMore each run
        // once; later scrolls to the end do nothing until a finish call clears loadingMore.
        if (canLoadMore && !loadingMore) {
            loadingMore = true;
            if (loadMoreView != null) loadMoreView.onLoading();
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setLoadMoreView(SwipeRecyclerView.LoadMoreView loadMoreView) {
        // Kept here because tryLoadMore calls the view and listener directly; super still receives
        // them for the base class.
        this.loadMoreView = loadMoreView;
        super.setLoadMoreView(loadMoreView);
    }

    @Override
    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        super.setLoadMoreListener(loadMoreListener);
    }
}
