/*
 * Shows a list of DynamicRecommend items in a RecyclerView, each in a
 * ShareDynamicRecommendItemView built in code, and gives every bound item the same click listener.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import java.util.ArrayList;
import java.util.List;

public class ShareDynamicRecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 until setRecommends is called.
     */
    private List<DynamicRecommend> recommends = new ArrayList<>();

    ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener;

    public ShareDynamicRecommendListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows a place in the list rather than an item.
        return position;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnRecommendItemClickListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list are seen by getItemCount and
     * by binding.
     */
    public void setRecommends(List<DynamicRecommend> recommends) {
        this.recommends = recommends;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DynamicRecommend recommend = recommends.get(position);
        // The cast holds because onCreateViewHolder only builds this view type. The listener is
        // set on every bind, so recycled views pick up the current one.
        ShareDynamicRecommendItemView itemView = (ShareDynamicRecommendItemView) holder.itemView;
        itemView.setDynamicRecommendInfo(recommend);
        itemView.setJoinGroupListener(joinGroupListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShareDynamicRecommendItemView itemView = new ShareDynamicRecommendItemView(mContext);
        return new RecyclerView.ViewHolder(itemView) {

        };
    }
}
