/*
 * Adapts a list of VideoSeriesItem to RecyclerView rows that show each title and highlight one
 * selected index. selectedPosition starts at 0 and changes through setSelectedPosition or through
 * a tap on another row, and both paths redraw every row with notifyDataSetChanged. A tap on the
 * selected row does nothing. A tap on any other row stores its index, redraws, then passes that
 * row's item to the ItemClickListener.
 */
package com.elnoren.mobile.player.resource.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Index of the highlighted row; it is not checked against the list size, so a value past the
     * end highlights no row.
     */
    public int selectedPosition = 0;
    public ItemClickListener itemClickListener;
    public List<VideoSeriesItem> items;

    public VideoCollectionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params from the row's root XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
        final VideoSeriesItem item = items.get(position);
        viewHolder.titleView.setText(item.getVideoName());
        // Both branches set a colour because recycled holders may still carry the previous row's
        // colour.
        if (selectedPosition == position) {
            viewHolder.titleView.setTextColor(Color.parseColor("#0099FF"));
        } else {
            viewHolder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // A fresh listener is set on every bind, capturing this bind's position and item.
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (selectedPosition == position) {
                    // The exit hook is also called on this early return, so each enter hook has a
                    // matching exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The index is stored and the rows redrawn before the callback, so a listener that
                // reads getSelectedPosition sees the new index.
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置条目点击监听
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    
    public void setItems(List<VideoSeriesItem> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Data is copied into the adapter's own list, so the caller may go on changing its own
        // list; null data leaves the list empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void onItemClick(VideoSeriesItem item);
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            // The row layout has to contain a TextView with this id.
            titleView = itemView.findViewById(R.id.tv_item);
        }
    }
}
