/*
 * Hosts NoticeToBeSendFragment in the fra_main container of the activity_notify_list layout. The
 * launching intent's extras are passed on as the fragment's arguments. The swipe-back gesture is
 * turned off, and every finish reports RESULT_OK to the caller. The lifecycle overrides report
 * start and end events to the tracing agent around each super call.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 待发送通知
 */

@NBSInstrumented
public class NoticeToBeSendActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the tracing agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void finish() {
        // Every close through finish returns RESULT_OK, whatever happened in the fragment, so the
        // caller cannot tell outcomes apart from the result code.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        com.elnoren.library.app.swipeback.SwipeBackPage sbh = SwipeBackHelper.get(this);
        // The swipe-back gesture is turned off for this page only.
        sbh.setSwipeBackEnabled(false);
        Fragment fragment = new NoticeToBeSendFragment();
        // The extras are forwarded as they are; when the intent has none, getExtras returns null
        // and the fragment gets no arguments.
        fragment.setArguments(getIntent().getExtras());
        // replace swaps out any fragment already in fra_main.
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    
    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call with start and end reports to the tracing
        // agent, keyed by the class name.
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
