/*
 * Search screen built on BaseSearchActivity that passes the entered text to one cached
 * CourseClassWindowSearchFragment. The fragment gets the "classInfos" parcelable list from the
 * launching intent. onCreate sets the search type and turns off auto search before base setup, and
 * the other lifecycle overrides wrap their super calls with NBS instrumentation hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

/**
 *
 *功能：班级窗口--》搜索
 */

@NBSInstrumented
public class CourseClassWindowSearchActivity extends BaseSearchActivity {
    public CourseClassWindowSearchFragment searchFragment;

    @Override
    public Fragment createResultFragment() {
        // A raw list that is null if the intent has no "classInfos" extra; it goes into the bundle
        // as is.
        ArrayList classModels = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle args = new Bundle();
        args.putParcelableArrayList("classInfos", classModels);
        // Cached so repeated calls return the same fragment that updateSearchResult talks to.
        if (null == searchFragment) {
            searchFragment = CourseClassWindowSearchFragment.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    public void updateSearchResult(String searchText) {
        // Text entered before the fragment is attached is dropped, not queued.
        if (null != searchFragment && searchFragment.isAdded()) {
            searchFragment.search(searchText);
        }
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to NBSGestureInstrument, then dispatches normally.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onBackPressed() {
        // actionTextView is passed to ImageLoader2.hideSoftInput before the default back handling
        // runs.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Set before super.onCreate so both values are in place while the base class's onCreate
        // runs.
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return super.onKeyDown(keyCode,keyEvent);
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
