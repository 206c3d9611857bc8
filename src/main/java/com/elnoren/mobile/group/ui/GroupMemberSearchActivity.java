/*
 * Member search screen built on the topic search activity: each submitted keyword opens a
 * GroupProfileFragment for the group on the back stack, with the caller's from and fromType. The
 * latest of these fragments decides the activity's result, since finish reports under "data"
 * whether it changed the group and what its current group is.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicSearchBaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GroupMemberSearchActivity extends TopicSearchBaseActivity {

	/**
	 * Read from the "args" bundle in onCreate, with defaults of 1 and 0 when a key is missing; if
	 * there is no bundle at all, both stay 0 and group stays null.
	 */
	public int from;
	public int fromType;
	public Group group;

 public NBSTraceUnit traceUnit;

	public GroupProfileFragment profileFragment;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
 NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		// If no search was ever run, no result is set and the caller gets the default; otherwise
		// dataChanged and the group go back with RESULT_OK.
		if (profileFragment != null) {
			Intent intent = new Intent();
			
			Bundle args = new Bundle();
			args.putBoolean("dataChanged", profileFragment.isGroupChanged());
			args.putParcelable("group", profileFragment.getCurrentGroup());
			intent.putExtra("data", args);
			
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onSearchKeyword(String searchContent) {
		Bundle args = new Bundle();
		args.putInt("from", from);
		args.putInt("fromType", fromType);
		args.putString("searchContent", searchContent);
		args.putParcelable("group", group);
		// Each search adds a new fragment on top of the earlier ones and overwrites
		// profileFragment, so finish reads only the most recent one.
		profileFragment = GroupProfileFragment.newInstance(args);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, profileFragment)
				.addToBackStack(getClass().getName())
				.commitAllowingStateLoss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
 NBSTraceEngine.startTracing(getClass().getName());
		// Assigned before super.onCreate, so the value is already 12 while the base class runs its
		// own creation.
		searchType = 12;
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getBundleExtra("args");
		if (args != null) {
			group = (Group) args.getParcelable("group");
			from = args.getInt("from", 1);
			fromType = args.getInt("fromType", 0);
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
