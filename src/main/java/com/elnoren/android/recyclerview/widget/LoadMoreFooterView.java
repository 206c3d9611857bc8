/*
 * Keeps a RecyclerView paging by wrapping a LoadMoreView child and listening to the list's scroll.
 * On every scroll callback it first checks whether the last visible item is near the end and, if
 * so, starts a load. It then recomputes whether the items fill the screen and pushes that, with
 * the three flag fields, to the child. loadMore marks loading and calls the listener. The caller
 * must later reset loading and hasMore through their setters so another load can start. Those two
 * setters refresh the child after a 200 ms delay; the other state changes refresh it at once.
 */
package com.elnoren.android.recyclerview.widget;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.flags.FeatureFlags;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
@SuppressLint("ViewConstructor")
public class LoadMoreFooterView extends FrameLayout {
    public final LoadMoreView loadMoreView;
    public final RecyclerView recyclerView;
    /**
     * hasMore and loading start false, so nothing loads until setHasMore(true) is called.
     */
    public boolean loadMoreEnabled = true;
    public boolean hasMore;
    public boolean loading;
    @Nullable
    public OnLoadMoreListener onLoadMoreListener;

    /**
     * Zero, the default, skips the item-height check in updateLoadMoreState.
     */
    public int recyclerViewHeight;

    public LoadMoreFooterView(@NonNull RecyclerView recyclerView) {
        this(recyclerView, new SimpleLoadMoreView(recyclerView.getContext()));
    }

    public LoadMoreFooterView(@NonNull RecyclerView recyclerView, @NonNull LoadMoreView loadMoreView) {
        super(recyclerView.getContext());
        this.loadMoreView = loadMoreView;
        this.recyclerView = recyclerView;

        // Tapping the footer acts as a manual retry or trigger.
        loadMoreView.setOnClickListener(this::onFooterClick);

        addView(loadMoreView);

        recyclerView.addOnScrollListener(new ScrollListener());

        // Pushes an initial state so the child shows the right text before any scroll.
        updateLoadMoreState();
    }

    /**
     * Only LinearLayoutManager is handled; other layout managers never auto-load. With 20 items, a
     * last visible position of 17 is below 18, so nothing happens. A position of 18 or 19 starts a
     * load, and so does -1, meaning nothing is laid out.
     */
    public final void checkLoadMore() {
        if (loadMoreEnabled && hasMore && !loading) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int itemCount = layoutManager.getItemCount();

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                boolean hasNotVisibleView = lastVisibleItemPosition != -1
                        && lastVisibleItemPosition < itemCount - 1 - 1;

                if (!hasNotVisibleView) {
                    loadMore();
                }
            }
        }
    }

    /**
     * loading is set before the listener runs, so a re-entrant call returns early. It is also set
     * when no listener is registered.
     */
    public void loadMore() {
        if (loading) {
            return;
        }
        setLoading(true);

        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * The click path checks hasMore but not loadMoreEnabled. The instrumentation enter and exit
     * calls bracket the handler.
     */
    private void onFooterClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (hasMore) {
            if (!loading) {
                loadMore();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only an actual change schedules a refresh, posted 200 ms later on this view's handler.
     * Returns this so calls can be chained.
     */
    public LoadMoreFooterView setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            postDelayed(this::updateLoadMoreState, 200L);
        }
        return this;
    }

    public LoadMoreFooterView setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            postDelayed(this::updateLoadMoreState, 200L);
        }
        return this;
    }

    /**
     * Unlike the other two setters, this one refreshes the child immediately.
     */
    public LoadMoreFooterView setLoadMoreEnabled(boolean loadMoreEnabled) {
        if (this.loadMoreEnabled != loadMoreEnabled) {
            this.loadMoreEnabled = loadMoreEnabled;
            updateLoadMoreState();
        }
        return this;
    }

    /**
     * Decides whether the content fills the viewport, using position counts first and summed item
     * heights second. Example: 30 items with 5..12 completely visible counts 8 visible, and 30 > 8
     * marks it full. With 4 items and 0..3 visible, 4 > 4 is false, so heights are summed. Null
     * views add nothing, and the sum marks it full once it reaches recyclerViewHeight.
     * NO_POSITION, meaning no item is completely visible, also counts as full.
     */
    public final void updateLoadMoreState() {
        boolean onFullScreen = false;
        if (loadMoreEnabled) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int itemCount = layoutManager.getItemCount();
                int startPosition = 0;
                if (itemCount > startPosition) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int endPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (endPosition == RecyclerView.NO_POSITION) {
                        onFullScreen = true;
                    } else if (itemCount > endPosition - linearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1) {
                        onFullScreen = true;
                    }
                    if (!onFullScreen && recyclerViewHeight > 0) {
                        int height = 0;
                        for (int i = startPosition; i < itemCount; i++) {
                            View view = linearLayoutManager.findViewByPosition(i);
                            if (view != null) {
                                height += view.getHeight();
                            }
                            if (height >= recyclerViewHeight) {
                                onFullScreen = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The four values go into FeatureFlags in this constructor order, and the child reads them
        // back through its fields.
        FeatureFlags state = new FeatureFlags(loadMoreEnabled, hasMore, loading, onFullScreen);
        loadMoreView.setLoadMoreState(state);
    }

    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Recomputes at once, since the height feeds the fill check.
     */
    public void setRecyclerViewHeight(int recyclerViewHeight) {
        this.recyclerViewHeight = recyclerViewHeight;
        updateLoadMoreState();
    }

    /**
     * Static wrappers the scroll listener calls on its enclosing instance.
     */
    public static void triggerLoadCheck(LoadMoreFooterView loadMoreFooterView) {
        loadMoreFooterView.checkLoadMore();
    }

    public static void triggerStateUpdate(LoadMoreFooterView loadMoreFooterView) {
        loadMoreFooterView.updateLoadMoreState();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Inner class, so each listener is bound to the footer that registered it. Both callbacks run
     * the load check before the state refresh.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            triggerLoadCheck(LoadMoreFooterView.this);
            triggerStateUpdate(LoadMoreFooterView.this);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            triggerLoadCheck(LoadMoreFooterView.this);
            triggerStateUpdate(LoadMoreFooterView.this);
        }
    }
}
