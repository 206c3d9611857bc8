/*
 * Hosts one Fragment named by the "class" extra. onCreate creates it by reflection, gives it the
 * optional "data" bundle as arguments, and adds it to fl_container. Unlike
 * ContainerFragmentActivity, it looks up no restored fragment and has no back handling of its own,
 * so back behaviour comes from DefaultFragmentActivity.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 容器活动表示
 */
@NBSInstrumented
public class ContainerFragmentActivity2 extends DefaultFragmentActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the touch with NBSGestureInstrument before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation, including layout inflation,
        // lies between startTracing and activityCreateEndIns.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        String clazz = getIntent().getStringExtra("class");
        try {
            // A new instance is created and added on every onCreate call. The class needs a public
            // no-argument constructor, and a null or unknown name, or a class that is not a
            // Fragment, throws into the catch.
            Fragment fragment = (Fragment) Class.forName(clazz).newInstance();
            Bundle bundle = getIntent().getBundleExtra("data");
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            // The fragment goes into fl_container from the mobile R class, while the layout comes
            // from the gartetor R class, so that layout must contain that id.
            getSupportFragmentManager().beginTransaction()
                    .add(com.elnoren.mobile.R.id.fl_container, fragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            // Errors are only printed, and the activity then shows an empty container.
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
