/*
 * Declares listener methods for an upload's lifecycle: start, pause, cancel, failure, and progress
 * updates carrying a count and progress value.
 */
package attachment2;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

public interface UploadCallback {
    void onUploadStarted(UploadAttachment attachment);

    void onUploadPaused(UploadAttachment attachment);

    void onUploadCanceled(UploadAttachment attachment);

    void onUploadFailed(UploadAttachment attachment);

    void onUploadProgress(UploadAttachment uploadAttachment, int count, int progress);

}
