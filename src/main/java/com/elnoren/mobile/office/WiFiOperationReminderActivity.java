/*
 * Lets the user create a new Wi-Fi reminder or edit an existing one, picking a time, a reminder
 * type and the weekdays it repeats on. onCreate looks up the reminder by the "remindId" extra,
 * fills the hour/minute wheels and labels, then wires the click handlers. The fields hour, minute,
 * title, remindType and repeatRule hold the current choice; the pickers and the week-selection
 * result update them. On confirm, saveRemind builds a RemindInfo from those fields, stores it or
 * reuses the existing id, schedules one alarm per repeat day and finishes the activity.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.bean.WeekBean;
import com.elnoren.mobile.office.utils.RemindAlarms;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.WeekDayHelper;
import com.elnoren.mobile.office.utils.DebouncedClickListener;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.pickerview.TextPickerView;
import com.contrarywind.view.WheelView;
import com.elnoren.pickerview.view.HourMinuteWheelController;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attendance.RemindRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@NBSInstrumented
public class WiFiOperationReminderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the week-selection screen; onActivityResult reads the "selectList" result
     * only when the code matches this value.
     */
    public static final int SELECT_WEEK_REQUEST_CODE = 0x1111;
    /**
     * Multiplier that spreads each reminder's per-weekday clock ids apart in scheduleAlarms:
     * reminder 7 gets 7000 to 7005.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    public TextView titleTextView;
    public RelativeLayout reminderLayout;
    public RelativeLayout repeatLayout;
    public Button confirmButton;

    /**
     * Selected time on the wheels, kept current by the wheel listener set in initData and read by
     * buildRemindInfo.
     */
    public int hour;
    public int minute;

    public TextView repeatTextView;
    public TextView remindTypeTextView;
    public WheelView hourWheel;
    public WheelView minuteWheel;
    public final List<String> weekNames = new ArrayList<>();

    /**
     * Holds either the working-day resource string, the every-day resource string, a comma-joined
     * list of week flags, or a single flag; saveRemind and openWeekSelector branch on which form
     * it has.
     */
    public String title;
    public String repeatRule;
    public String puid;
    /**
     * Index of the chosen reminder type in getRemindTypeOptions: 0 for the punch option, 1 for the
     * other.
     */
    public int remindType;
    /**
     * Null when the "remindId" extra matches no stored reminder, which puts the screen in create
     * mode instead of edit mode.
     */
    public RemindInfo remind;
    /**
     * Weeks last chosen on the selector screen; openWeekSelector rebuilds it from repeatRule only
     * while it is empty.
     */
    public List<WeekBean> selectedWeeks = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The instrumentation calls wrap the lifecycle work so the tracer sees where creation
        // starts and ends.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_operation_reminder);
        // Order matters: initData fills the views that initViews looks up, and the listeners are
        // bound only once the data is in place.
        initViews();
        initData();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initViews() {
        titleTextView = (TextView) findViewById(R.id.tvTitle);
        // A missing extra gives 0, which the repository lookup uses like any other id.
        long remindId = getIntent().getLongExtra("remindId", 0);
        remind = RemindRepository.getInstance(getActivityContext().getApplicationContext()).getRemindInfo(remindId);
        puid = AccountManager.getInstance().getAccount().getPuid();
        repeatTextView = (TextView) findViewById(R.id.repeatTv);
        remindTypeTextView = (TextView) findViewById(R.id.remindTypeTv);
        confirmButton = findViewById(R.id.btnRight);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getResources().getString(R.string.commen_done));
        confirmButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        reminderLayout = (RelativeLayout) findViewById(R.id.reminderLayout);
        repeatLayout = (RelativeLayout) findViewById(R.id.repeatLayout);
        hourWheel = findViewById(R.id.hour);
        minuteWheel = findViewById(R.id.min);
    }

    /**
     * Sets up both wheels as cyclic and centred, then starts them at the current time or at the
     * stored reminder's time.
     */
    public final void initData() {
        HourMinuteWheelController hourMinController = new HourMinuteWheelController(hourWheel, minuteWheel);
        hourMinController.setCenterLabel(false);
        hourMinController.setGravity(Gravity.CENTER);
        hourMinController.setHourGravity(Gravity.CENTER);
        hourMinController.setMinuteGravity(Gravity.CENTER);
        hourMinController.setCyclic(true);
        hourMinController.setLabels("  ", " ");
        hourMinController.setMinutePaddingLeft(40);
        hourMinController.setHourPaddingRight(30);

        int[] hourMinute = DateTimeUtils.getCurrentHourMinute();
        titleTextView.setText(getResources().getString(R.string.wifi_add_remind));
        // For a new reminder the title starts as the label text from the layout, and repeatRule
        // starts as the working-day rule.
        title = remindTypeTextView.getText().toString();
        repeatRule = getActivityContext().getResources().getString(R.string.working_day_text);
        repeatTextView.setText(WeekDayHelper.getRepeatModeText(getActivityContext(), ""));

        if (remind != null) {
            titleTextView.setText(getResources().getString(R.string.wifi_edit_remind));
            title = remind.getTitle();
            remindTypeTextView.setText(title);
            remindType = remind.getRemindType();
            repeatRule = remind.getRepeat();
            repeatTextView.setText(WeekDayHelper.getRepeatModeText(getActivityContext(), remind.getRepeat()));
            // The stored time is formatted as "HH:mm" and split back into numbers; for example
            // "08:30" gives hour 8 and minute 30, overwriting the current time.
            String remindTime = DateTimeUtils.formatHourMinute(remind.getRemindTime());
            String[] split = remindTime.split(":");
            // These locals shadow the fields; the fields are set once, below, from hourMinute.
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);
            hourMinute[0] = hour;
            hourMinute[1] = minute;
        }

        hour = hourMinute[0];
        minute = hourMinute[1];
        hourMinController.setCurrentTime(hour, minute);

        // The wheels report each change, so the fields always hold what is shown when saveRemind
        // runs.
        hourMinController.setOnTimeChangeListener(new HourMinuteWheelController.OnTimeChangeListener() {
            @Override
            public void onMinuteSelected(int minute) {
                WiFiOperationReminderActivity.this.minute = minute;
            }

            @Override
            public void onHourSelected(int selectedHour) {
                WiFiOperationReminderActivity.this.hour = selectedHour;
            }
        });
    }

    public final Context getActivityContext() {
        return WiFiOperationReminderActivity.this;
    }

    /**
     * Reuses one list and clears it first, so opening the picker again does not append the two
     * options twice. The order sets the indexes that remindType uses.
     */
    public final List<String> getRemindTypeOptions() {
        weekNames.clear();
        weekNames.add(getResources().getString(R.string.punch_remind));
        weekNames.add(getResources().getString(R.string.after_work_remind));
        return weekNames;
    }

    public final void bindListeners() {
        reminderLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onLeftButtonClicked(v));
        // Saving runs only when the listener's onDebouncedClick fires, not on every raw click.
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View debouncedView) {
                saveRemind();
            }
        });
    }

    private void onLeftButtonClicked(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Turns repeatRule into a looper type plus week flags, then saves the reminder before alarms
     * are scheduled, because the alarm and config ids are derived from the reminder id.
     */
    public final void saveRemind() {
        RemindInfo remindInfo = buildRemindInfo();
        RemindConfig remindConfig = new RemindConfig();
        String[] weekFlags = null;
        int looperType = 0;

        // An empty rule leaves looperType 0 and weekFlags null, so scheduleAlarms sets no alarm
        // and only updates the stored reminder.
        if (!StringUtils3.isEmpty(repeatRule)) {
            if (repeatRule.equalsIgnoreCase(getResources().getString(R.string.working_day_text))) {
                looperType = RemindInfo.Looper.EVERY_WORKING_DAY.ordinal();
                // The working-day rule is a comma-joined flag list, the same text
                // applyWeekSelection compares against, so splitting it yields the days to
                // schedule.
                weekFlags = repeatRule.split(",");
            } else if (repeatRule.equalsIgnoreCase(getResources().getString(R.string.every_day_text))) {
                looperType = RemindInfo.Looper.EVERY_DAY.ordinal();
            } else if (repeatRule.contains(",")) {
                looperType = RemindInfo.Looper.WEEK_DAY.ordinal();
                weekFlags = repeatRule.split(",");
            } else {
                looperType = RemindInfo.Looper.WEEK_DAY.ordinal();
                // A rule without commas is taken as one flag, for example "3" gives the array
                // {"3"}.
                weekFlags = new String[]{repeatRule};
            }
        }

        remindInfo.setLooperType(looperType);
        // When editing, the existing id is reused for the reminder and the config, and nothing new
        // is inserted; the updates in scheduleAlarms write the changes.
        if (remind != null) {
            remindInfo.setRemindId(remind.getRemindId());
            remindConfig.setBindRemindId(remind.getRemindId());
            remindConfig.setClockId1(remind.getRemindId());
            remindConfig.setId(remind.getRemindId());
        } else {
            // Creating inserts the reminder first to get its generated id, then stores a config
            // bound to that id.
            long remindId = RemindRepository.getInstance(this).saveRemindInfo(remindInfo);
            remindInfo.setRemindId(remindId);
            remindConfig.setBindRemindId(remindId);
            remindConfig.setClockId1(remindId);
            remindConfig.setId(remindId);
            RemindRepository.getInstance(this).saveRemindConfig(remindConfig);
        }
        scheduleAlarms(remindInfo, remindConfig, weekFlags);
        onBackPressed();
    }

    /**
     * Uses today's date with the selected hour and minute at second 0; for 08:30 both the remind
     * time and the happen time become today at 08:30:00.
     */
    public final RemindInfo buildRemindInfo() {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar remindCalendar = Calendar.getInstance();
        remindCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);

        RemindInfo remindInfo = new RemindInfo();
        remindInfo.setRepeat(repeatRule);
        // Content and title both come from the label text, which onRemindTypePicked keeps in step
        // with the picker.
        remindInfo.setContent(remindTypeTextView.getText().toString());
        remindInfo.setTitle(remindTypeTextView.getText().toString());
        remindInfo.setRemindType(remindType);
        remindInfo.setRemindTime(remindCalendar.getTimeInMillis());
        remindInfo.setHappenTime(remindCalendar.getTimeInMillis());
        remindInfo.setPuid(puid);
        return remindInfo;
    }

    /**
     * Every-day reminders use one weekly alarm with day 0. Otherwise the first flag gets a weekly
     * alarm keyed by the reminder itself, and each later flag gets a clock alarm whose id is the
     * reminder id times 1000 plus an offset.
     */
    public final void scheduleAlarms(RemindInfo remindInfo, RemindConfig remindConfig, String[] weekFlags) {
        if (remindInfo.getLooperType() == RemindInfo.Looper.EVERY_DAY.ordinal()) {
            RemindAlarms.setWeeklyAlarm(getActivityContext(), 0, remindInfo);
            RemindRepository.getInstance(this).updateRemindConfig(remindConfig);
        } else if ((weekFlags != null && weekFlags.length > 0)) {
            // The config is written after each flag, so each clock id set so far is stored even if
            // a later flag fails to parse.
            for (int i = 0; i < weekFlags.length; i++) {
                // The first flag always takes this branch whatever its value, so its id is the
                // plain reminder id.
                if (i == 0) {
                    long id = remindInfo.getRemindId();
                    RemindAlarms.setWeeklyAlarm(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo);
                    remindConfig.setClockId1(id);
                } else {
                    // Later flags from 2 to 7 map to offsets 0 to 5; with reminder id 12 and flags
                    // "2,4", flag 2 uses the weekly alarm with id 12, and flag 4 gets clock id
                    // 12002 in slot 4. A later flag outside 2 to 7 gets no alarm.
                    if (Integer.parseInt(weekFlags[i]) == 2) {
                        long id = remindInfo.getRemindId();
                        id = id * MILLIS_PER_SECOND;
                        RemindAlarms.setAlarmForClock(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo.getRemindTime(), id);
                        remindConfig.setClockId2(id);
                    } else if (Integer.parseInt(weekFlags[i]) == 3) {
                        long id = remindInfo.getRemindId() * MILLIS_PER_SECOND + 1;
                        RemindAlarms.setAlarmForClock(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo.getRemindTime(), id);
                        remindConfig.setClockId3(id);
                    } else if (Integer.parseInt(weekFlags[i]) == 4) {
                        long id = remindInfo.getRemindId() * MILLIS_PER_SECOND + 2;
                        RemindAlarms.setAlarmForClock(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo.getRemindTime(), id);
                        remindConfig.setClockId4(id);
                    } else if (Integer.parseInt(weekFlags[i]) == 5) {
                        long id = remindInfo.getRemindId() * MILLIS_PER_SECOND + 3;
                        RemindAlarms.setAlarmForClock(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo.getRemindTime(), id);
                        remindConfig.setClockId5(id);
                    } else if (Integer.parseInt(weekFlags[i]) == 6) {
                        long id = remindInfo.getRemindId() * MILLIS_PER_SECOND + 4;
                        RemindAlarms.setAlarmForClock(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo.getRemindTime(), id);
                        remindConfig.setClockId6(id);
                    } else if (Integer.parseInt(weekFlags[i]) == 7) {
                        long id = remindInfo.getRemindId() * MILLIS_PER_SECOND + 5;
                        RemindAlarms.setAlarmForClock(getActivityContext(), Integer.parseInt(weekFlags[i]), remindInfo.getRemindTime(), id);
                        remindConfig.setClockId7(id);
                    }
                }
                RemindRepository.getInstance(getActivityContext()).updateRemindConfig(remindConfig);
            }
        }
        // Runs on every path, including an empty rule, so the stored reminder always carries the
        // new looper type and time.
        RemindRepository.getInstance(this).updateRemindInfo(remindInfo);
    }

    /**
     * When nothing was picked yet, the current rule is expanded into week entries so the selector
     * opens with those days already checked.
     */
    public final void openWeekSelector() {
        Intent intent = new Intent(getActivityContext(), WiFiReminderCycleActivity.class);
        if (!StringUtils3.isBlank(repeatRule) && CollectionUtils.isEmpty(selectedWeeks)) {
            selectedWeeks.clear();
            if (repeatRule.equalsIgnoreCase(getActivityContext().getResources().getString(R.string.working_day_text))) {
                selectedWeeks.addAll(WeekDayHelper.getWorkWeekDays(getActivityContext()));
            } else if (repeatRule.equalsIgnoreCase(getActivityContext().getResources().getString(R.string.every_day_text))) {
                selectedWeeks.addAll(WeekDayHelper.getAllWeekDays(getActivityContext()));
            } else {
                selectedWeeks.addAll(WeekDayHelper.buildWeekBeans(getActivityContext(), repeatRule));
            }
        }
        // The list is always an ArrayList here: it starts as one and the result extra is read back
        // as one.
        intent.putParcelableArrayListExtra("selectList", (ArrayList) selectedWeeks);
        startActivityForResult(intent, SELECT_WEEK_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Compares by identity with the two row layouts; other clicks fall through with no action.
        if (v == reminderLayout) {
            showRemindTypePicker();
        } else if (v == repeatLayout) {
            openWeekSelector();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Joins the chosen names and flags with commas in list order, then reduces the result to a
     * rule. Seven days become the every-day rule; a flag list equal to the working-day rule
     * becomes that rule; anything else is kept as the raw flags, for example flags "1,3" with
     * their names as the label.
     */
    public final void applyWeekSelection(List<WeekBean> bundledWeeks) {
        // An empty selection leaves the current rule and label unchanged.
        if (CollectionUtils.isEmpty(bundledWeeks)) return;
        StringBuilder weekNameBuilder = new StringBuilder();
        StringBuilder weekFlagBuilder = new StringBuilder();

        for (int i = 0; i < bundledWeeks.size(); i++) {
            weekNameBuilder.append(bundledWeeks.get(i).getName());
            weekFlagBuilder.append(bundledWeeks.get(i).getWeekFlag());
            if (i != bundledWeeks.size() - 1) {
                weekNameBuilder.append(",");
                weekFlagBuilder.append(",");
            }
        }

        if (bundledWeeks.size() == 7) {
            repeatRule = getResources().getString(R.string.every_day_text);
            repeatTextView.setText(getResources().getString(R.string.every_day));
        } else if (weekFlagBuilder.toString().equalsIgnoreCase(getResources().getString(R.string.working_day_text))) {
            repeatRule = getResources().getString(R.string.working_day_text);
            repeatTextView.setText(getResources().getString(R.string.every_working_day));
        } else {
            repeatRule = weekFlagBuilder.toString();
            repeatTextView.setText(weekNameBuilder.toString());
        }
    }

    public final void showRemindTypePicker() {
        // A null or empty title, or any title other than the punch option, selects index 1, so the
        // picker opens on the option matching the current label.
        remindType = !StringUtils3.isEmpty(title) && title.equals(getActivityContext().getResources().getString(R.string.punch_remind)) ? 0 : 1;
        new TextPickerView.TextPickerBuilder(this, (v, index) -> onRemindTypePicked(v, index))
                .setCyclic(false)
                .setSelectedIndex(remindType)
                .setLineSpacingMultiplier(2f)
                .setOutSideCancelable(false)
                .setDialog(false)
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setItems(getRemindTypeOptions())
                .build()
                .show();
    }

    /**
     * Ignores an empty pick; otherwise the title, type index and label change together so
     * buildRemindInfo sees matching values.
     */
    private void onRemindTypePicked(String item, int index) {
        if (!StringUtils3.isEmpty(item)) {
            title = item;
            remindType = !StringUtils3.isEmpty(item) && title.equals(getActivityContext().getResources().getString(R.string.punch_remind)) ? 0 : 1;
            remindTypeTextView.setText(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves the current selection untouched.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case SELECT_WEEK_REQUEST_CODE:
                if (data != null) {
                    // Keeps the returned list so the next openWeekSelector passes it back
                    // unchanged instead of rebuilding it from repeatRule.
                    selectedWeeks = data.getParcelableArrayListExtra("selectList");
                    if (CollectionUtils.isEmpty(selectedWeeks)) return;
                    applyWeekSelection(selectedWeeks);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without confirmation, so both the back button and a finished save drop
        // any unsaved choices.
        finish();
    }

    @Override
    public void onStart() {
        // Lifecycle instrumentation reports start and stop around the normal handling; the base
        // behaviour is unchanged.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left to the base activity, so the back key still reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }
}
