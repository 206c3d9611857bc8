/*
 * Cancel handler that brings back the main activity's device-selection dialog, refreshed first, if
 * it exists and is not currently showing.
 */
package com.torsavel.mobile.ui.activity;

import android.content.DialogInterface;

public class MainDialogCancelRestoreListener implements DialogInterface.OnCancelListener {

    public final MainActivityNew activity;

    public MainDialogCancelRestoreListener(MainActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both conditions must hold: the dialog exists and is hidden.
        if ((activity.selectDeviceDialog != null) && !activity.selectDeviceDialog.isShowing()) {
            activity.selectDeviceDialog.refresh();
            activity.selectDeviceDialog.show();
        }
    }
}
