/*
 * Shows a bottom-anchored dialog with hour and minute wheels for picking either the start or the
 * end of a working day, configured through the nested Builder. onCreate inflates the layout.
 * initView then attaches the caller's click listener to both buttons, loads the saved auto-punch
 * time, puts the wheels on the initial time and installs a listener that checks each wheel change.
 * In start mode a change is kept at or before the end time, and in end mode at or after the start
 * time. While autoPunchCard is false, both modes also keep it at or after the saved time.
 * getSelectedTime reads the hour and minute that this listener keeps in selectedHour and
 * selectedMinute.
 */
package com.elnoren.mobile.office.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.contrarywind.view.WheelView;
import com.elnoren.pickerview.view.HourMinuteWheelController;
import com.gartetor.util.StringUtils3;

public class BottomTimePickerDialog extends Dialog {
    private final View.OnClickListener clickListener;
    /**
     * When false, the saved time from loadSavedTime becomes an extra lower bound, both for the
     * initial start time and for each wheel change.
     */
    private final boolean autoPunchCard;
    /**
     * Chooses which builder array seeds the wheels and which bound the change listener enforces:
     * true caps changes at endTime, false keeps them at or after startTime.
     */
    private final boolean isSelectStartTime;
    /**
     * Not final because initView may replace it with savedTime, after which both fields refer to
     * the same array; index 0 is the hour and index 1 the minute, as in endTime.
     */
    private int[] startTime;
    private final int[] endTime;
    private int[] savedTime; //保存的时间点
    private int selectedHour; //选择的时间：小时
    private int selectedMinute; //选择的时间：分钟

    private BottomTimePickerDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.bottom_dialog_style);
        this.clickListener = builder.clickListener;
        this.isSelectStartTime = builder.selectStartTime;
        this.endTime = builder.endTime;
        this.startTime = builder.startTime;
        this.autoPunchCard = builder.autoPunchCard;
    }

    /**
     * Builds a fresh {hour, minute} array from the values the wheel listener last wrote, so
     * callers can't change the dialog's state through it; before onCreate both values are 0.
     */
    public int[] getSelectedTime() {
        return new int[]{selectedHour, selectedMinute};
    }

    /**
     * build() does no checking, so startTime and endTime must both be set with at least two
     * elements before the dialog is shown: initView and the wheel listener index into both,
     * whichever mode is chosen.
     */
    public static class Builder {
        private final Context context;
        private View.OnClickListener clickListener;
        private int[] startTime;
        private int[] endTime;
        private boolean autoPunchCard;
        private boolean selectStartTime;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAutoPunchCard(boolean isAutoPunchCard) {
            this.autoPunchCard = isAutoPunchCard;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setSelectStartTime(boolean selectStartTime) {
            this.selectStartTime = selectStartTime;
            return this;
        }

        public Builder setEndTime(int[] hourMinEnd) {
            this.endTime = hourMinEnd;
            return this;
        }

        public Builder setStartTime(int[] hourMinStart) {
            this.startTime = hourMinStart;
            return this;
        }

        public BottomTimePickerDialog build() {
            return new BottomTimePickerDialog(context, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_timepicker_view);
        initView();
    }


    /**
     * 读取已保存的考勤自动打卡时间
     */
    private int[] loadSavedTime() {
        String savedTime = OfficePrefs.getNoAgWorkCardTimeEnd(getContext());
        // Falls back to 18:00 when nothing valid is stored.
        int[] time = new int[]{18, 0};
        // Only a non-empty value that contains a comma is parsed; its first two comma-separated
        // parts become the hour and the minute, and any further parts are ignored.
        if (!StringUtils3.isEmpty(savedTime) && savedTime.contains(",")) {
            String[] split = savedTime.split(",");
            // Each part goes through Integer.parseInt, so "8,30" gives {8, 30}; parseInt does not
            // trim, so a part such as " 30" throws NumberFormatException out of initView.
            time = new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
        }
        return time;
    }

    private void initView() {
        Button btnCancel = findViewById(R.id.btnCancel);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        // Only the caller's listener is attached, so without one neither button does anything, not
        // even dismiss the dialog.
        if (clickListener != null) {
            btnCancel.setOnClickListener(clickListener);
            btnSubmit.setOnClickListener(clickListener);
        }

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        //时间的轮播
        WheelView hour = findViewById(R.id.hour);
        WheelView min = findViewById(R.id.min);

        HourMinuteWheelController hourMinuteWheelController = new HourMinuteWheelController(hour, min);
        hourMinuteWheelController.setCenterLabel(false);
        hourMinuteWheelController.setGravity(Gravity.CENTER);
        hourMinuteWheelController.setHourGravity(Gravity.CENTER);
        hourMinuteWheelController.setMinuteGravity(Gravity.CENTER);
        hourMinuteWheelController.setCyclic(true);
        hourMinuteWheelController.setLabels("  ", " ");
        hourMinuteWheelController.setMinutePaddingLeft(50);
        hourMinuteWheelController.setHourPaddingRight(50);
        // Loaded before the auto-punch check below, which compares against it; the wheel listener
        // also reads it on each change.
        savedTime = loadSavedTime();
        // The initial position comes straight from the chosen mode's builder array and is not
        // checked against the opposite bound.
        if (isSelectStartTime) {
            //选择一天上班的开始时间
            selectedHour = startTime[0];
            selectedMinute = startTime[1];
            hourMinuteWheelController.setCurrentTime(selectedHour, selectedMinute);
        } else {
            //选择一天上班的结束时间
            selectedHour = endTime[0];
            selectedMinute = endTime[1];
            hourMinuteWheelController.setCurrentTime(selectedHour, selectedMinute);
        }
        if (!autoPunchCard) { //自动打卡未开启
            //设置的时间 是否比较自动打卡的时间晚
            boolean isLatest = startTime[0] > savedTime[0] || (startTime[0] == savedTime[0] && startTime[1] > savedTime[1]);
            // Example: saved 18:00 and start 17:30 give isLatest false, so the start snaps to
            // 18:00, while a start of 18:30 is kept; equal times also snap, which changes nothing.
            // In end mode this block only reads startTime and leaves everything as it was.
            if (isSelectStartTime && !isLatest) {
                // startTime now refers to the savedTime array itself; neither array is written
                // afterwards.
                startTime = savedTime;
                selectedHour = startTime[0];
                selectedMinute = startTime[1];
                hourMinuteWheelController.setCurrentTime(startTime[0], startTime[1]);
            }
        }
        // Each callback either accepts the wheel value or moves the wheels back to the bound that
        // was crossed and stores that bound. The saved-time check runs first, so when both bounds
        // are crossed the saved time wins.
        hourMinuteWheelController.setOnTimeChangeListener(new HourMinuteWheelController.OnTimeChangeListener() {
            @Override
            public void onMinuteSelected(int minute) {
                if (isSelectStartTime) {
                    // Minutes are checked against a bound only while selectedHour equals that
                    // bound's hour. Example: with end 18:30 in start mode, selectedHour 18 and
                    // minute 45 snap to 18:30, while with selectedHour 17 any minute is accepted.
                    if (!autoPunchCard && selectedHour == savedTime[0] && minute < savedTime[1]) {
                        hourMinuteWheelController.setCurrentTime(savedTime[0], savedTime[1]);
                        selectedMinute = savedTime[1];
                    } else if (selectedHour == endTime[0] && minute > endTime[1]) {
                        hourMinuteWheelController.setCurrentTime(endTime[0], endTime[1]);
                        selectedMinute = endTime[1];
                    } else {
                        selectedMinute = minute;
                    }
                } else {
                    if (!autoPunchCard && selectedHour == savedTime[0] && minute < savedTime[1]) {
                        hourMinuteWheelController.setCurrentTime(savedTime[0], savedTime[1]);
                        selectedMinute = savedTime[1];
                    } else if (selectedHour == startTime[0] && minute < startTime[1]) {
                        hourMinuteWheelController.setCurrentTime(startTime[0], startTime[1]);
                        selectedMinute = startTime[1];
                    } else {
                        selectedMinute = minute;
                    }
                }
            }

            @Override
            public void onHourSelected(int hour) {
                if (isSelectStartTime) {
                    // A crossed hour bound replaces both hour and minute, so the minute re-check
                    // that follows sees a pair already on the bound.
                    if (!autoPunchCard && hour < savedTime[0]) {
                        hourMinuteWheelController.setCurrentTime(savedTime[0], savedTime[1]);
                        selectedHour = savedTime[0];
                        selectedMinute = savedTime[1];
                    } else if (hour > endTime[0]) {
                        hourMinuteWheelController.setCurrentTime(endTime[0], endTime[1]);
                        selectedHour = endTime[0];
                        selectedMinute = endTime[1];
                    } else {
                        selectedHour = hour;
                    }
                } else {
                    if (!autoPunchCard && hour < savedTime[0]) {
                        hourMinuteWheelController.setCurrentTime(savedTime[0], savedTime[1]);
                        selectedHour = savedTime[0];
                        selectedMinute = savedTime[1];
                    } else if (hour < startTime[0]) {
                        hourMinuteWheelController.setCurrentTime(startTime[0], startTime[1]);
                        selectedHour = startTime[0];
                        selectedMinute = startTime[1];
                    } else {
                        selectedHour = hour;
                    }
                }
                // After every hour change the minute is re-checked using the selected minute.
                // The result may therefore change selectedMinute.
                onMinuteSelected(selectedMinute);
            }
        });
    }
}
