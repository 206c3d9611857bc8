/*
 * Shows a list of watched videos that is filled page by page. Each row binds a cover image, an
 * optional duration badge, a title, fixed tag text and the last play time. setVideoItems either
 * replaces the list or appends a page, and getItem and getItemsAfter let callers read rows by
 * position, with getItemsAfter skipping banner entries.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import com.gartetor.util.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZhiVideoHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<VideoItem> videoItems = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ZhiVideoHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return videoItems == null ? 0 : videoItems.size();
    }

    /**
     * Returns the non-banner items strictly after pos. An out-of-range pos, or a pos at the last
     * index, gives an empty list. With five items, pos 3 checks only index 4, and pos 4 returns
     * nothing.
     */
    public List<VideoItem> getItemsAfter(int pos) {
        List<VideoItem> items = new ArrayList<>();
        if (pos < 0 || pos >= videoItems.size() - 1) {
            return items;
        }
        for (int i = pos + 1; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            // Only items whose banner flag is 0 are kept; any other value is skipped.
            if (videoItem.getIsBanner() == 0) {
                items.add(videoItem);
            }
        }
        return items;
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    @Nullable
    public VideoItem getItem(int pos) {
        if (pos >= 0 && pos < videoItems.size()) {
            return videoItems.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;

            VideoItem item = videoItems.get(position);
            ImageLoader2.loadImage(context, item.getCoverUrl(), historyViewHolder.coverView, R.drawable.ic_default_image_bg);
            AttVideo attVideoInfo = item.getAttVideoInfo();
            // Both branches set visibility because a recycled holder may still show the badge from
            // an earlier row.
            if (attVideoInfo != null) {
                // Multiplying by 1000L makes the product a long before TimeFormatter formats it.
                String duration = TimeFormatter.formatDurationWithLevel(attVideoInfo.getVideoLength() * 1000L, TimeFormatter.Format.TT, 2);
                historyViewHolder.durationView.setText(duration);
                historyViewHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                historyViewHolder.durationView.setVisibility(View.GONE);
            }
            historyViewHolder.titleView.setText(item.getTitle());
            historyViewHolder.tagView.setText("浏览时间");
            // Date(long) reads the stored value as milliseconds since the epoch.
            historyViewHolder.timeView.setText(dateFormat.format(new Date(item.getLastPlayTime())));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_video_history, parent, false));
    }

    /**
     * With loadMore false the list is replaced, and with true the page is appended. Null items
     * with loadMore false empty the list. Null items with loadMore true change nothing, but the
     * list is still refreshed.
     */
    public void setVideoItems(List<VideoItem> items, boolean loadMore) {
        if(!loadMore) {
            videoItems.clear();
        }
        if(items != null) {
            videoItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView durationView;
        public TextView titleView;
        public TextView tagView;
        public TextView timeView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_video);
            durationView = itemView.findViewById(R.id.tv_video_time);
            titleView = itemView.findViewById(R.id.tv_video_title);
            tagView = itemView.findViewById(R.id.tv_see_tag);
            timeView = itemView.findViewById(R.id.tv_see_time);

            // Each holder builds its own background drawable once, when the holder is created.
            durationView.setBackground(createDurationBackground());
        }

        /**
         * Builds a semi-transparent black rectangle whose corner radius of 2dp is converted to
         * pixels for this device.
         */
        public final GradientDrawable createDurationBackground() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#80000000"));
            gradientDrawable.setCornerRadius(DimensionUtils.dpToPx(itemView.getContext(), 2.0F));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            return gradientDrawable;
        }
    }
}
