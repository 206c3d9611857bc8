/*
 * Shows attendance shift names as rows of equal width, one of which can be highlighted. The
 * constructor fixes a single item width from the screen width. Each bind applies that width, tags
 * the row with its position and routes clicks through one shared listener to the registered
 * OnItemClickListener. Clicks do not change the highlight here; the caller sets it through
 * setSelectedPosition, which redraws every row.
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
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class WorkAttendanceShiftViewAdapter extends RecyclerView.Adapter<WorkAttendanceShiftViewAdapter.RecyclerHolder> {

    public final List<String> shifts;
    /**
     * Pixel width given to every item's text. It is truncated to a whole number and left at 0 when
     * the list is null or empty.
     */
    public float itemWidth;
    /**
     * -1 means no item is highlighted, since no bind position equals it.
     */
    public int selectedPosition = -1;
    public OnItemClickListener listener;

    public WorkAttendanceShiftViewAdapter(Context context, List<String> shifts) {
        this.shifts = shifts;
        final float scale = context.getResources().getDisplayMetrics().density;
        // screen width minus 43dp; at most four items share it
        float width = context.getResources().getDisplayMetrics().widthPixels - (43 * scale);
        // Example: a 1080px-wide screen at density 3 leaves 1080 - 129 = 951px, so five shifts get
        // 237px each and two shifts get 475px each.
        if (!CollectionUtils.isEmpty(shifts)) {
            if (shifts.size() >= 4) {
                itemWidth = (int) (width / 4);
            } else {
                itemWidth = (int) (width / shifts.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(shifts) ? 0 : shifts.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // The tag is the position stored at bind time. The click only reports it, and the
            // highlight changes only if the listener calls setSelectedPosition.
            int position = (Integer) view.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        if (!CollectionUtils.isEmpty(shifts)) {
            holder.textView.setText(shifts.get(position));
            holder.textView.setWidth((int) itemWidth);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
            // The selected row gets black text on the selection drawable. Every other row gets
            // grey text on a transparent background, which also clears a background left on a
            // recycled view.
            if (selectedPosition == position) {
                holder.textView.setTextColor(android.graphics.Color.BLACK);
                holder.textView.setBackgroundResource(R.drawable.attend_work_shift_view_select_shape_bg);
            } else {
                holder.textView.setTextColor(android.graphics.Color.GRAY);
                holder.textView.setBackgroundColor(0x00000000);
            }
            // Dividers appear only when there are three or more shifts, and the last item never
            // has one.
            if (position == shifts.size() - 1 || shifts.size() <= 2) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_attend_work_shift_view, parent, false);
        return new RecyclerHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int  itemPosition);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws all rows because the previously highlighted position is not tracked.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public static final class RecyclerHolder extends RecyclerView.ViewHolder {

        public final TextView textView;
        public final View divider;

        public RecyclerHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.attendanceShiftTv);
            divider = itemView.findViewById(R.id.divider);
        }

    }

}
