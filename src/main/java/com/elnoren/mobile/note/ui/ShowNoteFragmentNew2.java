package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteLikeListener;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import app.database.NoteDao;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.note.manager.NoteDetailManager;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastStatusListener;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import attachment2.PlaylistHelper;
import attachment2.UploadCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;
import app.util4.CommonUtils2;
import video.VideoCacheManager;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {

    public class AdapterRefreshListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {
            // The adapter may not exist yet when a live-status update arrives, so refreshing is
            // skipped until it does.
            if (getDetailAdapter(ShowNoteFragmentNew2.this) != null) {
                getDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
            }
        }
    }

    public static final int VIDEO_MAX_HEIGHT = 720;
    public static final int SELECT_IMAGE_REQUEST = 65315;
    public static final String NOTE_SUFFIX = "_Note";
    public static final String OPEN_NOTE_ACTION = "openNote";
    public static final String OPEN_NOTE2_ACTION = "openNote2";
    public static final int REQUEST_EDIT_NOTE = 0xFF01;
    public static final int PERMISSION_REQUEST_B = 0xFF02;
    public static final int CODE_REPLY_REQUEST = 0xFF03;
    public static final int PERMISSION_REQUEST_D = 0xFF04;
    /**
     * This value breaks the 0xFF01–0xFF12 sequence used by the neighbouring request codes.
     */
    public static final int PERMISSION_REQUEST_E = 0xFFA6;
    public static final int PERMISSION_REQUEST_F = 0xFF06;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int CAMERA_REQUEST_CODE = 0xFF08;
    public static final int ALBUM_REQUEST_CODE = 0xFF09;
    public static final int REQUEST_CODE_IMAGE = 0xFF10;
    public static final int VIDEO_REQUEST_CODE = 0xFF12;
    /**
     * STATE_PLAYING and STATE_IDLE are both 1.
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int LOADER_ID_NOTE_DETAIL = 6;
    public static final int ACTION_SAVE = 13;
    public static final int PERMISSION_REQUEST_G = 0xFF05;
    public static final int ACTION_DELETE = 14;
    public static final int REPLY_TYPE_IMAGE = 12;
    public static final int REPLY_TYPE_VIDEO = 15;
    public static final int STATE_IDLE = 1;
    /**
     * SORT_TYPE_TIME and SORT_TYPE_PRAISE share the value 3, so comparing against them cannot tell
     * the two sorts apart.
     */
    public static final int SORT_TYPE_TIME = 3;
    public static final int SORT_TYPE_PRAISE = 3;
    public static final int PAGE_SIZE = 20;
    public static final int VIDEO_MAX_WIDTH = 1080;
    /**
     * This list is static, so every instance of this fragment shares it and it lives as long as
     * the process.
     */
    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public boolean isAutoPlay;
    public int scrollOffset;
    public NoteDetailDelegate noteDetailDelegate;
    public int replyCount;
    public String shareTitle;
    public int replyPage;
    public LiveStatusManager chatManager;
    public boolean canOpenDirect;
    public CToolbar toolbar;
    public boolean isBusy;
    public ActionView leftAction;
    public NoteReplyOrder replyOrder;
    public ActionView rightAction;
    public ActionView rightAction2;
    public boolean isEditMode;
    public int replyPosition;
    public AppCompatTextView titleView;
    public boolean isReplyEditorShown;
    public boolean hasMore;
    public long loadStartTime;
    public String notebookCid;
    public boolean isScrolling;
    public TopicReply currentReply;
    public int replySortType;
    public LessonPlan lessonPlan;
    public boolean isLessonPlan;
    public boolean isLoading;
    public RelativeLayout bottomBar;
    public AttDomHelper attDomHelper;
    public boolean isDeleted;
    public TextView replyCountView;
    public NoteDao noteDao;
    public View loadingView;
    public NotebookDao notebookDao;
    public View emptyView;
    public View reloadView;
    public ImageView backgroundView;
    public NoteReplyEditorFragment replyEditorFragment;
    public FlowerLoader flowerLoader;
    public TextView titleText;
    public String courseId;
    public View maskView;
    public Button replyButton;
    public String className;
    public TextView tipView;
    public Button shareButton;
    public LiveStatusManager2 liveStatusManager;
    public int headerHeight;
    public ImageView moreView;
    public FrameLayout videoContainer;
    public TextView emptyText;
    public Button retryButton;
    public float touchDownX;
    public GroupTopicReplyDao topicReplyDao;
    public float touchDownY;
    public String noteCid;
    public float touchUpX;
    public String shareUrl;
    public float touchUpY;
    public AttachmentVideoView attachmentVideoView;
    public TextView replyTitleView;
    public boolean isFullScreen;
    public String uuid;
    public Attachment playingAttachment;
    public NBSTraceUnit traceUnit;
    public NoteHeadInfo noteHeadInfo;
    public ScreenCastController screenCastController;
    public View headerView;
    public EditorJsBridge editorJsBridge;
    public View footerView;
    public LiveStatusCache liveStatusCache;
    public RecommendData4Note recommendData;
    public boolean isRecommendLoaded;
    public NoteDetailManager noteDetailManager;
    public Activity activity;
    public String noteContent;
    public LoaderManager loaderManager;
    public String noteTitle;
    public int scrollY;
    public Bundle args;
    public int fromType;
    public int replyTotal;
    public NoteInfo noteInfo;
    public int position;
    public int lastVisiblePosition;
    public String noteId;
    public String shareContent;
    public String groupId;
    public String ownerPuid;
    public String notebookName;
    public String clazzId;
    public Handler handler;
    public TeachPlanData teachPlanData;
    public String chapterId;
    public List<Parcelable> selectedItems;
    public int[] location;
    public String knowledgeId;
    public List<TopicReply> replyList;
    public PowerfulRecyclerView recyclerView;
    public String activeId;
    public View rootView;
    public NoteDetailAdapter detailAdapter;
    public int sourceType;
    public View contentView;
    public NoteDetailHeaderView noteHeaderView;
    public TextView noDataView;
    public NoteDetailWebView webView;
    public View bottomView;
    public NoteDetailRefreshLayout refreshLayout;
    public RelativeLayout replyLayout;
    public NoteDetailHelper noteDetailHelper;
    public NoteVoicePlayView voicePlayView;
    public int replyType;
    public PopupWindow popupWindow;
    public WindowManager windowManager;
    public InputMethodManager inputMethodManager;
    public WindowManager.LayoutParams windowParams;
    public TopicReply replyTarget;
    public String courseName;
    public String replyContent;
    public NoteActionHandler noteActionHandler;
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public boolean isDataChanged = false;
    public NoteClickListener noteClickListener = new NoteClickListener();
    public boolean isLoaded = false;
    public boolean isRefreshing = false;
    public boolean isLoadingMore = false;
    public boolean isPaused = false;
    public AdapterRefreshListener adapterRefreshListener = new AdapterRefreshListener();
    public boolean isResultSet = false;
    public Intent resultIntent = new Intent();
    public boolean needRefresh = false;
    public boolean isFirstLoad = true;
    public int loadCount = 0;
    public boolean isShareToChat = false;
    public boolean isFromChat = false;
    public boolean isFavorite = false;
    public String lastReplyId = null;
    public long lastClickTime = 0L;
    public int currentPage = 0;
    public boolean showRecommend = true;
    public ArrayList<Long> replyIds = new ArrayList<>();
    public int recommendPage = 0;
    public String extraInfo = "";
    public String replyTag = "note_reply";
    public boolean isVoicePlaying = false;
    public String shareId = "";
    /**
     * -1 means no item is selected. playingIndex uses the same -1 to mean nothing is playing.
     */
    public int selectedIndex = -1;
    public int playingIndex = -1;
    public boolean isCastShown = false;
    public boolean isPraising = false;

    public KeyboardUtils.KeyboardListener keyboardListener = new KeyboardUtils.KeyboardListener() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean visibility, int height) {
            // The screen-cast controller is hidden while the soft keyboard is up and shown again
            // when it closes. Returning false leaves the event unconsumed.
            if (visibility) {
                getScreenCastController(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
            } else {
                getScreenCastController(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == getToolbarOf(ShowNoteFragmentNew2.this).getLeftAction()) {
                getHostActivity(ShowNoteFragmentNew2.this).onBackPressed();
            } else if (action == getToolbarOf(ShowNoteFragmentNew2.this).getRightAction2()) {
                // The cast popup opens only when this value equals MODE_EDIT. Any other value
                // refreshes the note views instead.
                if (getReplyCount(ShowNoteFragmentNew2.this) == CommonConstants.MODE_EDIT) {
                    showCastPopup(ShowNoteFragmentNew2.this, getCastActionView(ShowNoteFragmentNew2.this));
                } else {
                    refreshNoteViews(ShowNoteFragmentNew2.this);
                }
            } else if (action == getToolbarOf(ShowNoteFragmentNew2.this).getTitleView()) {
                // The title edit dialog opens only when the value is none of the four known modes.
                if (getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_EDIT &&
                        getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_VIEW &&
                        getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_PREVIEW &&
                        getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_NONE) {
                    showTitleEditDialog(ShowNoteFragmentNew2.this, getNoteCid(ShowNoteFragmentNew2.this), getNoteUrl(ShowNoteFragmentNew2.this));
                }
            }
        }
    };

    public final ProgressListener audioPlayerListener = new ProgressListener() {

        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int selected, @NonNull Audio audio, int progress, int duration) {
            // Progress ticks are dropped until the HTML editor exists.
            if (getHtmlEditor(ShowNoteFragmentNew2.this) == null) {
                return;
            }
            PlayVoiceAttachment voiceAttachment = null;
            Attachment att = (Attachment) audio.getObject();
            // 播放进度
            if (progress == duration) {
                // On the final tick (progress equals duration) the editor gets position 0, so the
                // player UI shows playback back at the start rather than stuck at the end.
                getHtmlEditor(ShowNoteFragmentNew2.this).playProgress(att.getCid(), 0L, duration / 1000);
            } else {
                int curProgress = progress / 1000;
                // Progress arrives in milliseconds, but the editor is only updated when the
                // whole-second value changes. The last reported millisecond position (stored
                // through setPageIndex) is divided by 1000 for the comparison, so 2300 ms followed
                // by 2900 ms sends one update for second 2, not two.
                if (curProgress != getPageIndex(ShowNoteFragmentNew2.this) / 1000) {
                    getHtmlEditor(ShowNoteFragmentNew2.this).playProgress(att.getCid(), curProgress, duration / 1000);
                }
            }
            // This must run after the comparison above. If it ran first, the stored value would
            // always match the current second and no in-between progress would reach the editor.
            setPageIndex(ShowNoteFragmentNew2.this, progress);
            // Finds the voice attachment whose cid matches the audio now playing. Only that
            // entry's time marks are checked. If nothing matches, no marks are raised.
            for (PlayVoiceAttachment playVoice : PlaylistHelper.getPlaylistCache()) {
                if (Objects.equals(playVoice.getAttachment().getCid(), att.getCid())) {
                    voiceAttachment = playVoice;
                    break;
                }
            }
            List<Integer> times = null;
            if (voiceAttachment != null) {
                times = voiceAttachment.getTimes();
            }
            if (times != null && !times.isEmpty()) {
                for (int index = 0; index < times.size(); index++) {
                    // Marks are stored in whole seconds and matched against progress truncated to
                    // seconds. Because several ticks can fall inside the same second, the same
                    // mark index can be reported more than once.
                    if (times.get(index) == progress / 1000) {
                        getHtmlEditor(ShowNoteFragmentNew2.this).onMarkTimeCur(att.getCid(), index);
                    }
                }
            }
        }
    };

    /**
     * Any change in the audio client's state resets the note view, whatever the new state is.
     */
    public final ClientStateListener audioPlayerListener2 = (client, state) -> {
        resetNoteView(ShowNoteFragmentNew2.this);
    };

    public AttDomView.AttachmentFilter attachmentFilter = new AttDomView.AttachmentFilter() {
        @Override
        public boolean accept(Attachment attachment) {
            return isAttachmentValid(ShowNoteFragmentNew2.this, attachment);
        }
    };

    public AttDomView.DomClickListener attDomClickListener = new AttDomView.DomClickListener() {
        @Override
        public void onDomBoundsChanged(AttDomView attView, AttDom dom) {
            if (getHtmlEditor(ShowNoteFragmentNew2.this) != null && dom != null) {
                // The DOM's Y bound is converted from pixels to dp and shifted up by 2 before it
                // is passed to the editor as the attachment's position.
                getHtmlEditor(ShowNoteFragmentNew2.this).updateAttachmentProgress(dom.getAttStr(), (int) (DimensionUtils.pxToDp(getContext(), (int) dom.getDomBounds().getY()) - 2));
            }
        }
    };

    public AttVideoDomView.VideoDomListener videoDomListener = new AttVideoDomView.VideoDomListener() {
        @Override
        public void onVideoRequested(final Attachment attachment, final Callback callback) {
            LiveData<VideoData> videoData = VideoCacheManager.getInstance().loadAttachmentVideo(attachment);
            // The observer is tied to this fragment's lifecycle, so video data that arrives after
            // the fragment is destroyed is not delivered. Every change to the LiveData triggers
            // the apply step again.
            videoData.observe(ShowNoteFragmentNew2.this, new Observer<VideoData>() {
                @Override
                public void onChanged(VideoData data) {
                    applyVideoData(attachment, callback, data);
                }
            });
        }

        private void applyVideoData(Attachment attachment, Callback callback, VideoData vd) {
            // 1: casting to a screen, play the best available stream there
            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                // Picks the first non-blank stream in the order hd, sd, md. If all three are
                // blank, casting is skipped entirely.
                String url = vd.getHd();
                if (CommonUtils2.isBlank(url)) {
                    url = vd.getSd();
                    if (CommonUtils2.isBlank(url)) {
                        url = vd.getMd();
                        if (CommonUtils2.isBlank(url)) {
                            url = "";
                        }
                    }
                }
                if (CommonUtils2.isBlank(url)) {
                    return;
                }
                // The chosen URL is passed along with all three raw stream URLs. The title falls
                // back to an empty string when the attachment has no video part.
                ClassCastScreenManager.getInstance().openWebCast(getContext(), url, vd.getHd(),
                        vd.getSd(), vd.getMd(), attachment.getAtt_video() == null ? "" : attachment.getAtt_video().getFileTitle());
            } else {
                if (callback != null) {
                    callback.onResult(vd);
                }
            }
        }

        @Override
        public void onVideoClick(Attachment attachment) {
            removeAttachment(attachment);
        }
    };
    public boolean isWebReady = false;
    public boolean isFirstResume = true;
    public int lastScrollState = -1;

    public NoteLikeListener praiseListener = new NoteLikeListener() {

        @Override
        public void onNoteNotify(NoteInfo note, NotifyFrom from) {
            // Only notifications that come from the topic list toggle the local praise state. The
            // note passed in is ignored, and this fragment's own NoteInfo is flipped instead.
            if (from == NotifyFrom.TOPICLIST) {
                if (getNoteInfoOf(ShowNoteFragmentNew2.this) == null) return;
                // Praising sets the flag, adds one to the count, and puts the current user at the
                // front of the praise users. A null user list is replaced with a new list that is
                // stored on the note.
                if (getNoteInfoOf(ShowNoteFragmentNew2.this).getIsPraise() == 0) {
                    getNoteInfoOf(ShowNoteFragmentNew2.this).setIsPraise(1);
                    getNoteInfoOf(ShowNoteFragmentNew2.this).setPraise_count(getNoteInfoOf(ShowNoteFragmentNew2.this).getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    // Integer.parseInt throws NumberFormatException if the account uid is not a
                    // decimal int, and nothing here catches it.
                    int uid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
                    user.setUid(uid);
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    if (getNoteInfoOf(ShowNoteFragmentNew2.this) != null) {
                        List<PraiseUser> list = getNoteInfoOf(ShowNoteFragmentNew2.this).getPraise_users();
                        if (list == null) {
                            list = new ArrayList<>();
                            getNoteInfoOf(ShowNoteFragmentNew2.this).setPraise_users(list);
                        }
                        list.add(0, user);
                    }

                } else {
                    // Un-praising clears the flag, subtracts one from the count, and removes only
                    // the first entry whose uid, compared as a string, equals the current
                    // account's uid.
                    getNoteInfoOf(ShowNoteFragmentNew2.this).setIsPraise(0);
                    getNoteInfoOf(ShowNoteFragmentNew2.this).setPraise_count(getNoteInfoOf(ShowNoteFragmentNew2.this).getPraise_count() - 1);
                    if (getNoteInfoOf(ShowNoteFragmentNew2.this) != null) {
                        List<PraiseUser> list = getNoteInfoOf(ShowNoteFragmentNew2.this).getPraise_users();
                        if (list != null) {
                            int i;
                            for (i = 0; i < list.size(); i++) {
                                if (("" + list.get(i).getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                                    list.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The note state above is changed even when no adapter exists yet. Only the redraw
                // is skipped.
                if (getDetailAdapter(ShowNoteFragmentNew2.this) == null) return;
                getDetailAdapter(ShowNoteFragmentNew2.this).setNoteInfo(getNoteInfoOf(ShowNoteFragmentNew2.this));
                getDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
            }
        }

        @Override
        public void onPraiseNotify(boolean isPraising, NotifyFrom from) {
            if (from == NotifyFrom.TOPICLIST) {
                setEdited(ShowNoteFragmentNew2.this, isPraising);
            }
        }
    };

    public boolean isClassRefreshed = false;
    public boolean isHeaderLoaded = false;

    public MessageReceiver webMessageListener = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int what, Bundle data) {
            // Only message 0x3980 that carries a bundle is handled. Any JSON parse failure is
            // caught and printed, and the rest of the step is skipped.
            if (what == 0x3980 && data != null) {
                try {
                    String info = data.getString("value");
                    if (StringUtils3.isEmpty(info)) return;
                    JSONObject jsonObject = new JSONObject(info);
                    String TYPE = jsonObject.optString("typeflag");
                    // The "info" field holds a second, nested JSON string that has to be parsed
                    // again to read classId.
                    if (StringUtils3.isEqual("CXWEB_DATA_CLASS_CHANGE", TYPE)) {//切换班级
                        //解析数据
                        info = jsonObject.optString("info");
                        jsonObject = new JSONObject(info);
                        // These flags are set only when no refresh is pending. When a class change
                        // is flagged, reloading the replies takes over from reloading only the
                        // header.
                        if (!isRefreshPending(ShowNoteFragmentNew2.this)) {
                            setClassChanged(ShowNoteFragmentNew2.this, true);
                        }
                        String classId = jsonObject.optString("classId");
                        if (!isRefreshPending(ShowNoteFragmentNew2.this)) {
                            setNeedReloadHeader(ShowNoteFragmentNew2.this, true);
                            if (isClassChanged(ShowNoteFragmentNew2.this)) {
                                setNeedReloadReplies(ShowNoteFragmentNew2.this, true);
                                setNeedReloadHeader(ShowNoteFragmentNew2.this, false);
                            }
                        }
                        // An empty classId leaves the current class unchanged. Otherwise the new
                        // id is pushed into the HTML editor, which must already exist at this
                        // point.
                        if (!StringUtils3.isEmpty(classId)) {
                            setClassId(ShowNoteFragmentNew2.this, classId);
                            getHtmlEditor(ShowNoteFragmentNew2.this).setClassId(getClassId(ShowNoteFragmentNew2.this));
                        }
                        // A pending refresh is carried out here and then cleared, so it runs once
                        // for each pending request.
                        if (isRefreshPending(ShowNoteFragmentNew2.this)) {
                            refreshHeader(ShowNoteFragmentNew2.this);
                            setRefreshPending(ShowNoteFragmentNew2.this, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public ScreenCastStatusListener screenCastListener = new ScreenCastStatusListener() {
        @Override
        public void onTick(int currentStatus) {
            // The cast status is stored before the page data is refreshed, so the refresh reads
            // the new status.
            setCurrentStatus(ShowNoteFragmentNew2.this, currentStatus);
            refreshPageData(ShowNoteFragmentNew2.this);
        }
    };
    public long lastNoteId = -1L;
}
