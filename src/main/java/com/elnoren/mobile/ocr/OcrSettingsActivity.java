/*
 * Settings screen with one switch for automatic line wrapping in OCR text. onCreate reads the
 * stored value through OcrSettings, shows it on the switch, and only then attaches the change
 * listener. Each later toggle writes the new value back straight away, and the toolbar's left
 * action closes the screen.
 */
package com.elnoren.mobile.ocr;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ocr.settings.OcrSettings;

/**
 * OCR 设置
 */
@NBSInstrumented
public class OcrSettingsActivity extends BaseActivity {

    /**
     * Mirrors the stored auto-wrap setting. It is read once in onCreate and written back on every
     * change.
     */
    public Switch warpSwitch;
    public CToolbar toolbar;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        toolbar.setOnActionClickListener(toolbarListener);
        warpSwitch = findViewById(R.id.switch_warp);
        // The switch is checked before the listener is attached, so the initial value is not
        // written back to storage.
        boolean warp = OcrSettings.isAutoWrap(this);
        warpSwitch.setChecked(warp);
        warpSwitch.setOnCheckedChangeListener(checkedListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only the left toolbar action is handled. It finishes the screen, and other actions are
     * ignored.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    /**
     * Persists each change immediately, with no save step. Leaving the screen by any route keeps
     * the last switch position.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OcrSettings.setAutoWrap(OcrSettingsActivity.this, isChecked);
        }
    };

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
