/*
 * Shows a list of Resource entries as hot-topic rows and turns taps on five areas of each row into
 * calls on OnHotTopicCallback. Listeners are attached on every bind and capture that row's
 * Resource, so a recycled holder reports the item it currently shows. The callback field is read
 * at tap time, so it may be set after rows are bound; while it is null, taps do nothing.
 */
package com.elnoren.mobile.study.home.mainpage2.active.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.adapter.viewholder.MainPageHotTopicViewHolder;

import java.util.List;

public class MainPageHotTopicAdapter extends RecyclerView.Adapter<MainPageHotTopicViewHolder> {

    public List<Resource> hotList;

    public OnHotTopicCallback callback;

    public MainPageHotTopicAdapter(List<Resource> hotList) {
        this.hotList = hotList;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return hotList == null ? 0 : hotList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MainPageHotTopicViewHolder holder, int position) {
        // The position is below getItemCount, so get is in range whenever the list is non-null.
        final Resource data = hotList.get(position);
        holder.bind(data, position);
        // Area mapping: groupContainer goes to onItemClick, topicContainer to onDetailClick,
        // btn1Layout to onJoinClick, btn3Layout to onShareClick and joinIcon to onLinkClick.
        holder.groupContainer.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(data);
            }
        });
        holder.topicContainer.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDetailClick(data);
            }
        });
        holder.btn1Layout.setOnClickListener(v -> {
            if (callback != null) {
                callback.onJoinClick(data);
            }
        });
        holder.btn3Layout.setOnClickListener(v -> {
            if (callback != null) {
                callback.onShareClick(data);
            }
        });
        holder.joinIcon.setOnClickListener(v -> {
            if (callback != null) {
                callback.onLinkClick(data);
            }
        });
    }

    @NonNull
    @Override
    public MainPageHotTopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainPageHotTopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_hot_topic, parent, false));
    }

    public void setHotTopicCallback(OnHotTopicCallback callback) {
        this.callback = callback;
    }

    /**
     * Each method receives the Resource of the row that was tapped.
     */
    public interface OnHotTopicCallback {
        void onItemClick(Resource data);

        void onLinkClick(Resource data);

        void onJoinClick(Resource data);

        void onShareClick(Resource data);

        void onDetailClick(Resource data);
    }
}
