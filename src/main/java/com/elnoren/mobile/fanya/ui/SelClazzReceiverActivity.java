/*
 * Shows SelClazzReceiverFragment in the ll_parent container and passes it the launch extras as its
 * arguments. The activity adds no logic of its own: back and key handling fall through to
 * BaseActivity. The lifecycle and touch methods wrap the superclass calls with NetworkBench
 * instrumentation.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 选择课程的接收者的界面
 */
@NBSInstrumented
public class SelClazzReceiverActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Delegates unchanged, so a back press behaves as it does in BaseActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);

        // getExtras() returns null when the intent carries no extras; the fragment then receives
        // null arguments.
        Bundle args = getIntent().getExtras();
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        Fragment selClazzReceiverFragment = new SelClazzReceiverFragment();
        selClazzReceiverFragment.setArguments(args);
        tx.add(R.id.ll_parent, selClazzReceiverFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost that such a transaction may not be restored.
        tx.commitAllowingStateLoss();
            NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Brackets the superclass call with restart begin and end instrumentation; onResume and
     * onStart follow the same pattern.
     */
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
