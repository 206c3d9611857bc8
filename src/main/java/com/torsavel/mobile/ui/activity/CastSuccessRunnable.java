/*
 * Once mirroring is playing or has been played, stops the screen share on the given main activity,
 * shows the cast-success tip and refreshes the screen UI with the value 1.
 */
package com.torsavel.mobile.ui.activity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.common.AppStatusManager;

@NBSInstrumented
public class CastSuccessRunnable implements Runnable {

    final MainActivityNew activity;

    public CastSuccessRunnable(MainActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // When neither mirror state is set, the runnable does nothing.
        if (AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror()) {
            MainActivityNew.callStopScreenShare(activity);
            MainActivityNew.showTipById(activity, R.string.touping_success);
            MainActivityNew.refreshScreenUiFromMain(activity, 1);
        }
    }
}
