/*
 * Hosts a single fragment whose class name arrives in the "fragment" intent extra, creating it
 * reflectively and giving it the intent extras as arguments. If creation fails the activity
 * finishes at once. After recreation, the fragment already in fl_container is reused instead of
 * adding another. Back presses go to the fragment first when it is a BackPressHandler, and
 * lifecycle and touch calls are reported to the NBS instrumentation around the superclass calls.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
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
public class SwipeBackFragmentContainerActivity extends BaseActivity {

    /**
     * Stays null if reflection fails, in which case onCreate finishes the activity; onBackPressed
     * reads it.
     */
    public Fragment contentFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SwipeBackFragmentContainerActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        SwipeBackHelper.get(this).setInterceptor(new SwipeBackCallback() {
            @Override
            public boolean interceptSwipeBack() {
                return false;
            }
        });
        String className = getIntent().getStringExtra("fragment");
        try {
            // A missing extra, an unknown class, a class that is not a Fragment or one without a
            // public no-argument constructor throws here; the exception is printed and
            // contentFragment stays null.
            contentFragment = (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // activityCreateEndIns is called before each of the three exits of onCreate, so the
        // instrumented create is closed on every path.
        if (contentFragment == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Every intent extra, including the "fragment" class name itself, becomes part of the
        // fragment's arguments.
        Bundle bundle = getIntent().getExtras();
        contentFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the previous fragment into
        // fl_container; adding the new instance too would stack two fragments there, so the new
        // instance is dropped and the restored one kept.
        Fragment restored = fragmentManager.findFragmentById(R.id.fl_container);
        if (restored != null) {
            contentFragment = restored;
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_container, contentFragment);
        transaction.commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the press by returning true; otherwise the default back handling
        // runs.
        if (contentFragment instanceof BackPressHandler && ((BackPressHandler) contentFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SwipeBackFragmentContainerActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SwipeBackFragmentContainerActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SwipeBackFragmentContainerActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SwipeBackFragmentContainerActivity.this.getClass().getName());
        super.onStop();
    }
}
