/*
 * Hosts one TopicEditorFragment in R.id.flContainer and hands it the "args" bundle from the
 * launching intent. onCreate picks the soft keyboard mode from that bundle's inputType before the
 * window content exists. It reuses a fragment the FragmentManager has already restored instead of
 * adding a second one. Back goes to the fragment's finishWithResult with RESULT_CANCELED, and
 * finish removes the closing animation. The lifecycle methods call the tracing agent's hooks
 * around each super call.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TopicEditorActivity extends BaseActivity {

    public TopicEditorFragment fragment;

    public NBSTraceUnit _nbs_trace;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is reported to the gesture instrumentation, then dispatched normally;
        // the result is that of super.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // When a fragment exists, it ends the screen itself and the default back handling is
            // skipped.
            fragment.finishWithResult(Activity.RESULT_CANCELED, null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // The intent must carry an "args" bundle; without one, getBundleExtra returns null and the
        // getInt call below throws.
        Bundle bundle = getIntent().getBundleExtra("args");
        // An inputType of 1 opens with the keyboard hidden. Any other value, including a missing
        // key (default 0), opens with it shown. Both modes resize the window for the keyboard.
        if (bundle.getInt("inputType", 0) == 1) {
            // The soft input mode is set before super.onCreate so it is in place before the window
            // content is created.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_editor);
        SwipeBackHelper.with(this).setEnable(false);
        // After recreation the FragmentManager has already re-added the fragment, so it is looked
        // up first; adding one unconditionally would stack two editors in the container.
        fragment = (TopicEditorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment == null) {
            fragment = TopicEditorFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {

        // The begin and end hooks sit on either side of super, so the agent times the framework's
        // own restart work.
        NBSAppInstrumentation.activityRestartBeginIns(TopicEditorActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {

        NBSAppInstrumentation.activityResumeBeginIns(TopicEditorActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicEditorActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicEditorActivity.this.getClass().getName());
        super.onStop();
    }
}
