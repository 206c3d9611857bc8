/*
 * A small activity that shows a text message from the "message" intent extra and closes when its
 * OK button is pressed, with the swipe-back helper turned off. Lifecycle, click and touch methods
 * wrap the normal Android behaviour with NBS instrumentation calls.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class PushNotificationActivity extends BaseActivity {

	public TextView messageView;
	public Button okButton;
	public NBSTraceUnit traceUnit;

	/**
	 * Must run after setContentView, since both views are looked up in the inflated
	 * push_notification layout; the button does nothing but finish the activity.
	 */
	public final void initViews() {
		messageView = (TextView) findViewById(R.id.tvContent);
		okButton = (Button) findViewById(R.id.btnOk);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The enter and exit calls bracket finish, so the click is recorded as one event.
				NBSActionInstrumentation.onClickEventEnter(view);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_notification);
		// Turns off the swipe-back helper for this activity before the views are set up.
		SwipeBackHelper.get(this).setEnable(false);
		initViews();
		String message = getIntent().getStringExtra("message");
		// A missing extra leaves the text view with whatever the layout defines instead of
		// clearing it.
		if (null != message) {
			messageView.setText(message);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// onRestart and onResume call a begin hook before super and an end hook after it, so the
		// measured span includes the framework work.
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
} // end class PushNotificationActivity
