/*
 * Runs on the Looper of the thread that built it and turns each message code posted by a
 * DownloadItem into a call on that item, so view changes happen on that thread. Codes without a
 * case are ignored.
 */
package com.elnoren.video.download;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class UpdateHandler extends Handler {

    final DownloadItem downloadItem;

    public UpdateHandler(final DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
    }

    @Override public void handleMessage(Message msg) {
        // The pre and post hooks bracket every dispatch for the instrumentation library, so both
        // run even when no case matches.
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case DownloadItem.MSG_START:
                downloadItem.reset();
                break;
            case DownloadItem.MSG_PROGRESS:
                downloadItem.updateView();
                break;
            case DownloadItem.MSG_COMPLETE:
                downloadItem.hideView();
                break;
            case DownloadItem.MSG_PAUSE:
                downloadItem.resetProgress();
                break;
            case DownloadItem.MSG_ERROR:
                downloadItem.showError();
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
}
