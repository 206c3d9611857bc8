/*
 * Shows a switch for automatic punching in one mode, at work or off work, plus rows for the start
 * and end of the window in which it runs, and stores every choice in OfficePrefs. Callers set
 * autoPunchCard and hasAttendanceRules through the chained setters, then call setAtWorkMode or
 * setOffWorkMode, which read the saved switch and times back into the views. With attendance
 * rules, tapping a row opens a text picker over preset labels and saves the value at the chosen
 * index. Without rules, a bottom hour/minute dialog opens and the time is saved as "hour,minute".
 * The editingStart field, set on each tap, decides which end a picker or dialog result goes to.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.elnoren.mobile.office.utils.PunchTimeUtils;
import com.elnoren.pickerview.TextPickerView;
import com.elnoren.pickerview.TimePickerView;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 打卡 设置 组件类
 */
@NBSInstrumented
public class PunchTimeSettingLayout extends LinearLayout implements View.OnClickListener,
        TimePickerView.OnTimeSelectListener {
    public TextView tipsTv;
    //上/下班开始
    public TextView autoPunchTextTv;
    //开始打卡时间
    public TextView startTimeTv;
    //结束打卡时间
    public TextView endTimeTv;
    public SwitchButton switchBtn;
    public LinearLayout timeSettingLayout;
    public RelativeLayout timeStartLayout;
    public RelativeLayout timeEndLayout;

    /**
     * Set by onTimeClicked before any picker or dialog opens, and read by getTimeTextList and both
     * result callbacks to route the result to the start or end row.
     */
    public boolean editingStart;
    /**
     * Kept in a field so onDialogButtonClick can dismiss it and read its selected time.
     */
    public BottomTimePickerDialog dialog;
    //是否参加自动打卡，true 只参加 上班打卡，false 下班打卡
    public boolean autoPunchCard;
    //是否有考勤规则
    public boolean hasAttendanceRules;
    /**
     * Only meaningful when hasAttendanceRules is true. refreshTimeDisplay resets start to 0 and
     * end to the last entry unless a saved value is found.
     */
    public int startIndex;//开始时间选择的index
    public int endIndex;//结束时间选择的index
    //选择时间
    public int startTime[] = new int[]{6, 0};
    public int endTime[] = new int[]{18, 0};

    /**
     * A reused buffer: getTimeTextList clears and refills it on every call, so the picker always
     * receives this same list instance.
     */
    public final List<String> timeTextList = new ArrayList<>();


    public PunchTimeSettingLayout(Context context) {
        this(context, null);
    }

    public PunchTimeSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. bindListeners needs the views that initViews looks up,
     * so the order matters.
     */
    public PunchTimeSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    /**
     * The list is chosen by two flags. For example, autoPunchCard true with editingStart false
     * gives the work-card end labels, and autoPunchCard false with editingStart true gives the
     * off-work start labels.
     */
    private List<String> getTimeTextList() {
        timeTextList.clear();
        if (autoPunchCard) {
            timeTextList.addAll(editingStart ? PunchTimeUtils.getWorkCardStartLabels(getContext()) : PunchTimeUtils.getWorkCardEndLabels(getContext()));

        } else {
            timeTextList.addAll(editingStart ? PunchTimeUtils.getOffWorkStartLabels(getContext()) : PunchTimeUtils.getOffWorkEndLabels(getContext()));
        }
        return timeTextList;

    }

    public final void initViews() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        inflate(getContext(), R.layout.view_punch_time_settings, this);
        setOrientation(VERTICAL);
        tipsTv = findViewById(R.id.tipsTv);
        autoPunchTextTv = findViewById(R.id.autoPunchTextTv);
        startTimeTv = findViewById(R.id.startTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);
        switchBtn = findViewById(R.id.switchBtn);
        timeSettingLayout = findViewById(R.id.timeSettingLayout);
        timeStartLayout = findViewById(R.id.timeStartLayout);
        timeEndLayout = findViewById(R.id.timeEndLayout);

    }

    public final void bindListeners() {
        timeStartLayout.setOnClickListener(this);
        timeEndLayout.setOnClickListener(this);
        // On a toggle the switch state is stored first, then defaults are written if this mode has
        // no saved times, then the time rows are shown or hidden.
        switchBtn.setOnCheckedChangeListener((button, b) -> {
            saveAutoPunchSwitch(b);
            applyDefaultTimes(b);
            timeSettingLayout.setVisibility(b ? VISIBLE : GONE);

        });
    }

    /**
     * Defaults are written only when the switch turns on and both the start and end prefs of the
     * current mode are blank; one saved value is enough to skip. With rules the values at
     * startIndex and endIndex are saved; without rules startTime and endTime are saved.
     */
    public final void applyDefaultTimes(boolean action) {
        boolean isNeedSetDefault;
        if (hasAttendanceRules) {
            if (autoPunchCard)
                isNeedSetDefault = StringUtils3.isBlank(OfficePrefs.getWorkCardTimeStart(getContext())) && StringUtils3.isBlank(OfficePrefs.getWorkCardTimeEnd(getContext()));
            else {
                isNeedSetDefault = StringUtils3.isBlank(OfficePrefs.getOffWorkCardTimeStart(getContext())) && StringUtils3.isBlank(OfficePrefs.getOffWorkCardTimeEnd(getContext()));
            }
        } else {
            if (autoPunchCard)
                isNeedSetDefault = StringUtils3.isBlank(OfficePrefs.getNoAgWorkCardTimeStart(getContext())) && StringUtils3.isBlank(OfficePrefs.getNoAgWorkCardTimeEnd(getContext()));
            else {
                isNeedSetDefault = StringUtils3.isBlank(OfficePrefs.getNoAgOffWorkCardTimeStart(getContext())) && StringUtils3.isBlank(OfficePrefs.getNoAgOffWorkCardTimeEnd(getContext()));
            }
        }

        if (action && isNeedSetDefault) {
            saveEndTime(endTime, endIndex);
            saveStartTime(startTime, startIndex);
        }
    }

    public final void saveAutoPunchSwitch(boolean enabled) {
        if (autoPunchCard) {
            OfficePrefs.setAutoWorkCard(getContext(), enabled);
        } else {
            OfficePrefs.setAutoOffWorkCard(getContext(), enabled);
        }

    }

    /**
     * With rules, index picks from the rule value list and timeIndex is ignored, so index must be
     * inside that list. Without rules, timeIndex is stored as "hour,minute" (for example {6,0}
     * becomes "6,0") and index is ignored.
     */
    public final void saveStartTime(int[] timeIndex, int index) {
        // 是否有考勤规则的时候，保存日期格式 不一样
        if (hasAttendanceRules) {
            //上班打卡保存 上班规则时间列表
            if (autoPunchCard) {
                OfficePrefs.setWorkCardTimeStart(getContext(), PunchTimeUtils.getWorkCardStartValues(getContext()).get(index));
            } else {
                OfficePrefs.setOffWorkCardTimeStart(getContext(), PunchTimeUtils.getOffWorkStartValues(getContext()).get(index));
            }
        } else {
            if (autoPunchCard)
                OfficePrefs.setNoAgWorkCardTimeStart(getContext(), timeIndex[0] + "," + timeIndex[1]);
            else {
                OfficePrefs.setNoAgOffWorkCardTimeStart(getContext(), timeIndex[0] + "," + timeIndex[1]);
            }
        }
        // Every save, on either path, also sets the data-transfer-completed flag.
        ensureSettingsSaved();
    }

    /**
     * Mirrors saveStartTime but writes the end prefs, using the end value lists on the rules path.
     */
    public final void saveEndTime(int[] timeIndex, int index) {
        // 是否有考勤规则的时候，保存日期格式 不一样
        if (hasAttendanceRules) {
            //上班打卡保存 上班规则时间列表
            if (autoPunchCard) {
                OfficePrefs.setWorkCardTimeEnd(getContext(), PunchTimeUtils.getWorkCardEndValues(getContext()).get(index));
            } else {
                OfficePrefs.setOffWorkCardTimeEnd(getContext(), PunchTimeUtils.getOffWorkEndValues(getContext()).get(index));
            }
        } else {
            if (autoPunchCard)
                OfficePrefs.setNoAgWorkCardTimeEnd(getContext(), timeIndex[0] + "," + timeIndex[1]);
            else {
                OfficePrefs.setNoAgOffWorkCardTimeEnd(getContext(), timeIndex[0] + "," + timeIndex[1]);
            }
        }
        ensureSettingsSaved();

    }

    /**
     * Call this after setAutoPunchCard(false) and setHasAttendanceRules, so that
     * refreshTimeDisplay reads the off-work prefs in the right format.
     */
    public void setOffWorkMode() {
        tipsTv.setText(getContext().getResources().getString(R.string.auto_punch_out_of_work_tips));
        autoPunchTextTv.setText(getContext().getResources().getString(R.string.auto_punch_after_work));
        switchBtn.setChecked(OfficePrefs.isAutoOffWorkCard(getContext()));
        timeSettingLayout.setVisibility(OfficePrefs.isAutoOffWorkCard(getContext()) ? VISIBLE : GONE);
        refreshTimeDisplay();
    }

    /**
     * Call this after setAutoPunchCard(true) and setHasAttendanceRules. Like setOffWorkMode, it
     * sets the texts and switch from prefs before refreshing the times.
     */
    public void setAtWorkMode() {
        tipsTv.setText(getContext().getResources().getString(R.string.auto_punch_at_work_tips));
        autoPunchTextTv.setText(getContext().getResources().getString(R.string.auto_punch_card));
        switchBtn.setChecked(OfficePrefs.isAutoWorkCard(getContext()));
        timeSettingLayout.setVisibility(OfficePrefs.isAutoWorkCard(getContext()) ? VISIBLE : GONE);
        refreshTimeDisplay();
    }

    /**
     * With rules, a saved value replaces the default index only if it is non-blank and contains no
     * comma, because a comma marks the no-rules "hour,minute" format. Labels go through showText,
     * so a blank label leaves the old text. Without rules, the mode's saved strings are parsed by
     * restoreTime.
     */
    public final void refreshTimeDisplay() {
        if (hasAttendanceRules) {
            // This single reset serves both the work branch and the off-work branch below.
            startIndex = 0;//默认选择项
            if (autoPunchCard) {
                String startTimeStr = OfficePrefs.getWorkCardTimeStart(getContext());
                String endTimeStr = OfficePrefs.getWorkCardTimeEnd(getContext());
                // For example, a list of 5 values gives a default endIndex of 4, the last entry.
                endIndex = PunchTimeUtils.getWorkCardEndValues(getContext()).size() - 1;//默认下标为最后一个
                if (!StringUtils3.isBlank(startTimeStr)&&!startTimeStr.contains(","))
                    startIndex = PunchTimeUtils.indexOfValue(startTimeStr, PunchTimeUtils.getWorkCardStartValues(getContext()));
                if (!StringUtils3.isBlank(endTimeStr)&&!endTimeStr.contains(","))
                    endIndex = PunchTimeUtils.indexOfValue(endTimeStr, PunchTimeUtils.getWorkCardEndValues(getContext()));
                //text 与 time
                showText(startTimeTv, PunchTimeUtils.labelAt(startIndex, PunchTimeUtils.getWorkCardStartLabels(getContext())));
                showText(endTimeTv, PunchTimeUtils.labelAt(endIndex, PunchTimeUtils.getWorkCardEndLabels(getContext())));
            } else {
                endIndex = PunchTimeUtils.getOffWorkEndValues(getContext()).size() - 1;//默认下标为最后一个
                String startTimeStr = OfficePrefs.getOffWorkCardTimeStart(getContext());
                String endTimeStr = OfficePrefs.getOffWorkCardTimeEnd(getContext());
                if (!StringUtils3.isBlank(startTimeStr)&&!startTimeStr.contains(","))
                    startIndex = PunchTimeUtils.indexOfValue(startTimeStr, PunchTimeUtils.getOffWorkStartValues(getContext()));
                if (!StringUtils3.isBlank(endTimeStr)&&!endTimeStr.contains(","))
                    endIndex = PunchTimeUtils.indexOfValue(endTimeStr, PunchTimeUtils.getOffWorkEndValues(getContext()));
                showText(startTimeTv, PunchTimeUtils.labelAt(startIndex, PunchTimeUtils.getOffWorkStartLabels(getContext())));
                showText(endTimeTv, PunchTimeUtils.labelAt(endIndex, PunchTimeUtils.getOffWorkEndLabels(getContext())));
            }
        } else {

            //如果是默认值 那么就是和设置好的相互关联
            String workTimeStart = OfficePrefs.getNoAgWorkCardTimeStart(getContext());
            String workTimeEnd = OfficePrefs.getNoAgWorkCardTimeEnd(getContext());
            // The work prefs are read first and replaced by the off-work prefs when in off-work
            // mode.
            if (!autoPunchCard) {
                workTimeStart = OfficePrefs.getNoAgOffWorkCardTimeStart(getContext());
                workTimeEnd = OfficePrefs.getNoAgOffWorkCardTimeEnd(getContext());
            }
            restoreTime(workTimeStart, true);
            restoreTime(workTimeEnd, false);
        }
    }

    /**
     * A string with a comma is split and parsed: "8,30" becomes {8,30}, shown as "8:30". A blank
     * or comma-free string keeps the current array and just shows it. A non-numeric part throws
     * NumberFormatException, and a single part such as "8," throws ArrayIndexOutOfBoundsException.
     */
    public final void restoreTime(String timeStr, boolean isStart) {
        String[] timeArray = null;
        if (!StringUtils3.isBlank(timeStr)&&(timeStr.contains(",")))
            timeArray = timeStr.split(",");
        if (isStart) {
            if (timeArray == null) {
                showTime(startTimeTv, startTime);
            } else {
                startTime = new int[]{Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1])};
                showTime(startTimeTv, startTime);
            }
        } else {
            if (timeArray == null) {
                showTime(endTimeTv, endTime);
            } else {
                endTime = new int[]{Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1])};
                showTime(endTimeTv, endTime);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Views are matched by identity against the two row layouts.
        if (v == timeEndLayout) {
            onTimeClicked(false);
        } else if (v == timeStartLayout) {
            onTimeClicked(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * editingStart must be set before either UI opens, because the item list and both callbacks
     * read it.
     */
    public final void onTimeClicked(boolean isStart) {
        editingStart = isStart;
        if (hasAttendanceRules) {
            showTimePicker();
        } else
            showSettingDialog();

    }

    /**
     * The dialog receives both current times and which end is being edited; a fresh dialog
     * replaces the field on every tap.
     */
    public final void showSettingDialog() {
        dialog = new BottomTimePickerDialog.Builder(getContext())
                .setClickListener(this::onDialogButtonClick)
                .setSelectStartTime(editingStart)
                .setAutoPunchCard(autoPunchCard)
                .setEndTime(endTime)
                .setStartTime(startTime)
                .build();
        dialog.show();
    }

    /**
     * Every button dismisses the dialog, but only the submit button saves. Index 0 is passed
     * because this dialog is used only without rules, where saveStartTime and saveEndTime ignore
     * the index.
     */
    private void onDialogButtonClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        dialog.dismiss();
        if (v.getId() == R.id.btnSubmit) {
            int[] time = dialog.getSelectedTime();
            if (editingStart) {
                this.startTime = time;
                saveStartTime(time, 0);
                showTime(startTimeTv, time);
            } else {
                this.endTime = time;
                saveEndTime(time, 0);
                showTime(endTimeTv, time);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void showTimePicker() {
        // The picker opens on the current index of the end being edited. getTimeTextList runs
        // here, after onTimeClicked has set editingStart.
        TextPickerView pickerView = new TextPickerView.TextPickerBuilder(getContext(), this::onTimeSelected)
                .setCyclic(false)
                .setSelectedIndex(editingStart ? startIndex : endIndex)
                .setLineSpacingMultiplier(2f)
                .setOutSideCancelable(false)
                .setAutoDismiss(false)
                .setTextColorCenter(getResources().getColor(R.color.elnoren_blue))
                .setTextColorOut(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setItems(getTimeTextList())
                .build();

        pickerView.show();
    }

    /**
     * On the rules path the stored index drives the save, and the startTime or endTime passed
     * along is ignored by saveStartTime and saveEndTime.
     */
    private void onTimeSelected(String mText, int index) {
        if (editingStart) {//开始时间
            startIndex = index;
            showText(startTimeTv, mText);
            saveStartTime(startTime, index);
        } else {
            endIndex = index;
            showText(endTimeTv, mText);
            saveEndTime(endTime, index);
        }

    }

    /**
     * Only the minute is zero-padded: {6,5} shows "6:05", {18,30} shows "18:30" and {6,0} shows
     * "6:00"; the hour is never padded.
     */
    public final void showTime(TextView textView, int[] timeIndex) {
        if (timeIndex[1] < 10) {
            textView.setText(timeIndex[0] + ":0" + timeIndex[1]);
        } else {
            textView.setText(timeIndex[0] + ":" + timeIndex[1]);
        }
    }

    public final void showText(TextView textView, String timeText) {
        if (!StringUtils3.isBlank(timeText))
            textView.setText(timeText);
    }

    @Override
    public void onTimeSelect(Date date, View v) {

    }

    /**
     * Resets the default window: at work 6:00–18:00, off work 18:00–23:59. This overwrites any
     * time restoreTime loaded, so call it before a mode method.
     */
    public PunchTimeSettingLayout setAutoPunchCard(boolean val) {
        autoPunchCard = val;
        if (val) {
            startTime = new int[]{6, 0};
            endTime = new int[]{18, 0};
        } else {
            startTime = new int[]{18, 0};
            endTime = new int[]{23, 59};
        }
        return this;
    }

    /**
     * Only stores the flag; the views refresh on the next setAtWorkMode or setOffWorkMode call.
     */
    public PunchTimeSettingLayout setHasAttendanceRules(boolean val) {
        hasAttendanceRules = val;
        return this;
    }
    /**
     * The flag is written only when it is not already set.
     */
    public final void ensureSettingsSaved() {
        if (!OfficePrefs.isCompletedDataTransfer(getContext())) {
            OfficePrefs.setCompletedDataTransfer(getContext());
        }
    }
}
