/*
 * Shows one chat message full screen in a text box with emoji spans, and closes on a short tap.
 * onCreate sets the layout, initView finds the text box and the root, and initData fills the box
 * from the "MessageText" extra and keeps the soft keyboard from opening. dispatchTouchEvent closes
 * the screen on any press shorter than 500 ms, and a click on the root layout closes it too. The
 * other lifecycle overrides only wrap the base calls with tracing.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Method;

@NBSInstrumented
public class ChatMessageBigTextActivity extends BaseActivity implements View.OnClickListener {
    public EditText messageEdit;
    public RelativeLayout rootLayout;
    public String messageText = "";
    /**
     * Time of the last ACTION_DOWN, read on the next up or cancel.
     */
    public long touchDownTime;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatmessagebigtext);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        // Example: down at 1000 ms and up at 1300 ms is 300 ms, under 500, so the screen finishes;
        // a press held 500 ms or more leaves it open. The event still goes on to the base in both
        // cases.
        if (ev.getAction() == ev.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        } else if (ev.getAction() == ev.ACTION_CANCEL || ev.getAction() == ev.ACTION_UP) {
            if (System.currentTimeMillis() - touchDownTime < 500) {
                finish();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void initData() {
        // getExtras() must not be null; a missing key gives empty text.
        messageText = getIntent().getExtras().getString("MessageText", "");
        Spannable span = SmileUtils.getSmiledText(this, messageText, 0);
        messageEdit.setText(span);
        // Uses messageEdit found in initView, which is why onCreate calls initView before
        // initData.
        disableSoftInput();
    }

    public final void initView() {
        messageEdit = (EditText) findViewById(R.id.tv_mess_text);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_relativeview);
        rootLayout.setOnClickListener(this);
    }

    /**
     * 不让消息框弹出输入法
     */
    public void disableSoftInput() {
        try {
            // Looks up setShowSoftInputOnFocus by reflection and turns it off; any failure is
            // swallowed, and the text is still shown with the default keyboard behavior.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(messageEdit, false);
        } catch (Exception e) {

        }
    }


    @Override
    public void onClick(View pView) {
        NBSActionInstrumentation.onClickEventEnter(pView);
        int id = pView.getId();
        if (id == R.id.rl_relativeview) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
