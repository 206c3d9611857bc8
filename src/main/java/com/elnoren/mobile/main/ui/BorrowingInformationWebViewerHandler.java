/*
 * Handles messages for BorrowingInformationWebViewer: after the base Handler's handling, code 0
 * shows a fixed toast on the viewer and reloads it with an empty URL; other codes do nothing
 * beyond the instrumentation calls around them.
 */
package com.elnoren.mobile.main.ui;

import android.os.Handler;
import android.os.Message;

import com.elnoren.android.widget.CxToast;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * ************************************************************
 * 名 称：BorrowingInformationWebViewerHandler.java 
 * 说 明：网页借阅信息Handler
 * ************************************************************
 */
@NBSInstrumented
public class BorrowingInformationWebViewerHandler extends Handler{

	final BorrowingInformationWebViewer viewer;

	public BorrowingInformationWebViewerHandler(
			BorrowingInformationWebViewer _viewer) {
		viewer = _viewer;
	}

	@Override
	public void handleMessage(Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		super.handleMessage(msg);
		if (msg.what == 0) {
			CxToast.makeText(viewer, "当前频道没有数据").show();
			// Goes through loadUrlWithTrace so the reload takes the same instrumented path as
			// loadUrlFromIntent.
			BorrowingInformationWebViewer.loadUrlWithTrace(viewer, "");
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}

	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
}
