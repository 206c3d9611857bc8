/*
 * Shows a two-step reading guide over the screen: tapping the menu layer hides it and shows the
 * top-mark layer, and tapping that layer records through ProgressStore that the guide has been
 * seen, then closes. Closing, including with the back key, finishes with no transition animation.
 */
package com.elnoren.reader.epub;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.reader.R;
import com.elnoren.reader.util.ProgressStore;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GuideActivity extends AppCompatActivity {
    public LinearLayout topMarkContainer;
    public LinearLayout menuContainer;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_activity_guide);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    public final void initViews(){
        topMarkContainer = findViewById(R.id.topMarkContainer);
        menuContainer = findViewById(R.id.menuContainer);

        // Each layer has its own click handler; the layout decides which layer is visible first.
        menuContainer.setOnClickListener(this::onMenuClick);
        topMarkContainer.setOnClickListener(this::onTopMarkClick);
    }
    /**
     * Only this path marks the guide as shown; leaving from the first step with back does not mark
     * it, so the guide can appear again.
     */
    private void onTopMarkClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        ProgressStore.markGuideShown(this);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Moves to the second step; nothing here shows the menu layer again.
     */
    private void onMenuClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        menuContainer.setVisibility(View.GONE);
        topMarkContainer.setVisibility(View.VISIBLE);
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Calling overridePendingTransition(0, 0) right after finish removes the exit animation, so
     * the overlay disappears at once.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add instrumentation calls around the superclass calls.
     */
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
