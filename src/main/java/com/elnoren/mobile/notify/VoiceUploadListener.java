/*
 * Relays a voice upload's outcome for one NoticeUploadCallback draft to the manager. A failure
 * marks the clip with status 2, and a pause stores the upload's objectId2 and type. Both update
 * the stored record and queue the draft for upload again, while the other events are ignored.
 */
package com.elnoren.mobile.notify;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import attachment2.UploadCallback;

public class VoiceUploadListener implements UploadCallback {
    public final NoticeUploadCallback callback;
    public final UploadAttachment upload;

    public VoiceUploadListener(final NoticeUploadCallback callback, final UploadAttachment upload) {

        this.callback = callback;
        this.upload = upload;
    }

    @Override
    public void onUploadStarted(UploadAttachment uploadObject) {

    }

    @Override
    public void onUploadFailed(UploadAttachment uploadObject) {
        // The captured upload, matched by local path, identifies the clip to update.
        NoticeDraftManager.markVoiceUploadedFor(callback.manager, callback.notice, upload);
    }

    @Override
    public void onUploadPaused(UploadAttachment uploadObject) {
        // A pause writes the uploaded clip's objectId2 and type onto the stored attachment.
        NoticeDraftManager.applyVoiceResultFor(callback.manager, callback.notice, upload);
    }

    @Override
    public void onUploadProgress(UploadAttachment uploadObject, int progress, int speed) {
    }

    @Override
    public void onUploadCanceled(UploadAttachment uploadObject) {
    }
}
