/*
 * Runs the last local check before a draft notice is sent to the server, once its rich-text images
 * have been uploaded. It re-parses the notice's rich-text content, gathers the cloud URL of each
 * image into a JSON object keyed by image code, and reads the attachment string. Either value
 * longer than NoticeDraftManager.MAX_CONTENT_LENGTH abandons the draft. Otherwise the draft goes
 * to NoticeDraftManager.uploadNoticeDataFor. Every exit that abandons the draft clears the
 * manager's uploading flag and starts the next queued uuid, so the serial upload queue keeps
 * moving.
 */
package com.elnoren.mobile.notify;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.gartetor.util.StringUtils3;
import task.TaskCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentCheckCallback implements TaskCallback<Boolean> {
    public final NoticeUploadCallback callback;

    public ContentCheckCallback(final NoticeUploadCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onComplete(Boolean succ) {
        // succ comes from uploadNoticeImages: false when any image could not be compressed or
        // uploaded, or when that background job failed, so only an explicit TRUE reaches the send
        // path.
        if (null != succ && succ) {
            //上传图片是否成功
            // 转json格式
            ContentItems items = new ContentItems(NoticeDraftManager.getContext(callback.manager));
            // callback.notice is the same instance that convertRtfImages rewrote, so this parses
            // the prepared HTML rather than the text the draft was loaded with.
            items.setContentText(callback.notice.getRtf_content());
            List<NoteImage> noteImages = items.getNoteImages();
            // Stays empty when the content has no images at all, and an empty string is then
            // passed as the image list.
            String images = "";
            if (noteImages != null && noteImages.size() > 0) {
                // Keys are image codes and values are cloud URLs; for example, codes a1 and b2
                // with URLs u1 and u2 give {"a1":"u1","b2":"u2"}, and images without a URL are
                // left out.
                JSONObject imageUrls = new JSONObject();
                for (NoteImage image : noteImages) {
                    if (!StringUtils3.isEmpty(image.getImgUrl())) {
                        try {
                            imageUrls.put(image.getCode(), image.getImgUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty JSONObject serializes as "{}", which is not empty, so this check always
                // passes and the length cap below is what can stop the upload.
                if (!StringUtils3.isEmpty(imageUrls.toString())) {
                    // A JSON text longer than 65535 characters drops this draft without sending
                    // it; the slot is released and the queue advances.
                    if (imageUrls.toString().length() > NoticeDraftManager.MAX_CONTENT_LENGTH) {
                        NoticeDraftManager.setUploading(callback.manager, false);
                        if (!NoticeDraftManager.getUploadQueue(callback.manager).isEmpty()) {
                            String remove = (String) NoticeDraftManager.getUploadQueue(callback.manager).remove(0);
                            callback.manager.uploadNoticeDraft(remove);
                        }
                        LogFacade.createWriter().getLogger().w(
                                NoticeDraftManager.TAG, "uploadNoticeDraft return 7---");
                        return;
                    }
                }
                images = imageUrls.toString();
            }
            String attachmentJson = "";
            if (null != callback.notice.getAttachment()) {
                // The attachment string is held to the same 65535-character limit, with the same
                // release-and-advance exit.
                if (callback.notice.getAttachment().length() > NoticeDraftManager.MAX_CONTENT_LENGTH) {
                    NoticeDraftManager.setUploading(callback.manager, false);
                    if (!NoticeDraftManager.getUploadQueue(callback.manager).isEmpty()) {
                        String remove = (String) NoticeDraftManager.getUploadQueue(callback.manager).remove(0);
                        callback.manager.uploadNoticeDraft(remove);
                    }
                    LogFacade.createWriter().getLogger().w(
                            NoticeDraftManager.TAG, "uploadNoticeDraft return 8---");
                    return;
                }
                attachmentJson = callback.notice.getAttachment();
            }

            // The rich-text content is read again at this point so that the upload carries the
            // converted HTML.
            String rtf_content = callback.notice.getRtf_content();
            NoticeDraftManager.uploadNoticeDataFor(callback.manager, callback.notice,
                    images,
                    attachmentJson,
                    rtf_content);
        } else {
            // A failed or null image-upload result lands here: the draft is not sent, and the next
            // queued uuid is started.
            NoticeDraftManager.setUploading(callback.manager, false);
            if (!NoticeDraftManager.getUploadQueue(callback.manager).isEmpty()) {
                String remove = (String) NoticeDraftManager.getUploadQueue(callback.manager).remove(0);
                callback.manager.uploadNoticeDraft(remove);
            }
            LogFacade.createWriter().getLogger().w(
                    NoticeDraftManager.TAG, "uploadNoticeDraft return 6---");
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors are folded into the failure branch so that they release the upload slot in the
        // same way.
        onComplete(false);

    }
}
