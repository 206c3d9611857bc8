/*
 * Callback contract that receives a ready attachment or a failure message.
 */
package com.elnoren.mobile.meeting;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentCallback {
    void onAttachmentReady(Attachment attachment);
    void onFailed(String errorMsg);
}
