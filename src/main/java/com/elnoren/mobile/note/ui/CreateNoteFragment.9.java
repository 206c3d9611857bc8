package com.elnoren.mobile.note.ui;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.event4.PanelState;
import app.reminder.RemindHelper;
import task.BackgroundWork;
import task.TaskCallback;
import task.TaskExecutor;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen for writing a note. It handles voice recording, camera and album images,
 * attachments, the folder label, and the publish result. Most of its state lives in public fields,
 * so other classes can change it.
 */
@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler,
        View.OnClickListener,
        ChatExpressionCallback,
        RecordVoiceFragment.RecordVoiceListener,
        View.OnTouchListener,
        CoverGuideManager.CoverDismissListener,
        ContentTextView.OnCursorChangeListener {
    public static final int MAX_ATTACHMENT_REQUEST_CODE = 62272;
    public static String voiceTag = "voice";
    public Note note;
    public ImageView closeView;
    public TextView openStateView;
    public TextView noteLabelView;
    public TextView folderNameView;
    public NoteAttachmentHolder attachmentManager;
    public int noteMode;
    public String recordSessionId;
    public SharedPreferences preferences;
    public NoteBook noteBook;
    public TextView titleView;
    public ContentView contentView;
    public TextView headerView;
    public View loadingView;
    public PopupWindow popupWindow;
    public String draftText2;
    public boolean hasVoiceRecord;
    public Animation animation;
    public RecordVoiceFragment voiceFragment;
    //编辑状态标志位
    public boolean isEditing = false;
    public Handler handler = new Handler();
    public boolean autoSave = true;
    public boolean hasContentChanged = false;
    public boolean hasPendingMedia = false;
    public boolean isSubmitting = false;
    public boolean canChangeFolder = true;
    public int pendingAction = 0;

    /**
     * Starts, shows or stops the voice recorder. Checks run in a fixed order: another source's
     * active recording, a live session, then a voice call. Each blocked case shows a toast and
     * returns before any panel or flag changes.
     */
    public final void toggleRecording() {
        // States 1 and 4 of the shared recorder count as busy. The check only blocks if the
        // recording belongs to a different source tag, so this note's own recording can still be
        // stopped.
        if (AudioRecordManager.peekInstance() != null
                && (AudioRecordManager.peekInstance().getState() == 1 || AudioRecordManager.peekInstance().getState() == 4)
                && !TextUtils.equals(recordSessionId, AudioRecordManager.getSourceTag())) {
            CxToast.makeText(activity, "有其他录音正在进行......").show();
            return;
        }

        // With no recording under way, any live session blocks a start. Once a recording exists,
        // the live check only blocks when the recorder is in state 4.
        if (!hasContentChanged) {
            if (LiveStatusStore.getStatusValue()) {
                CxToast.makeText(activity, "正在直播请稍后再试").show();
                return;
            }
        } else {
            if (LiveStatusStore.getStatusValue() && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4) {
                CxToast.makeText(activity, "正在直播请稍后再试").show();
                return;
            }
        }

        // hasContentChanged acts as the flag for "this note already started recording". A second
        // tap stops the recorder and shows the voice panel rather than creating another fragment.
        if (hasContentChanged && AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().stopRecording();
            showVoicePanel();
        } else {
            if (VoiceCallManager.hasInstance()) {
                CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
                return;
            }

            // The recorder fragment is reused if it is still attached under voiceTag. Adding it
            // again would create a second fragment with the same tag.
            if (getChildFragmentManager().findFragmentByTag(voiceTag) != null) {
                getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
                showPanel2();
                titleView.setVisibility(View.GONE);
                closeView.setVisibility(View.GONE);
                if (hasContentChanged && !hasPendingMedia) {
                    EventBus.getDefault().post(new PanelState(true));
                }
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("imedite", true);
            bundle.putString("record_uuid", recordSessionId);
            voiceFragment = new RecordVoiceFragment();
            voiceFragment.setArguments(bundle);
            voiceFragment.setListener(this);
            voiceFragment.setNeedResume(true);
            voiceFragment.setSavePath(note.getCid());
            // The fragment is added and then hidden in two separate transactions. It only becomes
            // visible when the panel is shown later.
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, voiceTag).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
            closeView.setVisibility(View.GONE);
            // Attach the running recording to the note once it has started
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (AudioRecordManager.peekInstance() != null) {
                        CreateNoteFragment.accessNote(CreateNoteFragment.this)
                                .setTempAttachment(AudioRecordManager.peekInstance().buildAttachment());
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000L);
            // The flags are set right away, before the delayed runnable fires. Publishing becomes
            // possible even if the attachment has not been set yet.
            hasContentChanged = true;
            hasPendingMedia = false;
            setPublishEnabled(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSendReply(CharSequence text, ChatMsgReply chatMsgReply, LoginAction operable) {

    }

    // Number of images that can still be added to the note
    public final int getRemainingImageCount() {
        // Example: a note with 12 images leaves 99987. The limit of 99999 matches the toast text
        // in openCamera.
        return 99999 - contentView.getContentItems().getNoteImages().size();
    }

    /**
     * Only acts while a submit is in progress and the mode is not MODE_NORMAL. A null result hides
     * the loader and does nothing else. A result code of 1 means success.
     */
    public final void handleSaveResult(Object result) {
        if (isSubmitting && noteMode != CommonConstants.MODE_NORMAL) {
            loadingView.setVisibility(View.GONE);
            if (result == null) return;
            TData tData = (TData) result;
            if (!isAdded()) return;
            if (tData.getResult() == 1) {
                // In MODE_AWAIT_RESULT, a successful save triggers the actual submit instead of
                // finishing. The loader is shown again for that second request.
                if (noteMode == CommonConstants.MODE_AWAIT_RESULT) {
                    loadingView.setVisibility(View.VISIBLE);
                    submitNote();
                    return;
                }
                CxToast.makeText(activity, getString(R.string.note_endingsuccess)).show();
                if (isSubmitting) {
                    openNoteDetail();
                }
                if (noteMode == CommonConstants.MODE_FORWARD) {
                    CxToast.makeText(activity, R.string.forward_successful).show();
                }
                returnResult(note);
            } else {
                // When the server gives no message, a generic network message is shown instead, so
                // the user always sees something.
                if (TextUtils.isEmpty(tData.getErrorMsg())) {
                    CxToast.makeText(activity, "您当前网络状态不佳，请稍后再试").show();
                } else {
                    CxToast.makeText(activity, tData.getErrorMsg()).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears any queued action, so a later attachment change does not run it.
        pendingAction = 0;
    }

    public final List<String> getPickerOptions() {
        List<String> options = new ArrayList<>();
        String pcFiles = getResources().getString(R.string.pc_file);
        options.add(pcFiles);
        String localFiles = getResources().getString(R.string.pupop_window_local_file);
        options.add(localFiles);
        return options;
    }

    /**
     * Attachment changes relayout the content and then run any pending action, in that order.
     */
    public final void initNoteList() {
        attachmentManager.bindAttachmentView(new NoteAttachmentHolder.AttachmentChangeListener() {
            @Override
            public void onChanged() {
                CreateNoteFragment.runLayoutUpdate(CreateNoteFragment.this);
                CreateNoteFragment.runPendingAction(CreateNoteFragment.this);
            }
        });
        updateContentLayout();
        refreshPublishState();
    }

    @Override
    public void onRecordDeleted() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (voiceFragment != null) {
            voiceFragment.setListener(null);
        }
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        hasContentChanged = false;
        hasPendingMedia = false;
        refreshPublishState();
        AudioRecordManager.releaseIfSource(recordSessionId);
        hidePanel();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void uploadVoiceFromUri(final Uri uri) {
        TaskExecutor.getInstance()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        ChatAttachmentManager.init(CreateNoteFragment.accessActivity(CreateNoteFragment.this));
                        final UploadAttachment uploadAttachment = ChatAttachmentManager
                                .createUploadAttachment(CreateNoteFragment.accessHostActivity(CreateNoteFragment.this), uri,
                                        CreateNoteFragment.accessNote(CreateNoteFragment.this).getCid(), CommonConstants.UPLOAD_TYPE_ATTACHMENT);
                        CreateNoteFragment.accessHandler(CreateNoteFragment.this).post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                CreateNoteFragment.uploadAttachment(CreateNoteFragment.this, uploadAttachment);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        return null;
                    }
                }).execute();
    }

    public long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0L);
    }

    /**
     * Sends the note id and title to the server for every red-packet attachment (type 19). No
     * request is made when there are no attachments or none of them qualify.
     */
    public final void sendRedPacketAttachments() {
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        RedPaperParam redPaperparam = new RedPaperParam();
        redPaperparam.setSid(note.getCid());
        redPaperparam.setName(note.getNoteTitle(activity));
        // One RedPaperParam JSON string is shared by every packet in the request.
        redPaperparam.setStype("4");

        JSONArray jsonArray = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 19
                        && attachment.getAtt_red_packet() != null) {
                    AttRedPacket packet = attachment.getAtt_red_packet();
                    JSONObject item = new JSONObject();
                    item.put("id", packet.getId());
                    item.put("attachs", GsonHolder.gson().toJson(redPaperparam));
                    jsonArray.put(item);
                }
            }

            if (jsonArray.length() > 0) {
                String url = ApiUrls.updateAttachsUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", jsonArray.toString());
                NoteApiCalls.postFormString(activity, url, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void addAttachmentsToList(List<Attachment> attachments) {
        attachmentManager.addAttachments(attachments, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment source) {
                List<Attachment> converted = new ArrayList<>();
                converted.add(source);
                return converted;
            }
        });
    }

    /**
     * A LinkedHashMap keeps insertion order. If the JSON cannot be built, an empty map is
     * returned.
     */
    public HashMap<String, String> buildGeneralParams() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            params.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Links reminder attachments (type 27) to a note card. Edit status 5 skips everything.
     */
    public final void syncReminders() {
        if (note.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> remindBeanList = new ArrayList<>();
        List<Attachment> attachments = note.getAttachment();
        List<Attachment> remindList = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            // The card JSON is built once, lazily, on the first reminder found. Notes without
            // reminders never build it.
            String card_str = null;
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 27) {
                    if (card_str == null) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if (noteBook != null) {
                            noteInfo.setNotebookCid(noteBook.getCid());
                            noteInfo.setNotebookName(noteBook.getName());
                        }
                        Attachment noteAttachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
                        card_str = GsonHolder.gson().toJson(noteAttachment);
                    }
                    AttRemind attRemind = attachment.getAtt_remind();
                    if (attRemind == null) continue;
                    // A remind id of 0 means the reminder is not yet created on the server. Those
                    // reminders are batched into a single call. Existing reminders are updated one
                    // at a time by their creation time.
                    if (attRemind.getRemindId() == 0) {
                        if (attRemind.getRemindBean() != null) {
                            remindList.add(attachment);
                            remindBeanList.add(attRemind.getRemindBean());
                        }
                    } else {
                        RemindHelper.updateNote(activity, attachment.getAtt_remind().getCreatTime(), card_str);
                    }
                }
            }
            if (!remindBeanList.isEmpty()) {
                // Results are matched back by object identity with the submitted beans, not by
                // equals. On a match the server id is stored and the bean is dropped, so the next
                // sync treats it as existing.
                List<RemindBean> remindIds = RemindHelper.updateNoteForReminds(activity, remindBeanList, card_str);
                for (Attachment attachment : remindList) {
                    AttRemind attRemind = attachment.getAtt_remind();
                    for (RemindBean id : remindIds) {
                        if (id == attRemind.getRemindBean()) {
                            attRemind.setRemindId(id.getId());
                            attRemind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    public final void addConversationAttachments(List<ConversationInfo> conversation) {
        // Unlike groups and plain attachments, conversations replace the current list instead of
        // adding to it.
        attachmentManager.replaceAttachments(conversation, new NoteAttachmentHolder.AttachmentConverter<ConversationInfo>() {
            @Override
            public Class<ConversationInfo> getType() {
                return ConversationInfo.class;
            }

            @Override
            public List<Attachment> toAttachments(ConversationInfo source) {
                Attachment atmt = ForwardAttachmentFactory.createConversationAttachment(source);
                List<Attachment> converted = new ArrayList<>();
                converted.add(atmt);
                return converted;
            }
        });
    }

    // Returns the note's pending voice attachment with its file size and duration filled in
    public final Attachment prepareTempAttachment(Note note) {
        Attachment tempAttachment;
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            if (tempAttachment.getAttachmentType() == 26) {
                String localPath = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0L) {
                        tempAttachment.getAtt_voice().setFileLength(file.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getVoiceDuration(file));
                    }
                }
            }
        } else {
            tempAttachment = null;
        }
        return tempAttachment;
    }

    /**
     * All open-state values currently hide the state view. When no notebook is set, the root
     * folder name is shown. The label is hidden whenever the folder cannot change.
     */
    public final void updateFolderInfo() {
        NoteBook book = noteBook;
        if (book == null) {
            noteLabelView.setText("[" + activity.getString(R.string.tab_note) + "]");
            folderNameView.setText(getString(R.string.comment_root_folder));
            openStateView.setVisibility(View.GONE);
        } else {
            if (book.getOpenedState() == 1) {
                openStateView.setVisibility(View.GONE);
            } else if (noteBook.getOpenedState() == 2) {
                openStateView.setVisibility(View.GONE);
            } else if (noteBook.getOpenedState() == 3) {
                openStateView.setVisibility(View.GONE);
            } else {
                openStateView.setVisibility(View.GONE);
            }
            noteLabelView.setText("[" + activity.getString(R.string.tab_note) + "]");
            folderNameView.setText(noteBook.getName());
        }
        if (!canChangeFolder) {
            noteLabelView.setVisibility(View.GONE);
        }
    }

    public final void addGroupAttachments(List<Group> group) {
        attachmentManager.addAttachments(group, new NoteAttachmentHolder.AttachmentConverter<Group>() {
            @Override
            public Class<Group> getType() {
                return Group.class;
            }

            @Override
            public List<Attachment> toAttachments(Group source) {
                Attachment atmt = ForwardAttachmentFactory.createGroupAttachment(source);
                List<Attachment> converted = new ArrayList<>();
                converted.add(atmt);
                return converted;
            }
        });
    }

    // Duration of the audio file in seconds, 0 if it cannot be read
    public final long getVoiceDuration(File file) {
        MediaPlayer player = new MediaPlayer();
        int seconds;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            seconds = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            seconds = 0;
        }
        return seconds;
    }

    /**
     * Stops before opening the camera when the image limit is reached. The editor enters edit mode
     * first when autosave is off.
     */
    public final void openCamera() {
        if (getRemainingImageCount() <= 0) {
            CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
            return;
        }
        if (!autoSave) {
            setEditMode(true);
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setMaxSelectCount(9);
        builder.setShowPreview(true);
        // While a call or recording is running the camera is limited to taking photos
        if (VoiceCallManager.hasInstance()) {
            builder.setButtonState(257);
            builder.setButtonStateTip("正在语音通话，请稍后再试");
        } else if (hasContentChanged) {
            builder.setButtonState(257);
            builder.setButtonStateTip("正在录音，请稍后再试");
        }
        JCameraActivity.startForResult(activity, builder.build(), 62241);
    }

    /**
     * Only picture items are converted, and items that fail conversion are skipped. Insertion
     * happens only when at least one image remains. Errors are ignored. hasContent, isRecent and
     * text are not used here.
     */
    public final void loadAlbumImages(final boolean hasContent,
                                      final List<AlbumItem> albums,
                                      final boolean isRecent,
                                      final String text) {
        TaskExecutor.getInstance()
                .submit(new BackgroundWork<List<NoteImage>>() {
                    @Override
                    public List<NoteImage> doInBackground() {
                        List<NoteImage> noteImages = new ArrayList<>();
                        for (AlbumItem item : albums) {
                            if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                                NoteImage noteImage = CreateNoteFragment.convertAlbumItem(CreateNoteFragment.this, item);
                                if (noteImage != null) {
                                    noteImages.add(noteImage);
                                }
                            }
                        }
                        return noteImages;
                    }
                }).enqueueWithLifecycle(this, new TaskCallback<List<NoteImage>>() {
            @Override
            public void onComplete(List<NoteImage> result) {
                if (result != null && !result.isEmpty()) {
                    CreateNoteFragment.accessContentView(CreateNoteFragment.this).insertImages(result.toArray(new NoteImage[result.size()]));
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public final void openFilePicker2() {
        NoteNavigator.openNoteBookSelectorWithCid(activity, this, "");
    }
}
