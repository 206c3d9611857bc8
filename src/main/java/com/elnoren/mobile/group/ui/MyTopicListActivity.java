/*
 * Hosts a MyTopicListFragment built from the launching intent's "args" bundle and, on back, hands
 * the fragment's changed and deleted topic lists to the caller. The other lifecycle overrides only
 * wrap the superclass calls with NBS instrumentation. Tracing starts at the top of onCreate and is
 * closed at its end.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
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

/**
 * 帖子列表
 */
@NBSInstrumented
public class MyTopicListActivity extends BaseActivity {
    public MyTopicListFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {

        // If no fragment exists, the activity finishes without setting a result, so the caller
        // gets the default cancelled result.
        if (fragment != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Both lists go in as Serializable under these keys inside an "args" bundle, the same
            // shape used to start the screen.
            bundle.putSerializable("changedTopicList", fragment.getUpdatedTopics());
            bundle.putSerializable("deletedTopicList", fragment.getDeletedTopics());
            intent.putExtra("args", bundle);

            setResult(Activity.RESULT_OK, intent);
        }
        // finish() is called directly instead of super.onBackPressed(), so the result set above is
        // delivered on every back press.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        fragment = MyTopicListFragment.newInstance(getIntent().getBundleExtra("args"));
        // Committed during onCreate, before any state is saved, so a plain commit() is used here.
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, fragment).commit();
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
        // The state monitor is told before the superclass runs, both here and in onStop.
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
