/*
 * Settings screen holding two punch-time setting layouts, one set up for the start of work with
 * auto punch on and one for the end of work with auto punch off. A boolean intent extra tells both
 * layouts whether attendance rules exist. onCreate sets the layout, configures both views and
 * wires the back button, and the remaining overrides add tracing hooks around the normal
 * lifecycle.
 */
package com.elnoren.mobile.office;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.widget.PunchTimeSettingLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AutoPunchSettingActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Intent extra key; when it is absent the layouts are told there are no attendance rules.
     */
    public static final String ATTENDANCE_RULES_KEY = "attendanceRules";

    private void onBackClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void setupListeners() {
        findViewById(R.id.btnLeft).setOnClickListener(this::onBackClick);
    }

    /**
     * Each setter returns the layout, so the calls chain; only the at-work layout gets auto punch
     * enabled.
     */
    public final void initViews() {
        boolean attendanceRules = getIntent().getBooleanExtra(ATTENDANCE_RULES_KEY, false);

        PunchTimeSettingLayout hourSettingLayout = findViewById(R.id.punchCardLayout);
        PunchTimeSettingLayout afterWorkSettingLayout = findViewById(R.id.punchAfterWorkLayout);

        TextView titleTv = findViewById(R.id.tvTitle);
        titleTv.setText(getResources().getString(R.string.setting));

        hourSettingLayout
                .setHasAttendanceRules(attendanceRules)
                .setAutoPunchCard(true)
                .setAtWorkMode();

        afterWorkSettingLayout
                .setHasAttendanceRules(attendanceRules)
                .setAutoPunchCard(false)
                .setOffWorkMode();
    }

    /**
     * The content view must be set before initViews, because it looks views up by id.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autopunch_settings);

        initViews();
        setupListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only delegates; the lifecycle overrides below wrap the super call with tracing begin and end
     * hooks.
     */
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

    /**
     * Hands each touch to gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
