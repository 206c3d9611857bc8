/*
 * Hosts the download-center editor fragment and hands it the launching intent's extras as its
 * arguments. Back presses go to that fragment first. The lifecycle overrides wrap their super
 * calls in begin and end calls to the NBS instrumentation agent, which brackets each phase for
 * tracing.
 */
package com.elnoren.mobile.downloadcenter.ui;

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

@NBSInstrumented
public class DownloadCenterEditorActivity extends BaseActivity {

    public DownloadCenterEditorFragment editorFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture is recorded before normal dispatch, so it is captured even when a child view
        // consumes the event.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // If the fragment returns false, finish() runs and control still falls through to
        // super.onBackPressed(). If it returns true, the method returns early. With no fragment,
        // only the default handling runs. The shown fragment always returns false and has already
        // finished the activity itself.
        DownloadCenterEditorFragment fragment = this.editorFragment;
        if (fragment != null && !fragment.onBackPressed()) {
            finish();
        } else if (fragment != null) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
// Tracing starts before super.onCreate and ends only after the fragment transaction is committed,
// so the trace covers the whole setup.
NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);
        // The fragment gets the whole extras Bundle and reads its task list from the "lists" key.
        editorFragment = DownloadCenterEditorFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, editorFragment).commit();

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
    public  void onStart() {
// The state monitor is told about the start before the superclass runs, and about the stop before
// super.onStop.
NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public  void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());

        super.onStop();
    }
}
