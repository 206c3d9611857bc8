/*
 * Search screen built on BaseSearchActivity, with results shown by a PersonalMissionFragment.
 * createResultFragment builds that fragment once from the intent extras plus fixed keys and caches
 * it. updateSearchResult forwards each query to the fragment's keyword search, but only while the
 * fragment is added. onCreate turns off auto-search and swipe-back and configures the action text
 * view.
 */
package com.elnoren.mobile.fanya.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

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
public class PersonalMissionSearchActivity extends BaseSearchActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * Created lazily by createResultFragment and kept here, so repeated calls return the same
     * instance and updateSearchResult can reach it.
     */
    public PersonalMissionFragment fragment;


    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            // The caller's extras become the fragment's arguments with two fixed entries added:
            // from = 1 and type = 13058. These replace any values the intent carried under the
            // same keys.
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("from", 1);
            bundle.putInt("type", 13058);
            fragment = PersonalMissionFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    public void updateSearchResult(String text) {
        // A query that arrives before the fragment exists or is attached is ignored, not queued.
        if (null != fragment && fragment.isAdded()) {
            fragment.searchByKeyword(true, text);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Set before super.onCreate, so the flag is already in place while the base class sets
        // itself up.
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        actionTextView.setText(getString(R.string.comment_serarch));
        actionTextView.setTextColor(Color.parseColor("#999999"));
        // The click listener runs searchCurrentText. The view is hidden a few lines below, so the
        // listener only fires if something later makes the view visible again.
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                searchCurrentText();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionTextView.setVisibility(View.GONE);
        // Asks the base class's history fragment to show its delete dialog.
        historyFragment.setShowDeleteDialog(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
