/*
 * Negative-button handler for the course-save retry dialog; it only dismisses the dialog and
 * leaves the stored logs untouched.
 */
package com.elnoren.mobile.fanya;

import android.content.DialogInterface;

public class CourseCancelClickListener implements DialogInterface.OnClickListener {

    public final CourseRetryDialogTask dialogTask;

    public CourseCancelClickListener(CourseRetryDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
