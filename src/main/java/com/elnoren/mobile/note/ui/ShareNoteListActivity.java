/*
 * Shows the shared note list by hosting a single ShareNoteListFragment in the fra_main container
 * and passing it the launching intent's extras as arguments. Beyond that, it only forwards
 * lifecycle, touch and click events to the NBS instrumentation hooks around the default handling.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 共享笔记列表页
 */
@NBSInstrumented
public class ShareNoteListActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_note_list);
        injectViews();

        // Null when the intent carries no extras; the fragment then receives null arguments.
        Bundle args = getIntent().getExtras();

        // A new fragment is built on every creation, but it is only used when the container is
        // still empty.
        Fragment fragment = new ShareNoteListFragment();
        fragment.setArguments(args);

        // Added only when the container holds no fragment yet; after re-creation the restored one is
        // kept. The commit allows state loss, so it cannot throw if state has already been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.fra_main) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fra_main, fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Empty; it is called right after setContentView, so any view lookups placed here would find
     * the inflated layout.
     */
    public final void injectViews() {

    }

    @Override
    public void onClick(View v) {
        // The click is only recorded as an enter and exit with the instrumentation; nothing else
        // reacts to it.
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are reported to the gesture instrumentation first, then dispatched normally.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call with instrumentation hooks keyed by the
        // class name; onStop only reports the stop before calling super.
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
