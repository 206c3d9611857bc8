/*
 * Defines how attachments are played: adding them, resolving a playable URL through a callback,
 * playing and seeking, and reporting state and progress to listeners. State listeners are
 * registered together with a LifecycleOwner, while progress listeners take no owner and are
 * removed with their own remove method. DEFAULT holds a NoopAttachmentPlayer whose methods do
 * nothing or return fixed values.
 */
package app.callbacks;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import app.listener.AttachmentListener;
import app.listener.ChangeListener;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.util.List;

public interface AttachmentPlayer {

    /**
     * Each method is empty or returns a fixed value, so code using it plays nothing and receives
     * no listener callbacks.
     */
    class NoopAttachmentPlayer implements AttachmentPlayer {
        @Override
        public void addAttachment(Attachment attachment) {

        }

        @Override
        public Attachment getCurrentAttachment() {
            // Returns null, not an attachment, so callers must check for null before using the
            // result.
            return null;
        }

        @Override
        public int getPosition(Attachment attachment) {
            // Returns 0 for any attachment, which is the same value a real player could give for
            // the first item.
            return 0;
        }

        @Override
        public void addStateListener(@NonNull LifecycleOwner owner, AttachmentListener listener) {

        }

        @Override
        public void addProgressListener(ChangeListener listener) {

        }

        /**
         * Neither onUrlLoaded nor onUrlError is called, so a caller waiting for the URL gets no
         * answer.
         */
        @Override
        public void loadUrl(Attachment attachment, final UrlLoadListener onLoadUrlListener) {

        }

        @Override
        public void play(Attachment attachment) {

        }

        @Override
        public void seekTo(Attachment attachment, long time) {

        }

        @Override
        public void removeStateListener(AttachmentListener listener) {

        }

        @Override
        public void removeProgressListener(ChangeListener listener) {

        }

        @Override
        public List<PlayVoiceAttachment> getVoiceAttachments() {
            // Null rather than an empty list, so iterate only after a null check.
            return null;
        }
    }

    AttachmentPlayer DEFAULT = new NoopAttachmentPlayer();

    /**
     * Callback pair for loadUrl: onUrlLoaded receives the resolved URL and onUrlError an error
     * message.
     */
    interface UrlLoadListener {

        void onUrlLoaded(String url);

        void onUrlError(String msg);
    }

    void addAttachment(Attachment attachment);

    Attachment getCurrentAttachment();

    int getPosition(Attachment attachment);

    void addStateListener(@NonNull LifecycleOwner owner,AttachmentListener listener);

    void addProgressListener(ChangeListener listener);

    void loadUrl(Attachment attachment, final UrlLoadListener onLoadUrlListener);

    void play(Attachment attachment);

    void seekTo(Attachment attachment, long time);

    void removeStateListener(AttachmentListener listener);

    void removeProgressListener(ChangeListener listener);

    List<PlayVoiceAttachment> getVoiceAttachments();
}
