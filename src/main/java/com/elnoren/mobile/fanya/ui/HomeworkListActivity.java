/*
 * Hosts either the homework list or the exam list, chosen from the intent's "type" extra, in the
 * fra_main container of a shared layout. The lifecycle and touch overrides mostly wrap the super
 * calls with begin and end calls to the NBS monitoring agent.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 功能：作业或考试列表页面
 */
@NBSInstrumented
public class HomeworkListActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        String type = getIntent().getStringExtra("type");
        BaseFragment fragment;
        // equals is called on the constant, so a missing extra does not throw; any value other
        // than workType, including none, shows the exam list.
        if (HomeworkListFragment.workType.equals(type)) {
            fragment = new HomeworkListFragment();
        } else {
            fragment = new ExamListFragment();
        }
        // replace rather than add, so a fragment restored after recreation is swapped out instead
        // of having a second one stacked on top of it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fra_main, fragment)
                .commit();
        // Ends the agent's create timing only after the content and fragment are in place.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; no keys are handled here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
