/*
 * Hosts a GroupMemberFragment in fl_container and passes it the "args" bundle from the launching
 * intent. onCreate looks the fragment up first, so after a recreation the fragment restored by the
 * fragment manager is reused instead of a second one being added. Only a newly created fragment
 * receives the arguments. Back presses reach the fragment through onChildBackPressed, which relies
 * on onCreate having set fragment. The other overrides add tracing hooks around the lifecycle.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GroupMemberActivity extends DefaultFragmentActivity {

	public GroupMemberFragment fragment;
	public NBSTraceUnit traceUnit;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// The fragment is told first and the default handling still runs afterwards, so the
		// fragment cannot cancel the back navigation.
		fragment.onChildBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		Bundle args = getIntent().getBundleExtra("args");
		fragment = (GroupMemberFragment) getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_container);
		if (fragment == null) {
			fragment = new GroupMemberFragment();
			fragment.setArguments(args);
			// commitAllowingStateLoss lets the add go through even if state has already been
			// saved.
			getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.fl_container, fragment).commitAllowingStateLoss();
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
  com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
 }

 @Override
 public void onResume() {
  NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
  super.onResume();
  com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
 }

 @Override
 public void onStart() {
  NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
  super.onStart();
  com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
 }

 @Override
 public void onStop() {
  NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
  super.onStop();
 }
}
