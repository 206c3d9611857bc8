/*
 * Queues local media from a note page for upload. execute reads type, cid and a data object from
 * the JSON param: type 1 hands a local image path to NoteImageUploader, type 2 a voice attachment
 * to VoiceUploadManager, and type 3 a video attachment to ChatAttachmentManager.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.android.arouter.utils.TextUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.note.upload.NoteImageUploader;
import attachment2.AttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_UPLOAD_MEDIA_DATA")
public class UploadMediaDataProtocol extends BaseJsExecutor {

    public UploadMediaDataProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.optInt("type");
            String cid = jsonObject.optString("cid");
            JSONObject data = jsonObject.optJSONObject("data");
            // A missing data object or empty cid stops here for every type, though cid is only
            // used for images, as the NoteImage code.
            if (data == null || TextUtils.isEmpty(cid)) {
                return;
            }
            if (type == 1) {
                String url = data.optString("url");
                // Only local paths are queued: any url beginning with http, https included, is
                // skipped.
                if (TextUtils.isEmpty(url) || url.startsWith("http")) {
                    return;
                }
                if (url.startsWith("file://")) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getEncodedPath();
                    url = Uri.decode(path);
                }
                NoteImage noteImage = new NoteImage();
                noteImage.setCode(cid);
                noteImage.setLocalPath(url);
                NoteImageUploader.getInstance().addImage(noteImage);
            } else if (type == 2) {
                // Voice and video uploads are keyed by the attachment's own cid, not the outer
                // cid; types other than 1 to 3 do nothing.
                Attachment attachment = AttachmentParser.parseAttachmentObject(data);
                VoiceUploadManager.getInstance(activity).addVoiceAttachment(attachment, attachment.getCid(), CommonConstants.SOURCE_DEFAULT);
            } else if (type == 3) {
                Attachment attachment = AttachmentParser.parseAttachmentObject(data);
                ChatAttachmentManager.getInstance(activity).addVideoAttachment(attachment, attachment.getCid(), CommonConstants.SOURCE_DEFAULT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
