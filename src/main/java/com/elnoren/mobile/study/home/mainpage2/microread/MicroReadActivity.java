/*
 * Screen that hosts a single MainPageMicroReadFragment built with Params(0) under a toolbar titled
 * from string_home_recommend. onCreate sets the layout, then initView wires the toolbar, then init
 * fills the container; that order matters because init uses the toolbar field. Each lifecycle
 * override wraps the super call in NBS instrumentation begin and end calls, and every touch goes
 * through NBSGestureInstrument before normal dispatch. The toolbar's left action acts as back.
 */
package com.elnoren.mobile.study.home.mainpage2.microread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MicroReadActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    private CToolbar toolbar;

    /**
     * A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added; an Activity context starts the screen in its own task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MicroReadActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
			NBSGestureInstrument.dispatchTouchEvent(event);
			return super.dispatchTouchEvent(event);
		}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after init, so layout inflation and
		// fragment setup fall inside the traced span.
		NBSTraceEngine.startTracing(this.getClass().getName());

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_micro_read);
        initView();
        init();
	NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();


    }

    @Override
    protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
    }

    @Override
    protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

    }

    /**
     * Must run before init, which sets the title on this toolbar.
     */
    private void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(this);
    }

    private void init() {
        toolbar.setTitle(R.string.string_home_recommend);
        // Replacing the container, rather than adding to it, leaves a single fragment of this kind
        // in the container.
        MainPageMicroReadFragment fragment = MainPageMicroReadFragment.newInstance(new MainPageMicroReadFragment.Params(0));
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved, at the cost of the transaction not being kept in that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
