/*
 * Demo screen that connects a CustomKeyBoardView to an EditText through a KeyBoardController and
 * lets a toggle view show or hide the keyboard. onCreate sets the layout, builds the controller
 * and shows the keyboard at once, which is why keyBoardVisible starts true. Each tap on the toggle
 * calls the opposite controller method and then flips the flag. The lifecycle and touch overrides
 * only wrap the superclass calls in instrumentation hooks.
 */
package com.elnoren.lib_calculator;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MainActivity extends AppCompatActivity {
    /**
     * Must match the controller's state; only the click listener changes it, so showing or hiding
     * through the controller elsewhere would make the next tap repeat the current state instead of
     * toggling.
     */
    public boolean keyBoardVisible = true;
    public KeyBoardController keyBoardController;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the matching end call is the last statement,
        // so it brackets the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_activity_main);
        // Must come after setContentView, because initKeyBoard looks up views that exist only once
        // the layout is inflated.
        initKeyBoard();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public final void initKeyBoard() {

        // The layout must declare these ids with these view types; otherwise the casts throw
        // during onCreate.
        CustomKeyBoardView kvKeyBoard = (CustomKeyBoardView) findViewById(R.id.kv_keyboard);
        TextView showKeyBoard = (TextView) findViewById(R.id.showKeyBoard);
        EditText editText = (EditText) findViewById(R.id.editText);
        keyBoardController = new KeyBoardController(kvKeyBoard, editText);
        // Shown immediately so the visible keyboard agrees with keyBoardVisible starting as true.
        keyBoardController.showKeyBoard();


        showKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);

                if (keyBoardVisible) {
                    keyBoardController.hideKeyBoard();
                } else {
                    keyBoardController.showKeyBoard();
                }

                // The flag is flipped after the call, so at the top of each tap it still describes
                // the state before that tap.
                keyBoardVisible = !keyBoardVisible;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    public final void initData() {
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

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
    public class KeyBoardBridge{
        @JavascriptInterface
        public void showKeyBoard(){

        }
    }
}
