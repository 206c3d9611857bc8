/*
 * Hosts a DownloadCenterChapterFragment, built from the launch Intent's extras, inside its own
 * layout. Every lifecycle callback is wrapped in the same NBS instrumentation calls: tracing
 * starts before super.onCreate, and each exit from onCreate ends it with activityCreateEndIns.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 下载中心 章节下载页面
 */
@NBSInstrumented
public class DownloadCenterChapterActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;


    /**
     * Stays null when onCreate returns early. Back presses are not routed to it, so they use the
     * default handling.
     */
    public DownloadCenterChapterFragment downloadFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);

        Intent intent = getIntent();
        if (intent == null) {
            // The early exit still ends the create trace, so tracing stays balanced; the screen is
            // then left without a fragment.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Extras go through unchanged and may be null, so newInstance receives whatever the Intent
        // carried. A new fragment is created on every onCreate, including after recreation, and
        // replace swaps it in for whatever sits in rlContainer.
        downloadFragment = DownloadCenterChapterFragment.newInstance(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, downloadFragment).commit();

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
