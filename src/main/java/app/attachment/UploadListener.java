/*
 * Upload lifecycle callbacks, each given the UploadAttachment concerned: started, progress with a
 * progress and total, completed, failed and canceled.
 */
package app.attachment;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

public interface UploadListener {
    void onUploadStarted(UploadAttachment ua);

    void onUploadProgress(UploadAttachment ua, int progress, int total);

    void onUploadCompleted(UploadAttachment ua);

    void onUploadFailed(UploadAttachment ua);

    void onUploadCanceled(UploadAttachment ua);
}
