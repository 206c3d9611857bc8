/*
 * Delivers the text view's animation ticks on the looper of the thread that built it. Each
 * MSG_SCROLL_TICK goes to RecordTextView.scrollTick, which schedules the next one. Handling is
 * wrapped in instrumentation enter and exit hooks, and other message kinds are ignored.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class TextHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final RecordTextView owner;

    public TextHandler(RecordTextView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case RecordTextView.MSG_SCROLL_TICK:
                RecordTextView.onScrollTick(owner);
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
