/*
 * A full-screen activity that hosts one HomeGroupFragment in fragment_container and blocks
 * swipe-back. Its lifecycle callbacks wrap the super calls with NBS instrumentation calls so that
 * creation, start, resume and restart are timed. On recreation it reuses the fragment the fragment
 * manager restored instead of adding a second one.
 */
package com.elnoren.mobile.group;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class HomeGroupContainerActivity extends BaseActivity implements SwipeBackCallback {

    /**
     * After onCreate, this refers to the hosted fragment, whether it was restored or newly
     * created.
     */
    public HomeGroupFragment fragment;

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to the gesture instrumentation before normal dispatch, and returns
        // whatever the superclass dispatch returns.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is covered;
        // activityCreateEndIns at the end of the method closes that span.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // After a configuration change the fragment manager has already reattached the fragment,
        // so it is looked up by container id before anything new is made.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof HomeGroupFragment) {
            fragment = (HomeGroupFragment) restored;
        } else {
            Bundle bundle = new Bundle();
            // The new fragment gets backEnable set to true here, whereas HomeGroupHubFragment
            // creates its HomeGroupFragment without any bundle.
            bundle.putBoolean("backEnable", true);
            fragment = HomeGroupFragment.newInstance(bundle);
            // Adds a new fragment only when the fragment manager has not restored one in
            // fragment_container after a configuration change.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each begin/end pair brackets the super call so that the measured span covers exactly
        // that lifecycle step.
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
        // Stop is reported before super.onStop, and no end call follows, unlike onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }


    @Override
    public boolean interceptSwipeBack() {
        // Swipe-back is turned off for this screen: every swipe is intercepted.
        return true;
    }
}
