/*
 * Dismiss handler that closes the main activity as soon as the dialog it is attached to is
 * dismissed, whatever way it was dismissed.
 */
package com.torsavel.mobile.ui.activity;

import android.content.DialogInterface;

public class MainDialogDismissFinishListener implements DialogInterface.OnDismissListener {

    public final MainActivityNew activity;

    public MainDialogDismissFinishListener(MainActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        activity.finish();
    }
}
