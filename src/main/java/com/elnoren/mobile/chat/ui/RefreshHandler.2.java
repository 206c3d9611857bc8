package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Delivers the delayed refresh check to the fragment on the thread it was created on.
 */
@NBSInstrumented
public class RefreshHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    final GroupMsgUnReadersRemindFragment fragment;

    public RefreshHandler(final GroupMsgUnReadersRemindFragment fragment) {
        super();
        nbsHandler = new NBSRunnableInspect();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // This value must equal GroupMsgUnReadersRemindFragment.REQUEST_REFRESH, and any other
        // message is ignored.
        if (msg.what == 0xfe44) {
            fragment.updateEmptyState();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
