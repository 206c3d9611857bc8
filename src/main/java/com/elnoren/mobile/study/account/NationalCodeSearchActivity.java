/*
 * Search screen for dialing codes, built on BaseSearchActivity. It creates one
 * NationalCodeSearchFragment, giving it the launching intent's extras (the "nationalCodes" list)
 * as arguments, and forwards each search key to that fragment. The lifecycle overrides only add
 * tracing around the super calls.
 */
package com.elnoren.mobile.study.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 国家区号搜索页面
 */
@NBSInstrumented
public class NationalCodeSearchActivity extends BaseSearchActivity {
    /**
     * Cached so that createResultFragment returns the same instance and updateSearchResult reaches
     * the fragment actually shown.
     */
    public NationalCodeSearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        // Created on the first call only; later calls reuse it.
        if (searchFragment == null) {
            Bundle bundle = getIntent().getExtras();
            searchFragment = new NationalCodeSearchFragment();
            searchFragment.setArguments(bundle);
        }
        return searchFragment;
    }

    @Override
    public void updateSearchResult(String key) {
        // Keys that arrive before the fragment exists are dropped.
        if (searchFragment != null) {
            searchFragment.search(key);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Assigned before super.onCreate so the value is already set while the base class's
        // creation runs.
        searchType = 41;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Instrumentation hooks wrap the super call on restart, resume and start; stop notifies the
     * state monitor before calling super.
     */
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
