package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastStateListener;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import accessibility.AccessibilityChecker;
import attachment2.AttachmentAudioPlayerHelper;
import attachment2.UploadCallback;
import video.VideoCacheManager;
import app.htmleditor.IdentifiedBase;
import config.AppConfig;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import java.util.ArrayList;
import java.util.List;
import app.content.GsonHolder;
import app.chat.event.OpenLiveEvent;
import com.google.gson.reflect.TypeToken;
import analytics.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记的详情显示Fragment
 */
@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {

    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public NewNoteDetailHeaderView headerView;
    public String receiveParams;
    public NewNoteDetailWebView webView;
    public String ccList;
    public String noteBookCid; //目录id
    public String recallState;
    public String replyDraft;
    public int recallIndex;
    public int sourceType; //来源类型
    public int pendingCount;
    public String focusPosition;
    public String folderName;
    public int loadType;
    public NoteReplyOrder replyOrder; //排序对象
    public String noteSyncUrl;
    public LiveStatusManager chatManager;
    public boolean autoLocate;
    public boolean isLoading;
    public String teachPlanId; //备课笔记id
    public SqliteNoteDao noteDao; //笔记数据库操作
    public LessonPlan lessonPlan;
    public NoteBookDao noteDao2;  //文件夹数据库操作
    public boolean isPartComment;  // 是否是局部评论笔记
    public ImageView moreIcon;
    public TextView missionControlView;  // 投屏按钮
    public String createrId; //创建人id
    public String createrPuId; //创建人puid
    public LiveStatusManager2 attachmentHelper;
    public boolean showTeaInDark;
    public ScreenCastController screenCastController;
    public Activity activity;
    public EditorPresenter htmlEditor; //html编辑器
    public Bundle arguments; //参数集合
    public LiveStatusCache attachmentManager;
    public NoteInfo noteInfo;
    public String noteId; //笔记id
    public View draftHeaderView;
    public String name;
    public String courseId; //课程id
    public Handler handler;
    public String classId; //班级id
    public List<Parcelable> parcelableList;
    public int displayType;
    public boolean isEditable2;
    public List<TopicReply> topicReplies;
    public int isMirror;
    public String editorName;
    public String uuid;
    public TeachPlanData teachPlanData;
    public int[] listTools;
    public String analysisExt;
    public String summaryUuid;
    public List<Parcelable> cachedItems = new ArrayList<>();
    public boolean inEditMode = false;
    public boolean showNoteDetail = false;
    public boolean showOrder = true;
    public boolean allowComment = true;
    public int enterMarkType = 0;
    public boolean canOpenDirect = false;
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.refreshAudioState(ShowNoteFragmentNew.this);
        }
    };
    public boolean firstLoad = true;
    public int screenCastState = -1;
    public ScreenCastStateListener screenCastListener = new ScreenCastStateListener() {
        @Override
        public void onStateChanged(int state) {
            ShowNoteFragmentNew.setScreenCastState(ShowNoteFragmentNew.this, state);
            ShowNoteFragmentNew.updateCastButton(ShowNoteFragmentNew.this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Every early return below must close the view-creation trace opened here, so each exit
        // path repeats the matching end call before returning.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.ShowNoteFragmentNew", container);
        // With no container the fragment has no parent to attach to, so no view is built and none
        // of the fields below are read from the arguments.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
            return null;
        }
        // Guests are sent to login and this screen is closed; the fragment returns no view, so no
        // later step can assume a view exists for a guest.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
            return null;
        }
        // Without arguments there is no note to identify, so the user sees a failure toast and the
        // screen is closed before any field is read.
        if (arguments == null) {
            CxToast.makeText(activity, "获取笔记正文失败").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
            return null;
        }
        noteId = arguments.getString("noteId");
        teachPlanId = arguments.getString("teachPlanId");
        name = arguments.getString("s_noteId");
        noteBookCid = arguments.getString("notebookCid");
        folderName = arguments.getString("notebookName");
        this.createrId = arguments.getString("createrId");
        this.createrPuId = arguments.getString("createrPuId");
        this.sourceType = arguments.getInt(CommonConstants.SOURCE_TYPE, 0);
        this.pendingCount = arguments.getInt("from", 0);
        this.autoLocate = arguments.getBoolean("edit", false);
        this.isLoading = arguments.getBoolean("isScrollToReply", false);
        this.showNoteDetail = arguments.getBoolean("showNoteDetail", false);
        this.showOrder = arguments.getBoolean("isShowSign", true);
        this.canOpenDirect = arguments.getBoolean("canOpenDirect", false);
        this.courseId = arguments.getString("courseId");
        this.displayType = arguments.getInt("role", 0);
        this.isMirror = arguments.getInt("isMirror", 0);
        this.classId = arguments.getString("classId");
        this.editorName = arguments.getString("editorName");
        this.uuid = arguments.getString("uuid");
        this.isPartComment = arguments.getBoolean("isPartComment");
        this.listTools = arguments.getIntArray("list_tools");
        this.loadType = arguments.getInt("loadType", 0);
        this.noteSyncUrl = arguments.getString("noteSyncUrl");
        this.enterMarkType = arguments.getInt("enterMarkType", 0);
        this.isEditable2 = arguments.getBoolean("isShowRecommend", false);
        this.analysisExt = arguments.getString("analysisExt");
        this.recallState = arguments.getString("sendTag");
        this.summaryUuid = arguments.getString("summary_uuid");
        this.receiveParams = arguments.getString("receiveParams");
        this.ccList = arguments.getString("ccParams");
        // A summary status of 1 sets recallIndex to -1; any other value, or a missing key (read as
        // 0), sets it to 0.
        this.recallIndex = arguments.getInt("summaryStatus") == 1 ? -1 : 0;

        // At least one of noteId, uuid or teachPlanId must be present to locate a note. noteId is
        // tested with isBlank, so a whitespace-only id also counts as missing, while uuid and
        // teachPlanId are only tested for emptiness.
        if (StringUtils3.isBlank(noteId)
                && StringUtils3.isEmpty(uuid)
                && StringUtils3.isEmpty(teachPlanId)) {
            CxToast.makeText(activity, "获取笔记正文失败").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
            return null;
        }

        // The local database is consulted only for a plain note, meaning none of uuid, teachPlanId
        // or summaryUuid is set. Notes opened through those identifiers skip the local edit-state
        // and folder lookup.
        if (StringUtils3.isEmpty(uuid) && StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(summaryUuid)) {
            Note note = noteDao.getNote(this.noteId);
            // Any stored note whose edit status is not 2 puts the screen in edit mode; a note that
            // is not found locally leaves edit mode off.
            if (null != note && 2 != note.getEditStatus()) {
                this.inEditMode = true;
            }
            // The folder is looked up only when the name or the id is missing, and both values are
            // then taken from the notebook record, replacing whichever one was passed in.
            if (null != note && (StringUtils3.isEmpty(this.folderName) || StringUtils3.isEmpty(this.noteBookCid))) {  // 如果文件夹名称、id 有一个为空则查询一下
                NoteBook book = noteDao2.getNoteBook(note.getNotebookCid());
                if (null != book) {
                    this.folderName = book.getName();
                    this.noteBookCid = book.getCid();
                }
                // If the folder id is still empty after the lookup, the note is shown as being in
                // the root directory, which gets the fixed label 根目录.
                if (StringUtils3.isEmpty(noteBookCid)) {
                    this.folderName = "根目录";
                }
            }
        }

        // The reply query is keyed by the note id with type 0 and order 2. Notes opened only by
        // uuid or teachPlanId get a null cid here.
        NoteReplyOrder replyOrder = new NoteReplyOrder();
        this.replyOrder = replyOrder;
        replyOrder.setCid(noteId);
        this.replyOrder.setType(0);
        this.replyOrder.setOrders(2);
        this.parcelableList = new ArrayList<>();
        this.topicReplies = new ArrayList<>();
        view = inflater.inflate(R.layout.fragment_note_body_new2, container, false);
        // The draft header is inflated with no parent, so it is not attached until it is added
        // somewhere else.
        draftHeaderView = inflater.inflate(R.layout.fragment_note_body_draft_header, null);
        initView(view);

        // The note is read from the database a second time because initView has run in between;
        // the screen-cast controller is only usable after that call.
        if (StringUtils3.isEmpty(uuid) && StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(summaryUuid)) {
            Note note = noteDao.getNote(this.noteId);
            // Notes with edit status 3 hide screen casting completely, and neither the cast
            // listener nor the keyboard observer is registered for them.
            if (note != null && note.getEditStatus() == 3) {
                screenCastController.setVisibility(View.GONE);
            } else {
                //绑定监听
                bindScreenCastListener();
                // Status 1 announces that this note is open for casting; onDestroy sends status 0
                // for the same noteId.
                ClassCastScreenManager.getInstance().sendVideoStatus(noteId, 1);
                screenCastController.setVisibility(View.VISIBLE);
                KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
            }
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
        return view;
    }

    @Override
    public void onDestroy() {
        // Recommended-note viewing is reported before the shared static list is cleared below; in
        // the other order there would be nothing to report.
        reportRecommendedNotesViewed();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // recommendNotes is static and shared by every instance, so clearing it here also empties
        // it for any other instance of this screen that is still alive.
        recommendNotes.clear();
        //投屏关闭
        ClassCastScreenManager instance = ClassCastScreenManager.getInstance();
        // Casting is stopped and the video status is reset before the state listener is removed,
        // so the last state change still reaches this fragment.
        sendStopCast();
        instance.sendVideoStatus(noteId, 0);
        instance.removeStateListener(screenCastListener);
        ChatAttachmentManager.getInstance(getContext()).removeListener(this);
        VoiceUploadManager.getInstance(getContext()).removeListener(this);
        // This unregister pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);

        chatManager.clearItems();
        removeVoicePlayView(); //移除语音播放
        attachmentHelper.release();

        // The web view is destroyed and set to null so that later null checks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        // The read-statistics URL is hit once more with quit=1 appended. For example, a base URL
        // ending in ?id=1 becomes ?id=1&quit=1, which assumes the base URL already contains a
        // query string.
        if (noteInfo != null && !StringUtils3.isEmpty(noteInfo.getReadStatisticUrl())) {
            final String visitUrl = noteInfo.getReadStatisticUrl() + "&quit=1";
            HttpUtil2.get(visitUrl);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The final note info is posted with the flag true so that subscribers learn this detail
        // view is closing; noteInfo may still be null at this point.
        EventBus.getDefault().post(new NoteFetchResult(noteInfo, true));
        //销毁视频
        VideoViewHolder.releaseForContext(getContext());
        if (getActivity() instanceof MessageHost && messageReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
        }
        // The preloaded web view is shared, so it is only emptied and recycled while it is still
        // bound to this activity; otherwise another screen's binding is left alone.
        if (headerView != null && headerView.getPreloadWebView().getBoundActivity() == getActivity()) {
            headerView.getPreloadWebView().getContainer().removeAllViews();
            if (headerView != null) {
                headerView.getPreloadWebView().recycle(getActivity());
            }
        }
        super.onDestroyView();
        // The video cache is cleared after the parent view teardown has run.
        VideoCacheManager.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The attachment manager is released before its listener is cleared.
        attachmentManager.release();
        NoteStateNotifier.getInstance().unregisterObserver(noteStateObserver);
        attachmentManager.setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDel(NoteHolder event) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        // Only the note shown on this screen closes the activity. An event with edit status 5 is
        // ignored, and nothing happens before noteInfo has been loaded.
        if (null != note && note.getEditStatus() != 5 && noteInfo != null && StringUtils3.isEqual(getNoteCid(), note.getCid())) {
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        VideoViewHolder.pauseIfHiddenCurrent();   // 暂停播放
        chatManager.pause();
        attachmentHelper.pause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
        super.onResume();
        chatManager.resume();
        // The reply hint is refreshed on every resume, so a draft changed on another screen is
        // reflected when the user returns.
        this.refreshReplyHint();
        // When autoRefresh is enabled in the config, the page is reloaded on each resume, not only
        // on the first load.
        if (AppConfig.autoRefresh) {
            onPageReady2();
        }
        attachmentHelper.resume();
        // The cast listener is added on every resume; onDestroy removes it.
        ClassCastScreenManager.getInstance().addStateListener(this, screenCastListener);
        // When comments are not allowed, attachment ids are reloaded on resume.
        if (!allowComment) {
            loadAttachmentAids();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
        EventBus.getDefault().register(this);
        // Arriving from a reply scrolls to the reply position; every other source loads the note
        // body.
        if (pendingCount == CommonConstants.FROM_REPLY) { //滚动到回复位
            loadReplyPosition();
        } else {
            loadNoteBody2();
        }
        //刷新目录名称
        if (!StringUtils3.isEmpty(folderName)) {
            updateFolderTitle();
        }
        //注册上传回调监听
        ChatAttachmentManager.getInstance(getContext()).addListener(this);
        //注册语音上传成功回调监听
        VoiceUploadManager.getInstance(getContext()).addListener(this);
        // Audio UI and player listeners are attached only when no screen reader is active. They
        // are bound to the view lifecycle, so they are detached together with the view.
        if (!AccessibilityChecker.isScreenReaderActive(getContext())) {
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observeUiListener(getViewLifecycleOwner(), audioStateListener);
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observePlayerListener(getViewLifecycleOwner(), playerListener);
        }
    }

    @Subscribe
    public void openLive(OpenLiveEvent event) {
    }

    @Override
    public void saveDraft(String btnName, String value) {
        String status = "";
        switch (btnName) {
            case "BUTTON_USER":
                hideEmptyView();
                // For a teaching-plan note, the user profile is opened by the plan's puid and the
                // method returns at once. The later branches break out of the switch instead.
                if (null != teachPlanData && null != teachPlanData.getPlan()) {
                    openUserProfile(null, teachPlanData.getPlan().getPuid());
                    return;
                } else if (null != lessonPlan) {
                    // The lesson-plan creator uid is turned into a string by concatenation, so the
                    // profile is opened by puid with an empty id.
                    openUserProfile("", lessonPlan.getCreateUid() + "");
                } else if (noteInfo != null) {
                    openUserProfile(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
                }
                break;
            case "BUTTON_EDIT":
                this.focusPosition = value;
                // The edit button value is expected to be a JSON object carrying a status field.
                // If it cannot be parsed, status stays empty and the editor still opens.
                if (!StringUtils3.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        status = json.optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openEditor(-1, status);
                if (noteInfo != null) {
                    Analytics.onContentEdited();
                }
                break;

            case "BUTTON_DELETE":
                // Notes opened from drafts cannot be deleted from this screen.
                if (pendingCount == CommonConstants.FROM_DRAFT) {
                    return;
                }
                // The delete dialog is posted to the handler so that it shows after the current
                // callback returns.
                handler.post(this::showDeleteDialog);
                break;

            case "BUTTON_EXPORT":
                loadDalneTiaFile();
                break;

            case "BUTTON_READ_COUNT":
                // The reader list needs the read count, so it stays closed until note info has
                // loaded.
                if (noteInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("noteId", getNoteCid());
                bundle.putInt("readCount", noteInfo.getReadCount());
                FragmentLauncher.startFragment(activity, NoteReaderFragment.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachmentPlayTime(Attachment attachment, long mills) {
    }

    @Override
    public void setMode(int windowHeight) {
    }

    public final UploadAttachment createUploadAttachment(Attachment attachment) {
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setId(getNoteCid());
        uploadAttachment.setFrom(CommonConstants.FROM_NOTE);
        // Attachment type 26 tags the upload as a note attachment, alongside the FROM_NOTE source.
        uploadAttachment.setAttachmentType(26);
        return uploadAttachment;
    }

    public void onClearFocusChanged(boolean clearFocus) {

    }

    public final void refreshScreenCastButton() {
        // The cast state is stored even when the fragment is detached, so a later refresh still
        // sees the current value.
        screenCastState = ClassCastScreenManager.getInstance().getStatus();
        if (!isAdded()) {
            return;
        }
        // State 1 means casting is active: the button switches to close and the note is synced to
        // the cast. Any other state resets the controller and shows open.
        if (screenCastState == 1) {
            missionControlView.setText(getResources().getString(R.string.mission_control_close));
            missionControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            missionControlView.setTextColor(getResources().getColor(R.color.color_screen_close));
            syncScreenCast();
        } else {
            screenCastController.reset();
            missionControlView.setText(getResources().getString(R.string.mission_control_open));
            missionControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            missionControlView.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    public final void updatePartCooperateNoteReply(final List<CooperateNoteReply> cooperateNoteReplys, final boolean clearList, final String scrollToSid) {
        // Duplicate and empty sid2 values are dropped, so the editor is asked only once for each
        // referenced passage.
        List<String> ids = new ArrayList<>();
        for (CooperateNoteReply result : cooperateNoteReplys) {
            String sid2 = result.getSid2();
            if (!StringUtils3.isEmpty(sid2) && !ids.contains(sid2)) {
                ids.add(sid2);
            }
        }
        LogFacade.createWriter().d("updatePartCooperateNoteReply", "----getPartCommentContentByIds---sid2s---" + GsonHolder.gson().toJson(ids));
        if (htmlEditor != null) {
            htmlEditor.getPartCommentContent(GsonHolder.gson().toJson(ids), new IdentifiedBase() {
                @Override
                public void process(String result) {
                    // The callback may arrive after the screen has gone away, so results are
                    // dropped once the context is destroyed.
                    if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.this.getContext())) {
                        return;
                    }
                    LogFacade.createWriter().d("updatePartCooperateNoteReply", "----getPartCommentContentByIds---result---" + result);
                    if (!StringUtils3.isEmpty(result)) {
                        ArrayList<NotePartReplyContent> partContentList = (ArrayList<NotePartReplyContent>) GsonHolder.gson()
                                .fromJson(result, new TypeToken<ArrayList<NotePartReplyContent>>() {
                                }.getType());
                        ShowNoteFragmentNew.setPartReplies(ShowNoteFragmentNew.this, partContentList);

                        // The list update runs on the handler because the editor callback may not
                        // run on the UI thread.
                        ShowNoteFragmentNew.getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                // When clearList is false, new items are appended to the cached
                                // items that are already shown.
                                if (clearList) {
                                    ShowNoteFragmentNew.getCachedItems(ShowNoteFragmentNew.this).clear();
                                }
                                for (int i = 0; i < cooperateNoteReplys.size(); i++) {
                                    CooperateNoteReply reply = cooperateNoteReplys.get(i);
                                    if (reply == null) {
                                        continue;
                                    }
                                    String sid2 = reply.getSid2();
                                    if (StringUtils3.isEmpty(sid2)) {
                                        continue;
                                    }
                                    NotePartReplyContent ncontent = ShowNoteFragmentNew.findPartReply(ShowNoteFragmentNew.this, sid2);
                                    // A quoted passage is added only the first time its sid2 is
                                    // seen, so several replies to the same passage share one
                                    // header.
                                    if (!ShowNoteFragmentNew.checkReplySid(ShowNoteFragmentNew.this, sid2)) {
                                        if (ncontent != null && !StringUtils3.isEmpty(ncontent.getContent())) {
                                            ShowNoteFragmentNew.getCachedItems(ShowNoteFragmentNew.this).add(ncontent);
                                        }
                                    }
                                    // Replies whose passage has no content are left out, together
                                    // with their nested second-level replies.
                                    if (ncontent != null && !StringUtils3.isEmpty(ncontent.getContent())) {
                                        ShowNoteFragmentNew.getCachedItems(ShowNoteFragmentNew.this).add(reply);
                                        if (reply.getSecond_data() != null && !reply.getSecond_data().isEmpty()) {
                                            ShowNoteFragmentNew.getCachedItems(ShowNoteFragmentNew.this).addAll(reply.getSecond_data());
                                        }
                                    }
                                }
                                ShowNoteFragmentNew.getTitleView2(ShowNoteFragmentNew.this)
                                        .setText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this)
                                        .getString(R.string.topiclist_code_Reply)
                                        + ShowNoteFragmentNew.countReplies(ShowNoteFragmentNew.this));
                                if (ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                                    ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                                }
                                ShowNoteFragmentNew.scrollToSid(ShowNoteFragmentNew.this, scrollToSid);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                }
            });
        }
    }
}
