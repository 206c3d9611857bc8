/*
 * Hosts one LessonMemberSwFragment in fl_container and lets that fragment decide whether back
 * closes the activity. On creation it reuses a fragment that the fragment manager restored after
 * recreation, or adds a new one that receives the intent extras as arguments. The other overrides
 * only wrap their super calls in instrumentation hooks.
 */
package com.elnoren.mobile.conferencesw;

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
public class LessonMemberSwActivity extends BaseActivity {
    /**
     * Set in initView, either to the fragment restored in the container or, when none exists, to a
     * freshly added one.
     */
    public LessonMemberSwFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_member_sw);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        if (fragment == null) {
            // After recreation the fragment manager has already re-added the old fragment, so
            // looking it up first avoids stacking a second copy.
            fragment = (LessonMemberSwFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (fragment == null) {
            fragment = new LessonMemberSwFragment();
            // The intent extras become the fragment's arguments; if the intent has no extras, the
            // fragment gets none.
            fragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost of losing it on a later restore.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        } else {
            // Shows the restored fragment explicitly, in case it was hidden before recreation.
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // The activity closes only when handleBackPressed returns true; false swallows the
            // press. With no fragment, back behaves normally.
            boolean interceptBackPressed = fragment.handleBackPressed();
            if (!interceptBackPressed) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
