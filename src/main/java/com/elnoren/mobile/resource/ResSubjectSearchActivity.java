/*
 * Plugs a ResSubjectSearchFragment into BaseSearchActivity as the result screen, seeds it with the
 * keyword typed so far and forwards later keywords to it. searchType is fixed before the base
 * onCreate runs, and swipe-back is turned off afterwards. The lifecycle and touch overrides wrap
 * the base calls with the NBS agent hooks.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ResSubjectSearchActivity extends BaseSearchActivity {

    public ResSubjectSearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Builds the fragment once and returns the cached instance on later calls. Its "keyword"
     * argument is the trimmed text of keywordEditText at the moment of the first call.
     */
    @Override
    public Fragment createResultFragment() {
        if (searchFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keywordEditText.getText().toString().trim());
            searchFragment = ResSubjectSearchFragment.newInstance(bundle);
        }

        return searchFragment;
    }

    /**
     * Keywords that arrive before the fragment exists, or while it is not added to the activity,
     * are dropped and never reach search.
     */
    @Override
    public void updateSearchResult(String keyword) {
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.search(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Assigned before super.onCreate, so the value is already in place while
        // BaseSearchActivity's onCreate runs.
        searchType = 26;
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so swipe-back stays disabled for this screen whatever the base
        // setup chose.
        SwipeBackHelper.from(this).setSwipeBackEnabled(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is handed to the agent's gesture hook first, and the base class alone
        // decides the returned result.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
