package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.notify.NoteSummaryService;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import attachment2.AttachmentParser;
import attachment2.UploadCallback;
import app.error.ErrorMessages;
import app.event2.NoteHolder;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements com.elnoren.android.app.BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {
    public static final int REQUEST_EDIT_NOTE = 0xff01;
    public static final int CODE_REPLY_REQUEST = 0xff03;

    public static final int REQUEST_CODE_SHARE = 886;

    public List<TopicReply> replies;
    public NoteDetailAdapter detailAdapter;
    public SqliteNoteDao noteDao;
    public NoteDetailWebView webView;
    public NoteDetailHeaderView headerView;
    public RelativeLayout container;
    public PowerfulRecyclerView recyclerView;
    public View emptyView;
    public Activity activity;
    public NoteInfo noteInfo;
    public View footerView;

    public int currentPage;
    public int currentPage2;
    public AttDomHelper attDomHelper;

    public LoaderManager loaderManager;
    public Bundle extras;

    public int fromType;
    public int commentPage;
    public long targetReplyId;
    public View loadingView;
    public String noteId;
    public int replyOffset;
    public String focusPosition;
    public NoteHeadInfo headInfo;

    public static final int ACTION_DELETE = 14;

    public String courseId;
    public String classId2;
    public boolean forceReload = false;
    public boolean isEditable = false;
    public boolean forceRefresh = false;
    public boolean isPlaybackPaused = false;
    public boolean editable = false;
    public boolean headerAttached;
    public String noteSyncUrl;
    public int currentIndex;

    public long lastClickTime = 0L;
    public boolean isEditable2 = false;
    public String creatorUid;
    public String editorName;

    public int[] listTools;
    public String content;
    public String cid = "";
    public TeachPlanData teachPlanData;
    public String teachPlanId;
    public LessonPlan lessonPlan;
    public int role;
    public int currentReplyIndex;

    @Override
    public void clearContent() {

    }

    /**
     * Teach-plan content is edited through editNote and never loaded as a note, so this returns
     * before touching the DAO or the network.
     */
    public final void loadNoteDetail() {
        if (null != teachPlanData) {
            return;
        }

        // Updates the status of the local copy, when one exists, before either exit below, so the
        // list shows the change even when the activity closes at once.
        Note note = noteDao.getNote(noteId);
        if (note != null) {
            noteDao.updateNoteStatus(note);
        }

        // Editable or offline: the current noteInfo is posted to subscribers and the screen closes
        // instead of fetching from the server.
        if (editable) {
            EventBus.getDefault().post(new NoteHolder(noteInfo));
            activity.finish();
            return;
        }

        if (!CommonUtils2.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(new NoteHolder(noteInfo));
            activity.finish();
            return;
        }

        // initLoader with an id that is still alive reuses that loader and ignores the new bundle.
        // Destroying id 15 first makes every call run a fresh request with the current url.
        loaderManager.destroyLoader(15);
        String noteUrl = ApiUrls.deleteNoteUrl(getActivity(), noteId);
        Bundle queryBundle = new Bundle();
        queryBundle.putString("url", noteUrl);
        emptyView.setVisibility(View.GONE);
        // During a forced reload the old content stays visible, so the full-screen loading view is
        // shown only on a normal load.
        if (!forceReload) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(15, queryBundle, new NoteInfoLoaderCallback());
    }

    /**
     * Moves the note's pending temp attachment into its attachment list. A null list is replaced
     * with a new one.
     */
    public final void appendTempAttachment(ArrayList<Attachment> list_attachment, Note note) {
        Attachment tempAttachment = buildTempAttachment(note);
        if (null != tempAttachment) {
            if (null == list_attachment) {
                list_attachment = new ArrayList<>();
            }
            list_attachment.add(tempAttachment);
            // The temp fields are cleared, so the same attachment is not appended again the next
            // time this runs on this note.
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(list_attachment);
            boolean isMySelf = StringUtils3.isEqual(note.getUserId(),
                    AccountManager.getInstance().getAccount().getUid());
            // Only the current user's own notes are written back to the local database. Other
            // users' notes are changed in memory only.
            if (isMySelf) {
                noteDao.saveNote(note);
            }
        }
    }

    public void loadReplyChildren(TopicReply reply) {
        if (noteInfo == null) {
            return;
        }
        try {
            // The loader with id 6 is destroyed before initLoader so the new reply's url is used
            // rather than the url of an earlier request.
            loaderManager
                    .destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.deleteCommonReplyUrl(reply.getUuid(), noteInfo.getCid());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(6, bundle,
                    new DeleteReplyLoaderCallback(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the reward web page for this note. The creator gets a toast instead, because a user
     * cannot reward their own note.
     */
    public final void openRewardPage() {
        if (noteInfo == null) {
            return;
        }
        String myUid = AccountManager.getInstance().getAccount().getUid();
        if (noteInfo.getCreaterId().equals(myUid)) {
            CxToast.makeText(activity, R.string.note_reward_toast).show();
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.selectMoneyUrl());
        params.setTitle(getString(R.string.common_reward));
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("4");
        redPaperParam.setSid(noteInfo.getCid());
        redPaperParam.setName(noteInfo.getNoteTitle(activity));
        redPaperParam.setAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        // If serialization throws, "res" is posted as an empty string and the page still opens.
        String res = "";
        try {
            res = GsonHolder.gson().toJson(redPaperParam);
        } catch (Exception e) {
        }
        // LinkedHashMap keeps the post fields in insertion order: category, sid, inUid, res.
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("category", "9");
        fields.put("sid", noteInfo.getCid());
        fields.put("inUid", noteInfo.getCreaterId());
        fields.put("res", res);
        params.setPostFields(fields);
        params.setUseClientTool(1);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);

    }

    @Override
    public void insertText(String id) {

    }

    @Override
    public void insertImages(List<String> imageUrl, int position) {

    }

    @Override
    public void insertLink(int time, String cid, String attachmentStr) {
        if (StringUtils3.isEmpty(attachmentStr) || noteInfo == null) {
            return;
        }
        Attachment attachment = AttachmentParser.parseAttachment(attachmentStr);
        if (null != attachment) {
            CoursePlayerWithNoteActivity.launch(getActivity(), attachment, time, cid,
                    noteInfo.getCid());
        }
    }

    @Override
    public void openUrl(String data) {
    }

    public final void deleteNoteSummary() {
        RetrofitProvider.forBaseUrl("https://apps.example/").create(NoteSummaryService.class)
                .deleteNoteSummary(AccountManager.getInstance().getAccount().getPuid(), creatorUid,
                        noteInfo.getCid())
                .observe((LifecycleOwner) activity, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        // The host activity closes only on a successful response whose result is
                        // 1. Any other outcome leaves the screen open with no message.
                        if (apiResponse.isSuccess()) {
                            TData<String> body = apiResponse.data;
                            if (body != null && body.getResult() == 1) {
                                ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this).finish();
                            }
                        } else {
                            apiResponse.isError();
                        }
                    }
                });
    }

    public void logOpenNote(String message) {
        LogFacade.createWriter().i("openNote", message);
    }

    /**
     * Notes with edit status 2 are not opened. 65284 is 0xff04, the request code the result
     * handler sees for this editor.
     */
    public final void startCreateNote(int pos, Note note) {
        if (note == null || note.getEditStatus() == 2) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("showNoteDetail", isPlaybackPaused);
        // The source type is passed on only for forwarded and note-sync openings. The sync url
        // goes only with the sync type.
        if (fromType == CommonConstants.FROM_FORWARDED) {
            intent.putExtra(CommonConstants.KEY_FROM, fromType);
        }
        if (fromType == CommonConstants.FROM_NOTE_SYNC) {
            intent.putExtra(CommonConstants.KEY_FROM, fromType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", currentIndex);
        startActivityForResult(intent, 65284);
    }

    public final void openEditNote(int pos, Note note) {
        // A header with hasEdit == 1 blocks editing. editNote applies the same check before it
        // gets here.
        if (headInfo != null && headInfo.getHasEdit() == 1) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // Video notes use their own editor activity. All extras below are the same for both
        // activities.
        if (isVideoNote) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);
        boolean editMode = note.isCooperateNote();
        if (editMode) {
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra("isCooperateNoteNew", editMode);
        } else {
            // For category 1 the editor gets a deep copy through DataHolder, so unsaved edits
            // cannot change the note shown here. Auto-clear drops the holder once it has been
            // read.
            if (note.getCategory() == 1) {
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class)
                        .setValue((Note) ObjectSerializer.deepCopy(note))
                        .setAutoClear(true).getHolderId());
                intent.putExtra("isCooperateNote", note.getCategory() == 1);
            } else {
                intent.putExtra("noteId", noteInfo.getCid());
            }
        }
        if (noteInfo.getCategory() == 1 && !StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {//协作笔记并且不是自己的，不对文件夹进行更改
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }
        if (noteInfo != null) {
            intent.putExtra("createrPuid", noteInfo.getCreaterPuid());
        }
        intent.putExtra("videoAttachment", currentAttachment);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("showNoteDetail", isPlaybackPaused);
        if (fromType == CommonConstants.FROM_FORWARDED) {
            intent.putExtra(CommonConstants.KEY_FROM, fromType);
        }
        if (fromType == CommonConstants.FROM_NOTE_SYNC) {
            intent.putExtra(CommonConstants.KEY_FROM, fromType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", currentIndex);
        startActivityForResult(intent, 65284);
    }

    public final void toggleReplyChoice(final TopicReply reply) {
        if (noteInfo == null) {
            return;
        }
        int choice = reply.getChoice();
        // Flips the choice flag: 1 becomes 0, and any other value becomes 1.
        NoteApiCalls.updateReplyChoice(this, choice == 1 ? 0 : 1,
                AccountManager.getInstance().getAccount().getPuid(),
                reply.getUuid(),
                noteInfo.getCid(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                        if (tDataApiResponse.isSuccess()) {
                            TData<String> body = tDataApiResponse.data;
                            if (body != null && body.getResult() == 1) {
                                // The footer is refreshed only when the result is 1. A result of 0
                                // only shows the server's error text, when there is one.
                                ShowNoteFragmentNew2.refreshFooter(ShowNoteFragmentNew2.this);
                                if (!StringUtils3.isEmpty(body.getMsg())) {
                                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), body.getMsg())
                                            .show();
                                }
                            } else {
                                if (body != null && body.getResult() == 0) {
                                    if (!StringUtils3.isEmpty(body.getErrorMsg())) {
                                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), body.getErrorMsg()).show();
                                    }
                                }
                            }
                        } else if (tDataApiResponse.isError()) {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this),
                                    ErrorMessages.getMessage(tDataApiResponse.throwable)).show();
                        }
                    }
                });
    }

    public final void prepareReply(TopicReply replyData, TopicReply parentReplyData) {
        enterReplyEditor(replyData, parentReplyData, -1);
    }


    /**
     * Paging state and the reply list are reset before loadReplies, so the reload starts from the
     * first page and does not append to stale replies.
     */
    public final void resetNoteState() {
        currentPage = 0;
        targetReplyId = 0L;
        forceRefresh = true;
        cid = "";
        commentPage = 0;
        currentReplyIndex = 0;
        replies.clear();
        replyOffset = 0;
        loadReplies();
        detailAdapter.setEnable(true);
        container.setVisibility(View.GONE);
        detailAdapter.setVisibility(View.GONE);
        if (null != detailAdapter) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    public final void editNote(int pos, String time) {
        // Taps within 1000 ms of the last one are ignored, so the editor cannot be opened twice.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        if (commentPage == CommonConstants.FROM_NO_EDIT) {
            return;
        }
        if (headInfo != null && headInfo.getHasEdit() == 1) {
            return;
        }
        LogFacade.createWriter().i("editNote", "location===============Y=" + webView.getDistance_Y() + "----X" + webView.getDistance_X()
                + "--ScrollX=" + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY=" + recyclerView.getScrollY() + "---" + recyclerView.getY());
        // Three kinds of content open the editor differently: teach plan, lesson plan, and
        // ordinary note. A drag in progress in the web view cancels the tap in every branch.
        if (teachPlanData != null) {
            if (webView != null && webView.isDragEnabled()) {
                return;
            }
            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("showNoteDetail", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("isMirror", currentPage2);
            intent.putExtra("role", role);
            intent.putExtra("classId", classId2);
            intent.putExtra("editorName", editorName);
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_TEACH_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }
            TeachPlan teachPlan = teachPlanData.getPlan();
            if (!StringUtils3.isEmpty(content) && teachPlan != null) {
                Note note = new Note();
                note.setTitle(teachPlan.getTitle());
                // The teach-plan note reuses "content" as its id, so repeated edits refer to the
                // same id.
                note.setCid(content);

                EditorData data = new EditorData();
                data.setId(content);
                data.setContent(teachPlan.getContent());
                data.setTitle(teachPlan.getTitle());
                note.setEditorData(data);
                note.setIsRtf(1);
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class)
                        .setValue(note)
                        .setAutoClear(true)
                        .getHolderId());
            }
            // 65286 is 0xff06. Both plan branches return under this code, which is separate from
            // the note editors' 65284.
            startActivityForResult(intent, 65286);
            // focusPosition applies to one editor launch only and is cleared after it is passed.
            focusPosition = null;
        } else if (lessonPlan != null) {
            if (webView != null && webView.isDragEnabled()) {
                return;
            }

            Intent intent = new Intent(activity, CreateNoteActivity.class);
            intent.putExtra("showNoteDetail", false);
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("isSaveDraft", false);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", false);
            intent.putExtra("needReturnData", false);
            intent.putExtra("useNewEditor", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("role", role);
            intent.putExtra("isMirror", currentPage2);
            intent.putExtra("classId", classId2);
            intent.putExtra("classtime", time);
            intent.putExtra("editorName", lessonPlan.getCourseName());
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_LESSON_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }
            if (!StringUtils3.isEmpty(teachPlanId) && lessonPlan != null) {
                intent.putExtra("teachPlanId", teachPlanId);
                intent.putExtra("teachPlanVersion", lessonPlan.getVersion());
                Note note = new Note();
                note.setTitle(lessonPlan.getName());
                // Each lesson-plan edit gets a new random id. The server version goes along as
                // teachPlanVersion.
                note.setCid(UUID.randomUUID().toString());

                EditorData data = new EditorData();
                data.setId(note.getCid());
                data.setContent(lessonPlan.getTeachPlanContent());
                data.setTitle(lessonPlan.getName());
                note.setEditorData(data);
                note.setIsRtf(1);
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class)
                        .setValue(note)
                        .setAutoClear(true)
                        .getHolderId());
            }
            startActivityForResult(intent, 65286);
            focusPosition = null;
        } else {
            // When a creator uid is set, the editor opens directly and the draft and cooperation
            // checks below are skipped.
            if (!StringUtils3.isEmpty(creatorUid)) {
                if (webView != null && webView.isDragEnabled()) {
                    return;
                }
                startNoteEditor(pos, noteInfo);
                focusPosition = null;
                return;
            }
            // Taps within 500 ms of lastClickTime are dropped.
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return;
            }
            if (webView != null && webView.isDragEnabled()) {
                return;
            }
            if (noteInfo != null && isEditable2) {
                boolean isCooperateNote = noteInfo.isCooperateNote();
                // Category 1 notes that are not marked cooperative are fetched from the server
                // first. Cooperative notes that are not yet being co-edited resume a draft when
                // one exists.
                if (noteInfo.getCategory() == 1 && !isCooperateNote) {
                    fetchNoteDetail(pos);
                    return;
                } else if (isCooperateNote && !noteInfo.isCooperate()) {
                    if (!StringUtils3.isEmpty(noteInfo.getNoteDraftCid())) {//  已有草稿
                        updateNoteDraft(pos);
                    } else {//   无草稿，则直接打开编辑页面
                        openEditNote(pos, noteInfo);
                    }
                } else {
                    openEditNote(pos, noteInfo);
                }
            } else {
                // Without edit rights, or without noteInfo, the create-note path is taken. That
                // path itself returns when the note is null.
                startCreateNote(pos, noteInfo);
            }
            focusPosition = null;
        }
    }

    public final void adjustHeaderScroll() {
        if (headerView != null && attDomHelper != null) {
            // The header's parent top is stored in the page state, so positions in the attachment
            // DOM stay in line with the scrolled header.
            ViewGroup viewGroup = (ViewGroup) headerView.getParent();
            int top = viewGroup.getTop();
            attDomHelper.getPageState().setTop(top);
        }
    }

    @Override
    public boolean canReport() {
        // Reporting is allowed only when a note is loaded and its creator puid differs from the
        // current account's puid.
        if (noteInfo == null) {
            return false;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return !StringUtils3.isEqual(puid, noteInfo.getCreaterPuid());
    }

    public Attachment currentAttachment;
    public boolean isVideoNote;

    public final void showFloatWindowPermissionDialog(final Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("听书需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        // The dialog cannot be dismissed by tapping outside. Only the OK button goes on to the
        // permission step.
        dialog.setOkButton("去开启", (dialog1, which) -> startImagePicker(activity, dialog1, which));
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }

    public boolean isEditMode;

    public TopicReply editingReply;

    public final void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * Opens the reply editor in mode 1 when the reply has images and in mode 0 when it has none. A
     * pos of -1 is used by prepareReply.
     */
    public final void enterReplyEditor(TopicReply replyData, TopicReply parentReplyData, int pos) {
        setEditMode(true);
        editingReply = replyData;
        selectedReply = parentReplyData;
        List<TopicImage> imgs = replyData.getImg_data();
        if (imgs != null && imgs.size() > 0) {
            this.openReplyEditor(1, pos);
        } else {
            this.openReplyEditor(0, pos);
        }
    }

    public boolean isClassChanged = false;

    public final void openClassOrWebViewer() {
        // With no class id the web viewer opens and isClassChanged is set. Otherwise the class
        // cast starts.
        if (CommonUtils2.isBlank(classId2)) {
            isClassChanged = true;
            openWebViewer();
        } else {
            startClassCast(false);
        }
    }

    public TopicReply selectedReply;

    public final ClientStateListener audioPlayerListener2 = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int newState) {
            // Any change in the audio client's state resets the note view.
            ShowNoteFragmentNew2.resetNoteView(ShowNoteFragmentNew2.this);
        }
    };

}
