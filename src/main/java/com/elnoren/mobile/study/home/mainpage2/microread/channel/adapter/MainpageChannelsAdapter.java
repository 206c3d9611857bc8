/*
 * Shows channel names in a grid and sends taps to a listener. setChannels copies the given items
 * into the adapter's own list and triggers a full rebind. onBindViewHolder shows each name and
 * shows the sort icon only for the entry whose id is Integer.MAX_VALUE, which
 * MicroReadChannelViewModel.createSortItem builds. Each cell's click passes through click
 * instrumentation and then reaches the registered OnItemClickListener with the item and its bound
 * position.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MainpageChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list; setChannels fills it with the caller's elements, so later
     * changes to the caller's list stay hidden until setChannels is called again.
     */
    public List<ChannelItem> channels = new ArrayList<>();
    public OnItemClickListener itemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is ignored, so every cell is built from the one grid layout and every
        // holder is a GridChannelViewHolder.
        return new GridChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_grid_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridChannelViewHolder) {
            GridChannelViewHolder viewHolder = (GridChannelViewHolder) holder;
            final ChannelItem item = channels.get(position);
            // The sort entry is marked with Integer.MAX_VALUE as its id
            if (item.getId() == Integer.MAX_VALUE) {
                viewHolder.iconView.setImageResource(R.drawable.ic_main_channel_sort);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so the icon must be hidden here, or a cell that once
                // showed the sort entry would keep its icon.
                viewHolder.iconView.setVisibility(View.GONE);
            }
            viewHolder.nameView.setText(item.getChannel());
            // The lambda keeps the position from bind time; it stays correct because setChannels
            // always causes a full rebind.
            holder.itemView.setOnClickListener(v -> onItemClicked(item, position, v));
        }
    }

    @Override
    public int getItemCount() {
        // Gives 0 when channels is null instead of throwing.
        return channels == null ? 0 : channels.size();
    }

    /**
     * A null argument clears the grid, so setChannels(null) leaves getItemCount at 0.
     */
    public void setChannels(List<ChannelItem> items) {
        channels.clear();
        if (null != items) {
            channels.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The enter and exit instrumentation calls surround the listener call; when no listener is
     * set, the click is only recorded.
     */
    private void onItemClicked(final ChannelItem item, final int index, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, index);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnItemClickListener {
        void onItemClick(ChannelItem item, int index);
    }

    /**
     * Looks up the icon and name views once for each inflated cell, so binding does no further
     * view searches.
     */
    public static class GridChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public GridChannelViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_channel);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
