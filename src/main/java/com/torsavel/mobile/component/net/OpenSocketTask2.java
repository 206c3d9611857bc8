/*
 * Runs openSocket for a HeartbeatConnection on its own thread, stores the result code in the
 * caller's one-element array and then wakes every thread waiting on the owner's lock, which is how
 * connect learns the attempt has ended.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class OpenSocketTask2 implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final HeartbeatConnection owner;
    final int[] resultHolder;
    final String serverIp;
    final int port;

    public OpenSocketTask2(HeartbeatConnection owner, int[] resultHolder, String serverIp, int port) {
        this.owner = owner;
        this.resultHolder = resultHolder;
        this.serverIp = serverIp;
        this.port = port;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        Log.e("heartbeat_tcp", "createThreadToOpenClientSocket() before call openClientSocket()");
        resultHolder[0] = HeartbeatConnection.openSocket(owner, serverIp, port);
        Log.e("heartbeat_tcp", "createThreadToOpenClientSocket() after call openClientSocket() callCode[0]=" + resultHolder[0]);
        // The notify comes after the result is written, so a waiter that wakes sees the final
        // code. preRunMethod and sufRunMethod bracket the body with instrumentation hooks.
        synchronized (HeartbeatConnection.getLock(owner)) {
            HeartbeatConnection.getLock(owner).notifyAll();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
