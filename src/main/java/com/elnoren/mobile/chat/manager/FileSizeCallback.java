/*
 * Receives the total byte size computed by EditorCallback.uploadFileList and decides whether to
 * ask before uploading. On mobile data with more than 5242880 bytes, it shows a dialog whose
 * buttons are ContinueClickListener and CancelClickListener; otherwise it enqueues all the URIs at
 * once.
 */
package com.elnoren.mobile.chat.manager;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;

import java.util.List;

import app.util4.CommonUtils2;
import task.TaskCallback;

public class FileSizeCallback implements TaskCallback<Long> {

    /**
     * Package-visible so that ContinueClickListener can read the editor, activity and URI list
     * when the user confirms.
     */
    final EditorCallback editorCallback;
    final FragmentActivity activity;
    final List uriList;

    public FileSizeCallback(final EditorCallback editorCallback, final FragmentActivity activity, final List uriList) {
        this.editorCallback = editorCallback;
        this.activity = activity;
        this.uriList = uriList;
    }

    @Override
    public void onComplete(Long totalFileSize) {
        // Example: 6,000,000 bytes over mobile data exceeds 5242880 (5 × 1024 × 1024) and prompts;
        // on Wi-Fi, or when no network is reported available, the list is enqueued directly.
        if (!CommonUtils2.isWifiConnected(EditorCallback.getAppContext(editorCallback)) && CommonUtils2.isNetworkAvailable(EditorCallback.getAppContext(editorCallback)) && totalFileSize > 5242880L) {
            new CustomDialog(activity)
                    .addMessage("正在使用非WiFi环境，上传将消耗流量，是否继续")
                    .setOkButtonById(com.elnoren.libhtmleditor.R.string.record_upload, new ContinueClickListener(this))
                    .setCancelButtonById(R.string.cancel, new CancelClickListener(this)).show();
        } else {
            EditorCallback.callEnqueueUris(editorCallback, activity, uriList);
        }
    }

    @Override
    public void onError(Throwable error) {
    }
}
