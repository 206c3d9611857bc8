/*
 * Routes messages to its ConversationSearchFragment: what 1 reloads the conversations, what 2
 * refreshes the adapter, and any other value is ignored. Messages that arrive after the fragment
 * is no longer added are dropped, so the fragment's state is not touched once it is detached.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ConversationSearchHandler extends Handler {
    final ConversationSearchFragment fragment;

    public ConversationSearchHandler(ConversationSearchFragment fragment) {
        this.fragment = fragment;
    }

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The early return still calls sufRunMethod, so each preRunMethod is paired with a closing
        // call on every path.
        if (!fragment.isAdded()) {
            NBSRunnableInstrumentation.sufRunMethod(this);
            return;
        }
        switch (msg.what) {
            case 1: {
                fragment.reloadConversations();
                break;
            }
            case 2: {
                fragment.notifyAdapter();
                break;
            }
            default: {
                break;
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
