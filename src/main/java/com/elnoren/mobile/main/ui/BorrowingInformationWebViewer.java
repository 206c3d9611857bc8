/*
 * Shows one web page inside a WebViewer, taking its address from the url Intent extra and its
 * heading from the title extra, the same keys BorrowingInformationLoading fills for a single
 * entry. Without a network it loads an empty string instead of the address. Back presses and
 * dismissOverlay step back through jsResponder's history first; the done button and a back press
 * with no history close the screen with a slide-out-bottom animation. Message code 0 sent to
 * messageHandler is handled by BorrowingInformationWebViewerHandler.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util4.CommonUtils2;
import com.elnoren.mobile.R;
import com.gartetor.ui.WebViewer;
import com.gartetor.util.SwipeBackListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

/**
 * ************************************************************
 * 名 称：BorrowingInformationWebViewer.java 
 * 说 明：网页借阅信息
 * ************************************************************
 */
@NBSInstrumented
public class BorrowingInformationWebViewer extends WebViewer {

	/**
	 * Matches the literal 0 that BorrowingInformationWebViewerHandler checks for.
	 */
	public static final int noDataWhat = 0;
	/**
	 * Set in onPause before the superclass runs and cleared in onResume before it.
	 */
	public boolean paused;
	public Handler messageHandler;
	public ImageView doneButton;
	public TextView titleView;
	public NBSTraceUnit traceUnit;

	public BorrowingInformationWebViewer() {
		super();
		messageHandler = new BorrowingInformationWebViewerHandler(this);
	}

	// Routes the load through the NBS web-load instrumentation when the target is a View.
	public static void loadUrlWithTrace(BorrowingInformationWebViewer viewer, String url) {
		// The Object casts let the instanceof check against View compile whatever the class
		// hierarchy; when the check fails, the viewer's own loadUrl is used.
		if (!((Object) viewer instanceof View)) {
			viewer.loadUrl(url);
		} else {
			NBSWebLoadInstrument.loadUrl((View) (Object) viewer, url);
		}
	}

	@Override
	public void loadUrlFromIntent() {
		String url = getIntent().getStringExtra("url");
		boolean IsInternetAvailable = CommonUtils2.isNetworkAvailable(this);
		// No network: load an empty string so the address from the Intent is never requested.
		if (!IsInternetAvailable) {
			loadUrlWithTrace(this, "");
			return;
		}
		loadUrlWithTrace(this, url);
	}

	@Override
	public void dismissOverlay() {
		// Only steps back; with no history this does nothing and the screen stays open.
		if (jsResponder.canGoBack()) {
			jsResponder.goBack();
		}
	}

	@Override
	public void applyLayout() {
		setContentView(R.layout.borrowing_information_webview);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void injectViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getIntent().getStringExtra("title"));
		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				finish();
				// The same pair of animations is used in onBackPressed, so both ways of closing
				// look alike.
				overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, R.anim.slide_out_bottom);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The superclass's view setup runs last, after the title and done button are bound.
		super.injectViews();
	}

	@Override
	public void onBackPressed() {
		if (jsResponder.canGoBack()) {
			jsResponder.goBack();
		} else {
			finish();
			overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty, R.anim.slide_out_bottom);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate so this SwipeBackListener is the detector in use; the
		// override only delegates to the default onSwipeBack.
		gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
			@Override
			public boolean onSwipeBack() {
				return super.onSwipeBack();
			}
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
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
		paused = false;
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				getClass().getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				getClass().getName());
		super.onStop();
	}

}
