/*
 * Handler that passes each message it receives to its owning BaseFragment's dispatchMessage,
 * wrapped in NBS instrumentation calls before and after.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 把收到的消息转交给所属的 BaseFragment 处理
 */
@NBSInstrumented
public class MessageHandler extends Handler{
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * The owning fragment, set once in the constructor and used for every message.
     */
    final BaseFragment fragment;
    public MessageHandler(final BaseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Runs on the looper the handler was created on.
        fragment.dispatchMessage(msg);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
