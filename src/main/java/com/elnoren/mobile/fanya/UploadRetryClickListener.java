/*
 * Positive-button handler for the file-upload retry dialog: it dismisses the dialog and calls
 * syncFileLogs again with the activity, id and folder held by the task.
 */
package com.elnoren.mobile.fanya;

import android.content.DialogInterface;

public class UploadRetryClickListener implements DialogInterface.OnClickListener {

    public final UploadRetryDialogTask dialogTask;

    public UploadRetryClickListener(UploadRetryDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogTask.helper.syncFileLogs(dialogTask.context, dialogTask.uniqueId, dialogTask.folder);
    }
}
