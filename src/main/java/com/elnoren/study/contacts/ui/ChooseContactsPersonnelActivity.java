/*
 * Hosts the personnel-choosing screen: it copies the launching intent's extras, adds fixed display
 * options and the current static selection mode, and hands that bundle to a
 * ChooseAllContactPersonnelFragment placed in the shared single-fragment layout. The lifecycle
 * overrides only bracket the superclass calls with NBS tracing hooks.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ChooseContactsPersonnelActivity extends BaseActivity {

    /**
     * Read in onCreate and stored under the "AddGroupNewMember2Activity" key, so a caller must
     * change it before the activity is created for the fragment to see the new mode.
     */
    public static int selectMode = 11;
    public static int maxSelectCount = 5;
    public NBSTraceUnit _nbs_trace;


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The gesture hook sees each touch first, then normal dispatch decides whether it was
        // consumed.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including layout inflation
        // and the fragment transaction, falls inside the trace that activityCreateEndIns closes at
        // the end.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        FragmentManager fm = getSupportFragmentManager();

        // The launching extras are reused as the fragment's arguments, so any keys the caller
        // passed reach the fragment along with the options added below.
        Bundle data = getIntent().getExtras();
        data.putInt(CommonConstants.EXTRA_SOURCE_TYPE, CommonConstants.SOURCE_CHOOSE_PERSONNEL);
        data.putInt("AddGroupNewMember2Activity", selectMode);
        data.putInt("newTeamDept", 2);
        data.putBoolean("showDeptList", true);
        data.putBoolean("showSearchHeader", true);

        // Added only on first creation; a recreated activity keeps the one the FragmentManager restored.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.ll_parent, ChooseAllContactPersonnelFragment.newInstance(data)).commit();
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
        // The state monitor is told before super.onStart, while onStop reports before
        // super.onStop, so both notifications run ahead of the framework work.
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
