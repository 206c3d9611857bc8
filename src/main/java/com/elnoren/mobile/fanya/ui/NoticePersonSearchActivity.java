/*
 * Search screen that shows students matching a key through a single HomeworkStudentsFragment,
 * passing each search key on to it. Launch extras supply the class, the course, a caller type and
 * the previously selected people and classes, and all of these become the fragment's arguments.
 * When choice mode is on and the caller type is 1, a title-bar confirm action shows the selection
 * count and asks the fragment to confirm the selection.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class NoticePersonSearchActivity extends BaseSearchActivity {

    private String clazzId;
    String courseId;
    HomeworkStudentsFragment studentsFragment;
    /**
     * This flag from the extras controls only the confirm action; the fragment's own choiceMode
     * argument is derived from contrastFrom instead.
     */
    private boolean choiceMode = false;
    private String contrastFrom;
    private int fromType;
    ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    ArrayList<Clazz> selectedClazzItems = new ArrayList<>();
    private NBSTraceUnit _nbs_trace;

    /**
     * 创建搜索结果展示Fragment
     *
     * @return
     */
    @Override
    public Fragment createResultFragment() {
        // The fragment is created once and reused, and each call overwrites its arguments.
        if (studentsFragment == null) {
            studentsFragment = new HomeworkStudentsFragment();
        }
        Bundle args = new Bundle();
        args.putString("clazzid", clazzId);
        args.putString("courseid", courseId);
        // Only a contrastFrom equal to contrast turns choice mode off in the fragment; the empty
        // default from onCreate turns it on.
        if (contrastFrom.equals("contrast")) {
            args.putBoolean("choiceMode", false);
        } else {
            args.putBoolean("choiceMode", true);
        }
        args.putInt("from", fromType);
        args.putParcelableArrayList("selectedItems", selectedItems);
        args.putSerializable("selectedClazzItems", selectedClazzItems);
        studentsFragment.setArguments(args);
        return studentsFragment;
    }

    /**
     * 搜索时更新结果
     *
     * @param key
     */
    @Override
    public void updateSearchResult(String key) {
        // Keys that arrive before the fragment exists or is attached are dropped, not queued.
        if (studentsFragment == null || !studentsFragment.isAdded()) {
            return;
        }
        studentsFragment.searchPersons(key);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        searchType = 38;
        setAutoSearch(false);
        // Extras are read before super.onCreate, so every field is set before the base class's
        // setup runs.
        Bundle bundle = getIntent().getExtras();
        clazzId = bundle.getString("clazzid");
        courseId = bundle.getString("courseid");
        choiceMode = bundle.getBoolean("choiceMode", false);
        fromType = bundle.getInt("from");
        contrastFrom = bundle.getString("contrastFrom", "");
        selectedItems = bundle.getParcelableArrayList("selectedItems");
        selectedClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        super.onCreate(savedInstanceState);
        // The confirm action appears only with choice mode on and caller type 1;
        // refreshConfirmButton then sets its label, color and listener.
        if (choiceMode && fromType == 1) {
            actionTextView.setVisibility(View.VISIBLE);
            refreshConfirmButton();
        } else {
            actionTextView.setVisibility(View.GONE);
        }
        SwipeBackHelper.from(this).setSwipeEnabled(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 刷新确认按钮状态
     */
    public void refreshConfirmButton() {
        if (choiceMode && fromType == 1) {
            actionTextView.setVisibility(View.VISIBLE);
            // With no fragment or an empty selection the label is a gray plain 确定; e.g. three
            // selected people give 确定(3) in blue.
            if (studentsFragment == null || studentsFragment.getSelectedItems().isEmpty()) {
                actionTextView.setText("确定");
                actionTextView.setTextColor(getResources().getColor(R.color.normal_gray));
            } else {
                actionTextView.setText("确定(" + studentsFragment.getSelectedItems().size() + ")");
                actionTextView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            }
            // The same listener object is attached on each refresh.
            actionTextView.setOnClickListener(confirmClickListener);
        }
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            // Confirms only when the clicked view is the action view, and hands confirmation
            // itself to the fragment.
            if (view.equals(actionTextView)) { // 点击确定按钮
                studentsFragment.confirmSelection();  // 调用提交
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
