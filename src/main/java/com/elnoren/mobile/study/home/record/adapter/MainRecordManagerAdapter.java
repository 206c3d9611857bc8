/*
 * Drives a reorderable, selectable management list over a ResourceLog list owned by the caller.
 * The screen supplies a SelectionCallback for checkbox and top-button events and a DragListener
 * for drag start and order changes, and bindView wires each row's views to them. During a drag,
 * isWithin is asked whether an item may step from src to target. Records in the same topSign group
 * swap both list position and order number, so the two stay in step.
 */
package com.elnoren.mobile.study.home.record.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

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
public class MainRecordManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PairRangeCheck {

    /**
     * The same list object the constructor received; setData clears and refills it, so the
     * caller's list changes too.
     */
    public final List<ResourceLog> logs;

    public SelectionCallback selectionCallback;

    public DragListener dragListener;

    public MainRecordManagerAdapter(List<ResourceLog> logs) {
        this.logs = logs;
    }

    /**
     * Only the record and the new checked state reach the callback; the button itself is not
     * passed on.
     */
    private void notifySelected(ResourceLog resourceLog, CompoundButton compoundButton, boolean checked) {
        if (selectionCallback != null) {
            selectionCallback.onSelectChanged(resourceLog, checked);
        }
    }

    /**
     * The enter and exit instrumentation calls bracket the callback and run even when no callback
     * is set.
     */
    private void onItemClick(ResourceLog resourceLog, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (selectionCallback != null) {
            selectionCallback.onTopClick(resourceLog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private boolean onItemTouch(RecordViewHolder holder, View view, MotionEvent motionEvent) {
        // Drag starts on ACTION_DOWN, so touching the sort handle begins dragging at once with no
        // long press.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (dragListener != null) {
                dragListener.onStartDrag(holder);
            }
        }
        // Returning false leaves the touch unconsumed, so the view still receives it.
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
        // A speTop target accepts the step but moves nothing, so such rows keep their place.
        if (end.getSpeTop() == 1) {
            return true;
        }
        // Example with equal topSign: src 2 with order 5 and target 3 with order 7. begin gets 7,
        // end gets 5, then the swap puts end (5) at index 2 and begin (7) at index 3, so order
        // numbers stay tied to positions while the records trade places. With different topSign
        // the method still returns true but nothing moves.
        if (begin.getTopSign() == end.getTopSign()) {
            int order = begin.getOrderNumber();
            begin.setOrderNumber(end.getOrderNumber());
            end.setOrderNumber(order);
            Collections.swap(logs, src, target);
            // Notifying a move lets RecyclerView animate this one row instead of rebinding the
            // list.
            notifyItemMoved(src, target);
            if (dragListener != null) {
                // Called after each accepted swap, so one drag can trigger it several times.
                dragListener.onOrderChanged();
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return logs.size();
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
        // Positions at or past the end return null instead of throwing.
        if (position >= logs.size()) {
            return null;
        }
        return logs.get(position);
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    public void setData(List<ResourceLog> recents) {
        // A null argument keeps the current rows and skips the notify.
        if (logs != null && recents != null) {
            logs.clear();
            logs.addAll(recents);
            notifyDataSetChanged();
        }
    }

    public void setDragListener(DragListener callback) {
        this.dragListener = callback;
    }

    public final void bindView(RecordViewHolder holder, int position) {
        holder.reset();
        ResourceLog resourceLog = logs.get(position);
        holder.bindResource(resourceLog, position);
        // Records that do not open normally get a fixed non-select icon and no checkbox, so they
        // cannot be selected here.
        if (!ResourceOpenHelper.shouldOpenNormally(resourceLog)) {
            holder.leftOptionIcon.setImageResource(R.drawable.ic_record_manager_not_select);
            holder.leftOptionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.VISIBLE);
            // The checked state is set before the new listener is attached, so binding itself does
            // not report a change for this record.
            holder.selectBox.setChecked(resourceLog.isSelected());
            holder.selectBox.setOnCheckedChangeListener((compoundButton, checked) -> notifySelected(resourceLog, compoundButton, checked));
        }
        // Both branches show the sort handle and differ only in the top icon: the sign image for
        // topSign other than 2, the unsign image for 2.
        if (resourceLog.getTopSign() != 2) {
            holder.optionIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setImageResource(R.drawable.ic_sort_36dp);
            holder.secondOptionIcon.setImageResource(R.drawable.ic_recent_top_sign2);
        } else {
            holder.optionIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setImageResource(R.drawable.ic_sort_36dp);
            holder.secondOptionIcon.setImageResource(R.drawable.ic_recent_top_unsign2);
        }
        // speTop 1 hides the sort handle and top button, so such rows can be neither dragged nor
        // re-topped from this list.
        if (resourceLog.getSpeTop() == 1) {
            holder.optionIcon.setVisibility(View.GONE);
            holder.secondOptionIcon.setVisibility(View.GONE);
        } else {
            holder.secondOptionIcon.setVisibility(View.VISIBLE);
        }
        // The lambda captures this bind's record, so a recycled holder reports the record it
        // currently shows.
        holder.secondOptionIcon.setOnClickListener((v)->onItemClick(resourceLog, v));
        holder.optionIcon.setPadding(0,0,0,0);
        holder.optionIcon.setOnTouchListener((v,m)->onItemTouch(holder, v, m));
        bindUnitName(holder, resourceLog);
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

    /**
     * onStartDrag receives the touched holder so dragging can begin; onOrderChanged follows each
     * swap made in isWithin.
     */
    public interface DragListener {
        void onStartDrag(RecordViewHolder holder);

        void onOrderChanged();
    }

    /**
     * onSelectChanged reports checkbox changes and onTopClick reports taps on the top button.
     */
    public interface SelectionCallback {
        void onSelectChanged(ResourceLog record, boolean isSelected);

        void onTopClick(ResourceLog model);
    }
}
