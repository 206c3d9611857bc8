/*
 * Dismisses the CustomerDialog it was built with when its button is tapped, rather than the
 * DialogInterface handed to onClick.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;

public class CancelDialogClickListener implements DialogInterface.OnClickListener {

    public final TopicDeleteClickListener deleteListener;
    public final CustomerDialog dialog;

    public CancelDialogClickListener(final TopicDeleteClickListener deleteListener, final CustomerDialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the stored dialog, which is the same CustomerDialog that TopicDeleteClickListener
        // passed in, so the onClick argument is not needed.
        this.dialog.dismiss();
    }
}
