/*
 * Shows CooperateNoteMemberFragment in a single container and hands it the launching intent's
 * extras. When the activity finishes, the fragment gets the chance to set a result first so the
 * caller can see any changes. The remaining overrides only add tracing instrumentation around the
 * default behavior.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 协作笔记成员
 */
@NBSInstrumented
public class CooperateNoteMemberActivity extends BaseActivity{
	public CooperateNoteMemberFragment memberFragment;
	public NBSTraceUnit _nbs_trace;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment);
		
		// The extras are passed as they are, so this can be null when the activity was started
		// without any.
		memberFragment = CooperateNoteMemberFragment.newInstance(getIntent().getExtras());
		// The layout comes from com.gartetor.R but the container id from com.elnoren.mobile.R.
		getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.flContainer, memberFragment).commit();

		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		if(memberFragment != null){
			memberFragment.setResultIfChanged();
		}
		super.finish();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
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
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
