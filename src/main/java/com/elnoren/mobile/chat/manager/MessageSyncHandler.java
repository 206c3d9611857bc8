/*
 * Runs each MSG_REFRESH message on the looper it is built with, which ChatFileManager sets to the
 * main looper, by calling syncFiles on its manager; that call only queues a background job. Other
 * message codes are ignored.
 */
package com.elnoren.mobile.chat.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Starts a file sync when a refresh message arrives.
 */
@NBSInstrumented
public class MessageSyncHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    public MessageSyncHandler(ChatFileManager manager, Looper looper) {
        super(looper);
        chatFileManager = manager;
    }

    final ChatFileManager chatFileManager;

    @Override
    public void handleMessage(Message msg) {
        // The pre and post instrumentation calls bracket the whole handling step, including
        // messages that are ignored.
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == ChatFileManager.MSG_REFRESH) {
            chatFileManager.syncFiles();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
