/*
 * Binds one WorkHourHistogramView bar per ClockUser in a RecyclerView, with every bar scaled
 * against the shared maximum and base work hours. setData and setSelectedPosition only store
 * values, so the caller must trigger a rebind before they show. Each bind draws the bar, marks the
 * selected position and tags the view with its position. A single shared click listener reads that
 * tag back and forwards the position and the view to the OnItemClickListener.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.widget.WorkHourHistogramView;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WorkHourHistogramAdapter extends RecyclerView.Adapter<WorkHourHistogramAdapter.RecyclerHolder> {

    public final Context context;
    public OnItemClickListener onItemClickListener;

    public float maxWorkHours;
    public float baseWorkHours;
    public List<ClockUser> clockUsers = new ArrayList<>();
    public boolean refresh;

    /**
     * Defaults to 0, so the first bar is drawn as selected until another position is set.
     */
    public int selectedPosition;

    public WorkHourHistogramAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return clockUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        // Holders are kept out of the recycle pool, so a bound bar view is not reused for a
        // different position.
        holder.setIsRecyclable(false);
        if (!CollectionUtils.isEmpty(clockUsers)) {
            ClockUser clockUser = clockUsers.get(position);
            if (Objects.nonNull(clockUser)) {
                String uname = clockUser.getUname();
                // 名字超过3个字显示省略号
                String maskedUname = StringUtils3.isEmpty(uname) || uname.length() <= 3 ? uname
                        : uname.substring(0, 3) + "...";
                holder.histogramView.bindData(maxWorkHours, baseWorkHours, maskedUname, clockUser.getWorkingHours());
                holder.histogramView.setSelect(selectedPosition == position);
                // The position stored here is what the click listener reads back, and each rebind
                // refreshes it.
                holder.histogramView.setTag(position);
                holder.histogramView.setOnClickListener(clickListener);
            }
        }
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Relies on the Integer tag set in onBindViewHolder, since only views bound there get
            // this listener.
            int itemPosition = (int) v.getTag();
            // The instrumentation enter and exit calls bracket the handling, so a click with no
            // listener set is still recorded.
            if (onItemClickListener != null && v instanceof WorkHourHistogramView) {
                WorkHourHistogramView view = (WorkHourHistogramView) v;
                onItemClickListener.onItemClick(itemPosition, view);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_work_hour_histogram, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setData(float maxWorkHours, float baseWorkHours, List<ClockUser> clockUsers, boolean refresh) {
        this.maxWorkHours = maxWorkHours;
        this.baseWorkHours = baseWorkHours;
        // The list reference is kept rather than copied, so later changes the caller makes to it
        // also change what getItemCount reports.
        this.clockUsers = clockUsers;
        this.refresh = refresh;
    }

    public static final class RecyclerHolder extends RecyclerView.ViewHolder {
        public WorkHourHistogramView histogramView;
        public TextView textView;

        public RecyclerHolder(View itemView) {
            super(itemView);
            histogramView = itemView.findViewById(R.id.workHourHistogramView);
            textView = itemView.findViewById(R.id.textTv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, WorkHourHistogramView histogramView);
    }
}
