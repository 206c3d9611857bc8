/*
 * When the dialog's button is pressed, asks the fragment held by the given UiHandler for
 * fine-location permission, using request code 0 as startServer does.
 */
package com.elnoren.bookshelf.wifi;

import android.Manifest;
import android.content.DialogInterface;

public class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final UiHandler uiHandler;

    public LocationPermissionListener(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        uiHandler.hostFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }
}
