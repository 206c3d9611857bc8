/*
 * Positive-button handler for the course-save retry dialog: it dismisses the dialog and resubmits
 * the stored logs through syncCourseLogs with the values the dialog task captured.
 */
package com.elnoren.mobile.fanya;

import android.content.DialogInterface;

public class CourseRetryClickListener implements DialogInterface.OnClickListener {

    public final CourseRetryDialogTask dialogTask;

    public CourseRetryClickListener(CourseRetryDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogTask.helper.syncCourseLogs(dialogTask.context, dialogTask.uniqueId, dialogTask.courseId, dialogTask.folder);
    }
}
