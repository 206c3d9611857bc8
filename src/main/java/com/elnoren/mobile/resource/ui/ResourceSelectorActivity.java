/*
 * Hosts a ResourceSelectorFragment in the flContainer view of a shared layout, built from the args
 * bundle extra of the launching Intent. When the activity is recreated it reuses the fragment the
 * FragmentManager restored instead of adding a second one. Back presses go to that fragment so it
 * can close with RESULT_CANCELED, and the NBS calls add tracing around the usual lifecycle steps.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ResourceSelectorActivity extends BaseActivity {

    public ResourceSelectorFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The isAdded check uses default back handling while the fragment exists but is not yet
        // attached, such as after the add transaction is committed but before it has run, since
        // commit is asynchronous.
        if (fragment != null && fragment.isAdded()) {
            fragment.goBack(RESULT_CANCELED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout is set before the fragment lookup and add because both depend on the
        // flContainer view id.
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.from(this).setSwipeBackEnabled(false);
        if (savedInstanceState != null) {
            // When the activity is recreated, the FragmentManager has already re-added the earlier
            // fragment, so it is fetched here rather than built again.
            fragment = (ResourceSelectorFragment) getSupportFragmentManager()
                    .findFragmentById(com.elnoren.mobile.R.id.flContainer);
        }
        if (fragment == null) {
            // A missing args extra is passed to newInstance as null.
            fragment = ResourceSelectorFragment.newInstance(getIntent().getBundleExtra("args"));
            // A new fragment is added only when none was restored after a configuration
            // change.
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.flContainer, fragment)
                    .commit();
        }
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
