/*
 * Host screen for choosing one of the user's courses. It inflates the shared single-fragment
 * layout and builds a SelMyCoursesFragment whose arguments are this intent's extras unchanged. The
 * fragment is added to ll_parent only on first creation. Course listing, selection and the
 * returned result are all handled inside that fragment, which sets this activity's result and
 * finishes it. The other overrides delegate to the base class, wrapped in NBS tracing calls.
 */
package com.elnoren.mobile.notify.ui;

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

/**
 * [选择我的课程]
 */
@NBSInstrumented
public class SelMyCoursesActivity extends BaseActivity  {
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported to the gesture tracker before normal dispatch, whose result is
        // returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        // getExtras can be null when the caller sent no extras; whatever it returns is passed on
        // as-is as the fragment arguments.
        Bundle bundle = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        // A fragment object is built on every create, but it is attached only in the branch below,
        // so after a recreation this new instance is never used.
        Fragment fragment = new SelMyCoursesFragment();
        fragment.setArguments(bundle);
        // The fragment goes into ll_parent of the shared single-fragment layout on first creation
        // only; after a configuration change the fragment manager restores the existing one.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so leaving by back keeps whatever result the fragment set, or Android's
        // default cancelled result if it set none.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, resume and start overrides wrap their super calls in NBS begin/end calls
        // for timing; they add no behavior of their own.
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
        // The stop is reported to the application state monitor before the base onStop, pairing
        // with the start report in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
