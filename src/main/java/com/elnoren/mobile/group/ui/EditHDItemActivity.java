/*
 * Hosts a single EditHDItemFragment in R.id.fragment_container, built from the launching intent's
 * extras, and lets that fragment handle back presses before the activity does. Lifecycle methods
 * are wrapped with tracing and gesture instrumentation calls.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class EditHDItemActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Kept so onBackPressed can reach the fragment; onCreate sets it on each creation, either from
     * the fragment manager or as a new instance.
     */
    public EditHDItemFragment fragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is reported to gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by container id instead of being built again.
        if (savedInstanceState != null) {
            fragment = (EditHDItemFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            fragment = EditHDItemFragment.newInstance(getIntent().getExtras());
            // The fragment is added only on first creation; after recreation the saved
            // fragment is restored and reused.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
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

    @Override
    public void onBackPressed() {
        // A true return from the fragment means it consumed the back press, so the activity stays
        // open; with a null fragment or a false return, default back handling follows.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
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
}
