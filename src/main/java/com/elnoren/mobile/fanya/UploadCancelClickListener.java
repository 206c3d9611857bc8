/*
 * Negative-button handler for the file-upload retry dialog; it only dismisses the dialog and
 * leaves the stored logs in place.
 */
package com.elnoren.mobile.fanya;

import android.content.DialogInterface;

public class UploadCancelClickListener implements DialogInterface.OnClickListener {

    public final UploadRetryDialogTask dialogTask;

    public UploadCancelClickListener(UploadRetryDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
