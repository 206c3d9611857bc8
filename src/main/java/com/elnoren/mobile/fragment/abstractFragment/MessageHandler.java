/*
 * Turns the two message codes from AbstractRefreshListFragment.onPostExecute into load state
 * updates, running on the Looper of the thread that builds the handler.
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
 * Receives the load result posted by the fragment and updates its load state view.
 */
@NBSInstrumented
public class MessageHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler;
    final AbstractRefreshListFragment fragment;

    public MessageHandler(final AbstractRefreshListFragment fragment) {
        super();
        nbsHandler = new NBSRunnableInspect();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);
        // Success dismisses the load state view through the child fragment manager and re-arms
        // needsInitialLoad, so a later initLoadStateFragment attaches it again.
        if (msg.what == fragment.successMessageWhat) {
            fragment.getLoadStateCallback(fragment).loadSuccess(fragment.getChildFragmentManager());
            fragment.setNeedsInitialLoad(fragment, true);
        } else if (msg.what == fragment.failMessageWhat) {
            if (CommonUtils2.isNetworkAvailable(fragment.getHostActivity(fragment))) {
                // The message object carries getEmptyMessage for an empty first page; when it is
                // null, as with the default getEmptyMessage, the retry text is shown.
                String text = msg.obj != null ? (String) msg.obj : fragment.getString(R.string.retry_load);
                fragment.getLoadStateCallback(fragment).loadFailed(text, 0);
            } else {
                fragment.getLoadStateCallback(fragment).loadFailed(fragment.getString(com.gartetor.R.string.message_no_network) + "\n"
                        + fragment.getString(R.string.retry_load), 0);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }


}
