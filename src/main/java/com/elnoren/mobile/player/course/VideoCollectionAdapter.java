/*
 * Lists video items by name in a RecyclerView with one selected row, drawn in the highlight color
 * while the others are gray. Tapping an unselected title moves the selection, redraws every row
 * and passes the item to OnItemSelectListener; tapping the selected title does nothing.
 * selectPosition and selectByLine move the selection from code without calling the listener, and
 * setItems replaces the whole list.
 */
package com.elnoren.mobile.player.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Index into items; it starts at 0 and is not adjusted when setItems changes the list.
     */
    public int selectedPosition = 0;
    public OnItemSelectListener itemClickListener;
    public List<VideoItem> items;

    public VideoCollectionAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 :  items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        VideoCollectionViewHolder videoCollectionViewHolder = (VideoCollectionViewHolder)holder;
        VideoItem item = items.get(position);
        videoCollectionViewHolder.titleView.setText(item.getName());
        if (selectedPosition == position) {
            videoCollectionViewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
        } else {
            videoCollectionViewHolder.titleView.setTextColor(ContextCompat.getColor(context, com.gartetor.R.color.color_666666));
        }
        videoCollectionViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Each return path calls onClickEventExit to pair with the enter call above.
                if (selectedPosition == position) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new VideoCollectionViewHolder(view);
    }

    /**
     * Reads items at the stored index, so the list must hold an entry at selectedPosition.
     */
    public VideoItem getSelectedItem() {
        return items.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectListener(OnItemSelectListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void selectPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Selects the first item whose name equals the bean's line. If none matches, the old selection
     * stays but the list is still redrawn. The listener is not called.
     */
    public void selectByLine(VideoLineBean lineBean) {
        for (int i = 0; i < items.size(); i++) {
            VideoItem videoItem = items.get(i);
            if (Objects.equals(lineBean.getLine(), videoItem.getName())) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the existing list before copying the new items in; a null argument leaves it empty.
     */
    public void setItems(List<VideoItem> videoItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        if (videoItems != null) {
            items.addAll(videoItems);
            notifyDataSetChanged();
        }
    }

    public static class VideoCollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public VideoCollectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(VideoItem item);
    }
}
