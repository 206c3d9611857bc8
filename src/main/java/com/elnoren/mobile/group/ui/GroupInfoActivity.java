/*
 * Hosts a GroupProfileFragment in a single container and, when the user goes back, returns the
 * fragment's change flag and current group to the caller. onCreate reuses the fragment that the
 * fragment manager restored after recreation, or builds a new one from the "args" bundle extra.
 * The other overrides forward to the superclass with tracing calls around them.
 */
package com.elnoren.mobile.group.ui;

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
public class GroupInfoActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Kept so onBackPressed can read the fragment's state; set in onCreate.
     */
    public GroupProfileFragment profileFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Result extras are set only when the fragment exists; otherwise the activity finishes
        // without setting a result.
        if (profileFragment != null) {
            Intent date = new Intent();
            Bundle data = new Bundle();

            // Both values are nested in a bundle stored under the "data" extra, so the caller must
            // read that bundle first.
            data.putBoolean("dataChanged", profileFragment.isGroupChanged());
            data.putParcelable("group", profileFragment.getCurrentGroup());

            date.putExtra("data", data);

            setResult(RESULT_OK, date);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // After recreation the fragment manager has already re-added the fragment, so looking it
        // up here avoids adding a second copy.
        if (savedInstanceState != null) {
            profileFragment = (GroupProfileFragment) getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        }
        // Also covers a restored state in which no fragment was found in flContainer.
        if (profileFragment == null) {
            profileFragment = GroupProfileFragment.newInstance(getIntent().getBundleExtra("args"));
            // Using replace rather than add keeps a single fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, profileFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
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
}
