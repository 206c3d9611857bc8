/*
 * Demo screen that opens a calculator dialog from KeyboardDialog.DialogBuilder when openTv is
 * tapped. It registers a listener on the CalculatorKeyboard singleton so that a confirmed result
 * appears as a toast. The listener is set in onCreate and set back to null in onDestroy. Without
 * that, the singleton would keep the anonymous listener, and the activity it captures, after the
 * screen is gone. The remaining lifecycle and touch overrides only wrap the superclass calls in
 * instrumentation hooks.
 */
package com.elnoren.lib_calculator;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class OpenCalculatorActivity extends AppCompatActivity {
    //使用自定义的基础键盘的弹窗
    public KeyboardDialog dialog;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_activity_open_calculator);
        findViewById(R.id.openTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showCalculator();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /*
         * 为了方便模拟结果，在此设置了结果的回调。
         */
        CalculatorKeyboard.getInstance().setListener(new CalculatorKeyboard.KeyListener() {
            // Receives the text sent by the keypad's confirm key and shows it in a short toast
            // built from the application context.
            @Override
            public void onTextChanged(String result) {
                Toast.makeText(getApplicationContext(), "结果为:" + result, Toast.LENGTH_SHORT).show();
            }

            // Left empty, so results delivered through this callback have no visible effect on
            // this screen.
            @Override
            public void onResultReady(String result) {

            }
        });

        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void showCalculator() {
        // Every tap builds and shows a new dialog; it is not stored in the dialog field, which is
        // the only dialog that dismissDialog checks.
        new KeyboardDialog.DialogBuilder(OpenCalculatorActivity.this).create().show();
    }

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
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    public final void dismissDialog(){
        // The null check covers the case where no dialog has been assigned, and isShowing avoids
        // dismissing one that is already closed.
        if (dialog!=null&& dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before super.onDestroy so that the singleton stops referring to
        // this destroyed activity.
        CalculatorKeyboard.getInstance().setListener(null);
        super.onDestroy();
    }
}
