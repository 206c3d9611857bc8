/*
 * Runs on the looper of the thread that builds it and turns the panel's delayed messages into
 * calls on its RecordPanelView. The stop message ends recording, and each countdown tick shows the
 * seconds left, which arrive in arg1. Each dispatch is wrapped in instrumentation enter and exit
 * hooks.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 类介绍：录音面板消息处理器
 */
@NBSInstrumented
public class PanelHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final RecordPanelView owner;

    public PanelHandler(RecordPanelView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Messages with any other what value are ignored.
        switch (msg.what) {
            case RecordPanelView.MSG_STOP_RECORD:
                owner.stopRecord2();
                break;
            case RecordPanelView.MSG_COUNTDOWN_TICK:
                owner.showRemainingTimes(msg.arg1);
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
