/*
 * Dismiss handler that brings back the main activity's device-selection dialog, refreshed first,
 * whenever it exists and is not currently showing on screen.
 */
package com.torsavel.mobile.ui.activity;

import android.content.DialogInterface;

public class MainDialogDismissRestoreListener implements DialogInterface.OnDismissListener {

    public final MainActivityNew activity;

    public MainDialogDismissRestoreListener(MainActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // Both conditions must hold: the dialog exists and is hidden.
        if ((activity.selectDeviceDialog != null) && !activity.selectDeviceDialog.isShowing()) {
            activity.selectDeviceDialog.refresh();
            activity.selectDeviceDialog.show();
        }
    }
}
