/*
 * Hosts SetGroupAdminFragment in a plain container, passing it the launching intent's "args"
 * bundle as its arguments. The fragment is added only on a first launch, because on recreation the
 * system restores it. The other lifecycle overrides wrap the superclass calls in tracing hooks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SetGroupAdminActivity extends DefaultFragmentActivity {
    public NBSTraceUnit traceUnit;

    /**
     * Each touch is reported to gesture tracing before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout comes from com.gartetor.R, while the container id comes from
        // com.elnoren.mobile.R; that id has to exist in this layout for the add to succeed.
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        // A missing "args" extra gives the fragment null arguments.
        Bundle bundle = intent.getBundleExtra("args");
        // A fragment object is built on every creation, but it is added only when
        // savedInstanceState is null.
        Fragment fragment = new SetGroupAdminFragment();
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // commitAllowingStateLoss avoids an exception if state was already saved, but the add can
        // be lost in that case. On recreation the system restores the fragment, so no new one is
        // added when savedInstanceState is present.
        if (savedInstanceState == null) {
            ft.add(com.elnoren.mobile.R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // The start is reported before super.onStart, and the start's end after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before the superclass handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
