/*
 * Shows ResourceLog records in a RecyclerView, one RecordViewHolder per row. setRecords replaces
 * the adapter's own list and redraws every row, while refreshItem redraws a single row found by
 * equality. Binding picks each row's icons from getTopSign, and tapping the add icon hands the
 * record to the registered RecordClickListener through dispatchClick, between the instrumentation
 * enter and exit calls.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RecentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<ResourceLog> records = new ArrayList<>();

    public RecordClickListener clickListener;


    public interface RecordClickListener {
        void onRecordClick(ResourceLog log, int layer);
    }

    public RecentRecordAdapter(Context context) {
        this.context = context;
        // Stable ids let RecyclerView keep row views matched to the same records across a full
        // refresh, and getItemId supplies them.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the string that joins the catalogue id and the key, so an equal
        // record keeps its id after setRecords. An out-of-range position gives 0.
        ResourceLog log = getItem(position);
        if (log != null) {
            return (log.getCataid() + log.getKey()).hashCode();
        }
        return 0;
    }

    public ResourceLog getItem(int position) {
        return (position >= 0 && position < records.size()) ? records.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            bindRecordViewHolder((RecordViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_record, parent, false));
    }

    public void refreshItem(ResourceLog resourceLog) {
        // indexOf matches with equals, so only the first equal record is redrawn, and a record
        // that is not in the list changes nothing.
        int index = records.indexOf(resourceLog);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void setClickListener(RecordClickListener adapterCallback) {
        this.clickListener = adapterCallback;
    }

    /**
     * 绑定记录ViewHolder
     */
    public final void bindRecordViewHolder(RecordViewHolder holder, int position) {
        holder.reset();
        final ResourceLog resourceLog = records.get(position);
        holder.secondTagIcon.setImageResource(R.drawable.ic_main_common_record_top);
        // The top tag shows only when getTopSign is 2. With 0 the add icon shows instead, and any
        // other value shows neither icon.
        holder.secondTagIcon.setVisibility((resourceLog.getTopSign() == 2) ? View.VISIBLE : View.GONE);
        // Each branch sets both the visibility and the listener, because holders are recycled and
        // would otherwise keep another row's icon or click handler.
        if(resourceLog.getTopSign() == 0){
            holder.optionIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setImageResource(R.drawable.ic_main_page_add_common);
            holder.optionIcon.setOnClickListener(view -> dispatchClick(resourceLog, view));
        }else {
            holder.optionIcon.setVisibility(View.GONE);
            holder.optionIcon.setOnClickListener(null);
        }
        holder.bindResource(resourceLog, position);
    }


    private void dispatchClick(final ResourceLog resourceLog, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (clickListener != null) {
            // This adapter always reports layer 1.
            clickListener.onRecordClick(resourceLog, 1);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    public void setRecords(final List<ResourceLog> recordList) {
        // The caller's list is copied into the adapter's own list, so later changes to it do not
        // show until setRecords is called again. A null list leaves the adapter empty.
        records.clear();
        if (recordList != null) {
            records.addAll(recordList);
        }
        notifyDataSetChanged();
    }
}
