/*
 * Course search screen built on BaseSearchActivity. onCreate copies four launch extras into fields
 * before the base setup runs, and createResultFragment passes them to a single
 * SearchMyCourseFragment as its arguments. Search text coming from the base class reaches that
 * fragment through updateSearchResult. The lifecycle and touch overrides only wrap the superclass
 * calls with NBS agent tracing hooks.
 */
package com.elnoren.mobile.resource.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.resource.SearchMyCourseFragment;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 搜索内容
 */
@NBSInstrumented
public class ResCourseSearchActivity extends BaseSearchActivity {
    /**
     * Runs the base class's search on the text currently entered; the action button listener in
     * onCreate calls this.
     */
    public static void triggerSearch(ResCourseSearchActivity activity) {
        activity.searchCurrentText();
    }

    /**
     * Launch options copied from the intent in onCreate and handed to the result fragment; the
     * defaults are 0 for from and mode, 1 for toolBar and false for filterCourse.
     */
    public int fromSource;
    public int toolBarType;
    public int mode;
    public boolean filterCourse;
    public SearchMyCourseFragment courseFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        // The fragment is created once and reused, but its arguments are rebuilt on each call so
        // they match the current field values.
        if (courseFragment == null) {
            courseFragment = SearchMyCourseFragment.newDefaultInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromSource);
        bundle.putInt("toolBar", toolBarType);
        bundle.putInt("mode", mode);
        bundle.putBoolean("filterCourse", filterCourse);
        courseFragment.setArguments(bundle);
        return courseFragment;
    }

    @Override
    public void updateSearchResult(String text) {
        // Search text is dropped while the fragment is not added to this activity, so the fragment
        // is never called before it is attached.
        if (courseFragment != null && courseFragment.isAdded()) {
            courseFragment.search(text);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // The search type, auto-search and the intent extras below are all set before
        // super.onCreate, so they are in place when the base class's onCreate runs.
        searchType = 28;
        setAutoSearch(true);
        if (getIntent() != null) {
            fromSource = getIntent().getIntExtra("from", 0);
            toolBarType = getIntent().getIntExtra("toolBar", 1);
            mode = getIntent().getIntExtra("mode", 0);
            filterCourse = getIntent().getBooleanExtra("filterCourse", false);
        }
        super.onCreate(savedInstanceState);
        // 指定第二个按钮的文字
        actionTextView.setText(getString(R.string.comment_serarch));
        actionTextView.setTextColor(Color.parseColor("#999999"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                ResCourseSearchActivity.triggerSearch(ResCourseSearchActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The button gets a search listener but is then hidden, so that listener only takes effect
        // if the button is made visible again.
        actionTextView.setVisibility(View.GONE);
        historyFragment.setShowDeleteDialog(true);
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
