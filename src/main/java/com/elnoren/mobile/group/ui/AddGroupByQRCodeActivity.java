/*
 * Shows the scan-to-join-group screen by hosting an AddGroupByQRCodeFragment in a fragment
 * container. The scanned text arrives as the "CaptureIsbn" intent extra and is copied unchanged
 * into the fragment's arguments under the same key. The fragment then decodes that text and
 * validates it with the server. The remaining overrides wrap lifecycle steps in tracing calls and
 * otherwise defer to BaseActivity.
 */
package com.elnoren.mobile.group.ui;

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
 * 扫码加入群
 * 
 */
@NBSInstrumented
public class AddGroupByQRCodeActivity extends BaseActivity{

	public NBSTraceUnit traceUnit;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends on the last line, so the traced span
		// covers layout inflation and fragment setup.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		Bundle args = new Bundle();
		// The extra may be absent, giving null; the fragment treats a null or blank value as a
		// scan error and shows a toast rather than failing here.
		String captureIsbn = getIntent().getStringExtra("CaptureIsbn");
		args.putString("CaptureIsbn", captureIsbn);
		Fragment fragment = new AddGroupByQRCodeFragment();
		fragment.setArguments(args);
		// commitAllowingStateLoss lets the add go ahead even after state has been saved. It runs
		// only on a fresh create, so a recreated activity keeps the fragment the system restored.
		if (savedInstanceState == null) {
			// The container id comes from the com.elnoren.mobile R class while the layout comes
			// from com.gartetor.R, so activity_fragment_container must hold fl_container for the
			// add to work.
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
