/*
 * Shows ResourceLog entries in a grid where entries with cataid ID_MICRO_RECORD_CLASSIFY become
 * section dividers and the rest become tiles with an add or delete icon. getItemViewType picks 1
 * or 0, onCreateViewHolder inflates the matching layout, and onBindViewHolder binds by holder
 * class. Tapping a tile's option icon passes its record and bound position to RecordAddCallback.
 */
package com.elnoren.mobile.study.home.record.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.record.adapter.viewholder.RecordAddViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class RecordAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference from the constructor; a null list gives zero rows.
     */
    public List<ResourceLog> recordList;

    public RecordAddCallback callback;


    public RecordAddAdapter(List<ResourceLog> recordList) {
        this.recordList = recordList;
    }

    private void onItemClick(ResourceLog record, int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (callback != null) {
            callback.onRecordClick(record, position);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {
        return recordList == null ? 0 : recordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 must match the check in onCreateViewHolder, which inflates the divider
        // layout for it.
        if ("ID_MICRO_RECORD_CLASSIFY".equals(recordList.get(position).getCataid())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordAddViewHolder) {
            bindItem((RecordAddViewHolder) holder, position);
        } else if (holder instanceof DividerViewHolder) {
            bindDivider((DividerViewHolder) holder, position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 gets a grid tile.
        if (viewType == 1) {
            return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_add_divider, parent, false));
        }
        return new RecordAddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_add_grid, parent, false));
    }

    public final void bindDivider(DividerViewHolder holder, int position) {
        ResourceLog record = recordList.get(position);
        // Divider entries need a non-null Resource, since its catalog name is the divider's text.
        holder.leftText.setText(record.getResource().getCataName());
    }

    public void setCallback(RecordAddCallback callback) {
        this.callback = callback;
    }

    public final void bindItem(RecordAddViewHolder holder, int position) {

        ResourceLog record = recordList.get(position);
        holder.bind(record);
        int isTop = record.getTopSign();
        // Any topSign above 0 shows the delete icon; 0 or below shows the add icon.
        holder.optionView.setImageResource(isTop > 0 ? R.drawable.ic_record_delete_grid : R.drawable.ic_record_add_grid);
        holder.optionView.setVisibility(View.VISIBLE);
        // The position is the one from this bind and is not updated if rows move without a rebind.
        holder.optionView.setOnClickListener(v -> onItemClick(record, position, v));
    }

    public interface RecordAddCallback {

        void onRecordClick(ResourceLog model, int position);
    }

    /**
     * Holds only the divider row's left text view.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public TextView leftText;

        public DividerViewHolder(View itemView) {
            super(itemView);
            leftText = itemView.findViewById(R.id.tv_divider_left);
        }
    }
}
