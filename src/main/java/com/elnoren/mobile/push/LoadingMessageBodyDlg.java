/*
 * An activity that opens a push message. It reads a MessageProfile from the "pushMessage" intent
 * extra, hands it to a MessageActionHandler, and finishes once the handler reports the message as
 * opened. The touch and lifecycle overrides wrap the normal Android calls with NBS instrumentation
 * hooks.
 */
package com.elnoren.mobile.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageActionHandler;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LoadingMessageBodyDlg extends DefaultActivity {

	public MessageProfile messageProfile;
	public NBSTraceUnit traceUnit;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch event is reported to the gesture instrument first and then dispatched
		// normally; the method returns the result of the normal dispatch.
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and activityCreateEndIns runs last, so the traced
		// span covers the whole creation.
		NBSTraceEngine.startTracing(this.getClass().getName());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_message_body_dlg);
		Intent intent = getIntent();
		// getSerializableExtra returns null when the extra is absent; the cast keeps that null,
		// and it is passed on to openMessage as is.
		messageProfile = (MessageProfile) intent
				.getSerializableExtra("pushMessage");

		MessageActionHandler openMessageHandler = new MessageActionHandler(this);
		// The listener is set before openMessage, so even an immediate report that the message
		// opened finishes this activity.
		openMessageHandler
				.setListener(new MessageActionHandler.OpenMessageListener() {

					@Override
					public void onMessageOpened() {
						finish();
					}
				});
		openMessageHandler.openMessage(messageProfile);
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
