/*
 * Binds a list of RecommendData records to RecyclerView rows, one row per record, each showing the
 * record's title and read time from the item_mainpage_history layout. The adapter keeps the
 * caller's list by reference, so the caller must notify it after changing that list.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.List;

/**
 * @description 微阅读历史列表适配器
 */
public class MicroReadHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    public List<RecommendData> recommendList;

    public static class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TextView timeView;

        /**
         * Looks up the two text views once, so binding does not search the view tree again.
         */
        public HistoryItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    public MicroReadHistoryAdapter(List<RecommendData> recommendList){
        this.recommendList = recommendList;
    }


    @Override
    public int getItemCount() {
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only this holder type is ever created here, but the check keeps binding from casting a
        // foreign holder.
        if(holder instanceof HistoryItemViewHolder){
            HistoryItemViewHolder historyItemHolder = (HistoryItemViewHolder) holder;
            RecommendData recommendData = recommendList.get(position);
            historyItemHolder.titleView.setText(recommendData.getTitle());
            historyItemHolder.timeView.setText(recommendData.getReadtime());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, and attaching is left to the RecyclerView,
        // hence false.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mainpage_history, parent, false);
        return new HistoryItemViewHolder(itemView);
    }


}
