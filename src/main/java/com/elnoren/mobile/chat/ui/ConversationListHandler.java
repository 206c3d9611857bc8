/*
 * Dispatches messages for ConversationListFragment on the thread whose looper built this handler:
 * message 1 calls refreshList and message 2 calls the static reloadNotices with the fragment.
 * Other codes are ignored.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ConversationListHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    final ConversationListFragment fragment;

    public ConversationListHandler(final ConversationListFragment fragment) {
        nbsHandler = new NBSRunnableInspect();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Messages that arrive once the fragment is no longer added are dropped. The early return
        // still calls sufRunMethod so it stays paired with preRunMethod.
        if (!fragment.isAdded()) {
            NBSRunnableInstrumentation.sufRunMethod(this);
            return;
        }

        switch (msg.what) {
            case 1:
                fragment.refreshList();
                break;
            case 2:
                ConversationListFragment.reloadNotices(fragment);
                break;
            default:
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
