/*
 * Hosts ShowNoticeFragmentNew, built from this activity's intent extras, and lets that fragment
 * decide how the back key ends the screen. Back first asks the fragment. Only when it agrees does
 * the activity hide the keyboard, return the fragment's result intent with RESULT_OK for the
 * default type, and finish. The other overrides surround the platform lifecycle and touch calls
 * with tracing marks and otherwise just call through.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoticeBodyActivity extends BaseActivity {

    /**
     * Kept so onBackPressed queries the same fragment instance that onCreate placed in the
     * container.
     */
    public ShowNoticeFragmentNew fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // A new fragment replaces the container content on each onCreate, including when the
        // activity is re-created with saved state.
        fragment = ShowNoticeFragmentNew.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // With no fragment the activity finishes without setting a result, so the caller gets the
        // platform default of RESULT_CANCELED.
        if (fragment!=null) {
            // A false answer from the fragment consumes the back press and keeps the screen open.
            if (!fragment.onBackPressed()) {
                return;
            }
            fragment.hideKeyboard7();
            // Only the default type hands back the fragment's result intent; for other types
            // nothing is set here before finishing.
            if (fragment.isDefaultType()) {
                setResult(RESULT_OK, fragment.getResultIntent());
            }
        }
        finish();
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
