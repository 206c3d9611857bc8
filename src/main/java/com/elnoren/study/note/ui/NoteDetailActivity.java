/*
 * Hosts the note detail screen. onCreate inflates the activity layout, builds a NoteDetailFragment
 * from the launching intent's extras, and adds it to the fragment container, so the fragment gets
 * whatever arguments the intent carried. The touch dispatch and most lifecycle overrides wrap the
 * superclass call with tracing-agent calls that report timings under the class name. onDestroy and
 * onKeyDown only delegate.
 */
package com.elnoren.study.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteDetailActivity extends BaseActivity {
    /**
     * Kept so code holding the activity can reach the fragment that renders the note.
     */
    public NoteDetailFragment fragment;
public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture is recorded before normal dispatch, and the superclass result is returned
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        // getExtras returns null when the intent has no extras; the fragment then finds no content
        // argument and falls back to its bundled asset text.
        fragment = NoteDetailFragment.newInstance(getIntent().getExtras());
        // The container id must exist in activity_note_detail, which is inflated just above.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
public void onRestart(){
  NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
}
@Override
public void onResume(){
  NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
    super.onResume();
    NBSAppInstrumentation.activityResumeEndIns();
}
@Override
public void onStart(){
  NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
    super.onStart();
    NBSAppInstrumentation.activityStartEndIns();
}
@Override
public void onStop(){
  NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
    super.onStop();
}
}
