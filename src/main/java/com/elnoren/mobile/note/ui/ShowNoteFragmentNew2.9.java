package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.manager.PptActiveNumHelper;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.helper.ActivityHelper;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.preload.PreloadPlaceholder;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net2.Resource2;
import app.htmleditor.IdentifiedBase;
import app.content.GsonHolder;
import attachment2.AttachmentParser;
import attachment2.UploadCallback;
import app.util4.CommonUtils2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback{

    public static final int REQUEST_EDIT_NOTE = 65281;
    public static final int REQUEST_CODE_IMAGE = 65296;
    public static final int CODE_REPLY_REQUEST = 65283;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int ACTION_SAVE = 13;
    public static final int ACTION_DELETE = 14;
    public String noteId;
    public NoteInfo noteInfo;
    public EditorJsBridge htmlEditor;

    public NoteBookDao noteDao2;
    public NoteEditorMenu actionPopup;

    public boolean isEditable2;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();

    public String classId2;
    public int replyCount;

    public int commentPage;
    public boolean hasPreviousReply;
    public List<TopicReply> replies;
    public View emptyView;
    public View loadingView;
    public TopicReply selectedReply;
    public LessonPlan lessonPlan;
    public Activity activity;
    public int lastPosition = 0;
    public boolean isPlaying = false;
    public int lastAudioIndex = -1;
    public RelativeLayout container;
    public NoteVoicePlayView voicePlayView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams popupLayoutParams;
    public int pendingFlag = -1;
    public ScreenCastController screenCastController;
    public InputMethodManager inputMethodManager;

    @Override
    public void reportNote2() {
        if (noteInfo == null) {
            return;
        }
        reportContent("note", 0, noteInfo.getCid());
    }

    public String classId;
    public String bookCid;

    @Override
    public boolean canRefresh(NoteDetailRefreshLayout noteDetailRefreshLayout) {
        return false;
    }

    // 初始化数据
    public final void observeNoteInfo() {
        // The observer is bound to this fragment's lifecycle, so updates stop once the fragment is
        // destroyed.
        PreloadCache.getInstance().getNoteInfoLiveData(noteId).observe(this, new Observer<TData<NoteInfo>>() {
            @Override
            public void onChanged(@Nullable TData<NoteInfo> noteInfo) {
                // Only result 1 with non-null data counts as loaded. Anything else, including a
                // null wrapper, marks the load as failed and resets the preload version to 0.
                if (noteInfo != null && noteInfo.getResult() == 1 && noteInfo.getData() != null) {
                    updateNoteStatus(ShowNoteFragmentNew2.this, getBookId(ShowNoteFragmentNew2.this), true);
                    handleNoteResult(ShowNoteFragmentNew2.this, noteInfo, true);
                } else {
                    updateNoteStatus(ShowNoteFragmentNew2.this, getBookId(ShowNoteFragmentNew2.this), false);
                    updatePreloadVersion(ShowNoteFragmentNew2.this, 0);
                }
            }
        });
    }

    // 构建笔记的Resource数据
    public final Resource buildNoteResource(NoteInfo noteInfo){
        if (noteInfo != null) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(noteInfo.getCreaterId());
            resNote.setCreaterName(noteInfo.getCreaterName());
            resNote.setCid(noteInfo.getCid());
            List<NoteImage> imgs = noteInfo.getImgs();
            List<String> urls = new ArrayList<>();
            if (imgs != null){
                for (NoteImage image : imgs){
                    urls.add(image.getLitimg());
                }
            }
            // At most the first five thumbnail URLs go into the shared resource; subList returns a
            // view backed by urls, not a copy.
            if (urls.size() > 5){
                resNote.setImgs(urls.subList(0, 5));
            }else {
                resNote.setImgs(urls);
            }
            String noteTitle = noteInfo.getNoteTitle(activity);
            // A blank title falls back to the fixed "unnamed note" label, so the shared card never
            // shows an empty title.
            resNote.setTitle(StringUtils3.isEmpty(noteTitle) ? "未命名笔记" : noteTitle);
            resNote.setShareUrl(noteInfo.getShareUrl());
            resNote.setExtension(noteInfo.getExtension());

            Resource resource = new Resource();
            resource.setKey(noteInfo.getCid());
            resource.setCataid("100000021");
            String content = "";
            // If serialization throws, the resource still goes out, but with empty content instead
            // of failing the share.
            try {
                content = GsonHolder.gson().toJson(resNote);
            }catch (Exception e){

            }
            resource.setContent(content);
            return resource;
        }
        return null;
    }

    // 分享笔记，非本人的私密或受限笔记先弹出提示
    public final void shareNote(){
        if (noteInfo == null) {
            return;
        }
        // Only a viewer who is not the creator, on a note whose opened state is 0 or 2, gets the
        // confirmation dialog. The creator, or anyone on a note in another state, forwards
        // directly.
        if (!StringUtils3.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getAccount().getUid()) && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            showPrivateNoteDialog();
        } else {
            sendNoteAsAttachment();
        }
    }


    @Override
    public void onCopyText(String text) {

    }

    @Override
    public void onPlayVideo(String json) {

    }

    @Override
    public void onInsertVideo(String videoUrl) {
        WebViewerLauncher.openUrl(activity, videoUrl);
    }

    public final void shareToSchedule(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        String s = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(activity,1,s);
    }


    // 组装切换tab的消息体
    public final NoticeBody buildChangeTabNotice(int position) {
        TeachPlanBody.TeachPlanType teachPlanType = TeachPlanBody.TeachPlanType.CHANGE_TAB;
        TeachPlanBody.TeachPlanData data = new TeachPlanBody.TeachPlanData(position, lessonPlan.getId() + "", teachPlanType.name());
        TeachPlanBody teachPlanBody = new TeachPlanBody(teachPlanType, data);
        NoticeBody msgBody = new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), teachPlanBody);
        return msgBody;
    }

    public final void sendTeachPlanCastOff() {
        // The cast-off message is sent only when replyCount equals the teach-plan source constant.
        // opt "0" here pairs with opt "1" in exitTeachPlanCast.
        if (replyCount == CommonConstants.SOURCE_TEACH_PLAN) {
            ClassCastScreenManager screenCastManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", classId);
            // classId is added only when non-blank, while courseId and teachingPlanId are always
            // put, even if null.
            if (CommonUtils2.isNotBlank(classId2)) {
                map.put("classId", classId2);
            }
            map.put("teachingPlanId", bookCid);
            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
            map.put("opt", "0");
            screenCastManager.sendMapData(map);
        }
    }

    // 笔记分享至聊天消息页面
    public final void sendNoteAsAttachment() {
        if (noteInfo == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    public final void collectCourseAids() {
        if (replyCount != CommonConstants.SOURCE_COURSE_NOTE && replyCount != CommonConstants.SOURCE_TEACH_PLAN) {
            return;
        }
        if ( htmlEditor != null) {
            htmlEditor.getAllAnnex(new IdentifiedBase() {
                @Override
                public void process(String json) {
                    if(StringUtils3.isBlank(json)){
                        return;
                    }
                    try {
                        // The editor returns the annex objects without the enclosing brackets, so
                        // they are wrapped to parse as one JSON array.
                        List<Attachment> attachmentList = AttachmentParser.parseAttachmentList("[" + json + "]");
                        if (attachmentList == null || attachmentList.isEmpty()) {
                            return;
                        }

                        // Each matching aid is followed by a comma, so two hits give "12,34," with
                        // a trailing comma. No matches give an empty string, which is still
                        // posted.
                        StringBuilder aids = new StringBuilder();
                        for (Attachment attachment : attachmentList) {
                            if (attachment.getAttachmentType() == 15) {
                                AttChatCourse atChatCourse = attachment.getAtt_chat_course();
                                if (atChatCourse != null) {
                                    if (atChatCourse.getAtype() == 41) {
                                        aids.append(atChatCourse.getAid() + "");
                                        aids.append(",");
                                    }
                                }
                            }
                        }
                        // The editor callback may arrive off the handler's thread, so applying the
                        // aids is posted back through the fragment's handler.
                        getHandler(ShowNoteFragmentNew2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                applyCourseAids(ShowNoteFragmentNew2.this, aids.toString());
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public final void exitTeachPlanCast() {
        if (replyCount == CommonConstants.SOURCE_TEACH_PLAN) {
            // Local cast state is cleared before the exit message is sent, and the controller and
            // activity callback are released afterwards.
            clearCastState();
            ClassCastScreenManager screenCastManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", classId);
            if (CommonUtils2.isNotBlank(classId2)) {
                map.put("classId", classId2);
            }
            map.put("teachingPlanId", bookCid);
            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
            map.put("opt", "1");
            screenCastManager.sendMapData(map);
            screenCastController.release();
            ActivityHelper.release(getActivity(), activityCallback);
        }
    }

    // 私密或受限笔记分享前的确认提示
    public final void showPrivateNoteDialog() {
        if (noteInfo == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.addMessage(getString(com.elnoren.mobile.R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.addMessage(getString(com.elnoren.mobile.R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPrivateShareConfirmed(ShowNoteFragmentNew2.this);
            }
        });
        dialog.show();
    }

    // 加载PPT活动数据并传给编辑区
    public final void loadPptActiveData(String attachmentAidList) {
        if (StringUtils3.isBlank(attachmentAidList)) {
            return;
        }
        PptActiveNumHelper.observePptActiveNum(activity, attachmentAidList, new Observer<Resource2<TData<String>>>(){
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                // The response is dereferenced without a null check, so this observer expects a
                // non-null Resource2 on every change.
                if (apiResponse.isSuccess()){
                    // Results that arrive after the host activity has finished are dropped, so
                    // nothing is pushed into a torn-down editor.
                    if (ImageLoader2.isActivityDestroyed(getHostActivity(ShowNoteFragmentNew2.this))) {
                        return;
                    }

                    TData<String> response = apiResponse.data;
                    String data;
                    if (response != null && response.getResult() == 1) {
                        data = response.getData();
                        JSONArray pptActiveData;
                        try {
                            if (!StringUtils3.isBlank(data)) {
                                // Only the "pptActiveData" array is forwarded. A missing key gives
                                // null, and then nothing is scheduled.
                                pptActiveData = new JSONObject(data).optJSONArray("pptActiveData");

                                if (pptActiveData != null) {
                                    // The update runs 500 ms later, and the editor is fetched
                                    // again at run time because it may have gone away by then.
                                    getHandler(ShowNoteFragmentNew2.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getHtmlEditor(ShowNoteFragmentNew2.this) != null) {
                                                getHtmlEditor(ShowNoteFragmentNew2.this).updatePptActiveData(pptActiveData.toString());
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // 获取附件对应的id集合
    public void loadSelectedIds(String attachmentCid) {
        if (htmlEditor != null) {
            htmlEditor.getMarkTimeString(attachmentCid, new IdentifiedBase() {
                @Override
                public void process(String result) {
                    if (!StringUtils3.isBlank(result)) {
                        try {
                            // The result must be a JSON array of numbers; each one is appended to
                            // the aid list, so repeated calls can add duplicates.
                            long[] temp = GsonHolder.gson().fromJson(result, long[].class);
                            if (temp != null && temp.length > 0) {
                                for (long data : temp) {
                                    getAidList(ShowNoteFragmentNew2.this).add(Long.valueOf(data));
                                }
                            }
                        } catch (Exception e){
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onUploadStarted(UploadAttachment uploadAttachment) {
        // Upload events are handled only for the attachment whose id matches this note's editor
        // data; events for other uploads are ignored.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils3.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            String path = uploadAttachment.getAttachment().getCid();
            int uploadProgress = 0;
            int uploadState = 0;

            // The reported size is the video length, else the voice length, else 0, in that order.
            long stateSize1;
            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                stateSize1 = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                stateSize1 = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            } else {
                stateSize1 = 0;
            }

            if (htmlEditor != null) {
                // The editor's progress bar and the local progress tracking get the same values:
                // progress 0, state 0.
                htmlEditor.openProgress(path, uploadProgress, 1, uploadState, stateSize1);
            }
            updateAttachmentProgress(path, uploadProgress, 1, uploadState, stateSize1);
        }
    }

    @Override
    public void onUploadPaused(UploadAttachment uploadAttachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils3.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long fileLength;
            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                fileLength = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                fileLength = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            } else {
                fileLength = 0;
            }
            // 保持进度条是满的
            int stateSize = (int) (fileLength == 0 ? 1 : fileLength);
            onUploadProgress(uploadAttachment, stateSize, stateSize);
            Attachment att = uploadAttachment.getAttachment();
            if (att != null) {
                // Before the attachment is serialized for the editor, the local file path is
                // cleared: for type 26 it is the voice path, for type 29 the video path.
                if (att.getAttachmentType() == 26) {
                    if (att.getAtt_voice() != null){
                        att.getAtt_voice().setLocal_Path(null);
                    }
                } else if (att.getAttachmentType() == 29) {
                    if (att.getAtt_video() != null){
                        att.getAtt_video().setFile_path(null);
                    }
                }
                String attJson = null;
                try {
                    attJson = GsonHolder.gson().toJson(att);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!StringUtils3.isBlank(attJson)) {
                    // 修改数据
                    if (htmlEditor != null) {
                        htmlEditor.changeAnnex(attJson, uploadAttachment.getAttachment().getCid());
                        // Type 29 attachments also get their annex image refreshed, in addition to
                        // the annex data.
                        if (uploadAttachment.getAttachment().getAttachmentType() == 29) {
                            htmlEditor.changeAnnexImg(attJson, uploadAttachment.getAttachment().getCid());
                        }
                        // The editor is updated only when htmlEditor exists and the JSON is
                        // non-blank; otherwise the paused state is not pushed anywhere.
                        sendAttachmentToEditor(uploadAttachment.getAttachment().getCid(), attJson, uploadAttachment.getAttachment());
                    }
                }
            }
        }
    }

    @Override
    public void onLiveStatusChanged(String logo, LiveStatus lStatus) {
        if (htmlEditor != null) {
            String liveStatus = "";
            try {
                // If serialization fails, liveStatus stays blank and the editor is not notified.
                liveStatus = GsonHolder.gson().toJson(lStatus);
            }catch (Exception e){

            }

            if (!StringUtils3.isBlank(liveStatus)) {
                htmlEditor.liveStatus(logo, liveStatus);
            }
        }
    }

    @Override
    public void onTopicReplyClick(TopicReply topicReply) {

    }

    public final void replyToTopic(TopicReply topicReply) {
        // -1 is passed as the position alongside the reply target.
        setReplyTarget(topicReply, -1);
    }

    public final String formatTime(long time) {
        // Only the year is compared. A reply from the current year shows as "03-05 14:20"; one
        // from an earlier year shows as "2019-03-05 14:20". Each call builds new formatters in the
        // default time zone.
        String currentYear=new SimpleDateFormat("yyyy").format(new Date()).toString();
        String lastReplyYear=new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if(currentYear.equals(lastReplyYear)){
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }else{
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    public final List<String> getCreaterPuids() {
        List<String> creatorPuids = new ArrayList<>();
        // A null reply list yields an empty list, never null.
        if (replies == null) {
            return creatorPuids;
        }
        for (TopicReply topicReply : replies) {
            // Each puid is concatenated into a string, so a null value would become the text
            // "null".
            creatorPuids.add("" + topicReply.getCreaterPuid());
        }
        return creatorPuids;
    }

    public final void showCloseCastDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.close_ppt))
                .setPositiveButtonText(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLoadingVisible(ShowNoteFragmentNew2.this, false);
                    }
                })
                .setNegativeButton(com.gartetor.R.string.dialog_cancel_button,null);
        dialog.show();
    }

    public final ArrayList<NoticePersonnelInfo> parsePersonnelList(String receiveParams) {
        ArrayList<NoticePersonnelInfo> noticePersonnelInfos = new ArrayList<>();
        // A blank input returns an empty list. A non-blank input returns whatever Gson produces
        // for it.
        if (!StringUtils3.isBlank(receiveParams)) {
            noticePersonnelInfos = GsonHolder.gson().fromJson(receiveParams,
                    new com.google.gson.reflect.TypeToken<ArrayList<NoticePersonnelInfo>>() {}.getType());
        }
        return noticePersonnelInfos;
    }

    public final void showActionPopup() {
        // A new menu is created on every call and registered with PopupManager once shown.
        actionPopup = new NoteEditorMenu(getContext());
        actionPopup.setOnMenuItemClickListener(new NoteEditorMenu.NoteEditorMenuListener() {
            @Override
            public void onSave() {
                saveNote(ShowNoteFragmentNew2.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDelete() {
                showDeleteConfirm();
            }

            @Override
            public void onDismissed() {

            }
        });
        // The menu state is set before the menu is shown, so it opens with the correct items.
        updateMenuState();

        actionPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(actionPopup);
    }

    public void showDeleteConfirm() {
        String message = getString(com.elnoren.mobile.R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).addMessage(message).setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(ShowNoteFragmentNew2.this);
                    }
                }).show();
    }

    public final void deleteNoteFromServer() {
        if (noteInfo == null) {
            return;
        }
        // The result goes to handleRestoreResult, whatever its name suggests.
        NoteRemoteApi.removeNotes(activity, noteInfo.getCid(), response -> handleRestoreResult(response));
    }

    // 音频播放提示控件
    public void showVoicePlayWindow() {
        // Any window already showing is removed first, so the same view is never added to the
        // WindowManager twice.
        removeVoicePlayWindow();
        if (voicePlayView == null) {
            voicePlayView = new NoteVoicePlayView(getContext());
        }
        // Tapping the view removes the window before toggling playback.
        voicePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeVoicePlayWindow();
                togglePlayback(ShowNoteFragmentNew2.this);
            }
        });
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        popupLayoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY only exists from API 26, so older releases fall back to
        // TYPE_SYSTEM_ALERT.
        popupLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < 26) {
            popupLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        popupLayoutParams.format = PixelFormat.RGBA_8888;
        // With not-focusable and not-touch-modal set, touches outside the 60 dp square and key
        // input still reach the activity behind it.
        popupLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        popupLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // These fields hold pixel offsets from the bottom-right corner: 19 dp across and 83 dp up.
        // On a density-3 screen that is 57 px and 249 px.
        lastAudioIndex = (int) DimensionUtils.dpToPx(getContext(), 19.0F);
        pendingFlag = (int) DimensionUtils.dpToPx(getContext(), 83.0F);
        popupLayoutParams.x = lastAudioIndex;
        popupLayoutParams.y = pendingFlag;
        popupLayoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 60.0F);
        popupLayoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 60.0F);

        // The view gets the same params object it is added with, so it can update its own position
        // later.
        voicePlayView.setWindowManagerParams(popupLayoutParams);
        windowManager.addView(voicePlayView, popupLayoutParams);
    }

}
