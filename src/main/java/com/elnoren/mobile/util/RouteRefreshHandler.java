/*
 * Handler that AudioRouteManager creates on the main looper; it turns MSG_REFRESH_ROUTE messages
 * into refreshRoute calls inside instrumentation hooks, and passes every message on to the base
 * handler.
 */
package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RouteRefreshHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    public RouteRefreshHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == AudioRouteManager.MSG_REFRESH_ROUTE) {
            AudioRouteManager.refreshRoute();
        }
        super.handleMessage(msg);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
