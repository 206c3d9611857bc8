/*
 * Hosts a single NoteBookSelectorFragment in the container of the shared fragment layout and hands
 * it the arguments the activity was started with. Each lifecycle callback is wrapped in tracing
 * calls: the begin or state call runs before the super call and the end call after it, so each
 * measured span covers the framework's own work. Touch events are reported to the gesture tracker
 * before normal dispatch.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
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
public class NoteBookSelectorActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
@Override
    public void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Intent intent = getIntent();

        // Callers may nest the arguments under "args" or put them directly in the extras. If both
        // are absent the fragment gets a null Bundle, and its onCreateView then substitutes an
        // empty one.
        Bundle bundle = intent.getBundleExtra("args");
        if (null == bundle) {
            bundle = intent.getExtras();
        }
        NoteBookSelectorFragment selectorFragment =
                NoteBookSelectorFragment.newInstance(bundle);
        // replace removes whatever fragment already sits in flContainer, so only this selector is
        // shown there.
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, selectorFragment).commit();
        // Closes the span opened by startTracing, so creation time includes layout inflation and
        // the fragment transaction setup.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * NBS app agent code start
     **/
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * NBS app agent code start
     **/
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
