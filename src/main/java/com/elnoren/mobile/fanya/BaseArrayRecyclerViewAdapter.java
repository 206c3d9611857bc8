/*
 * RecyclerView adapter that places registered header views before the subclass's content items and
 * footer views after them. Adapter positions are split by header count H and content count C:
 * headers are positions below H, content runs from H to H+C-1, and footers follow. Header and
 * footer view types are their keys in two sorted sparse arrays. onCreateViewHolder checks those
 * keys first, and any other type goes to the subclass. Grid and staggered layouts are made to give
 * headers and footers a full row. A listener is told each time a footer is bound.
 */
package com.elnoren.mobile.fanya;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class BaseArrayRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers use types 20000 and up, and footers use 25000 and up. Content types from
     * getContentItemViewType must not use these keys, or onCreateViewHolder will treat them as
     * header or footer types.
     */
    public static final int HEADER_TYPE_BASE = 20000;
    public static final int FOOTER_TYPE_BASE = 25000;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view stored under that type is reused as the item view, so each header or footer
        // view backs one holder.
        if (headerViews.get(viewType) != null) {
            return new HeaderFooterViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new HeaderFooterViewHolder(footerViews.get(viewType));
        }
        return createContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            if (footerShowListener != null) {
                // Example: with H 2 and C 5, position 7 maps to footer index 0.
                footerShowListener.onFooterShow(footerViews.valueAt(position - getHeaderCount() - getContentCount()));
            }
            return;
        }
        // Content positions are passed to the subclass counted from 0, after the headers.
        bindContentViewHolder(holder, position - getHeaderCount());
    }

    public abstract RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    /**
     * Keys are kept sorted, and each add uses base plus the current size, so keyAt(i) returns the
     * i-th view added.
     */
    public SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    public SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    @Override
    public int getItemCount() {
        return getHeaderCount() + getContentCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // With H 2 and C 5, position 8 maps to footer index 1, which is type 25001.
            return footerViews.keyAt(position - getHeaderCount() - getContentCount());
        } else {
            return getContentItemViewType(position - getHeaderCount());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The existing lookup is kept so content items still follow it. If it is null, each
            // content item spans 1.
            GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The span is decided from the view type, so any position whose type is a
                    // header or footer key takes the full row.
                    int type = getItemViewType(position);
                    if (headerViews.get(type) != null) {
                        return gridManager.getSpanCount();
                    } else if (footerViews.get(type) != null) {
                        return gridManager.getSpanCount();
                    } else if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // For staggered grids, only header and footer items are set to full span when they
            // come on screen.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sglp.setFullSpan(true);
            }
        }
    }

    public abstract int getContentItemViewType(int position);

    public abstract int getContentCount();

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void addFooterView(View view) {
        // Nothing here notifies the RecyclerView. Views added after items are shown appear only
        // after an adapter change notification.
        footerViews.put(FOOTER_TYPE_BASE + getFooterCount(), view);
    }

    public void addHeaderView(View view) {
        headerViews.put(HEADER_TYPE_BASE + getHeaderCount(), view);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public boolean isFooterPosition(int pos) {
        // There is no upper bound, so any position at or past H+C counts as a footer.
        return pos >= (getHeaderCount() + getContentCount());
    }

    public boolean isHeaderPosition(int pos) {
        return pos < getHeaderCount();
    }

    public OnFooterShowListener footerShowListener;

    public void setOnFooterShowListener(OnFooterShowListener l) {
        footerShowListener = l;
    }

    public interface OnFooterShowListener {

        void onFooterShow(View footer);
    }
}
