/*
 * When a dialog is cancelled, refreshes and shows the main activity's device-selection dialog
 * again if it exists and is not already on screen.
 */
package com.torsavel.mobile.ui.activity;

import android.content.DialogInterface;

public class MainDialogCancelReshowListener implements DialogInterface.OnCancelListener {

    public final MainActivityNew activity;

    public MainDialogCancelReshowListener(MainActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // Skips a null dialog and one already showing; refresh runs before show.
        if ((activity.selectDeviceDialog != null) && !activity.selectDeviceDialog.isShowing()) {
            activity.selectDeviceDialog.refresh();
            activity.selectDeviceDialog.show();
        }
    }
}
