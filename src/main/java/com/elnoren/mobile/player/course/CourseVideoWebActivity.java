/*
 * Opens a course web page in the WebAppViewerActivity shell, configured from a TestItem passed in
 * the intent. onCreate sets the screen orientation and builds WebViewerParams from that item. It
 * stores them in the viewerParams field read by createFragment and also in the intent under
 * "webViewerParams", both before super.onCreate runs. The other overrides wrap lifecycle callbacks
 * and touch dispatch with NBS tracing calls around the superclass behaviour.
 */
package com.elnoren.mobile.player.course;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CourseVideoWebActivity extends WebAppViewerActivity {
	public TestItem testItem;
	public NBSTraceUnit traceUnit;
	/**
	 * 重写该方法创建WebAppViewerFragment对象
	 */
	@Override
	public WebAppViewerFragment createFragment() {
		// viewerParams has already been filled in by onCreate before super.onCreate, so the
		// fragment gets the TestItem-derived settings.
		return WebAppViewerFragment.newInstance(viewerParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		// The intent must carry a TestItem under "testItem"; the next line dereferences it without
		// a check.
		testItem = (TestItem) getIntent().getParcelableExtra("testItem");
		// Orientation 1 locks portrait; any other value locks landscape.
		if (testItem.getOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		String url = testItem.getUrl();
		viewerParams = new WebViewerParams();
		viewerParams.setUrl(url);
		// Toolbar type 0 gives client tool 0; any other value gives 1. The toolbar type itself is
		// passed through unchanged.
		if (testItem.getToolbarType() == 0) {
			viewerParams.setUseClientTool(0);
		} else {
			viewerParams.setUseClientTool(1);
		}
		viewerParams.setToolbarType(testItem.getToolbarType());
		// Put into the intent before super.onCreate, so it is already there when the base class's
		// onCreate runs.
		getIntent().putExtra("webViewerParams", viewerParams);

		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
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
