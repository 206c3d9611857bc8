/*
 * Shows ResourceLog entries as item_recent_record rows bound through RecordViewHolder. setData
 * replaces the adapter's own list and redraws everything, and refreshItem redraws one entry found
 * by equality. onBindViewHolder sends each position to bindRecord, which resets the holder, fills
 * it from the record, adds a unit name for two cataid values, and sets the arrow and top-tag
 * icons.
 */
package com.elnoren.mobile.study.home.record.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.ui.RecordViewHolder;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonUseRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as the adapter's own ArrayList, so setData copies entries in rather than keeping the
     * caller's list.
     */
    public List<ResourceLog> logs;

    public CommonUseRecordAdapter() {
        logs = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // The null check covers outside code assigning null to this public field.
        return logs == null ? 0 : logs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to RecyclerView's default, so every row has one view type and onCreateViewHolder
        // needs no branch.
        return super.getItemViewType(position);
    }

    public final void bindRecord(RecordViewHolder holder, int position) {
        ResourceLog record = logs.get(position);
        // Holders are recycled, so reset clears what the previous row left before this record is
        // bound.
        holder.reset();
        holder.bindResource(record, position);
        bindUnitName(holder, record);
        holder.optionIcon.setClickable(true);
        holder.optionIcon.setVisibility(View.VISIBLE);
        holder.optionIcon.setImageResource(R.drawable.ic_main_record_arrow);
        int topSign = record.getTopSign();
        holder.secondTagIcon.setImageResource(R.drawable.ic_main_common_record_top);
        // Only topSign 2 shows the tag, and every other value hides it, so a recycled row never
        // keeps an earlier record's tag.
        holder.secondTagIcon.setVisibility(topSign == 2 ? View.VISIBLE : View.GONE);

    }

    public void refreshItem(ResourceLog model) {
        // indexOf matches by equals; a model not in the list gives -1 and nothing is redrawn.
        int index = logs.indexOf(model);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            bindRecord((RecordViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_record, parent, false);
        return new RecordViewHolder(itemView);
    }

    public void setData(List<ResourceLog> data) {
        // A null argument still clears the list, leaving zero rows.
        logs.clear();
        if (data != null) {
            logs.addAll(data);
        }
        notifyDataSetChanged();
    }

    public final void bindUnitName(RecordViewHolder holder, ResourceLog resourceLog) {
        if (TextUtils.equals("100000009", resourceLog.getCataid()) || TextUtils.equals("100000015", resourceLog.getCataid())) {
            // 这两类资源显示所属单位名称
            Resource resource = resourceLog.getResource();
            if (resource != null && !CommonUtils2.isEmpty(resource.getContent())) {
                JSONObject jsonObject;
                String contentValue;
                String jsonContent = resource.getContent();
                try {
                    // optJSONObject gives null for a missing wfwUnitConfig and optString gives an
                    // empty string for a missing name, so both reach the blank check below.
                    jsonObject = new JSONObject(jsonContent).optJSONObject("wfwUnitConfig");
                    contentValue = jsonObject != null ? jsonObject.optString("wfwUnitName") : "";
                } catch (Exception e) {
                    contentValue = "";
                    e.printStackTrace();
                }
                // A blank or failed lookup leaves contentText untouched instead of showing an
                // empty line.
                if (CommonUtils2.isNotBlank(contentValue)) {
                    holder.contentText.setText(contentValue);
                    holder.contentText.setVisibility(View.VISIBLE);

                }
            }
        }
    }
}
