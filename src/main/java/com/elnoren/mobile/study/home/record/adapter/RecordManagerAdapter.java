/*
 * Drives a reorderable management list of ResourceLog rows, each with a delete button, a top
 * button and a drag handle. bindView sends delete and top taps to ActionCallback and a touch-down
 * on the handle to DragCallback. While dragging, isWithin runs for each step, swaps records and
 * their order numbers only inside one topSign group, and reports each swap through DragCallback.
 */
package com.elnoren.mobile.study.home.record.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.record.ui.RecordViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util3.PairRangeCheck;

import app.util4.CommonUtils2;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class RecordManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PairRangeCheck {

    /**
     * Kept by reference from the constructor, so swaps in isWithin reorder the caller's list
     * directly.
     */
    public List<ResourceLog> logs;
    public ActionCallback callback;

    public int count;

    public DragCallback dragCallback;

    public RecordManagerAdapter(List<ResourceLog> logs) {
        this.logs = logs;
    }

    private boolean onItemTouch(RecordViewHolder holder, View view, MotionEvent motionEvent) {
        // Reporting on ACTION_DOWN starts a drag with no long press; returning false leaves the
        // touch unconsumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (dragCallback != null) {
                dragCallback.onItemTouchDown(holder);
            }
        }
        return false;
    }

    @Override
    public boolean isWithin(int src, int target) {
        // A target outside 0..size-1 refuses the step; src is used as given.
        if (target < 0 || target > logs.size() - 1) {
            return false;
        }
        ResourceLog begin = logs.get(src);
        ResourceLog end = logs.get(target);
        // A speTop target accepts the step without moving anything, so those rows stay fixed.
        if (end.getSpeTop() == 1) {
            return true;
        }
        // Example with equal topSign: src 0 with order 1 and target 1 with order 2. After the
        // exchange and swap, index 0 holds the former target with order 1 and index 1 the former
        // source with order 2, so order numbers stay tied to positions. Different topSign returns
        // true with no change.
        if (begin.getTopSign() == end.getTopSign()) {
            int order = begin.getOrderNumber();
            begin.setOrderNumber(end.getOrderNumber());
            end.setOrderNumber(order);
            Collections.swap(logs, src, target);
            notifyItemMoved(src, target);
            if (dragCallback != null) {
                // Fires once per accepted swap, so one drag may call it several times.
                dragCallback.onOrderChanged();
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return logs != null ? logs.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            bindView((RecordViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_record, parent, false);
        return new RecordViewHolder(itemView);
    }

    public ResourceLog getItem(int position) {
        // A null list or a position at or past the end gives null.
        if (logs != null && position < logs.size()) {
            return logs.get(position);
        }
        return null;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setDragCallback(DragCallback callback) {
        this.dragCallback = callback;
    }

    public final void bindView(RecordViewHolder holder, int position) {
        // Holders are recycled, so reset runs before this record's views are set.
        holder.reset();
        ResourceLog resourceLog = logs.get(position);
        holder.bindResource(resourceLog, position);
        // The listener is set for every row, so taps on either delete image reach onDeleteClick.
        holder.leftOptionIcon.setOnClickListener(v -> onDeleteClick(resourceLog, v));
        // Records that do not open normally get the not-delete image; the rest get the normal
        // delete image.
        if (!ResourceOpenHelper.shouldOpenNormally(resourceLog)) {
            holder.leftOptionIcon.setImageResource(R.drawable.ic_record_manager_not_delete);
        } else {
            holder.leftOptionIcon.setImageResource(R.drawable.ic_record_manager_delete);
        }
        holder.leftOptionIcon.setVisibility(View.VISIBLE);
        // Both branches show the sort handle and differ only in the top icon: the sign image
        // unless topSign is 2, then the unsign image.
        if (resourceLog.getTopSign() != 2) {
            holder.optionIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setImageResource(R.drawable.ic_sort_36dp);
            holder.secondOptionIcon.setImageResource(R.drawable.ic_recent_top_sign2);
        } else {
            holder.optionIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setImageResource(R.drawable.ic_sort_36dp);
            holder.secondOptionIcon.setImageResource(R.drawable.ic_recent_top_unsign2);
        }
        // speTop 1 hides the handle and top button, so these rows cannot be dragged or re-topped.
        if (resourceLog.getSpeTop() == 1) {
            holder.optionIcon.setVisibility(View.GONE);
            holder.secondOptionIcon.setVisibility(View.GONE);
        } else {
            // For other rows the top button shows only when the record isSynced.
            holder.secondOptionIcon.setVisibility(resourceLog.isSynced()?View.VISIBLE:View.GONE);
        }
        // The listener captures this bind's record, so a recycled holder reports the record it now
        // shows.
        holder.secondOptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (callback != null) {
                    callback.onItemClick(resourceLog);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.optionIcon.setPadding(0,0,0,0);
        holder.optionIcon.setOnTouchListener((v,m)->onItemTouch(holder, v, m));
        // Adds a unit name to contentText when the record's resource content holds one for the two
        // matched cataid values.
        bindUnitName(holder, resourceLog);
    }

    private void onDeleteClick(ResourceLog resourceLog, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (callback != null) {
            callback.onDeleteClick(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public final void bindUnitName(RecordViewHolder holder, ResourceLog resourceLog) {
        if (TextUtils.equals("100000009", resourceLog.getCataid()) || TextUtils.equals("100000015", resourceLog.getCataid())) {
            // 这两类资源显示所属单位名称
            Resource resource = resourceLog.getResource();
            if (resource != null && !CommonUtils2.isEmpty(resource.getContent())) {
                JSONObject jsonObject;
                String contentValue;
                String jsonContent = resource.getContent();
                // A parse failure falls to an empty name, so the row binds without a unit name
                // instead of failing.
                try {
                    jsonObject = new JSONObject(jsonContent).optJSONObject("wfwUnitConfig");
                    contentValue = jsonObject != null ? jsonObject.optString("wfwUnitName") : "";
                } catch (Exception e) {
                    contentValue = "";
                    e.printStackTrace();
                }
                if (CommonUtils2.isNotBlank(contentValue)) {
                    holder.contentText.setText(contentValue);
                    holder.contentText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface DragCallback {
        void onItemTouchDown(RecordViewHolder holder);

        void onOrderChanged();
    }

    public interface ActionCallback {

        void onItemClick(ResourceLog model);

        void onDeleteClick(ResourceLog resourceLog);
    }
}
