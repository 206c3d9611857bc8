/*
 * An activity that receives clicked push notifications through the UmengNotifyClick helper and
 * forwards them into the app. onCreate and onNewIntent both hand the launch intent to the helper.
 * Its onMessage takes the raw message and logs it. Then, on the UI thread, it starts
 * SplashActivity with the body in the "message_body" extra and finishes. buildIntent is a separate
 * path that turns a custom message string into a MessageProfile-based intent for the current
 * account.
 */
package com.elnoren.mobile.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

@NBSInstrumented
public class UmengOffLineActivity extends Activity {

	/**
	 * Used as the log tag through getClassName; it is a plain string, so renaming the class does
	 * not update it.
	 */
	public static String className = "com.elnoren.mobile.push.UmengOffLineActivity";

	public NBSTraceUnit traceUnit;

	public static String getClassName(){
		return className;
	}

	/**
	 * Returns null when the message cannot be parsed into a profile or no intent can be built for
	 * it. Otherwise the profile gets the current account's uid before the intent is built.
	 */
	public Intent buildIntent(Context context, String title, String message, String customMessage){
		MessageProfile messageProfile = PushMessageParser.parseMessage(customMessage, true);
		if(messageProfile != null){
			messageProfile.setUid(AccountManager.getInstance().getAccount().getUid());
			Intent intent = PushMessageListener.buildMessageIntent(context, messageProfile);
			if(intent != null){
				return intent;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Created along with the activity instance, so it exists before onCreate passes it the first
	 * intent.
	 */
	public final UmengNotifyClick notifyClick = new UmengNotifyClick() {
		@Override
		public void onMessage(UMessage msg) {
			// The raw payload is turned into a string as is; only an empty result stops the
			// hand-off to the splash screen.
			final String body = msg.getRaw().toString();
			LogFacade.createWriter().debug(getClassName(), "body: " + body);

			if (!TextUtils.isEmpty(body)) {
				// runOnUiThread runs at once when already on the main thread and posts otherwise,
				// so startActivity and finish always run on the main thread.
				runOnUiThread(new Runnable() {
					public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
					@Override
					public void run() {
						NBSRunnableInstrumentation.preRunMethod(this);
						LogFacade.createWriter().info(getClassName(), body);
						if (!TextUtils.isEmpty(body)) {
							Intent intent = new Intent();
							intent.putExtra("message_body", body);
							// The splash screen receives the whole raw body, and this activity
							// then finishes, so it does not stay in the back stack behind it.
							intent.setClass(UmengOffLineActivity.this, SplashActivity.class);
							startActivity(intent);
							finish();
						}
						NBSRunnableInstrumentation.sufRunMethod(this);
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(bundle);
		setContentView(R.layout.activity_mipush);
		notifyClick.onCreate(UmengOffLineActivity.this, getIntent());
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to an instance that already exists arrive here rather than in
		// onCreate, so they are passed to the helper as well.
		notifyClick.onNewIntent(intent);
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
