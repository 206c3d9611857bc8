/*
 * Search screen for the user's courses, built on BaseSearchActivity with auto-search turned on and
 * searchType 28. The result page is one MyCourseHubFragment, created lazily with arguments that
 * include the mode from the Intent. Each search text is forwarded to it while it is added.
 * onCreate sets the fields the base class uses before calling super, then styles the views that
 * the base class provides.
 */
package com.elnoren.mobile.course.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MyCourseSearchActivity extends BaseSearchActivity {

    private MyCourseHubFragment hubFragment;
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // searchType, auto-search and mode are set before super.onCreate. container,
        // actionTextView and historyFragment are used only after it.
        searchType = 28;
        setAutoSearch(true);

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, mode is 0, and that value is passed on to the result fragment.
            mode = intent.getIntExtra("mode", 0);
        }
        super.onCreate(savedInstanceState);
        container.setBackgroundColor(getResources().getColor(R.color.bg_color_f5f6f8));
        actionTextView.setText(getString(com.elnoren.mobile.R.string.comment_serarch));
        actionTextView.setTextColor(Color.parseColor("#999999"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                searchCurrentText();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The action text is styled and given a search listener but then hidden, so in this class
        // only the keyboard search path is visible.
        actionTextView.setVisibility(View.GONE);

        historyFragment.setShowDeleteDialog(true);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard first, so it does not stay open after leaving the screen.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }

    @Override
    public Fragment createResultFragment() {
        // The hub is built once and reused, so every call returns the same instance that
        // updateSearchResult targets. Its bundle carries "from" 1, "toolBar" 2 and the Intent
        // mode.
        if (hubFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("toolBar", 2);
            bundle.putInt("mode", mode);
            hubFragment = MyCourseHubFragment.newInstance(bundle);
        }
        return hubFragment;
    }

    @Override
    public void updateSearchResult(String text) {
        // Text is forwarded only while the hub is attached, and any search that arrives before
        // then is dropped.
        if (hubFragment != null && hubFragment.isAdded()) {
            hubFragment.searchCourses(text);
        }
    }
}
