/*
 * Hosts one TopicCheckListFragment, built from the launching intent's extras, in the flContainer
 * frame, and lets that fragment handle back presses before the activity does. launch starts the
 * activity from any context, and the creation, touch and lifecycle callbacks report to the NBS
 * instrumentation agent around their super calls.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
public class TopicCheckListActivity extends BaseActivity {
    public TopicCheckListFragment checkListFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Copies args into the intent extras; a non-Activity context gets FLAG_ACTIVITY_NEW_TASK
     * because Android needs a task to start an activity from outside one.
     */
    public static void launch(Context context, Bundle args) {
        Intent intent = new Intent(context, TopicCheckListActivity.class);
        intent.putExtras(args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_topic_check_list);
        // After a configuration change or a process restore, the FragmentManager brings back the
        // previous fragment in flContainer. A new fragment is therefore created and committed only
        // when none is found, so a second list is not stacked on top of the restored one.
        checkListFragment = (TopicCheckListFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (checkListFragment == null) {
            checkListFragment = TopicCheckListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, checkListFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onBackPressed() {
        // If the fragment's onBackPressed returns true, it has handled the press itself and the
        // activity stays open; false lets the default back behaviour run.
        if (checkListFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override calls the NBS agent around super so the agent can record the
        // timing of the transition.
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
