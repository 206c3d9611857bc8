/*
 * Shows a VR fragment under a title bar: onCreate sets the layout, then initView binds the title
 * and back button, reads the "args" bundle from the intent and hands it to a new VrFragment in the
 * container. Touch events go to an optional listener before normal dispatch, and the lifecycle
 * overrides only wrap super calls with instrumentation.
 */
package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class VrActivity extends DefaultFragmentActivity {
	/**
	 * Set through setTouchListener; while null, no touches are forwarded.
	 */
	public OnTouchListener touchListener;

	public void setTouchListener(OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		if (this.touchListener != null) {
			// The listener's return value is ignored, so it can observe touches but never consume
			// them, and dispatch always continues to super.
			this.touchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public TextView titleView;
	public Button leftButton;

	public final void initView() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton = (Button) findViewById(R.id.btnLeft);
		// Placeholder title, which stays when no args bundle was passed.
		titleView.setText("vr");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				VrActivity.this.finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		Bundle bundle = getIntent().getBundleExtra("args");
		// Without the bundle the method stops here, leaving the title as "vr" and the container
		// empty.
		if (bundle == null) {
			return;
		}

		String title = bundle.getString("title");
		if (StringUtils3.isBlank(title)) {
			// A blank title falls back to the default text.
			title = "vr展示";
		}
		titleView.setText(title);

		Fragment fragment = new VrFragment();
		// The whole intent bundle, title included, becomes the fragment's arguments.
		fragment.setArguments(bundle);

		// Adds only when the container holds no fragment, so a restored fragment is kept. State loss is
		// tolerated so a commit after the state is saved does not throw.
		if (getSupportFragmentManager().findFragmentById(R.id.flContainer) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(bundle);
		// The layout must be set before initView, whose findViewById calls would otherwise find no
		// views.
		setContentView(R.layout.activity_vr_view);

		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates to super, so key handling is unchanged.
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


    public NBSTraceUnit _nbs_trace;

	public interface OnTouchListener {
		boolean onTouch(MotionEvent event);
	}
}
