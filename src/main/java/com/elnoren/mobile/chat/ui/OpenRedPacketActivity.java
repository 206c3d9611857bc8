/*
 * Full-screen host for the red-packet opening screen: onCreate places an OpenRedPacketFragment,
 * fed the intent extras, in fl_container and turns swipe-back off. The activity keeps a reference
 * to that fragment for back handling and closes without a transition animation. The remaining
 * lifecycle and touch overrides only call super between NBS timing hooks.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 打开红包Activity
 */
@NBSInstrumented
public class OpenRedPacketActivity extends BaseActivity {

	/**
	 * Fragment added in onCreate; onBackPressed gives it the first chance to handle back.
	 */
	public Fragment currentFragment;
	public NBSTraceUnit traceUnit;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// Swipe-back is switched off, so a swipe gesture cannot dismiss this screen.
		SwipeBackHelper.get(this).setSwipeBackEnabled(false);

		currentFragment = new OpenRedPacketFragment();
		currentFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.add(com.elnoren.mobile.R.id.fl_container, currentFragment)
				.commit();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public int getBaseStatusBarColor() {
		// Fixed colour handed to the base class for the status bar.
		return 0xFF999999;
	}

	@Override
	public void onBackPressed() {
		// The fragment gets first say only when it implements BackPressHandler: its returning true
		// consumes the press, while a fragment without that interface, or one returning false,
		// falls through to the default back behaviour.
		if (!(currentFragment instanceof BackPressHandler) || !((BackPressHandler) currentFragment).onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations right after finish removes the exit transition.
		overridePendingTransition(0, 0);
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
