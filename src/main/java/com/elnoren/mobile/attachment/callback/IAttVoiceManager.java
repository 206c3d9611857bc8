/*
 * Declares the contract for voice attachment playback: callers ask for a clip's duration, attach a
 * local path, start or stop playback and read a per-attachment VoicePlayStatus, while listeners
 * and observers are added and removed in matching pairs and a voice view is bound to its
 * attachment.
 */
package com.elnoren.mobile.attachment.callback;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;

import app.attachment.RangeObserver;
import app.attachment.UploadListener;

public interface IAttVoiceManager {
    int getVoiceDuration(Attachment attachment, int height, String url);
    void setVoicePath(String path, Attachment attachment);
    void playVoice(Attachment attachment, String url, int height);
    void stopVoice(Attachment attachment);
    enum VoicePlayStatus {
        PLAY,
        PAUSE,
        STOP,
        CLOSE,
    }
    VoicePlayStatus getPlayStatus(Attachment attachment);

    void addVoiceStateListener(UploadListener listener);
    void removeVoiceStateListener(UploadListener listener);
    void addVoiceCallback(RangeObserver callback);
    void removeVoiceCallback(RangeObserver callback);
    void bindVoiceView(ViewAttachmentNewVoice voiceView, Attachment attachment);

}
