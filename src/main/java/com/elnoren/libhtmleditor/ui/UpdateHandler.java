/*
 * Reacts to one message code by enabling sending on the owning editor fragment; all other messages
 * are ignored. The implicit Handler() constructor binds it to the Looper of the thread that
 * creates it.
 */
package com.elnoren.libhtmleditor.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class UpdateHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    /**
     * Fixed at construction; every matching message acts on this fragment.
     */
    final CommonHtmlEditorFragment fragment;

    public UpdateHandler(CommonHtmlEditorFragment commonHtmlEditorFragment) {
        nbsHandler = new NBSRunnableInspect();
        this.fragment = commonHtmlEditorFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Only this exact code enables sending; the Message's arguments and object are not read.
        if (msg.what == 65368)
            CommonHtmlEditorFragment.setSendEnabled(this.fragment, true);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
