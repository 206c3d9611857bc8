/*
 * Shows the monthly statistic rows as name and count pairs in a RecyclerView. A shared click
 * listener reports each row's bound position to one registered OnItemClickListener. The adapter
 * reads the list it was given on every bind, so whoever owns that list refills it and then
 * notifies the adapter.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.MSAttendanceBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class MonthlyStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The adapter keeps this reference as given, so clearing and refilling it from outside changes
     * what the next bind shows.
     */
    public final List<MSAttendanceBean> items;
    public OnItemClickListener itemClickListener;

    public MonthlyStatisticsAdapter(List<MSAttendanceBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so no bind runs against it.
        if (CollectionUtils.isEmpty(items)) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder2) {
            ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) holder;
            // The position is stored on the row view, because the single shared clickListener has
            // no other way to know which row was tapped.
            ItemViewHolder2.getRootView(itemViewHolder2).setTag(position);
            // The extra check covers a list that was emptied while binds were still pending; in
            // that case the texts keep their old values.
            if (!CollectionUtils.isEmpty(items)) {
                MSAttendanceBean item = items.get(position);
                ItemViewHolder2.getNameTextView(itemViewHolder2).setText(item.getName());
                ItemViewHolder2.getCountTextView(itemViewHolder2).setText(String.valueOf(item.getUserCount()));
            }
            // The one listener instance serves every row; the row is told apart by the tag set
            // above.
            ItemViewHolder2.getRootView(itemViewHolder2).setOnClickListener(clickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewRoot = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_monthly_statistics_adapter, parent, false);
        return new ItemViewHolder2(viewRoot);
    }

    /**
     * The cast of the tag assumes that onBindViewHolder ran for this view first. With no item
     * listener registered, the tap is only traced.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            NBSActionInstrumentation.onClickEventEnter(v);
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Looks up the two text views once per inflated row, so binding only sets their text.
     */
    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView countTextView, nameTextView;

        public ItemViewHolder2(View itemView) {
            super(itemView);
            this.rootView = itemView;

            // Both ids must exist in item_monthly_statistics_adapter, or the bind step fails on a
            // null view.
            this.countTextView = itemView.findViewById(R.id.typeCountTv);
            this.nameTextView = itemView.findViewById(R.id.typeNameTv);
        }

        public static View getRootView(ItemViewHolder2 itemHolder) {
            return itemHolder.rootView;
        }

        public static TextView getCountTextView(ItemViewHolder2 itemHolder) {
            return itemHolder.countTextView;
        }

        public static TextView getNameTextView(ItemViewHolder2 itemHolder) {
            return itemHolder.nameTextView;
        }
    }

}
