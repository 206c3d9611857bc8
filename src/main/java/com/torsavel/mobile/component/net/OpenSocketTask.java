/*
 * A Runnable run on the worker thread started by openClientSocket2. It calls connectChannel with
 * the given manager, IP and port, and stores the result code in the caller's array. It then
 * notifies the manager's waitLock to wake the waiting opener. The NBS calls wrap the run for
 * instrumentation.
 */
package com.torsavel.mobile.component.net;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class OpenSocketTask implements Runnable {
	
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	/**
	 * The same array the opener reads; only index 0 is written.
	 */
	final int[] resultCodes;
	final int port;
	final ClientCmdTcpManager manager;
	final String serverIp;
	
	public OpenSocketTask(ClientCmdTcpManager manager, int[] resultCodes, String serverIp, int port) {
		this.manager = manager;
		this.resultCodes = resultCodes;
		this.serverIp = serverIp;
		this.port = port;
	}

	@Override
	public void run() {
		NBSRunnableInstrumentation.preRunMethod(this);
		Log.e("ClientCmdTcpThreadMgr", "createThreadToOpenClientSocket() before call openClientSocket()," + "connect_count=" + 1);
		resultCodes[0] = ClientCmdTcpManager.connectChannel(this.manager, this.serverIp, this.port);
		Log.e("ClientCmdTcpThreadMgr", "createThreadToOpenClientSocket() after call openClientSocket() callCode[0]=" + resultCodes[0] + ",connect_count=" + 1);
		synchronized (ClientCmdTcpManager.getWaitLock(this.manager)) {
			// notifyAll must be called while holding the monitor, otherwise it throws
			// IllegalMonitorStateException.
			ClientCmdTcpManager.getWaitLock(this.manager).notifyAll();
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}
	
}
