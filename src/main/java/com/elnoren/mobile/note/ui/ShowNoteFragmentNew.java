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
import androidx.loader.app.LoaderManager;
import attachment2.PlaylistHelper;
import attachment2.UploadCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteLikeListener;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.webapp.preload.bean.PreloadData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastStateListener;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import app.util4.CommonUtils2;
import video.VideoCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements
        BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorCallback,
        LiveStatusCache.LiveStatusListener,
        UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {

    public class AdapterUpdateListener implements LiveStatusManager2.StatusUpdateListener {
        @Override
        public void onUpdate() {
            // The adapter is null until the reply list exists, so a status update before then is
            // skipped.
            if (ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this) != null) {
                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
        }
    }

    public static final int REQUEST_CODE_REPLY = 65284;
    public static final int REQUEST_CODE_COURSE = 65446;
    public static final int NOTE_REQUEST_CODE = 65286;
    public static final int REQUEST_CODE_LOGIN = 886;
    public static final int REQUEST_CODE_SELECT_IMAGE = 65288;
    public static final int REQUEST_CODE_PREVIEW_IMAGE = 65289;
    public static final int REQUEST_CODE_FORWARD = 65296;
    public static final int INITIAL_PAGE = 1;
    public static final int PART_COMMENT_TYPE = 2;
    public static final int MAX_SCROLL_ITEMS = 6;
    public static final int MSG_LOAD_NOTE = 13;
    public static final int REQUEST_CODE_MOVE_NOTE = 65285;
    public static final int MSG_SCROLL = 14;
    public static final int MSG_REFRESH_REPLIES = 12;
    public static final int MSG_UPDATE_HEIGHT = 15;
    public static final int ORDER_ASC = 1;
    public static final int PRELOAD_COUNT = 3;
    public static final int REQUEST_CODE_COOPERATE = 65298;
    public static final int MAX_IMAGE_COUNT = 3;
    public static final int REQUEST_CODE_ADD_MEMBER = 65299;
    public static final int PAGE_SIZE = 20;
    public static final int MAX_IMAGE_HEIGHT = 1080;
    public static final int MAX_IMAGE_WIDTH = 720;
    public static final int REQUEST_CODE_PERMISSION = 65315;
    public static final String NOTE_SUFFIX = "_Note";
    public static final String OPEN_NOTE_KEY = "openNote";
    public static final String OPEN_NOTE_KEY2 = "openNote2";
    public static final int REQUEST_USER_PROFILE = 65281;
    public static final int REQUEST_CODE_SHARE = 65282;
    public static final int REQUEST_CODE_EDIT_NOTE = 65283;
    /**
     * This list is static, so it is shared by every instance of this fragment within the process.
     */
    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public InputMethodManager inputMethodManager;
    public NewNoteDetailHeaderView headerView;
    public String courseId;
    public TopicReply topicReply;
    public NewNoteDetailWebView detailWebView;
    public String chapterId;
    public CooperateNoteReply cooperateReply;
    public String noteBookCid;
    public NoteDetailRefreshLayout refreshLayout;
    public String knowledgeId;
    public String noteCid;
    public NoteDetailHelper detailHelper;
    public int replyCount;
    public boolean editable;
    public PopupWindow popupWindow;
    public int pageIndex;
    public int pageSize;
    public String sourceType;
    public String teachPlanId;
    public boolean hasMoreReplies;
    public String noteUrl;
    public NoteDragHelper dragHelper;
    public boolean isPartComment;
    public boolean isLoading;
    public int displayType;
    public NoteEditorMenu editorMenu;
    public NoteReplyOrder replyOrder;
    public TextView commentCountView;
    public String focusPosition;
    public String creatorPuid;
    public PreloadData preloadData;
    public boolean isMarked;
    public LiveStatusManager liveStatusManager;
    public CToolbar toolbar;
    public NoteDetailPartCommentAdapter partCommentAdapter;
    public boolean isMirror;
    public int commentCount;
    public ActionView backActionView;
    public TopicReply infoNote;
    public long lastClickTime;
    public ActionView moreActionView;
    public NoteVoicePlayView voicePlayView;
    public CooperateNoteReply currentReply;
    public int selectedPosition;
    public ActionView shareActionView;
    public WindowManager windowManager;
    public boolean hasLoaded;
    public AppCompatTextView countView;
    public WindowManager.LayoutParams windowLayoutParams;
    public boolean isDeleting;
    public String folderName;
    public SqliteNoteDao noteDao;
    public LessonPlan lessonPlan;
    public NoteBookDao noteBookDao;
    public RelativeLayout castLayout;
    public boolean isFullScreen;
    public View contentView;
    public ImageView moreIcon;
    public TextView cooperateReplyView;
    public TextView commentView;
    public String createrId;
    public View commentPartView;
    public ShareMenu shareMenu;
    public Button praiseButton;
    public String createTime;
    public View actionBarPanel;
    public Button replyButton;
    public LiveStatusManager2 attachmentStatusManager;
    public NoteReplyEditorFragment replyEditorFragment;
    public ImageView praiseIcon;
    public View editorContainer;
    public ArrayList<OpenImage> openImages;
    public TextView replyInput;
    public Button secondaryButton;
    public TextView imageCountView;
    public TMsg<CooperateNote> cooperateNoteMsg;
    public GroupTopicReplyDao draftDao;
    public int commentTotalCount;
    public FrameLayout editorFrame;
    public float touchStartX;
    public float touchStartY;
    public float lastTouchX;
    public boolean isCollaborate;
    public String editorDraftJson;
    public float lastTouchY;
    public boolean isDirectBroadcast;
    public AttachmentVideoView videoView;
    public boolean noteLoaded;
    public View bottomView;
    public String pendingFileUrl;
    public ScreenCastController screenCastController;
    public boolean hasAttachment;
    public Activity activity;
    public EditorPresenter htmlEditor;
    public Attachment videoAttachment;
    public LoaderManager loaderManager;
    public FlowerLoader flowerLoader;
    public Bundle arguments;
    public LiveStatusCache liveStatusCache;
    public NoteHeadInfo noteHeadInfo;
    public NoteInfo noteInfo;
    public View rootView;
    public String noteId;
    public View headerContainer;
    public String noteTitle;
    public String fid;
    public Handler handler;
    public String msgId;
    public RecommendData4Note recommendData;
    public List<Parcelable> parcelableList;
    public int status;
    public boolean isEditing;
    public List<TopicReply> topicReplies;
    public int sequence;
    public WebViewHeightController webViewHeightController;
    public String ccId;
    public String notebookUuid;
    public TeachPlanData teachPlanData;
    public int bottomPosition;
    public View loadingView;
    public int[] location;
    public int currentItem;
    public NBSTraceUnit _nbs_trace;
    public View emptyView;
    public PowerfulRecyclerView recyclerView;
    public int recallIndex;
    public TextView emptyText;
    public SwipeRecyclerView replyRecyclerView;
    public int teacherPosition;
    public View footerView;
    public ImageView avatarView;
    public int imageWidth;
    public RelativeLayout bottomLayout;
    public TextView statusView;
    public String scrollLoc;
    public int loadType;
    public NoteDetailAdapter detailAdapter;
    public String fixedReplyId;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    /**
     * This list is wrapped as synchronized because it can be reached from more than one thread.
     * Iterating over it still needs external locking on the list.
     */
    public List<NotePartReplyContent> partReplies = Collections.synchronizedList(new ArrayList<>());
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean isLoaded = false;
    public NoteClickListener clickListener = new NoteClickListener();
    public boolean isPendingRefresh = false;
    public boolean isDigested = false;
    public boolean inEditMode = false;
    public boolean isCheck = false;
    public AdapterUpdateListener replyListener = new AdapterUpdateListener();
    public boolean isDraft = false;
    public Intent resultIntent = new Intent();
    public boolean dataChanged = false;
    public boolean showOrder = true;
    public int orderType = 0;
    public boolean expanded = false;
    public boolean isRefreshData = false;
    public boolean allowComment = true;
    public String playingCid = null;
    public long lastRefreshTime = 0L;
    public int bottomState = 0;
    public boolean canPull = true;
    public ArrayList<Long> progressMarks = new ArrayList<>();
    public int oldReplyCount = 0;
    public String courseInfo = "";
    public String courseTitle = "";
    public String pageKey = "note_reply";
    public boolean isModifyNote = false;
    public String lastContent = "";
    public int selectedNumId = -1;
    public int currentVideoIndex = -1;
    public boolean isShowSnackBar = false;
    public boolean isFromChat = false;
    public boolean receiveQuote = false;
    public KeyboardUtils.VisibilityListener keyboardListener = new KeyboardUtils.VisibilityListener() {
        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int height) {
            // The cast controller is hidden while the soft keyboard is visible and shown again
            // when the keyboard closes. Returning false leaves the event to other listeners.
            if (visible) {
                ShowNoteFragmentNew.getScreenCastController(ShowNoteFragmentNew.this).setVisibility(View.GONE);
            } else {
                ShowNoteFragmentNew.getScreenCastController(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == ShowNoteFragmentNew.getToolbar(ShowNoteFragmentNew.this).getLeftAction()) {
                ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).onBackPressed();
            } else if (actionView == ShowNoteFragmentNew.getToolbar(ShowNoteFragmentNew.this).getRightAction2()) {
                ShowNoteFragmentNew.showMoreMenu(ShowNoteFragmentNew.this);
            } else if (actionView == ShowNoteFragmentNew.getToolbar(ShowNoteFragmentNew.this).getTitleView()
                    && ShowNoteFragmentNew.getNoteFrom(ShowNoteFragmentNew.this) != CommonConstants.NOTE_FROM_COURSE
                    && ShowNoteFragmentNew.getNoteFrom(ShowNoteFragmentNew.this) != CommonConstants.NOTE_FROM_CLASS
                    && ShowNoteFragmentNew.getNoteFrom(ShowNoteFragmentNew.this) != CommonConstants.NOTE_FROM_TEACH_PLAN
                    && ShowNoteFragmentNew.getNoteFrom(ShowNoteFragmentNew.this) != CommonConstants.NOTE_FROM_GROUP) {
                ShowNoteFragmentNew fragment = ShowNoteFragmentNew.this;
                ShowNoteFragmentNew.openNoteSource(fragment, ShowNoteFragmentNew.getSourceId(fragment),
                        ShowNoteFragmentNew.getSourceName(ShowNoteFragmentNew.this));
            }
        }
    };
    public final ProgressListener audioProgressListener = new ProgressListener() {
        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int position, int duration) {
            // Progress updates are dropped while there is no editor to show them.
            if (ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this) == null) {
                return;
            }
            Attachment attachment = (Attachment) audio.getObject();
            // When playback reaches the end, the progress shown for this voice is reset to zero
            // seconds, with the total length in whole seconds.
            if (position == duration) {
                ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this)
                        .updateVoiceProgress(attachment.getCid(), 0L, duration / 1000);
            } else {
                // Positions arrive in milliseconds, so the editor is only told about a new second.
                // For example, callbacks at 4100 and 4900 ms both give 4 seconds and only the
                // first is forwarded, provided the stored position was from an earlier second.
                int seconds = position / 1000;
                if (seconds != ShowNoteFragmentNew.getAudioPosition(ShowNoteFragmentNew.this) / 1000) {
                    ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this)
                            .updateVoiceProgress(attachment.getCid(), seconds, duration / 1000);
                }
            }
            // The raw millisecond position is stored after the comparison above, because that
            // comparison needs the previous callback's position.
            ShowNoteFragmentNew.setAudioPosition(ShowNoteFragmentNew.this, position);
            // This searches the playlist for the entry whose attachment cid matches the playing
            // audio. If nothing matches, times stays null and no time point is marked.
            Iterator<PlayVoiceAttachment> iterator = PlaylistHelper.getPlaylistCache().iterator();
            List times;
            while (true) {
                if (!iterator.hasNext()) {
                    times = null;
                    break;
                }
                PlayVoiceAttachment voiceAttachment = iterator.next();
                if (Objects.equals(voiceAttachment.getAttachment().getCid(), attachment.getCid())) {
                    times = voiceAttachment.getTimes();
                    break;
                }
            }
            // Mark every time point of this voice that matches the current second
            if (times != null && !times.isEmpty()) {
                for (int i = 0; i < times.size(); i++) {
                    // The entries in times are compared as whole seconds against position / 1000.
                    // Several entries may equal the same second, and each one is marked by its
                    // index.
                    if (((Integer) times.get(i)).intValue() == position / 1000) {
                        ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this).markVoiceTime(attachment.getCid(), i);
                    }
                }
            }
        }
    };
    public final ClientStateListener clientStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };
    public AttDomView.OnAttClickListener attClickListener = new AttDomView.OnAttClickListener() {
        @Override
        public void onAttClick(AttDomView attDomView, AttDom attDom) {
            // The scroll request is dropped when there is no editor or the clicked attachment has
            // no DOM data.
            if (ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this) != null && attDom != null) {
                ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this)
                        .scrollToAttachment(attDom.getAttStr(),
                        (int) (DimensionUtils.px2dp(ShowNoteFragmentNew.this.getContext(),
                        (int) attDom.getDomBounds().getY()) - 2.0F));
            }
        }
    };
    public AttVideoDomView.VideoListener videoCallback = new AttVideoDomView.VideoListener() {
        // While a cast session is in state 1, the video is sent to the cast screen and not to the
        // inline player's callback. In any other state the data goes to the callback, if there is
        // one.
        private void playOrCast(Attachment attachment, AttVideoDomView.VideoListener.DataCallback callback, VideoData data) {
            if (ClassCastScreenManager.getInstance().getCastState() == 1) {
                String hd = data.getHd();
                String sd = data.getSd();
                String md = data.getMd();
                String url;
                // The cast URL is chosen by quality: hd first, then sd, then md. If all three are
                // empty, nothing is cast and the callback is not called either.
                if (CommonUtils2.isEmpty(hd)) {
                    if (CommonUtils2.isEmpty(sd)) {
                        if (CommonUtils2.isEmpty(md)) {
                            url = "";
                        } else {
                            url = md;
                        }
                    } else {
                        url = sd;
                    }
                } else {
                    url = hd;
                }
                if (CommonUtils2.isEmpty(url)) {
                    return;
                }
                // All three quality URLs are passed along with the chosen one. The title is empty
                // when the attachment has no video part.
                ClassCastScreenManager.getInstance()
                        .castVideo(ShowNoteFragmentNew.this.getContext(), url, hd, sd, md,
                        attachment.getAtt_video() == null ? "" : attachment.getAtt_video().getFileTitle());
            } else if (callback != null) {
                callback.onData(data);
            }
        }

        @Override
        public void onPlay(Attachment video) {
            ShowNoteFragmentNew.this.playVideo(video);
        }

        @Override
        public void onLoadVideo(Attachment video, AttVideoDomView.VideoListener.DataCallback callback) {
            // The data is observed with this fragment as the lifecycle owner, so playOrCast runs
            // only while the fragment's lifecycle permits delivery.
            VideoCacheManager.getInstance().loadVideoData(video)
                    .observe(ShowNoteFragmentNew.this, data -> playOrCast(video, callback, data));
        }
    };
    public boolean isVideoPaused = false;
    public boolean isAutoPlay = true;
    public int screenCastState = -1;
    public NoteLikeListener noteLikeListener = new NoteLikeListener() {
        @Override
        public void onPraiseChanged(NoteInfo noteInfo, NotifyFrom from) {
            // Only praise changes that come from the topic list are mirrored here. Changes from
            // other sources are ignored.
            if (from == NotifyFrom.TOPICLIST && ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                int isPraise = ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getIsPraise();
                int i = 0;
                // The local praise state is flipped rather than set from the event. The count
                // changes by one, and the current account is added to or removed from the praise
                // users without a server round trip.
                if (isPraise == 0) {
                    ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).setIsPraise(1);
                    ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)
                            .setPraise_count(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getPraise_count() + 1);
                    PraiseUser praiseUser = new PraiseUser();
                    // The account uid is parsed as an int to build the PraiseUser. A non-numeric
                    // uid would throw NumberFormatException here.
                    praiseUser.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                    praiseUser.setUname(AccountManager.getInstance().getAccount().getName());
                    if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                        List<PraiseUser> list = ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)
                                .getPraise_users();
                        if (list == null) {
                            // A missing praise user list is created and attached to the note, so
                            // that later reads see the same list.
                            list = new ArrayList<>();
                            ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).setPraise_users(list);
                        }
                        // The current user is inserted at the head of the list so the newest
                        // praiser comes first.
                        list.add(0, praiseUser);
                    }
                } else {
                    ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).setIsPraise(0);
                    ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)
                            .setPraise_count(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getPraise_count() - 1);
                    if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                        List list = ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getPraise_users();
                        if (list != null) {
                            for (; i < list.size(); i++) {
                                // The int uid is turned into a string before comparing it with the
                                // account's string uid. Only the first matching entry is removed.
                                if (("" + ((PraiseUser) list.get(i)).getUid())
                                        .equals(AccountManager.getInstance().getAccount().getUid())) {
                                    list.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The adapter may not exist yet. In that case the note data is still updated, but
                // there is nothing to refresh.
                if (ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this) == null) {
                    return;
                }
                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this)
                        .setNoteInfo(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
        }

        @Override
        public void onPraising(boolean isPraising, NotifyFrom from) {
            if (from == NotifyFrom.TOPICLIST) {
                ShowNoteFragmentNew.setNoteLoaded(ShowNoteFragmentNew.this, isPraising);
            }
        }
    };
    public boolean isDownloading = false;
    public boolean pendingSubmit = false;
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int what, Bundle message) {
            // Only message 14720 with a non-null bundle is handled. Its "value" string is expected
            // to be JSON, and any parse failure is caught and printed.
            if (what == 14720 && message != null) {
                try {
                    String json = message.getString("value");
                    if (StringUtils3.isEmpty(json)) {
                        return;
                    }
                    JSONObject object = new JSONObject(json);
                    // The class was switched inside a web page
                    if (StringUtils3.isEqual("CXWEB_DATA_CLASS_CHANGE", object.optString("typeflag"))) {
                        String info = object.optString("info");
                        JSONObject infoObject = new JSONObject(info);
                        // When no submit is pending, a class change sets the downloading flag.
                        // That in turn pauses the video and turns off autoplay just below.
                        if (!ShowNoteFragmentNew.isPendingSubmit(ShowNoteFragmentNew.this)) {
                            ShowNoteFragmentNew.setDownloading(ShowNoteFragmentNew.this, true);
                        }
                        String classId = infoObject.optString("classId");
                        if (!ShowNoteFragmentNew.isPendingSubmit(ShowNoteFragmentNew.this)) {
                            ShowNoteFragmentNew.setAutoPlay(ShowNoteFragmentNew.this, true);
                            if (ShowNoteFragmentNew.isDownloading(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setVideoPaused(ShowNoteFragmentNew.this, true);
                                ShowNoteFragmentNew.setAutoPlay(ShowNoteFragmentNew.this, false);
                            }
                        }
                        // An empty classId leaves the current class and the editor's class id
                        // unchanged.
                        if (!StringUtils3.isEmpty(classId)) {
                            ShowNoteFragmentNew.setCid2(ShowNoteFragmentNew.this, classId);
                            ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this)
                                    .setClassId(ShowNoteFragmentNew.getCid2(ShowNoteFragmentNew.this));
                        }
                        // A comment submit that was waiting for a class to be chosen is sent now,
                        // and the pending flag is cleared afterwards so it is sent only once.
                        if (ShowNoteFragmentNew.isPendingSubmit(ShowNoteFragmentNew.this)) {
                            ShowNoteFragmentNew.onCommentClick(ShowNoteFragmentNew.this);
                            ShowNoteFragmentNew.setPendingSubmit(ShowNoteFragmentNew.this, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public ScreenCastStateListener screenCastListener = new ScreenCastStateListener() {
        @Override
        public void onStateChanged(int state) {
            // The cast state is stored before forwardPreparePage runs, so that call sees the new
            // state.
            ShowNoteFragmentNew.setScreenCastStateOf(ShowNoteFragmentNew.this, state);
            ShowNoteFragmentNew.forwardPreparePage(ShowNoteFragmentNew.this);
        }
    };
    public long lastUpdateTime = -1L;
}
