/*
 * Turns each message into a voice level on ChattingFragment's recording window, fetched through
 * its static getVoiceRecordWindow accessor. msg.what is halved with integer division, so 7 becomes
 * 3. The no-argument super() ties the handler to the looper of the constructing thread.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ChattingFragmentVoiceHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final ChattingFragment fragment;

    public ChattingFragmentVoiceHandler(final ChattingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        ChattingFragment.getVoiceRecordWindow(fragment).setVoiceLevel(msg.what /2);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
