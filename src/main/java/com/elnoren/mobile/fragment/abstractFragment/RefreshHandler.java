/*
 * Handles the messages that the grid fragment's onPostExecute sends after a load that ends on page
 * 1, and reports the outcome through the owner's load state callback. Message 2 marks success and
 * lets the next page-1 load attach the load state view again. Message 1 marks failure, and the
 * network is checked when the message is handled so the failure text can say whether the network
 * is missing.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.os.Handler;
import android.os.Message;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

/**
 * Shows the load result of the first page in the fragment's load state view.
 */
@NBSInstrumented
public class RefreshHandler extends Handler{

	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

	final AbstractRefreshGridFragment owner;

	public RefreshHandler(final AbstractRefreshGridFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		super.handleMessage(msg);
		switch (msg.what) {
		case 2: // success
			owner.loadStateCallback.loadSuccess(
					owner.getChildFragmentManager());
			// Lets initLoadState attach the load state view again on the next page-1 load.
			owner.canLoad = true;
			break;
		case 1: // failure
			// With a network only the retry text is shown; without one the no-network text is
			// added before it.
			if (CommonUtils2.isNetworkAvailable(owner.activity)) {
				owner.loadStateCallback.loadFailed(
						owner.getString(R.string.retry_load), 0);
			} else {
				owner.loadStateCallback.loadFailed(
						owner.getString(com.gartetor.R.string.message_no_network) + "\n"
								+ owner.getString(R.string.retry_load), 0);
			}
			break;
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}

}
