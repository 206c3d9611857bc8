/*
 * When a dialog is dismissed, refreshes and shows the main activity's device-selection dialog
 * again if it exists and is not already on screen.
 */
package com.torsavel.mobile.ui.activity;

import android.content.DialogInterface;

public class MainDialogDismissReshowListener implements DialogInterface.OnDismissListener {

    public final MainActivityNew activity;

    public MainDialogDismissReshowListener(MainActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Skips a null dialog and one already showing; refresh runs before show.
        if ((activity.selectDeviceDialog != null) && !activity.selectDeviceDialog.isShowing()) {
            activity.selectDeviceDialog.refresh();
            activity.selectDeviceDialog.show();
        }
    }
}
