package com.elnoren.libhtmleditor.ui;

import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.gartetor.common.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations the HTML editor screen exposes to its helpers: content insertion, recording,
 * attachments, keyboard and navigation.
 */
public interface EditorCallback {
    void setEditable(boolean isEdit);

    void setMode(int mode);

    void insertHtml(String html);

    void loadUrl(String url);

    /**
     * The two ints are passed straight through; the shown code does not fix their meaning beyond
     * position and length.
     */
    void setCursorPosition(int cursorPosition, int length);

    int getCursorPosition();

    void showToast(String msg);

    void startRecording();

    void setRecording(boolean isRecording);

    void stopRecording();

    void insertAudio(String path, int time, String host, int type);

    void showAudio(String path);

    void playAudio(String path);

    void hideRecordBar();

    void clearFocus();

    void addAlbumImage(AlbumItem mAlbumItem);

    void insertImage(String imgUrl, int imgWidth, int imgHeight);

    /**
     * insertListIndex says where in the upload list the batch of keys begins.
     */
    void insertImages(List<String> keys, int insertListIndex);

    /**
     * imgSize carries the dimensions that go with the images being updated at index.
     */
    void updateImages(List<String> upLoadAttachmentIds, int index, int[] imgSize);

    void insertLink(int pageNo, String chapterPath, String jsonObject);

    void insertLinkWithTitle(String title, String url, String attachmentKey);

    void insertVideo(String videoKey);

    void insertAttachment(String filePath, int type, String fileName, int fileSize, String attachmentId);

    /**
     * Returns the live status for an attachment so the editor can render it.
     */
    LiveStatus getLiveStatus(Attachment attachment);

    void removeAttachment(Attachment attachment);

    void updateProgress(Attachment att, long progress);

    void renameAttachment(Attachment attachment, String newName);

    void dismissKeyboard();

    void saveDraft(String title, String text);

    void setTitle2(String topic);

    void setTextSize2(int splitStartIndex);

    void insertText(String text);

    void previewImages(List<String> value, int position);

    void openAttachment(Attachment attachment, int position);

    void setProgress(int progress);

    void setSelection2(int length, int length2);

    void previewOpenImages(ArrayList<OpenImage> temp, int indexOf);

    void onBack();

    void copyText(String value);

    void showError(String content);

    void playVideo(String url);

    void clearContent();

    void refreshEditor();

    void hideKeyboard();

    void openUrl(String url);

    void showDialog(String message, String positiveText);

    /*
     * Further notices of the editor page (EditorPresenter, EditorJsBridge); a host overrides those
     * it acts on, the others need nothing.
     */

    /** The editor's state type changed (the page's own name for its mode). */
    default void setMode(String editorState) {
    }

    default void onEditorLoaded() {
    }

    default void onEditorInit() {
    }

    default void onEditorChanged() {
    }

    default void onEditorFinish() {
    }

    /** The page asks for an attachment whose upload failed to be uploaded again. */
    default void reuploadAttachment(Attachment attachment) {
    }

    /** The page's text without markup. */
    default void setRawText(String text) {
    }

    default void removeVideo(String url) {
    }

    /** Another user holds the lock on the part with this id. */
    default void onLocked(String id) {
    }

    /** The page's content as JSON, to keep in step with the host's copy. */
    default void syncJson(String json) {
    }

    /** The class time limits how long the content may be edited. */
    default void showTimeLimitDialog(String classTime) {
    }

    default void openLabel(String label) {
    }
}
