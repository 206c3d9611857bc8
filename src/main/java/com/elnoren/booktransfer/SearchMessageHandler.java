/*
 * Turns the two search messages into view updates on the owning WifiSendActivity. It runs on the
 * looper of the thread that created it (the UI thread, via onCreate), so timer threads can post
 * here instead of touching views themselves.
 */
package com.elnoren.booktransfer;

import android.os.Handler;
import android.os.Message;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class SearchMessageHandler extends Handler {
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	final WifiSendActivity activity;

	public SearchMessageHandler(WifiSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The instrumentation hooks bracket the dispatch. Any other what value matches no case, so
		// only the hooks run.
		NBSRunnableInstrumentation.preRunMethod(this);
		switch (msg.what) {
		case TransferConstants.MSG_SHOW_DEVICES:
			activity.showWifiDevList2();
			break;
		case TransferConstants.MSG_SEARCH_STATUS:
			activity.wifiStatusText.setText(R.string.search_wifi);
			break;
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}
}
