/*
 * Hosts MyAttentionMemberFragment in the shared fragment container layout and gives it the
 * launching intent's extras as its arguments. The lifecycle overrides only wrap their super calls
 * with instrumentation: tracing and timing calls, gesture reporting, and start and stop notices to
 * the application state monitor.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented public class MyAttentionMemberActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    /**
     * Each touch is reported to the gesture instrumentation before normal dispatch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end closes the
        // timed create span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        // The whole extras bundle is handed on, so the fragment reads the same keys the caller put
        // in the intent.
        Bundle bundle = getIntent().getExtras();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // A fragment is built on every create, but the check below adds it only on first creation.
        Fragment fragment = new MyAttentionMemberFragment();
        fragment.setArguments(bundle);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one into R.id.ll_parent.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The state monitor is told about the start before super.onStart runs.
     */
    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * The stop is reported before super.onStop, which mirrors onStart.
     */
    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
