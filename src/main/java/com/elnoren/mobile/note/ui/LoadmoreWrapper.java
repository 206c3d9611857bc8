/*
 * Wraps another RecyclerView adapter and, while hasMoreData is set, reports one extra position
 * after the inner items for a load-more row. That row is built from a given View or an inflated
 * layout, and binding it calls loadMoreListener. Every other position, view type and binding is
 * passed to the inner adapter. In grid and staggered layouts the extra row takes the full width.
 * setHasMoreData does not notify the RecyclerView, so the caller has to do that.
 */
package com.elnoren.mobile.note.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 *  RecyclerView.Adapter的包装器，有更多数据时在列表末尾添加一个加载更多视图。
 */
public class LoadmoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter must not use this value as a view type, or its rows would be treated as
     * the load-more row.
     */
    public static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE - 2;
    public RecyclerView.Adapter innerAdapter;

    public OnLoadMoreListener loadMoreListener;

    public boolean hasMoreData;

    public int layoutId;
    public View loadMoreView;

    public LoadmoreWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    //有更多数据时多出一项加载更多
    @Override
    public int getItemCount() {
        // With 20 inner items and more data, the count is 21 and the load-more row sits at
        // position 20.
        return innerAdapter.getItemCount() + (hasMoreData ? 1 : 0);
    }

    /**
     * 提供了一个判断是否有更多数据的方法
     * @return
     */
    public boolean hasMore(){
        return hasMoreData;
    }

    //当且仅当最后一项的时候才返回LOAD_MORE_VIEW_TYPE
    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePositionOf(position)) {
            return LOAD_MORE_VIEW_TYPE;
        } else {
            return innerAdapter.getItemViewType(position);
        }
    }

    public final boolean isLoadMorePositionOf(int position) {
        // Any position at or past the inner count counts as load-more, which in practice is only
        // the single extra slot.
        return hasMoreData && position >= innerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // In a grid the load-more row spans every column; other rows keep the previous lookup's
        // span, or 1 if there was none.
        GridSpanHelper.bindSpanSize(innerAdapter, recyclerView, new GridSpanHelper.SpanSizeProvider() {
            @Override
            public int getSpanSize2(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                if (isLoadMorePositionOf(position)){
                    return layoutManager.getSpanCount();
                }else if (oldLookup!=null){
                    return oldLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePositionOf(position)) {
            if (loadMoreListener != null) {
                // Fires each time the row is bound, including rebinding after scrolling.
                loadMoreListener.onLoadMore();
            }
        } else {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW_TYPE) {
            RecycleViewHolder holder = null;
            // A supplied view takes precedence over layoutId.
            if (loadMoreView != null) {
                holder = RecycleViewHolder.of(parent.getContext(), loadMoreView);
            } else {
                holder = RecycleViewHolder.inflate2(parent.getContext(),parent,layoutId);
            }
            return holder;
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        // The staggered-grid full span can only be set once the view has layout params, which is
        // why it is done on attach.
        if (isLoadMorePositionOf(holder.getLayoutPosition())) {
            setFullSpan2(holder);
        }
    }

    public final void setFullSpan2(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            //该方法在Rclylerview使用瀑布式布局的时候才会有用
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    public void setHasMoreData(boolean hasMoreData){
        this.hasMoreData = hasMoreData;
    }

    public LoadmoreWrapper setLoadMoreLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public LoadmoreWrapper setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        return this;
    }

    public LoadmoreWrapper setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // Passing null keeps any listener already set.
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
        }
        return this;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
