/*
 * Lists week entries for a reminder's repeat cycle, showing each WeekBean's name and marking the
 * selector selected when getSelect() is 1. Rows do not change selection themselves: one shared
 * click listener reads the row position from the view tag and passes it to
 * OnCycleItemClickListener. Any change in selection must come from the caller updating the beans
 * and notifying the adapter.
 */
package com.elnoren.mobile.office;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WeekBean;
import com.elnoren.mobile.util.CollectionUtils;

import java.util.List;

public class RemindCycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<WeekBean> weekBeans;
    public OnCycleItemClickListener listener;

    /**
     * One instance serves all rows and depends on onBindViewHolder storing the position as the
     * root view's Integer tag before any tap.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    public RemindCycleAdapter(List<WeekBean> weekBeans) {
        this.weekBeans = weekBeans;
    }

    @Override
    public int getItemCount() {

        // A null or empty list gives 0 rows.
        return CollectionUtils.isEmpty(weekBeans) ? 0 : weekBeans.size();
    }

    public static class CycleViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        //周期文案
        public final TextView cycleTv;
        //选中图标
        public final ImageView selectorIv;

        public CycleViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.cycleTv = itemView.findViewById(R.id.cycleTv);
            this.selectorIv = itemView.findViewById(R.id.selectorIv);
        }

        public static TextView getCycleTv(CycleViewHolder holder) {
            return holder.cycleTv;
        }


        public static ImageView getSelectorIv(CycleViewHolder holder) {
            return holder.selectorIv;
        }


        public static View getRootView(CycleViewHolder holder) {
            return holder.rootView;
        }

    }

    public void setOnItemClickListener(RemindCycleAdapter.OnCycleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CycleViewHolder cycleViewHolder = (CycleViewHolder) holder;
        if (CollectionUtils.isEmpty(weekBeans)) {
            return;
        }
        WeekBean weekBean = weekBeans.get(position);
        CycleViewHolder.getCycleTv(cycleViewHolder).setText(weekBean.getName());
        CycleViewHolder.getSelectorIv(cycleViewHolder).setSelected(weekBean.getSelect() == 1);
        // The tag is rewritten on each bind, so a recycled row reports its current position.
        CycleViewHolder.getRootView(cycleViewHolder).setTag(position);
        CycleViewHolder.getRootView(cycleViewHolder).setOnClickListener(itemClickListener);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CycleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_remind_cycle, parent, false));
    }


    public interface OnCycleItemClickListener {

        void onItemClick(int position);
    }
}
