/*
 * Hosts a ChapterDownloadFragment in a shared fragment layout, passing it the launch Intent's
 * extras, and routes the back key to that fragment first. Every lifecycle callback is wrapped in
 * NBS instrumentation calls. Tracing starts before super.onCreate and is closed by
 * activityCreateEndIns at its end, while start, stop, restart and resume are reported around their
 * super calls.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 单章下载选择页面
 */

@NBSInstrumented
public class ChapterDownloadActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;


    /**
     * Kept so onBackPressed can ask the fragment first. onCreate sets it either from the restored
     * fragment or from a new one.
     */
    public ChapterDownloadFragment chapterFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (chapterFragment != null) {
            // A true result means the fragment handled back itself, so the activity is not closed.
            if (chapterFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Missing extras become an empty Bundle so newInstance never receives null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Fragment restored = getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        // After recreation the fragment manager has already restored the old fragment into the
        // container. Reusing it keeps its state and avoids stacking a second copy. It must be
        // reassigned here, or chapterFragment would stay null and back presses would skip the
        // fragment.
        if (savedInstanceState != null && restored instanceof ChapterDownloadFragment) {
            chapterFragment = (ChapterDownloadFragment) restored;
        } else {
            chapterFragment = ChapterDownloadFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(com.elnoren.mobile.R.id.flContainer, chapterFragment)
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
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
