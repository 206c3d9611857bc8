/*
 * Hosts a FolderChooserHubFragment in the fl_container layout slot, which does the folder
 * choosing; the activity mostly forwards navigation to it. The fragment is built from the
 * launching intent's extras only when the fragment manager does not already hold one. Back presses
 * and swipe-back gestures are offered to the fragment first, so it can step back through its own
 * levels before the activity closes. Lifecycle callbacks wrap the superclass calls with NBS
 * tracing hooks, and onDestroy clears the FolderChooser callback before teardown.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ResourceFolderChooserActivity extends BaseActivity implements SwipeBackCallback {

    /**
     * Assigned in onCreate; interceptSwipeBack and onBackPressed dereference it without a null
     * check, so they rely on onCreate having run first.
     */
    public FolderChooserHubFragment folderChooserFragment;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Delegates to the fragment's hasPrevious, so the answer follows whether the chooser currently
     * has an earlier level to return to.
     */
    @Override
    public boolean interceptSwipeBack() {
        return folderChooserFragment.hasPrevious();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the back press when it returns true; only a false result lets the
        // activity's default back handling close the screen.
        if (folderChooserFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing( this.getClass().getName() );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_chooser);

        // After a configuration change the fragment manager restores the earlier fragment into
        // fl_container, so looking it up first keeps a second copy from being added on top of it.
        folderChooserFragment = (FolderChooserHubFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (folderChooserFragment == null) {
            folderChooserFragment = FolderChooserHubFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, folderChooserFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        FolderChooser.clearCallback();
        super.onDestroy();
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
