/*
 * Shows the toasts that BorrowingInformationLoading asks for by message code, comparing msg.what
 * against that activity's emptyMessageWhat and noNetworkMessageWhat fields; any other code is
 * ignored.
 */
package com.elnoren.mobile.main.ui;

import android.os.Handler;
import android.os.Message;

import com.elnoren.android.widget.CxToast;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class BorrowingInformationLoadingHandler extends Handler {

	/**
	 * Used both as the toast context and as the source of the message codes.
	 */
	final BorrowingInformationLoading loading;

	public BorrowingInformationLoadingHandler(
			BorrowingInformationLoading _loading) {
		loading = _loading;
	}

	@Override
	public void handleMessage(Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		// The empty-result toast uses fixed text, while the no-network toast uses a string
		// resource.
		if (msg.what == BorrowingInformationLoading.getEmptyMessageWhat(loading)) {
			CxToast.makeText(loading, "相关内容为空").show();
		} else if (msg.what == BorrowingInformationLoading.getNoNetworkMessageWhat(loading)) {
			CxToast.makeText(loading, R.string.message_no_network).show();
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}

	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
}
