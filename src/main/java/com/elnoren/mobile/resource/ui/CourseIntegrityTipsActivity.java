/*
 * Shows a fixed tips screen: onCreate inflates the layout, titles it with the course string and
 * makes the left button close the activity. The remaining overrides call super between NBS tracing
 * and state-monitor hooks, in the same pattern as the other activities.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CourseIntegrityTipsActivity extends BaseActivity {

	/**
	 * Per-activity trace handle used by the NBS instrumentation.
	 */
	public NBSTraceUnit _nbs_trace;

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		NBSGestureInstrument.dispatchTouchEvent( ev );
		return super.dispatchTouchEvent(ev);
	}


/**
 * Tracing starts before super.onCreate and its end is marked only after the layout and listener
 * are set up, so the whole setup is timed.
 */
@Override
public void onCreate (Bundle savedInstanceState) {
String className=this.getClass().getName();
NBSTraceEngine.startTracing(className);

super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_course_integrity_tips);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.course);
		// The left title-bar button closes the screen, and the click is wrapped in the NBS click
		// enter and exit hooks.
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
NBSActionInstrumentation.onClickEventEnter(arg0);
				finish();
NBSActionInstrumentation.onClickEventExit();
			}
		});

NBSAppInstrumentation.activityCreateEndIns();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Adds no behaviour of its own; key events go to the base activity.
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
