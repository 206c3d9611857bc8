/*
 * Hosts one Fragment chosen at launch. onCreate reads a class name from the "class" extra, creates
 * the fragment by reflection, attaches the optional "data" bundle as arguments, and adds it to
 * fl_container. When the activity is recreated, the fragment that the FragmentManager restored is
 * reused instead of creating another. Back presses go to that fragment first when it is a
 * DefaultFragment that says it can handle them.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragment;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ContainerFragmentActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Holds either the restored fragment or the one created in onCreate. It is null if creation
     * failed, and back then falls through to the default.
     */
    public Fragment currentFragment;
    public NBSTraceUnit traceUnit;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onBackPressed() {
        // canHandleBack decides. When it returns true, the fragment handles the press and the
        // activity stays open.
        if (currentFragment instanceof DefaultFragment && ((DefaultFragment) currentFragment).canHandleBack()) {
            ((DefaultFragment) currentFragment).onChildBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.gartetor.R.layout.activity_fragment_container);
        String clazz = getIntent().getStringExtra("class");
        try {
            // Looking up fl_container first keeps a configuration change or a process restore from
            // stacking a second copy over the restored fragment.
            currentFragment = getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_container);
            if (currentFragment == null) {
                // The class needs a public no-argument constructor. A null or unknown name, or a
                // class that is not a Fragment, throws into the catch below.
                currentFragment = (Fragment) Class.forName(clazz).newInstance();
                Bundle bundle = getIntent().getBundleExtra("data");
                if (bundle != null) {
                    currentFragment.setArguments(bundle);
                }
                getSupportFragmentManager().beginTransaction()
                        .add(com.elnoren.mobile.R.id.fl_container, currentFragment)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Failures are only printed, which leaves the activity open with an empty container.
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
