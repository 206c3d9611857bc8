/*
 * Runs a note search screen in choice mode whose result list is a NoteBatchEditFragment, set up as
 * search type 5 with automatic search before the base activity is created. It closes itself at
 * once when started without intent extras. Every lifecycle and touch override wraps the base call
 * with the NBS tracing agent's begin and end hooks. isSupported tells AttachmentSupportCheck
 * callers that attachments are allowed here.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import attachment2.AttachmentSupportCheck;
import chat.listener2.SearchPresenter;
import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteBatchEditSearchActivity extends SwipeBackSearchForChoiceModelActivity implements AttachmentSupportCheck {
    public NBSTraceUnit traceUnit;

    @Override
    public SearchPresenter createChoiceFragment() {
        // Supplies the base search activity with its result fragment, a new instance on each call.
        return new NoteBatchEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // 笔记内搜索
        searchType = 5;
        setAutoSearch(true);//点击搜索时能够自动搜索
        // Both settings are assigned before super.onCreate so they are already in place while the
        // base activity builds itself.
        super.onCreate(savedInstanceState);
        // With no extras the activity finishes immediately; activityCreateEndIns is called on both
        // paths so the trace opened at the top is always closed.
        if (getIntent().getExtras() == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to the gesture instrument before normal dispatch; the return value is
        // the base class's.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }


    @Override
    public boolean isSupported() {
        return true;
    }
}
