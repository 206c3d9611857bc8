/*
 * Hosts a GroupNameEditFragment in the common fragment-container layout and hands it the launching
 * intent's "args" bundle as its arguments. Each lifecycle callback wraps its superclass call in
 * NBS instrumentation calls, and touch events are reported to the gesture instrument before normal
 * dispatch.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GroupNameEditActivity extends BaseActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is recorded before dispatch, so it is reported whether or not a view consumes
        // it; the result still comes from super.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Tracing starts before super.onCreate, so layout inflation and fragment setup fall inside
        // the trace that activityCreateEndIns closes.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // getBundleExtra returns null when the intent carries no "args" extra, and the fragment
        // then gets null arguments.
        Bundle bundle = getIntent().getBundleExtra("args");
        setContentView(R.layout.activity_common_fragment);
        // A new fragment is built on every onCreate, but it is attached only when
        // savedInstanceState is null.
        Fragment fragment = new GroupNameEditFragment();
        fragment.setArguments(bundle);
        // The fragment is added only on first create; after a configuration change the restored
        // fragment is kept in flContainer.
        // commitAllowingStateLoss lets the commit proceed even if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.flContainer, fragment).commitAllowingStateLoss();
        }

        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onRestart() {
        // Each begin/end pair brackets the superclass call so that the call's duration is what
        // gets measured.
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
        // Stop is reported before super.onStop, and unlike onStart there is no end marker after
        // it.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
