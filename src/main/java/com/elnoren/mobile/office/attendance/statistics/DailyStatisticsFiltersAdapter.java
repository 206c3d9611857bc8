/*
 * Shows statistics filters as rows with a name and a selection marker, marking the rows whose
 * select flag is 1. A shared click listener reports the tapped row position to an optional
 * ItemClickListener, and getSelectedFilters collects the marked filters. The adapter never changes
 * a filter's flag, so a click handler has to update the bean and then refresh the list for the
 * marker to change.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.StatisticsFilterBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class DailyStatisticsFiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener itemClickListener;
    /**
     * The caller's list is held by reference; getSelectedFilters reads these same beans.
     */
    private final List<StatisticsFilterBean> filters;

    public DailyStatisticsFiltersAdapter(List<StatisticsFilterBean> filters) {
        this.filters = filters;
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(filters) ? 0 : filters.size();
    }

    public StatisticsFilterBean getItem(int position) {
        return filters.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates FilterViewHolder.
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        if (!CollectionUtils.isEmpty(filters)) {
            StatisticsFilterBean filter = filters.get(position);
            filterViewHolder.nameView.setText(filter.getName());
            // Only the value 1 counts as selected; 0 or any other value shows the row unselected.
            filterViewHolder.selectorView.setSelected(filter.getSelect() == 1);
            // The position tag is refreshed on every bind, so the shared listener reports the row
            // the recycled view currently shows.
            filterViewHolder.rootView.setTag(position);
            filterViewHolder.rootView.setOnClickListener(clickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_statistics_filter, parent, false));
    }

    /**
     * One listener serves every row; without a registered ItemClickListener a click has no effect
     * beyond the instrumentation calls.
     */
    private final View.OnClickListener clickListener = v -> {
        NBSActionInstrumentation.onClickEventEnter(v);
        int position = (int) v.getTag();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView nameView;
        private final ImageView selectorView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nameView = itemView.findViewById(R.id.nameTv);
            this.selectorView = itemView.findViewById(R.id.selectorIv);
        }
    }

    /**
     * Returns a new list in display order: for select flags 1, 0, 1 it holds the first and third
     * filters, and it is empty when none are 1.
     */
    public List<StatisticsFilterBean> getSelectedFilters() {
        List<StatisticsFilterBean> beans = new ArrayList<>();
        for (StatisticsFilterBean filter : filters) {
            if (filter.getSelect() == 1) {
                beans.add(filter);
            }
        }
        return beans;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The position indexes the filters list and can be resolved with getItem.
     */
    public interface ItemClickListener {
        void onItemClick(int position);

    }

}
