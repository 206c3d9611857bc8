/*
 * Backs a drag-to-reorder list of video labels, where each row shows a label title and a sort
 * handle. Pressing the handle asks the sort listener inherited from CommonSortAdapter to start a
 * drag. As the drag passes rows, onItemMove swaps labels in the backing list, tells the
 * RecyclerView about the move and reports an order change, so the list keeps the order shown on
 * screen. getLabelUuids turns that order into a comma-separated string, and setLabels replaces the
 * contents.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortAdapter;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortViewHolder;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZhiVideoChannelSortAdapter extends CommonSortAdapter {

    public Context context;
    public List<VideoLabel> videoLabels = new ArrayList<>();

    public ZhiVideoChannelSortAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only the press starts a drag; moves and releases do nothing here. Returning false leaves the
     * event unconsumed, so the icon's normal touch handling still runs after the drag request.
     */
    private boolean onItemTouch(ChannelSortViewHolder holder, View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getAction();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (sortListener != null) {
                sortListener.onStartDrag(holder);
            }
        }
        return false;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Negative positions and targets past the end are rejected, and false tells the caller
        // that nothing moved.
        if (fromPosition < 0 || toPosition < 0 || toPosition >= videoLabels.size()) {
            return false;
        }
        // Moves by swapping two entries: for labels [A, B, C], a move from 1 to 2 gives [A, C, B].
        Collections.swap(videoLabels, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if (sortListener != null) {
            sortListener.onOrderChanged();
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return videoLabels == null ? 0 : videoLabels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelSortViewHolder) {
            ChannelSortViewHolder channelHolder = (ChannelSortViewHolder) holder;
            VideoLabel videoLabel = videoLabels.get(position);
            channelHolder.titleView.setText(videoLabel.getTitle());
            channelHolder.sortIcon.setImageResource(R.drawable.ic_sort_36dp);
            // The listener is set again on every bind because holders are recycled. The lambda
            // captures this holder, so the drag starts for the row now shown.
            channelHolder.sortIcon.setOnTouchListener((v, event) -> onItemTouch(channelHolder, v, event));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelSortViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_main_video_channel_sort, parent, false));

    }

    /**
     * Returns the live backing list, not a copy, so changes made through it are not announced to
     * the RecyclerView.
     */
    public List<VideoLabel> getLabels() {
        return videoLabels;
    }

    /**
     * Joins every label's uuid in list order and cuts the final comma, so uuids x and y give
     * "x,y," and then "x,y". An empty or null list gives "". A null uuid appears as the text
     * "null".
     */
    public String getLabelUuids() {
        if (videoLabels != null && !videoLabels.isEmpty()) {
            StringBuilder orderLabelUuids = new StringBuilder();
            for (VideoLabel videoLabel : videoLabels) {
                orderLabelUuids.append(videoLabel.getUuid()).append(",");
            }
            String result = orderLabelUuids.toString();
            if (result.length() > 0 && result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
        return "";
    }

    public void setLabels(List<VideoLabel> videoLabels) {
        // The input is copied before clear() so this still works when the caller passes the list
        // from getLabels, which is this same object. Clearing first would also empty the source. A
        // null argument leaves the adapter empty.
        List<VideoLabel> items = videoLabels == null ? null : new ArrayList<>(videoLabels);
        this.videoLabels.clear();
        if(items != null) {
            this.videoLabels.addAll(items);
        }
        notifyDataSetChanged();
    }

    public static class ChannelSortViewHolder extends CommonSortViewHolder {
        public TextView titleView;
        public ImageView sortIcon;

        public ChannelSortViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            sortIcon = itemView.findViewById(R.id.iv_sort);
        }
    }
}
