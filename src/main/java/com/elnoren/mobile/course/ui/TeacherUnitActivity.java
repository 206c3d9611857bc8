/*
 * Hosts one TeacherUnitFragment in the common single-container layout and hands it the launching
 * intent's extras as its arguments. When the activity is recreated, it reuses the fragment already
 * restored in the container rather than adding a second one. Each lifecycle override calls the
 * superclass between NBS instrumentation calls, and touch events are reported to
 * NBSGestureInstrument before normal dispatch.
 */
package com.elnoren.mobile.course.ui;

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
 * 章节内容列表
 */
@NBSInstrumented
public class TeacherUnitActivity extends BaseActivity {

    /**
     * Holds either the fragment restored into flContainer or a new one created in onCreate.
     */
    public TeacherUnitFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end of
        // this method, so the fragment setup falls inside it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // The extras may be null if the intent carried none; they are passed to the fragment
        // unchanged.
        Bundle bundle = getIntent().getExtras();

        // Only a recreated activity can already have a fragment in the container. The layout comes
        // from the library R, while the container ID comes from the mobile R.
        if (savedInstanceState != null) {
            fragment = (TeacherUnitFragment) getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        }
        if (fragment == null) {
            fragment = new TeacherUnitFragment();
            fragment.setArguments(bundle);
            // The fragment is added only when no restored instance exists in the container.
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no key handling of its own; every key goes to the superclass.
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
