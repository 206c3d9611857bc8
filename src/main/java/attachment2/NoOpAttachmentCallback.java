/*
 * Stands in for an attachment host when no attachment features are wanted. Every AttachmentHost
 * method here either does nothing or returns null, 0 or false, so callers get inert answers with
 * no side effects. The accessors for the voice manager, chat course callback and uploader return
 * null rather than the nested NoOpVoiceManager. Code that uses them must check for null itself or
 * fetch NoOpVoiceManager.INSTANCE directly. NoOpVoiceManager is one shared, stateless instance
 * that fills the voice, uploader and chat course interfaces in the same inert way; listeners
 * handed to its add methods are never stored or called.
 */
package attachment2;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;

import app.attachment.AttachmentHost;
import app.attachment.AttachmentInfo;
import app.attachment.AttachmentItem;
import app.attachment.AttachmentUploader;
import app.attachment.ChatCourseCallback;
import app.attachment.ChatCourseListener;
import app.attachment.RangeObserver;
import app.attachment.UploadListener;

/**
 * No-op implementation of {@link AttachmentHost}.
 *
 * <p>All interface methods return defaults (null / 0 / false) or do nothing.
 *
 * <p>Also provides a no-op {@link NoOpVoiceManager} implementing
 * {@link IAttVoiceManager}, {@link app.attachment.AttachmentUploader} and
 * {@link app.attachment.ChatCourseCallback}.
 */
public class NoOpAttachmentCallback implements AttachmentHost {

    /**
     * Context, url, name and type are all ignored; no activity is started and nothing is opened.
     */
    @Override
    public void openUrl(Context context, String url, String filename, int attachmentType) {
        // no-op
    }

    @Override
    public void previewAttachment(Context context, Attachment attachment) {
        // no-op
    }

    @Override
    public void downloadAttachment(Context context, Attachment attachment) {
        // no-op
    }

    @Override
    public Attachment resolveAttachment(Attachment attachment) {
        // Returns null rather than echoing the given attachment, so callers cannot rely on getting
        // a resolved copy back.
        return null;
    }

    @Override
    public void saveAttachment(Context context, String url, String name) {
        // no-op
    }

    @Override
    public void shareAttachment(Context context, Attachment attachment) {
        // no-op
    }

    @Override
    public void openAttachment(Context context, Attachment attachment) {
        // no-op
    }

    @Override
    public boolean isDownloaded(Attachment attachment) {
        // Every attachment is reported as not downloaded, so callers that branch on this take
        // their not-yet-downloaded path.
        return false;
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        // no-op
    }

    @Override
    public boolean isRecording() {
        // No recording is ever reported as in progress.
        return false;
    }

    @Override
    public boolean checkPermission(Context context) {
        // Permission is reported as not granted for any context, so callers that require it see it
        // as denied.
        return false;
    }

    /**
     * The text is not written to the view, which keeps whatever it showed before.
     */
    @Override
    public void showText(TextView textView, String text) {
        // no-op
    }

    @Override
    public int getAttachmentTypeByName(String filename) {
        // Every file name maps to type 0, whatever its extension.
        return 0;
    }

    @Override
    public int getDalneTiaFlag(Context context, AttDalneTiaFile attach) {
        // Returns 0 for every file, whatever the context.
        return 0;
    }

    /**
     * The view is left unbound; no data or listeners are attached to it.
     */
    @Override
    public void bindView(AttachmentView view) {
        // no-op
    }

    @Override
    public IAttVoiceManager getVoiceManager() {
        // Null here, not NoOpVoiceManager.INSTANCE, so callers must handle a missing voice
        // manager.
        return null;
    }

    @Override
    public ChatCourseCallback getChatCourseCallback() {
        // Null as well; the nested no-op class is not handed out here.
        return null;
    }

    @Override
    public AttachmentUploader getUploader() {
        // Null as well, so callers must handle having no uploader.
        return null;
    }

    /**
     * No-op voice manager / uploader / callback that satisfies all interfaces expected
     * by {@link AttachmentHost} without performing any actual work.
     */
    public static class NoOpVoiceManager implements IAttVoiceManager, AttachmentUploader, ChatCourseCallback {

        /**
         * Created eagerly when the class loads; the class has no fields, so one instance can be
         * shared by all callers.
         */
        public static final NoOpVoiceManager INSTANCE = new NoOpVoiceManager();

        public static NoOpVoiceManager getInstance() {
            return INSTANCE;
        }

        // ── IAttVoiceManager ──────────────────────────────────────────

        @Override
        public void bindVoiceView(ViewAttachmentNewVoice view, Attachment attachment) {
            // no-op
        }

        @Override
        public int getVoiceDuration(Attachment attachment, int duration, String audioFile) {
            // Duration is reported as 0, whatever duration or file is passed in.
            return 0;
        }

        @Override
        public IAttVoiceManager.VoicePlayStatus getPlayStatus(Attachment attachment) {
            // No play status exists, so callers receive null rather than a status value.
            return null;
        }

        /**
         * Nothing is played, so no observer or listener is ever notified.
         */
        @Override
        public void playVoice(Attachment attachment, String audioFile, int duration) {
            // no-op
        }

        @Override
        public void stopVoice(Attachment attachment) {
            // no-op
        }

        @Override
        public void setVoicePath(String audioFile, Attachment attachment) {
            // no-op
        }

        /**
         * Observers are not retained, so removeVoiceCallback has nothing to undo.
         */
        @Override
        public void addVoiceCallback(RangeObserver observer) {
            // no-op
        }

        @Override
        public void removeVoiceCallback(RangeObserver observer) {
            // no-op
        }

        @Override
        public void addVoiceStateListener(UploadListener listener) {
            // no-op
        }

        @Override
        public void removeVoiceStateListener(UploadListener listener) {
            // no-op
        }

        // ── AttachmentUploader ─────────────────────────────────────────

        @Override
        public AttachmentItem getCourseItem(AttChatCourse attChatCourse) {
            // No course item exists for any chat course.
            return null;
        }

        @Override
        public AttachmentInfo getState() {
            // Both state accessors return null, for the general state and for a specific course.
            return null;
        }

        @Override
        public AttachmentInfo getStateFor(AttChatCourse attChatCourse) {
            return null;
        }

        /**
         * The listener is dropped without being bound to the course.
         */
        @Override
        public void bindListener(AttChatCourse attChatCourse, ChatCourseListener listener) {
            // no-op
        }

        @Override
        public void addUploadListener(UploadListener listener) {
            // no-op
        }

        @Override
        public void removeUploadListener(UploadListener listener) {
            // no-op
        }

        // ── ChatCourseCallback ─────────────────────────────────────────

        @Override
        public void addListener(ChatCourseListener listener) {
            // no-op
        }

    }
}
