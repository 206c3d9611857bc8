/*
 * Feeds a RecyclerView from a single VideoItem list that mixes banner rows and video rows,
 * choosing the layout and holder from each item's banner flag. Video holders receive the adapter's
 * shared callback on every bind and are released when recycled, while banner holders only display
 * a cover. updateData either replaces or appends to the list and sends the matching change
 * notification. Lookup helpers (by index, uuid or item, and the videos after a position) let
 * callers reach items without touching the list.
 */
package com.elnoren.mobile.study.home.mainpage2.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.adapter.viewholder.ZhiVideoBannerViewHolder;
import com.elnoren.mobile.study.home.mainpage2.video.adapter.viewholder.ZhiVideoViewHolder;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class ZhiVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Order equals adapter position; updateData mutates this list in place.
     */
    public List<VideoItem> items;
    public Context context;
    /**
     * May be null; it is handed to each video holder at bind time, so a change affects only rows
     * bound afterwards.
     */
    public OnVideoItemCallback callback;

    public ZhiVideoListAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 1 = banner, 0 = video
    @Override
    public int getItemViewType(int position) {
        // Any flag value other than 1 falls to the video type.
        return items.get(position).getIsBanner() == 1 ? 1 : 0;
    }

    /**
     * Collects the items strictly after position whose flag is 0, skipping banners; for [video,
     * banner, video, video] and position 0, it returns the items at indexes 2 and 3.
     */
    public List<VideoItem> getNonBannerItemsAfter(int position) {
        List<VideoItem> afterItems = new ArrayList<>();
        // The last position and anything out of range have nothing after them, so an empty list
        // comes back.
        if (position < 0 || position >= items.size() - 1) return afterItems;
        for (int i = position + 1; i < items.size(); i++) {
            VideoItem item = items.get(i);
            if (item.getIsBanner() == 0) {
                afterItems.add(item);
            }
        }
        return afterItems;
    }

    public VideoItem getItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        if (holder instanceof ZhiVideoBannerViewHolder) {
            ZhiVideoBannerViewHolder bannerViewHolder = (ZhiVideoBannerViewHolder) holder;
            bannerViewHolder.bind(item, position);
        } else if (holder instanceof ZhiVideoViewHolder) {
            ZhiVideoViewHolder videoViewHolder = (ZhiVideoViewHolder) holder;
            // Set on every bind because a holder is reused across rows and may have been bound
            // under an older callback.
            videoViewHolder.setCallback(callback);
            videoViewHolder.bind(item, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for banner items.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_page_video_banner, parent, false);
            return new ZhiVideoBannerViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_page_video_list, parent, false);
        return new ZhiVideoViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Release marks the holder's lifecycle destroyed and frees its video view before the
        // holder is reused.
        if (holder instanceof ZhiVideoViewHolder) {
            ((ZhiVideoViewHolder) holder).release();
        }
    }

    public VideoItem findByUuid(String videoUuid) {
        // A null or blank id returns null without scanning; with duplicate uuids, the first match
        // wins.
        if (CommonUtils2.isNotBlank(videoUuid)) {
            for (VideoItem item : items) {
                if (videoUuid.equals(item.getUuid())) {
                    return item;
                }
            }
        }
        return null;
    }

    public int indexOfItem(VideoItem item) {
        // Matching follows List.indexOf and so VideoItem.equals; the result is -1 for null or
        // absent items.
        return item == null ? -1 : items.indexOf(item);
    }

    public void updateData(List<VideoItem> newItems, boolean append) {
        // Replacing clears first, so a call with null and append false empties the list without
        // any notification.
        if (!append) {
            items.clear();
        }
        if (newItems != null) {
            // Captured before addAll so an append can report the new range; appending 5 to 10
            // items notifies an insert at 10 with count 5.
            int startPos = items.size();
            items.addAll(newItems);
            if (!append) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(startPos, newItems.size());
            }
        }
    }

    public void setCallback(OnVideoItemCallback callback) {
        this.callback = callback;
    }

    public interface OnVideoItemCallback {
        void onItemClick(VideoItem item);

        void onVideoPlay(VideoItem item);

        void onMoreClick(VideoItem item);
    }
}
