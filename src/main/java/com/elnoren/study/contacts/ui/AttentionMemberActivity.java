/*
 * Hosts AttentionMemberFragment in the ll_parent container of the shared fragment layout and
 * passes it the launch extras as its arguments. The lifecycle and touch overrides add NBS tracing
 * around the normal callbacks.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AttentionMemberActivity extends BaseActivity {
	public NBSTraceUnit traceUnit;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Passes each touch event to the NBS gesture recorder before dispatching it normally.
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts an NBS trace that activityCreateEndIns closes once the fragment has been added.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_for_fragment);

		// The extras may be null, and the fragment then gets null arguments.
		Bundle bundle = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = new AttentionMemberFragment();
        f.setArguments(bundle);
        // The fragment is added only on a fresh create; after the system recreates the
        // activity, the fragment manager restores the one that is already there.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.ll_parent, f).commit();
        }
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		// Reports the start to the NBS state monitor before the framework's onStart, and signals
		// the end afterwards.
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
		// The stop is reported to the NBS monitor before the framework's onStop runs.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
