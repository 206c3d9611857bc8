/*
 * Runs a group search screen on top of a shared search activity base, showing results in one
 * lazily built GroupOnLineFragment. The base asks createResultFragment for the result view and
 * calls updateSearchResult with new keywords, which are forwarded to that fragment while it is
 * still usable. onCreate reads intent extras to choose toolbar and search bar visibility and sets
 * up, then hides, the action text. The lifecycle overrides wrap each superclass call with
 * performance tracing hooks.
 */
package com.elnoren.mobile.resource.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragment;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GroupOnLineSearchActivity extends BaseSearchActivity {
    public GroupOnLineFragment groupFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Static entry point used by the click listener in onCreate to run the base class search on
     * the current text.
     */
    public static void invokeSearch(GroupOnLineSearchActivity groupOnLineSearchActivity) {
        groupOnLineSearchActivity.searchCurrentText();
    }

    @Override
    public Fragment createResultFragment() {
        // Built only once, so later calls return the same fragment. Its "from" and "keyword"
        // arguments reflect the edit box at the first call, e.g. "  hiking " is stored as
        // "hiking".
        if (this.groupFragment == null) {
            Bundle arg = new Bundle();
            arg.putInt("from", 1);
            arg.putString("keyword", this.keywordEditText.getText().toString().trim());
            this.groupFragment = GroupOnLineFragment.newInstance(arg);
        }
        return this.groupFragment;
    }

    @Override
    public void updateSearchResult(String keyWord) {
        DefaultFragment defaultFragment = this.groupFragment;
        // Skips the forward when no fragment exists yet or it is detached or finishing, so early
        // or late keyword updates are dropped instead of reaching an unusable fragment.
        if (defaultFragment != null && !defaultFragment.isDetachedOrFinishing()) {
            this.groupFragment.search(keyWord);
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
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own creation steps.
        this.searchType = 2;
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        Bundle data = getIntent().getExtras();
        // With no extras, neither visibility is touched and the views keep whatever state the base
        // layout gives them.
        if (data != null) {
            int toolBar = data.getInt("showToolBar", 0);
            int search = data.getInt("showSearchView", 0);
            // Only the exact value 1 shows the toolbar; a missing key reads as 0 and hides it.
            if (toolBar == 1) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
            // A value of 1 hides the search bar and gives the toolbar a fixed title instead; any
            // other value, including a missing key, keeps the search bar visible.
            if (search == 1) {
                this.searchBar.setVisibility(View.GONE);
                toolbar.setTitle("小组广场");
            } else {
                this.searchBar.setVisibility(View.VISIBLE);
            }
        }
        this.actionTextView.setText(getString(R.string.comment_serarch));
        this.actionTextView.setTextColor(Color.parseColor("#999999"));
        // The listener is attached even though the view is hidden just below, so it only fires if
        // something makes the view visible again.
        this.actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                GroupOnLineSearchActivity.invokeSearch(GroupOnLineSearchActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.actionTextView.setVisibility(View.GONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the superclass call with begin and end tracing hooks so
        // the time spent in the base implementation is measured.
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
