/*
 * Applies UploadView's messages on the handler's thread. It reads the percent and text the view
 * stored before posting and writes them into the size text and progress bar, or forwards finish,
 * start and error to the view's UploadActionListener. Because the view's fields are the only
 * input, a message shows the view's state at the time it is handled, not at the time it was
 * posted. NBS instrumentation calls wrap each dispatch.
 */
package com.elnoren.mobile.upload;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class UploadViewHandler extends Handler {

	public transient NBSRunnableInspect nbsHandler;
	/**
	 * Held strongly, so queued messages keep the view reachable until they run.
	 */
	final UploadView uploadView;

	public UploadViewHandler(UploadView uploadView){
		this.nbsHandler = new NBSRunnableInspect();
		this.uploadView = uploadView;
	}
	@Override
	public void handleMessage(Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		switch (msg.what) {
		case 1:
			// progress
			this.uploadView.handler.removeMessages(UploadView.MSG_PROGRESS);
			this.uploadView.sizeView.setVisibility(View.VISIBLE);
			this.uploadView.sizeView.setText(this.uploadView.progressText + "(" + String.format("%d%%", this.uploadView.progress)
							+ ")");
			this.uploadView.progressBar.setProgress(this.uploadView.progress);

			break;
		case UploadView.MSG_FINISHED:
			// The listener is called without a null check, so the view must be bound before events
			// arrive.
			this.uploadView.listener.onUploadFinished(this.uploadView.book);
			break;
		case UploadView.MSG_PROGRESS_TEXT:
			this.uploadView.sizeView.setVisibility(View.VISIBLE);
			this.uploadView.sizeView.setText(String.format("%d%%", this.uploadView.progress));
			this.uploadView.progressBar
					.setProgress(this.uploadView.progress);
			break;
		case UploadView.MSG_RESUME:
			LogFacade.createWriter().i(this.uploadView.tag, "resume download");
			this.uploadView.sizeView.setText(String.format("%d%%", this.uploadView.progress));
			this.uploadView.progressBar
					.setProgress(this.uploadView.progress);
			this.uploadView.sizeView.setVisibility(View.VISIBLE);
			break;
		case UploadView.MSG_START:
			// A start event reaches the listener as a retry.
			this.uploadView.listener.onRetryUpload(this.uploadView.book);
			break;
		case UploadView.MSG_WAITING:
			// Visibility is not changed here, so the label shows only if the size view is already
			// visible.
			this.uploadView.sizeView.setText("等待");
			break;
		case UploadView.MSG_ERROR:
			this.uploadView.sizeView.setVisibility(View.VISIBLE);
			this.uploadView.sizeView.setText("上传出错");
			// After the error text is shown, the listener is asked to retry at once, so each error
			// leads to a retry call.
			this.uploadView.listener.onRetryUpload(this.uploadView.book);
			break;
		case UploadView.MSG_PROGRESS_ONLY:
			this.uploadView.sizeView.setText(String.format("%d%%", this.uploadView.progress));
			this.uploadView.progressBar.setProgress(this.uploadView.progress);
			this.uploadView.sizeView.setVisibility(View.VISIBLE);
			break;
		default:
			// MSG_RESET and unknown codes end here and change nothing.
			break;
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}
}
