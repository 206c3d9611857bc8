/*
 * Renders a list of late-arrival or early-departure punch records as rows, each showing the punch
 * time, the scheduled time and how far the punch was off. The constructor fixes the list and a
 * late/early flag. onCreateViewHolder inflates one row layout, and onBindViewHolder passes each
 * entity to bindItem, which picks late or early string resources from that flag. The list is held
 * by reference, so its owner can change the contents and then call a notify method to redraw.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LateEarlyEntity;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;

import java.util.List;

public class MonthlyUserLateEarlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller's instance, not a copy; a null or empty list gives zero items through
     * getItemCount.
     */
    private final List<LateEarlyEntity> entries;
    /**
     * True selects the late strings and false the early ones, for the schedule label and the
     * duration text alike.
     */
    private final boolean lateEntry;

    public MonthlyUserLateEarlyAdapter(List<LateEarlyEntity> entities, boolean isLateEntry) {
        entries = entities;
        lateEntry = isLateEntry;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LateEarlyItemHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_user_late_early, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LateEarlyItemHolder) {
            LateEarlyItemHolder itemHolder = (LateEarlyItemHolder) holder;
            // With getItemCount returning 0 for a null or empty list, this guard only matters if
            // the list is emptied between a count and a bind.
            if (!CollectionUtils.isEmpty(entries)) {
                bindItem(itemHolder, entries.get(position));
            }
        }
    }

    private void bindItem(LateEarlyItemHolder itemHolder, LateEarlyEntity entity) {
        final Context context = itemHolder.getRootView().getContext();
        // Reset to visible on every bind because a recycled holder may still be hidden by the GONE
        // branch of an earlier row.
        itemHolder.getDurationView().setVisibility(View.VISIBLE);
        int stringResId = lateEntry ? R.string.on_schedule_time : R.string.off_schedule_time;
        itemHolder.getPunchTimeView().setText(context.getResources().getString(
                R.string.punch_time,
                DateTimeUtils.trimSecondsIfPresent(entity.getChecked())
        ));
        itemHolder.getScheduleTimeView().setText(context.getResources().getString(
                stringResId,
                DateTimeUtils.trimSecondsIfPresent(entity.getSchedule())
        ));
        // Picks the duration format from the two fields. For example, 1 h 25 min uses the
        // hour-and-minute string, 2 h 0 min uses the hour-only string, and 0 h 40 min uses the
        // minute-only string. When neither value is positive, the view is hidden instead.
        if (entity.getHours() > 0 && entity.getMinutes() > 0) {
            stringResId = lateEntry ? R.string.late_hourmin : R.string.early_hourmin;
            itemHolder.getDurationView().setText(context.getResources()
                    .getString(stringResId, entity.getHours(), entity.getMinutes()));
        } else if (entity.getHours() > 0) {
            stringResId = lateEntry ? R.string.late_hour : R.string.early_hour;
            itemHolder.getDurationView().setText(context.getResources().getString(
                    stringResId, entity.getHours()));
        } else if (entity.getMinutes() > 0) {
            stringResId = lateEntry ? R.string.late_min : R.string.early_min;
            itemHolder.getDurationView().setText(context.getResources().getString(
                    stringResId, entity.getMinutes()));
        } else {
            itemHolder.getDurationView().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(entries) ? 0 : entries.size();
    }

    /**
     * Looks up the three text views once when the row is created, so binding does not search the
     * view tree again.
     */
    private static class LateEarlyItemHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView punchTimeView;
        private final TextView scheduleTimeView;
        private final TextView durationView;

        public LateEarlyItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            punchTimeView = itemView.findViewById(R.id.punchTimeTv);
            scheduleTimeView = itemView.findViewById(R.id.scheduleTimeTv);
            durationView = itemView.findViewById(R.id.durationTv);
        }

        View getRootView() {
            return rootView;
        }

        TextView getPunchTimeView() {
            return punchTimeView;
        }

        TextView getScheduleTimeView() {
            return scheduleTimeView;
        }

        TextView getDurationView() {
            return durationView;
        }
    }
}
