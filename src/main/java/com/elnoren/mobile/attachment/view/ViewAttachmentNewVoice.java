/*
 * Shows one voice attachment as a list row: it resolves the attachment to display, fills in the
 * title, size, duration and play icon, and shows upload state in a progress strip. Play state
 * comes through mObserver and upload events through mUploadListener, and both are registered with
 * the voice manager only while the window is visible. Upload events are ignored unless their from
 * value, id, attachment type and local path match this view's fromType, currentId and attachment2.
 * The current id, from type, playlist callback and showProgress flag should be set before
 * bindAttachment, which reads showProgress and decides what to show. Renaming and deleting go
 * through CustomDialog prompts.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttVoice;

import app.util4.CommonUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import attachment2.AttachmentServiceLocator;

import app.attachment.UploadListener;
import app.attachment.RangeObserver;

/**
 * 新录音附件
 */
public class ViewAttachmentNewVoice extends AttachmentView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Kept by initLayout and used to build the rename dialog, the delete dialog and the toast.
     */
    public Context context;
    public View rootView;
    public ImageView voiceIcon;
    public ImageView removeIcon;
    public TextView sizeText;
    public TextView titleText;
    public TextView durationText;
    public View rlContainer;
    public ImageView modifyIcon;
    public LayoutInflater layoutInflater;
    /**
     * The resolved voice attachment that is shown; resolveAttachment resets it on every bind. Most
     * methods call getAtt_voice() on it without a null check, so they must only run after a bind
     * that found a displayable voice.
     */
    public Attachment attachment2;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; refreshPlayState does nothing
     * while it is false.
     */
    public boolean attached;
    /**
     * Compared with UploadAttachment.getFrom() to filter upload events, and passed to the voice
     * manager when playing or checking status.
     */
    public int fromType;
    public View progressLayout;
    public ProgressBar mPb;
    public TextView statusText;
    public TextView progressText;
    public CustomDialog dialog;
    /**
     * Matched against the upload id in matchesCurrentId, and passed to the voice manager on play,
     * status lookups and rename.
     */
    public String currentId;
    public PlaylistCallback playlistCallback;
    public boolean canEdit;
    public int updateCount = 0;
    /**
     * Gates every show/hide method for the upload strip and the status branch of bindAttachment;
     * while false, upload events leave progressLayout unchanged.
     */
    public boolean showProgress = false;

    /**
     * Both constructors inflate the layout at once, so every child view field is set before any
     * setter or bind runs.
     */
    public ViewAttachmentNewVoice(Context context) {
        super(context);
        initLayout(context);
    }

    public AnimationDrawable animationdrawable;

    public ViewAttachmentNewVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }


    /**
     * 获取标题view
     */
    @Override
    public View getAttTitleView() {
        return titleText;
    }

    public List<Attachment> getPlayList() {
        // With no callback a new empty list is returned; a null list from the callback is passed
        // through unchanged.
        return playlistCallback != null ? playlistCallback.getAttachments() : new ArrayList<Attachment>();
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Supplies the sibling attachments that updateSiblingVoices scans after an upload completes.
     */
    public interface PlaylistCallback {
        List<Attachment> getAttachments();
    }

    /**
     * Resolves the attachment and hides the whole row unless the result is type 26 with voice
     * data; otherwise it fills in the play icon, size, title and duration, the row click, the
     * upload strip and the remove icon.
     */
    @Override
    public void bindAttachment() {
        //取出要显示的录音附件
        resolveAttachment();
        if (attachment2 == null || attachment2.getAttachmentType() != 26 || attachment2.getAtt_voice() == null) {
            rootView.setVisibility(GONE);
            return;
        }

        // If the view is not attached yet, this returns early; the icon is then set when the
        // window becomes visible and mObserver.onChanged runs.
        refreshPlayState();
        AttVoice attVoice = attachment2.getAtt_voice();
        String fileSize = formatFileSize(attVoice.getFileLength());
        sizeText.setText(fileSize);
        sizeText.setVisibility(VISIBLE);

        // While titleEdited is 0 the placeholder is shown whatever fileTitle holds; an edited
        // title shows without a known audio extension, e.g. "memo.m4a" becomes "memo".
        if (attVoice.getTitleEdited() == 0) {
            titleText.setText("无标题");
        } else {
            String fileTitle = attVoice.getFileTitle();
            String title = CommonUtils2.isBlank(fileTitle) ? "无标题" : stripAudioExtension(fileTitle);
            titleText.setText(title);
        }
        titleText.setVisibility(VISIBLE);

        if (attVoice.getVoiceLength() == 0) {
            durationText.setVisibility(GONE);
        } else {
            durationText.setVisibility(VISIBLE);
            // The voice length is treated as seconds and turned into milliseconds for
            // formatDuration, e.g. 75 becomes 75000 ms and shows as "01:15".
            durationText.setText(formatDuration(attVoice.getVoiceLength() * 1000));
        }

        // A tap anywhere on the row hands this view and its attachment to the voice manager's
        // bindVoiceView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentServiceLocator.getVoiceManager().bindVoiceView(ViewAttachmentNewVoice.this, attachment2);
            }
        });
        // Either object id means the voice is already uploaded, so the strip is hidden; otherwise
        // the upload status is worked out only when showProgress is set.
        if (!CommonUtils2.isEmpty(attVoice.getObjectId2()) || !CommonUtils2.isEmpty(attVoice.getObjectId())) {
            progressLayout.setVisibility(GONE);
        } else if (showProgress) {
            titleText.setVisibility(View.VISIBLE);
            updateVoiceStatus();
        } else {
            progressLayout.setVisibility(GONE);
        }
        // The inherited status value 1 shows the remove icon wired to the delete prompt; any other
        // value hides it and clears its listener, so a rebound view does not keep the old handler.
        if (status == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptDelete();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * Reuses one CustomDialog across calls. The field is prefilled with the current title only if
     * it was edited before. OK saves a changed title, marks it edited, updates the label and
     * pushes the attachment through setVoicePath.
     */
    public final void showRenameDialog() {
        final String originName = attachment2.getAtt_voice().getFileTitle();
        String hint = attachment2.getAtt_voice().getTitleEdited() == 0 ? "" : originName;
        if (dialog == null) {
            dialog = new CustomDialog(context);
        }
        // OK does not dismiss on its own, so the handler below dismisses only after saving.
        dialog.setDismissOnOk(false);
        dialog
                .setTitleById(R.string.lib_attachment_voiceattachment_update_title)
                .setInputAndFocus(hint)
                .setOkButtonById(R.string.lib_attachment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newFileTitle = ViewAttachmentNewVoice.this.dialog.getInputText();
                        // Objects.equals also covers a null original title; an unchanged title
                        // skips the write and the setVoicePath call.
                        if (!Objects.equals(newFileTitle, originName)) {
                            attachment2.getAtt_voice().setFileTitle(newFileTitle);
                            attachment2.getAtt_voice().setTitleEdited(1);
                            titleText.setText(newFileTitle);
                            AttachmentServiceLocator.getVoiceManager().setVoicePath(currentId, attachment2);
                        }
                        ViewAttachmentNewVoice.this.dialog.dismiss();
                    }
                })
                .setCancelButtonById(R.string.lib_attachment_comment_cancle, null);
        // An unedited title starts the field empty, so OK starts disabled and grey until text is
        // typed.
        if (attachment2.getAtt_voice().getTitleEdited() == 0) {
            dialog.getOkButton().setClickable(false);
            dialog.getOkButton().setTextColor(Color.parseColor("#666666"));
        }
        dialog.getContentEdit().addTextChangedListener(new TextWatcher() {
            final int allowCursorCount = 16;
            int start, count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records where the last change began and how many characters it inserted, so
                // afterTextChanged can keep the text after the insertion.
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text_b_change = s.toString();
                if (!CommonUtils2.isEmpty(s.toString())) {
                    dialog.getOkButton().setClickable(true);
                    dialog.getOkButton().setTextColor(Color.parseColor("#ff0098fe"));
                    // Trims to 16 characters while keeping the text after the insertion point.
                    // E.g. pasting "XYZ" at 5 into a 15-character text gives 18 characters,
                    // start+count=8, tmp holds the last 10, s1 the first 6, and the cursor lands
                    // at 6. The setText call runs this watcher again, but the text now has 16
                    // characters, so nothing more is trimmed.
                    if (text_b_change.length() > allowCursorCount) {
                        String tmp = "";
                        if (start + count < allowCursorCount) {
                            tmp = text_b_change.substring(start + count);
                        }
                        // If the insertion reaches position 16 or beyond, tmp stays empty and only
                        // the first 16 characters are kept.
                        String s1 = text_b_change.substring(0, allowCursorCount - tmp.length());

                        dialog.getContentEdit().setText(s1 + tmp);
                        dialog.getContentEdit().setSelection(s1.length());
                        Toast toast = createToast(context, "最多输入16个字");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    dialog.getOkButton().setClickable(false);
                    dialog.getOkButton().setTextColor(Color.parseColor("#666666"));
                }

            }
        });

        dialog.show();
        // The Handler uses the calling thread's looper; the soft keyboard is requested 150 ms
        // after the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput2(dialog.getContentEdit());
            }
        }, 150);
    }

    /**
     * Removes the last extension only if it is in the list, matched case-sensitively: "a.b.mp3"
     * gives "a.b", while "Song.MP3" and ".mp3" (dot at index 0) are returned unchanged. A blank
     * input is returned as it is.
     */
    public final String stripAudioExtension(String fileTitle) {
        if (CommonUtils2.isBlank(fileTitle)) return fileTitle;
        int point = fileTitle.lastIndexOf(".");
        if (point <= 0) return fileTitle;
        String suffix = fileTitle.substring(point + 1);
        if ("mp3".equals(suffix) || "wav".equals(suffix)
                || "ogg".equals(suffix) || "amr".equals(suffix)
                || "mp3pro".equals(suffix) || "ra".equals(suffix)
                || "rma".equals(suffix) || "real".equals(suffix)
                || "midi".equals(suffix) || "mid".equals(suffix)
                || "mod".equals(suffix) || "flac".equals(suffix)
                || "ape".equals(suffix) || "aac".equals(suffix)
                || "aiff".equals(suffix) || "m4a".equals(suffix)
                || "wav".equals(suffix) || "wma".equals(suffix)) {
            return fileTitle.substring(0, point);
        }
        return fileTitle;
    }

    public final void updateVoiceStatus() {
        AttVoice attVoice = attachment2.getAtt_voice();
        // Voice status 2 means the file is missing, which onUploadCanceled also sets. This check
        // comes before the object id check.
        if (attVoice.getStatus() == 2) {
            showFileNotExist();
        } else if (CommonUtils2.isEmpty(attVoice.getObjectId2()) && CommonUtils2.isEmpty(attVoice.getObjectId())) {
            // The value from getVoiceDuration is used as the upload state: 1 shows failure (which
            // itself needs showProgress), 0 shows waiting in grey, and anything else shows not
            // uploaded in red. Neither of those last two branches checks showProgress.
            int uploadStatus = AttachmentServiceLocator.getVoiceManager().getVoiceDuration(attachment2, fromType, currentId);
            if (uploadStatus == 1) {
                showUploadFailed();
            } else if (uploadStatus == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                statusText.setText(R.string.lib_attachment_voiceattachment_wait_upload);
                statusText.setTextColor(0xff666666);
                progressText.setVisibility(GONE);
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                statusText.setText(R.string.lib_attachment_voiceattachment_unupload);
                statusText.setTextColor(0xffff3b30);
                progressText.setVisibility(GONE);
            }
        } else {
            progressLayout.setVisibility(GONE);
        }
    }

    /**
     * Builds a toast with a custom TextView whose width is capped at the display width minus 40dp;
     * callers may replace the bottom gravity, as the rename limit does by centring it.
     */
    public final Toast createToast(Context context, String message) {
        Toast mToast = new Toast(context);
        mToast.setGravity(Gravity.BOTTOM, 0, 100);
        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setBackgroundResource(R.drawable.lib_attachment_bg_toast);
        tvMessage.setTextSize(14);
        tvMessage.setPadding(
                (int) DimensionUtils.dpToPx(context, 12f),
                (int) DimensionUtils.dpToPx(context, 10f),
                (int) DimensionUtils.dpToPx(context, 12f),
                (int) DimensionUtils.dpToPx(context, 10f));
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setMaxWidth((int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(getContext())).getWidth()
                - DimensionUtils.dpToPx(context, 40f)));
        tvMessage.setGravity(Gravity.CENTER);
        mToast.setView(tvMessage);
        mToast.setDuration(Toast.LENGTH_SHORT);
        return mToast;
    }


    /**
     * On confirm, playback of this attachment is stopped first, and any further handling is left
     * to the listeners reached through notifyClickListeners.
     */
    public final void promptDelete() {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.addMessageById(R.string.lib_attachment_delete_attachemt_message).setCancelButtonById(R.string.lib_attachment_comment_cancle, null).setOkButtonById(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttachmentServiceLocator.getVoiceManager().stopVoice(attachment2);
                notifyClickListeners();
            }
        }).show();
    }

    public final void resolveAttachment() {
        // Cleared first so a failed resolve cannot leave the previous row's attachment in place.
        attachment2 = null;
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 26 && attachment.getAtt_voice() != null) {
            attachment2 = attachment;
            return;
        }
        // Type 18 is handed to the service provider, and bindAttachment checks the result again
        // for type 26 with voice data; any other type leaves attachment2 null.
        if (attachment.getAttachmentType() == 18) {
            attachment2 = AttachmentServiceLocator.getServiceProvider().resolveAttachment(attachment);
        }
    }

    public final void initLayout(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's layout params, so explicit MATCH_PARENT by
        // WRAP_CONTENT params are given to addView.
        rootView = layoutInflater.inflate(R.layout.lib_attachment_view_newvoice_file, null);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, flp);

        findViews(rootView);
    }

    public final void findViews(View rootView) {
        voiceIcon = rootView.findViewById(R.id.ivImage);
        // Looked up through this view, not rootView; rootView is a child of this view, so the same
        // tree is searched.
        removeIcon = findViewById(R.id.iv_remove);
        sizeText = rootView.findViewById(R.id.tvSize);
        titleText = rootView.findViewById(R.id.tvTitle);
        durationText = rootView.findViewById(R.id.tv_time);
        rlContainer = rootView.findViewById(R.id.rlcontainer);
        modifyIcon = rootView.findViewById(R.id.iv_modify);
        modifyIcon.setVisibility(View.GONE);

        modifyIcon.setOnClickListener(this);

        progressLayout = rootView.findViewById(R.id.ll_progess);
        mPb = rootView.findViewById(R.id.pb);
        mPb.setProgress(0);
        statusText = rootView.findViewById(R.id.tvStatus);
        progressText = rootView.findViewById(R.id.tvUploadProcess);
        // Setting the listener makes the strip clickable, so it is turned off straight after; only
        // showUploadFailed turns it back on.
        progressLayout.setOnClickListener(this);
        progressLayout.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Reached through the strip once showUploadFailed makes it clickable; it asks the voice
        // manager to play the attachment, then recomputes the strip from the new status.
        if (v == progressLayout) {
            AttachmentServiceLocator.getVoiceManager().playVoice(attachment2, currentId, fromType);
            updateVoiceStatus();
            return;
        }
        if (v == modifyIcon) {
            showRenameDialog();
            return;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Registered with the voice manager while the window is visible; onChanged redraws the play
     * icon from the current play status.
     */
    public RangeObserver mObserver = new RangeObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            IAttVoiceManager.VoicePlayStatus status = AttachmentServiceLocator.getVoiceManager().getPlayStatus(attachment2);
            if (status == IAttVoiceManager.VoicePlayStatus.PLAY) {

            } else if (status == IAttVoiceManager.VoicePlayStatus.PAUSE) {

            } else {

            }
        }

        @Override
        public void onChanged() {
            refreshPlayState();
        }
    };

    /**
     * PLAY hides the strip and starts the frame animation; PAUSE and every other status stop a
     * running animation before switching to the paused icon.
     */
    public final void refreshPlayState() {
        if (!attached) {
            return;
        }
        IAttVoiceManager.VoicePlayStatus status = AttachmentServiceLocator.getVoiceManager().getPlayStatus(attachment2);
        if (status == IAttVoiceManager.VoicePlayStatus.PLAY) {
            progressLayout.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.lib_attachment_anim_voice_play);
            // The cast relies on the resource set just above being an AnimationDrawable.
            AnimationDrawable animationdrawable = (AnimationDrawable) voiceIcon.getDrawable();
            animationdrawable.start();
        } else if (status == IAttVoiceManager.VoicePlayStatus.PAUSE) {
            if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) voiceIcon.getDrawable()).stop();
            }
            progressLayout.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.lib_attachment_icon_attach_voice_pause);
        } else {
            if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) voiceIcon.getDrawable()).stop();
            }
            progressLayout.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.lib_attachment_icon_attach_voice_pause);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Each callback first checks for a non-null event with this view's from value, id and
     * attachment type, and then for a matching local path; most also require that attachment2 has
     * no object id yet.
     */
    public UploadListener mUploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadAttachment uploadAttachment) {
            if (uploadAttachment != null
                    && uploadAttachment.getFrom() == fromType
                    && matchesCurrentId(uploadAttachment)
                    && (uploadAttachment.getAttachmentType() == attachment2.getAttachmentType())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId2())
            ) {
                if (uploadAttachment.getAttachment() != null) {
                    AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
                    if (attVoice != null && Objects.equals(attVoice.getLocal_Path(), attachment2.getAtt_voice().getLocal_Path())) {
                        showUploading();
                    }
                }
            }
        }

        @Override
        public void onUploadCompleted(UploadAttachment uploadAttachment) {
            if (uploadAttachment != null
                    && uploadAttachment.getFrom() == fromType
                    && matchesCurrentId(uploadAttachment)
                    && (uploadAttachment.getAttachmentType() == attachment2.getAttachmentType())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId())
                    && !CommonUtils2.isEmpty(attachment2.getAtt_voice().getLocal_Path())
            ) {
                if (uploadAttachment.getAttachment() != null) {
                    AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
                    if (attVoice != null && Objects.equals(attVoice.getLocal_Path(), attachment2.getAtt_voice().getLocal_Path())) {
                        hideUploadProgress();
                        updateSiblingVoices(uploadAttachment.getAttachment());
                        attVoice.setLocal_Path(null);
                        attachment2.setAtt_voice(attVoice);
                    }
                }
            }
        }

        @Override
        public void onUploadFailed(UploadAttachment uploadAttachment) {
            if (uploadAttachment != null
                    && uploadAttachment.getFrom() == fromType
                    && matchesCurrentId(uploadAttachment)
                    && (uploadAttachment.getAttachmentType() == attachment2.getAttachmentType())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId2())
            ) {
                if (uploadAttachment.getAttachment() != null) {
                    showUploadFailed();
                }
            }
        }

        @Override
        public void onUploadCanceled(UploadAttachment uploadAttachment) {
            if (uploadAttachment != null
                    && uploadAttachment.getFrom() == fromType
                    && matchesCurrentId(uploadAttachment)
                    && (uploadAttachment.getAttachmentType() == attachment2.getAttachmentType())
            ) {
                if (uploadAttachment.getAttachment() != null) {
                    AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
                    if (attVoice != null && Objects.equals(attVoice.getLocal_Path(), attachment2.getAtt_voice().getLocal_Path())) {
                        attachment2.getAtt_voice().setStatus(2);
                        showFileNotExist();
                    }
                }
            }
        }

        @Override
        public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int total) {
            if (uploadAttachment != null
                    && uploadAttachment.getFrom() == fromType
                    && matchesCurrentId(uploadAttachment)
                    && (uploadAttachment.getAttachmentType() == attachment2.getAttachmentType())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId())
                    && CommonUtils2.isEmpty(attachment2.getAtt_voice().getObjectId2())
            ) {
                if (uploadAttachment.getAttachment() != null) {
                    AttVoice attVoice = uploadAttachment.getAttachment().getAtt_voice();
                    if (attVoice != null && Objects.equals(attVoice.getLocal_Path(), attachment2.getAtt_voice().getLocal_Path())) {
                        showUploadProgress(progress, total);
                    }
                }
            }

        }

        /**
         * 更新其他声音为已经上传的音频
         */
        public final void updateSiblingVoices(Attachment src) {
            if (playlistCallback != null) {
                List<Attachment> atts = playlistCallback.getAttachments();
                if (atts == null || atts.isEmpty())
                    return;
                AttVoice self = attachment2.getAtt_voice();
                for (int i = 0; i < atts.size(); i++) {
                    AttVoice voice = atts.get(i).getAtt_voice();
                    if (CommonUtils2.isBlank(voice.getObjectId2()) && CommonUtils2.isBlank(voice.getObjectId())
                            && Objects.equals(self.getLocal_Path(), voice.getLocal_Path())) {
                        voice.setLocal_Path(null);
                        voice.setObjectId(src.getAtt_voice().getObjectId());
                        voice.setObjectId2(src.getAtt_voice().getObjectId2());
                    }
                }
            }
        }

    };

    /**
     * Null-safe equality, so a null currentId matches an upload whose id is also null.
     */
    public final boolean matchesCurrentId(UploadAttachment uploadAttachment) {
        if (uploadAttachment == null) return false;
        return Objects.equals(this.currentId, uploadAttachment.getId());
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // While visible, this view receives playback and upload callbacks, and onChanged syncs the
        // icon at once. When hidden, both are removed.
        if (visibility == View.VISIBLE) {
            AttachmentServiceLocator.getVoiceManager().addVoiceCallback(mObserver);
            try {
                AppCompatActivity activity = (AppCompatActivity) getContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AttachmentServiceLocator.getVoiceManager().addVoiceStateListener(mUploadListener);
            mObserver.onChanged();
        } else {
            AttachmentServiceLocator.getVoiceManager().removeVoiceCallback(mObserver);
            AttachmentServiceLocator.getVoiceManager().removeVoiceStateListener(mUploadListener);
        }
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        this.setBackground(drawable);
    }

    public void setFrom(int value) {
        fromType = value;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setPlaylistCallback(PlaylistCallback playlistCallback) {
        this.playlistCallback = playlistCallback;
    }

    /**
     * Only switches the rename icon, which is safe because the constructors have already found it.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if (canEdit) {
            modifyIcon.setVisibility(VISIBLE);
        } else {
            modifyIcon.setVisibility(GONE);
        }
    }

    public void setShowProgress(boolean value) {
        this.showProgress = value;
    }


    /**
     * The bar's maximum is the file length in bytes cast to int, and the label starts at
     * "0B/<size>"; showUploadProgress later moves only the position on this scale.
     */
    public void showUploading() {
        if (!showProgress) {
            return;
        }
            progressLayout.setClickable(false);
            progressLayout.setVisibility(View.VISIBLE);
            mPb.setMax((int) attachment2.getAtt_voice().getFileLength());
            mPb.setProgress(0);
            statusText.setText("正在上传...");
            statusText.setTextColor(0xff666666);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(formatFileSize(0) + "/" + formatFileSize(attachment2.getAtt_voice().getFileLength()));
    }

    /**
     * The only method that makes the strip clickable, so a tap retries through onClick.
     */
    public void showUploadFailed() {
        if (!showProgress) {
            return;
        }
            progressLayout.setClickable(true);
            progressLayout.setVisibility(View.VISIBLE);
            statusText.setText(R.string.lib_attachment_voiceattachment_upload_failed);
            statusText.setTextColor(0xffff3b30);
            progressText.setVisibility(GONE);

    }

    /**
     * Resets the bar and shows the missing-file text, and the strip can no longer be tapped.
     */
    public void showFileNotExist() {
        if (!showProgress) {
            return;
        }
            progressLayout.setClickable(false);
            progressLayout.setVisibility(View.VISIBLE);
            mPb.setProgress(0);
            statusText.setText(R.string.lib_attachment_voiceattachment_upload_notExist);
            statusText.setTextColor(0xffff3b30);
            progressText.setVisibility(GONE);
    }

    public void showUploadProgress(int progress, int total) {
        if (!showProgress) {
            return;
        }
            progressLayout.setClickable(false);
            progressLayout.setVisibility(View.VISIBLE);
            statusText.setText("正在上传...");
            statusText.setTextColor(0xff666666);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(formatFileSize(progress) + "/" + formatFileSize(total));
            mPb.setProgress(progress);
    }

    /**
     * Also gated by showProgress, so with it off a completed upload leaves the strip as it was.
     */
    public void hideUploadProgress() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(GONE);
    }

    /**
     * Truncates to one decimal with 1024-based units. E.g. 1023 gives "1023B", 1536 gives "1.5KB",
     * and 5,300,000 gives 5MB with a remainder of 57,120 × 10 / 1,048,576 = 0, so "5.0MB".
     */
    public String formatFileSize(long size) {
        long sizeInKB = size / 1024; // KB
        if (sizeInKB > 0) {
            long sizeInMB = size / (1024 * 1024);
            if (sizeInMB > 0) {
                long sizeInGB = size / (1024 * 1024 * 1024);
                if (sizeInGB > 0) {
                    long fixedGB = (size % (1024 * 1024 * 1024) * 10) / (1024 * 1024 * 1024);
                    return sizeInGB + "." + fixedGB + "GB";
                } else {
                    long fixedMB = (size % (1024 * 1024) * 10) / (1024 * 1024);
                    return sizeInMB + "." + fixedMB + "MB";
                }
            } else {
                long fixedKB = (size % 1024 * 10) / 1024;
                return sizeInKB + "." + fixedKB + "KB";
            }
        } else {
            return size + "B";
        }

    }

    /**
     * The duration is formatted as a time since the epoch in GMT, so it reads as elapsed time; the
     * hour field appears from one hour up, e.g. 3,725,000 ms gives "1:02:05" and 75,000 ms gives
     * "01:15".
     */
    public String formatDuration(long duration) {
        SimpleDateFormat sdf;
        if (duration >= 60 * 60 * 1000) {
            sdf = new SimpleDateFormat("H:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(duration);
    }


    /**
     * Splits whole seconds into hours, minutes and seconds and leaves out zero parts, e.g. 3725
     * gives "1时2分5秒", 60 gives "1分" and 0 gives an empty string.
     */
    public String formatSeconds(long seconds) {
        String timeStr = "";
        int hour = 0;
        int minute = 0;
        int second = 0;

        hour = (int) seconds / 3600;
        long temMin = seconds % 3600;
        minute = (int) (temMin / 60);
        second = (int) (temMin % 60);


        if (hour > 0) {
            timeStr = timeStr + hour + "时";
        }
        if (minute > 0) {
            timeStr = timeStr + minute + "分";
        }
        if (second > 0) {
            timeStr = timeStr + second + "秒";
        }
        return timeStr;
    }
}
