/*
 * Contract through which attachment views reach their host: it resolves, opens, previews,
 * downloads, shares, removes and saves attachments, opens URLs, fills text into a TextView, and
 * hands out the uploader, the chat-course callback and the voice manager. All behaviour lives in
 * implementations, and the interface only fixes the signatures.
 */
package app.attachment;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.view.AttachmentView;

public interface AttachmentHost {
    Attachment resolveAttachment(Attachment attachment);

    AttachmentUploader getUploader();

    ChatCourseCallback getChatCourseCallback();

    IAttVoiceManager getVoiceManager();

    void bindView(AttachmentView view);

    boolean isRecording();

    boolean checkPermission(Context context);

    boolean isDownloaded(Attachment attachment);

    int getDalneTiaFlag(Context context, AttDalneTiaFile dalneTia);

    void openUrl(Context context, String url, String title, int label);

    void openAttachment(Context context, Attachment target);

    void showText(TextView widgetText, String desc);

    void previewAttachment(Context context, Attachment att);

    void downloadAttachment(Context context, Attachment att);

    void shareAttachment(Context context, Attachment att);

    void removeAttachment(Attachment att);

    /**
     * Takes only a folder and a name, not an attachment, so which attachment gets saved is left to
     * the implementation.
     */
    void saveAttachment(Context context, String targetFolder, String targetName);

    int getAttachmentTypeByName(String name);
}
