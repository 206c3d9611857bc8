/*
 * Hosts AddCooperateNoteMemberFragment in a shared container layout, passes it the launching
 * intent's extras, and lets it see back presses before the activity closes. The lifecycle
 * overrides wrap their super calls in NBS instrumentation begin and end markers, and touch
 * dispatch reports each event to NBSGestureInstrument.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 添加协作笔记成员
 */

@NBSInstrumented
public class AddCooperateNoteMemberActivity extends BaseActivity {

    /**
     * This is null until onCreate runs. handleBackPress uses it to forward the back press.
     */
    public AddCooperateNoteMemberFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The fragment's return value is not checked, so the fragment is told about the back press but
     * cannot stop the activity from closing.
     */
    public final void handleBackPress() {
        if (fragment != null) {
            fragment.onBackPressed();
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so it covers the layout and fragment setup, and
        // activityCreateEndIns closes it at the end of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // The extras are passed on unchanged, even when the intent carried none.
        fragment = AddCooperateNoteMemberFragment.newInstance(getIntent().getExtras());
        // replace removes any fragment already in flContainer, such as one restored from
        // savedInstanceState, so only this new instance stays.
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is reported first, and the return value still comes from the normal
        // dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
        // This start report is paired with activityStopped in onStop, and both are sent before the
        // super call.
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
