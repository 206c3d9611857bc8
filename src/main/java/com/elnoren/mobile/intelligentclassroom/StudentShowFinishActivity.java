/*
 * Shows a blocking two-button confirmation over the shared launch layout. The positive button
 * closes the float overlay through FloatWindowManager, and the negative one shrinks the overlay to
 * its compact size. Both buttons dismiss the dialog and finish this activity.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class StudentShowFinishActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.with(this).setSwipeBackEnabled(false);
        // The dialog is built in onCreate, so every new instance asks again.
        showFinishDialog();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void showFinishDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.ic_show_finish3);
        // Non-cancelable, so the activity ends only through one of the two buttons.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, (d, i) -> {
            onCancelFinish(d, i);
        });
        dialog.setPositiveButton(R.string.mission_end, (d, i) -> {
            onEndMission(d, i);
        });
        dialog.show();
    }

    private void onEndMission(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Returns at once when no overlay is showing; otherwise removal happens 300 ms later on
        // the manager's handler, after this activity has finished.
        FloatWindowManager.getInstance(this).closeFloatView();
        finish();
    }

    private void onCancelFinish(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Restores the 35 by 80 dp size, e.g. after hideFloatView set it to zero; without a view
        // only the stored size changes.
        FloatWindowManager.getInstance(this).setCompactSize();
        finish();
    }
}
