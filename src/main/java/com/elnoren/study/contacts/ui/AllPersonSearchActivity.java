/*
 * Runs a person search screen on top of the shared choice-capable search activity. It supplies the
 * hint text and a SearchPersonFragment that receives the launch extras. It then forwards each
 * trimmed keyword to the result fragment. onCreate turns on auto search and sets the search type
 * before the base class sets up the screen.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;

@NBSInstrumented
public class AllPersonSearchActivity extends SwipeBackSearchForChoiceModelActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public String getHintText() {
        // Launches marked FROM_FINDING get the finding hint; any other or missing KEY_FROM value
        // gets the general search hint.
        int k = getIntent().getIntExtra(CommonConstants.KEY_FROM, 0);
        String hintText;
        if (k == CommonConstants.FROM_FINDING) {
            hintText = getString(R.string.elnoren_finding);
        } else {
            hintText = getString(com.elnoren.study.contacts.R.string.elnoren_finding_hint);
        }
        return hintText;
    }

    @Override
    public SearchPresenter createChoiceFragment() {
        // The intent extras are passed on as they are, or an empty Bundle when there are none, so
        // the fragment always has arguments.
        Bundle arguments = getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        SearchPersonFragment f = new SearchPersonFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void notifySearchKeyword(String content) {
        // Keywords arriving before a result fragment exists are dropped. content must not be null,
        // because it is trimmed before the call. For example, "  Li " reaches the fragment as
        // "Li".
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(content.trim());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Auto search and searchType 4 are set before super.onCreate, so they are in place while
        // the base class sets up the search.
        setAutoSearch(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
