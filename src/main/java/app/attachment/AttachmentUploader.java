/*
 * Voice playback and duration lookup for attachments, plus registration of listeners that receive
 * upload events.
 */
package app.attachment;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentUploader {
    int getVoiceDuration(Attachment att, int progress, String voicePath);

    void playVoice(Attachment att, String flag, int size);

    void addUploadListener(UploadListener listener);

    void removeUploadListener(UploadListener listener);
}
