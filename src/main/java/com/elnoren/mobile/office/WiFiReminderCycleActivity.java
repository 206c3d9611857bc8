/*
 * Lets the user pick the weekdays a reminder repeats on and hands the choice back to the calling
 * activity. The caller's current choice arrives as the "selectList" parcelable extra;
 * initSelection copies it into selectedWeeks and marks the matching entries of the full weekday
 * list by weekFlag. Each row tap flips a day's select flag, adds or removes it in selectedWeeks
 * with at most one entry per weekFlag, redraws the list and enables or disables the done button.
 * Done sorts the selection by weekFlag and returns it under the same extra key with RESULT_OK;
 * back finishes without setting a result.
 */
package com.elnoren.mobile.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WeekBean;
import com.elnoren.mobile.office.utils.WeekDayHelper;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class WiFiReminderCycleActivity extends BaseActivity {

    /**
     * Every weekday from WeekDayHelper, bound to the adapter; select is 1 for a chosen day and 0
     * otherwise.
     */
    public final List<WeekBean> allWeeks = new ArrayList<>();
    /**
     * The days to return. Entries from the intent are separate objects from those in allWeeks, so
     * membership is tested by weekFlag and not by reference.
     */
    public final List<WeekBean> selectedWeeks = new ArrayList<>();
    public RemindCycleAdapter adapter;
    public Button doneButton;

    /**
     * Orders ascending by weekFlag, comparing the values as doubles; for example, flags 5, 1, 3
     * sort to 1, 3, 5.
     */
    public static class WeekComparator implements Comparator<WeekBean> {
        @Override
        public int compare(WeekBean bean1, WeekBean bean2) {
            return Double.compare(bean1.getWeekFlag(), bean2.getWeekFlag());
        }
    }

    private void onBackClicked(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onDoneClicked(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        returnSelection();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * weekBean and allWeeks.get(position) are the same object, so a newly selected day is stored
     * in selectedWeeks and then has its select flag set to 1 by the following line.
     */
    private void onWeekToggled(int position) {
        WeekBean weekBean = allWeeks.get(position);
        if (weekBean.getSelect() == 0) {
            selectWeek(weekBean);
            allWeeks.get(position).setSelect(1);
        } else {
            deselectWeek(weekBean);
            allWeeks.get(position).setSelect(0);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    public final void initSelection() {
        // A missing or empty extra leaves selectedWeeks as it is, so the screen starts with
        // nothing chosen.
        List<WeekBean> selectWeeks = getIntent().getParcelableArrayListExtra("selectList");
        if (!CollectionUtils.isEmpty(selectWeeks)) {
            selectedWeeks.clear();
            selectedWeeks.addAll(selectWeeks);
        }

        // Rebuilt from scratch. Each incoming day marks the first weekday with the same weekFlag;
        // an incoming day with no match stays in selectedWeeks but is shown unmarked.
        allWeeks.clear();
        allWeeks.addAll(WeekDayHelper.getAllWeekDays(this));
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean weekBean = selectedWeeks.get(i);
                for (int j = 0; j < allWeeks.size(); j++) {
                    WeekBean weekBean1 = allWeeks.get(j);
                    if (weekBean.getWeekFlag() == weekBean1.getWeekFlag()) {
                        allWeeks.get(j).setSelect(1);
                        break;
                    }
                }
            }
        }
    }

    public final void returnSelection() {
        Intent intent = new Intent();
        List<WeekBean> sortedList = getSortedSelection();
        // The cast holds because selectedWeeks is an ArrayList, and the result uses the same
        // "selectList" key the caller sent.
        intent.putParcelableArrayListExtra("selectList", (ArrayList<WeekBean>) sortedList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sorts selectedWeeks in place and returns that same list, not a copy; an empty list is
     * returned unsorted.
     */
    public final List<WeekBean> getSortedSelection() {
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            Collections.sort(selectedWeeks, new WeekComparator());
        }
        return selectedWeeks;
    }

    /**
     * initSelection runs before the adapter is created, so the first bind already shows the
     * incoming selection.
     */
    public final void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        initSelection();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RemindCycleAdapter(allWeeks);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev); return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Adds the day only if no entry with the same weekFlag is present, so repeated taps cannot
     * create duplicates.
     */
    public final void selectWeek(WeekBean weekBean) {
        boolean isContained = false;
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean tempWeek = selectedWeeks.get(i);
                if (tempWeek.getWeekFlag() == weekBean.getWeekFlag()) {
                    isContained = true;
                    break;
                }
            }
        }
        if (!isContained) {
            selectedWeeks.add(weekBean);
        }
    }

    /**
     * Removes only the first entry with a matching weekFlag. The loop breaks right after the
     * removal, so it never reads the shifted indexes.
     */
    public final void deselectWeek(WeekBean weekBean) {
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean tempWeek = selectedWeeks.get(i);
                if (tempWeek.getWeekFlag() == weekBean.getWeekFlag()) {
                    selectedWeeks.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * With nothing selected, the done button is greyed and set unclickable, so the user cannot
     * confirm an empty selection.
     */
    public final void updateDoneButton() {
        if (!CollectionUtils.isEmpty(selectedWeeks)) {
            doneButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
            doneButton.setClickable(true);
        } else {
            doneButton.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
            doneButton.setClickable(false);
        }
    }

    /**
     * initRecyclerView must run first because the adapter it creates receives the row-click
     * listener at the end of this method.
     */
    public final void initViews() {
        initRecyclerView();
        findViewById(R.id.btnLeft).setOnClickListener(this::onBackClicked);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.wifi_add_remind));
        doneButton = findViewById(R.id.btnRight);
        doneButton.setVisibility(View.VISIBLE);
        // The initial color and clickable state follow the current selection, set after the
        // listener because setting it makes the button clickable.
        doneButton.setText(getResources().getString(R.string.commen_done));
        doneButton.setOnClickListener(this::onDoneClicked);
        updateDoneButton();
        adapter.setOnItemClickListener(this::onWeekToggled);
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_reminder_cycle);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
