/*
 * Hosts one FolderShelfParentFragment in a container layout and lets it consume back presses while
 * it has earlier pages. On first creation the fragment is added; after recreation the instance the
 * framework restored is looked up in the container instead, so no second copy is added. Lifecycle
 * and touch callbacks are wrapped with NBS instrumentation calls.
 */
package com.elnoren.mobile.main.ui;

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

@Deprecated
@NBSInstrumented
public class FolderShelfParentActivity extends BaseActivity {

    /**
     * Set in onCreate before any other callback runs; onBackPressed dereferences it without a
     * check.
     */
    public FolderShelfParentFragment shelfFragment;

    public NBSTraceUnit _nbs_trace;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);

        // The layout comes from com.gartetor.R, while the container id below is read from
        // com.elnoren.mobile.R, so this layout must contain a view with that id.
        setContentView(R.layout.activity_common_fragment);

        if (savedInstanceState != null) {
            // After recreation the fragment manager has already re-attached the earlier fragment
            // to the container.
            shelfFragment = (FolderShelfParentFragment) getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        }
        // Covers both first creation and a restore that found no fragment in the container.
        if (shelfFragment == null) {
            shelfFragment = new FolderShelfParentFragment();
            // A plain commit is allowed here because onCreate runs before any state save.
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.flContainer, shelfFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onBackPressed() {
        // Back first walks the fragment's own history; the activity's default back handling runs
        // only when hasPrevious is false.
        if (shelfFragment.hasPrevious()) {
            shelfFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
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
