/*
 * Shows a list of attendance rules as rows with a name and a selection marker, marking the row
 * whose rule id matches a stored group id. Each row is tagged with its position when bound, and
 * one shared click listener reads that tag and passes the position to an optional
 * ItemClickListener. The adapter does not change the selection on a click, so the caller must call
 * setSelectedGroupId and then refresh the list.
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
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class DailyStatisticsChooseAttendanceGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener itemClickListener;
    /**
     * The caller's list is held by reference, so changes to it show up after the next refresh.
     */
    private final List<AttendanceRules> rules;
    private int selectedGroupId;

    public DailyStatisticsChooseAttendanceGroupAdapter(List<AttendanceRules> rules, int selectedGroupId) {
        this.rules = rules;
        this.selectedGroupId = selectedGroupId;
    }


    @Override
    public int getItemCount() {
        // A list that CollectionUtils reports as empty gives zero rows, so binding never indexes
        // into it.
        return CollectionUtils.isEmpty(rules) ? 0 : rules.size();
    }

    public AttendanceRules getItem(int position) {
        return rules.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates this holder type.
        ChooseAttendanceGroupViewHolder filterViewHolder = (ChooseAttendanceGroupViewHolder) holder;
        if (!CollectionUtils.isEmpty(rules)) {
            AttendanceRules rule = rules.get(position);
            filterViewHolder.nameView.setText(rule.getName());
            // If selectedGroupId is 5, only the rule with id 5 is marked; if no id matches, no row
            // is marked.
            filterViewHolder.selectorView.setSelected(rule.getId() == selectedGroupId);
            // The tag is set on every bind, so a recycled view always carries the position of the
            // rule it now shows.
            filterViewHolder.rootView.setTag(position);
            filterViewHolder.rootView.setOnClickListener(clickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChooseAttendanceGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_statistics_filter, parent, false));
    }

    /**
     * One listener serves all rows; without a registered ItemClickListener the click is ignored,
     * while the instrumentation enter and exit calls still run around it.
     */
    private final View.OnClickListener clickListener = v -> {
        NBSActionInstrumentation.onClickEventEnter(v);
        int position = (int) v.getTag();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    public static class ChooseAttendanceGroupViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView nameView;
        private final ImageView selectorView;

        public ChooseAttendanceGroupViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nameView = itemView.findViewById(R.id.nameTv);
            this.selectorView = itemView.findViewById(R.id.selectorIv);
        }
    }

    /**
     * Only stores the id; rows change only when they are bound again.
     */
    public void setSelectedGroupId(int selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The position is an index into the rules list and can be resolved with getItem.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
