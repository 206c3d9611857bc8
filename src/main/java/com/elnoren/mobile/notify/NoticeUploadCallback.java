/*
 * Takes a draft after its rich text has been converted and checks its voice (type 26) and video
 * (type 29) attachments. Any attachment still waiting to upload is started with a listener, the
 * draft gives up the upload slot, and the listener later updates the stored record and queues the
 * draft again. When nothing is pending, the draft moves on to uploadNoticeImages and then
 * ContentCheckCallback.
 */
package com.elnoren.mobile.notify;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import task.TaskCallback;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

public class NoticeUploadCallback implements TaskCallback<NoticeInfo> {
    public final NoticeDraftManager manager;
    public final NoticeInfo notice;

    public NoticeUploadCallback(final NoticeDraftManager manager, final NoticeInfo notice) {

        this.manager = manager;
        this.notice = notice;
    }

    @Override
    public void onComplete(NoticeInfo noticeInfo1) {
        // A null result means rich-text conversion failed, so the draft is dropped from this round
        // and the next queued uuid starts.
        if (null == noticeInfo1) {
            NoticeDraftManager.setUploading(manager, false);
            if (!NoticeDraftManager.getUploadQueue(manager).isEmpty()) {
                String remove = (String) NoticeDraftManager.getUploadQueue(manager).remove(0);
                manager.uploadNoticeDraft(remove);
            }
            LogFacade.createWriter().getLogger().w(
                    NoticeDraftManager.TAG, "uploadNoticeDraft return 4---");
            return;
        }
        // notice is the instance shared with convertRtfImages, so its attachments are the ones
        // this pass works on.
        ArrayList<Attachment> list_attachment = notice.getList_attachment();
        boolean hasAttachment = false;
        if (list_attachment != null && !list_attachment.isEmpty()) {
            // check audio and video
            for (Attachment attachment : list_attachment) {
                if (attachment.getAttachmentType() == 26) {
                    // Voice clips with no data, or marked with status 2 by a listener, need no
                    // upload.
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    // A clip that already has objectId2, or has no local file path, counts as
                    // uploaded; its local path is cleared in memory only.
                    if (!StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2()) ||
                            StringUtils3.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        attachment.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    hasAttachment = true;
                    UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setAttachmentType(26);
                    // VoiceUploadListener reports the outcome back to the manager, which stores it
                    // and queues this draft again.
                    VoiceUploadManager.getInstance(NoticeDraftManager.getContext(manager)).uploadWithListener(upload,
                            new VoiceUploadListener(this, upload));
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    // Videos follow the same skip rules, using file_path in place of the local
                    // path.
                    if (!StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2()) ||
                            StringUtils3.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                        continue;
                    }
                    hasAttachment = true;
                    UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setAttachmentType(29);
                    // The listener is added before the upload is enqueued, so it is in place for
                    // that upload's callbacks.
                    ChatAttachmentManager.getInstance(NoticeDraftManager.getContext(manager))
                            .addListener(new VideoUploadListener(this, upload));
                    ChatAttachmentManager.getInstance(NoticeDraftManager.getContext(manager)).enqueuePending(upload);
                }
            }
        }
        // With any upload started, this pass ends without sending the draft; the slot is freed so
        // other drafts can go while attachments upload.
        if (hasAttachment) {
            NoticeDraftManager.setUploading(manager, false);
            if (!NoticeDraftManager.getUploadQueue(manager).isEmpty()) {
                String remove = (String) NoticeDraftManager.getUploadQueue(manager).remove(0);
                manager.uploadNoticeDraft(remove);
            }
            LogFacade.createWriter().getLogger().w(
                    NoticeDraftManager.TAG, "uploadNoticeDraft return 5---");
            return;
        }
        // Only drafts with no pending attachments reach the image upload step.
        NoticeDraftManager.uploadImagesFor(manager, notice, new ContentCheckCallback(this));
    }

    @Override
    public void onError(Throwable throwable) {
        // Only logs; the upload flag and the queue are left as they are.
        LogFacade.createWriter().getLogger().e(NoticeDraftManager.TAG, "uploadNoticeDraft deleteData ---", throwable);
    }
}
