/*
 * Routes MSG_RELOAD to the fragment's loadConversations on the looper of the thread that built
 * this handler. That is how loadConversations retries itself 500 ms later and how person-loaded
 * events start a reload. Other message codes are ignored, and the NBS calls surround each message.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ConversationListEditHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    final ConversationListEditFragment fragment;

    public ConversationListEditHandler(final ConversationListEditFragment fragment) {
        nbsHandler = new NBSRunnableInspect();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case ConversationListEditFragment.MSG_RELOAD:
                fragment.loadConversations();
                break;
            default:
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
