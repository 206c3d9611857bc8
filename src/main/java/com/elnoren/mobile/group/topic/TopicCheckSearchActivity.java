/*
 * Search screen whose results appear in a TopicCheckListFragment that the activity creates once
 * from the launching intent's extras and then reuses. The base search activity asks for that
 * fragment through createResultFragment and pushes each query through updateSearchResult, which
 * hands the text to the same cached instance. Back presses go to the fragment first, and lifecycle
 * callbacks are wrapped in NBS instrumentation calls around the super calls.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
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
public class TopicCheckSearchActivity extends BaseSearchActivity {
    /**
     * Cached result fragment, built lazily and shared by the search, back-press and
     * result-fragment paths; null until createResultFragment first runs.
     */
    public TopicCheckListFragment listFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Builds the fragment only on the first call and then returns the cached instance, so repeated
     * calls never create a second fragment that would miss later queries.
     */
    @Override
    public Fragment createResultFragment() {
        if (listFragment == null) {
            Bundle bundle = getIntent().getExtras();
            listFragment = TopicCheckListFragment.newInstance(bundle);
        }
        return listFragment;
    }

    /**
     * Queries that arrive before createResultFragment has run are dropped rather than failing on a
     * null fragment.
     */
    @Override
    public void updateSearchResult(String searchText) {
        if (listFragment != null) {
            listFragment.searchTopics(searchText);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The fragment gets first refusal: if it reports the press as handled, the activity neither
     * closes nor forwards it to the base class.
     */
    @Override
    public void onBackPressed() {
        if (listFragment != null && listFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Assigned before super.onCreate, so the value is already in place while the base
        // activity's own onCreate runs.
        searchType = 3;
        super.onCreate(savedInstanceState);
        // swipe-back gesture is turned off on this page
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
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
