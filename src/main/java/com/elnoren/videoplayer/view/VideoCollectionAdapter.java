/*
 * Lists the videos of a collection as titled rows and keeps one selected position, shown in blue.
 * setVideoItems replaces the list. A click on a title moves the selection, redraws the rows and
 * then tells the VideoClickListener which video was picked. setSelectedPosition and
 * getSelectedPosition let the owner keep the highlight in step with the current video.
 */
package com.elnoren.videoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Non-null after construction, and setVideoItems refills this same list instead of replacing
     * it.
     */
    private List<VideoItem> videoItems;
    private Context context;

    public void setItemClickListener(VideoClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private VideoClickListener itemClickListener;

    /**
     * Starts at 0, so the first video is highlighted by default.
     */
    private int selectedPosition = 0;

    public VideoCollectionAdapter(Context context) {
        this.context = context;
        this.videoItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return videoItems == null ? 0 : videoItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        VideoViewHolder vh = (VideoViewHolder) holder;
        final VideoItem videoItem = videoItems.get(position);

        vh.titleText.setText(videoItem.getName());
        if (selectedPosition == position) {
            vh.titleText.setTextColor(Color.parseColor("#0099FF"));
        } else {
            vh.titleText.setTextColor(Color.WHITE);
        }

        // The handler sits on the title text only, so taps elsewhere in the row are not handled
        // here.
        vh.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedPosition == position) {
                    return;
                }

                // The selection is updated and the rows redrawn before the listener runs, so
                // getSelectedPosition inside onVideoClick already returns the clicked index.
                selectedPosition = position;

                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onVideoClick(videoItem);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_collection_view, null);
        return new VideoViewHolder(view);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public VideoViewHolder(View itemView) {

            super(itemView);

            titleText = itemView.findViewById(R.id.tv_item);
        }
    }

    /**
     * No range check: an index past the end highlights no row. setVideoItems does not reset this,
     * so it keeps its value when the list changes.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Clears first, so a null argument leaves the adapter with no videos. Otherwise the entries
     * are copied in and every row is rebound; for example, replacing two videos with three gives
     * three rows while selectedPosition keeps its earlier value.
     */
    public void setVideoItems(List<VideoItem> videoItems) {
        if (this.videoItems == null) this.videoItems = new ArrayList<>();
        this.videoItems.clear();
        if (videoItems == null) return;
        this.videoItems.addAll(videoItems);
        notifyDataSetChanged();
    }

    public interface VideoClickListener {
        void onVideoClick(VideoItem videoItem);
    }
}
