/*
 * Hosts the schedule list screen. It places one ScheduleFragment in fl_container and lets that
 * fragment handle the back key first. The lifecycle and touch methods wrap the normal superclass
 * call with tracing hooks before or after super, and they add no other behaviour.
 */
package com.elnoren.mobile.mobileoa.schedule;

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
public class ScheduleListActivity extends BaseActivity {
    /**
     * Set in onCreate, either to the restored fragment or to a new one, so onBackPressed depends
     * on onCreate having run.
     */
    public ScheduleFragment fragment;
    public NBSTraceUnit _nbs_trace;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onBackPressed() {
        // When the fragment returns true, it has consumed the back press and the activity does not
        // run its default back handling.
        if (fragment.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation falls inside the trace.
        // It ends at activityCreateEndIns, after the fragment transaction is committed.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // The lookup works because setContentView has already created fl_container, and
        // super.onCreate restores the fragments of a recreated activity.
        fragment = (ScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Adds a new fragment only when the manager has not restored one after recreation.
        if (fragment == null) {
            fragment = ScheduleFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds nothing to the superclass key handling.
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
        // Start and stop are reported to the application state monitor before super runs, and
        // onStop sends the matching report.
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
