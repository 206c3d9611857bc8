/*
 * Lists schedule labels as rows of a name and a checkbox for a swipe-capable RecyclerView. The
 * checked box is decided at bind time: rows whose name equals filterLabelName, or row 0 when no
 * filter is set. The setters replace state without notifying the view, so a caller must trigger a
 * rebind, such as notifyDataSetChanged, for the change to show.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ScheduleSwipeLabelRvAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * May be null; getItemCount then reports 0.
     */
    public List<ScheduleLabelInfo> labels;
    public int selectedLabelId = 0;
    public String filterLabelName;

    public ScheduleSwipeLabelRvAdapter(Context context, List<ScheduleLabelInfo> labels) {
        this.context = context;
        this.labels = labels;

    }

    public void setLabels(List<ScheduleLabelInfo> labels) {
        this.labels = labels;
    }

    public void setSelectedLabelId(int selectedLabelId) {
        this.selectedLabelId = selectedLabelId;
    }

    public class SwipeLabelViewHolder extends RecyclerView.ViewHolder {
        public TextView labelNameView;
        public CheckBox checkBox;

        public SwipeLabelViewHolder(View itemView) {
            super(itemView);
            labelNameView = itemView.findViewById(R.id.label_name);
            checkBox = itemView.findViewById(R.id.label_check_cb);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout into a SwipeLabelViewHolder, which is why the
        // cast in onBindViewHolder holds.
        View v = View.inflate(parent.getContext(), R.layout.item_schedule_label_check, null);

        return new SwipeLabelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ScheduleLabelInfo label = labels.get(position);
        SwipeLabelViewHolder holder = (SwipeLabelViewHolder) viewHolder;
        holder.labelNameView.setText(label.getLabelname());
        if (!StringUtils3.isEmpty(filterLabelName)) {
            // The name match decides each row on its own, so duplicate names are all checked and
            // an unmatched filter leaves every box clear.
            holder.checkBox.setChecked(StringUtils3.isEqual(label.getLabelname(), filterLabelName));
        } else {
            // Without a filter only row 0 is set checked. Other rows are unchecked.
            holder.checkBox.setChecked(position == 0);
        }

    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets its own type code, though it uses the same layout as the others.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return CollectionUtils.isEmpty(labels) ? 0 : labels.size();
    }

    public void setFilterLabelName(String filterLabelName) {
        this.filterLabelName = filterLabelName;
    }
}
