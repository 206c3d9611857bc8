/*
 * Renders a day's punch records as a vertical timeline in a RecyclerView, one row per PunchRecord
 * in list order. onBindViewHolder runs ten bind steps in a fixed order, and earlier steps reset
 * views that later steps may turn back on, because recycled holders keep whatever the previous row
 * set. selectedPosition is shared state that several steps compare with the row's position to
 * decide the missing-punch text, the make-up punch link and the highlighted dot. Taps on the
 * make-up and remark views are forwarded with the row's position to an optional
 * OnPunchActionListener.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class PunchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, held by reference and not copied; after changing it, the caller must
     * notify the adapter so positions and getItemCount stay in step.
     */
    public final List<PunchRecord> records;
    /**
     * Index of the row treated as current; rows before it can show missing-punch text and the
     * make-up link. It is 0 until setSelectedPosition is called and is never range checked here,
     * which is why getSelectedRecord guards it.
     */
    public int selectedPosition;


    /**
     * Null until setOnItemClickListener is called; the click handlers check for null, so taps are
     * ignored until then.
     */
    public OnPunchActionListener onItemClickListener;

    public PunchGroupAdapter(List<PunchRecord> records) {
        this.records = records;
    }




    @Override
    public int getItemCount() {
        // size() is called on the list directly, so the constructor's list must be non-null.
        return records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every bind step below indexes records by position, so an empty list leaves the holder
        // untouched.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        // The cast holds because onCreateViewHolder creates only PunchViewHolder instances.
        PunchViewHolder punchViewHolder = (PunchViewHolder) holder;
        bindTimelineLines(punchViewHolder, position);
        bindPunchName(punchViewHolder, position);
        // bindPunchTime hides remarkTv, so it must run before bindRemarkVisibility, which may show
        // it again.
        bindPunchTime(punchViewHolder, position);
        bindRemarkVisibility(punchViewHolder, position);
        bindWifiLocation(punchViewHolder, position);
        // bindTimelineColors resets the dot to the default icon, so it must run before
        // bindPunchIcon, which sets the selected row's icon.
        bindTimelineColors(punchViewHolder, position);
        bindPunchIcon(punchViewHolder, position);
        bindUpdatePunch(punchViewHolder, position);
        // Listeners are reattached on every bind so they capture this row's current position.
        bindUpdateClickListener(punchViewHolder, position);
        bindRemarkClickListener(punchViewHolder, position);
    }

    /**
     * 绑定左侧时间线的显示
     */
    public final void bindTimelineLines(PunchViewHolder holder, int position) {
        //第一条不显示上方时间线
        if (position == 0) {
            // Both lines are set on every bind because holders are recycled; the top row drops its
            // upper line so the timeline starts at the first dot.
            PunchViewHolder.getUpLine(holder).setVisibility(View.GONE);
            PunchViewHolder.getBottomLine(holder).setVisibility(View.VISIBLE);
        } else {
            PunchViewHolder.getUpLine(holder).setVisibility(View.VISIBLE);
            PunchViewHolder.getBottomLine(holder).setVisibility(View.VISIBLE);
        }

        //最后一条隐藏下方时间线
        if (position == (records.size() - 1)) {
            // In a one-row list position 0 is also the last, so both lines end up hidden.
            PunchViewHolder.getBottomLine(holder).setVisibility(View.GONE);
        }

    }

    /***
     * 显示打卡名称和设定时间
     * @param holder 打卡样式
     */
    public final void bindPunchName(PunchViewHolder holder, int position) {
        PunchRecord currentRecord = records.get(position);
        // A non-empty punch name takes precedence; otherwise even positions (0, 2, ...) get
        // work_time and odd positions get off_work_time, e.g. position 1 gives (1 + 1) % 2 == 0.
        // In every branch the setting time passes through DateTimeUtils.normalizeTime.
        if (!StringUtils3.isEmpty(currentRecord.getPunchName())) {
            //显示打卡名称
            PunchViewHolder.getSettingTimeTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.time), currentRecord.getPunchName(), DateTimeUtils.normalizeTime(currentRecord.getSettingTime())));
        } else if((position + 1) % 2 == 0) {

            //上下班，显示：x:00下班时间
            PunchViewHolder.getSettingTimeTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.off_work_time), DateTimeUtils.normalizeTime(currentRecord.getSettingTime())));
        } else {
            //显示:xx:00上班时间
            PunchViewHolder.getSettingTimeTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.work_time), DateTimeUtils.normalizeTime(currentRecord.getSettingTime())));
        }

    }


    /**
     *  显示打卡时间 未打卡的 显示缺卡
     */
    public final void bindPunchTime(PunchViewHolder holder, int position){

        // Text and visibility are cleared first so a recycled holder never shows the previous
        // row's time; the row stays blank unless a branch below fills it.
        PunchViewHolder.getClockDateTv(holder).setText("");
        PunchViewHolder.getClockDateTv(holder).setVisibility(View.GONE);

        //初始化备注View
        PunchViewHolder.getRemarkTv(holder).setVisibility(View.GONE);

        PunchRecord currentRecord = records.get(position);
        //如果根据打卡状态来设置显示文案
        if (currentRecord.getClockinDate() != 0) {
            // A non-zero clockinDate means the row has a punch, shown as hour and minute in one of
            // three text and color styles.
            PunchViewHolder.getClockDateTv(holder).setVisibility(View.VISIBLE);

            //如果是迟到
            if (currentRecord.getPunchResult() == 2 && currentRecord.getDuty() == 1) {
                // Result 2 on a duty 1 row, and result 3 on a duty 2 row below, switch to the
                // late_punch or leave_early_punch text only when status is non-zero; status 0
                // falls back to plain punch_time in color_333333. Example: result 2, duty 1,
                // status 1 shows late_punch in leave_early_punch_color.
                if (currentRecord.getStatus() == 0) {
                    PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.color_333333));
                    PunchViewHolder.getClockDateTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.punch_time), DateTimeUtils.formatHourMinute(currentRecord.getClockinDate())));
                } else {
                    PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.leave_early_punch_color));
                    PunchViewHolder.getClockDateTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.late_punch), DateTimeUtils.formatHourMinute(currentRecord.getClockinDate())));
                }

            } else if(currentRecord.getPunchResult() == 3 && currentRecord.getDuty() == 2) {

                //如果是早退
                if (currentRecord.getStatus() == 0) {
                    PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.color_333333));
                    PunchViewHolder.getClockDateTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.punch_time), DateTimeUtils.formatHourMinute(currentRecord.getClockinDate())));
                } else {
                    PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.leave_early_punch_color));
                    PunchViewHolder.getClockDateTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.leave_early_punch), DateTimeUtils.formatHourMinute(currentRecord.getClockinDate())));
                }

            } else {
                //如果打卡状态正常
                if (currentRecord.getStatus() == 0) {
                    // Any other result and duty pair: status only chooses the color, and the text
                    // is punch_time.
                    PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.color_333333));
                } else {
                    PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.normal_punch_color));
                }

                PunchViewHolder.getClockDateTv(holder).setText(String.format(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.punch_time), DateTimeUtils.formatHourMinute(currentRecord.getClockinDate())));
            }


        } else {
            //当前之前的是未打卡的，显示缺卡，否则为空
            if (position < selectedPosition && currentRecord.getStatus() == 1) {
                // Without a punch, missing_punch appears only for rows before selectedPosition
                // whose status is 1; with selectedPosition 2, rows 0 and 1 can show it while row 2
                // and later stay blank.
                PunchViewHolder.getClockDateTv(holder).setVisibility(View.VISIBLE);
                PunchViewHolder.getClockDateTv(holder).setTextColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.missing_punch_color));
                PunchViewHolder.getClockDateTv(holder).setText(PunchViewHolder.getRootView(holder).getContext().getResources().getString(R.string.missing_punch));
            }
        }
    }

    /**
     * Decides whether the make-up punch link shows. It starts hidden, and canUpdatePunch is true
     * only for the row directly before selectedPosition when the row after it has no punch. Duty 1
     * rows then also need valid other than 1 and the punch-on time window; duty 2 rows need the
     * punch-off time window and either canUpdatePunch or being the last row.
     */
    public final void bindUpdatePunch(PunchViewHolder holder, int position) {
        PunchViewHolder.getUpdatePunchTv(holder).setVisibility(View.GONE);
        PunchRecord currentRecord = records.get(position);
        int lastIndex = records.size() - 1;
        int nextPosition = position+1;
        PunchRecord nextRecord = null;
        // On the last row nextRecord stays null, which keeps canUpdatePunch false there.
        if(nextPosition<=records.size()-1){
            nextRecord = records.get(position+1);
        }
        boolean canUpdatePunch = false;
        // Example: selectedPosition 3 and position 2 differ by 1, so the link is allowed when
        // record 3's clockinDate is 0.
        if ((selectedPosition - position == 1) && (nextRecord != null && nextRecord.getClockinDate() == 0)) {
            canUpdatePunch = true;
        }
        // Rows whose duty is neither 1 nor 2 keep the link hidden from the reset above.
        if (currentRecord.getDuty() == 1) {

            //签到
            //有效显示消失
            if (currentRecord.getValid() != 1
                    && currentRecord.getPunchLimitTimeBean().isInTimeRangeForPunchOn() && canUpdatePunch) {
                PunchViewHolder.getUpdatePunchTv(holder).setVisibility(View.VISIBLE);
            } else {
                PunchViewHolder.getUpdatePunchTv(holder).setVisibility(View.GONE);
            }

        }

        if (currentRecord.getDuty() == 2) {
            //签退
            if (currentRecord.getPunchLimitTimeBean().isInTimeRangeForPunchOff() && (canUpdatePunch || position == lastIndex)) {
                //当前列前面都显示
                //最后一列显示
                if (position <= selectedPosition) {
                    // Rows after selectedPosition keep the hidden state. The last row shows the
                    // link only when it is at or before the selected row and already punched; with
                    // four rows, lastIndex 3 and selectedPosition 3, row 3 shows it once its
                    // clockinDate is non-zero.
                    if (position < selectedPosition) {
                        PunchViewHolder.getUpdatePunchTv(holder).setVisibility(View.VISIBLE);
                    }

                    if (position == lastIndex) {
                        //最后一行显示只要有打卡
                        if (currentRecord.getClockinDate() != 0) {
                            PunchViewHolder.getUpdatePunchTv(holder).setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                PunchViewHolder.getUpdatePunchTv(holder).setVisibility(View.GONE);
            }
        }

    }


    /**
     * Shows the remark entry when the remark text or the picture is non-empty. It never hides the
     * entry, so it relies on bindPunchTime having reset it to GONE earlier in the same bind.
     */
    public final void bindRemarkVisibility(PunchViewHolder holder, int position) {
        PunchRecord currentRecord = records.get(position);
        if (!(StringUtils3.isEmpty(currentRecord.getRemark())
                && StringUtils3.isEmpty(currentRecord.getPicture()))) {
            //有备注，显示
            PunchViewHolder.getRemarkTv(holder).setVisibility(View.VISIBLE);
        }
    }

    /**
     *  绑定wifi和地址文案
     */
    public final void bindWifiLocation(PunchViewHolder holder, int position) {
        // A non-empty WiFi MAC wins over the address, so a record with both shows only the WiFi
        // row, and with neither both layouts stay hidden. The effective or non-effective drawable
        // follows valid == 1.
        PunchRecord currentRecord = records.get(position);
        // All three views are reset first because a recycled holder may carry the previous row's
        // state.
        PunchViewHolder.getWifiLayout(holder).setVisibility(View.GONE);
        PunchViewHolder.getLocationLayout(holder).setVisibility(View.GONE);
        PunchViewHolder.getInvalidPunchTv(holder).setVisibility(View.GONE);
        //wifi为空，则显示地址
        if (!StringUtils3.isEmpty(currentRecord.getWifiMac())) {
            //显示WiFi
            PunchViewHolder.getWifiIcon(holder).setImageResource(currentRecord.getValid() == 1 ? R.drawable.effective_wifi : R.drawable.non_effective_wifi);
            PunchViewHolder.getWifiLayout(holder).setVisibility(View.VISIBLE);
            PunchViewHolder.getWifiNameTv(holder).setText(currentRecord.getWifiName());
        } else if (!StringUtils3.isEmpty(currentRecord.getClockinAddress())) {
            //显示地址
            PunchViewHolder.getLocationIcon(holder).setImageResource(currentRecord.getValid() == 1 ? R.drawable.effective_location : R.drawable.non_effective_location);
            PunchViewHolder.getLocationLayout(holder).setVisibility(View.VISIBLE);
            PunchViewHolder.getLocationTv(holder).setText(currentRecord.getClockinAddress());
        }
        // The invalid-punch label needs both a punch (non-zero clockinDate) and valid other than
        // 1; an unpunched row with valid other than 1 shows nothing.
        if (currentRecord.getValid() == 1) {
            PunchViewHolder.getInvalidPunchTv(holder).setVisibility(View.GONE);
        } else {
            if (currentRecord.getClockinDate() != 0 && currentRecord.getValid() != 1) {
                PunchViewHolder.getInvalidPunchTv(holder).setVisibility(View.VISIBLE); // 显示 无效的打卡
            }
        }
    }

    /**
     *  绑定线和点的颜色
     */
    public final void bindTimelineColors(PunchViewHolder holder, int position) {
        // Gray lines and the default dot are restored first, and blue is then applied only to
        // segments next to a punched record.
        PunchViewHolder.getUpLine(holder).setBackgroundColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.color_cccccc));
        PunchViewHolder.getBottomLine(holder).setBackgroundColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.color_cccccc));
        PunchViewHolder.getCircleIv(holder).setImageResource(R.drawable.punch_record_icon);

        PunchRecord currentRecord = records.get(position);
        PunchRecord beforeRecord = null;
        int beforePosition = position - 1;
        // Row 0 has no previous record, so its upper line stays gray; bindTimelineLines hides that
        // line anyway.
        if (beforePosition >= 0) {
            beforeRecord = records.get(position - 1);
        }
        //前面是已经打卡的，则前面为蓝色
        if (beforeRecord != null) {
            if (beforeRecord.getClockinDate() != 0) {
                PunchViewHolder.getUpLine(holder).setBackgroundColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.elnoren_blue));
            }
        }
        //当前已经打卡，下面是蓝色
        if (currentRecord.getClockinDate() != 0) {
            // A punched row turns its dot hollow blue and its lower line blue; the next row turns
            // its upper line blue from beforeRecord, so the link between the two rows is blue on
            // both sides.
            PunchViewHolder.getCircleIv(holder).setImageResource(R.drawable.icons_blue_hollow);
            PunchViewHolder.getBottomLine(holder).setBackgroundColor(PunchViewHolder.getRootView(holder).getContext().getResources().getColor(R.color.elnoren_blue));
        }
    }

    /**
     *  显示图标
     */
    public final void bindPunchIcon(PunchViewHolder holder, int position) {
        // Only the selected row changes its dot here, overriding bindTimelineColors: hollow blue
        // if punched, punch_wifi_last otherwise. Other rows keep the icon from bindTimelineColors.
        PunchRecord currentRecord = records.get(position);
        //设置选择项
        if (selectedPosition == position) {
            //如果当前已打卡，且为当前选项，用蓝色打卡点
            if (currentRecord.getClockinDate() != 0) {
                PunchViewHolder.getCircleIv(holder).setImageResource(R.drawable.icons_blue_hollow);
            } else {
                PunchViewHolder.getCircleIv(holder).setImageResource(R.drawable.punch_wifi_last);
            }
        }
    }

    /**
     *  补卡点击事件
     */
    private void onUpdatePunchClick(int position, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onUpdatePunchClick(position);
        }
    }

    private void onRemarkClick(int position, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onRemarkClick(position);
        }
    }

    public final void bindUpdateClickListener(PunchViewHolder holder, int position) {
        // The lambda replaces the listener the holder registered on itself in its constructor and
        // captures the position at bind time.
        PunchViewHolder.getUpdatePunchTv(holder).setOnClickListener(v -> onUpdatePunchClick(position, v));
    }

    public final void bindRemarkClickListener(PunchViewHolder holder, int position) {
        PunchViewHolder.getRemarkTv(holder).setOnClickListener(v -> onRemarkClick(position, v));
    }

    /**
     *  返回选择项
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     *  返回选择项的PunchRecord
     */
    public PunchRecord getSelectedRecord() {
        // Returns null when selectedPosition is outside the list, e.g. -1 or records.size().
        if (selectedPosition >= 0 && selectedPosition <= (records.size() - 1)) {
            return records.get(selectedPosition);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new PunchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_attendance_rules, parent, false));
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Looks up each row view once by id, so binding does not repeat findViewById; the static
     * getters return these cached views.
     */
    public static class PunchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View rootView;

        //打卡规则时间文案
        public final TextView settingTimeTv;

        //打卡时间
        public final TextView clockDateTv;

        //无效打卡文案
        public final TextView invalidPunchTv;

        //wifi 布局
        public final LinearLayout wifiLayout;

        //地址布局
        public final LinearLayout locationLayout;

        //wifi ICON
        public final ImageView wifiIcon;

        //Wifi 名称
        public final TextView wifiNameTv;

        //定位图标
        public final ImageView locationIcon;

        //定位文案
        public final TextView locationTv;

        //补卡文案
        public final TextView updatePunchTv;

        //上时间线
        public final ImageView upLine;

        //下时间线
        public final View bottomLine;


        //打卡圆圈ICON
        public final ImageView circleIv;

        //备注
        public final TextView remarkTv;


        public PunchViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.settingTimeTv = itemView.findViewById(R.id.clockSettingTimeTv);
            this.clockDateTv = itemView.findViewById(R.id.clockDateTimeTv);
            this.invalidPunchTv = itemView.findViewById(R.id.inValidPunchTv);
            this.wifiLayout = itemView.findViewById(R.id.wifiLayout);
            this.locationLayout = itemView.findViewById(R.id.locationLayout);
            this.wifiIcon = itemView.findViewById(R.id.wifiIcon);
            this.wifiNameTv = itemView.findViewById(R.id.wifiNameTv);
            this.locationIcon = itemView.findViewById(R.id.locationIcon);
            this.locationTv = itemView.findViewById(R.id.locationTv);
            this.updatePunchTv = itemView.findViewById(R.id.updatePunchTv);

            this.upLine = itemView.findViewById(R.id.iv_upLine);
            this.bottomLine = itemView.findViewById(R.id.iv_bottomLine);
            this.circleIv = itemView.findViewById(R.id.iv_circle);
            this.remarkTv = itemView.findViewById(R.id.viewRemarkTv);

            // The holder registers itself on both clickable views, and the adapter's bind steps
            // later replace these with position-aware listeners.
            this.updatePunchTv.setOnClickListener(this);
            this.remarkTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        public static TextView getUpdatePunchTv(PunchViewHolder holder) {
            return holder.updatePunchTv;
        }

        public static TextView getRemarkTv(PunchViewHolder holder) {
            return holder.remarkTv;
        }

        public static TextView getWifiNameTv(PunchViewHolder holder) {
            return holder.wifiNameTv;
        }

        public static ImageView getLocationIcon(PunchViewHolder holder) {
            return holder.locationIcon;
        }

        public static TextView getLocationTv(PunchViewHolder holder) {
            return holder.locationTv;
        }


        public static TextView getSettingTimeTv(PunchViewHolder holder) {
            return holder.settingTimeTv;
        }

        public static TextView getClockDateTv(PunchViewHolder holder) {
            return holder.clockDateTv;
        }

        public static ImageView getCircleIv(PunchViewHolder holder) {
            return holder.circleIv;
        }

        public static View getRootView(PunchViewHolder holder) {
            return holder.rootView;
        }

        public static ImageView getUpLine(PunchViewHolder holder) {
            return holder.upLine;
        }

        public static View getBottomLine(PunchViewHolder holder) {
            return holder.bottomLine;
        }

        public static LinearLayout getWifiLayout(PunchViewHolder holder) {
            return holder.wifiLayout;
        }

        public static LinearLayout getLocationLayout(PunchViewHolder holder) {
            return holder.locationLayout;
        }

        public static TextView getInvalidPunchTv(PunchViewHolder holder) {
            return holder.invalidPunchTv;
        }


        public static ImageView getWifiIcon(PunchViewHolder holder) {
            return holder.wifiIcon;
        }
    }


    /**
     * Callbacks receive the adapter position captured when the row was last bound.
     */
    public interface OnPunchActionListener {

        void onItemClick(int position);


        void onUpdatePunchClick(int position);

        void onRemarkClick(int position);

    }

    /**
     * Stores a single listener and replaces any earlier one; passing null turns the click
     * callbacks off.
     */
    public void setOnItemClickListener(OnPunchActionListener listener) {
        this.onItemClickListener = listener;
    }
}
