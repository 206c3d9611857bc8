/*
 * Runnable for the remote screen. It first has the activity verify the device and send its state,
 * then clicks the key-mode button in code so that the button's click listener runs as if the user
 * had tapped it.
 */
package com.torsavel.mobile.ui.activity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RemoteAutoClickTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final RemoteControlActivity activity;
    public RemoteAutoClickTask(RemoteControlActivity remoteControlActivity) { this.activity = remoteControlActivity; }

    @Override
    public void run() { NBSRunnableInstrumentation.preRunMethod(this); RemoteControlActivity.verifyDeviceAndSendState(activity); RemoteControlActivity.getKeyModeButton(activity).performClick(); NBSRunnableInstrumentation.sufRunMethod(this); }
}
