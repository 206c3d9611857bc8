/*
 * Search screen for classes, built on BaseSearchActivity. The launching intent's "classInfos" list
 * goes into the arguments of a results fragment that is created once and then cached. The base
 * class's keyword searches are forwarded to that fragment only while it is attached. onCreate sets
 * the search type and turns off auto search before the base class's creation runs.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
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

// 搜索Activity
@NBSInstrumented
public class CourseGroupClassSearchActivity extends BaseSearchActivity {
    public CourseGroupClassSearchFragment classSearchFragment;

    @Override
    public Fragment createResultFragment() {
        // The list is read on every call but used only when no fragment exists yet; later calls
        // return the cached instance with its first arguments.
        Intent intent = getIntent();
        ArrayList clazzList = intent.getParcelableArrayListExtra("classInfos");
        Bundle args = new Bundle();
        args.putParcelableArrayList("classInfos", clazzList);
        if (classSearchFragment == null) {
            classSearchFragment = CourseGroupClassSearchFragment.newInstance(args);
        }
        return classSearchFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        // A keyword that arrives before the fragment is attached, or after it is removed, is
        // dropped, not queued.
        if (classSearchFragment != null && classSearchFragment.isAdded()) {
            classSearchFragment.search(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Assigned before super.onCreate, so any use of these values during the base class's
        // creation already sees them.
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard tied to actionTextView before the activity goes away.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Places NBS agent calls around the super call and adds nothing else.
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

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is reported to the NBS agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
