/*
 * Hosts a chapter search screen on top of the shared search base activity, placing a result
 * fragment and handing it each new query string. The fragment is built lazily on first request and
 * receives the launching intent's extras as its arguments. updateSearchResult forwards text to
 * that same instance, so the base must request the fragment before it pushes any query. The
 * remaining overrides wrap the standard lifecycle and touch callbacks with performance tracing
 * calls placed before or after delegating.
 */
package com.elnoren.mobile.resource;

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

@NBSInstrumented
public class SubjectChapterSearchActivity extends BaseSearchActivity {

    /**
     * Created once by createResultFragment and reused after that; it stays null until then, so
     * updateSearchResult depends on that call having happened first.
     */
    public SubjectChapterSearchFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            fragment = new SubjectChapterSearchFragment();
            // The intent extras become the fragment's arguments, which is where the fragment later
            // reads the "subjectId" value.
            Bundle bundle = getIntent().getExtras();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void updateSearchResult(String newText) {
        fragment.filter(newText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Both values are assigned before the base onCreate runs, so they are already in place
        // during its setup.
        setAutoSearch(false);
        searchType = 43;
        super.onCreate(savedInstanceState);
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
