/*
 * Runs a search screen whose results come from a TeacherUnitFragment built for the course passed
 * in the intent. createResultFragment creates that fragment on first call, with the course and a
 * from value of 1. updateSearchResult forwards text to the fragment's onSearch once the fragment
 * is attached. onCreate reads the intent fields before super.onCreate, and only afterwards touches
 * keywordEditText, actionTextView and historyFragment. Lifecycle and touch overrides wrap the
 * superclass calls in NBS instrumentation, as in TeacherUnitActivity.
 */
package com.elnoren.mobile.course.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 章节内容列表页搜索界面
 */
@NBSInstrumented
public class TeacherUnitSearchActivity extends BaseSearchActivity {
    /**
     * Created at most once by createResultFragment and returned again on later calls.
     */
    public TeacherUnitFragment fragment;
    /**
     * Read from the intent in onCreate and placed into the fragment's arguments under "course".
     */
    public Course course;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        // A repeated call returns the same instance. Its arguments keep the course value captured
        // on the first call.
        if (fragment == null) {
            fragment = new TeacherUnitFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("course", course);
            // The fragment receives from set to 1, whereas TeacherUnitActivity passes the
            // launching intent's extras unchanged.
            bundle.putInt("from", 1);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void updateSearchResult(String text) {
        // Text that arrives before the fragment exists or is attached is dropped, not queued.
        if(fragment != null && fragment.isAdded()){
            fragment.onSearch(text);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden through ImageLoader2 before the default back handling runs.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Auto-search is turned off, and searchType and course are set, before super.onCreate
        // runs. searchType defaults to 31 when the intent has no such extra.
        setAutoSearch(false);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("searchType", 31);
        course = intent.getParcelableExtra("course");
        super.onCreate(savedInstanceState);
        // The hint comes from the search_clazz string, and typed text is drawn in grey #999999.
        keywordEditText.setHint(getString(R.string.search_clazz));
        keywordEditText.setTextColor(Color.parseColor("#999999"));
        // The click handler runs searchCurrentText inside NBS click instrumentation. The button is
        // then set to GONE.
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                searchCurrentText();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionTextView.setVisibility(View.GONE);
        // Turns on the history fragment's delete-dialog flag.
        historyFragment.setShowDeleteDialog(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no key handling of its own; every key goes to the superclass.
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
