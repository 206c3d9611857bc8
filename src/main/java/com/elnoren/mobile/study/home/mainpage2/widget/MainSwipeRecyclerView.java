/*
 * Extends a swipe-capable list with its own load-more trigger: a scroll listener watches a
 * LinearLayoutManager and, once the last item comes into view during a drag or fling, calls
 * loadMore, which shows the loading view and notifies the listener. The flags canLoadMore,
 * pendingLoadMore and loadingMore gate that call; resetLoadMore turns the trigger on, and
 * onLoadFinished turns it off until the next reset. Rows whose holders implement SavedStateHost
 * are refused by the touch callback.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import channel.tabs.SavedStateHost;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elnoren.mobile.app.LoadMoreFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView2;

/**
 * 主页面列表使用的支持滑动删除和加载更多的列表view
 */
public class MainSwipeRecyclerView extends SwipeRecyclerView2 {
    /**
     * Kept here as well as in the superclass, because loadMore calls them directly.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener;
    public SwipeRecyclerView.LoadMoreView loadMoreView;
    /**
     * Last state reported by onScrollStateChanged; loadMore only fires while it is dragging or
     * settling.
     */
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * canLoadMore enables the trigger, pendingLoadMore is set only by a scroll that stops short of
     * the last item, and loadingMore blocks repeat calls until onLoadFinished or resetLoadMore
     * clears it.
     */
    public boolean canLoadMore;
    public boolean pendingLoadMore;
    public boolean loadingMore;

    public MainSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public MainSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    private void initScrollListener() {
        setOnItemTouchCallback(new SwipeRecyclerView2.OnItemTouchCallback() {
            @Override
            public boolean canTouch(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

                // Holders implementing SavedStateHost get false, so the callback refuses touch
                // handling for those rows; every other row gets true.
                if (viewHolder instanceof SavedStateHost) {
                    return false;
                }

                return true;
            }
        });

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //记录滑动状态，滑动到底部时据此触发加载更多
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutMgr = getLayoutManager();
                if (layoutMgr instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutMgr = (LinearLayoutManager) layoutMgr;
                    int itemCount = layoutMgr.getItemCount();
                    // An empty list has no last position to compare against, so nothing is
                    // triggered.
                    if (itemCount <= 0) {
                        return;
                    }
                    int lastVisibleItemPos = linearLayoutMgr.findLastVisibleItemPosition();
                    if (canLoadMore) {
                        // Example with 20 items: last visible 18 gives 19 < 20, so the load is
                        // armed; a later scroll that shows position 19 gives 20 == 20 and reaches
                        // loadMore. A list whose last item is visible from the start is never
                        // armed this way.
                        if (lastVisibleItemPos + 1 < itemCount) {
                            //此时滑动列表未滑动到底部
                            //设置之后，滑动到底部时才会触发加载更多
                            pendingLoadMore = true;
                        } else if (itemCount == lastVisibleItemPos + 1) {
                            // Only dragging or flinging counts; onScrolled calls made while idle,
                            // such as after a layout pass, do not load.
                            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                                //滑动过程中触发加载更多
                                loadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadMore() {
        // Needs an armed load that is not already running; loadingMore is set before the callbacks
        // so a scroll event during them cannot start a second load.
        if (pendingLoadMore && !loadingMore) {
            loadingMore = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void resetLoadMore() {
        canLoadMore = true;
        loadingMore = false;
        pendingLoadMore = false;
        loadMoreError(0, "");
        if (loadMoreView instanceof LoadMoreFooter) {
            loadMoreView.onLoadFinish(false, true);
        }
    }

    public void onLoadFinished(boolean dataEmpty, boolean canLoadMore) {
        // The local trigger stays off after every finish whatever the canLoadMore argument says;
        // that argument goes only to the superclass loadMoreFinish, and resetLoadMore is what
        // turns the trigger back on.
        this.canLoadMore = false;
        this.loadingMore = false;
        this.pendingLoadMore = false;
        loadMoreFinish(dataEmpty, canLoadMore);
    }

    /**
     * 禁止item动画
     */
    public void disableItemAnimations() {
        // Zeroing every duration makes item changes apply at once; on a SimpleItemAnimator change
        // animations are also switched off so updated rows are rebound in place.
        RecyclerView.ItemAnimator animator = getItemAnimator();
        if (animator != null) {
            animator.setAddDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
    }

    @Override
    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        // Stored locally for loadMore and still forwarded so the superclass keeps its own
        // reference.
        this.loadMoreListener = loadMoreListener;
        super.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setLoadMoreView(SwipeRecyclerView.LoadMoreView loadMoreView) {
        // Same pattern as the listener: loadMore and resetLoadMore read this field.
        this.loadMoreView = loadMoreView;
        super.setLoadMoreView(loadMoreView);
    }
}
