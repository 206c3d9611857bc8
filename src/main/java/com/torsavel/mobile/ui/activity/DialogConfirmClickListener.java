/*
 * Confirm-button handler for the activity's file dialog: it closes the dialog and then starts
 * document playback for the media item captured when the listener was built.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import media.MediaItem;

@NBSInstrumented
public class DialogConfirmClickListener implements android.view.View.OnClickListener {

    public final ServerScreenNewActivity activity;
    public final MediaItem serverDevice;

    public DialogConfirmClickListener(ServerScreenNewActivity activity, MediaItem serverDevice) {
        this.activity = activity;
        this.serverDevice = serverDevice;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before playing, so the dialog is already gone when playback starts.
        activity.fileDialog.dismiss();
        ServerScreenNewActivity.playDocumentFor(activity, serverDevice);
    }
}
