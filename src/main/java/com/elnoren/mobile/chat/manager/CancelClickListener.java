/*
 * Negative-button handler for the mobile-data confirmation dialog: it only dismisses the dialog,
 * so none of the pending URIs are enqueued.
 */
package com.elnoren.mobile.chat.manager;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    private final FileSizeCallback callback;

    public CancelClickListener(final FileSizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
