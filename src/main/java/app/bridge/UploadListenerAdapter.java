/*
 * Wraps an UploadListener so the upload managers can register it as an UploadCallback, and
 * forwards each upload event to it. A null listener makes every callback a no-op, and getListener
 * exposes the wrapped object so owners can find the adapter and detach it by identity.
 */
package app.bridge;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import attachment2.UploadCallback;

import app.attachment.UploadListener;

public class UploadListenerAdapter implements UploadCallback {
    public UploadListener listener;

    public UploadListenerAdapter(UploadListener listener) {
        this.listener = listener;
    }

    public UploadListener getListener() {
        return listener;
    }

    @Override
    public void onUploadStarted(UploadAttachment attachment) {
        if (listener != null) {
            listener.onUploadStarted(attachment);
        }
    }

    /**
     * The paused event reaches the listener as onUploadCompleted.
     */
    @Override
    public void onUploadPaused(UploadAttachment attachment) {
        if (listener != null) {
            listener.onUploadCompleted(attachment);
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment attachment, int upload, int total) {
        if (listener != null) {
            listener.onUploadProgress(attachment, upload, total);
        }
    }

    @Override
    public void onUploadFailed(UploadAttachment attachment) {
        if (listener != null) {
            listener.onUploadFailed(attachment);
        }
    }

    @Override
    public void onUploadCanceled(UploadAttachment attachment) {
        if (listener != null) {
            listener.onUploadCanceled(attachment);
        }
    }
}
