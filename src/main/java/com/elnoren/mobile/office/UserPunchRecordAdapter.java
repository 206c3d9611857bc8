/*
 * Shows a day's punch (clock-in) records as a vertical timeline, one row per record. Each row
 * shows a Wi-Fi or address line, a scheduled-time label, the actual punch result, an optional
 * remark with a picture, and the connector lines. onBindViewHolder runs five binders in a fixed
 * order on the same holder, and later binders overwrite what earlier ones set. Display depends on
 * state set through setters: status, today, punchPosition, punchNames and remarkEnabled. Changes
 * to these show only in rows bound after the change. Clicks on a remark picture or on the last
 * row's update text are forwarded by position to a PunchRecordClickListener.
 */
package com.elnoren.mobile.office;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.PunchNameBean;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 打卡记录
 */
@NBSInstrumented
public class UserPunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed in. getItemCount reads its size on every call, so changes the
     * caller makes to this list reach the screen only after the adapter is notified.
     */
    private final List<PunchRecord> records;
    private PunchRecordClickListener onItemClickListener;
    private boolean remarkEnabled;
    /**
     * Index of the current punch row, used only when today is true. The default -1 matches no row,
     * so no row gets the current-punch icon, and position < -1 never holds, so no row of today's
     * list shows the missing text.
     */
    private int punchPosition = -1;
    /**
     * A status of 0 hides missed punches and colours recorded punch times with one neutral colour.
     * Any other value colours punch times by result and shows missed punches in the missing
     * colour.
     */
    private int status;
    private boolean today;
    private List<PunchNameBean> punchNames;

    /**
     * records must not be null, because getItemCount calls size() on it with no check.
     */
    public UserPunchRecordAdapter(List<PunchRecord> records) {
        this.records = records;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_punch_card, parent, false);
        return new PunchRecordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PunchRecordViewHolder viewHolder = (PunchRecordViewHolder) holder;
        // Nothing is bound when CollectionUtils reports the list empty. Otherwise every binder
        // indexes records directly by position.
        if (!CollectionUtils.isEmpty(records)) {
            bindDividers(viewHolder, position);
            bindPunchInfo(viewHolder, position);
            bindRemark(viewHolder, position);
            // Order matters here: bindLastPosition resets the circle icon on every row, and
            // bindCircleIcon runs afterwards so today's current-punch icon overrides the last-row
            // icon.
            bindLastPosition(viewHolder, position);
            bindCircleIcon(viewHolder, position);
        }
    }

    /**
     * Acts only on today's list at the current punch position. A record with a punch time
     * (clockinDate non-zero) gets the normal icon, and one without gets the last-row icon. Every
     * other row keeps the icon bindLastPosition chose.
     */
    private void bindCircleIcon(PunchRecordViewHolder holder, int position) {
        PunchRecord record = records.get(position);
        if (today && punchPosition == position) {
            if (record.getClockinDate() != 0) {
                holder.getCircleIcon().setImageResource(R.drawable.punch_record_icon);
            } else {
                holder.getCircleIcon().setImageResource(R.drawable.punch_wifi_last);
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * The first row hides its upper connector and the last row hides its bottom divider. In a
     * one-row list both are hidden, because the last-row check runs after the branch that set the
     * divider VISIBLE.
     */
    private void bindDividers(PunchRecordViewHolder holder, int position) {
        if (position == 0) {
            holder.getUpLine().setVisibility(View.GONE);
            holder.getDividerBottom().setVisibility(View.VISIBLE);
        } else {
            holder.getUpLine().setVisibility(View.VISIBLE);
            holder.getDividerBottom().setVisibility(View.VISIBLE);
        }
        if (position == records.size() - 1) {
            holder.getDividerBottom().setVisibility(View.GONE);
        }
    }

    private void bindPunchInfo(final PunchRecordViewHolder holder, int position) {
        PunchRecord record = records.get(position);
        // Every optional view is hidden first, because a recycled holder still carries the
        // visibility left by the record it showed before.
        holder.getPunchTimeTv().setVisibility(View.GONE);
        holder.getLocationLayout().setVisibility(View.GONE);
        holder.getWifiLayout().setVisibility(View.GONE);
        holder.getLocationTv().setText(record.getClockinAddress());
        holder.getWifiNameTv().setText(record.getWifiName());
        bindDividers(holder, position);

        // A record with a Wi-Fi MAC shows only the Wi-Fi block. Otherwise the address block is
        // shown, but only when there is an address. Both texts are set above, whichever block ends
        // up visible.
        if (StringUtils3.isBlank(record.getWifiMac())) {
            holder.getWifiLayout().setVisibility(View.GONE);
            if (!StringUtils3.isEmpty(record.getClockinAddress())) {
                holder.getLocationLayout().setVisibility(View.VISIBLE);
            }
        } else {
            holder.getLocationLayout().setVisibility(View.GONE);
            if (!StringUtils3.isEmpty(record.getWifiMac())) {
                holder.getWifiLayout().setVisibility(View.VISIBLE);
            }
        }
        // A record with a punch time string is a scheduled punch. The else branch labels records
        // that have none from duty and punchNames.
        if (!StringUtils3.isEmpty(record.getPunchTimeStr())) {
            holder.getPunchTimeTv().setVisibility(View.VISIBLE);
            if (!StringUtils3.isEmpty(record.getPunchName())) {
                holder.getClockDateTimeTv().setText(
                        String.format(holder.getRootView().getContext().getResources().getString(R.string.time),
                                record.getPunchName(),
                                record.getSettingTime()));
            } else {
                // With no punch name, rows are taken as on/off pairs. Row 0 gives (0+1)%2 = 1 and
                // the work-time label; row 1 gives 2%2 = 0 and the off-work label.
                if ((position + 1) % 2 == 0){
                    holder.getClockDateTimeTv().setText(
                            String.format(holder.getRootView().getContext().getResources().getString(R.string.off_work_time),
                                    record.getSettingTime()));
                } else {
                    holder.getClockDateTimeTv().setText(
                            String.format(holder.getRootView().getContext().getResources().getString(R.string.work_time),
                                    record.getSettingTime()));
                }
            }
            // A clockinDate of 0 means no punch was recorded. A non-zero value is formatted to
            // hour and minute for display.
            if (record.getClockinDate() != 0) {
                if (status == 0) {
                    holder.getPunchTimeTv().setTextColor(holder.getRootView().getContext().getResources().getColor(R.color.color_333333));
                }

                // punchResult 1, 2 and 3 select the normal, late and leave-early texts, and late
                // and leave-early share one colour. Under status 0 all three keep the neutral
                // colour set just above.
                if (record.getPunchResult() == 1) {
                    if (status != 0) {
                        holder.getPunchTimeTv().setTextColor(holder.getRootView().getContext().getResources().getColor(R.color.normal_punch_color));
                    }
                    holder.getPunchTimeTv().setText(
                            String.format(holder.getRootView().getContext().getResources().getString(R.string.punch_time),
                                    DateTimeUtils.formatHourMinute(record.getClockinDate())));

                } else if (record.getPunchResult() == 2) {
                    if (status != 0) {
                        holder.getPunchTimeTv().setTextColor(holder.getRootView().getContext().getResources().getColor(R.color.leave_early_punch_color));
                    }
                    holder.getPunchTimeTv().setText(
                            String.format(holder.getRootView().getContext().getResources().getString(R.string.late_punch),
                                    DateTimeUtils.formatHourMinute(record.getClockinDate())));

                } else if (record.getPunchResult() == 3) {
                    if (status != 0) {
                        holder.getPunchTimeTv().setTextColor(holder.getRootView().getContext().getResources().getColor(R.color.leave_early_punch_color));
                    }
                    holder.getPunchTimeTv().setText(
                            String.format(holder.getRootView().getContext().getResources().getString(R.string.leave_early_punch),
                                    DateTimeUtils.formatHourMinute(record.getClockinDate())));
                }
            } else {
                // For a missed punch the time view stays hidden when status is 0 and is shown in
                // the missing colour otherwise. The text below is set either way.
                holder.getPunchTimeTv().setVisibility(View.GONE);
                if (status != 0) {
                    holder.getPunchTimeTv().setVisibility(View.VISIBLE);
                    holder.getPunchTimeTv().setTextColor(holder.getRootView().getContext().getResources().getColor(R.color.missing_punch_color));
                }
				if (today) { //今天的记录只在当前打卡位置之前显示漏打卡
					// The text is cleared first so a recycled view cannot keep old text. With
					// punchPosition 2, rows 0 and 1 then get the missing text and rows 2 onward
					// stay blank.
					holder.getPunchTimeTv().setText("");
                    if (position < punchPosition) {
                        holder.getPunchTimeTv().setText(holder.getRootView().getContext().getResources().getString(R.string.missing_punch));
                    }
				} else {
                    holder.getPunchTimeTv().setText(holder.getRootView().getContext().getResources().getString(R.string.missing_punch));
                }
            }
        } else {
            holder.getPunchTimeTv().setVisibility(View.GONE);
            // The default on-duty and off-work labels are replaced by the first entry of
            // punchNames when the list has one. Only index 0 is read, whatever the row.
            String startName = holder.getRootView().getContext().getResources().getString(R.string.on_duty);
            String endName = holder.getRootView().getContext().getResources().getString(R.string.off_work);
            if (!CollectionUtils.isEmpty(punchNames)) {
                startName = punchNames.get(0).getStartName();
                endName = punchNames.get(0).getEndName();
            }
            // duty 1 pairs the start name with the formatted clock-in time and duty 2 pairs the
            // end name with it, both through the shared time format.
            if (record.getDuty() == 1) {
                holder.getClockDateTimeTv().setText(
                        String.format(holder.getRootView().getContext().getResources().getString(R.string.time),
                                startName,
                                DateTimeUtils.formatHourMinute(record.getClockinDate())));
            } else if (record.getDuty() == 2) {
                holder.getClockDateTimeTv().setText(
                        String.format(holder.getRootView().getContext().getResources().getString(R.string.time),
                                endName,
                                DateTimeUtils.formatHourMinute(record.getClockinDate())));
            }
        }


    }

    /**
     * The click handlers check for null, so leaving this unset simply drops picture and update
     * clicks.
     */
    public void setOnItemClickListener(PunchRecordClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setPunchNames(List<PunchNameBean> punchNames) {
        this.punchNames = punchNames;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPunchPosition(int punchPosition) {
        this.punchPosition = punchPosition;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /**
     * A one-way switch with no matching disable. Besides showing remarks, it stops
     * bindLastPosition from showing the update link on the final row.
     */
    public void enableRemarks() {
        this.remarkEnabled = true;
    }

    private void bindRemark(PunchRecordViewHolder holder, int position) {
        holder.getRemarkLayout().setVisibility(View.GONE);
        PunchRecord record = records.get(position);
        // The remark block appears only when remarks are enabled and the record has a picture or
        // remark text. Inside the block, the text and the picture are each shown only when
        // present.
        if (remarkEnabled && (!StringUtils3.isEmpty(record.getPicture()) || !StringUtils3.isEmpty(record.getRemark()))) {
            holder.getRemarkLayout().setVisibility(View.VISIBLE);
            holder.getRemarkTextLayout().setVisibility(View.GONE);
            holder.getRemarkIcon().setVisibility(View.GONE);
            if (!StringUtils3.isEmpty(record.getRemark())) {
                holder.getRemarkTextLayout().setVisibility(View.VISIBLE);
                holder.getRemarkTv().setText(record.getRemark());
            }
            if (!StringUtils3.isEmpty(record.getPicture())) {
                holder.getRemarkIcon().setVisibility(View.VISIBLE);
                // Glide loads the picture into the icon asynchronously. The click listener that
                // follows reports the row index captured at this bind.
                Glide.with(holder.getRootView().getContext()).load(record.getPicture()).into(holder.getRemarkIcon());
                holder.getRemarkIcon().setOnClickListener(view -> onPictureClicked(position, view));
            }
        }
    }

    private void onPictureClicked(int position, View view) {
        // The enter and exit calls bracket the handler for the click instrumentation, and exit
        // runs after the listener returns.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (onItemClickListener != null) {
            onItemClickListener.onPictureClick(position);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onLocationClicked(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (onItemClickListener != null) {
            onItemClickListener.onLocationClick(position);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Every row first loses the update link and gets the default circle icon, so recycled rows do
     * not keep last-row styling. Then the final row, only when remarks are off, shows the update
     * link wired to onLocationClicked and switches to the last-row icon.
     */
    private void bindLastPosition(final PunchRecordViewHolder holder, int position) {
        holder.getUpdatePunchTv().setVisibility(View.GONE);
        holder.getCircleIcon().setImageResource(R.drawable.punch_record_icon);
        if (position == records.size() - 1 && !remarkEnabled) {
            holder.getUpdatePunchTv().setVisibility(View.VISIBLE);
            holder.getUpdatePunchTv().setOnClickListener(view -> onLocationClicked(position, view));
            holder.getCircleIcon().setImageResource(R.drawable.punch_wifi_last);
        }
    }

    /**
     * Each callback receives the adapter position captured when the row was bound.
     */
    public interface PunchRecordClickListener {
        void onItemClick(int position);

        void onPictureClick(int position);

        void onLocationClick(int position);
    }

    /**
     * Looks up every child view once, in the constructor, so binding never repeats findViewById.
     * The getters only expose those stored references.
     */
    public static class PunchRecordViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView circleIcon;

        public View getRootView() {
            return rootView;
        }

        public ImageView getCircleIcon() {
            return circleIcon;
        }

        private final TextView wifiNameTv;
        private final TextView locationTv;
        private final TextView clockDateTimeTv;
        private final TextView punchTimeTv;
        private final TextView remarkTv;
        private final TextView updatePunchTv;
        private final ImageView upLine;
        private final View dividerBottom;
        private final ImageView remarkIcon;
        private final LinearLayout locationLayout;
        private final LinearLayout wifiLayout;
        private final LinearLayout remarkLayout;
        private final LinearLayout remarkTextLayout;


        public TextView getLocationTv() {
            return locationTv;
        }

        public TextView getWifiNameTv() {
            return wifiNameTv;
        }

        public TextView getClockDateTimeTv() {
            return clockDateTimeTv;
        }

        public TextView getUpdatePunchTv() {
            return updatePunchTv;
        }

        public ImageView getUpLine() {
            return upLine;
        }

        public View getDividerBottom() {
            return dividerBottom;
        }

        public ImageView getRemarkIcon() {
            return remarkIcon;
        }

        public TextView getRemarkTv() {
            return remarkTv;
        }

        public LinearLayout getRemarkLayout() {
            return remarkLayout;
        }

        public LinearLayout getRemarkTextLayout() {
            return remarkTextLayout;
        }

        public LinearLayout getWifiLayout() {
            return wifiLayout;
        }

        public LinearLayout getLocationLayout() {
            return locationLayout;
        }

        public TextView getPunchTimeTv() {
            return punchTimeTv;
        }

        /**
         * Each id must exist in item_user_punch_card. Otherwise findViewById returns null for that
         * field and the binder that uses it fails.
         */
        public PunchRecordViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            wifiNameTv = itemView.findViewById(R.id.wifiNameTv);
            locationTv = itemView.findViewById(R.id.locationTv);
            clockDateTimeTv = itemView.findViewById(R.id.clockDateTimeTv);
            upLine = itemView.findViewById(R.id.iv_upLine);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
            remarkIcon = itemView.findViewById(R.id.remarkIv);
            remarkTv = itemView.findViewById(R.id.remarkTv);
            wifiLayout = itemView.findViewById(R.id.wifiLayout);
            locationLayout = itemView.findViewById(R.id.locationLayout);
            punchTimeTv = itemView.findViewById(R.id.punchTimeTv);
            remarkLayout = itemView.findViewById(R.id.remarkLayout);
            remarkTextLayout = itemView.findViewById(R.id.remarkTextLayout);
            updatePunchTv = itemView.findViewById(R.id.updatePunchTv);
            circleIcon = itemView.findViewById(R.id.iv_circle);
        }
    }
}
