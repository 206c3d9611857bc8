/*
 * Handles the delete dialog's positive button by passing the listener's topic to the fragment's
 * reportTopic, with an empty string as the second argument.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

public class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final TopicDeleteClickListener deleteListener;

    public ConfirmDeleteClickListener(final TopicDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleteListener.fragment.reportTopic(deleteListener.topic, "");
    }

}
