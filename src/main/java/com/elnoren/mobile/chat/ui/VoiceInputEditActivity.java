/*
 * Shows a text editor prefilled from the "editContent" extra, opens the soft keyboard shortly
 * after creation, and returns the edited text. The close button, the send button and the back key
 * all end in finishWithResult. It always sets RESULT_OK with the current text. Only the
 * "sendVoice" flag tells the caller whether the user chose send.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class VoiceInputEditActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * These views are assigned in initView, which onCreate calls before any of them is read.
     */
    public TextView closeView;
    public EditText contentEdit;
    public TextView sendView;
    public View sendLayout;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input_edit);
        initView();
        String editContent = getIntent().getStringExtra("editContent");
        // Only non-empty content is copied, and the cursor is moved to its end, so "hello" gives a
        // selection at 5.
        if (!StringUtils3.isEmpty(editContent)) {
            contentEdit.setText(editContent);
            contentEdit.setSelection(editContent.length());
        }
        // The keyboard request is posted on the edit view with a 500 ms delay instead of being
        // made directly in onCreate.
        contentEdit.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                // The pre/suf instrumentation calls wrap the runnable's body.
                NBSRunnableInstrumentation.preRunMethod(this);
                KeyboardUtils.showSoftInput2(contentEdit);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        },500L);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void initView() {
        // Each cast assumes the layout gives this id that widget type, and a mismatch throws
        // ClassCastException during onCreate.
        closeView = (TextView) AndroidUtil.findActivityView(this, R.id.tv_close);
        contentEdit = (EditText) AndroidUtil.findActivityView(this, R.id.et_content);
        sendView = (TextView) AndroidUtil.findActivityView(this, R.id.tv_send);
        sendLayout = AndroidUtil.findActivityView(this, R.id.rl_send);
        // Only close and send get this listener; sendLayout is looked up but no listener is set on
        // it.
        closeView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    public void onKeyboardShow() {

    }

    public void onKeyboardHiden() {

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back behaves exactly like close: RESULT_OK with sendVoice false.
        finishWithResult(false);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Views are matched by identity, and any other view does nothing.
        if (v == closeView) {
            finishWithResult(false);
        } else if (v == sendView) {
            finishWithResult(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void finishWithResult(boolean sendVoice) {
        Intent data = new Intent();
        // For example, tapping send with "hi" returns sendVoice true and editContent "hi", while
        // close returns false with the same text.
        data.putExtra("sendVoice",sendVoice);
        // The text is returned on close too, so the caller receives edits even when nothing is
        // sent.
        data.putExtra("editContent",contentEdit.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call in instrumentation calls.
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
