/*
 * A RecyclerView adapter that shows GroupAdMapBean entries, one row each with a logo loaded by
 * Glide, a title, a formatted update time and a sort icon. onCreateViewHolder inflates the row
 * layout into an AdViewHolder, and onBindViewHolder fills it through bindItem. The sort icon's
 * visibility comes from a single adapter-wide value set by setSortVisibility, which is GONE by
 * default.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.group.bean.GroupAdMapBean;

import java.util.List;

public class GroupAdmapAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list reference; callers that change the list must notify the adapter so
     * that RecyclerView rebinds.
     */
    public List<GroupAdMapBean> items;
    public Context context;
    public LayoutInflater inflater;
    public int sortVisibility = View.GONE;
    public GroupAdmapAdapter(Context context, List<GroupAdMapBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public GroupAdMapBean getItem(int position) {
        return items.get(position);
    }

    public final void bindItem(AdViewHolder viewHolder, GroupAdMapBean bean) {
        Glide.with(context)
                .load(bean.getAppImgUrl())
                .into(viewHolder.logoView);
        viewHolder.titleView.setText(bean.getTitle());
        // The raw update time is turned into display text by TimeUtils.formatPostTime.
        viewHolder.timeView.setText(TimeUtils.formatPostTime(bean.getUpdateTime()));
        viewHolder.sortView.setVisibility(sortVisibility);
        // Clearing the listener drops any handler left on a recycled row; the icon is display-only
        // here.
        viewHolder.sortView.setOnClickListener(null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupAdMapBean bean = getItem(position);
        // onCreateViewHolder only creates AdViewHolder, so this check passes for every row.
        if (holder instanceof AdViewHolder) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            bindItem(viewHolder, bean);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.group_ad_map_item, parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their old visibility until
     * they are rebound.
     */
    public void setSortVisibility(int sortVisibility){
        this.sortVisibility = sortVisibility;
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView titleView;
        public TextView timeView;
        public ImageView sortView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            titleView = itemView.findViewById(R.id.item_content);
            timeView = itemView.findViewById(R.id.item_date_time);
            sortView = itemView.findViewById(R.id.item_sort);

        }
    }
}
