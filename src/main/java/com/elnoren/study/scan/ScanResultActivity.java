/*
 * Shows the scan result text, passed in the launching Intent's "result" extra, in a text view
 * under a toolbar whose left action goes back. onCreate must run first: it inflates the layout and
 * sets the toolbar and resultView fields that the back handler and the view rely on. Each
 * lifecycle override wraps the superclass call in NBS tracing calls that mark when creation,
 * start, resume and restart begin or end, and it reports start and stop to the NBS state monitor.
 */
package com.elnoren.study.scan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 扫描结果展示页面
 */
@NBSInstrumented
public class ScanResultActivity extends BaseActivity {

    public TextView resultView;
    public CToolbar toolbar;
    public NBSTraceUnit _nbs_trace;

    /**
     * Click handler for the toolbar's left action; the enter and exit calls bracket onBackPressed
     * so the traced click spans the back navigation.
     */
    private void onBackClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the NBS gesture recorder before normal dispatch, and the result
        // returned is the superclass's alone.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        // A missing extra gives null, and setText then shows an empty view.
        final String result = getIntent().getStringExtra("result");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan_result);
        toolbar.getLeftAction().setOnClickListener(v -> onBackClick(v));
        resultView = findViewById(R.id.tv_result);
        resultView.setText(result);
        // Called last so the traced creation period covers layout inflation and view binding.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
        // The monitor is told before the superclass stops the activity, mirroring onStart, which
        // reports before super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

}
