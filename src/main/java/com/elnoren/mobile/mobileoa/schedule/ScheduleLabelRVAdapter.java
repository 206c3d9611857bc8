/*
 * Lists schedule labels in a swipe-capable RecyclerView, with one inflated row per label that
 * shows only the label name. updateLabels replaces the whole list and redraws every row.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

public class ScheduleLabelRVAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    public Context context;

    public List<ScheduleLabelInfo> labels;

    public ScheduleLabelRVAdapter(Context context, List<ScheduleLabelInfo> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows whenever CollectionUtils.isEmpty judges the list empty, before size() is
        // called.
        return CollectionUtils.isEmpty(labels) ? 0 : labels.size();
    }

    public void updateLabels(List<ScheduleLabelInfo> labels) {
        this.labels = labels;
        // Rebinds all rows, because no per-item difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleLabelInfo l = labels.get(position);
        // The cast holds because onCreateViewHolder only ever builds LabelViewHolder.
        LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
        labelViewHolder.labelName.setText(l.getLabelname());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_schedule_label, null);
        return new LabelViewHolder(view);
    }


    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView labelName;

        public LabelViewHolder(View itemView) {
            super(itemView);
            // Looks up the name view once per holder, so each later bind only sets text.
            labelName = itemView.findViewById(R.id.label_name);
        }
    }
}
