/*
 * Search screen that puts a ResourceFragment into BaseSearchActivity's result area and hands each
 * search key to it. The fragment is created lazily the first time createResultFragment runs and is
 * reused after that, so updateSearchResult silently ignores keys that arrive before then. Each
 * lifecycle callback is wrapped with networkbench instrumentation calls placed before and after
 * the super call, so the measurement covers the base class work.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ResourceSearchActivity extends BaseSearchActivity {

    /**
     * Shared by createResultFragment, which fills it, and updateSearchResult, which reads it.
     */
    public ResourceFragment resourceFragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public Fragment createResultFragment() {
        // Creating the fragment only once keeps repeated calls returning the same instance; the
        // "from" argument is set to 1.
        if (resourceFragment == null) {
            Bundle args = new Bundle();
            args.putInt("from", 1);
            resourceFragment = ResourceFragment.newInstance(args);
        }

        return resourceFragment;
    }

    @Override
    public void updateSearchResult(String key) {
        // While no fragment exists yet, the key is dropped rather than stored for later.
        if (this.resourceFragment != null) {
            this.resourceFragment.search(key);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture instrument sees every touch before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any creation work, and activityCreateEndIns closes it after the
        // view changes below.
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Assigned before super.onCreate, so the value 14 is already in place during the base
        // class setup.
        this.searchType = 14;
        super.onCreate(savedInstanceState);
        // The second action text view is hidden. It exists only once
        // super.onCreate has run.
        this.actionTextView.setVisibility(View.GONE);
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
        // The start is reported to the state monitor before super.onStart, and the stop before
        // super.onStop.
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
