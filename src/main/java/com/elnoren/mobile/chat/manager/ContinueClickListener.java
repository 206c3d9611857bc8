/*
 * Positive-button handler for the dialog that FileSizeCallback shows: it dismisses the dialog,
 * then passes that callback's URI list to EditorCallback.enqueueUris.
 */
package com.elnoren.mobile.chat.manager;

import android.content.DialogInterface;

public class ContinueClickListener implements DialogInterface.OnClickListener {

    private final FileSizeCallback callback;

    public ContinueClickListener(final FileSizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EditorCallback.callEnqueueUris(callback.editorCallback, callback.activity, callback.uriList);
    }
}
