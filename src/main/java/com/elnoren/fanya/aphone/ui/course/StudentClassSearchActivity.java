/*
 * Runs a search over a class's members. The Clazz is read from the intent extras, searchType is
 * fixed at 38 and auto search is turned off, all before super.onCreate. The result fragment is a
 * StudentClassFragment given the class and a from value of 1 in its arguments, and each query goes
 * to its searchStudents only while it is added. The NBS calls around lifecycle and touch events
 * are monitoring hooks that leave the behaviour unchanged.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class StudentClassSearchActivity extends BaseSearchActivity {

    /**
     * Read from the intent extras under the key class and forwarded into the fragment's arguments.
     */
    public Clazz clazz;
    public StudentClassFragment classFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        // The fragment is created once and reused, but its arguments Bundle is rebuilt with the
        // current clazz on each call.
        if (classFragment == null) {
            classFragment = new StudentClassFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putInt("from", 1);
        classFragment.setArguments(bundle);
        return classFragment;
    }

    @Override
    public void updateSearchResult(String content) {
        // Queries that arrive before the fragment is added are ignored.
        if (classFragment != null && classFragment.isAdded()) {
            classFragment.searchStudents(content);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(getClass().getName());

        searchType = 38;
        setAutoSearch(false);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        clazz = bundle.getParcelable("class");
        super.onCreate(savedInstanceState);
        // Swipe-to-go-back is turned off for this screen.
        SwipeBackHelper.get(this).setEnabled(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to the base class.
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
