/*
 * Implements AttachmentHost by handing each request to an app-side helper: opening, downloading
 * and previewing go to AttachmentOpener, icon and audio checks go to DalneTiaFileUtils, title
 * highlighting goes to TextHighlightUtils, and web links go to the handler held by
 * WebBridgeManager. It also returns the VoiceManager, LiveBridge and AttachmentManager singletons,
 * so the attachment module reaches voice playback, live-course state and upload tracking through
 * this one object. The class has no fields, so results depend only on the arguments and on the
 * shared singletons each method reads.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.chat.manager.RedPacketManager;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.webkit.WebLink;

import java.util.Objects;

import app.attachment.AttachmentHost;
import app.attachment.AttachmentUploader;
import app.attachment.ChatCourseCallback;
import attachment2.AttachmentOpener;
import attachment2.AttachmentSupportCheck;
import attachment2.AttachmentUtils;
import flags.RuntimeFlags;
import preload.PreloadManager;
import web.launcher.WebBridgeManager;
import com.elnoren.mobile.webapp.preload.task.NotePreloadTask;

public class AttachmentBridgeImpl implements AttachmentHost {


    @Override
    public int getDalneTiaFlag(Context context, AttDalneTiaFile audio) {
        return DalneTiaFileUtils.getAttachmentIconRes(context, audio);
    }

    @Override
    public boolean isRecording() {
        // Returns the process-wide RuntimeFlags.recording value as it stands, so the answer
        // reflects whatever code last wrote that flag.
        return RuntimeFlags.recording;
    }

    @Override
    public void openAttachment(Context context, Attachment attachment) {
        AttachmentOpener.openAttachment(context, attachment);
    }

    @Override
    public boolean checkPermission(Context context) {
        // Permission depends only on the caller's type: it is true only when the context itself is
        // a LargeCourseMessageActivity, so a ContextWrapper around one yields false.
        return context instanceof LargeCourseMessageActivity;
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        // A null attachment, or one without a note, does nothing. When the note's creator id
        // equals the current account's uid or puid, a preload task is submitted only for
        // cooperative notes; for any other creator it is submitted whatever the cooperative flag
        // is.
        if (attachment != null) {
            if (attachment.getAtt_note() != null) {
                AttNote note = attachment.getAtt_note();
                if (Objects.equals(AccountManager.getInstance().getAccount().getUid(), note.getCreatorId()) || Objects.equals(AccountManager.getInstance().getAccount().getPuid(), note.getCreatorId())) {
                    if (note.isCooperateNote()) {
                        NotePreloadTask task = new NotePreloadTask(note.getCid(), 0, note.isCooperateNote());
                        PreloadManager.getInstance().submitTask(task);
                    }
                } else {
                    NotePreloadTask task = new NotePreloadTask(note.getCid(), 0, note.isCooperateNote());
                    PreloadManager.getInstance().submitTask(task);
                }
            }
        }
    }

    @Override
    public void showText(TextView textView, String originName) {
        TextHighlightUtils.setHighlighted(textView, originName);
    }

    @Override
    public void bindView(AttachmentView attachmentView) {
        if (attachmentView != null) {
            Context context = attachmentView.getContext();
            // Looks for an AttachmentSupportCheck in the view's context and unwraps at most one
            // ContextWrapper layer; a check nested deeper is not found, so activity stays null and
            // nothing is highlighted.
            AttachmentSupportCheck activity = null;
            if (context instanceof AttachmentSupportCheck) {
                activity = (AttachmentSupportCheck) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof AttachmentSupportCheck) {
                    activity = (AttachmentSupportCheck) baseContext;
                }
            }
            // Highlighting runs only when the check reports support and the title view is a
            // TextView; the title's current text is highlighted again in place.
            if (activity != null && activity.isSupported()) {
                View attTitleView = attachmentView.getAttTitleView();
                if (attTitleView instanceof TextView) {
                    TextView textView = (TextView) attTitleView;
                    TextHighlightUtils.setHighlightedMulti(textView, textView.getText().toString());
                }
            }
        }
    }

    @Override
    public void downloadAttachment(Context context, Attachment attachment) {
        AttachmentOpener.openSubjectUnwrapped(context, attachment);
    }

    @Override
    public IAttVoiceManager getVoiceManager() {
        return VoiceManager.getInstance();
    }

    @Override
    public boolean isDownloaded(Attachment attachmentVoice) {
        // The result is whether DalneTiaFileUtils treats the attachment as an audio attachment.
        return DalneTiaFileUtils.isAudioAttachment(attachmentVoice);
    }

    @Override
    public void previewAttachment(Context context, Attachment attachment) {
        AttachmentOpener.openCourseUnwrapped(context, attachment);
    }

    @Override
    public void openUrl(Context context, String link, String title, int clientToolFlag) {
        // The toolbar type is passed through unchanged from clientToolFlag, and the link opens
        // with whatever handler WebBridgeManager holds at that moment.
        WebLink webLink = new WebLink();
        webLink.setUrl(link);
        webLink.setTitle(title);
        webLink.setToolbarType(clientToolFlag);
        WebBridgeManager.getInstance().getHandler().open(context, webLink);
    }

    @Override
    public void shareAttachment(Context context, Attachment attachmentAudio) {
        // The attachment travels under the extra key "videoAttachment", so the receiving activity
        // must read that same key; unlike saveAttachment, no NEW_TASK flag is added for
        // non-Activity contexts.
        Intent intent = new Intent(context, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachmentAudio);
        context.startActivity(intent);
    }

    @Override
    public int getAttachmentTypeByName(String redPacketId) {
        // Returns the red packet status that RedPacketManager holds for the given id, using the
        // application context rather than any caller context.
        return RedPacketManager.getInstance(AppLifecycleManager.getInstance().getApplication()).getRedPacketStatus(redPacketId);
    }

    @Override
    public void saveAttachment(Context context, String uid, String puid) {
        // Only puid builds the profile intent and uid is unused. A non-Activity context has no
        // task to start into, so FLAG_ACTIVITY_NEW_TASK is added to let startActivity work from an
        // application or service context.
        Intent intent = ProfileIntents.createIntent(context, puid);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public ChatCourseCallback getChatCourseCallback() {
        return LiveBridge.getInstance();
    }

    @Override
    public Attachment resolveAttachment(Attachment attDalneTiaFile) {
        return AttachmentUtils.toVoiceAttachment(attDalneTiaFile);
    }

    @Override
    public AttachmentUploader getUploader() {
        return AttachmentManager.getInstance();
    }


}
