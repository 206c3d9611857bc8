/*
 * Maps the attachment module's upload interface onto ChatAttachmentManager, which does the actual
 * work. A lazily created singleton keeps the application context and a set of
 * UploadListenerAdapter wrappers, so a caller's UploadListener can later be matched by identity
 * and detached from ChatAttachmentManager. Listeners should be added and removed in pairs, because
 * removal finds wrappers through the object they wrap.
 */
package app.bridge;

import android.content.Context;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;

import java.util.HashSet;
import java.util.Iterator;

import app.attachment.AttachmentUploader;
import app.attachment.UploadListener;

public class AttachmentManager implements AttachmentUploader {
    public static volatile AttachmentManager instance;
    public Context context;
    /**
     * UploadListenerAdapter does not override equals, so every wrapper counts as distinct in this
     * set even when two wrap the same listener.
     */
    public HashSet<UploadListenerAdapter> listeners = new HashSet<>();

    /**
     * Double-checked locking on the volatile field creates the instance once on first use; later
     * calls return it without taking the lock.
     */
    public static AttachmentManager getInstance() {
        if (instance == null) {
            synchronized (AttachmentManager.class) {
                if (instance == null) {
                    instance = new AttachmentManager();
                }
            }
        }
        return instance;
    }

    public AttachmentManager() {
        context = AppLifecycleManager.getInstance().getApplication();
    }


    @Override
    public int getVoiceDuration(Attachment attachment, int totalSize, String filePath) {
        // A null attachment yields 0 without calling ChatAttachmentManager; otherwise the value is
        // its upload status for the given attachment, size and path.
        int mediaDuration = 0;
        if (attachment != null) {
            mediaDuration = ChatAttachmentManager.getInstance(context).getUploadStatus(attachment, totalSize, filePath);
        }
        return mediaDuration;
    }

    @Override
    public void playVoice(Attachment attachment, String filePath, int totalSize) {
        ChatAttachmentManager.getInstance(context).addVideoAttachment(attachment, filePath, totalSize);
    }

    /**
     * Every wrapper whose listener is this same object is dropped here and detached from
     * ChatAttachmentManager.
     */
    @Override
    public void removeUploadListener(UploadListener voiceStateListener) {
        Iterator<UploadListenerAdapter> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            UploadListenerAdapter next = iterator.next();
            if (next.getListener() == voiceStateListener) {
                iterator.remove();
                ChatAttachmentManager.getInstance(context).removeListener(next);
            }
        }
    }

    /**
     * Wraps the callback and attaches it. A new wrapper is made on every call, so repeated calls
     * register duplicates.
     */
    @Override
    public void addUploadListener(UploadListener callback) {
        UploadListenerAdapter listener = new UploadListenerAdapter(callback);
        listeners.add(listener);
        ChatAttachmentManager.getInstance(context).addListener(listener);
    }


}
