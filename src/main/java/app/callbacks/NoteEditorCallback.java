/*
 * Lists the events a note editor reports: editing and uploading starting and finishing, recording
 * starting, state being restored from a Bundle, configuration updates keyed by a unique id, the
 * note cid becoming ready, pause, resume, load, refresh, time changes, attachments being added,
 * and clearing. Each method of NoopNoteEditorCallback, which DEFAULT holds, has an empty body, so
 * DEFAULT absorbs every event.
 */
package app.callbacks;

import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;

/**
 * 笔记编辑器事件回调接口
 */
public interface NoteEditorCallback {
    /**
     * 默认空实现
     */
    NoteEditorCallback DEFAULT = new NoopNoteEditorCallback();

    void onEditStart();

    void onEditFinish();

    void onUploadStart();

    void onUploadFinish();

    void onRecordStart();

    /**
     * Receives the Bundle of saved state when the editor restores.
     */
    void onRestoreState(Bundle bundle);

    /**
     * Delivers the new configuration string together with the uniqueId it belongs to.
     */
    void onConfigUpdated(String uniqueId, String mFunConfig);

    void onNoteCidReady(String noteCid);

    void onPause();

    void onResume();

    void onLoad();

    void onRefresh();

    void onTimeChanged(long time);

    void onAttachmentAdded(Attachment attachment);

    void onClear();

    class NoopNoteEditorCallback implements NoteEditorCallback {
        @Override
        public void onEditStart() {
        }

        @Override
        public void onEditFinish() {
        }

        @Override
        public void onUploadStart() {
        }

        @Override
        public void onUploadFinish() {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRestoreState(Bundle bundle) {
        }

        @Override
        public void onConfigUpdated(String uniqueId, String mFunConfig) {
        }

        @Override
        public void onNoteCidReady(String noteCid) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onLoad() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onTimeChanged(long time) {
        }

        @Override
        public void onAttachmentAdded(Attachment attachment) {
        }

        @Override
        public void onClear() {
        }
    }
}
