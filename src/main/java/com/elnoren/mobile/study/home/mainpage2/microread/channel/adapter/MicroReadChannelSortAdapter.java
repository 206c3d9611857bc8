/*
 * Lists channels for drag-to-reorder, built on CommonSortAdapter. A touch on a row's handle asks
 * the inherited sortListener to start dragging that holder. Each move the drag reports goes
 * through onItemMove, which swaps the two entries in items, animates the move and calls
 * onOrderChanged. Afterwards getIdsString turns the current order into comma-separated ids; for
 * example, ids 3, 7 and 1 give "3,7,1". setItems should fill the list before dragging begins.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortAdapter;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MicroReadChannelSortAdapter extends CommonSortAdapter{

    /**
     * This list is final and its contents are replaced in place; getItems returns this same list,
     * so callers see the live drag order.
     */
    public final List<ChannelItem> items = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SortViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_micro_read_sort, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SortViewHolder){
            SortViewHolder holder = (SortViewHolder) viewHolder;
            ChannelItem item = items.get(i);
            holder.nameView.setText(item.getChannel());
            holder.handleView.setImageResource(R.drawable.ic_sort_36dp);
            // Only the handle gets the touch listener, so a drag can start from the handle and not
            // from the rest of the row.
            holder.handleView.setOnTouchListener((v, t) -> onDragTouch(holder, v, t));
        }
    }

    @Override
    public boolean onItemMove(int i, int i1) {
        // A move with a negative position or a target past the end returns false, and the list
        // stays unchanged.
        if (i >= 0 && i1 >= 0 && i1 < items.size()) {
            // Only the two entries trade places; for example, [A,B,C] with onItemMove(0,1) becomes
            // [B,A,C].
            Collections.swap(items, i, i1);
            notifyItemMoved(i, i1);
            if (sortListener != null) {
                sortListener.onOrderChanged();
            }
            return true;
        }
        return false;
    }

    private boolean onDragTouch(SortViewHolder holder, View view, MotionEvent event) {
        // Only ACTION_DOWN starts a drag, and the method always returns false, so the handle does
        // not consume the event and later touch handling still gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (sortListener != null) {
                sortListener.onStartDrag(holder);
            }
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An empty list gives "", so the caller receives no ids instead of a single comma.
     */
    public String getIdsString() {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (ChannelItem item : items) {
            builder.append(item.getId());
            builder.append(",");
        }
        String ids = builder.toString();
        // Each pass of the loop adds a comma after the id, so any non-empty result ends with a
        // comma that is cut off here; for example, "3,7,1," becomes "3,7,1".
        if (ids.length() > 0 && ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    /**
     * A null argument leaves the list empty; notifyDataSetChanged then redraws every row.
     */
    public void setItems(List<ChannelItem> items) {
        this.items.clear();
        if (null != items){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public static class SortViewHolder extends CommonSortViewHolder {
        public TextView nameView;
        public ImageView handleView;

        public SortViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            handleView = itemView.findViewById(R.id.iv_sort);
        }
    }
}
