/*
 * FanyaLogHelper posts this Runnable to its Handler when a course log submission reports a status
 * other than 200. Running it shows a failure dialog that cannot be cancelled: its retry button
 * resubmits through the helper, and its cancel button only closes it.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class CourseRetryDialogTask implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * These fields are package-private so the two click listeners can read them when a button is
     * pressed.
     */
    final Resource folder;
    final Activity context;
    final String uniqueId;
    final String courseId;
    final FanyaLogHelper helper;

    public CourseRetryDialogTask(FanyaLogHelper helper, Activity context, String uniqueId, String courseId, Resource folder) {
        this.helper = helper;
        this.context = context;
        this.uniqueId = uniqueId;
        this.courseId = courseId;
        this.folder = folder;
    }

    @Override
    public void run() {
        // The instrumentation hooks bracket the whole dialog body, so new work belongs between
        // them.
        NBSRunnableInstrumentation.preRunMethod(this);
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage(R.string.iclass_save_fail);
        dialog.setPositiveButton(R.string.iclass_retry, new CourseRetryClickListener(this));
        dialog.setNegativeButton(context.getResources().getString(R.string.public_cancel), new CourseCancelClickListener(this));
        // Because the dialog is not cancelable, back presses and outside taps cannot close it, and
        // the user must choose retry or cancel.
        dialog.setCancelable(false);
        dialog.show();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
