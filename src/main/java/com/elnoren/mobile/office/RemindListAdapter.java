/*
 * Shows the reminder list, where each RemindInfo row gives its time as hour and minute, its title,
 * a repeat description from WeekDayHelper and an on/off switch checked when open is 1. Row taps go
 * through one shared listener that reads the position from the view tag. Switch toggles go to
 * onRemindSwitchChanged with the new state, and both reach OnRemindItemListener only when it is
 * set. The adapter never changes a RemindInfo itself, so after a toggle the caller must update
 * open and refresh.
 */
package com.elnoren.mobile.office;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.WeekDayHelper;
import com.elnoren.mobile.util.CollectionUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class RemindListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; getItemCount and onBindViewHolder treat null as empty.
     */
    public final List<RemindInfo> remindInfos;
    public OnRemindItemListener listener;

    public RemindListAdapter(List<RemindInfo> remindInfos) {
        this.remindInfos = remindInfos;
    }

    /**
     * Shared by all rows; it unboxes the Integer tag that onBindViewHolder stores on the root
     * view.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(remindInfos) ? 0 : remindInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RemindViewHolder remindViewHolder = (RemindViewHolder) holder;
        if (CollectionUtils.isEmpty(remindInfos)) {
            return;
        }
        RemindInfo remindInfo = remindInfos.get(position);
        RemindViewHolder.getTimeTv(remindViewHolder).setText(DateTimeUtils.formatHourMinute(remindInfo.getRemindTime()));
        RemindViewHolder.getTypeTv(remindViewHolder).setText(remindInfo.getTitle());
        RemindViewHolder.getRepeatTv(remindViewHolder).setText(WeekDayHelper.getRepeatModeText(RemindViewHolder.getRootView(remindViewHolder).getContext(), remindInfo.getRepeat()));
        // setCheckedNoEvent updates the switch without invoking the change listener, and the new
        // listener is attached only afterwards, so binding a recycled row reports no toggle.
        RemindViewHolder.getSwitchBtn(remindViewHolder).setCheckedNoEvent(remindInfo.getOpen() == 1);
        // The lambda captures this bind's position and replaces the listener left from the
        // holder's previous row.
        RemindViewHolder.getSwitchBtn(remindViewHolder).setOnCheckedChangeListener((buttonView, isChecked) -> handleSwitchChanged(position, buttonView, isChecked));
        RemindViewHolder.getRootView(remindViewHolder).setTag(position);
        RemindViewHolder.getRootView(remindViewHolder).setOnClickListener(itemClickListener);
    }

    /**
     * Only the position and the new checked state reach the listener; the button itself is not
     * passed on.
     */
    private void handleSwitchChanged(int position, CompoundButton button, boolean isChecked) {
        if (listener != null) {
            listener.onRemindSwitchChanged(position, isChecked);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RemindViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_info_list, parent, false));
    }

    public static class RemindViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;

        //时间文案
        public final TextView timeTv;

        //循环文案
        public final TextView repeatTv;

        //开关
        public final SwitchButton switchBtn;

        //类型 打卡/时间提醒类
        public final TextView typeTv;

        public RemindViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.timeTv = itemView.findViewById(R.id.timeTv);
            this.repeatTv = itemView.findViewById(R.id.repeatTv);
            this.switchBtn = itemView.findViewById(R.id.switchBtn);
            this.typeTv = itemView.findViewById(R.id.typeTv);
        }

        public static TextView getTimeTv(RemindListAdapter.RemindViewHolder holder) {
            return holder.timeTv;
        }

        public static TextView getTypeTv(RemindListAdapter.RemindViewHolder holder) {
            return holder.typeTv;
        }

        public static View getRootView(RemindListAdapter.RemindViewHolder holder) {
            return holder.rootView;
        }

        public static TextView getRepeatTv(RemindListAdapter.RemindViewHolder holder) {
            return holder.repeatTv;
        }

        public static SwitchButton getSwitchBtn(RemindListAdapter.RemindViewHolder remindViewHolder) {
            return remindViewHolder.switchBtn;
        }
    }

    public void setOnItemClickListener(RemindListAdapter.OnRemindItemListener listener) {
        this.listener = listener;
    }

    public interface OnRemindItemListener {
        void onItemClick(int position);

        /**
         * isOpen is the switch's new checked state, not the stored open value.
         */
        void onRemindSwitchChanged(int position, boolean isOpen);
    }
}
