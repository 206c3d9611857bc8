/*
 * Lets the user pick a discussion duration in days, hours and minutes on three wheels, or choose
 * the first day entry, which hides the hour and minute wheels behind cover views. initView wires
 * the dialog and the item listeners, and initData then fills the three lists and binds them to the
 * wheels. The day and hour listeners share the minutes list and the minuteIndex field. When day
 * index 1 and hour index 0 are both selected, the zero-minute entry is removed from minutes, and
 * it is put back when either selection changes. On confirm the listener receives indices into the
 * full lists, and the dialog is then dismissed.
 */
package com.elnoren.mobile.fanya.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.contrarywind.view.WheelView;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

// 设置话题讨论时长弹出框
public class DiscussionTimeDialog {
    /**
     * Compared against the first element of minutes to tell whether the zero-minute entry is
     * currently present in the list.
     */
    public static final String zeroMinuteLabel = "0分钟";
    public final Context context;
    public Dialog dialog;
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minWheel;
    public View hourCoverView;
    public View minCoverView;
    public TimeChangeListener listener;
    /**
     * Wheel labels: days index 0 is the manual-stop label and index k ≥ 1 stands for k − 1 days,
     * while an index into hours or the full minutes list equals its value.
     */
    public List<String> days = new ArrayList<>();
    public List<String> hours = new ArrayList<>();
    public List<String> minutes = new ArrayList<>();
    /**
     * Last chosen minute as an index into the full 0–59 list, whether or not the zero entry is
     * currently removed from minutes.
     */
    public int minuteIndex = 0;

    public interface TimeChangeListener {
        void onTimeChanged(int dayIndex, int hourIndex, int minuteIndex);

        void onDismiss();
    }

    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    public DiscussionTimeDialog(@NonNull Context context) {
        this.context = context;
        initView();
        // initData must run after initView, because setupWheel binds the lists to the wheel fields
        // that initView looks up.
        initData();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void initView() {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_topic_discussion_time_setting, null);
        dialog = new Dialog(context, R.style.NoBoundDialog);
        Window window = dialog.getWindow();
        dialog.setContentView(dialogContent);
        dialog.setCanceledOnTouchOutside(true);
        // Runs on every dismissal (cancel, confirm, outside touch), so on confirm
        // listener.onDismiss follows onTimeChanged.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置参数,一定要是MATCH_PARENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //设置高度
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialogContent.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dayWheel = (WheelView) dialogContent.findViewById(R.id.wvDay);
        hourWheel = (WheelView) dialogContent.findViewById(R.id.wvHour);
        minWheel = (WheelView) dialogContent.findViewById(R.id.wvMin);
        hourCoverView = dialogContent.findViewById(R.id.tvHourCoverView);
        minCoverView = dialogContent.findViewById(R.id.tvMinCoverView);

        dialogContent.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    int dayIndex = dayWheel.getCurrentItem();
                    int hourIndex = hourWheel.getCurrentItem();
                    int temp = minWheel.getCurrentItem();
                    // 分钟列表去掉了"0分钟"时,下标需要加一
                    int minuteIndex = StringUtils3.isEqual(minutes.get(0), zeroMinuteLabel) ? temp : temp + 1;
                    int finalDay = dayIndex;
                    // With the manual-stop entry (day index 0), hours and minutes are reported as
                    // 0 whatever the hidden wheels hold.
                    int finalHour = dayIndex == 0 ? 0 : hourIndex;
                    int finalMinute = dayIndex == 0 ? 0 : minuteIndex;
                    listener.onTimeChanged(finalDay, finalHour, finalMinute);
                }
                dismissDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        dayWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    hourCoverView.setVisibility(View.VISIBLE);
                    hourWheel.setVisibility(View.GONE);
                    minCoverView.setVisibility(View.VISIBLE);
                    minWheel.setVisibility(View.GONE);
                } else {
                    if (index == 1) {
                        // Day index 1 means zero days; with hour 0 as well, the zero-minute entry
                        // is dropped so 0 minutes cannot be combined with them, and the list is
                        // rebound.
                        if (hourWheel.getCurrentItem() == 0 && StringUtils3.isEqual(minutes.get(0), zeroMinuteLabel)) {
                            minutes.remove(0);
                            setupWheel(minWheel, minutes);
                            // Maps the full-list minuteIndex onto the shortened list: index 5 (5
                            // minutes) lands on position 4, and index 0 has no entry left, so it
                            // falls to position 0, which is 1 minute.
                            if (minuteIndex == 0) {
                                minWheel.setCurrentItem(0);
                            } else {
                                minWheel.setCurrentItem(minuteIndex - 1);
                            }
                        }
                    } else {
                        // Any day count above zero allows zero minutes, so the entry is restored
                        // and the wheel goes back to the full-list minuteIndex.
                        if (!StringUtils3.isEqual(minutes.get(0), zeroMinuteLabel)) {
                            minutes.add(0, zeroMinuteLabel);
                            setupWheel(minWheel, minutes);
                            minWheel.setCurrentItem(minuteIndex);
                        }
                    }
                    hourCoverView.setVisibility(View.GONE);
                    hourWheel.setVisibility(View.VISIBLE);
                    minCoverView.setVisibility(View.GONE);
                    minWheel.setVisibility(View.VISIBLE);
                }
            }
        });

        hourWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    // The same zero-duration rule as in the day listener, seen from the hour side:
                    // hour 0 together with day index 1.
                    if (dayWheel.getCurrentItem() == 1 && StringUtils3.isEqual(minutes.get(0), zeroMinuteLabel)) {
                        minutes.remove(0);
                        setupWheel(minWheel, minutes);
                        if (minuteIndex == 0) {
                            minWheel.setCurrentItem(minuteIndex);
                        } else {
                            minWheel.setCurrentItem(minuteIndex - 1);
                        }
                    }
                } else {
                    // A non-zero hour makes zero minutes valid again.
                    if (!StringUtils3.isEqual(minutes.get(0), zeroMinuteLabel)) {
                        minutes.add(0, zeroMinuteLabel);
                        setupWheel(minWheel, minutes);
                        minWheel.setCurrentItem(minuteIndex);
                    }
                }
            }
        });
        minWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Stored as the full-list index; while the zero entry is removed the wheel position
                // is one lower, so one is added.
                minuteIndex = StringUtils3.isEqual(minutes.get(0), zeroMinuteLabel) ? index : index + 1;
            }
        });
    }

    public final void initData() {
        days.add(ContextHelper.getString2(R.string.stop_by_self));
        // Adds 31 entries, for 0 through 30 days, after the manual-stop label, which gives 32 day
        // positions.
        for (int i = 0; i <= 30; i++) {
            days.add(i + ContextHelper.getString2(R.string.persioninfo_userflower_day));
        }
        for (int i = 0; i < 24; i++) {
            hours.add(i + ContextHelper.getString2(R.string.persioninfo_userflower_hour));
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i + ContextHelper.getString2(R.string.persioninfo_userflower_min));
        }
        setupWheel(dayWheel, days);
        setupWheel(hourWheel, hours);
        setupWheel(minWheel, minutes);
    }

    /**
     * A negative time selects manual stop; otherwise time is in milliseconds and is split into
     * day, hour and minute wheel positions.
     */
    public void setTime(long time) {
        if (time < 0) {
            dayWheel.setCurrentItem(0);
            hourCoverView.setVisibility(View.VISIBLE);
            hourWheel.setVisibility(View.GONE);
            hourWheel.setCurrentItem(0);
            minCoverView.setVisibility(View.VISIBLE);
            minWheel.setVisibility(View.GONE);
            minWheel.setCurrentItem(0);
            return;
        }
        long dayIndex = time >= 24 * 60 * 60 * 1000 ? time / (24 * 60 * 60 * 1000) : 0;
        // Adds one because days index 0 is the manual-stop label, and anything under one day maps
        // to index 1. Example: 2 days 3 hours 15 minutes gives 2 → 3, then hourTemp of 3 h 15 min
        // gives hourIndex 3, and minuteTemp gives 15.
        dayIndex = dayIndex > 0 ? dayIndex + 1 : 1;
        long hourTemp = time % (24 * 60 * 60 * 1000);
        long hourIndex = hourTemp >= 60 * 60 * 1000 ? hourTemp / (60 * 60 * 1000) : 0;
        long minuteTemp = hourTemp % (60 * 60 * 1000);
        long minuteIndex = 0;
        if (minuteTemp >= 60 * 1000) {
            minuteIndex = minuteTemp / (60 * 1000);
            // The field changes only when at least one whole minute remains; under a minute, the
            // wheel is set to 0 but the field keeps its earlier value.
            this.minuteIndex = (int) minuteIndex;
        }
        minWheel.setCurrentItem((int) minuteIndex);
        dayWheel.setCurrentItem((int) dayIndex);
        hourWheel.setCurrentItem((int) hourIndex);
    }

    /**
     * Builds a new adapter from the list's current size, which is why the listeners call it again
     * after adding or removing the zero entry. Null wheels and null or empty lists are ignored.
     */
    public final void setupWheel(WheelView wheelView, List<String> items) {
        if (wheelView != null && items != null && !items.isEmpty()) {
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(items, items.size());
            wheelView.setAdapter(adapter);
            wheelView.setCyclic(false);
            wheelView.setGravity(Gravity.CENTER);
            wheelView.setTextColorOut(Color.parseColor("#808080"));//设置非当前采样点的颜色
            wheelView.setTextColorCenter(Color.parseColor("#0099ff"));//设置当前采样点的颜色
            wheelView.setTextSize(20);
            wheelView.setDividerColor(Color.parseColor("#FFFFFFFF"));//设置分割线的颜色
        }
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

}
