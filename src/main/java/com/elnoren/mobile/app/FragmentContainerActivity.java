/*
 * Hosts one fragment whose class name comes in the "fragment" intent extra: onCreate creates it by
 * reflection, hands it every intent extra as arguments and adds it to the fl_container view. Back
 * presses reach that fragment first when it implements BackPressHandler. The touch and lifecycle
 * overrides wrap the superclass calls in NBS agent tracing, and onCreate must reach
 * activityCreateEndIns on both its early-finish path and its normal path.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
@Deprecated
public class FragmentContainerActivity extends BaseActivity {

    /**
     * The hosted fragment. It is null until onCreate runs, and after a recreation it holds the
     * restored instance rather than the one just built by reflection.
     */
    public Fragment fragment;
    public NBSTraceUnit _nbs_trace;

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
    public void onBackPressed() {
        // A handler that returns true has consumed the press; false, or a fragment without the
        // interface, falls through to the default back behaviour.
        if (fragment instanceof BackPressHandler) {
            if (((BackPressHandler) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        SwipeBackHelper.get(this).setEnabled(false);

        // Class.forName throws on a null name and the cast throws for a non-Fragment class. Both
        // land in the catch below, which leaves fragment null.
        String className = getIntent().getStringExtra("fragment");
        try {
            // newInstance needs an accessible no-argument constructor; otherwise it throws and is
            // caught the same way.
            fragment = (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no fragment to show, the activity closes itself, but the create-end trace is still
        // recorded before returning.
        if (fragment == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // Added only on first creation; on recreation the framework restores the earlier
        // fragment into the container, and that one is reused.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored != null) {
            fragment = restored;
        } else {
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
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
