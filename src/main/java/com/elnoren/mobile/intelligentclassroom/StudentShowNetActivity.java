/*
 * Shows a blocking one-button dialog over the shared launch layout. Confirming it closes the float
 * overlay through FloatWindowManager and finishes this activity.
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
public class StudentShowNetActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.with(this).setSwipeBackEnabled(false);
        // Built in onCreate, so every new instance shows the dialog again.
        showTeacherMismatchDialog();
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

    public final void showTeacherMismatchDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(R.string.common_dialog_title);
        dialog.addMessage(R.string.ic_network_teacher_not_same);
        // Non-cancelable with a single button, so confirming is the only way out and it always
        // closes the overlay.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialog_down_course_chapter, (d, i) -> {
            onConfirmExit(d, i);
        });
        dialog.show();
    }

    private void onConfirmExit(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Uses the application context, so if this call creates the manager it holds no reference
        // to this activity; closeFloatView does nothing when no overlay is showing.
        FloatWindowManager.getInstance(getApplicationContext()).closeFloatView();
        finish();
    }
}
