/*
 * Search screen for picking notice receivers. It supplies SelGroupReceiverFragment as the choice
 * list and turns on auto-search with search type 2 before the base onCreate runs. It then reads
 * the "selectedListGroup" extra and hides the right button when the screen is in choice mode and
 * that flag is set. The remaining overrides keep the base lifecycle and touch handling and add NBS
 * tracing calls around them.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchPresenter;

/**
 * 通知选择接收者(搜索)
 */
@NBSInstrumented
public class SelGroupSearchActivity extends SwipeBackSearchForChoiceModelActivity {
    public NBSTraceUnit traceUnit;
    /**
     * Taken from the "selectedListGroup" extra; it stays false when the intent has no extras or
     * lacks that key.
     */
    public boolean selectedListGroup = false;

    /**
     * 加载自定义的选择列表
     */
    @Override
    public SearchPresenter createChoiceFragment() {
        return new SelGroupReceiverFragment();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is first reported to the gesture tracker; dispatch and its return value are
        // left to the base class unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Both settings are assigned before super.onCreate, so they are already in place while the
        // base class builds the screen.
        setAutoSearch(true);
        searchType = 2;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedListGroup = bundle.getBoolean("selectedListGroup", false);
        }
        // The right button is hidden only when both the inherited choiceModel flag and
        // selectedListGroup are true; in every other case it keeps the state the base class gave
        // it.
        if (choiceModel && selectedListGroup) {
            rightButton.setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with NBS begin/end calls so that step
        // can be timed; none of them changes what the base class does.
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
        // The stop is reported to the application state monitor before the base onStop, mirroring
        // the start report in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
