/*
 * Declares the two callback contracts between an upload row view and its owner: the view reports
 * window attach and detach, and the owner gets finish, retry and cancel requests for each upload.
 */
package com.elnoren.mobile.upload;

import com.elnoren.upload.entity.UploadFileInfo;

public class UploadCallbacks {
/**
 * Callback interface of an upload item view.
 * */
public static interface UploadViewCallback {
	public void onUploadCleared();

	public void detachFromUpload();
}

public static interface UploadActionListener {
	public void onUploadFinished(UploadFileInfo book);

	public void onRetryUpload(UploadFileInfo book);

	public void onCancelUpload(UploadFileInfo book);

	public void onViewAttached(UploadViewCallback callback);

	public void onViewDetached(UploadViewCallback callback);
}
}
