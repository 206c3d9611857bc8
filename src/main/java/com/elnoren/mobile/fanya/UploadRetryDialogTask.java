/*
 * FanyaLogHelper.showFileSaveRetry posts this Runnable after a file-log reply with a status other
 * than 200. Running it shows a failure dialog that cannot be cancelled: its retry button reruns
 * syncFileLogs, and its cancel button only closes it.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class UploadRetryDialogTask implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    /**
     * The retry listener passes these values back to syncFileLogs unchanged.
     */
    final DalneTiaFile1 folder;
    final Activity context;
    final String uniqueId;
    final FanyaLogHelper helper;

    public UploadRetryDialogTask(FanyaLogHelper helper, Activity context, String uniqueId, DalneTiaFile1 folder) {
        this.helper = helper;
        this.context = context;
        this.uniqueId = uniqueId;
        this.folder = folder;
    }

    @Override
    public void run() {
        // The instrumentation hooks must enclose the whole body.
        NBSRunnableInstrumentation.preRunMethod(this);
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage(R.string.iclass_save_fail);
        dialog.setPositiveButton(R.string.iclass_retry, new UploadRetryClickListener(this));
        dialog.setNegativeButton(context.getResources().getString(R.string.public_cancel), new UploadCancelClickListener(this));
        // Disabling cancel forces the user to choose between the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
