/*
 * Turns each message into a voice level on ChattingActivity's recording window, fetched through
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
public class ChattingActivityVoiceHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final ChattingActivity activity;

    public ChattingActivityVoiceHandler(final ChattingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        ChattingActivity.getVoiceRecordWindow(activity).setVoiceLevel(msg.what /2);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
