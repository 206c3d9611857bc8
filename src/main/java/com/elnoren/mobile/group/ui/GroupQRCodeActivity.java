/*
 * Hosts GroupQRCoceFragment in a container layout and hands it the Bundle passed under the intent
 * extra "args", which the fragment reads for "groupInfo". The remaining overrides call the
 * superclass, with tracing and gesture instrumentation calls placed before or after it.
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

/**
 * 群二维码界面
 */
@NBSInstrumented
public class GroupQRCodeActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        // If the intent has no "args" bundle the fragment gets null arguments, and it then closes
        // itself with a toast.
        Bundle args = getIntent().getBundleExtra("args");
        Fragment fragment = new GroupQRCoceFragment();
        fragment.setArguments(args);

        // When the activity is recreated, the fragment manager restores the earlier fragment, so
        // adding only on a fresh start avoids a second copy; in that case the fragment built above
        // is simply discarded.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss still commits if state has already been saved, accepting
            // that this transaction could be lost on restore.
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.fl_container, fragment)
                    .commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event goes to the gesture instrumentation first; the return value comes only
        // from normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
