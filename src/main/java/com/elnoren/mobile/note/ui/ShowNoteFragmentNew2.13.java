package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastStateListener;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import accessibility.AccessibilityChecker;
import config.AppConfig;
import attachment2.AttachmentAudioPlayerHelper;
import attachment2.UploadCallback;
import app.callback2.CallBackHub;
import app.cloudlog.NotePageLogger;
import app.chat.event.OpenLiveEvent;
import app.event2.NoteHolder;
import video.VideoCacheManager;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static final int CODE_REPLY_REQUEST = 65283;
    public static final int REQUEST_CODE_IMAGE = 65296;
    public static final int ACTION_SAVE = 13;

    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();

    public Activity activity;
    public int currentIndex;

    public Bundle arguments;

    //note parameters
    public String noteId;
    public String noteKey;
    public String content;
    public String cid = "";
    public String noteSyncUrl;
    public String noteBookCid;
    public String noteTitle;
    public String createrId;
    public String createrPuId;
    public String creatorUid;
    public String classId;
    public String classId2;
    public boolean edit;
    public String editorName;
    public String analysisExt;
    public NoteInfo noteInfo;

    public String lastClassId;

    public String ccParams;
    public String receiveParams;

    public TeachPlanData teachPlanData;
    public LessonPlan lessonPlan;

    //topicReply parameters
    public List<TopicReply> replies; //回复正文
    public NoteReplyOrder replyOrder;
    public int replyOffset;
    public int replyCount;
    public int replyCount2;
    public Handler handler;
    public String focusPosition;

    public int currentPage2;
    public boolean hasPreviousReply;

    public NoteDetailAdapter detailAdapter;
    public ActionView actionView;
    public NoteDetailHeaderView headerView;
    public View bottomDivider;
    public View emptyView;
    public NoteDetailWebView webView;
    public AttDomHelper attDomHelper;
    public LiveStatusManager chatManager;
    public LiveStatusManager2 attachmentHelper;
    public List<Parcelable> parcelableList;

    public int commentOffset;

    public int lastPlayPosition;
    public ScreenCastController screenCastController;
    public SqliteNoteDao noteDao;
    public NoteBookDao noteDao2;

    public boolean forceRefresh = false;


    public LiveStatusCache editorManager;
    public int lastValue;

    //播放声音相关
    public final ClientStateListener audioPlayerListener2 = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew2.resetNoteView(ShowNoteFragmentNew2.this);
        }
    };
    //投屏相关
    public ScreenCastStateListener screenCastListener = new ScreenCastStateListener() {
        @Override
        public void onStateChanged(int state) {
            ShowNoteFragmentNew2.setCurrentStatus(ShowNoteFragmentNew2.this, state);
            ShowNoteFragmentNew2.refreshPageData(ShowNoteFragmentNew2.this);
        }
    };


    public NoteEditorMenu actionPopup;

    public boolean isSaving = false;
    public boolean isPlaybackPaused = false;
    public boolean isNoteVisible = true;
    public boolean isAutoPlay = true;
    public boolean canOpenDirect = false;

    public int commentPage;
    public int enterMarkType = 0;
    public String bookCid;
    public int[] listTools;

    public boolean shouldRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every early return below closes the session opened here with fragmentOnCreateViewEnd, so
        // a new exit path must do the same to keep begin/end calls paired.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2", container);
        // With no container there is nowhere to attach the layout, so no view is built and none of
        // the fields below are read from the arguments.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }

        // Guests are sent to login and this page is closed before any note data is read.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }

        // Without arguments there is no way to tell which note to show, so the user gets a failure
        // toast and the page closes.
        if (arguments == null) {
            CxToast.makeText(activity, "获取笔记正文失败").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }
        noteId = arguments.getString("noteId");
        bookCid = arguments.getString("teachPlanId");
        noteKey = arguments.getString("s_noteId");
        noteBookCid = arguments.getString("notebookCid");
        noteTitle = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        createrPuId = arguments.getString("createrPuId");
        replyCount = arguments.getInt(CommonConstants.KEY_FROM_TYPE, 0);
        commentPage = arguments.getInt("from", 0);
        edit = arguments.getBoolean("edit", false);
        hasPreviousReply = arguments.getBoolean("isScrollToReply", false);
        isPlaybackPaused = arguments.getBoolean("showNoteDetail", false);
        isNoteVisible = arguments.getBoolean("isShowSign", true);
        canOpenDirect = arguments.getBoolean("canOpenDirect", false);
        classId = arguments.getString("courseId");
        commentOffset = arguments.getInt("role", 0);
        currentPage2 = arguments.getInt("isMirror", 0);
        classId2 = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        content = arguments.getString("uuid");
        listTools = arguments.getIntArray("list_tools");
        currentIndex = arguments.getInt("loadType", 0);
        noteSyncUrl = arguments.getString("noteSyncUrl");

        enterMarkType = arguments.getInt("enterMarkType", 0);
        shouldRefresh = arguments.getBoolean("isShowRecommend", false);
        analysisExt = arguments.getString("analysisExt");
        lastClassId = arguments.getString("sendTag");
        creatorUid = arguments.getString("summary_uuid");
        receiveParams = arguments.getString("receiveParams");
        ccParams = arguments.getString("ccParams");
        int playLoc = arguments.getInt("summaryStatus");
        // A summaryStatus of 1 maps to -1 and any other value, including a missing key, maps to 0.
        lastPlayPosition = playLoc == 1 ? -1 : 0;

        // The page needs at least one source to load from: a non-blank noteId, a uuid (content),
        // or a teach plan id (bookCid). If all three are missing it shows the failure toast and
        // closes.
        if (StringUtils3.isBlank(noteId) && StringUtils3.isEmpty(content) && StringUtils3.isEmpty(bookCid)) {
            CxToast.makeText(activity, "获取笔记正文失败").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
            return null;
        }

        // The local database is read only for plain notes. When content, bookCid or creatorUid is
        // set, the note is not looked up here and isSaving stays false.
        if (StringUtils3.isEmpty(content) && StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(creatorUid)) {
            Note note = noteDao.getNote(noteId);
            // A null note or an edit status of exactly 2 leaves isSaving false. Any other status
            // sets it, which later stops classId from being added to chat course urls.
            if (note != null && note.getEditStatus() != 2) {
                isSaving = true;
            }
            // The notebook name and cid are filled from the local notebook table only when the
            // caller did not pass one of them.
            if (note != null && (StringUtils3.isEmpty(noteTitle) || StringUtils3.isEmpty(noteBookCid))) {
                NoteBook noteBook = noteDao2.getNoteBook(note.getNotebookCid());
                if (noteBook != null) {
                    noteTitle = noteBook.getName();
                    noteBookCid = noteBook.getCid();
                }
                // If there is still no notebook cid, the note lives outside any notebook and the
                // title falls back to the root folder name.
                if (StringUtils3.isEmpty(noteBookCid)) { //当未创建笔记本时，设置默认
                    noteTitle = getString(com.elnoren.mobile.R.string.comment_root_folder);
                }
            }
        }

        //获取底部回复列表
        replyOrder = new NoteReplyOrder();
        // Replies are requested for this note with type 0 and order 2. toggleReplyOrder switches
        // the order between 2 and 3.
        replyOrder.setCid(noteId);
        replyOrder.setType(0);
        replyOrder.setOrders(2);
        parcelableList = new ArrayList<Parcelable>();
        replies = new ArrayList<TopicReply>();

        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_note_body_new2, container, false);
        bottomDivider = inflater.inflate(com.elnoren.mobile.R.layout.fragment_note_body_draft_header, null);
        initView(rootView);

        // Same plain-note condition as above. Screen cast is set up only for such notes whose edit
        // status is not 3. Notes with status 3, or notes that are not found, hide the cast
        // controller.
        if (StringUtils3.isEmpty(content) && StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(creatorUid)) {
            Note note = noteDao.getNote(noteId);
            if (note != null && note.getEditStatus() == 3)
                screenCastController.setVisibility(View.GONE);
            else {
                setupScreenCast();
                // Status 1 is sent here, and onDestroy sends 0 for the same noteId, so the cast
                // side sees the note open and close.
                ClassCastScreenManager.getInstance().sendVideoStatus(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
                KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
            }
        }


        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Recommend notes are reported before the shared static list is cleared, since clearing
        // first would leave nothing to report.
        reportRecommendNotes();
        recommendNotes.clear();

        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        sendTeachPlanCastOff();

        releaseResources();
        manager.sendVideoStatus(noteId, 0);
        manager.removeStateListener(screenCastListener);

        ChatAttachmentManager.getInstance(getContext()).removeListener(this);
        VoiceUploadManager.getInstance(getContext()).removeListener(this);
        EventBus.getDefault().unregister(this);
        chatManager.clearItems();
        attachmentHelper.release();
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
        if (webView != null) {
            webView = null;
        }
        if (noteInfo != null && !StringUtils3.isEmpty(noteInfo.getReadStatisticUrl())) {
            // The read statistics url gets "&quit=1" appended, which assumes the url already has a
            // query string.
            HttpUtil2.get(noteInfo.getReadStatisticUrl() + "&quit=1");
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        VideoViewHolder.releaseForContext(getContext());

        if (attDomHelper != null)
            attDomHelper.destroy();
        if (getActivity() instanceof MessageHost) {
            if (webMessageListener != null)
                ((MessageHost) getActivity()).removeMessageReceiver(webMessageListener);
        }

        // The preloaded web view is released only while it is still bound to this activity, so a
        // view already handed to another context is left alone.
        if (headerView != null
                && headerView.getPreloadWebView().getBoundContext() == getActivity()) {
            headerView.getPreloadWebView().getContainerView().removeAllViews();
            if (headerView != null)
                headerView.getPreloadWebView().release(getActivity());
        }
        super.onDestroyView();
        VideoCacheManager.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The editor cache listener is removed here in onDetach, not in onDestroy, so live status
        // callbacks can still reach this fragment until it detaches.
        editorManager.clear();
        NoteStateNotifier.getInstance().unregisterObserver(praiseListener);
        editorManager.setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteHolder event) { //已删除
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        // A note with edit status 5 never closes the page. Any other deleted note closes the
        // activity only when its cid matches the note shown.
        if (note != null && note.getEditStatus() != 5) {
            if (noteInfo != null) {
                String cid = noteInfo.getCid();
                if (StringUtils3.isEqual(cid, note.getCid())) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        VideoViewHolder.pauseIfHiddenCurrent();
        chatManager.onStart();
        attachmentHelper.resume();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
        super.onResume();
        chatManager.onStop();
        refreshReplyState();
        if (AppConfig.needRefreshNote) {
            refreshNote();
        }
        attachmentHelper.pause();

        ClassCastScreenManager.getInstance().addStateListener(this, screenCastListener);

        if (!isAutoPlay) {
            collectCourseAids();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew2");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(webMessageListener);
        }

        EventBus.getDefault().register(this);
        // Pages opened from cloud teaching reload the full note detail. Every other entry point
        // loads the body through loadNoteBody3.
        if (commentPage == CommonConstants.FROM_CLOUD_TEACHING) {
            reloadNoteDetail();
        } else {
            loadNoteBody3();
        }

        updateReplyStatus();
        ChatAttachmentManager.getInstance(getContext()).addListener(this);
        VoiceUploadManager.getInstance(getContext()).addListener(this);

        // Audio player listeners are attached only when no screen reader is running. They are
        // bound to the view lifecycle, so they detach together with the view.
        if (!AccessibilityChecker.isScreenReaderActive(getContext())) {
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observeUiListener(getViewLifecycleOwner(), audioPlayerListener2);
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observePlayerListener(getViewLifecycleOwner(), audioPlayerListener);
        }
    }

    @Subscribe
    public void openLive(OpenLiveEvent event) {
    }

    @Override
    public void saveDraft(String btnName, String value) {
        // The web page sends button names as strings. Unknown names fall through and do nothing.
        switch (btnName) {
            case "BUTTON_READ_COUNT": //查看阅读人数
                if (noteInfo == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("readCount", noteInfo.getReadPersonCount());
                FragmentLauncher.startFragment(activity, NoteReaderFragment.class, bundle);
                break;
            case "BUTTON_USER": //跳转到个人主页
                dismissReplyEditor();
                // The profile to open is chosen in this order: teach plan author, then lesson plan
                // creator, then note creator. If none of these is set, nothing opens.
                if (teachPlanData != null && teachPlanData.getPlan() != null) {
                    openUserProfile(null, teachPlanData.getPlan().getPuid());
                } else if (lessonPlan != null) {
                    openUserProfile("", lessonPlan.getCreateUid() + "");
                } else if (noteInfo != null) {
                    openUserProfile(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
                }
                break;
            case "BUTTON_EDIT":
                // The raw value is kept as focusPosition for the editor. Only its "status" field
                // is parsed, and empty or invalid JSON leaves status as "".
                focusPosition = value;
                String status = "";
                if (!StringUtils3.isEmpty(value)) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        status = jsonObject.optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                editNote(-1, status);
                if (noteInfo != null) {
                    NotePageLogger.logNoteEditPage();
                }
                break;
            case "BUTTON_EXPORT":
                if (noteInfo == null) {
                    return;
                }
                loadDalneTiaFile();
                break;
            case "BUTTON_RECALL":
                if (noteInfo == null) {
                    return;
                }
                showRecallDialog();
                break;
            case "BUTTON_DELETE":
                // Delete is turned off for pages opened with FROM_DELETE_DISABLED.
                if (commentPage == CommonConstants.FROM_DELETE_DISABLED)
                    return;

                // The dialog is posted to the handler instead of being shown inside this callback.
                handler.post(() -> showDeleteDialog());
                break;
        }
    }

    @Override
    public void updateProgress(Attachment attachment, long mills) {

    }

    @Override
    public void setMode(int windowHeight) {

    }

    /**
     * Opens the notice editor in edit mode at editPos. The result comes back on request code
     * 65288.
     */
    public final void startNoteEditor(int editPos, NoteInfo mNote) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", editPos);
        if (mNote != null) {
            // The editor gets a deep copy, so edits made there do not change the NoteInfo shown on
            // this page. The holder clears itself after the value is read.
            Note noteCopy = (Note) ObjectSerializer.deepCopy(mNote);
            intent.putExtra("_note_holder_id", DataHolder
                    .create(this, Note.class)
                    .setValue(noteCopy)
                    .setAutoClear(true)
                    .getHolderId());
        }
        intent.putExtra("sends", receiveParams);
        intent.putExtra("toccs", ccParams);
        intent.putExtra("summary_uuid", creatorUid);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("noteBookCid", mNote.getNotebookCid());
        intent.putExtra(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_NOTICE_EDITOR);

        startActivityForResult(intent, 65288);

    }

    public void openUserProfile(String uid, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uid);
        startActivityForResult(intent, 65281);
    }

    /**
     * 切换评论排序
     */
    public final synchronized void toggleReplyOrder() {
        detailAdapter.setEnable(false);
        actionView.setEnabled(false);
        int order = replyOrder.getOrders();
        // The order toggles: 2 becomes 3, and any other value becomes 2.
        replyOrder.setOrders(order == 2 ? 3 : 2);

        detailAdapter.setReplyOrder(replyOrder.getOrders());
        // 回复已全部加载，直接在本地重新排序
        if (replies != null && !replies.isEmpty() &&
                (replies.size() + getPageOffset() == replyCount2 || lastValue == 1)) {
            detailAdapter.setEnable(true);
            actionView.setEnabled(true);
            sortReplies();
            detailAdapter.notifyDataSetChanged();

            return;
        }
        // Otherwise paging restarts from scratch: the list is cleared, offset and counters are
        // reset, the cid cursor is emptied, and forceRefresh is set so loadReplies fetches the
        // first page in the new order.
        replies.clear();

        replyCount2 = 0;
        cid = "";
        lastValue = 0;
        forceRefresh = true;
        replyOffset = 0;

        detailAdapter.setEnable(true);
        actionView.setEnabled(true);
        loadReplies();
    }


    public final void openAttachment(final Attachment attachment) {
        CreateVideoNoteLauncher.launchVideoNote(getActivity(), attachment);
    }

    /**
     * @param attachment
     * @return true->处理了，不用继续向下处理了
     */
    public final boolean handleChatCourseAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            if (att_chat_course != null) {
                // Live attachments (type 4) never consume the click. They only copy the cached
                // live status onto the course. The one exception: when the user's own live session
                // has status 0 and a recording is running (state 1), a toast is shown and true is
                // returned.
                if (att_chat_course.getType() == 4) {

                    LiveStatus liveStatus = getLiveStatus(attachment);
                    if (liveStatus != null) {
                        if (liveStatus.getLivestatus() == 0 && att_chat_course.getLiveParams(LiveParams.class) != null) {
                            if (TextUtils.equals("" + att_chat_course.getLiveParams(LiveParams.class).getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                                    CxToast.makeText(getContext(), "有录音正在进行，请稍后再试").show();
                                    return true;
                                }
                            }
                        }
                        att_chat_course.setLiveStatus(liveStatus);
                    }
                    return false;
                } else if (att_chat_course.getAtype() == 5) {
                    if (att_chat_course.getStatus() == 0 && !canViewUnpublished()) {
                        CxToast.makeText(getContext(), "活动未发放").show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", classId);
                        bundle.putString("classId", classId2);
                        bundle.putString("aid", att_chat_course.getAid());
                        CallBackHub.getCourseCallBack().openActive(getContext(), bundle);
                    }
                    return true;
                } else {
                    String url = att_chat_course.getUrl();
                    // classId is added only when the page is not in the isSaving state and
                    // classId2 is set. An empty "classId=&" is filled in place; otherwise
                    // "&classId=..." is appended, which assumes the url already has a query.
                    if (!isSaving
                            && !TextUtils.isEmpty(classId2)
                            && !TextUtils.isEmpty(url)) {
                        if (url.contains("classId=&"))
                            url = url.replace("classId=", "classId=" + classId2);
                        else if (!url.contains("classId="))
                            url += ("&classId=" + classId2);
                    }
                    //加Role类型
                    if (!TextUtils.isEmpty(url)) {
                        // An existing "roleType=" has the role value inserted right after the
                        // equals sign. A missing one is appended with "?" or "&" depending on
                        // whether the url has a query. For example, with role 2, "a?x=1" becomes
                        // "a?x=1&roleType=2".
                        if (url.contains("roleType=")) {
                            url = url.replace("roleType=", "roleType=" + commentOffset);
                        } else if (!url.contains("roleType=")) {
                            if (!url.contains("?")) {
                                url += ("?roleType=" + commentOffset);
                            } else {
                                url += ("&roleType=" + commentOffset);
                            }
                        }

                        // The ut parameter works the same way and ends up as "ut=t". Continuing
                        // the example above, the url becomes "a?x=1&roleType=2&ut=t".
                        if (url.contains("ut=")) {
                            url = url.replace("ut=", "ut=t");
                        } else if (!url.contains("ut=")) {
                            if (!url.contains("?")) {
                                url += ("?ut=t");
                            } else {
                                url += ("&ut=t");
                            }
                        }

                    }

                    // The rewritten url is stored back on the attachment and false is returned, so
                    // the caller opens it.
                    att_chat_course.setUrl(url);
                    attachment.setAtt_chat_course(att_chat_course);
                }
            }
        }
        return false;
    }


}
