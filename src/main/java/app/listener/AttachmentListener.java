/*
 * Callback that reports an attachment's progress and its status, both as ints.
 */
package app.listener;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentListener {
    void onAttachmentProgress(Attachment attachment, int progress, int status);
}
