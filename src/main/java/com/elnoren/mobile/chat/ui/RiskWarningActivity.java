/*
 * Shows a risk warning page and reports the user's choice back to its caller. onCreate inflates
 * the layout, then initView wires the toolbar's left action and both buttons, and initData keeps
 * the webpageUrl extra. Cancel or the toolbar's left action finish without setting a result, while
 * the calls button returns RESULT_OK carrying that URL under the url key. The other overrides only
 * call super between NBS tracing hooks.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 风险警告页Activity
 */
@NBSInstrumented
public class RiskWarningActivity extends BaseActivity2 implements View.OnClickListener {
    public CToolbar toolbar;
    public Button cancelButton;
    public TextView callsButton;
    /**
     * Taken from the launching intent in initData; getStringExtra gives null when the caller sent
     * none, and that null is then returned as is.
     */
    public String webpageUrl;
    public NBSTraceUnit traceUnit;

    /**
     * Static accessor the anonymous toolbar listener uses to read the toolbar field.
     */
    public static CToolbar getToolbar(RiskWarningActivity activity) {
        return activity.toolbar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_warning);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        // Title cleared and left action made visible, so the toolbar offers just its left action,
        // which the listener below maps to finish.
        toolbar.setTitle("");
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getLeftAction().setVisibility(View.VISIBLE);
        // The listener field is assigned during construction, before onCreate runs, so it is
        // already non-null here.
        toolbar.setOnActionClickListener(toolbarActionListener);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        callsButton = (TextView) findViewById(R.id.btn_calls);
        callsButton.setOnClickListener(this);
    }

    public final void initData() {
        webpageUrl = getIntent().getStringExtra("webpageUrl");
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            // Only the left action finishes; clicks on any other toolbar action are ignored.
            if (view == getToolbar(RiskWarningActivity.this).getLeftAction()) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Compared by reference against the views saved in initView; cancel leaves the result
        // unset, which the caller receives as RESULT_CANCELED.
        if (v == cancelButton) {
            finish();
        } else if (v == callsButton) {
            Intent intent = new Intent();
            intent.putExtra("url", webpageUrl);
            // setResult must precede finish so the result is delivered along with it.
            setResult(RESULT_OK, intent);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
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
