/*
 * Opens the course search screen. It reads the launch Intent's "args" bundle and "mode" extra,
 * uses the preset keyword to decide whether the soft keyboard opens, and hosts a
 * MyCourseSearchFragment built from that bundle in the common single-container layout. The other
 * lifecycle overrides only bracket the superclass calls with NBS tracing and gesture hooks.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MyCourseSearchActivity extends BaseActivity{
    public String keyword;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // A missing "args" bundle is replaced by an empty one, so the mode can still be passed on;
        // keyword then stays null.
        Bundle bundle = getIntent().getBundleExtra("args");
        int mode = getIntent().getIntExtra("mode", 0);
        if (bundle != null){
            keyword = bundle.getString("key");
        }else {
            bundle = new Bundle();
        }
        bundle.putInt("mode",mode);
        // The soft input mode is set before super.onCreate and setContentView so the window
        // applies it on first layout. With no preset keyword the keyboard opens for typing; with
        // one, such as "math", it stays hidden because the fragment fills the box and searches at
        // once.
        if (StringUtils3.isEmpty(keyword)){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        // On recreation the fragment manager restores the existing fragment, so adding only when
        // there is no saved state avoids stacking a second copy in flContainer.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.elnoren.mobile.R.id.flContainer,
                            MyCourseSearchFragment.newInstance(bundle))
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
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
