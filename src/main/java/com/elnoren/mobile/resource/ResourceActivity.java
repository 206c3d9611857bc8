/*
 * Hosts one ResourceHubFragment in its container and passes it the launching intent's extras. It
 * sends back presses and swipe-back gestures to that fragment first, so the screen closes only
 * when the fragment has nothing to go back to. Lifecycle and touch callbacks are wrapped with NBS
 * instrumentation hooks, and each creation logs an event through MobclickAgent.
 */
package com.elnoren.mobile.resource;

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
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class ResourceActivity extends BaseActivity {
    /**
     * Reads resourceHubFragment through getHubFragment when a gesture arrives, so it relies on
     * onCreate having assigned that field before any swipe is checked.
     */
    public com.elnoren.library.app.swipeback.SwipeInterceptor swipeBackListener = new com.elnoren.library.app.swipeback.SwipeInterceptor() {
        // while the hub fragment can still go back, the swipe gesture is taken over
        @Override
        public boolean shouldIntercept() {
            return getHubFragment(ResourceActivity.this).hasPrevious();
        }
    };
    public ResourceHubFragment resourceHubFragment;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass work falls inside the trace.
        // activityCreateEndIns at the end of onCreate closes it.
        NBSTraceEngine.startTracing(getClass().getName());
        // Runs on every onCreate, including recreation after a restore, so each recreation logs
        // the event again.
        MobclickAgent.onEvent(this, "openCollectList");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        com.elnoren.library.app.swipeback.SwipeBackHelper.of(this).setInterceptor(swipeBackListener);
        // Intent extras go to the fragment unchanged, so it receives the same arguments this
        // activity was started with.
        // After a restore the existing fragment is kept; a new one is added only when none was
        // restored.
        resourceHubFragment = (ResourceHubFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (resourceHubFragment == null) {
            resourceHubFragment = ResourceHubFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, resourceHubFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Passes keys through unchanged, because back handling lives in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment handled the press, and the activity's default back
        // action, usually finishing, is skipped.
        if (resourceHubFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    public static ResourceHubFragment getHubFragment(ResourceActivity activity) {
        return activity.resourceHubFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture instrument sees every touch before normal dispatch, and the result still
        // comes from the superclass.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStart() {
        // Each begin or notify call runs before the matching super call and each end call after
        // it, so the measurement spans the superclass work.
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
}
