package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A SwipeRecyclerView that asks for more data before the end is reached: once the last visible
 * row is within the pre-load count of the last row. Until the data changes, each size of the list asks at most once, so
 * the early request and the library's own one at the end don't both load the same page.
 */
public class DynamicSwipeRecyclerView extends SwipeRecyclerView {
    private int preLoadCount;
    private LoadMoreListener loadMoreListener;
    private int requestedAtCount = -1;
    private final LoadMoreListener onceListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            int count = getLayoutManager() != null ? getLayoutManager().getItemCount() : 0;
            if (loadMoreListener != null && count != requestedAtCount) {
                requestedAtCount = count;
                loadMoreListener.onLoadMore();
            }
        }
    };

    public DynamicSwipeRecyclerView(Context context) {
        super(context);
    }

    public DynamicSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestedAtCount = -1;
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getOriginAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setPreLoadCount(int preLoadCount) {
        this.preLoadCount = preLoadCount;
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
        super.setLoadMoreListener(listener == null ? null : onceListener);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (preLoadCount > 0 && dy > 0 && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            int count = manager.getItemCount();
            if (count > 0 && manager.findLastVisibleItemPosition() >= count - 1 - preLoadCount) {
                onceListener.onLoadMore();
            }
        }
    }
}
