/*
 * Shows the attendance settings screen, whose two rows open the Wi-Fi reminder screen and the
 * auto-punch screen, and manages a red-dot badge on it. In onCreate the layout is inflated first,
 * then initViews reads the incoming flag, picks the badge's visibility from two OfficePrefs flags
 * and may schedule a delayed RedDotEvent on the default EventBus, then the click listeners are
 * bound. The boolean extra under ATTENDANCE_RULES_KEY is read from the launching intent and
 * forwarded unchanged to the auto-punch screen. Pausing hides the badge and stores the popup flag
 * as true, so later launches keep it hidden.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.elnoren.pickerview.TimePickerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class RemindSettingActivity extends BaseActivity implements TimePickerView.OnTimeSelectListener {

    /**
     * The same key names the extra read from this screen's intent and the extra put on the intent
     * to AutoPunchSettingActivity.
     */
    public static final String ATTENDANCE_RULES_KEY = "attendanceRules";

    /**
     * Set in initViews from the launching intent, false when the extra is absent, and passed on
     * only when the auto-punch row is tapped.
     */
    public boolean attendanceRules;
    /**
     * Assigned in initViews; onPause dereferences it, so initViews must have run in onCreate
     * before any pause.
     */
    public ImageView redDotIv;

    /**
     * Posts RedDotEvent(true) on the default bus; only subscribers registered at that moment
     * receive it.
     */
    public static void postRefreshEvent() {
        EventBus.getDefault().post(new RedDotEvent(true));
    }

    private void onBackClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onTimeSelect(Date date, View v) {

    }

    public final Context getContext() {
        return this;
    }

    /**
     * Must run after setContentView, because each findViewById here is dereferenced at once.
     */
    public final void bindClickListeners() {
        findViewById(R.id.btnLeft).setOnClickListener(this::onBackClick);
        findViewById(R.id.remindSettingLayout).setOnClickListener(this::onRemindSettingClick);
        findViewById(R.id.autoPunchSettingLayout).setOnClickListener(this::onAutoPunchSettingClick);
    }

    private void onRemindSettingClick(View v) {
        Intent intent = new Intent(getContext(), WiFiRemindActivity.class);
        startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onAutoPunchSettingClick(View v) {
        Intent intent = new Intent(getContext(), AutoPunchSettingActivity.class);
        intent.putExtra(ATTENDANCE_RULES_KEY, attendanceRules);
        startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void initViews() {
        Intent data = getIntent();
        attendanceRules = data.getBooleanExtra(ATTENDANCE_RULES_KEY, false);
        redDotIv = findViewById(R.id.redDotIv);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.setting));
        // The badge shows only when both flags are false: auto-punch false and popup false gives
        // VISIBLE, while auto-punch false and popup true gives GONE.
        if (OfficePrefs.isAutoPunchRedDot(this)) {
            redDotIv.setVisibility(View.GONE);
        } else {
            redDotIv.setVisibility(OfficePrefs.isPopupWindowRedDot(getApplicationContext()) ? View.GONE : View.VISIBLE);
        }
        scheduleRefreshEvent();
    }

    // Posts the red dot event with a short delay unless it has already been read
    public final void scheduleRefreshEvent(){
        if(!OfficePrefs.isAutoPunchRedDot(this)){
            // The Handler is bound to the calling thread's looper, the main thread when called
            // from onCreate, so the event is posted there 500 ms later.
            new Handler().postDelayed(() -> postRefreshEvent(), 500);
        }
    }

    /**
     * Hands each touch to the gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public NBSTraceUnit _nbs_trace;
    

    /**
     * setContentView has to come before initViews and bindClickListeners, since both look up views
     * in the inflated layout.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_settings);
        initViews();
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Storing the popup flag as true makes the else branch in initViews choose GONE on every later
     * launch.
     */
    @Override
    public void onPause() {
        super.onPause();
        redDotIv.setVisibility(View.GONE);
        OfficePrefs.setPopupWindowRedDot(getContext(), true);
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
