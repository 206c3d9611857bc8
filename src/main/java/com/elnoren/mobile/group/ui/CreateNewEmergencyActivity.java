/*
 * Form for creating or editing a reminder with a start time, an end time, repeating weekdays and a
 * set of manager contacts, which it submits through TopicDetailViewModel. onCreate reads a Group
 * and an optional RemindListBean from the extras, then runs initView, initToolbar and initData in
 * that order. The manager picker, the time picker and the weekday dialog each write their row's
 * text view and then call updateSubmitButton, which enables or disables the toolbar's done action.
 * The done action joins the selected puids and calls submitRemind, which picks one view model call
 * when a bean is being edited and another when creating. Validation works only on the text views,
 * by comparing them against placeholderText, while the puids and weekday indices live in
 * selectedPersons and selectedWeeks.
 */
package com.elnoren.mobile.group.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.MultipleUnitsTable;
import com.elnoren.mobile.mobileoa.schedule.ScheduleTimePickerDialog;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import selection.ContactSelectionCache;

/**
 * Listens for clicks on the four form rows and receives the chosen time from
 * ScheduleTimePickerDialog.
 */
@NBSInstrumented
public class CreateNewEmergencyActivity extends BaseActivity implements View.OnClickListener, ScheduleTimePickerDialog.TimeOkListener {

    /**
     * Passed to FragmentLauncher when the manager picker opens; onActivityResult reacts only to
     * results carrying this code.
     */
    public static final int REQUEST_CODE_SELECT_PERSON = 0xff24;
    public CToolbar toolbar;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public ActionView rightAction;
    public View progressBar;

    public View managerLayout;
    public AppCompatTextView managerText;

    public View startTimeLayout;
    public AppCompatTextView startTimeText;

    public View endTimeLayout;
    public AppCompatTextView endTimeText;

    public View repeatingLayout;
    public AppCompatTextView repeatingText;

    /**
     * Managers whose puids are joined with commas on submit; entries built from an edited bean
     * carry only a puid.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public CalendarDay selectedDay;
    /**
     * 0 选择开始时间，1 选择结束时间
     */
    public int pickerTarget;
    public TopicDetailViewModel viewModel;
    public Group group;
    /**
     * When non-null the screen edits an existing reminder: initData prefills the form from it and
     * submitRemind sends its uuid.
     */
    public RemindListBean remindBean;
    public NBSTraceUnit traceUnit;
    /**
     * Replaced by a string resource in initToolbar; initData and updateSubmitButton compare
     * against the replaced value, so initToolbar must run first.
     */
    public String placeholderText = "请选择"; // 占位字符
    /**
     * Loaded only in edit mode, to map the bean's weekday names to indices for selectedWeeks.
     */
    public String[] weekNames = null;
    /**
     * Left action closes the screen without saving; right action gathers the three texts and the
     * manager puids and submits them.
     */
    public CToolbar.OnActionClickListener actionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {

                finish();
            } else if (v == rightAction) {
                String startTime = startTimeText.getText().toString().trim();
                String endTime = endTimeText.getText().toString().trim();
                String weeks = repeatingText.getText().toString().trim();
                StringBuffer puids = new StringBuffer();
                if (selectedPersons != null && !selectedPersons.isEmpty()) {
                    for (int i = 0; i < selectedPersons.size(); i++) {
                        puids.append(selectedPersons.get(i).getPuid() + ",");
                    }
                }
                // Strips the trailing separator, e.g. puids "a" and "b" build "a,b," and become
                // "a,b"; with no managers the string stays empty.
                if (!TextUtils.isEmpty(puids.toString().trim()) && puids.substring(puids.length() - 1, puids.length()).equals(",")) {
                    puids.deleteCharAt(puids.length() - 1);
                }
                submitRemind(puids.toString().trim(), startTime, endTime, weeks);
            }
        }
    };

    /**
     * 已选择星期
     */
    public HashMap<Integer, String> selectedWeeks = new HashMap<>();

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires a
     * new task to start an activity from such a context.
     */
    public static void launch(Context context, Bundle extras) {
        Intent intent = new Intent(context, CreateNewEmergencyActivity.class);
        intent.putExtras(extras);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Pads values below 10 with a zero: hour 7 and minute 5 build the format "0%s:0%s" and
        // give "07:05". onClick relies on this "HH:mm" shape when it splits on ':' to prefill the
        // picker.
        String hour = hourOfDay < 10 ? "0" : "";
        String min = minute < 10 ? "0" : "";
        String result = String.format(hour + "%s:" + min + "%s", hourOfDay, minute);
        // pickerTarget was set by onClick just before the dialog was shown, so it selects which
        // row receives the time.
        if (pickerTarget == 0) {
            startTimeText.setText(result);
        } else {
            endTimeText.setText(result);
        }
        updateSubmitButton();
    }

    /**
     * 提交审核提醒
     */
    public final void submitRemind(final String managerPuids, String startTime, String endTImeTxt, String weeks) {

        // Without a group there is no bbsid to send, so it returns before the progress bar is
        // shown.
        if (group == null)
            return;
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("startTime", startTime);
        params.put("endTime", endTImeTxt);
        params.put("managerPuids", managerPuids);
        // weeks is the displayed row text, i.e. weekday names joined with "、" or the placeholder.
        params.put("weeks", weeks);

        LiveData<TData<String>> data;
        // Editing adds the reminder's uuid and goes through fetchTopicInfo; creating sends the
        // same other keys through checkTopicStatus.
        if (remindBean != null) {
            params.put("uuid", remindBean.getUuid());
            data = viewModel.fetchTopicInfo(params);
        } else {
            data = viewModel.checkTopicStatus(params);
        }
        // The observer is tied to this activity's lifecycle. A result code of 1 means success: it
        // shows the server message, sets RESULT_OK and closes. Any other code keeps the form open
        // and shows the error message only if there is one.
        data.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                progressBar.setVisibility(View.GONE);
                if (result.getResult() == 1) {
                    CxToast.makeText(CreateNewEmergencyActivity.this, result.getMsg()).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        CxToast.makeText(CreateNewEmergencyActivity.this, result.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Passes each touch to the NBS gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Parses with the pattern "mm:ss", so "08:30" reads as 8 minutes 30 seconds. Both times go
     * through the same parse, so their order is kept: "08:30" against "09:05" compares 510 s with
     * 545 s. A parse failure returns 0.
     */
    public final long parseTime(String time) {
        DateFormat df = new SimpleDateFormat("mm:ss");
        long result = 0;
        try {
            result = df.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Binds the toolbar actions to actionListener and loads the title, the done label and the
     * placeholder text.
     */
    public final void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();
        toolbar.setOnActionClickListener(actionListener);
        toolbar.setVisibility(View.VISIBLE);

        titleView.setText(getString(R.string.add_audit_reminder));
        rightAction.setText(getString(R.string.commen_done));
        rightAction.setVisibility(View.VISIBLE);
        placeholderText = getString(R.string.course_restart_choose);
    }

    /**
     * Reads only what the text views show, so it must be called after every change to a row.
     */
    public final void updateSubmitButton() {
        //时间校验
        String startTime = startTimeText.getText().toString().trim();
        String endTime = endTimeText.getText().toString().trim();
        //选择管理人
        String manager = managerText.getText().toString().trim();
        // 占位/重复
        String week = repeatingText.getText().toString().trim();

        boolean valid = false;
        // Invalid when no manager name is shown, any of the three rows still shows the
        // placeholder, or the start and end times are equal.
        if (TextUtils.isEmpty(manager)
                || TextUtils.equals(startTime, placeholderText)
                || TextUtils.equals(endTime, placeholderText)
                || TextUtils.equals(week, placeholderText)
                || TextUtils.equals(startTime, endTime)) {
            valid = false;
        } else if (!TextUtils.equals(startTime, placeholderText)
                && !TextUtils.equals(endTime, placeholderText)) {

            if (parseTime(startTime) <= parseTime(endTime)) {
                valid = true;
            } else {
                valid = false;
            }
        } else {
            //当起始时间 和 结束时间 占位 为 valid返回true
            valid = true;
        }
        if (valid) {
            // Blue and clickable when valid, grey and unclickable otherwise.
            rightAction.setTextColor(0xFF0099FF);
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(0xFFB3B3B3);
            rightAction.setClickable(false);
        }
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // Create mode skips all prefill and only runs the validation at the end.
        if (remindBean != null) {
            weekNames = getResources().getStringArray(R.array.remind_value);
            // Manager names are joined with "、" and the trailing separator is removed, for display
            // only.
            if (remindBean.getNamesList() != null && remindBean.getNamesList().length > 0) {
                StringBuffer names = new StringBuffer();
                for (int i = 0; i < remindBean.getNamesList().length; i++) {
                    names.append(remindBean.getNamesList()[i] + "、");
                }
                if (!TextUtils.isEmpty(names.toString()) && names.substring(names.length() - 1, names.length()).equals("、")) {
                    names.deleteCharAt(names.length() - 1);
                }
                managerText.setText(names.toString().trim());
            }
            String asIds = remindBean.getPuids();
            // The bean's puids are comma-separated; each becomes a ContactPersonInfo holding just
            // the puid, so submitting without reopening the picker sends them back unchanged.
            if (!TextUtils.isEmpty(asIds)){
                if (asIds.contains(",")) {
                    String[] datas = asIds.split(",");
                    for (int i = 0; i < datas.length; i++) {
                        String puid = datas[i];
                        ContactPersonInfo info = new ContactPersonInfo();
                        info.setPuid(puid);
                        selectedPersons.add(info);
                    }
                }else {
                    ContactPersonInfo info = new ContactPersonInfo();
                    info.setPuid(asIds);
                    selectedPersons.add(info);
                }
            }
            // A null start or end time is shown as the placeholder text.
            startTimeText.setText(remindBean.getStartTime() != null ? ""+remindBean.getStartTime() : placeholderText);
            endTimeText.setText(remindBean.getEndTime() != null ? ""+remindBean.getEndTime() : placeholderText);
            // Each weekday name that matches an entry of weekNames is stored under that entry's
            // index. For example, with weekNames [A, B, C] and weeks "A、C", selectedWeeks becomes
            // {0: A, 2: C}, so the repeat dialog opens with those days checked.
            final String weeks = remindBean.getWeeks();
            repeatingText.setText(""+weeks);
            if (!TextUtils.isEmpty(weeks)){
                //1.若可跟"、"切割 则为weekNames遍历 再与weeks比较
                if (weeks.contains("、")){
                    String[] weeks_datas = weeks.split("、");
                    if (weekNames!=null){
                        for (int i = 0; i < weekNames.length; i++) {
                            String days = weekNames[i];
                            for (int j = 0; j < weeks_datas.length; j++) {
                                if (TextUtils.equals(days,weeks_datas[j])){
                                    selectedWeeks.put(i,weeks_datas[j]);
                                }
                            }
                        }
                    }
                //2.若不可跟"、"切割 则为weekNames遍历 与weeks比较
                } else {
                    if (weekNames!=null){
                        for (int i = 0; i < weekNames.length; i++) {
                            String days = weekNames[i];
                            if (TextUtils.equals(days,weeks)){
                                selectedWeeks.put(i,weeks);
                            }
                        }
                    }
                }
            }
        }
        // Runs in both modes so the done action starts in the correct enabled state.
        updateSubmitButton();
    }

    /**
     * 初始化视图
     */
    @SuppressLint("WrongViewCast")
    public final void initView() {

        // Hidden until submitRemind shows it while a request is pending.
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        // Each row's layout sends clicks to onClick; its text view is what validation and submit
        // read.
        managerLayout = findViewById(R.id.rl_select_mange);
        managerText = (AppCompatTextView) findViewById(R.id.tv_select_mange);
        managerLayout.setOnClickListener(this);

        startTimeLayout = findViewById(R.id.rl_startWeekDateTime);
        startTimeText = (AppCompatTextView) findViewById(R.id.tv_startWeekDateTime);
        startTimeLayout.setOnClickListener(this);

        endTimeLayout = findViewById(R.id.rl_endWeekDateTime);
        endTimeText = (AppCompatTextView) findViewById(R.id.tv_endWeekDateTime);
        endTimeLayout.setOnClickListener(this);

        repeatingLayout = findViewById(R.id.rl_repeating);
        repeatingText = (AppCompatTextView) findViewById(R.id.tv_repeating);
        repeatingLayout.setOnClickListener(this);
    }

    public final void showRepeatingDialog() {

        final MultipleUnitsTable dioalog = new MultipleUnitsTable();
        // Hands over the current index-to-name map so the dialog opens with those days selected.
        dioalog.setSelectedItems(selectedWeeks);
        dioalog.setOnSelectedListener(new MultipleUnitsTable.OnSelectedListener() {
            @Override
            public void onSelected(HashMap<Integer, String> hashMap) {
                StringBuffer weekDayNames = new StringBuffer();
                if (hashMap!=null&&hashMap.size()>0){
                    // A non-empty selection replaces the map, and its values are joined with "、"
                    // in the map's iteration order to form the row text sent as weeks.
                    selectedWeeks = hashMap;
                    Iterator iter = hashMap.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry entry = (Map.Entry) iter.next();
                        Object value = entry.getValue();
                        String RealValue =  (String)value;
                        weekDayNames.append(RealValue + "、");
                    }
                }
                if (!TextUtils.isEmpty(weekDayNames.toString()) && weekDayNames.substring(weekDayNames.length() - 1, weekDayNames.length()).equals("、")) {
                    weekDayNames.deleteCharAt(weekDayNames.length() - 1);
                }
                if (!TextUtils.isEmpty(weekDayNames.toString())){
                    repeatingText.setText(""+weekDayNames.toString());
                }else {
                    // This text must equal placeholderText for validation to treat the field as
                    // unset.
                    repeatingText.setText(placeholderText);
                }
                updateSubmitButton();
            }
        });
        dioalog.init(this);
        dioalog.show(this, toolbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the manager picker returning RESULT_OK with an intent.
        if (requestCode == REQUEST_CODE_SELECT_PERSON && resultCode == RESULT_OK && data != null) {
            // The chosen people are read from ContactSelectionCache, not from the result intent.
            ArrayList<ContactPersonInfo> temp = ContactSelectionCache.getSelectedPersons(true);
            // The new result replaces the previous selection entirely.
            if (this.selectedPersons != null && !this.selectedPersons.isEmpty()) {
                this.selectedPersons.clear();
            }
            StringBuffer names = new StringBuffer();
            if (temp != null && !temp.isEmpty()) {
                for (ContactPersonInfo info : temp) {
                    this.selectedPersons.add(info);
                    names.append(info.getName() + "、");
                }
            }
            if (!TextUtils.isEmpty(names.toString()) && names.substring(names.length() - 1, names.length()).equals("、")) {
                names.deleteCharAt(names.length() - 1);
            }
            // When nothing was chosen the text becomes empty, and updateSubmitButton then disables
            // submit.
            managerText.setText(names.toString());
            updateSubmitButton();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Passes the group and the current selection so the picker can preselect them; the result
        // arrives in onActivityResult under REQUEST_CODE_SELECT_PERSON.
        if (id == R.id.rl_select_mange) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo",group);
            bundle.putBoolean("choiceModel", true);
            bundle.putBoolean("showSelectAll", true);
            bundle.putParcelableArrayList("selectedPersonItems", selectedPersons);
            FragmentLauncher.startFragmentForResult(this, GroupMangeDetailFragment.class, bundle, REQUEST_CODE_SELECT_PERSON);
        } else if (id == R.id.rl_startWeekDateTime) {
            // When the row already holds a time, the picker opens at that time.
            pickerTarget = 0; // start
            ScheduleTimePickerDialog dialog = new ScheduleTimePickerDialog(this,
                    R.style.schedule_calendar_happen_time_dialog_style, 1);
            dialog.setOkListener(this);
            String time = startTimeText.getText().toString().trim();
            if (!TextUtils.isEmpty(time) && !TextUtils.equals(time, placeholderText)) {
                // Expects the "HH:mm" text written by onTimeSet or loaded from the bean.
                String[] hourAndMin = startTimeText.getText().toString().trim().split(":");
                dialog.setTime(Integer.parseInt(hourAndMin[0]), Integer.parseInt(hourAndMin[1]));
            }
            dialog.show();
        } else if (id == R.id.rl_endWeekDateTime) {
            // Same flow as the start row, but onTimeSet writes to the end row.
            pickerTarget = 1; // end
            ScheduleTimePickerDialog dialog = new ScheduleTimePickerDialog(this,
                    R.style.schedule_calendar_happen_time_dialog_style, 2);
            dialog.setOkListener(this);
            String time = endTimeText.getText().toString().trim();
            if (!TextUtils.isEmpty(time) && !TextUtils.equals(time, placeholderText)) {
                String[] hourAndMin = endTimeText.getText().toString().trim().split(":");
                dialog.setTime(Integer.parseInt(hourAndMin[0]), Integer.parseInt(hourAndMin[1]));
            }
            dialog.show();
        } else if (id == R.id.rl_repeating) {
            // The weekday dialog also ends by calling updateSubmitButton.
            showRepeatingDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_newemergency);
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without a "remindListBean" extra the screen runs in create mode.
            group = extras.getParcelable("groupInfo");
            remindBean = extras.getParcelable("remindListBean");
        }
        // initView finds the views the later steps use, initToolbar sets placeholderText, and
        // initData relies on both and then validates.
        initView();
        initToolbar();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes key events on unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // NBS instrumentation calls wrap each lifecycle callback to record its timing and the
        // app's foreground state.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
