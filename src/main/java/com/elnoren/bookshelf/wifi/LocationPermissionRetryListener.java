/*
 * Pressing the dialog button asks the UiHandler's fragment for fine-location permission with
 * request code 0, the same as LocationPermissionListener.
 */
package com.elnoren.bookshelf.wifi;

import android.Manifest;
import android.content.DialogInterface;

public class LocationPermissionRetryListener implements DialogInterface.OnClickListener {
    public final UiHandler uiHandler;

    public LocationPermissionRetryListener(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        uiHandler.hostFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }
}
