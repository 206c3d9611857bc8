/*
 * Runs on the manager's handler after an RTM channel join succeeds and finishes setup for that
 * join.
 */
package com.elnoren.mobile.conferencesw;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RtmChannelReadyRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final RtmChannelReadyCallback readyCallback;

    public RtmChannelReadyRunnable(final RtmChannelReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The RTC engine is initialized with the join's context first, so initRtcEngine has
        // returned before onRtmReady is signalled.
        readyCallback.joinCallback.manager.initRtcEngine(readyCallback.joinCallback.context);
        OnlineCourseRtcManager.onRtmReady(readyCallback.joinCallback.manager);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
