/*
 * Shows error text as a toast on the owning activity when a message with what 300 arrives, and
 * ignores every other code. Each message is wrapped in instrumentation pre-run and post-run calls.
 */
package com.elnoren.pathserver;

import android.os.Handler;
import android.os.Message;

import com.elnoren.android.widget.CxToast;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ErrorToastHandler extends Handler{
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	final PathRequestActivity activity;
	public ErrorToastHandler(final PathRequestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		if (msg.what == 300) {
			// The sender must put a String in obj, because it is cast directly here.
			final String errorMessage = (String)msg.obj;
			CxToast.makeText(this.activity, errorMessage).show();
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}
}
