/*
 * Runnable that asks the screen activity to request server screen playback, so the request can be
 * posted or scheduled instead of being called directly.
 */
package com.torsavel.mobile.ui.activity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ServerScreenRunnable implements Runnable {

    final ServerScreenNewActivity activity;

    public ServerScreenRunnable(ServerScreenNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerScreenNewActivity.requestServerScreenPlay(activity);
    }
}
