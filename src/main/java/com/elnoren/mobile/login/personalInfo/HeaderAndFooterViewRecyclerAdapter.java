/*
 * Wraps a single inner adapter and places header views before its items and footer views after
 * them. Headers take positions [0, h), inner items [h, h + n) and footers the rest. View types are
 * split into ranges starting at Integer.MIN_VALUE: headers and footers use their index above a
 * base, and inner types are shifted by a per-class offset that onCreateViewHolder subtracts again.
 * innerDataObserver relays the inner adapter's change notifications with positions moved past the
 * headers.
 */
package com.elnoren.mobile.login.personalInfo;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderAndFooterViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three bases are 10 apart, so header and footer indexes only stay in their own range up
     * to 10 views each.
     */
    public final static int HEADER_TYPE_BASE   = 0x80000000;
    public final static int FOOTER_TYPE_BASE   = 0x8000000A;
    /**
     * Each newly registered inner adapter class gets an offset 100 above the previous one, the
     * first being ADAPTER_TYPE_BASE itself.
     */
    public final static int ADAPTER_TYPE_STEP  = 100;
    public final static int ADAPTER_TYPE_BASE  = 0x80000014;


    public RecyclerView.Adapter innerAdapter;


    public List<View> headerViews = new ArrayList<>();
    public List<View> footerViews = new ArrayList<>();


    /**
     * Offsets are keyed by class, so swapping in another adapter of an already seen class reuses
     * its offset.
     */
    public Map<Class, Integer> adapterTypeOffsets =  new HashMap<>();

    public HeaderAndFooterViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        bindAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 headers and 5 inner items, position 1 gives HEADER_TYPE_BASE + 1,
        // position 3 gives the offset plus the inner type of item 1, and position 7 gives
        // FOOTER_TYPE_BASE + 0.
        int type=0;
        int headerCount = getHeaderCount();
        int itemCount = innerAdapter.getItemCount();
        if (position < headerCount) {
            type = HEADER_TYPE_BASE + position;
        } else if (position < headerCount + itemCount) {
            type = getAdapterTypeOffset() + innerAdapter.getItemViewType(position-headerCount);
        } else {
            type = FOOTER_TYPE_BASE + (position - headerCount - itemCount);
        }
        return type;
    }


    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public void addHeaderView(android.view.View v) {
        headerViews.add(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        // Only inner positions are bound, with the header count subtracted. Header and footer
        // holders wrap fixed views and need no binding.
        if (position >= headerCount
                && position < innerAdapter.getItemCount() + headerCount) {
            innerAdapter.onBindViewHolder(holder, position - headerCount);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types are classified by numeric comparison against the header limit and then the footer
        // limit, so the ranges must stay in that ascending order.
        if (viewType < HEADER_TYPE_BASE + getHeaderCount()) {
            // 头部View
            return new FixedViewHolder(headerViews.get(viewType - HEADER_TYPE_BASE));
        } else if (viewType < FOOTER_TYPE_BASE + getFooterCount()) {
            // 尾部View
            return new FixedViewHolder(footerViews.get(viewType - FOOTER_TYPE_BASE));

        } else {
            // 普通类型
            return innerAdapter.onCreateViewHolder(parent, viewType - getAdapterTypeOffset());
        }

    }

    /**
     * Looks up the offset stored for the current inner adapter's class, which bindAdapter
     * registers before use.
     */
    public final int getAdapterTypeOffset() {
        return adapterTypeOffsets.get(innerAdapter.getClass());
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    public final void registerAdapterType(Class adapterClass) {
        // The new offset is derived from the current map size, so it depends on registration
        // order.
        adapterTypeOffsets.put(adapterClass, ADAPTER_TYPE_BASE + ADAPTER_TYPE_STEP * adapterTypeOffsets.size());
    }

    /**
     * Reports the old items as removed and the new ones as inserted at the header offset, so
     * RecyclerView sees the swap without a full reset.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (innerAdapter != null && innerAdapter.getItemCount() > 0) {
            notifyItemRangeRemoved(getHeaderCount(), innerAdapter.getItemCount());
        }

        bindAdapter(adapter);
        notifyItemRangeInserted(getHeaderCount(), innerAdapter.getItemCount());
    }

    /**
     * The observer is removed from the old adapter first, so its later changes stop reaching this
     * wrapper. The constructor calls this method, so innerAdapter is never null afterwards.
     */
    public final void bindAdapter(RecyclerView.Adapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(innerDataObserver);
        }

        this.innerAdapter = adapter;

        Class adapterClass = adapter.getClass();
        if (!adapterTypeOffsets.containsKey(adapterClass)) {
            registerAdapterType(adapterClass);
        }

        innerAdapter.registerAdapterDataObserver(innerDataObserver);

    }


    /**
     * Each range callback adds the current header count to the positions, and onChanged triggers a
     * full refresh.
     */
    public RecyclerView.AdapterDataObserver innerDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headerCount = getHeaderCount();
            notifyItemRangeChanged(fromPosition + headerCount,
                    toPosition + headerCount + itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

    };

    /**
     * A plain holder for header and footer views, whose content is never rebound.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder{

        public FixedViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
