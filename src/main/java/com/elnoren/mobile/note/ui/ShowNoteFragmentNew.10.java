package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import attachment2.UploadCallback;
import app.callback2.CallBackHub;
import app.course.api.CourseUrls;
import app.content.GsonHolder;
import app.net2.Resource2;
import permission.FloatWindowPermission;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback,
        BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {

    public String receiveParams;
    public TopicReply topicReply;
    public String ccList;
    public CooperateNoteReply cooperateReply;
    public String recallState;
    public String replyDraft;
    public int recallIndex;
    public int sourceType;
    public boolean isEditing;
    public TopicReply editingReply;
    public SqliteNoteDao noteDao;
    public LessonPlan lessonPlan;
    public TextView replyInput;
    public TextView imageCountView;
    public boolean expanded;
    public AttachmentVideoView videoView;
    public Activity activity;
    public EditorBridge htmlEditor;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteHeadInfo noteHeadInfo;
    public NoteInfo noteInfo;
    public String noteId;
    public String courseId;
    public String classId;
    public int displayType;
    public List<TopicReply> topicReplies;
    public String planCid;
    public TeachPlanData teachPlanData;
    public RelativeLayout bottomLayout;
    public NoteDetailAdapter detailAdapter;
    public String summaryUuid;
    public List<Parcelable> cachedItems = new ArrayList<>();

    public boolean isDetailHeaderAdded = false;

    public boolean showNoteDetail = false;

    public String pendingFileUrl = "";
    public boolean forceDelete = false;

    public final com.elnoren.android.media.audioplayer.ui.ClientStateListener audioStateListener = new com.elnoren.android.media.audioplayer.ui.ClientStateListener() {
        @Override
        public void onStateChanged(com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient client, int state) {
            // Any change in the audio client's state is forwarded, whatever the state value is.
            ShowNoteFragmentNew.onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };
    public long lastUpdateTime = -1L;

    /**
     * 生成由小写字母和数字组成、字符互不重复的8位字符串
     */
    public final String generateRandomCode() {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < 8; index++) {
            int charIndex = (int) Math.floor(Math.random() * 36);
            // Keeps the index within 0..35 even if the floor ever reached 36.
            if (charIndex >= 36) {
                charIndex--;
            }
            if (builder.indexOf(String.valueOf("abcdefghijklmnopqrstuvwxyz0123456789".charAt(charIndex))) == -1) {
                builder.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(charIndex));
            } else {
                // Undoes this iteration so a duplicate does not use up one of the 8 slots.
                index--;
            }
        }
        return builder.toString();
    }

    public final void replyTo(TopicReply topicReply) {
        // Position -1 means the reply has no list position.
        setReplyTarget(topicReply, -1);
    }

    public final void showMorePopup(View v) {
        NoteMenuPopup noteMenuPopup = new NoteMenuPopup();
        noteMenuPopup.setMenuListener(new NoteMenuPopup.NoteMenuListener() {
            @Override
            public void openNotes() {

            }

            @Override
            public void createRichText() {

            }

            @Override
            public void deleteNote() {
                ShowNoteFragmentNew.this.showDeleteDialog2();
            }

            @Override
            public void createFolder() {

            }

            @Override
            public void reorderNotes() {

            }

            @Override
            public void openNote() {

            }

            @Override
            public void restoreNote() {
                ShowNoteFragmentNew.forwardRefreshAll(ShowNoteFragmentNew.this);
            }

            @Override
            public void shareRange() {

            }

            @Override
            public void moveToGroup() {

            }

            @Override
            public void createFolderSubject() {

            }

            @Override
            public void createLabel() {

            }

            @Override
            public void clearRecycleBin() {

            }
        });
        // The popup anchors 8dp from the right and 64dp from the top of the window.
        PopupWindow popupWindow = noteMenuPopup.createTrashItemMenu(activity);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, (int) DimensionUtils.dpToPx(getActivity(), 8.0F), (int) DimensionUtils.dpToPx(getActivity(), 64.0F));
        PopupManager.getInstance().show(popupWindow);
    }

    /**
     * A null or empty input gives an empty list, never null.
     */
    public final ArrayList<NoticePersonnelInfo> toPersonnelList(String personnelJson) {
        ArrayList<NoticePersonnelInfo> personnelInfos = new ArrayList<>();
        if (!StringUtils3.isEmpty(personnelJson)) {
            personnelInfos = GsonHolder.gson().fromJson(personnelJson, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
            }.getType());
        }
        return personnelInfos;
    }

    /**
     * Choosing a reply target leaves any edit in progress and drops the stored draft before the
     * editor opens.
     */
    public final void setReplyTarget(TopicReply reply, int position) {
        this.topicReply = reply;
        replyInput.setHint(getString(R.string.topic_review) + " " + reply.getCreater_name());
        if (isEditing) {
            setEditing(false);  // 切换编辑状态
            editingReply = null; // 清空编辑对象
        }
        this.replyDraft = null;
        showSimpleReplyEditor(position, false);
    }

    /**
     * 教师提示弹窗
     */
    public final void showTeacherPlanDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(getResources().getString(
                R.string.course_teacher_plan_tips));
        customerDialog.setNegativeButton(getResources().getString(R.string.cancel),
                (dialog, which) -> {
                    ShowNoteFragmentNew.setAutoPlay(ShowNoteFragmentNew.this, true);
                    ShowNoteFragmentNew.this.getActivity().onBackPressed();
                });
        customerDialog.setPositiveButton(getResources().getString(R.string.common_go_to), (dialog, which) -> {
            ShowNoteFragmentNew.setAutoPlay(ShowNoteFragmentNew.this, true);
            ShowNoteFragmentNew.setVideoPaused(ShowNoteFragmentNew.this, false);
            ShowNoteFragmentNew.forwardClearState(ShowNoteFragmentNew.this);
        });
        customerDialog.show();
    }

    @Override
    public void onUploadStarted(UploadAttachment attachment) {
        // Upload events for every attachment arrive here; only those whose id matches this note's
        // editor data are handled, and events for other notes are ignored.
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils3.isEqual(attachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = attachment.getAttachment().getCid();
            // Video length wins over voice length; an attachment with neither reports a total of
            // 0.
            long totalSize = attachment.getAttachment().getAtt_video() != null ?
                    attachment.getAttachment().getAtt_video().getFileLength()
                    : attachment.getAttachment().getAtt_voice() != null ?
                    attachment.getAttachment().getAtt_voice().getFileLength() : 0;
            if (htmlEditor != null) {
                // The last argument is the progress state: 0 when an upload starts, 1 while it
                // runs and 2 when it fails.
                htmlEditor.openProgress(GsonHolder.gson().toJson(attachment.getAttachment()), 0, totalSize, 0);
            }
            notifyUploadProgress(cid, 0, 1, 0, totalSize);
        }
    }

    @Override
    public void onUploadCompleted(UploadAttachment attachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils3.isEqual(attachment.getId(), noteInfo.getEditorData().getId())) {
            long totalSize = attachment.getAttachment().getAtt_video() != null ?
                    attachment.getAttachment().getAtt_video().getFileLength()
                    : attachment.getAttachment().getAtt_voice() != null ?
                    attachment.getAttachment().getAtt_voice().getFileLength() : 0;
            // A total of 0 becomes 1 so the final progress report reads 1 of 1 (complete) and not
            // 0 of 0.
            totalSize = totalSize == 0 ? 1 : totalSize;
            // The long total is cast to int here, so lengths above Integer.MAX_VALUE do not
            // survive the cast.
            onUploadProgress(attachment, (int) totalSize, (int) totalSize);
            Attachment attachment1 = attachment.getAttachment();
            if (attachment1 != null) {
                // Local paths are cleared before serialising, so the JSON passed to the editor
                // never carries the device path of a voice (type 26) or video (type 29)
                // attachment.
                if (attachment1.getAttachmentType() == 26) {
                    if (attachment1.getAtt_voice() != null)
                        attachment1.getAtt_voice().setLocal_Path(null);
                } else if (attachment1.getAttachmentType() == 29) {
                    if (attachment1.getAtt_video() != null)
                        attachment1.getAtt_video().setFile_path(null);
                }
                String att = null;

                try {
                    att = GsonHolder.gson().toJson(attachment1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed serialisation leaves att null, and then the editor is not updated at
                // all.
                if (!StringUtils3.isEmpty(att) && htmlEditor != null) {
                    htmlEditor.changeAnnex(att, attachment.getAttachment().getCid());
                    // Only video attachments (type 29) also refresh their preview image in the
                    // editor.
                    if (attachment.getAttachment().getAttachmentType() == 29) {
                        htmlEditor.changeAnnexImage(att, attachment.getAttachment().getCid());
                    }
                    handleCourseResult(attachment.getAttachment().getCid(), att, attachment.getAttachment());
                }
            }
        }
    }

    @Override
    public void onLiveStatusChanged(String id, LiveStatus lStatus) {
        // A status that fails to serialise, or serialises to empty, is dropped and not sent to the
        // editor.
        if (htmlEditor != null) {
            String liveStatus = "";
            try {
                liveStatus = GsonHolder.gson().toJson(lStatus);
            } catch (Exception e) {

            }

            if (!StringUtils3.isEmpty(liveStatus)) {
                htmlEditor.updateLiveStatus(id, liveStatus);
            }
        }

    }

    @Override
    public void onTopicReplySelected(TopicReply reply) {

    }

    /**
     * Builds the header JSON from one of three sources, checked in this order: teach plan data,
     * lesson plan, then noteInfo. The last branch needs noteInfo to be non-null. Returns "" if
     * copying or serialising fails.
     */
    public final String buildNoteHeadJson() {
        String noteHeadJson = "";
        noteHeadInfo = new NoteHeadInfo();
        if (!StringUtils3.isEmpty(summaryUuid)) {
            //总结笔记与讨论
            noteHeadInfo.setIsSummary(0);
            noteHeadInfo.setReceiveParams(toPersonnelList(receiveParams));
            noteHeadInfo.setCcParams(toPersonnelList(ccList));
        } else {
            //普通笔记与讨论
            noteHeadInfo.setIsSummary(1);
        }
        noteHeadInfo.setWebtype(1);
        if (teachPlanData != null) {
            // When a plan is present, operationAuth is read without a null check, so teach plan
            // data with a plan must also carry its operation.
            OperationAuth operationAuth = teachPlanData.getOperation();
            TeachPlan plan = teachPlanData.getPlan();
            if (plan != null) {
                noteHeadInfo.setPuid(plan.getPuid());
                noteHeadInfo.setCid(planCid);
                noteHeadInfo.setContent("");
                noteHeadInfo.setCreateName(plan.getCreateName());
                noteHeadInfo.setCreateTime(formatReplyTime(plan.getInsertTime()));
                noteHeadInfo.setTitle(plan.getTitle());
                noteHeadInfo.setReadCount("0");
                noteHeadInfo.setUpdateText("");
                noteHeadInfo.setOpenedState(3);
                noteHeadInfo.setUpdateTime(formatReplyTime(plan.getUpdateTime()));
                if (operationAuth.getDelete() == 1) {
                    noteHeadInfo.setHasDelete(1);
                } else {
                    noteHeadInfo.setHasDelete(0);
                }
                noteHeadInfo.setHasRecall(1);
                // An update flag of 0 maps to hasEdit 1, and any other value maps to hasEdit 0.
                if (operationAuth.getUpdate() == 0) {
                    noteHeadInfo.setHasEdit(1);
                } else {
                    noteHeadInfo.setHasEdit(0);
                }
                noteHeadInfo.setHasReader(1);
            }
        } else if (lessonPlan != null) {
            if (lessonPlan != null) {
                noteHeadInfo.setPuid(lessonPlan.getCreateUid() + "");
                noteHeadInfo.setCid(lessonPlan.getId() + "");
                noteHeadInfo.setContent("");
                noteHeadInfo.setCreateName(lessonPlan.getCreateName());
                noteHeadInfo.setCreateTime(formatReplyTime(lessonPlan.getCreateTime()));
                noteHeadInfo.setReadCount("0");
                noteHeadInfo.setUpdateText("");
                noteHeadInfo.setOpenedState(3);
                noteHeadInfo.setUpdateTime(formatReplyTime(lessonPlan.getUpdateTime()));
                noteHeadInfo.setHasDelete(1);
                noteHeadInfo.setHasRecall(1);
                // Another user's lesson plan gets hasEdit 0 only for display types 1 and 2. The
                // creator always gets hasEdit 0.
                if (!StringUtils3.isEqual(lessonPlan.getCreateUid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                    if (displayType == 1 || displayType == 2) {
                        noteHeadInfo.setHasEdit(0);
                    } else {
                        noteHeadInfo.setHasEdit(1);
                    }
                } else {
                    noteHeadInfo.setHasEdit(0);
                }

                noteHeadInfo.setHasReader(1);
            }
        } else {
            noteHeadInfo.setPuid(noteInfo.getCreaterPuid());
            noteHeadInfo.setCid(buildNoteCid());
            noteHeadInfo.setContent("");
            noteHeadInfo.setTitle(noteInfo.getTitle());
            noteHeadInfo.setCreateName(noteInfo.getCreaterName());
            noteHeadInfo.setCreateTime(formatReplyTime(noteInfo.getCreateTime()));
            noteHeadInfo.setReadCount("" + noteInfo.getReadPersonCount());
            noteHeadInfo.setUpdateText("");
            noteHeadInfo.setTransInfo(noteInfo.getTransInfo());
            // The note counts as someone else's only when both the puid and the uid differ from
            // the current account's.
            if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()) && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                noteHeadInfo.setHasDelete(1);
                noteHeadInfo.setHasEdit(1);
            } else {
                recordOwnNoteOpened();
                Note localNote = noteDao.getNote(noteInfo.getCid());
                // For the user's own note, hasEdit and hasDelete become 0 only when a local copy
                // exists and its edit status is not 2.
                boolean hasEdit = localNote != null && localNote.getEditStatus() != 2;
                if (hasEdit) {
                    noteHeadInfo.setHasDelete(0);
                    noteHeadInfo.setHasEdit(0);
                } else {
                    noteHeadInfo.setHasDelete(1);
                    noteHeadInfo.setHasEdit(1);
                }
                noteHeadInfo.setHasReader(0);
            }
            // hasRecall becomes 0 only when recallState is "1" and a recall index has been set
            // (not -1).
            if (!StringUtils3.isEmpty(recallState) && StringUtils3.isEqual(recallState, "1") && recallIndex != -1) {
                noteHeadInfo.setHasRecall(0);
            } else {
                noteHeadInfo.setHasRecall(1);
            }
            UserAuth userAuth = noteInfo.getUserAuth();
            // The steps below run in order and each may override the one before: the delete
            // permission sets hasDelete to 0, the owner source type then forces delete, edit and
            // reader back to 1, and a summary note finally forces hasDelete to 1.
            if (userAuth != null) {
                OperationAuth operationAuth = userAuth.getOperationAuth();
                if (operationAuth != null) {
                    if (operationAuth.getDelete() == 1) {
                        noteHeadInfo.setHasDelete(0);
                    }
                }
            }
            if (sourceType == CommonConstants.SOURCE_TYPE_OWNER) {
                noteHeadInfo.setHasDelete(1);
                noteHeadInfo.setHasEdit(1);
                noteHeadInfo.setHasReader(1);
            }

            noteHeadInfo.setOpenedState(noteInfo.getOpenedState());

            if (!StringUtils3.isEmpty(summaryUuid)) {
                noteHeadInfo.setHasDelete(1);
                noteHeadInfo.setOpenedState(3);
            }
            noteHeadInfo.setUpdateTime(formatReplyTime(noteInfo.getUpdateTime()));
            noteHeadInfo.setReadStatisticUrl(appendQueryParams(noteInfo.getReadStatisticUrl()));
        }
        NoteHeadInfo noteHeadInfo1 = null;
        try {
            // forceDelete is applied to a copy, so the noteHeadInfo field keeps the value computed
            // above.
            noteHeadInfo1 = (NoteHeadInfo) ObjectSerializer.deepCopy(noteHeadInfo);
            if (forceDelete) {
                noteHeadInfo1.setHasDelete(1);
            }
            noteHeadJson = GsonHolder.gson().toJson(noteHeadInfo1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noteHeadJson;
    }

    public final void updateAttachmentProgress(Attachment attachment, int progress, int total) {
        if (htmlEditor != null) {
            htmlEditor.openProgress(GsonHolder.gson().toJson(attachment), progress, total, 1);
        }
        notifyUploadProgress(attachment.getCid(), progress, total, 1, total);
    }

    public final void sortReplies() {
        if (topicReplies == null) return;

        // Orders replies by top flag, highest first, then by choice, highest first. Ties are
        // broken by creation time: oldest first when the reply order is 2, newest first otherwise.
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply o1, TopicReply o2) {
                if (o1.getTop() == o2.getTop()) {
                    if (o1.getChoice() == o2.getChoice()) {
                        if (ShowNoteFragmentNew.getReplyOrder(ShowNoteFragmentNew.this).getOrders() == 2) {
                            return Long.compare(o1.getCreate_time(), o2.getCreate_time());
                        } else {
                            return Long.compare(o2.getCreate_time(), o1.getCreate_time());
                        }
                    } else {
                        return Integer.compare(o2.getChoice(), o1.getChoice());
                    }
                } else {
                    return Integer.compare(o2.getTop(), o1.getTop());
                }
            }
        };
        // Sorts the list in place, so anyone holding the same list sees the new order.
        Collections.sort(topicReplies, comparator);
    }

    @Override
    public void copyText(String title) {

    }

    public final void fetchAndOpenNoteLink() {
        // Does nothing while a pending file URL is already set.
        if (!StringUtils3.isEmpty(pendingFileUrl)) return;

        NoteApiCalls.getRecommendSign("MOBILE", buildNoteCid(), System.currentTimeMillis()).observe(getViewLifecycleOwner(), new Observer<Resource2<String>>() {
            @Override
            public void onChanged(Resource2<String> stringApiResponse) {
                // Loading emissions are skipped; only a finished response is read.
                if (stringApiResponse.isLoading()) {
                    return;
                }
                if (stringApiResponse.isSuccess()) {
                    String result = stringApiResponse.data;
                    if (StringUtils3.isEmpty(result)) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean status = json.optBoolean("status");
                        // Position info is stored only when the server's status is true. The
                        // floating player opens at once if float-window permission is granted;
                        // otherwise the activity is handed over instead.
                        if (status) {
                            ShowNoteFragmentNew.setPosInfo(ShowNoteFragmentNew.this, json.optString("data"));
                            if (!StringUtils3.isEmpty(ShowNoteFragmentNew.getPosInfo(ShowNoteFragmentNew.this))) {
                                if (FloatWindowPermission.hasPermission(ShowNoteFragmentNew.this.getActivity())) {
                                    ShowNoteFragmentNew.this.showFloatingVoicePlayer();
                                } else {
                                    ShowNoteFragmentNew fragment = ShowNoteFragmentNew.this;
                                    ShowNoteFragmentNew.attachActivity(fragment, fragment.getActivity());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public final void openWebViewer() {
        String url = CourseUrls.getChooseClassUrl(courseId, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), 6);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65296);
    }

    public final void setAdapterLoading() {
        detailAdapter.setEnable(true);
    }

    public final void openDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        // Skipped once the host activity has been destroyed.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        CloudParams params = new CloudParams();
        params.setDalneTiaFile(dalneTiaFile);
        ARouter.getInstance().navigation(IDalneTiaService.class).openFile(activity, params);
    }

    public final void openClassTask() {
        ClassTaskActivity.startWithIds(getContext(), classId, courseId, 2);
    }

    // 打开系统拨号界面
    public void dialPhone(String url) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url));
        // NEW_TASK lets the dialer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public final void uploadVideoAttachment(Attachment attachment) {
        if (attachment == null || attachment.getAtt_video() == null) return;

        // 获取视频路径
        String filePath = attachment.getAtt_video().getFile_path();
        if (StringUtils3.isEmpty(filePath)) return;

        File videoFile = new File(filePath);
        Uri uri;

        // An existing local file is wrapped as a file URI. Any other path string is parsed as a
        // URI as it stands, so content URIs still resolve.
        if (videoFile.exists()) {
            uri = Uri.fromFile(videoFile);
        } else {
            uri = Uri.parse(filePath);
        }

        UriFile.factory().asLiveData().fromUri(getContext(), uri).observe(getViewLifecycleOwner(), new Observer<UriFile>() {
            @Override
            public void onChanged(UriFile uriFile) {
                // The upload is queued only when the URI resolves to a regular file, and it is
                // tagged with this note's editor data id so the callbacks above pick it up.
                if (uriFile != null && uriFile.isFile()) {
                    UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(attachment);
                    uploadAttachment.setAttachmentType(attachment.getAttachmentType());
                    uploadAttachment.setId(ShowNoteFragmentNew.getEditorDataId(ShowNoteFragmentNew.this));
                    uploadAttachment.setFrom(CommonConstants.FROM_NOTE);
                    CallBackHub.getDalneTiaCallBack().uploadAttachment(uploadAttachment);
                }
            }
        });
    }

    public final void startCommentInput(int inputType, int position, boolean isPartComment) {
        showReplyEditor(inputType, position, isPartComment, "", "", "");
    }

    public void loadNoteContent(String data) {
        onContentUpdated(data, false);
    }

    /***
     * 记录笔记推荐状态标记
     * @param recommendNote
     */
    public final void recordRecommendClick(RecommendNote recommendNote) {
        // Recorded only when a note is loaded, a recommendation is given, and the account manager
        // reports that login is disabled. The response is ignored.
        if ((noteInfo != null) && recommendNote != null && AccountManager.getInstance().isLoginDisabled()) {
            NoteApiCalls.getSignedResult(buildNoteCid(), recommendNote.getStatId(), new Observer<Resource2<TData<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<String>> data) {

                }
            });
        }
    }


    @Override
    public void onUploadFailed(UploadAttachment attachment) {
        if (noteInfo != null && noteInfo.getEditorData() != null && StringUtils3.isEqual(attachment.getId(), noteInfo.getEditorData().getId())) {
            String cid = attachment.getAttachment().getCid();
            long totalSize = attachment.getAttachment().getAtt_video() != null ?
                    attachment.getAttachment().getAtt_video().getFileLength()
                    : attachment.getAttachment().getAtt_voice() != null ?
                    attachment.getAttachment().getAtt_voice().getFileLength() : 0;
            if (htmlEditor != null) {
                // Reports the failure with progress 0 and state 2; the notification below uses a
                // total of 1.
                htmlEditor.openProgress(GsonHolder.gson().toJson(attachment.getAttachment()), 0, totalSize, 2);
            }
            notifyUploadProgress(cid, 0, 1, 2, totalSize);
        }
    }

    @Override
    public void insertLinkWithTitle(String btnName, String value, String value2) {
        // Only the second value is used, as a user id for the profile; an empty value opens
        // nothing.
        if (!StringUtils3.isEmpty(value2)) {
            openUserProfile("", value2);
        }
    }
}
