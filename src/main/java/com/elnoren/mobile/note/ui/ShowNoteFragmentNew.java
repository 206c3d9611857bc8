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
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.elnoren.android.widget.CxToast;
import app.util4.NightModeHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.gartetor.to.TData;
import app.net2.Resource2;
import permission.FloatWindowPermission;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import app.error.ErrorMessages;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.gartetor.common.PreviewConfig;
import app.htmleditor.IdentifiedBase;
import attachment2.AttachmentParser;
import config.AppConfig;
import android.graphics.Color;
import android.text.Spannable;
import android.view.ViewTreeObserver;
import screencast.classroom.ScreenCastStarter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.CooperateResource;
import com.elnoren.mobile.note.bean.TDataPageOffListNew;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.gartetor.to.PagesOffset;
import java.util.Map;
import app.content.GsonHolder;
import org.json.JSONException;
import com.google.gson.reflect.TypeToken;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.elnoren.mobile.note.bean.UserInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.mobile.util.WebViewerLauncher;
import appinfo.AppInfo2;
import app.event2.NoteHolder;
import org.greenrobot.eventbus.EventBus;
import app.webview2.MediaWebChromeClient;
import app.webview2.RenderGoneWebViewClient;
import app.webview2.WebImageCache;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebViewConfigurator;
import android.webkit.ValueCallback;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.player.attachment.AttachmentVideoPlayer2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import android.view.Gravity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import app.database.NoteDao;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import java.util.HashMap;
import android.os.Build;
import com.elnoren.libhtmleditor.manager.PptActiveNumHelper;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import com.google.gson.Gson;
import app.database.NoteImageDao;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import org.json.JSONArray;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import app.callback2.CallBackHub;
import app.course.api.CourseUrls;
import java.util.Comparator;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import app.event2.PraiseList;
import app.listener.PlaybackCallback;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.elnoren.libhtmleditor.ui.CommonJsBridge;
import com.elnoren.mobile.note.widget.RefreshViewHolder;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.study.mine.ProfileIntents;
import app.url.UrlProviders;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.library.app.swipeback.SwipeBackPage;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.record.manager.AudioRecordManager;
import attachment2.NotePlaybackHelper;
import android.content.Context;
import android.content.res.Configuration;
import com.elnoren.mobile.util.ImageUtils;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import java.util.UUID;
import app.event2.NewNoteInfo;
import android.view.LayoutInflater;
import com.elnoren.library.app.MessageHost;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import accessibility.AccessibilityChecker;
import attachment2.AttachmentAudioPlayerHelper;
import app.event2.NoteFetchResult;
import app.chat.event.OpenLiveEvent;
import analytics.Analytics;
import android.content.ClipData;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.elnoren.mobile.group.CooperateReplyListener;
import com.elnoren.mobile.note.bean.AttachmentList;
import app.storage.ClipboardHelper;
import app.event2.CountIdType;
import app.event2.NoteCidHolder;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.editor.bean.EditorData;
import com.umeng.analytics.MobclickAgent;
import app.format.CountFormatter;
import androidx.loader.content.Loader;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.gartetor.loader.DepDataLoader;
import java.util.LinkedHashMap;
import com.elnoren.mobile.common.NoteSourceType;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.note.NoteLoader;
import com.elnoren.mobile.note.widget.ViewNoteBody;



@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorCallback, LiveStatusCache.LiveStatusChangeListener, UploadCallback, BaseQuickAdapter.RequestLoadMoreListener, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {

    public class AdapterUpdateListener implements LiveStatusManager2.StatusUpdateListener {
        @Override
        public void onUpdate() {
            // The adapter is null until the reply list exists, so a status update before then is
            // skipped.
            if (ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this) != null) {
                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
        }
    }

    public static final int REQUEST_CODE_REPLY = 65284;
    public static final int REQUEST_CODE_COURSE = 65446;

    public static final int NOTE_REQUEST_CODE = 0xff06;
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
    public static final int REQUEST_USER_PROFILE = 0xff01;
    public static final int REQUEST_CODE_SHARE = 65282;

    public static final int REQUEST_CODE_EDIT_NOTE = 0xFF03;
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
    /**
     * Starts true, so the note counts as editable until something changes it.
     */
    public boolean editable = true;
    public PopupWindow popupWindow;
    public int pageIndex = 0;
    public int pageSize;
    public int sourceType;
    public String teachPlanId;
    public boolean hasMoreReplies = false;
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
    public int isMirror;
    public int commentCount;
    public ActionView backActionView;
    public TopicReply infoNote;
    public long lastClickTime = -1L;
    public ActionView moreActionView;
    public NoteVoicePlayView voicePlayView;
    public CooperateNoteReply currentReply;
    public int selectedPosition;
    public ActionView shareActionView;
    public WindowManager windowManager;
    public boolean hasLoaded = false;
    public AppCompatTextView countView;
    public WindowManager.LayoutParams windowLayoutParams;
    public boolean isDeleting;
    public String folderName; // 正在编辑的评论信息
	public com.elnoren.mobile.note.dao.SqliteNoteDao noteDao;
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
	public com.elnoren.mobile.group.dao.GroupTopicReplyDao draftDao;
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

    public String pendingFileUrl = "";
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
    public List<NotePartReplyContent> partReplies = Collections.synchronizedList(new ArrayList<NotePartReplyContent>());
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean isLoaded = false;
    public ActionClickListener clickListener = new ActionClickListener();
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
    public KeyboardUtils.KeyboardListener keyboardListener = new KeyboardUtils.KeyboardListener() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int height) {
            // The cast controller is hidden while the soft keyboard is visible and shown again
            // when the keyboard closes. Returning false leaves the event to other listeners.
            if (visible) {
                ShowNoteFragmentNew.accessGetScreenCastController(ShowNoteFragmentNew.this).setVisibility(View.GONE);
            } else {
                ShowNoteFragmentNew.accessGetScreenCastController(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == ShowNoteFragmentNew.getToolbar(ShowNoteFragmentNew.this).getLeftAction()) {
                ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).onBackPressed();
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
            if (ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this) == null) {
                return;
            }
            Attachment attachment = (Attachment) audio.getObject();
            // When playback reaches the end, the progress shown for this voice is reset to zero
            // seconds, with the total length in whole seconds.
            if (position == duration) {
                ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this)
                        .updateVoiceProgress(attachment.getCid(), 0L, duration / 1000);
            } else {
                // Positions arrive in milliseconds, so the editor is only told about a new second.
                // For example, callbacks at 4100 and 4900 ms both give 4 seconds and only the
                // first is forwarded, provided the stored position was from an earlier second.
                int seconds = position / 1000;
                if (seconds != ShowNoteFragmentNew.getAudioPosition(ShowNoteFragmentNew.this) / 1000) {
                    ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this)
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
                        ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this).setMarkTimeCursor(attachment.getCid(), i);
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
    public AttDomView.OnAttLongClickListener attClickListener = new AttDomView.OnAttLongClickListener() {
        @Override
        public void onAttLongClick(AttDomView attDomView, AttDom attDom) {
            // The attachment's menu request is dropped when there is no editor or the pressed
            // attachment has no DOM data.
            if (ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this) != null && attDom != null) {
                ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this)
                        .updateAttachmentAt(attDom.getAttStr(),
                        (int) (DimensionUtils.px2dp(ShowNoteFragmentNew.this.getContext(),
                        (int) attDom.getDomBounds().getY()) - 2.0F));
            }
        }
    };
    public AttVideoDomView.VideoListener videoCallback = new AttVideoDomView.VideoListener() {
        // While a cast session is in state 1, the video is sent to the cast screen and not to the
        // inline player's callback. In any other state the data goes to the callback, if there is
        // one.
        private void playOrCast(Attachment attachment, AttVideoDomView.VideoListener.VideoDataCallback callback, VideoData data) {
            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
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
                        .openWebCast(ShowNoteFragmentNew.this.getContext(), url, hd, sd, md,
                        attachment.getAtt_video() == null ? "" : attachment.getAtt_video().getFileTitle());
            } else if (callback != null) {
                callback.onVideoData(data);
            }
        }

        @Override
        public void onRetry(Attachment video) {
            ShowNoteFragmentNew.this.playNoteVideo(video);
        }

        @Override
        public void requestVideoData(Attachment video, AttVideoDomView.VideoListener.VideoDataCallback callback) {
            // The data is observed with this fragment as the lifecycle owner, so playOrCast runs
            // only while the fragment's lifecycle permits delivery.
            VideoCacheManager.getInstance().loadAttachmentVideo(video)
                    .observe(ShowNoteFragmentNew.this, data -> playOrCast(video, callback, data));
        }
    };
    public boolean isVideoPaused = false;
    public boolean isAutoPlay = true;
    public int screenCastState = -1;
    public NoteLikeListener noteLikeListener = new NoteLikeListener() {
        @Override
        public void onNoteNotify(NoteInfo noteInfo, NotifyFrom from) {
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
                if (ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this) == null) {
                    return;
                }
                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this)
                        .setNoteInfo(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
        }

        @Override
        public void onPraiseNotify(boolean isPraising, NotifyFrom from) {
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
                            ShowNoteFragmentNew.setClassId(ShowNoteFragmentNew.this, classId);
                            ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this)
                                    .setClassId(ShowNoteFragmentNew.accessGetClassId(ShowNoteFragmentNew.this));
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
    public com.elnoren.study.screencast.ProgressListener screenCastListener = new com.elnoren.study.screencast.ProgressListener() {
        @Override
        public void onTick(int state) {
            // The cast state is stored before forwardPreparePage runs, so that call sees the new
            // state.
            ShowNoteFragmentNew.accessSetScreenCastState(ShowNoteFragmentNew.this, state);
            ShowNoteFragmentNew.forwardPreparePage(ShowNoteFragmentNew.this);
        }
    };
    public long lastUpdateTime = -1L;
    public String createrPuId;
    public int pageCount;
    public int loadCount;
    public boolean requesting;
    public String classId;
    public float touchX;
    public float touchY;
    public float downX;
    public float downY;
    public View replyBubble;
    public String lastUrl;
    public LiveStatusCache attachmentManager;
    public ImageView closeButton;
    public int videoSeekPosition;
    public boolean commentEnabled = false;
    public boolean loading = false;
    public boolean editMode = false;
    public long lastMoveTime = 0L;
    public int enterMarkType = 0;
    public String searchKeyword = "";
    public boolean replying = false;
    public boolean editorInitialized = false;

    public final com.elnoren.android.media.audioplayer.ui.ClientStateListener audioStateListener = new com.elnoren.android.media.audioplayer.ui.ClientStateListener() {
        @Override
        public void onStateChanged(com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient client, int state) {
            // Any change in the audio client's state is forwarded, whatever the state value is.
            ShowNoteFragmentNew.onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };
    public boolean canSave = false;
    /**
     * Starts true, so automatic playback is the default until something turns it off.
     */
    public boolean autoPlay = true;
    public boolean downloading = false;
    public AttachmentVideoView.VideoListener videoProgressListener = new AttachmentVideoView.VideoListener() {
        @Override
        public void onStartClick() {
            // The listener can fire before the note has loaded. In that case a start click does
            // nothing.
            if (noteInfo == null) {
                return;
            }
            List<Attachment> attachments = noteInfo.getAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                // Walks the attachment list from last to first, so when several attachments have
                // type 51 they are forwarded in reverse order. Each one found is forwarded, not
                // only the first.
                for (int i = attachments.size(); i > 0; i--) {
                    Attachment attachment = attachments.get(i - 1);
                    // Only attachments whose type code is 51 are forwarded when the start control
                    // is clicked; any other type is ignored.
                    if (attachment.getAttachmentType() == 51) {
                        ShowNoteFragmentNew.invokeForwardShowAttachment(ShowNoteFragmentNew.this, attachment);
                    }
                }
            }
        }

        @Override
        public void onProgress(long currentTime, long totalTime) {

            // Progress is reduced to whole seconds, so the many callbacks that arrive within one
            // second are handled once. For example, 12300 ms and 12900 ms both give 12, and only
            // the first of them gets past this check.
            if (lastUpdateTime == currentTime / 1000)
                return;

            // This value is stored before the marks are checked, so a second that was already seen
            // is skipped even if the mark list was empty at the time.
            lastUpdateTime = currentTime / 1000;

            // With no progress marks there is nothing to match, so the callback does nothing
            // beyond recording the second.
            if (progressMarks == null || progressMarks.isEmpty())
                return;

            // Every mark equal to the current second is reported with its own index. If the same
            // second appears more than once in the list, several updates are sent in one callback.
            for (int i = 0; i < progressMarks.size(); i++) {
                if (lastUpdateTime == progressMarks.get(i)) {
                    // The host lookup is done again for the call below. The update is skipped when
                    // there is no host or no video attachment to name by cid.
                    if (ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this) != null && videoAttachment != null) {
                        ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this).setMarkTimeCursor(videoAttachment.getCid(), i);
                    }
                }
            }

        }
    };

    public static TeachPlanData getTeachPlanData(ShowNoteFragmentNew fragment) {
        return fragment.teachPlanData;
    }

    public static NoteReplyEditorFragment getReplyEditorFragment(ShowNoteFragmentNew fragment) {
        return fragment.replyEditorFragment;
    }

    /**
     * These static helpers give outside code access to the fields and to private methods of this
     * fragment. The setters return the value they stored, so a call can be used inside an
     * expression.
     */
    public static PreloadData setPreloadData(ShowNoteFragmentNew fragment, PreloadData data) {
        fragment.preloadData = data;
        return data;
    }

    public static int getPageSize(ShowNoteFragmentNew fragment) {
        return fragment.pageSize;
    }


    public static ImageView getCloseButton(ShowNoteFragmentNew fragment) {
        return fragment.closeButton;
    }

    public static String getCreaterId(ShowNoteFragmentNew fragment) {
        return fragment.createrId;
    }

    public static int setPageSize(ShowNoteFragmentNew fragment, int pageSize) {
        fragment.pageSize = pageSize;
        return pageSize;
    }



    public static String setCreaterId(ShowNoteFragmentNew fragment, String createrId) {
        fragment.createrId = createrId;
        return createrId;
    }


    /**
     * Records the touch position and the time of the last move farther than 5px from the press point.
     */
    private boolean onContentTouch(View view, MotionEvent event) {
        // Raw coordinates are relative to the screen, so the values stay comparable even if the
        // view scrolls between the press and a later move.
        touchX = event.getRawX();
        touchY = event.getRawY();
        int action = event.getAction();
        // On a press, the point is saved as the origin. On a later move, the time is recorded only
        // once the finger is more than 5 px away from that origin on either axis. Moves within 5
        // px count as jitter and leave lastMoveTime unchanged.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE && (Math.abs(touchX - downX) > 5.0F || Math.abs(touchY - downY) > 5.0F)) {
                // Wall-clock milliseconds, kept so other code can tell how recently a real drag
                // happened.
                lastMoveTime = System.currentTimeMillis();
            }
        } else {
            downX = touchX;
            downY = touchY;
        }
        return false;
    }


    public static View getContentView(ShowNoteFragmentNew fragment) {
        return fragment.contentView;
    }

    public static NoteInfo getNoteInfo(ShowNoteFragmentNew fragment) {
        return fragment.noteInfo;
    }

    public static boolean isEditMode(ShowNoteFragmentNew fragment) {
        return fragment.editMode;
    }

    private void showDeleteNoteDialog() {
        // Deletion happens only after the positive button is pressed. Cancel just dismisses the
        // dialog.
        new CustomerDialog(getActivity()).addMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShowNoteFragmentNew.invokeDeleteNote(ShowNoteFragmentNew.this);
            }
        }).show();
    }


    public static boolean setAutoPlay(ShowNoteFragmentNew fragment, boolean autoPlay) {
        fragment.autoPlay = autoPlay;
        return autoPlay;
    }

    public static NoteInfo setNoteInfo(ShowNoteFragmentNew fragment, NoteInfo noteInfo) {
        fragment.noteInfo = noteInfo;
        return noteInfo;
    }

    public static boolean setEditMode(ShowNoteFragmentNew fragment, boolean editMode) {
        fragment.editMode = editMode;
        return editMode;
    }

    private void onRestoreNoteResult(Resource2 resource) {
        // While the request is running, only the loading view is shown. No result has been handled
        // yet.
        if (resource.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            boolean success = resource.isSuccess();
            // This message is shown when the server reports failure without an error text, and
            // also when the request itself errors.
            String defaultMessage = "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
            // On success, the loading view is hidden before the result is read.
            if (success) {
                loadingView.setVisibility(View.GONE);
                // This assumes a successful resource always carries TData. Any other payload type
                // would throw on this cast.
                TData result = (TData) resource.data;
                // A result of 1 counts as restored. The note list and notebook lists are told to
                // refresh, the note cid is returned to the caller with RESULT_OK, and the activity
                // closes. Any other value keeps the screen open and shows a toast.
                if (result.getResult() == 1) {
                    NoteDataManager.getInstance(activity).syncAllNoteData();
                    NoteDataManager.getInstance(activity).resetIfLoggedIn();
                    Intent intent = new Intent();
                    intent.putExtra("noteCid", getNoteCid());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    String errorMsg = result.getErrorMsg();
                    // The server's message is preferred. The default is used when that message is
                    // null or empty.
                    String message = !TextUtils.isEmpty(errorMsg) ? errorMsg : defaultMessage;
                    CxToast.makeText(activity, message).show();
                }
            } else if (resource.isError()) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(activity, "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5").show();
            }
        }
    }


    public static boolean setCanSave(ShowNoteFragmentNew fragment, boolean canSave) {
        fragment.canSave = canSave;
        return canSave;
    }

    public static NewNoteDetailHeaderView getHeaderView(ShowNoteFragmentNew fragment) {
        return fragment.headerView;
    }

    public static List getTopicReplies(ShowNoteFragmentNew fragment) {
        return fragment.topicReplies;
    }

    public static void startSettingsForResult(Activity activity, DialogInterface dialog, int which) {
        // 65298 is the request code passed with the settings screen. Any result handling has to
        // match on this same value.
        activity.startActivityForResult(FloatWindowPermission.getSettingsIntent(activity), 65298);
    }

    public static boolean canLoadMoreReplies(ShowNoteFragmentNew fragment) {
        return fragment.hasMoreReplies;
    }


    public static boolean setReplying(ShowNoteFragmentNew fragment, boolean replying) {
        fragment.replying = replying;
        return replying;
    }

    public static void invokeAddReplyAttachments(ShowNoteFragmentNew fragment, List list) {
        fragment.addReplyAttachments(list);
    }




    public static int setReplyCount(ShowNoteFragmentNew fragment, int replyCount) {
        fragment.replyCount = replyCount;
        return replyCount;
    }



    public static View getLoadingView(ShowNoteFragmentNew fragment) {
        return fragment.loadingView;
    }

    public static int decrementReplyCount(ShowNoteFragmentNew fragment) {
        // Post-decrement, so this returns the count before it is reduced. For example, with a
        // count of 5 it returns 5 and leaves 4. Nothing stops the count from going below zero.
        return fragment.replyCount--;
    }


    public static boolean isEditable(ShowNoteFragmentNew fragment) {
        return fragment.editable;
    }

    public static NoteDetailRefreshLayout getRefreshLayout(ShowNoteFragmentNew fragment) {
        return fragment.refreshLayout;
    }




    public static boolean isLoading(ShowNoteFragmentNew fragment) {
        return fragment.loading;
    }




    public static boolean setLoading(ShowNoteFragmentNew fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static boolean isCommentEnabled(ShowNoteFragmentNew fragment) {
        return fragment.commentEnabled;
    }


    public static UploadAttachment invokeCreateUploadAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        return fragment.createUploadAttachment(attachment);
    }

    public static int getSourceType(ShowNoteFragmentNew fragment) {
        return fragment.sourceType;
    }

    public static boolean setCommentEnabled(ShowNoteFragmentNew fragment, boolean commentEnabled) {
        fragment.commentEnabled = commentEnabled;
        return commentEnabled;
    }



    public static TMsg setCooperateNoteMsg(ShowNoteFragmentNew fragment, TMsg msg) {
        fragment.cooperateNoteMsg = msg;
        return msg;
    }

    public static boolean isRequesting(ShowNoteFragmentNew fragment) {
        return fragment.requesting;
    }


    public static void invokeShowMorePopup(ShowNoteFragmentNew fragment, View view) {
        fragment.showMorePopup(view);
    }

    public static String getCreaterPuId(ShowNoteFragmentNew fragment) {
        return fragment.createrPuId;
    }

    public static boolean setRequesting(ShowNoteFragmentNew fragment, boolean requesting) {
        fragment.requesting = requesting;
        return requesting;
    }


    public static boolean isDownloading(ShowNoteFragmentNew fragment) {
        return fragment.downloading;
    }

    public static String setCreaterPuId(ShowNoteFragmentNew fragment, String createrPuId) {
        fragment.createrPuId = createrPuId;
        return createrPuId;
    }

    public static int invokeGetPageStart(ShowNoteFragmentNew fragment) {
        return fragment.getPageStart();
    }


    public static boolean setDownloading(ShowNoteFragmentNew fragment, boolean downloading) {
        fragment.downloading = downloading;
        return downloading;
    }

    public static int getEnterMarkType(ShowNoteFragmentNew fragment) {
        return fragment.enterMarkType;
    }

    public static View getReplyBubble(ShowNoteFragmentNew fragment) {
        return fragment.replyBubble;
    }

    /**
     * The bundle becomes the fragment's arguments, so it is kept when the system re-creates the
     * fragment. Build instances this way rather than through a constructor that takes arguments.
     */
    public static ShowNoteFragmentNew newInstance(Bundle bundle) {
        ShowNoteFragmentNew fragment = new ShowNoteFragmentNew();
        fragment.setArguments(bundle);
        return fragment;
    }


    public static String getNoteBookCid(ShowNoteFragmentNew fragment) {
        return fragment.noteBookCid;
    }

    public static boolean isEditorInitialized(ShowNoteFragmentNew fragment) {
        return fragment.editorInitialized;
    }



    public static String setNoteBookCid(ShowNoteFragmentNew fragment, String noteBookCid) {
        fragment.noteBookCid = noteBookCid;
        return noteBookCid;
    }


    public static String getSearchKeyword(ShowNoteFragmentNew fragment) {
        return fragment.searchKeyword;
    }


    public static void invokeShowShareDialog(ShowNoteFragmentNew fragment) {
        fragment.showShareDialog();
    }


    public static String setSearchKeyword(ShowNoteFragmentNew fragment, String searchKeyword) {
        fragment.searchKeyword = searchKeyword;
        return searchKeyword;
    }

    public static LiveStatusCache getAttachmentManager(ShowNoteFragmentNew fragment) {
        return fragment.attachmentManager;
    }

    public static AttachmentVideoView getVideoView(ShowNoteFragmentNew fragment) {
        return fragment.videoView;
    }

    public static String setChapterId(ShowNoteFragmentNew fragment, String chapterId) {
        fragment.chapterId = chapterId;
        return chapterId;
    }

    public static int getPageIndex(ShowNoteFragmentNew fragment) {
        return fragment.pageIndex;
    }

    public static Attachment getVideoAttachment(ShowNoteFragmentNew fragment) {
        return fragment.videoAttachment;
    }

    public static AttachmentVideoView.VideoListener getVideoProgressListener(ShowNoteFragmentNew fragment) {
        return fragment.videoProgressListener;
    }

    public static String setClassId(ShowNoteFragmentNew fragment, String classId) {
        fragment.classId = classId;
        return classId;
    }

    public static int setPageIndex(ShowNoteFragmentNew fragment, int pageIndex) {
        fragment.pageIndex = pageIndex;
        return pageIndex;
    }

    public static void invokeLoadAttachments(ShowNoteFragmentNew fragment, String aids) {
        fragment.loadPptActiveData(aids);
    }

    public static void invokeForwardShowAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        fragment.openAttachment(attachment);
    }

    public static NoteDetailPartCommentAdapter getPartCommentAdapter(ShowNoteFragmentNew fragment) {
        return fragment.partCommentAdapter;
    }

    public static void invokeCollectReplyAttachments(ShowNoteFragmentNew fragment, List list) {
        fragment.collectReplyAttachments(list);
    }

    public static ArrayList getProgressMarks(ShowNoteFragmentNew fragment) {
        return fragment.progressMarks;
    }



    public static List getCooperateReplies(ShowNoteFragmentNew fragment) {
        return fragment.cooperateReplies;
    }

    public static int setPageCount(ShowNoteFragmentNew fragment, int pageCount) {
        fragment.pageCount = pageCount;
        return pageCount;
    }


    public static String getNoteTitle(ShowNoteFragmentNew fragment) {
        return fragment.noteTitle;
    }

    public static void invokeUpdatePartCooperateNoteReply(ShowNoteFragmentNew fragment, List list, boolean clear, String errorMessage) {
        fragment.updatePartCooperateNoteReply(list, clear, errorMessage);
    }

    public static int setLoadCount(ShowNoteFragmentNew fragment, int loadCount) {
        fragment.loadCount = loadCount;
        return loadCount;
    }

    public static CToolbar getToolbar(ShowNoteFragmentNew fragment) {
        return fragment.toolbar;
    }


    public static List setPartReplies(ShowNoteFragmentNew fragment, List partReplies) {
        fragment.partReplies = partReplies;
        return partReplies;
    }

    public static int setCurrentVideoIndex(ShowNoteFragmentNew fragment, int currentVideoIndex) {
        fragment.currentVideoIndex = currentVideoIndex;
        return currentVideoIndex;
    }

    public static PowerfulRecyclerView getRecyclerView(ShowNoteFragmentNew fragment) {
        return fragment.recyclerView;
    }

    public static String setNoteTitle(ShowNoteFragmentNew fragment, String noteTitle) {
        fragment.noteTitle = noteTitle;
        return noteTitle;
    }

    public static List getCachedItems(ShowNoteFragmentNew fragment) {
        return fragment.cachedItems;
    }

    public static int setVideoSeekPosition(ShowNoteFragmentNew fragment, int videoSeekPosition) {
        fragment.videoSeekPosition = videoSeekPosition;
        return videoSeekPosition;
    }

    public static ImageView getMoreIcon(ShowNoteFragmentNew fragment) {
        return fragment.moreIcon;
    }


    public static NotePartReplyContent invokeFindPartReplyContent(ShowNoteFragmentNew fragment, String recordId) {
        return fragment.findPartReplyContent(recordId);
    }


    public static PopupWindow getPopupWindow(ShowNoteFragmentNew fragment) {
        return fragment.popupWindow;
    }
    public TopicReply parentReply;
    public NewNoteDetailWebView webView;
    public boolean noteChanged;
    public int replyMode;
    public String draftText;
    public boolean loadingMore;
    public TopicReply editingReply;
    public long targetReplyId = -1L;
    public TextView hintTextView;
    public int scrollPosition;
    public String docId;
    public String noteSource;
    public int noteRole;
    public SwipeRecyclerView commentRecyclerView;
    public List<Parcelable> pendingItems = new ArrayList<>();
    public Intent replyIntent = new Intent();
    public String lastSid = "";
    public boolean sourceOpened = false;

    public static void accessConvertNoteData(ShowNoteFragmentNew fragment, boolean isLocal, boolean isUpdateContent,
                                             boolean isPreload, String data) {
        fragment.convertNoteData(isLocal, isUpdateContent, isPreload, data);
    }


    public static boolean accessGetLoadingMore(ShowNoteFragmentNew fragment) {
        return fragment.loadingMore;
    }

    public static PopupWindow accessSetPopupWindow(ShowNoteFragmentNew fragment, PopupWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    public static View accessGetContentView(ShowNoteFragmentNew fragment) {
        return fragment.contentView;
    }


    public static long accessGetTargetReplyId(ShowNoteFragmentNew fragment) {
        return fragment.targetReplyId;
    }

    public static long accessSetLastClickTime(ShowNoteFragmentNew fragment, long time) {
        fragment.lastClickTime = time;
        return time;
    }

    public static SqliteNoteDao accessGetNoteDao(ShowNoteFragmentNew fragment) {
        return fragment.noteDao;
    }

    public static long accessSetTargetReplyId(ShowNoteFragmentNew fragment, long replyId) {
        fragment.targetReplyId = replyId;
        return replyId;
    }

    public static int accessGetPageIndex(ShowNoteFragmentNew fragment) {
        return fragment.pageIndex;
    }

    public static Handler accessGetHandler(ShowNoteFragmentNew fragment) {
        return fragment.handler;
    }

    public static boolean accessSetLoadingMore(ShowNoteFragmentNew fragment, boolean value) {
        fragment.loadingMore = value;
        return value;
    }

    public static int accessSetPageIndex(ShowNoteFragmentNew fragment, int index) {
        fragment.pageIndex = index;
        return index;
    }

    public static String accessGetLastSid(ShowNoteFragmentNew fragment) {
        return fragment.lastSid;
    }

    public static String accessGetClassId(ShowNoteFragmentNew fragment) {
        return fragment.classId;
    }

    public static EditorPresenter accessGetHtmlEditor(ShowNoteFragmentNew fragment) {
        return fragment.htmlEditor;
    }

    public static String accessSetLastSid(ShowNoteFragmentNew fragment, String sid) {
        fragment.lastSid = sid;
        return sid;
    }

    public static Intent accessGetReplyIntent(ShowNoteFragmentNew fragment) {
        return fragment.replyIntent;
    }

    public static NewNoteDetailWebView accessGetWebView(ShowNoteFragmentNew fragment) {
        return fragment.webView;
    }





    public static NoteReplyOrder accessGetReplyOrder(ShowNoteFragmentNew fragment) {
        return fragment.replyOrder;
    }


    public static void accessCopyText(ShowNoteFragmentNew fragment, String text) {
        fragment.copyText(text);
    }

    public static ScreenCastController accessGetScreenCastController(ShowNoteFragmentNew fragment) {
        return fragment.screenCastController;
    }

    public static Button accessGetPraiseButton(ShowNoteFragmentNew fragment) {
        return fragment.praiseButton;
    }


    public static String accessGetDraftText(ShowNoteFragmentNew fragment) {
        return fragment.draftText;
    }

    public static void accessRefreshNote(ShowNoteFragmentNew fragment) {
        fragment.refreshNote();
    }


    public static Activity accessGetActivity(ShowNoteFragmentNew fragment) {
        return fragment.activity;
    }

    public static RecommendData4Note accessSetRecommendData(ShowNoteFragmentNew fragment, RecommendData4Note data) {
        fragment.recommendData = data;
        return data;
    }

    public static TextView accessGetCooperateReplyView(ShowNoteFragmentNew fragment) {
        return fragment.cooperateReplyView;
    }

    public static Button accessGetReplyButton(ShowNoteFragmentNew fragment) {
        return fragment.replyButton;
    }


    public static String accessSetDraftText(ShowNoteFragmentNew fragment, String text) {
        fragment.draftText = text;
        return text;
    }

    public static void accessScrollToSid(ShowNoteFragmentNew fragment, String sid) {
        fragment.scrollToSid(sid);
    }

    public static TextView accessGetHintTextView(ShowNoteFragmentNew fragment) {
        return fragment.hintTextView;
    }

    public static void accessOpenReportPage(ShowNoteFragmentNew fragment, String type, long sourceId, String cid) {
        fragment.openReportPage(type, sourceId, cid);
    }


    public static SwipeRecyclerView accessGetCommentRecyclerView(ShowNoteFragmentNew fragment) {
        return fragment.commentRecyclerView;
    }

    public static void accessShowSimpleReplyEditor(ShowNoteFragmentNew fragment, int position, boolean isPartComment) {
        fragment.showSimpleReplyEditor(position, isPartComment);
    }


    public static NoteDetailAdapter accessGetDetailAdapter(ShowNoteFragmentNew fragment) {
        return fragment.detailAdapter;
    }

    public static boolean accessGetNoteChanged(ShowNoteFragmentNew fragment) {
        return fragment.noteChanged;
    }

    public static ShareMenu accessGetShareMenu(ShowNoteFragmentNew fragment) {
        return fragment.shareMenu;
    }

    public static CooperateNoteReply accessFindCooperateReply(ShowNoteFragmentNew fragment, long parentId) {
        return fragment.findCooperateReply(parentId);
    }

    public static boolean accessGetPendingRefresh(ShowNoteFragmentNew fragment) {
        return fragment.isPendingRefresh;
    }

    public static boolean accessSetNoteChanged(ShowNoteFragmentNew fragment, boolean value) {
        fragment.noteChanged = value;
        return value;
    }

    public static void accessStartCommentInput(ShowNoteFragmentNew fragment, int inputType, int position,
                                               boolean isPartComment) {
        fragment.startCommentInput(inputType, position, isPartComment);
    }


    public static boolean accessSetPendingRefresh(ShowNoteFragmentNew fragment, boolean value) {
        fragment.isPendingRefresh = value;
        return value;
    }

    public static NoteDetailHelper accessGetDetailHelper(ShowNoteFragmentNew fragment) {
        return fragment.detailHelper;
    }

    public static AppCompatTextView accessGetCountView(ShowNoteFragmentNew fragment) {
        return fragment.countView;
    }


    public static boolean accessSetAllowComment(ShowNoteFragmentNew fragment, boolean value) {
        fragment.allowComment = value;
        return value;
    }

    public static String accessGetDocId(ShowNoteFragmentNew fragment) {
        return fragment.docId;
    }

    public static Button accessGetSecondaryButton(ShowNoteFragmentNew fragment) {
        return fragment.secondaryButton;
    }

    public static LessonPlan accessGetLessonPlan(ShowNoteFragmentNew fragment) {
        return fragment.lessonPlan;
    }

    public static String accessSetCourseTitle(ShowNoteFragmentNew fragment, String title) {
        fragment.courseTitle = title;
        return title;
    }

    public static void accessShowReplyEditor(ShowNoteFragmentNew fragment, int inputType, int position,
                                             boolean isPartComment, String sid, String posInfo,
                                             String notePartContent) {
        fragment.showReplyEditor(inputType, position, isPartComment, sid, posInfo, notePartContent);
    }

    public static int accessGetScreenCastState(ShowNoteFragmentNew fragment) {
        return fragment.screenCastState;
    }

    public static String accessGetNoteId(ShowNoteFragmentNew fragment) {
        return fragment.noteId;
    }

    public static int accessGetReplyCount(ShowNoteFragmentNew fragment) {
        return fragment.replyCount;
    }


    public static int accessSetScreenCastState(ShowNoteFragmentNew fragment, int state) {
        fragment.screenCastState = state;
        return state;
    }

    public static int accessGetScrollPosition(ShowNoteFragmentNew fragment) {
        return fragment.scrollPosition;
    }

    public static int accessSetReplyCount(ShowNoteFragmentNew fragment, int count) {
        fragment.replyCount = count;
        return count;
    }

    public static LoaderManager accessGetLoaderManager(ShowNoteFragmentNew fragment) {
        return fragment.loaderManager;
    }

    public static boolean accessGetSourceOpened(ShowNoteFragmentNew fragment) {
        return fragment.sourceOpened;
    }

    public static int accessSetScrollPosition(ShowNoteFragmentNew fragment, int position) {
        fragment.scrollPosition = position;
        return position;
    }

    public static int accessGetReplyMode(ShowNoteFragmentNew fragment) {
        return fragment.replyMode;
    }


    public static boolean accessSetSourceOpened(ShowNoteFragmentNew fragment, boolean value) {
        fragment.sourceOpened = value;
        return value;
    }

    public static void accessSyncAudioState(ShowNoteFragmentNew fragment) {
        fragment.syncAudioState();
    }

    public static int accessSetReplyMode(ShowNoteFragmentNew fragment, int mode) {
        fragment.replyMode = mode;
        return mode;
    }




    public static boolean accessGetIsPartComment(ShowNoteFragmentNew fragment) {
        return fragment.isPartComment;
    }


    public static void accessOpenSource(ShowNoteFragmentNew fragment) {
        fragment.openSource();
    }


    public static boolean accessSetIsPartComment(ShowNoteFragmentNew fragment, boolean value) {
        fragment.isPartComment = value;
        return value;
    }

    public final void editReply(TopicReply reply, TopicReply parentReply, int position) {
        setEditing(true);
        editingReply = reply;
        this.parentReply = parentReply;
        List<TopicImage> imgData = reply.getImg_data();
        if (imgData != null && imgData.size() > 0) {
            startCommentInput(1, position, false);
        } else {
            startCommentInput(0, position, false);
        }
    }

    public boolean canManage() {
        int role = noteRole;
        return role == 1 || role == 2 || role == 3;
    }

    public final void openSource() {
        if (CommonUtils2.isNotBlank(noteSource)) {
            sourceOpened = true;
            openNoteWebPage();
        } else {
            loadContent(false, false, false);
        }
    }

    /**
     * Flattens the replies and their second-level replies into the display list; threads with more than
     * five second-level replies are cut to five and followed by a "more" item unless already expanded.
     */
    public final void appendReplies() {
        List<TopicReply> replies = topicReplies;
        if (replies != null && !replies.isEmpty()) {
            List list = new ArrayList<>();
            for (TopicReply reply : topicReplies) {
                list.clear();
                list.add(reply);
                List<TopicReply> secondData = reply.getSecond_data();
                if (secondData != null && !secondData.isEmpty()) {
                    if (!reply.isExpend() && secondData.size() > 5) {
                        // the target reply would be hidden behind "more": show the whole thread
                        if (replyMode == CommonConstants.REPLY_MODE_LOCATE && targetReplyId != 0L && !hasLoaded
                                && !isPartComment && indexOfTargetReply(secondData) >= 5) {
                            reply.setExpend(true);
                            list.addAll(secondData);
                            parcelableList.addAll(list);
                            continue;
                        }
                        list.addAll(secondData.subList(0, 5));
                        parcelableList.addAll(list);
                        NoteReplyMoreBean bean = new NoteReplyMoreBean();
                        bean.setTopicReply(reply);
                        parcelableList.add(bean);
                        continue;
                    }
                    list.addAll(secondData);
                    parcelableList.addAll(list);
                    continue;
                }
                parcelableList.addAll(list);
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Scrolls the comment list to the part comment with the given sid, or else to the target reply.
     */
    public final void scrollToSid(String scrollSid) {
        if (!StringUtils3.isEmpty(scrollSid)) {
            int position = indexOfPartReply(scrollSid);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ShowNoteFragmentNew.accessGetCommentRecyclerView(ShowNoteFragmentNew.this)
                            .scrollToPosition(position);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100L);
        } else if (replyMode == CommonConstants.REPLY_MODE_LOCATE) {
            long replyId = targetReplyId;
            if (replyId != 0L && isPartComment) {
                int position = indexOfReply(replyId);
                if (position < 0) {
                    CxToast.makeText(activity, com.elnoren.mobile.R.string.note_partcomment_content_delete_tip)
                            .show();
                    return;
                }
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShowNoteFragmentNew.accessGetCommentRecyclerView(ShowNoteFragmentNew.this)
                                .scrollToPosition(position);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        }
    }

    public final void loadCloudFile() {
        NoteApiCalls.exportToDalneTia(activity, getNoteCid(), "", "", new Observer<Resource2<TData<DalneTiaFile1>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<DalneTiaFile1>> apiResponse) {
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this))) {
                    return;
                }
                if (apiResponse.isLoading()) {
                    ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    TData<DalneTiaFile1> result = apiResponse.data;
                    if (result != null) {
                        if (result.getResult() == 1) {
                            DalneTiaFile1 data = result.getData();
                            if (data != null) {
                                // the current user's own file is shown without an owner
                                if (StringUtils3.isEqual(data.getPuid(),
                                        AccountManager.getInstance().getAccount().getPuid())) {
                                    data.setPuid("");
                                }
                                ShowNoteFragmentNew.accessShowCloudFile(ShowNoteFragmentNew.this, data);
                            } else {
                                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                        "").show();
                            }
                        } else {
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                    result.getErrorMsg()).show();
                        }
                    } else {
                        CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                "").show();
                    }
                } else if (apiResponse.isError()) {
                    ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                            "").show();
                }
            }
        });
    }

    public final void toggleChoice(TopicReply topicReply) {
        NoteApiCalls.updateReplyChoice(this, topicReply.getChoice() == 1 ? 0 : 1,
                AccountManager.getInstance().getAccount().getPuid(),
                topicReply.getUuid(), getNoteCid(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                if (tDataApiResponse.isSuccess()) {
                    TData<String> result = tDataApiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        ShowNoteFragmentNew.accessRefreshReplies(ShowNoteFragmentNew.this);
                        if (!StringUtils3.isEmpty(result.getMsg())) {
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                    result.getMsg()).show();
                        }
                    } else if (result != null && result.getResult() == 0
                            && !StringUtils3.isEmpty(result.getErrorMsg())) {
                        CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                result.getErrorMsg()).show();
                    }
                } else if (tDataApiResponse.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                            ErrorMessages.getMessage(tDataApiResponse.throwable)).show();
                }
            }
        });
    }

    @Override
    public void previewImages(List<String> imageUrl, int position) {
        showImageList(position, imageUrl);
    }

    public final int findTargetReply(List<Parcelable> replyList) {
        for (int i = 0; i < replyList.size(); i++) {
            Parcelable parcelable = replyList.get(i);
            if (parcelable instanceof TopicReply) {
                TopicReply reply = (TopicReply) parcelable;
                if (reply.getId() == targetReplyId) {
                    setReplyTarget(reply, i);
                    return i;
                }
            }
        }
        return -1;
    }

    public final void setEditing(boolean isEdit) {
        isEditing = isEdit;
    }

    @Override
    public boolean isTodoEnabled() {
        return noteInfo != null;
    }

    public final int indexOfTargetReply(List<TopicReply> replyList) {
        for (int i = 0; i < replyList.size(); i++) {
            if (replyList.get(i).getId() == targetReplyId) {
                return i;
            }
        }
        return -1;
    }
    public TopicReply selectedReply;
	public com.elnoren.mobile.note.widget.NoteDetailHelper detailAdapterHelper;
    public int pendingCount;
    public String extraInfo;
    public long lastLoadTime;
    public ActionView commentAction;
    public ActionView orderActionView;
    public boolean autoLocate;
    public View replyContainer;
    public float lastX;
    public float lastY;
    public View rootParentView;
    public String mPuid;
    public boolean fromSafeUrl;
    public Bundle args;
    public TextView statusText;
    public String analysisExt;
    public String summaryUuid;
    public List<NotePartReplyContent> partReplyContents = Collections.synchronizedList(new ArrayList<>());
    public boolean forceDelete = false;
    public boolean needRefresh = true;

    // Lets only the note's creator replace images in the previewer.
    public final void applyPreviewConfig(List<TopicImage> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        boolean isCreater = (noteInfo != null
                && com.gartetor.util.StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()));
        for (TopicImage image : images) {
            if (image == null) continue;
            PreviewConfig cfg = image.getConfig();
            if (cfg == null) {
                cfg = new PreviewConfig();
            }
            cfg.setEdit(1);
            if (isCreater) {
                cfg.setReplace(1);
            } else {
                cfg.setReplace(0);
            }
            cfg.setShowOpt(1);
            image.setConfig(cfg);
        }
    }

    @Override
    public void hideKeyboard() {
        if (allowComment) {
            loadCooperateReplies();
        }
        if (isPartComment) {
            loadCooperateReplies("");
        }
    }

    public final void onClearGenerate(final boolean isGenerate) {
        NoteApiCalls.callNoteMethod(getNoteCid(), isGenerate ? "generate" : "clean", AccountManager.getInstance().getAccount().getPuid())
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(Resource2<TData<String>> result) {
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            TData<String> tData = result.data;
                            if (tData != null && tData.getResult() == 1) {
                                setLoadingMore2(ShowNoteFragmentNew.this, isGenerate);
                            } else {
                                if (getPresenter2(ShowNoteFragmentNew.this) != null) {
                                    getPresenter2(ShowNoteFragmentNew.this).setInviteSignEnabled(isLoadingFlag(ShowNoteFragmentNew.this));
                                }
                                CxToast.makeText(getContext(), (tData == null || com.gartetor.util.StringUtils3.isEmpty(tData.getErrorMsg()))
                                        ? "" : tData.getErrorMsg()).show();
                            }
                        } else {
                            if (getPresenter2(ShowNoteFragmentNew.this) != null) {
                                getPresenter2(ShowNoteFragmentNew.this).setInviteSignEnabled(isLoadingFlag(ShowNoteFragmentNew.this));
                            }
                            CxToast.makeText(getContext(), "").show();
                        }
                    }
                });
    }

    public final void setNoteData(boolean isLocal, boolean isPreload) {
        logOpenNote("----------setNoteData---------isLocal===" + isLocal +
                "----isPreload===" + isPreload + "---firstIn===" + allowComment);
        if (com.gartetor.util.ImageLoader2.isActivityDestroyed(activity)) return;
        if ((teachPlanData != null || lessonPlan != null)) {
            allowComment = false;
            loadAttachmentAids();
            bottomView.setVisibility(View.VISIBLE);
            replyContainer.setVisibility(View.GONE);
            updateShareButton(forceDelete);

            if ((lessonPlan != null) && htmlEditor.isTeacherRole()) {
                castLayout.setVisibility(View.VISIBLE);
                refreshScreenCastButton();
            }
            loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView.setVisibility(View.GONE);
            loadAttachments();
            return;
        } else if (noteInfo == null) {
            loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView.setVisibility(View.GONE);
            return;
        } else {
            attachmentManager.loadLiveStatuses(noteInfo.getAttachment());
        }
        if (isLocal) {
            bottomView.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
        } else {
            if (allowComment) {
                if (commentEnabled)
                    loadCooperateReplies();
            }
            bottomView.setVisibility(View.VISIBLE);
            if (AppConfig.showReplyEntry) {
                replyContainer.setVisibility(View.VISIBLE);
            } else {
                replyContainer.setVisibility(View.GONE);
            }
        }
        updateShareButton(forceDelete);
        if (noteInfo != null && noteInfo.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
        }
        setCommentCount(noteInfo.getPraise_count());
        this.parcelableList.clear();
        if (!this.editable)
            detailAdapter.addHeaderView(headerView);
        detailAdapterHelper.setTipText("");
        detailAdapter.setOnLoadMoreListener(this, recyclerView);
        detailAdapter.setNoteInfo(noteInfo);
        detailAdapter.setUserAuth(noteInfo.getUserAuth());
        detailAdapter.setLocal(isLocal);
        if (!isPartComment) {
            detailAdapter.setLastLoadTime(lastLoadTime);
        }
        detailAdapter.setReplyOrder(replyOrder.getOrders());
        detailAdapter.setShow(showOrder);
        detailAdapter.setNoteBodyListener(new NoteBodyListener());
        detailAdapter.setContentItemListener(new DynamicNoteListener() {
            @Override
            public void onImageClick(NoteImage event, int position) {
                openNoteImageViewer((position - 1) / 2, event);
            }

            @Override
            public boolean canDragImage(NoteImage event, int position) {
                return true;
            }

            @Override
            public boolean canLongPressImage(NoteImage event, int position) {

                return true;
            }

            @Override
            public void onImageLongPress(NoteImage event, int position) {
                refreshAt(position);
            }

            @Override
            public boolean canLongPressText(NoteText event, int position) {

                return true;
            }

            @Override
            public void onTextClick(NoteText event, int position) {
                refreshAt(position - 1);
            }

            @Override
            public void onRecommendClick(RecommendNote event) {
                forwardRecommendNote(ShowNoteFragmentNew.this,event);
            }

            @Override
            public boolean canRefresh() {
                return true;
            }
        });
        if (com.gartetor.util.StringUtils3.isEmpty(summaryUuid)) {
            if (noteInfo != null && noteInfo.getOpenedState() > 0) {
                countView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_public_icon), null, null, null);
            } else {
                countView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
            }
        }
        detailAdapter.setTopicReplyListener(this);
        detailAdapter.setReplyListener(new TopicReplyCallback() {
            @Override
            public void onReplyItemClick(TopicReply editReply, int position) {
                forwardReplyPosition(ShowNoteFragmentNew.this, editReply, position);
            }

            @Override
            public void onReplyOptionClick(TopicReply editReply, int position) {
            }

            @Override
            public void showPopup(PopupWindow popupWindow) {
                accessSetPopupWindow(ShowNoteFragmentNew.this, popupWindow);
            }

            @Override
            public void onReplyShare(TopicReply topicReply) {
                if (topicReply != null)
                    topicReply.setExpend(true);
                forwardFinishView(ShowNoteFragmentNew.this);
                accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }


            @Override
            public void onReplyTimeUpdate(TopicReply editReply, long topicId) {

            }

            @Override
            public void onReplyCopy(TopicReply editReply) {
                forwardParentReply(ShowNoteFragmentNew.this,editReply);
            }

            @Override
            public void onReplyCollect(TopicReply editReply) {
                forwardTopicReply(ShowNoteFragmentNew.this,editReply);
            }

            @Override
            public void onReplyPraise(TopicReply editReply) {
               bindReplyPair(ShowNoteFragmentNew.this,editReply, null);
            }

            @Override
            public void onReplyDelete(TopicReply editReply) {
                loadCooperateReply(editReply, null);
            }

            @Override
            public void onReplyAuthorClick(TopicReply editReply) {
                forwardPuid(ShowNoteFragmentNew.this,"" + editReply.getCreaterPuid(), false);
            }


            @Override
            public void onReplyEdit(TopicReply editReply, TopicReply parentReply) {
                forwardReplyPair(ShowNoteFragmentNew.this,editReply, parentReply);
            }

            @Override
            public void onSubReplyClick(TopicReply editReply, TopicReply parentReply, int position) {
                forwardReplyAt(ShowNoteFragmentNew.this,editReply, parentReply, position);
            }

            @Override
            public void onReplyQuote(TopicReply editReply) {
                forwardReplyUpdate(ShowNoteFragmentNew.this,editReply);
            }

            @Override
            public void onReplyReport(TopicReply editReply) {

            }

            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onReplyAttachClick(TopicReply editReply, long topicId, int p) {

            }

            @Override
            public void onReplyTop(TopicReply editReply) {

            }

            @Override
            public void onReplyRecall(TopicReply editReply) {
                if (editReply == null) {
                    return;
                }
                sendCooperateType(ShowNoteFragmentNew.this,"commonReply", editReply.getId(), "");
            }

            @Override
            public void onReplyStatusChanged(int type, TopicReply paramTopicReply, boolean inGroup) {

            }

            @Override
            public void onUserMention(String userId, String puid) {
                hideEmptyView();
                openUserProfile(userId, puid);
            }

            @Override
            public void onRefresh() {
            }
        });
        detailAdapter.setFrom(sourceType);
        if (!isLocal) {
            setAdapterLoading();
            orderActionView.setEnabled(true);
        }
        fillNoteItems(isLocal);
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
        loadingView.setVisibility(View.GONE);

        if (autoLocate && !isLocal && !isPartComment) {
            showSimpleReplyEditor(-1, false);
        }
    }

    @Override
    public void clearContent() {
        if (htmlEditor != null) {
            htmlEditor.getAllAnnex(new IdentifiedBase() {
                @Override
                public void process(String data) {
                    if (!com.gartetor.util.StringUtils3.isEmpty(data)) {
                        final List<Attachment> attachments;
                        try {
                            attachments = AttachmentParser.parseAttachmentList(data);
                            if (attachments != null && !attachments.isEmpty()) {
                                final StringBuilder aids = new StringBuilder();
                                for (Attachment attachment : attachments) {
                                    if (attachment == null) {
                                        continue;
                                    }
                                    if (attachment.getAttachmentType() == 15
                                            && attachment.getAtt_chat_course() != null
                                            && attachment.getAtt_chat_course().getAtype() == 41) {
                                        AttChatCourse course = attachment.getAtt_chat_course();
                                        aids.append("" + course.getAid());
                                        aids.append(",");
                                    }
                                    if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                                        if (com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2()) &&
                                                com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2())) {
                                            accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    forwardAttachment(ShowNoteFragmentNew.this,attachment);
                                                }
                                            });
                                        }
                                    } else
                                    if (attachment.getAttachmentType() == 26 && attachment.getAtt_voice() != null) {//语音
                                        if (com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2()) &&
                                                com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                                            final UploadAttachment uploadAttachment = toUploadAttachment(ShowNoteFragmentNew.this,attachment);
                                            accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    forwardUploadedAttachment(ShowNoteFragmentNew.this,uploadAttachment);
                                                }
                                            });
                                        }
                                    }
                                }
                                accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getPresenter(ShowNoteFragmentNew.this).loadLiveStatuses(attachments);
                                        forwardAids(ShowNoteFragmentNew.this,aids.toString());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            });
            if (htmlEditor != null && webView != null && webView.getScale() != 0) {
                htmlEditor.lazyImg(0, (int) (recyclerView.getMeasuredHeight() / webView.getScale()));
            }
        }
    }


    public final String appendQueryParams(String url) {
        try {
            if (com.gartetor.util.StringUtils3.isEmpty(url)) {
                return url;
            }
            StringBuilder stringBuilder = new StringBuilder(url);
            if (CommonUtils2.isNotBlank(url) && CommonUtils2.isNotBlank(analysisExt)) {
                if (url.contains("?")) {
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterators = jsonObject.keys();
                    while (iterators.hasNext()) {
                        String key = (String) iterators.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            stringBuilder.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                } else {
                    stringBuilder.append("?");
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterators = jsonObject.keys();
                    while (iterators.hasNext()) {
                        String key = (String) iterators.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            stringBuilder.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public final void resetNoteState() {
        loadCount = 0;
        lastLoadTime = 0;
        hasMoreReplies = true;
        courseTitle = "";
        pendingCount = 0;
        pageCount = 0;
        topicReplies.clear();
        commentCount = 0;
        pageSize = 0;
        loadCooperateReplies();
        detailAdapter.setEnable(true);
        bottomLayout.setVisibility(View.GONE);
        detailAdapter.setFooterVisibility(View.GONE);
        if (detailAdapter != null) detailAdapter.notifyDataSetChanged();
    }
    public String presetContent;
    public View replyBar;
    public ImageView replyImageIcon;
    public boolean castScreenBound;
    public boolean hasVideoAttachment;
    public String noteUuid;
    public Handler uiHandler;
    public List<Parcelable> listItems;
    public String draftContent;
    public int lastPage;
    public boolean keepLoadingVisible = false;
    public String lastValue = "";
    public int castScreenState = -1;

    public final void bindScreenCastListener() {
        try {
            ClassCastScreenManager onlineScreenCastManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onRelease() {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    if (ShowNoteFragmentNew.getSourceType(ShowNoteFragmentNew.this) == CommonConstants.SOURCE_LESSON_PLAN) {
                        onlineScreenCastManager.sendTeachingPlan(
                                "" + ShowNoteFragmentNew.accessGetLessonPlan(ShowNoteFragmentNew.this).getId(), -1, 2);
                    } else {
                        onlineScreenCastManager.sendDirectionByUuid(
                                ShowNoteFragmentNew.getNoteUuid(ShowNoteFragmentNew.this), -1, 2);
                    }
                }

                @Override
                public void onLaserSelected(int i) {
                    if (i == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int i) {
                    if (i == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onDownSelected(int i) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    if (ShowNoteFragmentNew.getSourceType(ShowNoteFragmentNew.this) == CommonConstants.SOURCE_LESSON_PLAN) {
                        onlineScreenCastManager.sendTeachingPlan(
                                "" + ShowNoteFragmentNew.accessGetLessonPlan(ShowNoteFragmentNew.this).getId(), 0, i);
                    } else {
                        onlineScreenCastManager.sendDirectionByUuid(
                                ShowNoteFragmentNew.getNoteUuid(ShowNoteFragmentNew.this), 0, i);
                    }
                }

                @Override
                public void onUpSelected(int i) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    if (ShowNoteFragmentNew.getSourceType(ShowNoteFragmentNew.this) == CommonConstants.SOURCE_LESSON_PLAN) {
                        onlineScreenCastManager.sendTeachingPlan(
                                "" + ShowNoteFragmentNew.accessGetLessonPlan(ShowNoteFragmentNew.this).getId(), 1, i);
                    } else {
                        onlineScreenCastManager.sendDirectionByUuid(
                                ShowNoteFragmentNew.getNoteUuid(ShowNoteFragmentNew.this), 1, i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Intent getResultIntent() {
        return replyIntent;
    }

    public final void applyReplyDraftHint() {
        String key = "note_" + noteId;
        Map<String, String> result = draftDao.findReply(key);
        if (result != null) {
            String hint = result.get("replyContent");
            if (StringUtils3.isEmpty(hint)) {
                if (!StringUtils3.isEmpty(searchKeyword)) {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
            } else {
                Spannable spannable = SmileUtils.getSmiledTextByIconSize(getContext(), hint, 20);
                replyInput.setHint(spannable);
            }

            String imagesJson = result.get("images");
            int imageCount = 0;
            if (!StringUtils3.isBlank(imagesJson)) {
                // 先按相册条目列表解析，失败时再按字符串列表解析
                try {
                    ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(imagesJson,
                            new TypeToken<ArrayList<AlbumItem>>() {
                            }.getType());
                    if (list != null && !list.isEmpty()) {
                        for (AlbumItem item : list) {
                            if (item == null) {
                                continue;
                            }
                            imageCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> list = (List<String>) GsonHolder.gson().fromJson(imagesJson,
                                new TypeToken<List<String>>() {
                                }.getType());
                        if (list != null && !list.isEmpty()) {
                            for (String item : list) {
                                if (StringUtils3.isBlank(item)) {
                                    continue;
                                }
                                imageCount++;
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
            if (imageCount > 0) {
                imageCountView.setText("" + imageCount);
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            if (!StringUtils3.isEmpty(searchKeyword)) {
                replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
            } else {
                replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
            }
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    public final void relayoutOnGlobalLayout() {
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ShowNoteFragmentNew.getContentView(ShowNoteFragmentNew.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    ShowNoteFragmentNew.this.updateShareButton(false);
                }

            });

        }
    }

    @Override
    public void insertLink(int mSec, String cid, String name) {
        if (!StringUtils3.isEmpty(name)) {
            if (noteInfo != null) {
                Attachment attachment = AttachmentParser.parseAttachment(name);
                CoursePlayerWithNoteActivity.launch(getActivity(), attachment, mSec, cid, noteInfo.getCid());
            }
        }
    }

    @Override
    public void onComment(String type) {
        if (htmlEditor != null) {
            String key = chapterId = generateRandomCode();
            htmlEditor.addPartCommentStart(key, type, new IdentifiedBase() {

                @Override
                public void process(String result) {
                    if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.this.getContext())) {
                        return;
                    }
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            final String posInfoStr = jsonObject.optString("posInfo");
                            final String contnet = jsonObject.getString("content");
                            if (!StringUtils3.isEmpty(posInfoStr)) {
                                ShowNoteFragmentNew.getUiHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        ShowNoteFragmentNew snfn = ShowNoteFragmentNew.this;
                                        ShowNoteFragmentNew.submitReply(snfn, 0, -1, true,
                                                ShowNoteFragmentNew.getChapterId(snfn), posInfoStr, contnet);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    /**
     * 刷新笔记草稿
     */
    public final void refreshNoteDraft(final int replyNum) {
        NoteApiCalls.getNoteInfo(activity, noteInfo.getNoteDraftCid(), 1, new Observer<Resource2<TMsg<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoteInfo>> tMsgApiResponse) {
                if (tMsgApiResponse.isLoading()) {
                    return;
                }
                if (tMsgApiResponse.isSuccess()) {
                    TMsg<NoteInfo> tMsg = tMsgApiResponse.data;
                    if (tMsg != null && tMsg.getResult() == 1 && tMsg.getMsg() != null) {
                        Note draft = tMsg.getMsg();
                        Note noteClone = ObjectSerializer.deepCopy(
                                ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                        if (draft.getEditorData() != null && !StringUtils3.isEmpty(draft.getEditorData().getContent())) {
                            noteClone.getEditorData().setContent(draft.getEditorData().getContent());
                            noteClone.setContent(draft.getContent());
                        }
                        NoteDraftDao.getInstance(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this)).saveNote(draft);
                    }
                }
                ShowNoteFragmentNew snfn = ShowNoteFragmentNew.this;
                ShowNoteFragmentNew.updateNoteInfo(snfn, replyNum, ShowNoteFragmentNew.getNoteInfo(snfn));
            }
        });
    }

    public final void startScreenCast(boolean start) {
        ClassCastScreenManager.getInstance().fetchStatus(getContext(), "", start, castScreenState, new ScreenCastCallback() {
            @Override
            public void onProgress(int state) {
                ShowNoteFragmentNew.handleCastScreenState(ShowNoteFragmentNew.this, state, start);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    /**
     * 切换回复的置顶状态
     */
    public final void toggleReplyTop(TopicReply topicReply) {
        if (noteInfo == null) {
            return;
        }
        NoteApiCalls.setReplyTop(getActivity(), topicReply.getTop() == 1 ? 0 : 1, topicReply.getUuid(), getNoteCid(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                        if (tDataApiResponse.isSuccess()) {
                            TData<String> tData = tDataApiResponse.data;
                            if (tData != null && tData.getResult() == 1) {
                                TopicReply reply = topicReply;
                                reply.setTop(1 - reply.getTop());
                                ShowNoteFragmentNew.sortReplies(ShowNoteFragmentNew.this);
                                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                                if (!StringUtils3.isEmpty(tData.getMsg())) {
                                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                            tData.getMsg()).show();
                                }
                            } else if (tData != null && tData.getResult() == 0 && !StringUtils3.isEmpty(tData.getErrorMsg())) {
                                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                        tData.getErrorMsg()).show();
                            }
                        } else if (tDataApiResponse.isError()) {
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                    ErrorMessages.getMessage(tDataApiResponse.throwable)).show();
                        }
                    }
                });
    }

    public final CooperateNoteReply findCooperateReply(long parentId) {
        Iterator<CooperateNoteReply> iterator = cooperateReplies.iterator();
        CooperateNoteReply reply;
        while (iterator.hasNext()) {
            reply = iterator.next();
            if (reply.getId() == parentId) {
                return reply;
            }
        }
        reply = null;
        return reply;
    }

    public final void loadNoteBody() {
        TimeLogger.logStepElapsed("openNote", "\u9875\u9762\u521d\u59cb\u5316\u7ed3\u675f");
        TimeLogger.logStep("openNote", "\u5f00\u59cb\u83b7\u53d6\u7b14\u8bb0\u6b63\u6587");
        logOpenNote("----------loadNoteBody()---------mNoteId===" + noteId);
        if (AccountManager.getInstance().isGuest()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        if (sourceType == CommonConstants.SOURCE_NO_BODY) {
            return;
        }
        if (!StringUtils3.isEmpty(presetContent)) {
            return;
        }
        if (!StringUtils3.isEmpty(draftContent)) {
            return;
        }
        if (StringUtils3.isEmpty(noteId) && StringUtils3.isEmpty(noteUuid)) {
            CxToast.makeText(activity, "").show();
            activity.finish();
            return;
        }
        if (!keepLoadingVisible) {
            loadingView.setVisibility(View.GONE);
        }
        LogFacade.createWriter().i("loadNoteBody", "-------start--1111--" + System.currentTimeMillis());
        loadNoteBody(0);
    }

    public final void openVideoAttachment() {
        List<Attachment> attList = noteInfo.getAttachment();
        if (attList == null || attList.isEmpty()) {
            return;
        }

        // 从后往前查找视频附件
        for (int i = attList.size(); i > 0; i--) {
            final Attachment att = attList.get(i - 1);
            if (att.getAttachmentType() == 51) {
                videoAttachment = att;

                // 延迟加载视频评论
                uiHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShowNoteFragmentNew snfn = ShowNoteFragmentNew.this;
                        snfn.loadCidIds(ShowNoteFragmentNew.getVideoAttachment(snfn).getCid());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);

                playNoteVideo(att);
                hasVideoAttachment = true;
                return;
            }
        }
    }

    public final void loadCooperateResource() {
        NoteApiCalls.getCooperateResource(getNoteCid())
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<CooperateResource>>>() {
                    @Override
                    public void onChanged(Resource2<TData<CooperateResource>> tDataApiResponse) {
                        if (tDataApiResponse.isLoading()) {
                            return;
                        }
                        if (tDataApiResponse.isSuccess()) {
                            TData<CooperateResource> tData = tDataApiResponse.data;
                            if (tData != null && tData.getResult() == 1) {
                                CooperateResource data = tData.getData();
                                if (data != null) {
                                    ShowNoteFragmentNew.setOpenInviteSign(ShowNoteFragmentNew.this, data.isOpenInviteSign());
                                }
                            }
                        }
                    }
                });
    }

    public final void loadCooperateReplies(String replyAnchor) {
        NoteApiCalls.listCommonReplies(getNoteCid(), "", lastValue, 20, 2, 1, "notepart", 720, lastPage)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TDataPageOffListNew<CooperateNoteReply>>>() {
                    @Override
                    public void onChanged(Resource2<TDataPageOffListNew<CooperateNoteReply>> tDataListApiResponse) {
                        if (tDataListApiResponse.isSuccess()) {
                            TDataPageOffListNew<CooperateNoteReply> result = tDataListApiResponse.data;
                            if (result != null && result.getData() != null && result.getResult() == 1) {
                                ShowNoteFragmentNew.getReplyManagerView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                                ShowNoteFragmentNew.this.getActivity().getWindow()
                                        .setStatusBarColor(Color.parseColor(""));
                                // 首页加载时才使用传入的定位
                                boolean isFirstPage = StringUtils3.isEmpty(
                                        ShowNoteFragmentNew.getLastValue(ShowNoteFragmentNew.this));
                                PagesOffset poff = result.getData().getPoff();
                                String emptyAnchor = "";
                                if (poff != null) {
                                    ShowNoteFragmentNew.setLastValue(ShowNoteFragmentNew.this,
                                            "" + result.getData().getPoff().getLastValue());
                                    ShowNoteFragmentNew.setLastPage(ShowNoteFragmentNew.this,
                                            result.getData().getPoff().getLastPage());
                                }
                                List replies = result.getData().getData();
                                if (replies != null) {
                                    ShowNoteFragmentNew.prepareReplies(ShowNoteFragmentNew.this, replies);
                                    ShowNoteFragmentNew.getReplyList(ShowNoteFragmentNew.this).addAll(replies);
                                    ShowNoteFragmentNew.updateReplyCount(ShowNoteFragmentNew.this);
                                    ShowNoteFragmentNew.showReplies(ShowNoteFragmentNew.this, replies, false,
                                            isFirstPage ? replyAnchor : emptyAnchor);
                                }
                            }
                        }
                    }
                });
    }
    public CooperateNoteReply cooperateNoteReply;
    public String replyDraft;
    public int currentPage;
	public com.elnoren.mobile.chat.manager.LiveStatusManager chatManager;
	public FlowerLoader flowerManager;
    public String name;
    public View contentLayout;

    /**
     * Does nothing when the web view is not created yet, so this is safe to call before the view
     * exists. isLocal is captured and passed on to rendering once the template finishes loading.
     */
    public final void setupWebViewClient(boolean isLocal) {
        WebView view = webView;
        if (view == null) {
            return;
        }
        view.setWebViewClient(new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogFacade.createWriter()
                        .i("console", "-------onPageFinished--------view.getProgress()===" + view.getProgress());
                // onPageFinished can fire before the page is fully loaded. Only a progress of 100
                // counts as the template being ready. Note data is pushed in only at that point,
                // and only when a non-blank note string is already cached; a blank one is skipped.
                if (view.getProgress() == 100) {
                    if (ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this) != null) {
                        ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this).getPreloadWebView().setPreloaded(true);
                    }
                    ShowNoteFragmentNew.this.logOpenNote("----------onPageFinished---------isLocal===" + isLocal
                            + "--------isPreload===" + ShowNoteFragmentNew.isPreload(ShowNoteFragmentNew.this));
                    TimeLogger.logStep("openNote", "html\u6a21\u677f\u52a0\u8f7d\u5b8c\u6210");
                    LogFacade.createWriter()
                            .i("console",
                            "-------onPageFinished--------noteStr===" + ShowNoteFragmentNew.getNoteStr(ShowNoteFragmentNew.this));
                    if (!StringUtils3.isBlank(ShowNoteFragmentNew.getNoteStr(ShowNoteFragmentNew.this))) {
                        ShowNoteFragmentNew fragment = ShowNoteFragmentNew.this;
                        ShowNoteFragmentNew.renderNoteData(fragment, isLocal, true, ShowNoteFragmentNew.isPreload(fragment),
                                ShowNoteFragmentNew.getNoteStr(ShowNoteFragmentNew.this));
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Release builds reject certificate errors by cancelling the load. Only debug and
                // beta builds continue past them.
                if (!AppInfo2.isDebugBuild() && !AppInfo2.isBetaBuild()) {
                    handler.cancel();
                } else {
                    handler.proceed();
                }
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Cached images are served first. Any request the cache does not answer falls
                // through to the default handling.
                WebResourceResponse response = WebImageCache.interceptImageRequest(ShowNoteFragmentNew.this, view, request);
                return response == null ? super.shouldInterceptRequest(view, request) : response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                String scheme = Uri.parse(url).getScheme();
                // Phone links are dialled here, and returning true stops the web view from trying
                // to load them.
                if (url.startsWith("tel:")) {
                    ShowNoteFragmentNew.this.dialPhone(url.substring("tel:".length()));
                    return true;
                }
                // Mail links and any scheme other than http, https or ftp are left to the default
                // handling. The three listed schemes always open in the separate web viewer and
                // never navigate inside this note view.
                if (url.startsWith("mailto:") || !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                        && !"ftp".equalsIgnoreCase(scheme)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                WebViewerLauncher.openUrl(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), url);
                return true;
            }
        });
    }

    @Override
    public boolean isReportEnabled() {
        // There is nothing to report until a note is loaded. After that, reporting is offered only
        // on notes whose creator puid differs from the current account's puid.
        if (noteInfo == null) {
            return false;
        }
        return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid());
    }

    @Override
    public void openUrl(String url) {
    }

    public final void requestInviteLink() {
        NoteApiCalls.getCooperateResourceByUser(getNoteCid(), AccountManager.getInstance().getAccount().getPuid())
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<CooperateResource>>>() {
            @Override
            public void onChanged(Resource2<TData<CooperateResource>> tDataApiResponse) {
                // Intermediate loading states are ignored. Every other outcome either copies the
                // link or shows the failure toast: a failed call, a result other than 1, and null
                // data all reach the toast.
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                if (tDataApiResponse.isSuccess()) {
                    TData<CooperateResource> resultData = tDataApiResponse.data;
                    if (resultData != null && resultData.getResult() == 1) {
                        CooperateResource data = resultData.getData();
                        if (data != null) {
                            // The link combines the cooperate cid with the invite sign returned by
                            // the server.
                            String inviteUrl = String.format("https://note.example/pc/cooperate/inviteCooperator?cid=%s&inviteSign=%s",
                                    ShowNoteFragmentNew.getCooperateCid(ShowNoteFragmentNew.this), data.getInviteSign());
                            ShowNoteFragmentNew.copyInviteLink(ShowNoteFragmentNew.this, inviteUrl);
                            return;
                        }
                    }
                }
                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                        com.elnoren.mobile.R.string.copy_fail_tip).show();
            }
        });
    }

    public final void initFlowerLoader() {
        // The loader is created and given its listener only once. Later calls reuse it, so the
        // listener is never registered twice.
        if (flowerManager == null) {
            (flowerManager = new FlowerLoader(activity, loaderManager))
                    .setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    if (ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this) != null) {
                        ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public final void initWebView() {
        // The configurator's defaults are applied first, and the settings below then override
        // them, so this order must stay. Mixed content mode 0 is
        // WebSettings.MIXED_CONTENT_ALWAYS_ALLOW.
        WebViewConfigurator configurator = new DefaultWebViewConfigurator();
        configurator.configure(webView, -1);
        WebSettings settings = configurator.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(0);
        MediaWebChromeClient chromeClient = new MediaWebChromeClient(getActivity());
        (webViewHeightController = new WebViewHeightController()).setWebChromeClient(chromeClient);
        webViewHeightController.bindViews(recyclerView, webView);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Returns the cid to load, falling back to the loaded note's cid when none was passed in.
     */
    public final String getNoteCid() {
        // A non-blank name wins over noteId. The loaded note's cid is used only when both are
        // blank and a note is loaded. For example, name " " with noteId "42" gives "42". If both
        // are blank and noteInfo is null, the blank value itself is returned.
        String cid;
        if (StringUtils3.isBlank(name)) {
            cid = noteId;
        } else {
            cid = name;
        }
        return noteInfo != null && StringUtils3.isBlank(cid) ? noteInfo.getCid() : cid;
    }

    public final void loadRecommendation() {
        NoteApiCalls.requestRecommendation(getActivity(), getNoteCid(), "NOTE", "XXT",
                new Observer<Resource2<RecommendResponse4Note>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendResponse4Note> tDataListApiResponse) {
                // Only a successful response whose status is true and whose data is present shows
                // recommendations. Failures and loading states leave the view unchanged, with no
                // toast.
                if (tDataListApiResponse.isSuccess()) {
                    RecommendResponse4Note response = tDataListApiResponse.data;
                    if (response != null && response.isStatus() && response.getData() != null) {
                        RecommendData4Note data = response.getData();
                        if (data != null) {
                            ShowNoteFragmentNew.accessSetRecommendData(ShowNoteFragmentNew.this, data);
                            ShowNoteFragmentNew.showRecommendation(ShowNoteFragmentNew.this);
                        }
                    }
                }
            }
        });
    }

    public final void shareNote() {
        if (noteInfo == null) {
            return;
        }

        SourceData data = new SourceData();
        data.setSourceType(9);
        Attachment a = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        data.setChatAttachment(a);
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    @Override
    public void insertImages(List<String> imgUrls, int type) {
    }

    @Override
    public void insertText(String text) {
    }

    /**
     * 加载网络
     *
     * @param version 笔记版本
     */
    public final void loadNoteBody(int version) {
        // Recommendations are fetched only for mark types 1 and 2, and only when the note is
        // editable.
        int markType = enterMarkType;
        if ((markType == 1 || markType == 2) && editable) {
            loadRecommendation();
        }
        // Content stays hidden until the response arrives. The loading view is hidden right away
        // only when comments are disabled.
        contentView.setVisibility(View.GONE);
        if (!commentEnabled) {
            loadingView.setVisibility(View.GONE);
        }

        LogFacade.createWriter().i("loadNoteBody", "-------start--222222--" + System.currentTimeMillis());
        // lastUrl is cleared on every body load.
        lastUrl = "";
        // This check uses isEmpty, unlike getNoteCid, so a name made only of whitespace is still
        // used as the id here.
        String noteIdNew = !StringUtils3.isEmpty(name) ? name : noteId;
        // The request passes 1080 together with the caller's version. The observer is bound to the
        // view lifecycle, so it stops once the view is destroyed.
        NoteApiCalls.getNoteVersion(noteIdNew, enterMarkType, 0, version, 1080, 1, 1).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(Resource2<TData<NoteInfo>> tDataApiResponse) {
                // Loading emissions return early. The steps below run only on a final success or
                // failure.
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                LogFacade.createWriter().i("loadNoteBody", "-------start--33333--" + System.currentTimeMillis());
                // The loading view is hidden and any pull-to-refresh in progress is ended before
                // the result is inspected, so both happen even when the load fails.
                ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                if (ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).getCurrentRefreshStatus()
                        == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).finishRefresh();
                }
                ShowNoteFragmentNew.setPreloading(ShowNoteFragmentNew.this, true);
                TData<NoteInfo> resultData = tDataApiResponse.data;
                if (resultData != null) {
                    // The response is rewrapped as a message carrying the current user and the
                    // note. Its JSON form is the string that is rendered and used for the title,
                    // and it is built even when the note is null.
                    TMsg<CooperateNote> msg = new TMsg<>();
                    msg.setResult(resultData.getResult());
                    msg.setErrorMsg(resultData.getErrorMsg());

                    CooperateNote cooperateNote = new CooperateNote();
                    cooperateNote.setCurrentUser(new UserInfo(AccountManager.getInstance().getAccount().getPuid(),
                            AccountManager.getInstance().getAccount().getName(),
                            AccountManager.getInstance().getAccount().getPic()));
                    cooperateNote.setNote(resultData.getData());
                    msg.setMsg(cooperateNote);
                    String noteStr = GsonHolder.gson().toJson(msg);
                    ShowNoteFragmentNew.setCooperateNoteMsg(ShowNoteFragmentNew.this, msg);
                    ShowNoteFragmentNew.setNoteTitle(ShowNoteFragmentNew.this, noteStr);
                    try {
                        // The success path requires result 1 and non-null note data. It returns
                        // after loadNoteData, so it never reaches the root view visibility check
                        // at the end.
                        if (resultData.getResult() == 1 && resultData.getData() != null) {
                            ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, resultData.getData());
                            if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                                NoteInfo info = ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this);
                                // Another user's unopened note, viewed under filter 3 without
                                // update permission and with no video seen, is only a private
                                // preview. The user is shown a toast, other screens are notified
                                // through the event bus, and the host activity closes.
                                if (ShowNoteFragmentNew.getCurrentFilter(ShowNoteFragmentNew.this) == 3
                                        && !StringUtils3.isEqual(info.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                                        && info.getOpenedState() == 0
                                        && info.getUserAuth() != null
                                        && info.getUserAuth().getOperationAuth() != null
                                        && info.getUserAuth().getOperationAuth().getUpdate() == 0
                                        && !ShowNoteFragmentNew.hasSeenVideo(ShowNoteFragmentNew.this)) {
                                    //私有预览
                                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                            com.elnoren.mobile.R.string.note_detail_private_preview_tip).show();
                                    EventBus.getDefault().post(new NoteHolder(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)));
                                    ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).finish();
                                    return;
                                }
                                // Category 3 notes also forward their state with forwardCdState.
                                if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCategory() == 3) {
                                    ShowNoteFragmentNew.forwardCdState(ShowNoteFragmentNew.this);
                                }
                                ShowNoteFragmentNew.forwardUpdateInfo(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this), noteStr);
                                ShowNoteFragmentNew.setNoteId(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getNotebookName());
                                ShowNoteFragmentNew.setSharePath(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterPuid());
                                ShowNoteFragmentNew.setShareUrl(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterId());
                                ShowNoteFragmentNew.setNoteUrl(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getNotebookCid());

                                if (ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                                    ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this)
                                            .setUserAuth(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getUserAuth());
                                }

                                ShowNoteFragmentNew.buildDescription(ShowNoteFragmentNew.this);
                                ShowNoteFragmentNew.forwardSetTopic(ShowNoteFragmentNew.this);
                            }
                            // The page is reset before loading note data, so reply paging starts
                            // again for the freshly loaded note.
                            ShowNoteFragmentNew.forwardResetPage(ShowNoteFragmentNew.this);
                            //加载笔记正文信息
                            ShowNoteFragmentNew.loadNoteData(ShowNoteFragmentNew.this, false, false, false, noteStr);
                            return;
                        } else {
                            // On failure the root view is shown, and "笔记正文加载失败了" is used when the
                            // server gives no error message.
                            ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                            String msgStr = resultData.getErrorMsg();
                            if (StringUtils3.isEmpty(msgStr)) {
                                msgStr = "笔记正文加载失败了";
                            }
                            String description = resultData.getMsg();
                            if (!StringUtils3.isBlank(description)) {
                                try {
                                    // The message field may hold JSON. A "deleted" value of 1
                                    // means the note is gone: a stub NoteInfo is created if
                                    // needed, its cid is set, other screens are notified, and the
                                    // activity finishes. If the JSON cannot be parsed, this step
                                    // is skipped and the plain error toast is shown.
                                    JSONObject jsonObject = new JSONObject(description);
                                    if (jsonObject.optInt("deleted", 0) == 1) {
                                        CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), msgStr).show();
                                        if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) == null) {
                                            ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, new NoteInfo());
                                        }
                                        ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)
                                                .setCid(ShowNoteFragmentNew.getNoteUrl2(ShowNoteFragmentNew.this));
                                        EventBus.getDefault().post(new NoteHolder(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)));
                                        ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).finish();
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), msgStr).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only after a failure or an exception. The root view is shown when
                    // the notebook cid is blank and hidden otherwise.
                    if (StringUtils3.isBlank(ShowNoteFragmentNew.getNotebookCid2(ShowNoteFragmentNew.this))) {
                        ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                    } else {
                        ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public float downRawY;
    public int pageIndex2;
    public String cachedText;
    public View contentView2;

    @Override
    public void playAudio(String audioUrl) {
    }

    @Override
    public void showError(String errorType) {
        ClassCastScreenManager id = ClassCastScreenManager.getInstance();
        if (sourceType == CommonConstants.TYPE_CLASS_CAST && id.getStatus() == 1) {
            if (StringUtils3.isEqual(errorType, "classBefore")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildTeachPlanNotice(0));
            } else if (StringUtils3.isEqual(errorType, "classCenter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildTeachPlanNotice(1));
            } else if (StringUtils3.isEqual(errorType, "classAfter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildTeachPlanNotice(2));
            }
        }
    }


    @Override
    public void stopRecording() {
    }

    @Override
    public void showToast(String audioPath) {
        handleIds(audioPath);
    }

    /**
     * The editor reports the ids of the part comments under the passage the user tapped (comma
     * separated): the part-comment list is loaded afresh and opened at the first of them.
     */
    public final void handleIds(String ids) {
        if (StringUtils3.isEmpty(ids)) {
            return;
        }
        lastValue = "";
        lastPage = 0;
        cooperateReplies.clear();
        cachedItems.clear();
        loadCooperateReplies(ids.split(",")[0].trim());
    }


    @Override
    public void updateImages(List<String> imagePathLists, int position, int[] editorRect) {
        this.showImageList(position, imagePathLists);
    }

    public final void evaluatePreview(String bodyJson, ValueCallback<String> callback) {
        JSONObject previewInfo = new JSONObject();
        try {
            previewInfo.put("", StringUtils3.isEmpty(name) ? noteId
                    : name);
            previewInfo.put("isPreview", true);
            if (noteInfo != null) {
                previewInfo.put("isCreator",
                        StringUtils3.isEqual(noteInfo.getCreaterPuid(),
                                AccountManager.getInstance().getAccount().getPuid()));
            }

            htmlEditor.getNoteDetailHandle(bodyJson, previewInfo.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //加载合作笔记
    public final void loadCooperateReplies() {
        if (sourceType == CommonConstants.TYPE_NO_COOPERATE_REPLY) {
            return;
        }
        this.detailAdapterHelper.setLoadMoreStatus(0);
        NoteApiCalls.listCommonReplies(getNoteCid(), "", courseTitle, 20,
                replyOrder.getOrders(), 0, "coopnote", 720, commentCount)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TDataPageOffListNew<CooperateNoteReply>>>() {
                    @Override
                    public void onChanged(Resource2<TDataPageOffListNew<CooperateNoteReply>> dataResource) {
                        if (dataResource.isSuccess()) {
                            TDataPageOffListNew<CooperateNoteReply> body = dataResource.data;
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreComplete();
                            ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                            ShowNoteFragmentNew.accessSetAllowComment(ShowNoteFragmentNew.this, false);
                            if (body != null && body.getData() != null && body.getResult() == 1) {
                                if(body.getData().getPoff()!=null){
                                    ShowNoteFragmentNew.accessSetCourseTitle(ShowNoteFragmentNew.this, "" + body.getData().getPoff().getLastValue());
                                    ShowNoteFragmentNew.setTotalCount(ShowNoteFragmentNew.this, body.getData().getPoff().getLastPage());
                                }
                                if (ShowNoteFragmentNew.accessGetReplyMode(ShowNoteFragmentNew.this) == CommonConstants.REPLY_MODE_LOCATE
                                        && ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this) != null
                                        && !ShowNoteFragmentNew.accessGetIsPartComment(ShowNoteFragmentNew.this)) {
                                    if (ShowNoteFragmentNew.getVideoIndex(ShowNoteFragmentNew.this) == 0) {
                                        ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).setFooterVisibility(View.GONE);
                                    } else {
                                        ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).setFooterVisibility(View.VISIBLE);
                                    }
                                }
                                List<CooperateNoteReply> replies = body.getData().getData();
                                if (replies != null) {
                                    if (ShowNoteFragmentNew.isRestoring(ShowNoteFragmentNew.this)) {
                                        ShowNoteFragmentNew.setRestoring(ShowNoteFragmentNew.this, false);
                                        ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).clear();
                                    }
                                    for (int existingIndex = 0; existingIndex < ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).size(); existingIndex++) {
                                        TopicReply topicReply = (TopicReply) ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).get(existingIndex);
                                        for (int i = 0; i < replies.size(); i++) {
                                            CooperateNoteReply cooperateNoteReply = replies.get(i);
                                            if (topicReply.getId() == cooperateNoteReply.getId()) {
                                                replies.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    List<TopicReply> topicReplies = new ArrayList<>();
                                    for (CooperateNoteReply reply : replies) {
                                        topicReplies.add(reply.converReply());
                                    }
                                    ShowNoteFragmentNew.forwardSetTopicReplies(ShowNoteFragmentNew.this, topicReplies);
                                    ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).addAll(topicReplies);
                                    if (ShowNoteFragmentNew.getTotalCount(ShowNoteFragmentNew.this) == 1) {
                                        ShowNoteFragmentNew.setRemainingCount(ShowNoteFragmentNew.this,
                                                ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).size());
                                        ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).setEnableLoadMore(false);
                                    }
                                }
                                ShowNoteFragmentNew.forwardFinishState(ShowNoteFragmentNew.this);
                                ShowNoteFragmentNew.this.refreshReplyList();
                            } else {
                                if (ShowNoteFragmentNew.isRestoring(ShowNoteFragmentNew.this)) {
                                    ShowNoteFragmentNew.setRestoring(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.forwardSetLocal(ShowNoteFragmentNew.this, false);
                                }
                                String errorMsg = body != null ? body.getErrorMsg() : "";
                                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), StringUtils3.isEmpty(errorMsg) ?
                                        "" : errorMsg).show();
                                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).setEnableLoadMore(false);
                                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreComplete();
                                ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreFail();
                            }
                            if (ShowNoteFragmentNew.isCommentEnabled(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                                if (ShowNoteFragmentNew.isPreloading(ShowNoteFragmentNew.this)
                                        && ShowNoteFragmentNew.isDirty(ShowNoteFragmentNew.this)) {
                                    ShowNoteFragmentNew.setCommentEnabled(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setPreloading(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, false);
                                    if (ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).getCurrentRefreshStatus()
                                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                        ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).finishRefresh();
                                    }
                                }
                            }
                            if (ShowNoteFragmentNew.accessGetLoadingMore(ShowNoteFragmentNew.this)) {
                                int position = ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).getItemCount()
                                        - ShowNoteFragmentNew.getPendingCount(ShowNoteFragmentNew.this);
                                if (position > 0) {
                                    ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollToPosition(position);
                                }
                                ShowNoteFragmentNew.accessSetLoadingMore(ShowNoteFragmentNew.this, false);
                            }
                        } else if (dataResource.isError()) {
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreComplete();
                            ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                            ShowNoteFragmentNew.accessSetAllowComment(ShowNoteFragmentNew.this, false);
                            String errorMsg = ErrorMessages.getMessage(dataResource.throwable);
                            errorMsg = StringUtils3.isEmpty(errorMsg) ? "" : errorMsg;
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), errorMsg).show();
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreComplete();
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreFail();

                            if (ShowNoteFragmentNew.isCommentEnabled(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                                if (ShowNoteFragmentNew.isPreloading(ShowNoteFragmentNew.this)
                                        && ShowNoteFragmentNew.isDirty(ShowNoteFragmentNew.this)) {
                                    ShowNoteFragmentNew.setCommentEnabled(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setPreloading(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, false);
                                    if (ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).getCurrentRefreshStatus()
                                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                        ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).finishRefresh();
                                    }
                                }
                            }
                            if (ShowNoteFragmentNew.accessGetLoadingMore(ShowNoteFragmentNew.this)) {
                                int position = ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).getItemCount()
                                        - ShowNoteFragmentNew.getPendingCount(ShowNoteFragmentNew.this);
                                if (position > 0) {
                                    ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollToPosition(position);
                                }
                                ShowNoteFragmentNew.accessSetLoadingMore(ShowNoteFragmentNew.this, false);
                            }
                        }
                    }
                });
    }

    public final void showShareDialog() {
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
                ShowNoteFragmentNew.onCloseEditor(ShowNoteFragmentNew.this);
            }
        });
        dialog.show();
    }

    public final void refreshNoteInfo(final int addLikesSuccessCount) {
        NoteApiCalls.getNoteByCategory(activity, 1080, getNoteCid(),
                noteInfo.getCategory(), new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> resource) {
                        if (resource.isSuccess()) {
                            TData<NoteInfo> response = resource.data;
                            if (response != null && response.getResult() == 1 && response.getData() != null) {
                                Note note = response.getData();
                                NoteInfo newNode = ObjectSerializer.deepCopy(
                                        ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                                if (note.getEditorData() != null && !StringUtils3.isBlank(note.getEditorData().getContent())) {
                                    newNode.getEditorData().setContent(note.getEditorData().getContent());
                                    newNode.setContent(note.getContent());
                                }
                                ShowNoteFragmentNew.updateNoteInfo(ShowNoteFragmentNew.this, addLikesSuccessCount, newNode);
                            } else {
                                String errorMsg = "";
                                if (response != null && !StringUtils3.isBlank(response.getErrorMsg())) {
                                    errorMsg = response.getErrorMsg();
                                }
                                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), errorMsg).show();
                            }
                        } else if (resource.isError()) {
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), "").show();
                        }
                    }
                });
    }


    public final void playNoteVideo(Attachment attachment) {
        AttNoteVideo noteVideo = attachment.getAtt_noteVideo();
        if (noteVideo == null) {
            return;
        }

        AttachmentVideoPlayer2 player = new AttachmentVideoPlayer2(getActivity());
        player.setListener(new AttachmentVideoPlayer2.VideoUrlListener() {
            @Override
            public void onUrlReady(String url, CloudObject object) {
                if (object == null) {
                    return;
                }
                object.setScreenshot(noteVideo.getCoverUrl());
                ShowNoteFragmentNew.getVideoView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                ShowNoteFragmentNew.getVideoView(ShowNoteFragmentNew.this)
                        .setVideoListener(ShowNoteFragmentNew.getVideoProgressListener(ShowNoteFragmentNew.this));
                ShowNoteFragmentNew.getVideoView(ShowNoteFragmentNew.this)
                        .setVideo(ShowNoteFragmentNew.this.getActivity(), object, noteVideo.getFileTitle());
            }

            @Override
            public void onError() {
            }
        });
        player.requestCloudMedia(getActivity(), noteVideo.getResid(), noteVideo.getObjectId2());
    }


    public final void loadReplyPosition() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        NoteApiCalls.getReplyPosition(AccountManager.getInstance().getAccount().getPuid(), getNoteCid(),
                lastLoadTime + "", "")
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<ReplyPosition>>>() {
                    @Override
                    public void onChanged(Resource2<TData<ReplyPosition>> tDataResource) {
                        if (tDataResource.isLoading()) {
                            return;
                        }
                        ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                        TData<ReplyPosition> data = tDataResource.data;
                        if (data != null && data.getResult() == 1 && data.getData() != null) {
                            ReplyPosition replyPosition = data.getData();
                            if (!ShowNoteFragmentNew.accessGetIsPartComment(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setSortType(ShowNoteFragmentNew.this, replyPosition.getRecord());
                                ShowNoteFragmentNew.accessSetScrollPosition(ShowNoteFragmentNew.this, replyPosition.getAllCount());
                                ShowNoteFragmentNew.accessSetCourseTitle(ShowNoteFragmentNew.this, replyPosition.getLastValue());
                                ShowNoteFragmentNew.setVideoIndex(ShowNoteFragmentNew.this, replyPosition.getHasPreviousReply());
                                ShowNoteFragmentNew.setSelectedPosition(ShowNoteFragmentNew.this, INITIAL_PAGE);
                            } else {
                                ShowNoteFragmentNew.setSearchKeyword(ShowNoteFragmentNew.this, replyPosition.getLastValue());
                                ShowNoteFragmentNew.setProgressIndex(ShowNoteFragmentNew.this, INITIAL_PAGE);
                            }
                            ShowNoteFragmentNew.forwardUpdateCount(ShowNoteFragmentNew.this);
                        } else if (data != null && data.getResult() == -1) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isDelete", true);
                            bundle.putLong("replyId", ShowNoteFragmentNew.getPartCommentId(ShowNoteFragmentNew.this));
                            bundle.putString("msgId", ShowNoteFragmentNew.getSid(ShowNoteFragmentNew.this));
                            ShowNoteFragmentNew.getReplyIntent(ShowNoteFragmentNew.this).putExtras(bundle);
                            String errMsg = data.getErrorMsg();
                            errMsg = StringUtils3.isEmpty(errMsg) ? "" : errMsg;
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), errMsg).show();
                            ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).onBackPressed();
                        } else {
                            ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                            ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v);
                                    ShowNoteFragmentNew.refreshReplies(ShowNoteFragmentNew.this);
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                            String errMsg = data != null ? data.getErrorMsg() : "";
                            errMsg = StringUtils3.isEmpty(errMsg) ? "" : errMsg;
                            ShowNoteFragmentNew.setSortType(ShowNoteFragmentNew.this, 0);
                            ShowNoteFragmentNew.forwardUpdateCount(ShowNoteFragmentNew.this);
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), errMsg).show();
                        }
                    }
                });
    }
    public boolean isEditable;
    public ShareMenu noteActionPopup;
    public NoteEditorMenu actionBar;
    public boolean isLoading2;
    public boolean firstLoad = true;
    public boolean firstResume = true;
    public long lastTime = -1L;

    @Override
    public void hideRecordBar() {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    public final void showActionPopup() {
        // Not shown while the comment part view is open
        if (this.commentPartView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.noteActionPopup = new ShareMenu(getContext());
        // An empty puid is passed when note info is not loaded, so the menu treats the user as not
        // the creator.
        this.noteActionPopup.setCreatorPuid(noteInfo == null ? "" : noteInfo.getCreaterPuid());
        this.noteActionPopup.setInviteSignEnabled(isEditable);
        this.noteActionPopup.setOnMenuItemClickListener(new ShareMenu.ShareMenuListener() {
            @Override
            public void onShare() {
                reloadNoteData(ShowNoteFragmentNew.this);
            }

            @Override
            public void onSave() {
                loadAllReplies(ShowNoteFragmentNew.this);
            }

            @Override
            public void onCooperate() {
                forwardPrepareState(ShowNoteFragmentNew.this);
            }

            @Override
            public void onPreview() {
                forwardResetState(ShowNoteFragmentNew.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onCheckedChanged(boolean checked) {
                forwardSetFlag(ShowNoteFragmentNew.this, checked);
            }
        });
        this.noteActionPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        // The popup is registered so the popup manager can dismiss it later.
        PopupManager.getInstance().register(noteActionPopup);
    }


    @Override
    public void insertHtml(String html) {
    }


    /**
     * Linear search by id; returns null when nothing matches. The list is synchronized per call,
     * but iteration is not locked.
     */
    public final NotePartReplyContent findPartReplyContent(String uuid) {
        for (NotePartReplyContent replyContent : partReplies) {
            if (StringUtils3.isEqual(replyContent.getId(), uuid)) {
                return replyContent;
            }
        }
        return null;
    }

    public final void openAddMemberPage() {
        Intent intent = new Intent(getContext(), AddCooperateNoteMemberActivity.class);
        intent.putExtra("noteCid", getNoteCid());
        intent.putExtra("createrPuid", noteInfo == null ? "" : noteInfo.getCreaterPuid());
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    @Override
    public void setTitle2(String infor) {
        // The raw string is kept as focusPosition; only its "status" field is read, and bad JSON
        // leaves status empty.
        this.focusPosition = infor;
        String status = "";
        if (!StringUtils3.isEmpty(infor)) {
            try {
                JSONObject jsonObject = new JSONObject(infor);
                status = jsonObject.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // -1 means no reply is targeted when the editor opens.
        openEditor(-1, status);
    }

    public final void observePreloadData() {
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // the observer is not leaked across view recreation.
        PreloadCache.getInstance().getPreloadLiveData(noteId).observe(getViewLifecycleOwner(), new Observer<PreloadData>() {
            @Override
            public void onChanged(@Nullable PreloadData preloadData) {
                // Stored first, so that later reads of the notebook cid and note info in this
                // callback see the new data.
                ShowNoteFragmentNew.setPreloadData(ShowNoteFragmentNew.this, preloadData);

                if (preloadData == null) {
                    ShowNoteFragmentNew.setNotebookCid(ShowNoteFragmentNew.this, null);
                } else {
                    ShowNoteFragmentNew.setNotebookCid(ShowNoteFragmentNew.this, preloadData.getResult());
                    if (preloadData.getNoteInfo() != null) {
                        ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, preloadData.getNoteInfo());
                    }

                }

                LogFacade.createWriter().info("console", "-------initYedtior--------111121");
                // The preview editor is only set up once the preloaded web view is ready and an
                // editor host exists; otherwise this step is skipped for this update.
                if (ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this).getPreloadWebView().isPreloaded() && ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this) != null) {
                    LogFacade.createWriter().info("console", "-------initYedtior--------11122222");
                    ShowNoteFragmentNew.accessSetPendingRefresh(ShowNoteFragmentNew.this, true);
                    boolean isCreator;
                    if (preloadData != null && preloadData.getNoteInfo() != null) {
                        ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, preloadData.getNoteInfo());
                        // Only the note's creator gets the creator flag; with no note info it is
                        // false.
                        isCreator = StringUtils3.isEqual(preloadData.getNoteInfo().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid());
                    } else {
                        isCreator = false;
                    }

                    // An empty notebook cid becomes "{}" so the editor always gets a JSON object.
                    ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this).initPreviewEditor(StringUtils3.isEmpty(ShowNoteFragmentNew.getNotebookCid2(ShowNoteFragmentNew.this)) ? "{}" : ShowNoteFragmentNew.getNotebookCid2(ShowNoteFragmentNew.this), ShowNoteFragmentNew.getCourseId(ShowNoteFragmentNew.this), isCreator);
                }
                // Page 0 is forced unless the note is known, has edit status 3, and belongs to the
                // current account.
                if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) == null || ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getEditStatus() != 3 || !StringUtils3.isEqual(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))
                    ShowNoteFragmentNew.forwardSetPage(ShowNoteFragmentNew.this, 0);

            }
        });
    }




    /**
     * Builds a shareable resource from the note; returns null when noteInfo is null.
     */
    public final Resource buildNoteResource(NoteInfo noteInfo) {
        if (noteInfo != null) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(noteInfo.getCreaterId());
            resNote.setCreaterName(noteInfo.getCreaterName());
            resNote.setCid(noteInfo.getCid());
            List<NoteImage> allImgs = noteInfo.getImgs();
            List<String> litImgs = new ArrayList<String>();
            if (allImgs != null)
                for (NoteImage noteImage : allImgs) {
                    litImgs.add(noteImage.getLitimg());
                }
            // At most five thumbnails are kept, e.g. 8 images give the first 5.
            if (litImgs.size() > 5) {
                resNote.setImgs(litImgs.subList(0, 5));
            } else {
                resNote.setImgs(litImgs);
            }
            String title = noteInfo.getNoteTitle(activity);
            // A blank title falls back to the "unnamed note" placeholder.
            title = StringUtils3.isBlank(title) ? "未命名笔记" : title;
            resNote.setTitle(title);
            resNote.setShareUrl(noteInfo.getShareUrl());
            resNote.setExtension(noteInfo.getExtension());
            Resource resource = new Resource();
            resource.setKey(noteInfo.getCid());
            resource.setCataid("100000021");
            String jsonStr = "";
            try {
                jsonStr = GsonHolder.gson().toJson(resNote);
            } catch (Exception ignored) {
            }
            resource.setContent(jsonStr);
            return resource;
        }
        return null;
    }

    public final void showScreenCastDialog() {
        final CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.close_ppt))
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardSetNoteFlag(ShowNoteFragmentNew.this, false);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    @Override
    public void startRecording() {
    }

    @Override
    public void onReplyCompleted(@Nullable Bundle extras) {
        // commitAllowingStateLoss lets the editor be removed even after the state was saved, when
        // a normal commit would throw.
        if (replyEditorFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(replyEditorFragment)
                    .commitAllowingStateLoss();
        }
        editorFrame.setVisibility(View.GONE);
        replyEditorFragment = null;
        editorContainer.setVisibility(View.GONE); // 隐藏编辑器区域


        // 恢复状态栏样式
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(
                    activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Color.WHITE, true);
        }
        if (AppConfig.REPLY_ENABLED)
            replyContainer.setVisibility(View.VISIBLE);
        else
            replyContainer.setVisibility(View.GONE);

        // A pending chapter part comment takes priority: it is finished with the returned reply's
        // uuid or cancelled, and the method returns before any note-reply handling.
        if (!StringUtils3.isEmpty(chapterId)) {
            if (extras != null) {
                boolean isPartComment = extras.getBoolean("isPartComment");
                CooperateNoteReply reply = extras.getParcelable("cooperateReply");
                if (isPartComment && reply != null) {
                    htmlEditor.addPartCommentEnd(chapterId, reply.getUuid());
                } else {
                    htmlEditor.canclePartComment(chapterId);
                }


            } else {
                htmlEditor.canclePartComment(chapterId);
            }


            // Reset so the next editor close is not treated as a chapter part comment.
            chapterId = "";
            currentReply = null;
            cooperateReply = null;

            return;
        }
        // Part-comment branch: the reply is merged into cooperateReplies only while the comment
        // part view is open; top-level replies (parent id -1) are skipped by the loop and never
        // added here.
        if (commentPartView.getVisibility() == View.VISIBLE) {
            if (extras != null && extras.getBoolean("isPartComment")) {
                CooperateNoteReply reply = extras.getParcelable("cooperateReply");
                if (reply != null) {
                    for (CooperateNoteReply parentReply : cooperateReplies) {
                        if (reply.getParent_id() == -1) {
                            continue;
                        }
                        // With currentReply set, the loop only searches the matching parent's
                        // second-level list and breaks; it does not insert the reply.
                        if (currentReply != null) {
                            if (reply.getParent_id() != parentReply.getId()) {
                                continue;
                            }
                            List<CooperateNoteReply> secondReplies = parentReply.getSecond_data();
                            if (secondReplies != null)
                                for (CooperateNoteReply secondReply : secondReplies) {
                                    if (StringUtils3.isEqual(secondReply.getUuid(), reply.getUuid())) {
                                        break;
                                    }
                                }
                        } else if (cooperateReply == null) {
                            cooperateReplies.add(reply);
                        } else {
                            List<CooperateNoteReply> secondReplies = parentReply.getSecond_data();
                            CooperateNoteReply target = parentReply;
                            // Finds the reply being answered: the parent itself when ids match,
                            // otherwise a second-level reply with the same id; parents that
                            // contain neither are skipped.
                            if (parentReply.getId() != cooperateReply.getId() && secondReplies != null) {
                                for (CooperateNoteReply secondReply : secondReplies) {
                                    if (secondReply.getId() == cooperateReply.getId()) {
                                        target = secondReply;
                                        break;
                                    }
                                }
                            }
                            if (target.getId() != cooperateReply.getId()) {
                                continue;
                            }
                            // The new reply always goes into the parent's second-level list, even
                            // when it answers a second-level reply, so threads stay two levels
                            // deep.
                            secondReplies = parentReply.getSecond_data();
                            if (secondReplies == null)
                                secondReplies = new ArrayList<>();
                            secondReplies.add(reply);
                            parentReply.setSecond_data(secondReplies);
                        }
                        // Stops after the first parent that was handled, so a reply is inserted at
                        // most once.
                        break;
                    }
                    // Called with the whole list after the loop, even when no parent matched, so
                    // the part-comment view is refreshed every time.
                    updatePartCooperateNoteReply(cooperateReplies, true, "");
                }
            }
            currentReply = null;
            cooperateReply = null;
            return;
        }
        if (extras != null) {
            //处理笔记回复,获取评论内容
            if (noteInfo == null) {
                return;
            }
            TopicReply reply = extras.getParcelable("reply");
            boolean isUpdate = false;
            // A cancelled editor returns no reply; the reply target is cleared so the next reply
            // goes to the top level.
            if (reply == null) {
                topicReply = null;
                return;
            }
            // Editing an existing reply: fields are copied into the object already in the list, so
            // no re-insert or count change is needed; an empty attachment list keeps the old
            // attachments.
            if (editingReply != null) {
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
                }
                // A set summaryUuid means a mailbox reply and picks the mailbox hint; this hint
                // choice is repeated on every exit path.
                if (!StringUtils3.isEmpty(summaryUuid)) {
                    //信箱回复
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
                isUpdate = true;
                editingReply = null;
                topicReply = null;
            }

            // New reply: topicReply set means it answers an existing reply, otherwise it is a new
            // top-level reply.
            if (!(isUpdate)) {
                if (topicReply != null) {
                    if (topicReply.getParent_id() < 0) {
                        topicReply.setExpend(true);
                    }
                    TopicReply foundParent = null;
                    TopicReply foundTarget = null;
                    // Labeled loop so a match inside a second-level list exits both loops at once.
                    loop:
                    for (TopicReply parentReply : topicReplies) {
                        List<TopicReply> secondReplies = parentReply.getSecond_data();
                        if (parentReply.getId() != topicReply.getId() && secondReplies != null) {
                            for (TopicReply secondReply : secondReplies) {
                                if (secondReply.getId() == topicReply.getId()) {
                                    parentReply.setExpend(true);
                                    foundParent = parentReply;
                                    foundTarget = secondReply;
                                    break loop;
                                }
                            }
                        } else if (parentReply.getId() == topicReply.getId()) {
                            foundParent = parentReply;
                            foundTarget = parentReply;
                            break;
                        }
                    }
                    // If the replied-to reply is no longer in topicReplies, the new reply is
                    // dropped from the local list.
                    if (foundParent != null) {
                        // Only a reply to a second-level reply records whom it answers; replies to
                        // a top-level reply carry no replyTo.
                        if (!foundTarget.equals(foundParent)) {
                            TopicReply replyTo = new TopicReply();
                            replyTo.setReplyToUid(topicReply.getCreater_id());
                            replyTo.setReplyToPuid(topicReply.getCreaterPuid());
                            replyTo.setReplyToName(topicReply.getCreater_name());
                            reply.setReplyTo(replyTo);
                        }
                        if (foundParent.getSecond_data() == null) {
                            foundParent.setSecond_data(new ArrayList<>());
                        }
                        foundParent.getSecond_data().add(reply);
                    }
                } else {
                    reply.setExpend(true);
                    reply.setParent_id(-1);
                    // Order 2 appends new top-level replies at the end; any other order puts them
                    // first.
                    if (replyOrder.getOrders() == 2) {
                        topicReplies.add(reply);
                    } else {
                        topicReplies.add(0, reply);
                    }
                }
                // Only top-level replies raise the counts; nested replies leave replyCount and the
                // note's reply count unchanged.
                if (topicReply == null) {
                    replyCount++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                sortReplies();
                fillNoteItems(false);
                topicReply = null;
                if (!StringUtils3.isEmpty(summaryUuid)) {
                    //信箱回复
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
                }
            }

            refreshReplyList();
        } else {
            if (!StringUtils3.isEmpty(summaryUuid)) {
                //信箱回复
                replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
            } else {
                replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
            }
            editingReply = null;
            topicReply = null;
        }
        updateReplyFooter();
        applyReplyDraftHint();
    }

    public final NoticeBody buildTeachPlanNotice(int currentTab) {
        TeachPlanBody.TeachPlanType changeTab = TeachPlanBody.TeachPlanType.CHANGE_TAB;
        TeachPlanBody teachPlanBody = new TeachPlanBody(changeTab,
                new TeachPlanBody.TeachPlanData(currentTab, lessonPlan.getId() + "", changeTab.name()));
        return new NoticeBody(NoticeBody.MsgType.TEACH_PLAN.ordinal(), teachPlanBody);
    }

    /**
     * "opt" 0 ends the teaching-plan cast; startScreenCast sends the same map with "opt" 1.
     */
    public final void sendStopCast() {
        //判断资源类型，发送对应的关闭广播
        if (sourceType == CommonConstants.TYPE_TEACHING_PLAN) {
            ClassCastScreenManager cassCastScreenManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", courseId);
            // classId is sent only when it is not blank; a blank classId is left out of the map.
            if (CommonUtils2.isNotBlank(classId)) {
                map.put("classId", classId);
            }
            map.put("teachingPlanId", teachPlanId);
            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
            map.put("opt", "0");
            cassCastScreenManager.sendMapData(map);
        }
    }

    public final void openMemberPage() {
        Intent intent = new Intent(getContext(), CooperateNoteMemberActivity.class);
        intent.putExtra("noteCid", getNoteCid());

        intent.putExtra("createrPuid", noteInfo == null ? "" : noteInfo.getCreaterPuid());

        startActivity(intent);
    }

    /**
     * Gathers attachment ids for lesson and teaching plans only; the callback may arrive off the
     * main thread.
     */
    public final void loadAttachmentAids() {

        if (sourceType == CommonConstants.TYPE_LESSON_PLAN || sourceType == CommonConstants.TYPE_TEACHING_PLAN) {
            if (htmlEditor != null) {
                htmlEditor.getAllAnnex(new IdentifiedBase() {
                    @Override
                    public void process(String annexJson) {
                        if (!StringUtils3.isEmpty(annexJson)) {
                            try {
                                List<Attachment> atts = AttachmentParser.parseAttachmentList(annexJson);
                                if (atts == null || atts.isEmpty()) {
                                    return;
                                }
                                final StringBuilder aids = new StringBuilder();
                                for (Attachment attachment : atts) {
                                    // Only type-15 attachments whose course has atype 41 are kept,
                                    // each id followed by a comma, e.g. "12,34,".
                                    if (attachment.getAttachmentType() == 15) {
                                        AttChatCourse course = attachment.getAtt_chat_course();
                                        if (course != null && course.getAtype() == 41) {
                                            aids.append(course.getAid() + "");
                                            aids.append(",");
                                        }
                                    }
                                }

                                // The result is posted to the handler so it reaches the fragment
                                // on the handler's thread.
                                accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        forwardAids(ShowNoteFragmentNew.this, aids.toString());
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }
    }

    public final void startScreenCast() {
        if (sourceType == CommonConstants.TYPE_TEACHING_PLAN) {
            // The listener is bound before the start message is sent, so no cast reply is missed.
            bindScreenCastListener();
            ClassCastScreenManager cassCastScreenManager = ClassCastScreenManager.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("courseId", courseId);
            if (CommonUtils2.isNotBlank(classId)) {
                map.put("classId", classId);
            }
            map.put("teachingPlanId", teachPlanId);
            map.put("uid", AccountManager.getInstance().getAccount().getPuid());
            map.put("opt", "1");
            cassCastScreenManager.sendMapData(map);
            screenCastController.updateScreenCastControl();
            KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
        }
    }

    public final void showDeletePopup() {
        this.actionBar = new NoteEditorMenu(getContext());
        this.actionBar.setOnMenuItemClickListener(new NoteEditorMenu.NoteEditorMenuListener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onSave() {
                loadAllReplies(ShowNoteFragmentNew.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDelete() {
                ShowNoteFragmentNew.this.showDeleteDialog2();
            }
        });
        // Button state is set before the popup is shown so the first frame is already right.
        updateActionButtons();
        actionBar.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(actionBar);
    }
    public TextView countView2;
    public TMsg<CooperateNote> cooperateNoteResult;
    public int floatX = -1;
    public int floatY = -1;
    public boolean firstVisible = true;

    @Override
    public void setProgress(int posY) {
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Runs only while the list can still scroll down and the web view exists;
                // otherwise the request is dropped.
                if (null != ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this)
                        && ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).canScrollVertically(2)
                        && null != ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this)) {
                    // posY is in page units; multiplying by the web view scale gives pixels, e.g.
                    // posY 100 at scale 2 gives y 200.
                    int y = (int) (posY * ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this).getScale());
                    // The header's parent top turns negative as the list scrolls, so -top is the
                    // content offset at the top of the viewport.
                    View header = (View) (ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this).getParent());
                    // Scrolls only when y falls outside the visible band [-top, -top + height];
                    // with top -50 and height 400 the band is 50..450.
                    if (y < -header.getTop()
                            || y > -header.getTop() + ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getHeight()) {
                        // Centres the target: y 1000, top -50, height 400 gives 1000 - 50 - 200 =
                        // 750 pixels of scroll.
                        int scrollY = y + header.getTop();
                        scrollY -= ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getHeight() / 2;
                        ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollBy(0, scrollY);
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void openAttachment(Attachment attachment, int posY) {
        // Ignores taps within 500 ms of the last click, while a refresh is running, or within 1 s
        // of the last refresh, so a pull gesture does not also open a popup.
        if (System.currentTimeMillis() - lastClickTime >= 500L
                && refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.IDLE
                && System.currentTimeMillis() - refreshLayout.getLastRefreshTime() >= 1000L) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                return;
            }
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    int y = (int) (ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this).getScale() * posY);
                    int[] location = new int[2];
                    ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this).getLocationOnScreen(location);
                    // Converts the page offset to a screen Y and lifts the popup 40 dp above the
                    // tapped point; the result is clamped to 0 at the top of the screen.
                    int posY2 = (int) (y + location[1]
                            - DimensionUtils.dpToPx(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), 40.0F));
                    if (posY2 < 0) {
                        posY2 = 0;
                    }
                    // The cached live status is copied onto the course info before the popup is
                    // built, so the popup shows the current state.
                    LiveStatus liveStatus = ShowNoteFragmentNew.this.getLiveStatus(attachment);
                    if (liveStatus != null) {
                        AttChatCourse attachmentInfo = attachment.getAtt_chat_course();
                        if (attachmentInfo != null) {
                            attachmentInfo.setLiveStatus(liveStatus);
                        }
                    }
                    ShowNoteFragmentNew.accessSetPopupWindow(ShowNoteFragmentNew.this,
                            AttachmentShareHelper.showAttachmentPopup(ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this),
                                    attachment, posY2, ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                    ShowNoteFragmentNew.this.isReportEnabled()));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * 加载 PPT 活动数据
     */
    public final void loadPptActiveData(String aids) {
        if (StringUtils3.isEmpty(aids)) {
            return;
        }
        PptActiveNumHelper.observePptActiveNum(activity, aids, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                // Failed responses are ignored, and so are results that arrive after the host
                // activity has been destroyed.
                if (!apiResponse.isSuccess()) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this))) {
                    return;
                }
                TData<String> data = apiResponse.data;
                // Only a result code of 1 with a non-empty body is parsed; missing pptActiveData
                // leaves the editor untouched.
                if (data != null && data.getResult() == 1) {
                    String result = data.getData();
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            JSONObject returnObj = new JSONObject(result);
                            JSONArray pptActiveData = returnObj.optJSONArray("pptActiveData");
                            if (pptActiveData != null) {
                                // The update to the editor is delayed by 500 ms and re-checks that
                                // the editor is still present when it runs.
                                ShowNoteFragmentNew.accessGetHandler(ShowNoteFragmentNew.this).postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        if (ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this) != null) {
                                            ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this)
                                                    .changeCourseActivityNumbers(pptActiveData.toString());
                                        }
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 500L);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void loadCidIds(String cid) {
        if (htmlEditor != null) {
            htmlEditor.getAllmarkTimeString(cid, new IdentifiedBase() {
                @Override
                public void process(String json) {
                    if (!StringUtils3.isEmpty(json)) {
                        try {
                            // The editor returns a JSON array of longs; each value is appended to
                            // the progress marks, and malformed JSON is silently ignored.
                            long[] times = GsonHolder.gson().fromJson(json, long[].class);
                            if (times != null && times.length > 0) {
                                for (long value : times) {
                                    ShowNoteFragmentNew.getProgressMarks(ShowNoteFragmentNew.this).add(Long.valueOf(value));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * 删除无回收站协作日志
     */
    public void showDeleteDialog2() {
        String msg = getString(com.elnoren.mobile.R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).addMessage(msg)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowNoteFragmentNew.onNoteRefresh(ShowNoteFragmentNew.this);
                    }
                }).show();
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return attachmentManager.getLiveStatus(attachment.getCid());
    }

    /**
     * Returns the position of the reply with this id in the cached list, or -1 if no reply
     * matches.
     */
    public final int indexOfReply(long replyId) {
        int found = -1;
        for (int i = 0; i < cachedItems.size(); i++) {
            Parcelable item = cachedItems.get(i);
            if (item instanceof CooperateNoteReply) {
                if (((CooperateNoteReply) item).getId() == replyId) {
                    found = i;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 转发协作日志
     */
    public final void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        Gson gson = new Gson();
        String attStr = gson.toJson(attachment);
        ScheduleHelper.createSchedule(activity, 1, attStr);
    }

    /**
     * 显示语音播放悬浮窗
     */
    public void showVoicePlayView() {
        // Any window already shown is removed first, so repeated calls never stack a second
        // floating view in the window manager.
        removeVoicePlayView();
        if (voicePlayView == null) {
            voicePlayView = new NoteVoicePlayView(getContext());
        }
        voicePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShowNoteFragmentNew.this.removeVoicePlayView();
                ShowNoteFragmentNew.openAudioPlayer(ShowNoteFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowLayoutParams = params;
        params.type = 2038;
        if (Build.VERSION.SDK_INT < 26) {
            params.type = 2002;
        }
        params.format = 1;
        // Flags 40 combine not-focusable (8) and not-touch-modal (32), so the floating button
        // never takes key focus and touches outside it still reach the screen below.
        params.flags = 40;
        // Gravity 85 is bottom plus right, so x and y below are offsets measured from the
        // bottom-right corner.
        params.gravity = 85;
        floatX = (int) DimensionUtils.dpToPx(getContext(), 19.0F);
        floatY = (int) DimensionUtils.dpToPx(getContext(), 83.0F);
        windowLayoutParams.x = floatX;
        windowLayoutParams.y = floatY;
        windowLayoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 60.0F);
        windowLayoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 60.0F);
        voicePlayView.setWindowManagerParams(windowLayoutParams);
        // The same params object is handed to the view beforehand so that drag handling inside it
        // can move this window.
        windowManager.addView(voicePlayView, windowLayoutParams);
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        Note note = noteInfo;
        // Status is loaded only when the note and its editor data exist, since their id is passed
        // as the source key.
        if (note != null && note.getEditorData() != null) {
            // Type 29 loads status through the chat attachment manager and type 26 through the
            // attachment status manager; other types are ignored.
            if (attachment.getAttachmentType() == 29) {
                ChatAttachmentManager.getInstance(activity)
                        .addVideoAttachment(attachment, noteInfo.getEditorData().getId(), CommonConstants.NOTE_SOURCE);
            } else if (attachment.getAttachmentType() == 26) {
                VoiceUploadManager.getInstance(activity)
                        .addVoiceAttachment(attachment, noteInfo.getEditorData().getId(), CommonConstants.NOTE_SOURCE);
            }
        }
    }

    @Override
    public void setCursorPosition(int first, int last) {
    }

    /**
     * 查找段落评论受影响的段落评论内容所在的位置
     */
    public final int indexOfPartReply(String sid2) {
        int found = 0;
        for (int i = 0; i < cachedItems.size(); i++) {
            Parcelable item = cachedItems.get(i);
            if (item instanceof NotePartReplyContent) {
                if (StringUtils3.isEqual(((NotePartReplyContent) item).getId(), sid2)) {
                    found = i;
                    break;
                }
            }
        }
        return found;
    }

    public final void fetchNoteDetail() {
        if (noteInfo == null) {
            return;
        }
        String noteId = getNoteCid();
        NoteRemoteApi.removeNotes(activity, noteId, this::onRestoreNoteResult);
    }

    public void openNoteImageViewer(int selected, NoteImage noteImage) {
        if (noteInfo == null) {
            return;
        }
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(noteInfo);

        List<NoteImage> imgUrlListOld = contentItems.getNoteImages();
        ArrayList<TopicImage> imgUrlList = new ArrayList<>();
        int position2 = 0;
        // Every image is renumbered by its index, and the one matching the tapped image becomes
        // the default selection.
        for (int i = 0; i < imgUrlListOld.size(); i++) {
            NoteImage noteImageOld = imgUrlListOld.get(i);
            noteImageOld.setPosition(i);
            final String local_path = noteImage.getLocalPath();
            final String path = noteImageOld.getLocalPath();
            // Matching uses the local path when the tapped image has one, and the image URL
            // otherwise.
            if (!TextUtils.isEmpty(local_path)) {
                if (!TextUtils.isEmpty(path) && local_path.equals(path)) {
                    position2 = i;
                }
            } else {
                final String imgUrl = noteImage.getImgUrl();
                final String localPath = noteImageOld.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(localPath) && imgUrl.equals(localPath)) {
                    position2 = i;
                }
            }

            TopicImage image = new TopicImage();
            image.setImgUrl(noteImageOld.getImgUrl());

            File localFile = null;
            if (!TextUtils.isEmpty(path)) {
                localFile = new File(path);
            }
            // A local path is passed on only if the file still exists, so the viewer falls back to
            // the URL for deleted files.
            boolean localFileExists = localFile != null && localFile.exists();
            if (localFileExists) {
                image.setLocalPath(path);
            } else {
                image.setLocalPath(null);
            }
            image.setUploadOriginal(noteImageOld.isUploadOriginal());
            image.setCode(noteImageOld.getCode());
            image.setPosition(i);
            imgUrlList.add(image);
        }

        applyPreviewConfig(imgUrlList);
        TopicImageViewerActivity.openFromContext(getContext(),
                imgUrlList,
                selected >= 0 ? selected : position2,
                true);
    }

    /**
     * 统计一级回复的数量
     */
    public final int countTopLevelReplies() {
        int count = 0;
        if (cachedItems != null) {
            for (Parcelable item : cachedItems) {
                // Only replies whose parent id is -1 are top-level; nested replies are not
                // counted.
                if (item instanceof CooperateNoteReply && ((CooperateNoteReply) item).getParent_id() == -1L) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 对回复进行回复
     */
    public final void replyToReply(CooperateNoteReply cooperateNoteReply) {
        // Position -1 marks a reply that was not started from a specific list row.
        replyWithPosition(cooperateNoteReply, -1);
    }

    /**
     * 监听图片点击，跳转全屏观看图片
     */
    public final void showOpenImages(int position, ArrayList<OpenImage> imgList) {
        if (imgList == null) {
            return;
        }
        // The list is kept so the result of the image viewer can be related to these images.
        openImages = imgList;
        List<TopicImage> imgUrlList = new ArrayList<>();
        // Empty entries are skipped, but the position still uses the original index i, so indices
        // can have gaps.
        for (int i = 0; i < openImages.size(); i++) {
            String value = openImages.get(i).getUrl();
            if (!StringUtils3.isEmpty(value)) {
                TopicImage cachedImage = null;
                if (value.startsWith("http")) {
                    if (value.contains("images.example")) {
                        // 去掉缩略图尺寸后缀，换成原图地址
                        value = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*")
                                .matcher(value)
                                .replaceFirst("origin");
                        NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                        cachedImage = imageDao.getByUrl(value);
                    }

                    // When the local store has no record for the URL, a bare image holding only
                    // the URL is used.
                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        cachedImage.setImgUrl(value);
                    }
                } else {
                    if (value.startsWith("file://")) {
                        value = value.replaceFirst("file://", "");
                    }
                    NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                    cachedImage = imageDao.getByLocalPath(value);
                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        // Values that are neither http nor absolute paths are kept as URLs.
                        if (value.startsWith("/")) {
                            cachedImage.setLocalPath(value);
                        } else {
                            cachedImage.setImgUrl(value);
                        }
                    }

                }

                TopicImage image = new TopicImage();
                image.setImgUrl(cachedImage.getImgUrl());

                final String local_path = cachedImage.getLocalPath();

                File localFile = null;
                if (!TextUtils.isEmpty(local_path)) {
                    localFile = new File(local_path);
                }
                boolean localFileExists = localFile != null && localFile.exists();
                if (localFileExists) {
                    image.setLocalPath(local_path);
                } else {
                    image.setLocalPath(null);
                }
                image.setUploadOriginal(cachedImage.isUploadOriginal());
                image.setCode(cachedImage.getCode());
                image.setPosition(i);

                imgUrlList.add(image);
            }
        }
        applyPreviewConfig(imgUrlList);
        // Request code 65315 identifies the result of this viewer when it returns.
        TopicImageViewerActivity.openFromFragment(this, imgUrlList, position, true, 65315);
    }

    /**
     * 举报
     */
    @Override
    public void onReport() {
        if (noteInfo == null) {
            return;
        }
        openReportPage("note", 0L, getNoteCid());
    }

    @Override
    public boolean canRefresh(NoteDetailRefreshLayout refreshLayout) {
        // Pull-to-refresh is always disabled for this page.
        return false;
    }

    @Override
    public void insertVideo(String videoPath) {
        WebViewerLauncher.openUrl(activity, videoPath);
    }

    /**
     * 同一年内的时间省略年份
     */
    public final String formatReplyTime(long timeStamp) {
        SimpleDateFormat formatter = null;
        // Compares only the four-digit year of now and of the timestamp in the default time zone;
        // e.g. a reply from this year shows "03-05 14:20", an older one "2020-03-05 14:20".
        if (new SimpleDateFormat("yyyy").format(new Date()).toString().equals(new SimpleDateFormat("yyyy").format(new Date(timeStamp)).toString())) {
            formatter = new SimpleDateFormat("MM-dd HH:mm");
            Date date = new Date(timeStamp);
            return formatter.format(date.getTime()).toString();
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(timeStamp);
            return formatter.format(date.getTime()).toString();
        }
    }

    /**
     * 对列表中的某条回复进行回复
     */
    public final void replyWithPosition(CooperateNoteReply cooperateNoteReply, int position) {
        this.cooperateReply = cooperateNoteReply;
        replyInput.setHint(getString(com.elnoren.mobile.R.string.topic_review) + " " + cooperateNoteReply.getCreater_name());
        // Starting a reply leaves edit mode and drops the reply being edited, and any earlier
        // draft is cleared.
        if (isEditing) {
            setEditing(false);
            currentReply = null;
        }
        replyDraft = null;
        String partContent = "";
        String sid;
        // A nested reply takes its paragraph id from its parent; if the parent is no longer
        // cached, no paragraph text is quoted.
        if (cooperateNoteReply.getParent_id() != -1L) {
            CooperateNoteReply parentReply = findCooperateReply(cooperateNoteReply.getParent_id());
            if (parentReply != null) {
                sid = parentReply.getSid2();
            } else {
                sid = "";
            }
        } else {
            sid = cooperateNoteReply.getSid2();
        }
        // The quoted paragraph text stays empty unless a paragraph-comment item with this id is
        // found.
        if (!StringUtils3.isEmpty(sid)) {
            NotePartReplyContent partReplyContent = findPartReplyContent(sid);
            if (partReplyContent != null) {
                partContent = partReplyContent.getContent();
            }
        }
        openReplyEditor(0, position, true, partContent);
    }

    /**
     * 监听图片点击，跳转全屏观看图片
     */
    public void showImageList(int position, List<String> imgList) {
        // Cleared first because these images come from plain URLs, not from OpenImage objects.
        openImages = null;
        if (imgList == null) {
            return;
        }
        List<TopicImage> imgUrlList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            String value = imgList.get(i);
            if (!StringUtils3.isEmpty(value)) {
                TopicImage cachedImage = null;
                if (value.startsWith("http")) {
                    if (value.contains("images.example")) {
                        // 去掉缩略图尺寸后缀，换成原图地址
                        value = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*")
                                .matcher(value)
                                .replaceFirst("origin");
                        NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                        cachedImage = imageDao.getByUrl(value);
                    }

                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        cachedImage.setImgUrl(value);
                    }
                } else {
                    if (value.startsWith("file://")) {
                        value = value.replaceFirst("file://", "");
                    }
                    NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                    cachedImage = imageDao.getByLocalPath(value);
                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        if (value.startsWith("/")) {
                            cachedImage.setLocalPath(value);
                        } else {
                            cachedImage.setImgUrl(value);
                        }
                    }

                }

                TopicImage image = new TopicImage();
                image.setImgUrl(cachedImage.getImgUrl());

                final String local_path = cachedImage.getLocalPath();

                File localFile = null;
                if (!TextUtils.isEmpty(local_path)) {
                    localFile = new File(local_path);
                }
                boolean localFileExists = localFile != null && localFile.exists();
                if (localFileExists) {
                    image.setLocalPath(local_path);
                } else {
                    image.setLocalPath(null);
                }
                image.setUploadOriginal(cachedImage.isUploadOriginal());
                image.setCode(cachedImage.getCode());
                image.setPosition(i);

                imgUrlList.add(image);
            }
        }
        applyPreviewConfig(imgUrlList);
        TopicImageViewerActivity.openFromFragment(this, imgUrlList, position, true, 65315);
    }

    @Override
    public void playVideo(String videoInfo) {

    }

    public String receiveParams;
    public String ccList;
    public String recallState;
    public String planCid;

    public boolean isDetailHeaderAdded = false;

    public boolean showNoteDetail = false;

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
            onUploadProgress(cid, 0, 1, 0, totalSize);
        }
    }

    @Override
    public void onUploadPaused(UploadAttachment attachment) {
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
                    updateAttachment(attachment.getAttachment().getCid(), att, attachment.getAttachment());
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
    public void onTopicReplyClick(TopicReply reply) {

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
            noteHeadInfo.setCid(getNoteCid());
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
            noteHeadInfo1 = ObjectSerializer.deepCopy(noteHeadInfo);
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
        onUploadProgress(attachment.getCid(), progress, total, 1, total);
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
                        if (ShowNoteFragmentNew.accessGetReplyOrder(ShowNoteFragmentNew.this).getOrders() == 2) {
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

        NoteApiCalls.getRecommendSign("MOBILE", getNoteCid(), System.currentTimeMillis()).observe(getViewLifecycleOwner(), new Observer<Resource2<String>>() {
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
                                    ShowNoteFragmentNew.this.showVoicePlayView();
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
        ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(activity, params);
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

        UriFile.factory().getLoader().loadFile(getContext(), uri).observe(getViewLifecycleOwner(), new Observer<UriFile>() {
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
                    CallBackHub.getDalneTiaCallBack().addUploadAttachment(uploadAttachment);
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
            NoteApiCalls.getSignedResult(getNoteCid(), recommendNote.getStatId(), new Observer<Resource2<TData<String>>>() {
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
            onUploadProgress(cid, 0, 1, 2, totalSize);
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


    public String replyFragmentTag = "note_reply";

    public LiveStatusManager2 mAttachmentManager;

    public int replyPage;
    public boolean editing;
	public com.elnoren.mobile.note.dao.NoteBookDao noteDao2;
    public boolean pendingScroll = false;
    public long lastReportTime = -1L;


    @Override
    public void insertAttachment(String html, int y, String src, int position, String id) {
        // Debounce for taps on attachments inside the page. A tap is handled only when at least
        // 500 ms have passed since the last click, the refresh layout is idle, and at least 1000
        // ms have passed since the last refresh. This keeps a pull-to-refresh gesture from also
        // opening the popup.
        if (System.currentTimeMillis() - lastClickTime >= 500
                && refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.IDLE
                && System.currentTimeMillis() - refreshLayout.getLastRefreshTime() >= 1000) {

            // The y value comes in page coordinates. It is scaled by the web view zoom, shifted by
            // the view's top on screen, and then raised by 40 dp so the popup sits above the
            // tapped point. For example, y=200 at scale 2 gives 400. With the view top at 150 this
            // becomes 550, and minus 40 dp at density 3 (120 px) gives 430.
            int currentTop = (int) (y * webView.getScale());
            int[] location = new int[2];
            webView.getLocationOnScreen(location);
            final int popupTop = (int) (currentTop + location[1] - DimensionUtils.dpToPx(activity, 40));
            // Clamp to 0 so a point near the top of the screen cannot place the popup off screen.
            final int adjustedTop = popupTop < 0 ? 0 : popupTop;

            popupWindow = AttachmentShareHelper.showImagePopupWithReply(webView, html, src, adjustedTop, false, false, activity, new PlaybackCallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onStart() {
                    // The editor host may already be gone when the popup calls back, so it is
                    // checked before every use.
                    if (accessGetHtmlEditor(ShowNoteFragmentNew.this) != null) {
                        accessGetHtmlEditor(ShowNoteFragmentNew.this).getAllRange();
                    }
                }

                @Override
                public void onStop() {

                    ShowNoteFragmentNew.this.onComment("img");

                }

                @Override
                public void onResume() {
                }
            });
        }
    }

    @Override
    public void setRecording(boolean status) {
    }

    @Override
    public void onKeyboardHidden() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // 延迟检查，键盘已收起时关闭回复编辑框
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (getReplyEditorFragment(ShowNoteFragmentNew.this) != null && getReplyEditorFragment(ShowNoteFragmentNew.this).isVisible() && !isKeyboardVisible()) {
                    getReplyEditorFragment(ShowNoteFragmentNew.this).onBackPressed();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150);
    }

    public final void openVoiceAttachment(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_voice() == null) {
            return;
        }
        String path = attachment.getAttachment().getAtt_voice().getLocal_Path();
        if (StringUtils3.isEmpty(path)) return;
        File localFile = new File(path);
        // If the path is not an existing local file, it is treated as a URI string instead.
        Uri uri = localFile.exists() ? Uri.fromFile(localFile) : Uri.parse(path);

        UriFile.factory()
                .getLoader()
                .loadFile(getContext(), uri)
                .observe(getViewLifecycleOwner(), ufile -> {
                    // The upload starts only when the resolved URI is a real file. The observer is
                    // tied to the view lifecycle, so it stops when the view is destroyed.
                    if (ufile != null && ufile.isFile()) {
                        CallBackHub.getDalneTiaCallBack().addUploadAttachment(attachment);
                    }
                });
    }

    public final void openReplyEditor(int inputType, int position, boolean isPartComment, String notePartContent) {
        showReplyEditor(inputType, position, isPartComment, "", "", notePartContent);
    }

    public void onContentUpdated(String data, boolean interrupted) {
    }

    public final void reportRecommendedNotesViewed() {
        // Reports run only when a note is loaded and there are pending recommendations.
        if (noteInfo != null && !recommendNotes.isEmpty()) {
            if (AccountManager.getInstance().isLoginDisabled()) {
                StringBuilder statIds = new StringBuilder();
                for (int i = 0; i < recommendNotes.size(); i++) {
                    RecommendNote noteData = recommendNotes.get(i);
                    // An id is skipped when it already appears in the joined string, so each id is
                    // reported once.
                    if (statIds.toString().contains(noteData.getStatId())) {
                        continue;
                    }
                    if (i != 0) {
                        statIds.append(",");
                    }
                    statIds.append(noteData.getStatId());
                }
                // The list is cleared before the request, so the same batch is never reported
                // twice. The result of the request is ignored.
                recommendNotes.clear();
                NoteApiCalls.getSignedResults(getNoteCid(), statIds.toString(), new Observer<Resource2<TData<String>>>() {
                    public void onChanged(@Nullable Resource2<TData<String>> stringResource2) {
                    }
                });
            }
        }
    }


    /**
     * 点赞用户列表发生变化时， 动态刷新数据
     *
     * @param praiseCountEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(PraiseList praiseCountEvent) {
        if (!isAdded())
            return;

        if (noteInfo == null) return;
        List<PraiseUser> praiseUsers = praiseCountEvent.getUsers();
        String id = praiseCountEvent.getId();
        int praiseType = praiseCountEvent.getType();
        int praiseCount = praiseCountEvent.getTotalCount();
        // Only praise events of type 2 that belong to this note's cid update the header. Events
        // for other targets are ignored.
        if (praiseType == 2 && StringUtils3.isEqual(id, getNoteCid())) {
            noteInfo.setPraise_users(praiseUsers);
            noteInfo.setPraise_count(praiseCount);
            if (detailAdapter != null) {
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public void showDialog(String actionString, String jsToRun) {
        // The request is skipped when the activity is invalid, the fragment is not resumed, or
        // there is no network.
        if (ImageLoader2.isActivityDestroyed(activity)) return;
        if (!isResumed()) return;
        if (!CommonUtils2.isNetworkAvailable(activity)) return;
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // A failed request is only logged. The JavaScript still runs in onComplete.
                try {
                    HttpHelper.getText(actionString);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return null;
            }
        }).enqueueWithLifecycle(ShowNoteFragmentNew.this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // The JavaScript is run only if both the editor host and the web view still exist
                // after the background work.
                if (accessGetHtmlEditor(ShowNoteFragmentNew.this) != null
                        && accessGetWebView(ShowNoteFragmentNew.this) != null) {
                    accessGetHtmlEditor(ShowNoteFragmentNew.this).executeJs(jsToRun);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        if (replyEditorFragment != null) {
            replyEditorFragment.resetEditor();
        }
    }

    public final void openFriendValidation(String puid, boolean remove) {
        ValidateFriendActivity.startByPuid(activity, 65446, puid, remove);
    }

    /**
     * The bundle is read only when the editor fragment is first created. Later calls reuse the
     * existing fragment, and the new arguments are not applied to it.
     */
    public final void showReplyEditor(int inputType, int position, boolean isPartComment, String sid2, String posInfo, String notePartContent) {
        if (!AppConfig.replyEnabled)
            return;
        Bundle data = new Bundle();
        // Part comments and whole-note replies use different argument keys. The editor tells them
        // apart by "isPartComment".
        if (isPartComment) {
            data.putParcelable("parentCooperateReply", cooperateReply);
            data.putParcelable("editCooperateReply", currentReply);
            data.putString("posInfo", posInfo);
            data.putBoolean("isPartComment", true);
            data.putString("sid2", sid2);
            data.putString("notePartContent", notePartContent);
        } else {
            data.putParcelable("parentReply", topicReply);
            data.putParcelable("editReply", editingReply);
            data.putBoolean("isPartComment", false);
        }
        data.putString("noteCid", getNoteCid());
        data.putBoolean("isCooperate", true);
        data.putInt("resultImageWidth", 720);
        data.putInt("inputType", inputType);
        data.putInt("canChooseOriginalImg", 1);
        if (replyEditorFragment == null) {
            replyEditorFragment = NoteReplyEditorFragment.newInstance(data);
        }
        editorContainer.setVisibility(View.VISIBLE);
        if (AppLifecycleManager.getInstance().hasThemeColor()) {
            StatusBarUtils.tintStatusBar(activity.getWindow(), AppLifecycleManager.getInstance().getThemeColor(), Color.WHITE, true);
        } else {
            // Without a custom theme the status bar colour is set to Integer.MIN_VALUE with light
            // icons.
            StatusBarUtils.setColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);
        editorFrame.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the editor open even after the state has been saved. The
        // transaction may then be lost if the activity is recreated.
        getChildFragmentManager().beginTransaction()
                .replace(com.elnoren.mobile.R.id.fl_reply, replyEditorFragment, replyFragmentTag)
                .commitAllowingStateLoss();
        replyContainer.setVisibility(View.GONE);

        if (isPartComment) {
            if (position >= 0) {
                // Wait 300 ms so the editor has been laid out before scrolling to the target item.
                // A negative position means no scroll.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        accessGetCommentRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(position);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 300);
            }

        } else {
            if (position >= 0) {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // On first load the list position is shifted by one before scrolling.
                        if (isFirstLoad(ShowNoteFragmentNew.this)) {
                            getRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(position + 1);
                        } else {
                            getRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(position);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 300);
            }
        }
    }


    public final void openNoteWebPage() {
        WebViewerParams params = new WebViewerParams();
        if (StringUtils3.isEmpty(classId)) {
            params.setUrl(ApiUrls.scannerCoursePageUrl(courseId));
        } else {
            params.setUrl(ApiUrls.scannerClassPageUrl(classId));
        }

        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final synchronized void toggleReplyOrder() {
        detailAdapter.setEnable(false);
        orderActionView.setEnabled(false);
        // The order flips between 2 and 3. Any other value becomes 2.
        replyOrder.setOrders(replyOrder.getOrders() == 2 ? 3 : 2);
        detailAdapter.setReplyOrder(replyOrder.getOrders());
        // When every reply is already loaded (the loaded count plus the page start equals
        // replyCount), or only page 1 exists, the list is re-sorted locally. Otherwise paging
        // state is reset and replies are fetched again from the server. Items are disabled while
        // switching and re-enabled in both branches.
        if (topicReplies != null && !topicReplies.isEmpty() && (topicReplies.size() + getPageStart() == replyCount || replyPage == 1)) {
            detailAdapter.setEnable(true);
            orderActionView.setEnabled(true);
            removeReplyItems2();
            detailAdapter.notifyDataSetChanged();
        } else {
            topicReplies.clear();
            replyCount = 0;
            courseTitle = "";
            replyPage = 0;
            hasMoreReplies = true;
            commentCount = 0;
            detailAdapter.setEnable(true);
            orderActionView.setEnabled(true);
            loadCooperateReplies();
        }
    }

    @Override
    public void refreshEditor() {
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public void onKeyboardStateChanged(boolean state) {
    }


    public final void collectReplyAttachments(List<CooperateNoteReply> replies) {
        if (replies != null) {
            for (CooperateNoteReply reply : replies) {
                mAttachmentManager.updateLiveIdsFromAttachments(reply.getAttachment());
            }
        }
    }

    public final void showSimpleReplyEditor(int position, boolean isPartComment) {
        startCommentInput(0, position, isPartComment);
    }

    public final void shareNoteToNotebook(String noteBookCid, String noteBookTitle) {
        // The user counts as the note's creator if either the uid or the puid matches.
        if (noteInfo != null
                && (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            NoteBook noteBook = noteDao2.getByLocalId(noteBookCid);
            // The local notebook result page opens when the notebook is stored locally or no cid
            // is given. In the latter case the bundle carries a null notebook.
            if (noteBook != null || StringUtils3.isEmpty(noteBookCid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", noteBook);
                FragmentLauncher.startFragment(activity, NoteListResultFragment.class, bundle);
            } else {
                if (StringUtils3.isEmpty(noteBookCid)) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", noteBookCid);
                intent.putExtra("noteBookName", noteInfo != null ? noteBookTitle + "(" + noteInfo.getCreaterName() + ")" : noteBookTitle);
                startActivity(intent);
            }
        } else {
            if (StringUtils3.isEmpty(noteBookCid)) {
                return;
            }
            // Non-creators cannot open the notebook list when the note's opened state is 0.
            if (noteInfo != null
                    && noteInfo.getOpenedState() == 0) {
                return;
            }
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            intent.putExtra("noteBookName", noteInfo != null ? noteBookTitle + "(" + noteInfo.getCreaterName() + ")" : noteBookTitle);
            startActivity(intent);
        }
    }

    public final void captureImageForReply() {
        if (topicReply == null) {
            // A comment on the note allows up to 9 images. A reply to a comment allows up to 3.
            if (albumItems.size() >= 9) {
                CxToast.makeText(activity, "评论最多只能添加9张图片").show();
                return;
            }
        } else {
            if (albumItems.size() >= 3) {
                CxToast.makeText(activity, "回复评论最多只能添加3张图片").show();
                return;
            }
        }
        // The file is named by the current time in milliseconds, and its parent directory is
        // created on demand. The camera app writes the photo into this file.
        String filePath = ImageCropHelper.getImageCacheDir() + System.currentTimeMillis() + ".jpg";
        File file2 = new File(filePath);
        if (!file2.getParentFile().exists()) {
            file2.getParentFile().mkdirs();
        }
        // The authority must equal the application id plus ".appFileProvider", as declared for the
        // FileProvider. Otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getContext(), AppInfo2.getApplicationId() + ".appFileProvider", file2);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 65283);
    }

    @Override
    public void onUploadCanceled(UploadAttachment uploadAttachment) {
        if (noteInfo == null) {
            return;
        }
        if (noteInfo.getEditorData() == null) {
            return;
        }
        // Only a cancel for the attachment currently in the note editor resets progress.
        if (StringUtils3.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long total;
            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                total = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                total = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            } else {
                total = 0L;
            }
            // Progress is reset to 0. A zero total is passed as 1 so the progress ratio never
            // divides by zero.
            onUploadProgress(uploadAttachment, 0, (int) (total == 0 ? 1 : total));
        }

    }

    @Override
    public void setSelection2(int cursorPos, int windowHeight) {
    }

    /**
     * 刷新详情列表的各个item
     */
    public final void refreshDetailItems() {
        // Once the detail header has been added, the list is not rebuilt here.
        if (isDetailHeaderAdded)
            return;
        if (parcelableList != null && !parcelableList.isEmpty()) {
            //清除旧数据
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable item = parcelableList.get(i);
                if (item instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (item instanceof RecommendNote) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                } else if (item instanceof Banner) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteDetailHeader && ((NoteDetailHeader) item).getNumber() == 1) {
                    parcelableList.remove(i);
                }
            }
        }

        if (recommendData != null) {
            List<RecommendNote> recommendList = recommendData.getData();
            if (recommendData != null && recommendList != null && !recommendList.isEmpty()) {
                Banner banner = recommendData.getBanner();
                // A missing banner is replaced by an empty one, so the recommendation block always
                // starts with a banner item.
                if (banner == null)
                    banner = new Banner();
                parcelableList.add(banner);
                // The last recommendation is flagged as the end of the block.
                recommendList.get(recommendList.size() - 1).setEnd(true);
                parcelableList.addAll(recommendList);
            }

        }

        // This header uses number 1, the same one removed above, so repeated refreshes keep
        // exactly one such header.
        NoteDetailHeader header = new NoteDetailHeader(1);
        header.setmNote(noteInfo);
        parcelableList.add(header);

        appendReplies();
        if (detailAdapter != null)
            detailAdapter.notifyDataSetChanged();
    }

    public final void selectNoteBookToSave() {
        if (noteInfo == null) return;
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isSave", true);
        // Nothing opens if the note cannot be turned into an attachment.
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        if (attachment == null)
            return;
        // A copy of the note is kept alive in the DataHolder, and only its holder id travels in
        // the intent. The activity must be a LifecycleOwner.
        String noteId2 = DataHolder.create((LifecycleOwner) activity, NoteInfo.class).setValue(
                ObjectSerializer.deepCopy(noteInfo)).setSticky(true).getHolderId();

        args.putString("_data_holder_id_sel_person", noteId2);

        args.putParcelable("attachment", attachment);
        args.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_NOTE);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65289);
    }

    public final void openRewardUsers(int rewardUserCount) {
        // noteId is sent as the id, with category "9" and the creator id taken from the loaded
        // note.
        if (noteInfo == null) return;
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("id", noteId);
        intent.putExtra("rewardCount", rewardUserCount);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }
    public NoteDragHelper scrollBinder;
    public ActionView leftAction;
    public long replyId;
    public AppCompatTextView titleView;
    public boolean expandCooperateReplies;
    public View bottomBar;
    public TextView missionControlView;
    public LiveStatusManager2 attachmentHelper;
    public ImageView replyIcon;
    public boolean editorEnabled;
    public View draftHeaderView;
    public String courseTitle2;
    public String editorName;
    public RelativeLayout cachedItemsHolder;
    public boolean commentEnabled2 = false;
    /**
     * A screen-cast state change first stores the new state and then refreshes the cast views, so
     * the views always read the latest state.
     */
    public com.elnoren.study.screencast.ProgressListener castStateListener = new com.elnoren.study.screencast.ProgressListener() {
        @Override
        public void onTick(int state) {
            ShowNoteFragmentNew.accessSetScreenCastState(ShowNoteFragmentNew.this, state);
            ShowNoteFragmentNew.updateCastViews(ShowNoteFragmentNew.this);
        }
    };

    /**
     * Records the click, opens the recommended note without its own recommendations, and passes on
     * the current enterMarkType.
     */
    public final void openRecommendNote(RecommendNote recommendNote) {
        recordRecommendClick(recommendNote);
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", recommendNote.getResourceId());
        intent.putExtra("createrPuId", recommendNote.getCreatorPuid());
        intent.putExtra("enterMarkType", enterMarkType);
        intent.putExtra("isShowRecommend", false);
        activity.startActivity(intent);
        // The new note screen is started first and this host is finished 300 ms later. Finishing
        // immediately would close this screen before the next one is shown.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300L);
    }

    /**
     * Looks up and configures all views. draftHeaderView, scrollBinder and replyOrder are
     * dereferenced here, so they must be set before this runs.
     */
    public final void initView(View view) {
        videoView = view.findViewById(com.elnoren.mobile.R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);
        commentPartView = view.findViewById(com.elnoren.mobile.R.id.partCommentView);
        commentRecyclerView = commentPartView.findViewById(com.elnoren.mobile.R.id.rv_comment);

        closeButton = commentPartView.findViewById(com.elnoren.mobile.R.id.iv_close);
        closeButton.setOnClickListener(clickListener);

        cooperateReplyView = commentPartView.findViewById(com.elnoren.mobile.R.id.tvCooperateReply);

        commentPartView.setVisibility(View.GONE);
        commentPartView.setOnClickListener(clickListener);

        actionBarPanel = draftHeaderView.findViewById(com.elnoren.mobile.R.id.ll_draft_notice);
        actionBarPanel.setVisibility(View.GONE);
        refreshLayout = (NoteDetailRefreshLayout) view.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        editorFrame = (FrameLayout) view.findViewById(com.elnoren.mobile.R.id.fl_reply);
        replyContainer = view.findViewById(com.elnoren.mobile.R.id.reply_bg);
        replyContainer.setVisibility(View.GONE);
        headerContainer = view.findViewById(com.elnoren.mobile.R.id.reply_viewLoading);
        headerContainer.setVisibility(View.GONE);
        countView2 = (TextView) headerContainer.findViewById(com.elnoren.mobile.R.id.tvLoading);
        countView2.setText(com.elnoren.mobile.R.string.note_repley_isending);
        replyContainer.setOnClickListener(clickListener);
        castLayout = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rl_cast);
        castLayout.setVisibility(View.GONE);
        missionControlView = (TextView) view.findViewById(com.elnoren.mobile.R.id.mission_control);
        missionControlView.setOnClickListener(clickListener);
        bottomView = view.findViewById(com.elnoren.mobile.R.id.bottom);

        toolbar = (CToolbar) view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        titleView.setOnClickListener(clickListener);
        leftAction = toolbar.getLeftAction();
        commentAction = toolbar.getRightAction();
        commentAction.setTextSize(13.0f);
        ViewGroup.LayoutParams layoutParam = commentAction.getLayoutParams();
        // The right action is fixed at 44 by 22 dp, converted to pixels for the current screen
        // density.
        layoutParam.width = ((int) DimensionUtils.dpToPx(getContext(), 44.0f));
        layoutParam.height = ((int) DimensionUtils.dpToPx(getContext(), 22.0f));
        commentAction.setVisibility(View.GONE);
        orderActionView = toolbar.getRightAction2();
        orderActionView.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarClickListener);

        recyclerView = (PowerfulRecyclerView) view.findViewById(com.elnoren.mobile.R.id.rv_comment);

        setupRecyclerView(recyclerView);
        setupRecyclerView(commentRecyclerView);
        detailAdapterHelper = new NoteDetailHelper();
        refreshLayout.setDelegate(this);
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(activity, false);
        refreshViewHolder.setBackgroundColorRes(android.R.color.white);
        refreshViewHolder.setPullLabel(activity.getString(R.string.pull_to_refresh_pull_label));
        refreshViewHolder.setReleaseLabel(activity.getString(R.string.pull_to_refresh_release_label2));
        refreshViewHolder.setRefreshingLabel(activity.getString(R.string.pull_to_refresh_refreshing_label2));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setTargetView(recyclerView);
        // Notes opened from a share cannot be refreshed by pulling down.
        if(sourceType == CommonConstants.SOURCE_TYPE_SHARE)
            refreshLayout.setPullDownRefreshEnable(false);

        headerView = new NewNoteDetailHeaderView(activity);
        headerView.loadDetail(UrlProviders.createFirstUrlProvider(getContext()));

        webView = (NewNoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        initNoteAdapter();
        initCommentAdapter();

        initWebView();
        // The editor presenter and its bindings are created only while htmlEditor is null. If
        // initView runs again with an existing presenter, it is reused and these setters are not
        // repeated.
        if (htmlEditor == null) {
            setupWebViewClient(false);
            // The presenter is bound to the web view inside the header, so headerView and webView
            // must already be set at this point.
            htmlEditor = new EditorPresenter(webView, getHandler());
            ((CommonJsBridge) this.headerView.getPreloadWebView().getJsInterface()).setCallback(this.htmlEditor);
            // The drag helper needs the list, the web view and the presenter together; the
            // presenter is set last because it only exists from the previous line on.
            this.scrollBinder.setScrollView(this.recyclerView);
            this.scrollBinder.setWebView(this.webView);
            this.scrollBinder.setHelper(this.htmlEditor);
            this.htmlEditor.setCallback(this);
            this.htmlEditor.setClassId(this.classId);
            this.htmlEditor.setCourseId(this.courseId);
            this.htmlEditor.setRoleType(displayType);
        }
        // Set outside the null check, so the operation callback is wired to the newly inflated web
        // view on every call.
        this.webView.setOnOperationCallback(this);


        moreIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.to_top);
        moreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShowNoteFragmentNew.requestScrollToTop(ShowNoteFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(com.elnoren.mobile.R.id.toolbar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShowNoteFragmentNew.requestScrollToTop(ShowNoteFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView2 = view.findViewById(com.elnoren.mobile.R.id.myLayout);

        // The note icon is shown only when none of the teach plan, editor name or summary values
        // is set, which is the plain note case.
        if (StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(this.summaryUuid)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
        }

        // When several values are set, the title follows this precedence: editorName first, then
        // teachPlanId, then summaryUuid. Every non-default title also drops the title click
        // listener.
        if (StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(this.summaryUuid)) {
            titleView.setText(activity.getString(com.elnoren.mobile.R.string.tab_note));
        } else if (!StringUtils3.isEmpty(editorName)) {
            titleView.setText(courseTitle2);
            titleView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(teachPlanId)) {
            titleView.setText("教案");
            titleView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(this.summaryUuid)) {
            titleView.setText("总结");
            titleView.setOnClickListener(null);
        }
        // The drawable depends on the source type, but the view is disabled, made unclickable and
        // hidden just below, so it takes no effect until it is shown again elsewhere.
        if(sourceType == CommonConstants.SOURCE_TYPE_SHARE)
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.home_menu_left), null, null, null);
        else
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_shared), null, null, null);
        orderActionView.setEnabled(false);
        orderActionView.setClickable(false);
        orderActionView.setVisibility(View.GONE);
        bottomBar = view.findViewById(com.elnoren.mobile.R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        replyInput = (TextView) view.findViewById(com.elnoren.mobile.R.id.etReplyText);

        if(!StringUtils3.isEmpty(summaryUuid))
            replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
        else
            replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
        // The reply field never takes keyboard focus; taps on it go to clickListener instead.
        replyInput.setFocusable(false);
        replyInput.setClickable(true);
        commentCountView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_praise_count);
        replyButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnShare);
        praiseButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnPraise);
        replyButton.setVisibility(View.GONE);
        replyInput.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        replyButton.setOnClickListener(clickListener);
        // While dragging, the music window is shown. On settling, the back-to-top icon is toggled
        // according to how far down the first visible item is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = 0;
                    RecyclerView.LayoutManager layoutManager = ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] pos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                        // Only the first span's position is used; the other spans of a staggered
                        // grid are ignored when checking the threshold.
                        firstVisibleItem = pos[0];
                    }
                    // show the back-to-top button once the list is scrolled far enough
                    if (firstVisibleItem >= 50) {
                        ShowNoteFragmentNew.getMoreIcon(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                    } else {
                        ShowNoteFragmentNew.getMoreIcon(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    }
                } else {
                    // Any scroll state other than idle, dragging included, dismisses an open popup
                    // so it does not float over moving content.
                    if (ShowNoteFragmentNew.getPopupWindow(ShowNoteFragmentNew.this) != null
                            && ShowNoteFragmentNew.getPopupWindow(ShowNoteFragmentNew.this).isShowing()) {
                        ShowNoteFragmentNew.getPopupWindow(ShowNoteFragmentNew.this).dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ShowNoteFragmentNew.setLastLoadTime(ShowNoteFragmentNew.this, System.currentTimeMillis());
                ShowNoteFragmentNew fragment = ShowNoteFragmentNew.this;
                // Adds each vertical delta to a running offset. This stays correct only if every
                // scroll event reaches this listener; any jump the listener does not see leaves
                // the offset out of step with the real position.
                ShowNoteFragmentNew.setPageIndex(fragment, ShowNoteFragmentNew.getPageIndex(fragment) + dy);
                if (ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this) != null
                        && ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this) != null
                        && ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this).getScale() != 0.0f) {
                    // The list scrolls in screen pixels but the web content is laid out at the web
                    // view's scale. Both the accumulated offset and the list height are divided by
                    // getScale() to express them in content units. For example, an offset of 300
                    // at scale 1.5 becomes 200. The zero-scale check above keeps this division
                    // from producing an infinite value.
                    ShowNoteFragmentNew.accessGetHtmlEditor(ShowNoteFragmentNew.this).notifyScrollRange(
                            (int) (ShowNoteFragmentNew.getPageIndex(ShowNoteFragmentNew.this)
                                    / ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this).getScale()),
                            (int) (ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getMeasuredHeight()
                                    / ShowNoteFragmentNew.accessGetWebView(ShowNoteFragmentNew.this).getScale()));
                }
            }
        });

        recyclerView.setOnTouchListener((v, event) -> onContentTouch(v, event));
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.white));
        contentView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        contentView.setVisibility(View.GONE);
        contentView.setOnClickListener(clickListener);
        statusText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_to_edit);
        imageCountView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvImageCount);
        int defaultReplyOrder = CommonConstants.DEFAULT_REPLY_ORDER;

        // When opened to show a reply, the target reply and message ids come from the host intent,
        // with 0 as the reply id if the extra is absent. The reply order is also forced to 2.
        if (pendingCount == CommonConstants.SOURCE_TYPE_REPLY) {
            commentEnabled2 = true;
            replyId = activity.getIntent().getLongExtra("replyId", 0L);
            msgId = activity.getIntent().getStringExtra("msgId");
            replyOrder.setOrders(2);
        }

        replyIcon = (ImageView) view.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        replyIcon.setOnClickListener(clickListener);
        cachedItemsHolder = (RelativeLayout) view.findViewById(com.elnoren.mobile.R.id.rlLoadAll);
        cachedItemsHolder.setOnClickListener(clickListener);

        secondaryButton = (Button) bottomBar.findViewById(com.elnoren.mobile.R.id.btn_smilies);
        secondaryButton.setVisibility(View.GONE);
        // This button gets its own ClickListener instance, not the shared clickListener field.
        secondaryButton.setOnClickListener(new ActionClickListener());

        screenCastController = (ScreenCastController) view.findViewById(com.elnoren.mobile.R.id.screen_control);
    }

    @Override
    public void onUploadProgress(UploadAttachment upload, int progress, int total) {
        // Progress is forwarded only for the upload whose id matches the note's editor data.
        // Updates for other uploads, or arriving before noteInfo is loaded, are dropped.
        if (noteInfo != null
                && noteInfo.getEditorData() != null
                && StringUtils3.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
            updateAttachmentProgress(upload.getAttachment(), progress, total);
        }
    }

    /**
     * Collects live ids from each reply's attachments. A null list is skipped.
     */
    public final void addReplyAttachments(List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply r : replies) {
                attachmentHelper.updateLiveIdsFromAttachments(r.getAttachment());
            }
        }
    }


    public final void openNoticeEditor(int msg, NoteInfo mNote) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", msg);
        if (mNote != null) {
            // The note is handed over through a DataHolder rather than as an extra, and only its
            // holder id travels in the intent. Auto-clear is set on the holder.
            intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class)
                    .setValue((Note) ObjectSerializer.deepCopy(mNote)).setAutoClear(true)
                    .getHolderId());
        }
        intent.putExtra("sends", receiveParams);
        intent.putExtra("toccs", ccList);
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("noteBookCid", mNote.getNotebookCid());
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE_NOTE);
        // The result for this request code comes back through onActivityResult. 65288 is 0xff08,
        // next to REQUEST_USER_PROFILE at 0xff01.
        startActivityForResult(intent, 65288);
    }


    /**
     * The profile screen is opened for a result under REQUEST_USER_PROFILE.
     */
    public void openUserProfile(String uId, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uId);
        startActivityForResult(intent, REQUEST_USER_PROFILE);
    }

    /**
     * Only acts while the list is visible. Lists longer than ten visible positions are jumped to
     * position 10 first, then smooth-scrolled to 0.
     */
    public final void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int lastPos = 0;
            int firstPos = 0;
            if (manager instanceof LinearLayoutManager) {
                lastPos = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                firstPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                firstPos = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null)[0];
                lastPos = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)[0];
            }

            // The first item is already visible, so there is nothing to scroll; the back-to-top
            // icon is left as it is.
            if (firstPos == 0) {
                return;
            }
            // jump close to the top first so the smooth scroll stays short
            if (lastPos > 10) {
                recyclerView.scrollToPosition(10);
            }

            // The 20 ms delay gives the scrollToPosition jump time to lay out, so the smooth
            // scroll starts from the new position and not the old one.
            recyclerView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20L);
            moreIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh loads more replies only when allowComment is false and the network is
        // up; otherwise the gesture does nothing here.
        if (!allowComment && CommonUtils2.isNetworkAvailable(activity)) {
            loadCooperateReplies();
        }
    }

    // start offset of the 20-item page that holds the last loaded item
    public final int getPageStart() {
        // Clamped so that a loadCount of 0 or 1 gives start 0 rather than a negative offset, which
        // would make the page start negative.
        int start = loadCount - 1 > 0 ? loadCount - 1 : 0;
        int PAGE_SIZE = 20;
        // Integer division rounds down to the start of a 20-item page. For example, loadCount 45
        // gives start 44, then 44 / 20 = 2, so the result is 40. A loadCount of 20 gives start 19,
        // so the result is 0.
        return start / PAGE_SIZE * PAGE_SIZE;
    }
    public int displayTypeInGroup;

    /**
     * 处理课程类附件，返回 true 表示已在此处理完毕。
     */
    public final boolean handleCourseAttachment(Attachment attachment) {
        // Only attachment type 15 with a non-null course payload is handled here; every other
        // attachment falls through to return false, so the caller keeps processing it.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse != null) {
                // Live courses (type 4) never consume the click except when the recording guard
                // below fires; otherwise the fetched live status is stored on the course and false
                // lets the caller open it.
                if (chatCourse.getType() == 4) {
                    LiveStatus status = getLiveStatus(attachment);
                    if (status != null) {
                        // 自己的直播未开始且正在录音时，不允许进入
                        if (status.getLivestatus() == 0 && chatCourse.getLiveParams(LiveParams.class) != null
                                && TextUtils.equals("" + chatCourse.getLiveParams(LiveParams.class).getPuid(),
                                AccountManager.getInstance().getAccount().getPuid())
                                && AudioRecordManager.getInstance() != null
                                && AudioRecordManager.getInstance().getState() == 1) {
                            CxToast.makeText(getContext(),
                                    "\u6709\u5f55\u97f3\u6b63\u5728\u8fdb\u884c\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
                                    .show();
                            return true;
                        }
                        chatCourse.setLiveStatus(status);
                    }
                    return false;
                }
                // Activities with atype 5 are always consumed here: an unreleased activity (status
                // 0) shows a toast for non-teachers, and in every other case the course activity
                // screen opens with the course, class and activity ids.
                if (chatCourse.getAtype() == 5) {
                    if (chatCourse.getStatus() == 0 && !htmlEditor.isTeacherRole()) {
                        CxToast.makeText(getContext(), "\u6d3b\u52a8\u672a\u53d1\u653e").show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", courseId);
                        bundle.putString("classId", classId);
                        bundle.putString("aid", chatCourse.getAid());
                        CallBackHub.getCourseCallBack().openDetailPage(getContext(), bundle);
                    }
                    return true;
                }
                String url = chatCourse.getUrl();
                // classId is only injected outside edit mode. An empty "classId=&" placeholder is
                // filled in place; if the parameter is absent it is appended with "&", which
                // assumes the URL already has a query string.
                if (!inEditMode && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {
                    if (url.contains("classId=&")) {
                        url = url.replace("classId=", "classId=" + classId);
                    } else if (!url.contains("classId=")) {
                        url = url.concat("&classId=" + classId);
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    // Every "roleType=" occurrence gets the display type inserted after it, so an
                    // existing value is prefixed rather than replaced. For example, "roleType=1"
                    // with displayType 3 becomes "roleType=31".
                    if (url.contains("roleType=")) {
                        url = url.replace("roleType=", "roleType=" + displayType);
                    } else if (!url.contains("roleType=")) {
                        if (!url.contains("?")) {
                            url = url + "?roleType=" + displayType;
                        } else {
                            url = url + "&roleType=" + displayType;
                        }
                    }
                    // The same insertion applies to "ut=": an existing "ut=s" becomes "ut=ts".
                    // When "ut=" is absent, "?" or "&" is chosen depending on whether the URL
                    // already has a query.
                    if (url.contains("ut=")) {
                        url = url.replace("ut=", "ut=t");
                    } else if (!url.contains("ut=")) {
                        if (!url.contains("?")) {
                            url = url + "?ut=t";
                        } else {
                            url = url + "&ut=t";
                        }
                    }
                }
                // The rewritten URL is written back even when it is empty, and the course object
                // is reassigned so the caller sees the change.
                chatCourse.setUrl(url);
                attachment.setAtt_chat_course(chatCourse);
            }
        }
        return false;
    }

    public final void openAttachment(Attachment attachment) {
        CreateVideoNoteLauncher.launchVideoNote(getActivity(), attachment);
    }

    public final void updateAttachment(String cid, String json, Attachment attachment) {
    }

    @Override
    public void previewOpenImages(ArrayList<OpenImage> images, int position) {
        showOpenImages(position, images);
    }

    /**
     * This count must match how the adapter lays out replies. Each top-level reply is one row. Its
     * sub-replies add their full count when the reply is expanded or has at most 5; otherwise they
     * add 6 (5 shown plus a "more" row). For example, replies with 0, 3 and 8 collapsed
     * sub-replies give 1 + (1+3) + (1+6) = 12.
     */
    public final int countReplyItems() {
        if (topicReplies != null && !topicReplies.isEmpty()) {
            int itemCount = 0;
            for (TopicReply reply : topicReplies) {
                ++itemCount; // 一级回复
                List<TopicReply> subreplies = reply.getSecond_data();

                if (subreplies == null || subreplies.isEmpty()) {
                    // 没有二级回复
                } else if (reply.isExpend() || subreplies.size() <= 5) {
                    itemCount += subreplies.size(); // 二级回复
                } else {
                    itemCount += 6; // 5条二级回复 + 查看更多
                }
            }
            return itemCount;
        }
        return 0;
    }

    public final void loadContent(boolean edited, boolean isModifyTxt, boolean isInitLoad) {
    }

    /**
     * The audio id falls back to noteId when name is empty. noteInfo must be non-null here because
     * its title is read directly; a blank title becomes "无标题".
     */
    public final void playNoteAudio() {
        Audio audio = new Audio();
        audio.setId(StringUtils3.isEmpty(name) ? noteId : name);
        audio.setTitle(StringUtils3.isBlank(noteInfo.getTitle()) ? "无标题" : noteInfo.getTitle());
        audio.setData(Uri.parse(pendingFileUrl));
        List<Audio> audios = new ArrayList<>();
        audios.add(audio);
        NotePlaybackHelper.getInstance(getContext()).playAt(getActivity(), audios, 0, 0);
        // The start listener is registered only when getOriginalIndex() returns false. It is tied
        // to the view lifecycle, so it is dropped when the view is destroyed.
        if (!NotePlaybackHelper.getInstance(requireContext()).getPlayer().isStopped()) {
            NotePlaybackHelper.getInstance(getContext()).getPlayer().requirePlayer().addCompletionListener(getViewLifecycleOwner(), new StartListener() {
                @Override
                public void onStart(@NonNull CxAudioPlayer player) {
                    showVoicePlayView();
                }
            });
        }
    }

    public final void updateActionButtons() {
        if (actionBar != null) {
            // Delete is enabled only when head info is loaded and hasDelete is 0; missing head
            // info disables it.
            if (noteHeadInfo != null && noteHeadInfo.getHasDelete() == 0) {
                actionBar.setDeleteVisible(true);
            } else {
                actionBar.setDeleteVisible(false);
            }

            // Editing is disabled whenever the body was converted from local data, because
            // isDetailHeaderAdded mirrors isLocal in convertNoteData.
            if (isDetailHeaderAdded) {
                actionBar.setSaveVisible(false);
            } else {
                actionBar.setSaveVisible(true);
            }
        }
    }

    public void handleSwipeBack(SwipeBackPage swipeBackPage) {
        // The swipe is blocked and the dialog shown only for unsaved sources with auto-play off
        // and something to save; in all other cases the swipe proceeds.
        if (sourceType == CommonConstants.SOURCE_TYPE_UNSAVED && !autoPlay && canSave) {
            swipeBackPage.setDisallowIntercept(true);
            showTeacherPlanDialog();
        }
    }

    /**
     * This does nothing until the header's preload web view and its inner WebView exist. The
     * editor bridge is created once; it must exist before binding the scroll helper and before
     * handing it to the JS bridge.
     */
    public final void convertNoteData(boolean isLocal, boolean isUpdateContent, boolean isPreload, String data) {
        NewNoteDetailHeaderView view = headerView;
        if (view != null && view.getPreloadWebView() != null && headerView.getPreloadWebView().getWebView() != null) {
            editable = true;
            isDetailHeaderAdded = isLocal;
            if (htmlEditor == null) {
                LogFacade.createWriter().i("console", "-------handleConvertData--------setWebViewClient");
                setupWebViewClient(isLocal);
                htmlEditor = new EditorPresenter(webView, handler);
                ((CommonJsBridge) headerView.getPreloadWebView().getJsInterface()).setCallback(htmlEditor);
                scrollBinder.setScrollView(recyclerView);
                scrollBinder.setWebView(webView);
                scrollBinder.setHelper(htmlEditor);
                htmlEditor.setCallback(this);
                htmlEditor.setClassId(classId);
                htmlEditor.setCourseId(courseId);
                htmlEditor.setRoleType(displayType);
            }
            if (isPreload) {
                TimeLogger.logStepElapsed("openNote", "\u7b14\u8bb0\u6b63\u6587\u5904\u7406\u5b8c\u6210");
                logOpenNote("----------handleConvertData---------\u7b14\u8bb0\u6b63\u6587\u5904\u7406\u5b8c\u6210---");
            }
            updateActionButtons();
            // If the HTML template is still loading, this returns and relies on the template
            // callback to load the body later. If it is neither loaded nor loading, loading starts
            // and the body is not loaded on this call.
            if (!headerView.getPreloadWebView().isPreloaded()) {
                if (headerView.getPreloadWebView().isLoading()) {
                    logOpenNote("----------handleConvertData---------\u6b63\u5728\u52a0\u8f7dhtml\u6a21\u677f\u7b49\u5f85\u56de\u8c03---");
                    return;
                }
                TimeLogger.logStep("openNote", "\u5f00\u59cb\u52a0\u8f7dhtml\u6a21\u677f");
                logOpenNote("----------handleConvertData---------\u5f00\u59cb\u52a0\u8f7dhtml\u6a21\u677f---");
                LogFacade.createWriter().i("console", "-------handleConvertData--------loadTemplate()");
                headerView.getPreloadWebView().loadTemplate();
            } else {
                logOpenNote("----------handleConvertData---------\u76f4\u63a5\u52a0\u8f7d\u6b63\u6587---");
                LogFacade.createWriter().i("console", "-------handleConvertData--------data==" + data);
                insertNoteContent(isLocal, isUpdateContent, isPreload, data);
            }
        }
    }

    public final void loadReplyPraise(TopicReply reply, CooperateNoteReply coReply) {
        // Fast repeat taps are ignored, and loader 13 is destroyed first so initLoader starts a
        // fresh request with the new URL rather than reusing the previous result.
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(13);
        loadingView.setVisibility(View.VISIBLE);
        String url = "";
        // The cooperative reply takes precedence; reply is only read when coReply is null, so at
        // least one of them must be non-null.
        if (coReply != null) {
            if (coReply.getIsPraise() == 1) {
                url = ApiUrls.cancelReplyPraiseUrl(coReply.getUuid(), getNoteCid());
            } else {
                url = ApiUrls.addReplyPraiseUrl(coReply.getUuid(), getNoteCid());
            }
        } else {
            if (reply.getIsPraise() == 1) {
                url = ApiUrls.cancelReplyPraiseUrl(reply.getUuid(), getNoteCid());
            } else {
                url = ApiUrls.addReplyPraiseUrl(reply.getUuid(), getNoteCid());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(13, bundle, new PraiseLoaderCallbacks(reply, coReply));
    }

    public void updateReplyFooter() {
        // This only adjusts the footer for the first page. topicReplies, noteInfo and the adapters
        // must already be set.
        if (replyPage == 1) {
            if (topicReplies.size() == 0) {
                detailAdapter.setShow(false);
                // The body section is hidden only when there are neither replies nor praise users.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
                detailAdapterHelper.setTipText("");
                detailAdapterHelper.setLoadMoreEndGone(false);
                detailAdapter.loadMoreEnd(false);
            } else {
                detailAdapterHelper.setTipText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));

                // 延迟检查列表能否滚动，再决定底部提示
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                            LogFacade.createWriter().i("aaaaaaaaa", "-------1111111111------");
                            detailAdapter.loadMoreEnd(true);
                        } else {
                            LogFacade.createWriter().i("aaaaaaaaa", "-------22222222------");
                            detailAdapterHelper.setLoadMoreEndGone(false);
                            detailAdapter.loadMoreEnd(false);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);
                // The "show" state is turned off when there is exactly one reply.
                if (topicReplies.size() == 1) {
                    detailAdapter.setShow(false);
                } else {
                    detailAdapter.setShow(true);
                }
            }
        }
    }

    @Override
    public void addAlbumImage(AlbumItem albumItem) {
    }

    @Override
    public void dismissKeyboard() {
    }

    @Override
    public void setLoadingVisibility(int visible) {
        commentPartView.setVisibility(visible);
    }

    /**
     * Iterating from the end keeps the remaining indices valid while removing reply and "more"
     * items; all other items stay in the list.
     */
    public final void removeReplyItems() {
        if (parcelableList != null && !parcelableList.isEmpty()) {
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable item = parcelableList.get(i);
                if (item instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }
            }
        }
    }

    public final void applyCastStatus(int status, boolean isInitLoad) {
        // Status 2 is not stored and only opens the web page on non-initial loads. Any other
        // status is recorded and pushed to the cast manager, and the button is refreshed in both
        // cases.
        if (status == 2) {
            if (!isInitLoad) {
                openNoteWebPage();
            }
        } else {
            screenCastState = status;
            ClassCastScreenManager.getInstance().setStatus(screenCastState);
        }
        refreshScreenCastButton();
    }

    public final void togglePraise() {
        // noteLoaded doubles as an in-flight flag: while a praise request is pending, further taps
        // are ignored until onComplete clears it.
        if (!noteLoaded && noteInfo != null) {
            String url;
            if (noteInfo.getIsPraise() == 0) {
                url = ApiUrls.addNotePraiseUrl(getActivity(), noteId);
            } else {
                url = ApiUrls.cancelNotePraiseUrl(getActivity(), noteId);
            }
            // 先改本地，再异步发请求。
            if (noteInfo.getIsPraise() == 0) {
                noteInfo.setIsPraise(1);
                noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                PraiseUser praiseUser = new PraiseUser();
                praiseUser.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                praiseUser.setUname(AccountManager.getInstance().getAccount().getName());
                List<PraiseUser> praises = noteInfo.getPraise_users();
                if (praises == null) {
                    praises = new ArrayList<>();
                    noteInfo.setPraise_users(praises);
                }
                praises.add(0, praiseUser);
            } else {
                noteInfo.setIsPraise(0);
                if (noteInfo.getPraise_count() > 0) {
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                    List<PraiseUser> praises = noteInfo.getPraise_users();
                    if (praises != null) {
                        for (int i = 0; i < praises.size(); i++) {
                            if (("" + praises.get(i).getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                                praises.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            // The comment count is set to the praise count here.
            setCommentCount(noteInfo.getPraise_count());
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                if (topicReplies == null || topicReplies.isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
            }
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().
                        getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().
                        getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
            }
            if (detailAdapter != null) {
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }

            TopicPraiseLoader praiseLoader = new TopicPraiseLoader(getActivity());
            noteLoaded = true;
            NoteStateNotifier.getInstance().notifyPraising(noteLoaded, NotifyFrom.TOPICBODY, noteInfo);
            praiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
                @Override
                public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                    if (pPraiseResultTData != null && pPraiseResultTData.getResult() == 1) {
                        GroupCacheManager.getInstance().clearCache();
                        NoteStateNotifier.getInstance().notifyNoteChanged(noteInfo, NotifyFrom.TOPICBODY);
                    }
                    // The in-flight flag is cleared on every completion, including failed results;
                    // the cache is invalidated and listeners notified only when result is 1.
                    // onError leaves noteLoaded true, which keeps further praise taps blocked.
                    noteLoaded = false;
                    NoteStateNotifier.getInstance().notifyPraising(noteLoaded, NotifyFrom.TOPICBODY, noteInfo);
                }

                @Override
                public void onError(Throwable pThrowable) {
                }
            });
        }
    }
	public boolean extraFlag;
	public Activity hostActivity;
	public List<Parcelable> parcelItems;
	public WebViewHeightController noteEditManager;
	public int pageSize2;
	public boolean backEnabled = true;
	public long pendingTime = -1L;

	public final void insertEditedImages(final List<TopicImage> imgs) {
		if (imgs == null || imgs.isEmpty()) {
			return;
		}
		for (int i = imgs.size() - 1; i >= 0; i--) {
			TopicImage image = imgs.get(i);
			String path = image.getLocalPath();
			if (StringUtils3.isBlank(path)) {
				continue;
			}

			if (htmlEditor != null) {
				String code = UUID.randomUUID().toString();
				NoteImage imgItem = new NoteImage();
				imgItem.setCode(code);
				imgItem.setLocalPath(path);

				NoteImageDao.getInstance(getContext()).save(imgItem);

				Uri uri = Uri.fromFile(new File(path));

				int[] opts = ImageUtils.getImageBounds(path);
				int orientation = ImageUtils.readExifRotation(path);
				int imgWidth;
				int imgHeight;
				// 旋转 90/270 度时宽高互换
				if (orientation == 90 || orientation == 270) {
					imgWidth = opts[1];
					imgHeight = opts[0];
				} else {
					imgWidth = opts[0];
					imgHeight = opts[1];
				}

				imgItem.setWidth(imgWidth);
				imgItem.setHeight(imgHeight);
				imgItem.setPosition(image.getPosition());
				String itemId = "";
				if (openImages != null && image.getPosition() < openImages.size()) {
					itemId = openImages.get(image.getPosition()).getId();
				}
				htmlEditor.replaceImage(itemId, imgItem.getCode(),
						uri.toString(), imgWidth, imgHeight, noteInfo.isCooperate());
				if (noteInfo.isCooperate()) {
					CallBackHub.getImageUploadCallBack().addImage(imgItem);
				}
			}
			LogFacade.get().i("HtmlEditor", "已替换的图片：" + image.getPosition() + "" + path);
		}
		htmlEditor.getAllData().observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String o) {
				if (StringUtils3.isEmpty(o)) {
					return;
				}
				if (noteInfo == null) {
					return;
				}
				LogFacade.get().d("CommonHtmlEditor", "getAllData---result===" + o);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(o);
					String draftCid = jsonObject.optString("draftCid");
					String noteCid = jsonObject.optString("");
					String title = jsonObject.optString("title");
					String noteContent = jsonObject.optString("content");
					String filesUrl = jsonObject.optString("files_url");
					String noteAttach = jsonObject.optString("attachment");
					String content = jsonObject.optString("rtf_content");
					int isRichText = jsonObject.optInt("isRichText");
					int isCooperate = jsonObject.optInt("isCooperate");
					int notebookType = jsonObject.optInt("notebookType");
					String notebookCid = jsonObject.optString("notebookCid");
					String extension = jsonObject.optString("extension");
					int isNewNote = jsonObject.optInt("isNewNote");
					String coopResource = jsonObject.optString("coopResource");
					int isCover = jsonObject.optInt("isCover");
					noteInfo.setContent(noteContent);
					noteInfo.setTitle(title);
					noteInfo.getEditorData().setNoteContent(noteContent);
					noteInfo.getEditorData().setTitle(title);
					noteInfo.getEditorData().setContent(content);
					noteInfo.getEditorData().setCoopResource(coopResource);
					noteInfo.setCoopResource(coopResource);

					noteInfo.setEditStatus(1);
					noteInfo.setIsCover(1);
					noteInfo.setIsNewNote(1);
					noteInfo.setExtension(extension);
					CallBackHub.getNoteCallBack().onNoteSaved(noteInfo);
					final NoteInfo note = ObjectSerializer.deepCopy(noteInfo);

					ContentItems contentItems = new ContentItems(hostActivity);
					contentItems.setContentText(note.getContent());
					note.setContent(contentItems.getTxtContentText());
					note.setImgs(contentItems.getNoteImages());
					handler.post(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new NewNoteInfo(note, false));
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void refreshAt(int position) {
		if (inEditMode) {
			openEditor(position, "");
		} else {
			hideEmptyView();
		}
	}

	public void hideEmptyView() {
	}

	public final void refreshNote() {
		this.logOpenNote("----------refresh---------");
		this.commentEnabled = true;
		this.hasMoreReplies = true;
		this.courseTitle = "";
		this.replyPage = 0;
		this.commentCount = 0;
		this.pageSize2 = 0;
		this.allowComment = true;
		topicReplies.clear();
		this.loadNoteBody(0);
	}

	public final void onUploadProgress(String cid, int curProgress, int totalProgress, int status, long totalSize) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 65298) { // 编辑笔记返回
			if (Activity.RESULT_OK == resultCode && data != null) {
				this.noteInfo = data.getParcelableExtra("noteInfo");
				this.detailAdapter.setNoteInfo(this.noteInfo);
				this.detailAdapter.notifyDataSetChanged();
				hasLoaded = true;
			}
		} else if (requestCode == 65285) { // 回复
			if (resultCode == Activity.RESULT_OK) {
				if (noteInfo == null) {
					return;
				}
				TopicReply reply = (TopicReply) data.getParcelableExtra("reply");
				if (reply == null) {
					topicReply = null;
					return;
				}
				// 处理编辑后的回复
				if (editingReply != null) {
					editingReply.setContent(reply.getContent()); // 回复内容
					editingReply.setImg_data(reply.getImg_data()); // 回复图片
					editingReply.setUpdateText(reply.getUpdateText());
					editingReply.setAtTo(reply.getAtTo());
					if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
						editingReply.setAttachment(reply.getAttachment());
					}
					if (this.detailAdapter != null) {
						this.detailAdapter.notifyDataSetChanged();
					}
					if (!StringUtils3.isEmpty(summaryUuid)) {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
					} else {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
					}
					editingReply = null;
					topicReply = null;
				} else {
					// 处理回复别人的条目, 保存二级回复信息
					if (topicReply != null) {
						// 找到被回复的评论所在的一级评论
						TopicReply parentReply = null;
						TopicReply targetReply = null;

						for (TopicReply topicReply1 : topicReplies) {
							List<TopicReply> secondData = topicReply1.getSecond_data();
							if (topicReply1.getId() == topicReply.getId() || secondData == null) {
								if (topicReply1.getId() == topicReply.getId()) {
									parentReply = topicReply1;
									targetReply = topicReply1;
									break;
								}
								continue;
							}
							for (TopicReply reply1 : secondData) {
								if (reply1.getId() == topicReply.getId()) {
									parentReply = topicReply1;
									targetReply = reply1;
									break;
								}
							}
							if (parentReply != null) {
								break;
							}
						}

						if (parentReply != null) {
							if (!targetReply.equals(parentReply)) {
								// 回复二级评论
								TopicReply saveTopicReply = new TopicReply();
								saveTopicReply.setReplyToUid(topicReply.getCreater_id()); // 回复谁的uid
								saveTopicReply.setReplyToPuid(topicReply.getCreaterPuid()); // 回复谁的puid
								saveTopicReply.setReplyToName(topicReply.getCreater_name()); // 回复谁的姓名
								reply.setReplyTo(saveTopicReply);
							}

							if (parentReply.getSecond_data() == null) {
								parentReply.setSecond_data(new ArrayList<TopicReply>());
							}
							parentReply.getSecond_data().add(reply);
						}
					} else {
						reply.setParent_id(-1L);
						if (replyOrder.getOrders() == 2) {
							topicReplies.add(reply);
						} else {
							topicReplies.add(0, reply);
						}
					}

					if (topicReply == null) {
						replyCount++;
						noteInfo.setReply_count(noteInfo.getReply_count() + 1);
					}
					fillNoteItems(false);
					topicReply = null;

					if (!StringUtils3.isEmpty(summaryUuid)) {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
					} else {
						replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
					}

					if (replyPage == 1) {
						if (topicReplies.size() == 0) {
							detailAdapter.setShow(false);
							if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
								detailAdapter.setBodyVisibility(View.GONE);
							}
							detailAdapterHelper.setTipText("");
							detailAdapterHelper.setLoadMoreEndGone(false);
							detailAdapter.loadMoreEnd(false);
						} else {
							detailAdapterHelper.setTipText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
										detailAdapter.loadMoreEnd(true);
									} else {
										detailAdapterHelper.setLoadMoreEndGone(false);
										detailAdapter.loadMoreEnd(false);
									}
								}
							}, 200L);
							if (topicReplies.size() == 1) {
								detailAdapter.setShow(false);
							} else {
								detailAdapter.setShow(true);
							}
						}
					}

					if (detailAdapter != null) {
						detailAdapter.notifyDataSetChanged();
					}
				}
				applyReplyDraftHint();
			} else {
				if (!StringUtils3.isEmpty(summaryUuid)) {
					replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
				} else {
					replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
				}
				editingReply = null;
				topicReply = null;
			}
		} else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
			if (detailAdapter != null) {
				detailAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 65284) {
			if (resultCode == Activity.RESULT_OK) {
				hostActivity.setResult(Activity.RESULT_OK, data);
			}
			hostActivity.finish();
		} else if (requestCode == 65288) {
			if (resultCode == Activity.RESULT_OK) {
				hostActivity.setResult(Activity.RESULT_OK);
				hostActivity.finish();
			}
		} else if (requestCode == 65315) { // 编辑图片
			if (resultCode == Activity.RESULT_OK && data != null) {
				List<TopicImage> pSelectedImgs = (List<TopicImage>) data
						.getSerializableExtra("editImageList");
				if (pSelectedImgs == null || pSelectedImgs.isEmpty()) {
					return;
				} else {
					insertEditedImages(pSelectedImgs);
				}
			}
		} else if (requestCode == 65286) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				hostActivity.setResult(Activity.RESULT_OK, data);
			}
			hostActivity.finish();
		} else if (requestCode == 886) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				long currentTime = data.getLongExtra("playTime", 0);
				String vId = data.getStringExtra("");
				currentTime = currentTime / 1000;
				if (currentTime > 0 && !StringUtils3.isEmpty(vId)) {
					if (htmlEditor != null) {
						htmlEditor.exitFullscreen(vId, (int) currentTime);
					}
				}
			}
		} else if (requestCode == 65289) {
			if (resultCode == Activity.RESULT_OK) {
				com.elnoren.android.widget.CxToast.makeText(hostActivity, "").show();
			}
		} else if (requestCode == 65298) {
			if (FloatWindowPermission.hasPermission(getActivity())) {
				showVoicePlayView();
			}
		} else if (requestCode == 65299 && resultCode == Activity.RESULT_OK && data != null) { // 协作编辑返回
			if (noteInfo == null) {
				return;
			}
			boolean cooperate = data.getBooleanExtra("cooperate", false);
			noteInfo.setCooperate(cooperate);
			if (cooperate) {
				if (htmlEditor != null) {
					htmlEditor.createCoopWsConnect();
				}
			} else {
				if (htmlEditor != null) {
					htmlEditor.closeConnection();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.hostActivity = activity;
		attachmentManager = new LiveStatusCache(activity);
		attachmentManager.setListener(this);
		chatManager = com.elnoren.mobile.chat.manager.LiveStatusManager.getInstance(activity);
		noteDao = com.elnoren.mobile.note.dao.SqliteNoteDao.getInstance(activity);
		noteDao2 = com.elnoren.mobile.note.dao.NoteBookDao.getInstance(activity);
		loaderManager = this.getLoaderManager();
		handler = new com.elnoren.android.os.LifecycleAwareHandler(this);
		arguments = getArguments();
		inputMethodManager = (InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		com.elnoren.mobile.note.NoteStateNotifier.getInstance().registerObserver(noteLikeListener);
		draftDao = com.elnoren.mobile.group.dao.GroupTopicReplyDao.getInstance(hostActivity, AccountManager.getInstance().getAccount()
				.getUid());
		attachmentHelper = new LiveStatusManager2(hostActivity, replyListener);
		scrollBinder = new NoteDragHelper();
	}

	@Override
	public boolean onBackPressed() {
		if (VideoViewHolder.tryPauseVideo()) {
			return false;
		}
		WebViewHeightController editManager = webViewHeightController;
		if (editManager != null && !editManager.canScroll()) {
			return false;
		}
		if (sourceType == com.elnoren.mobile.common.CommonConstants.SOURCE_TYPE_CUSTOM_BACK) {
			if (!backEnabled && expanded) {
				showTeacherPlanDialog();
			}
			return backEnabled;
		}
		if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
			return replyEditorFragment.onBackPressed();
		}
		if (commentPartView.getVisibility() == View.VISIBLE) {
			commentPartView.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		relayoutOnGlobalLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	} //排序对象
    public String noteSyncUrl;
    public boolean showTeaInDark;
    public boolean isEditable2;
    public String uuid;
    public int[] listTools;
    public boolean canOpenDirect = false;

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
                NoteBook book = noteDao2.getByLocalId(note.getNotebookCid());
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
        instance.removeListener(screenCastListener);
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
        VideoViewHolder.release(getContext());
        if (getActivity() instanceof MessageHost && messageReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
        }
        // The preloaded web view is shared, so it is only emptied and recycled while it is still
        // bound to this activity; otherwise another screen's binding is left alone.
        if (headerView != null && headerView.getPreloadWebView().getActivity() == getActivity()) {
            headerView.getPreloadWebView().getWebView().removeAllViews();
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
        attachmentManager.clear();
        NoteStateNotifier.getInstance().unregisterObserver(noteLikeListener);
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
        VideoViewHolder.pauseVideo();   // 暂停播放
        chatManager.onStop();
        attachmentHelper.pause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.ShowNoteFragmentNew");
        super.onResume();
        chatManager.onStart();
        // The reply hint is refreshed on every resume, so a draft changed on another screen is
        // reflected when the user returns.
        this.applyReplyDraftHint();
        // When autoRefresh is enabled in the config, the page is reloaded on each resume, not only
        // on the first load.
        if (AppConfig.autoRefresh) {
            onPageReady2();
        }
        attachmentHelper.resume();
        // The cast listener is added on every resume; onDestroy removes it.
        ClassCastScreenManager.getInstance().addLifecycleListener(this, screenCastListener);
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
            loadNoteBody();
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
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observePlayerListener(getViewLifecycleOwner(), audioProgressListener);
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
                handler.post(this::showDeleteNoteDialog);
                break;

            case "BUTTON_EXPORT":
                loadCloudFile();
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
    public void updateProgress(Attachment attachment, long mills) {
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
            startScreenCast();
        } else {
            screenCastController.updateScreenCastControl();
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
            htmlEditor.getPartCommentContentByIds(GsonHolder.gson().toJson(ids), new IdentifiedBase() {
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
                        ShowNoteFragmentNew.accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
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
                                        .setText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this)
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
    public TopicReply replyingTopic;

    public boolean refreshPending = false;
    public long recordId = -1L;

    public final void copyToClipboard(String text) {
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(activity, com.elnoren.mobile.R.string.copy_success_tip).show();
    }

    public final void initNoteAdapter() {
        detailAdapter = new NoteDetailAdapter(parcelableList);
        detailAdapter.setHasStableIds(true);
        detailAdapter.addHeaderView(draftHeaderView);
        detailAdapter.addHeaderView(headerView);
        detailAdapter.setLoadMoreView(detailAdapterHelper);
        detailAdapterHelper.setVisibility(View.GONE);
        recyclerView.setAdapter(detailAdapter);
    }

    public final void fillNoteItems(boolean forceFillLocal) {
        if (noteInfo == null) {
            return;
        }
        parcelableList.clear();

        if (!editable) {
            NoteHeadInfo headInfo = new NoteHeadInfo();
            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(noteInfo.getUpdateTimeStr());
            headInfo.setReadCount(noteInfo.getReadCount() + "");
            headInfo.setHasDelete(0);
            headInfo.setHasEdit(0);
            headInfo.setOpenedState(noteInfo.getOpenedState());
            headInfo.setUpdateTime(noteInfo.getUpdateTimeStr());
            String content = "";
            try {
                content = GsonHolder.gson().toJson(headInfo);
            } catch (Exception ignored) {
            }
            LogFacade.createWriter().i("", content);
            NoteDetailHeader header = new NoteDetailHeader(0);
            header.setmNote(noteInfo);
            parcelableList.add(header);
            // 填充内容
            ContentItems items = new ContentItems(activity);
            items.setContentText(noteInfo);
            if (!items.isEmpty()) {
                Parcelable parcelable = items.get(items.size() - 1);
                if ((parcelable instanceof NoteText)) {// 去掉末尾的空白文本项
                    if (StringUtils3.isBlank(((NoteText) parcelable).getText().trim())) {
                        items.remove(parcelable);
                    }
                }
            }
            parcelableList.addAll(items);
            // 加入附件信息
            ArrayList<Attachment> attachments = noteInfo.getAttachment();
            if (attachments != null) {
                AttachmentList attachmentList = new AttachmentList();
                attachmentList.setAttachmentList(attachments);
                parcelableList.add(attachmentList);
            }
        }

        if (!StringUtils3.isBlank(noteInfo.getUpdateText())) {
            NoteDetailHeader header = new NoteDetailHeader(2);
            header.setmNote(noteInfo);
            parcelableList.add(header);
        }

        if (recommendData != null && !forceFillLocal) {
            //推荐的笔记
            List<RecommendNote> datas = recommendData.getData();
            if (recommendData != null && datas != null && !datas.isEmpty()) {
                Banner banner = recommendData.getBanner();
                if (banner == null) {
                    banner = new Banner();
                }
                parcelableList.add(banner);
                datas.get(datas.size() - 1).setEnd(true);
                parcelableList.addAll(datas);
            }
        }
        //分割线
        if (!forceFillLocal) {
            NoteDetailHeader forLine = new NoteDetailHeader(1);
            forLine.setmNote(noteInfo);
            parcelableList.add(forLine);
        }
        if (!forceFillLocal && topicReplies != null && !topicReplies.isEmpty()) {
            // 展开部分评论
            appendReplies();
        }
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    public final void loadAttachments() {
        if (htmlEditor == null) {
            return;
        }
        htmlEditor.getAllAnnex(new IdentifiedBase() {
            @Override
            public void process(final String json) {
                if (!StringUtils3.isBlank(json)) {
                    try {
                        final List attachments = AttachmentParser.parseAttachmentList(json);
                        if (attachments != null && !attachments.isEmpty()) {
                            ShowNoteFragmentNew.accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowNoteFragmentNew.getLiveStatusCache(ShowNoteFragmentNew.this)
                                            .loadLiveStatuses(attachments);
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    public final void deleteNote() {
        if (noteInfo == null) {
            return;
        }
        NoteRemoteApi.deleteNotes(activity, getNoteCid(), false, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    TData<String> data = apiResponse.data;
                    if (data.getResult() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("", ShowNoteFragmentNew.getNoteId(ShowNoteFragmentNew.this));
                        ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).setResult(Activity.RESULT_OK, intent);
                        ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).finish();
                    } else {
                        String errorMsg = data.getErrorMsg();
                        String message = !TextUtils.isEmpty(errorMsg) ? errorMsg : "";
                        CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), message).show();
                    }
                } else if (apiResponse.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), "").show();
                }
            }
        });
    }

    public final void initCommentAdapter() {

        partCommentAdapter = new NoteDetailPartCommentAdapter(activity);
        partCommentAdapter.setItems(cachedItems);
        partCommentAdapter.setHasStableIds(true);
        if (noteInfo != null) {
            partCommentAdapter.setUserAuth(noteInfo.getUserAuth());
        }
        partCommentAdapter.setReplyListener(new CooperateReplyListener() {

            @Override
            public void onReplyRefreshed(CooperateNoteReply note) {
                ShowNoteFragmentNew.bindReplyPair(ShowNoteFragmentNew.this, null, note);
            }

            @Override
            public CooperateNoteReply findReplyById(long id) {
                return ShowNoteFragmentNew.findReply(ShowNoteFragmentNew.this, id);
            }

            @Override
            public void onReplyEdited(CooperateNoteReply note) {

            }

            @Override
            public void onReplyRemoved(CooperateNoteReply reply) {
                ShowNoteFragmentNew.deleteReply(ShowNoteFragmentNew.this, reply);
            }

            @Override
            public void onReplyHidden(CooperateNoteReply reply) {

            }

            @Override
            public void onReplyFavored(CooperateNoteReply reply) {

            }

            @Override
            public void onReplyQuoted(CooperateNoteReply childReply, CooperateNoteReply parentReply) {
                ShowNoteFragmentNew.attachReplyToParent(ShowNoteFragmentNew.this, childReply, parentReply);
            }

            @Override
            public View getReplyView() {
                return null;
            }

            @Override
            public void onReplyStatusChanged(CooperateNoteReply reply, int status) {

            }

            @Override
            public void onReplyUpdated(CooperateNoteReply reply, long textOnly) {

            }

            @Override
            public void onReplyShared(CooperateNoteReply reply) {
                if (reply == null) {
                    return;
                }
                ShowNoteFragmentNew.sendCooperateType(ShowNoteFragmentNew.this, "", reply.getId(), "");
            }

            @Override
            public void setReplyState(int replyId, CooperateNoteReply reply, boolean isAllList) {

            }

            @Override
            public void onReplyAdded(CooperateNoteReply childReply, CooperateNoteReply parentReply, int position) {
                ShowNoteFragmentNew.insertReplyAfter(ShowNoteFragmentNew.this, childReply, parentReply, position);
            }

            @Override
            public void showMessage(String userId, String puid) {
                ShowNoteFragmentNew.this.hideEmptyView();
                ShowNoteFragmentNew.this.openUserProfile(userId, puid);
            }

            @Override
            public void onReplyCopied(CooperateNoteReply reply) {

            }

            @Override
            public void onReplyTimeChanged(CooperateNoteReply reply, long replyCnt, int position) {

            }

            @Override
            public void onReplyCountChanged(CooperateNoteReply parentReply, int position) {
                ShowNoteFragmentNew.insertReplyAt(ShowNoteFragmentNew.this, parentReply, position);
            }

            @Override
            public void onReplyReported(CooperateNoteReply reply) {

            }

            @Override
            public void dismissReplyDialog() {

            }

            @Override
            public void onReplyPraised(CooperateNoteReply reply) {
                ShowNoteFragmentNew.loadCooperateReply(ShowNoteFragmentNew.this, null, reply);
            }

            @Override
            public void showReplyPopup(PopupWindow popup) {

            }

            @Override
            public void onReplySelected(CooperateNoteReply reply) {

            }
        });
        commentRecyclerView.setAdapter(partCommentAdapter);
    }

    /**
     * 更新分享按钮
     */
    public void updateShareButton(boolean isFlat) {
        if (sourceType == CommonConstants.SOURCE_HOME) {
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(com.elnoren.mobile.R.drawable.home_menu_left), null, null, null);
            orderActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowNoteFragmentNew.forwardView(ShowNoteFragmentNew.this, view);
                }
            });
            orderActionView.setClickable(true);
            orderActionView.setEnabled(true);
            commentAction.setVisibility(View.GONE);
            orderActionView.setVisibility(View.VISIBLE);
            return;
        }
        forceDelete = isFlat;
        if (actionBar != null) {
            actionBar.dismiss();
        }
        updateSaveButton();
        ViewGroup.LayoutParams layoutParams = commentAction.getLayoutParams();
        layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 44.0F);
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 22.0F);
        orderActionView.setCompoundDrawablesWithIntrinsicBounds(
                getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.ic_shared), null, null, null);
        orderActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNoteFragmentNew.reloadNoteData(ShowNoteFragmentNew.this);
            }
        });
        if (isDetailHeaderAdded) {
            commentAction.setVisibility(View.GONE);
            if (noteHeadInfo != null && noteHeadInfo.getHasDelete() == 0) {
                orderActionView.setVisibility(View.VISIBLE);
                updateActionButtons();
            } else {
                orderActionView.setVisibility(View.GONE);
            }
        } else {
            if (lessonPlan == null && teachPlanData == null) {
                commentAction.setVisibility(View.VISIBLE);
            } else {
                commentAction.setVisibility(View.GONE);
            }
            orderActionView.setVisibility(View.VISIBLE);
            updateActionButtons();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(CountIdType countId) {
        String id = countId.getId();
        int count = countId.getCount();
        int type = countId.getType();

        // 只有在阅览人数大于0，并且类型为2时，才去修改
        if (StringUtils3.isBlank(id) || count <= 0 || type != 2 || noteInfo == null) {
            return;
        }
        if (StringUtils3.isEqual(getNoteCid(), id)) {
            noteInfo.setReadPersonCount(count);
            noteInfo.setReadCount(count);
            if (editable) {
                if (noteInfo.getEditorData() != null) {
                    if (noteHeadInfo == null) {
                        buildNoteHeadJson();
                    }
                    noteHeadInfo.setReadCount(count + "");
                    NoteHeadInfo headInfo = ObjectSerializer.deepCopy(noteHeadInfo);
                    headInfo.setContent("");
                    if (forceDelete) {
                        headInfo.setHasDelete(1);
                    }
                    if (htmlEditor != null && cooperateNoteMsg != null && cooperateNoteMsg.getMsg() != null && cooperateNoteMsg.getMsg().getNote() != null) {
                        cooperateNoteMsg.getMsg().getNote().setReadPersonCount(count);
                        cooperateNoteMsg.getMsg().getNote().setReadCount(count);
                        String bodyJson = GsonHolder.gson().toJson(cooperateNoteMsg);
                        lastUrl = bodyJson;
                        evaluatePreview(bodyJson, null);

                    }
                }
            } else fillNoteItems(isDetailHeaderAdded);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteCidHolder event) {
        if (!isResumed()) return;
        String audioPlayCid = event.getCid();
        if (noteInfo != null && StringUtils3.isEqual(audioPlayCid, getNoteCid())) {
            JobFactory.createBatchJob().submit(new BackgroundWork<Note>() {
                @Override
                public Note doInBackground() {
                    Note note = ShowNoteFragmentNew.accessGetNoteDao(ShowNoteFragmentNew.this)
                            .getNote(ShowNoteFragmentNew.getNoteUrl2(ShowNoteFragmentNew.this));
                    return note;
                }
            }).enqueueWithLifecycle(this, new TaskCallback<Note>() {
                @Override
                public void onComplete(Note note) {
                    if (note != null && note.getEditStatus() == 3) {
                        ShowNoteFragmentNew.accessGetScreenCastController(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    } else {
                        ShowNoteFragmentNew.forwardSetPage(ShowNoteFragmentNew.this, 0);
                        ClassCastScreenManager.getInstance().sendVideoStatus(ShowNoteFragmentNew.getNoteUrl2(ShowNoteFragmentNew.this), 1);
                        ShowNoteFragmentNew.accessGetScreenCastController(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    public final void syncAudioState() {
        if (!isResumed()) {
            return;
        }
        if (AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().isStopped()) {
            if (playingCid != null) {
                if (htmlEditor != null) {
                    htmlEditor.closeVoiceAnimate(playingCid);
                    htmlEditor.cancelMarkTime(playingCid);
                }
                playingCid = null;
            }
        } else if (!AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().isStopped()) {
            Audio audio = AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().requirePlayer().getCurrentAudio();
            if (audio != null) {
                String cid = ((Attachment) audio.getObject()).getCid();
                boolean isPlaying = AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().requirePlayer().isPlaying();
                if (isPlaying) {
                    if (!StringUtils3.isBlank(playingCid) && !StringUtils3.isEqual(playingCid, cid)) {
                        if (htmlEditor != null) {
                            htmlEditor.closeVoiceAnimate(playingCid);
                            htmlEditor.cancelMarkTime(playingCid);
                        }
                    }
                    if (htmlEditor != null) {
                        htmlEditor.openVoiceAnimate(cid);
                    }
                    playingCid = cid;
                } else {
                    if (htmlEditor != null) {
                        htmlEditor.closeVoiceAnimate(cid);
                        htmlEditor.cancelMarkTime(cid);
                    }
                    playingCid = null;
                }
            }
        }
    }

    @Override
    public void loadUrl(String json) {
    }

    public final void loadNoteDetail() {
        if (teachPlanData != null) {
            return;
        }
        Note note = noteDao.getNote(noteId);
        if (note != null) {
            noteDao.updateNoteStatus(note);
        }
        if (isDetailHeaderAdded) {
            EventBus.getDefault().post(new NoteHolder(noteInfo));
            activity.finish();
            return;
        }
        // 判断是否有网络，如果没有网络，则直接结束
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(new NoteHolder(noteInfo));
            activity.finish();
            return;
        }

        int loaderId = 15;
        loaderManager.destroyLoader(loaderId);
        String url = ApiUrls.deleteNoteUrl(getActivity(), noteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        contentView.setVisibility(View.GONE);
        if (!commentEnabled) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(loaderId, bundle, new DeleteNoteLoaderCallbacks());
    }

    public final void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    public boolean contentLoaded;
    public boolean ownNoteOpenLogged;
    public Attachment currentAttachment;
    public Bundle argsBundle;
    public int topOffset;
    public int bottomOffset;
    public List<Parcelable> replyItems = new ArrayList<>();
    public boolean expandAll = false;
    public boolean initialized = false;
    public long startTime = -1L;

    /**
     * The note's creator sees only the order action. Anyone else gets the comment action restyled
     * as a blue save button that loads all replies. Nothing changes before noteInfo is set.
     */
    public final void updateSaveButton() {
        if (noteInfo == null) {
            return;
        }
        String puid = noteInfo.getCreaterPuid();
        if (StringUtils3.isEqual(puid, AccountManager.getInstance().getAccount().getPuid())) {
            commentAction.setVisibility(View.GONE);
            orderActionView.setVisibility(View.VISIBLE);
            orderActionView.setClickable(true);
            orderActionView.setEnabled(true);
        } else {
            commentAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            commentAction.setText(R.string.save);
            commentAction.setTextColor(0xff0099ff);
            commentAction.setBackgroundResource(com.elnoren.library.R.drawable.cl_toolbar_action_background_border_blue);
            commentAction.setPadding(1, 1, 1, 1);
            commentAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    ShowNoteFragmentNew.loadAllReplies(ShowNoteFragmentNew.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            commentAction.setVisibility(View.VISIBLE);
            commentAction.setEnabled(true);
            orderActionView.setVisibility(View.VISIBLE);
            orderActionView.setClickable(true);
            orderActionView.setEnabled(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void setCommentCount(int commentCount) {
        // Zero or negative counts hide the badge instead of showing "0".
        if (commentCount > 0) {
            commentCountView.setText(CountFormatter.formatPlain(commentCount));
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isCommentEnabled() {
        return false;
    }

    @Override
    public void onRefresh(NoteDetailRefreshLayout rl) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshNote();
    }

    /**
     * Deletes a reply through loader 6. The old loader is destroyed first so initLoader uses the
     * new URL rather than returning the previous result. A cooperate reply's uuid takes precedence
     * over the topic reply's.
     */
    public void loadCooperateReply(TopicReply reply, CooperateNoteReply cooperateReply) {
        try {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String url;
            if (cooperateReply != null) {
                url = ApiUrls.deleteReplyWithProductUrl(cooperateReply.getUuid(), getNoteCid(), "coopnote");
            } else {
                url = ApiUrls.deleteReplyWithProductUrl(reply.getUuid(), getNoteCid(), "coopnote");
            }

            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new ReplyDeleteCallbacks(reply, cooperateReply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateFolderTitle() {
        // The title is only driven by the folder when no teach plan, course or summary context is
        // set. Read-only and folder-disabled sources show it grey to signal it cannot be tapped.
        if (StringUtils3.isEmpty(teachPlanId) && StringUtils3.isEmpty(courseTitle2) && StringUtils3.isEmpty(summaryUuid)) {
            if (StringUtils3.isEmpty(folderName)) {
                countView.setTextColor(0xff0099ff);
                countView.setText(getString(R.string.comment_root_folder));
                if (sourceType == CommonConstants.FROM_READONLY || sourceType == CommonConstants.FROM_FOLDER_DISABLED) {
                    countView.setTextColor(0xff333333);
                }
            } else {
                countView.setTextColor(0xff0099ff);
                countView.setText(folderName);
                updateNoteBookName(noteBookCid, createrId, createrPuId);
                if (sourceType == CommonConstants.FROM_READONLY || sourceType == CommonConstants.FROM_FOLDER_DISABLED) {
                    countView.setTextColor(0xff333333);
                }
            }
        }
    }

    /**
     * Remembers the floating player position so it can be re-added in the same place. Without
     * layout params the position resets to -1. The field is cleared even if removal throws.
     */
    public void removeVoicePlayView() {
        if (voicePlayView != null) {
            if (windowLayoutParams != null) {
                floatX = windowLayoutParams.x;
                floatY = windowLayoutParams.y;
            } else {
                floatX = -1;
                floatY = -1;
            }
            try {
                windowManager.removeViewImmediate(voicePlayView);
            } catch (Exception e) {
            } finally {
                voicePlayView = null;
            }
        }
    }

    /**
     * Caches a note body fetched for display. Returns at once for a null info or a cooperate note,
     * so neither is ever stored locally.
     */
    public final void cacheNoteContent(final NoteInfo info, final String content) {
        if (info == null || info.isCooperate()) {
            return;
        }
        // The database and cache work runs off the main thread. The job holds the fragment, so it
        // can outlive the view.
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                // The preload cache is written for every non-cooperate note, keyed by cid and
                // version, before any ownership check.
                PreloadCache.getInstance().saveNote(info.getCid(), content, info.getVersion());
                // Only notes created by the current account, matched by uid or by puid, are
                // written to the local note database. Other people's notes go to the preload cache
                // alone.
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), info.getCreaterId())
                        || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), info.getCreaterPuid())) {
                    Note loadedNote = ShowNoteFragmentNew.accessGetNoteDao(ShowNoteFragmentNew.this).getNote(info.getCid());
                    if ((loadedNote != null && info.getVersion() > loadedNote.getVersion())
                            || loadedNote == null) {
                        // Version alone is not enough to replace the local copy: a newer server
                        // version is saved only if its update time is also not earlier than the
                        // local one. A missing local note is always saved.
                        if (loadedNote == null || loadedNote != null && info.getUpdateTime() >= loadedNote.getUpdateTime()) {

                            List<Attachment> attachments = info.getAttachment();
                            if (attachments != null && !attachments.isEmpty()) {
                                JSONArray jsonArray = new JSONArray();
                                for (Attachment attachment : attachments) {
                                    String name = AttachmentHelper.getAttachmentTitle(attachment);
                                    if (StringUtils3.isEmpty(name)) {
                                        continue;
                                    }
                                    jsonArray.put(name);
                                }
                                // The attachment titles are set only when at least one attachment
                                // has a non-empty title, so an existing value is never replaced by
                                // "[]".
                                if (jsonArray.length() > 0) {
                                    info.setAttachTitles(jsonArray.toString());
                                }
                            }
                            ShowNoteFragmentNew.accessGetNoteDao(ShowNoteFragmentNew.this).saveOrSyncNote(info);
                        }
                    } else if (loadedNote.getEditStatus() != 0 && loadedNote.getEditStatus() != 5) {
                        ShowNoteFragmentNew.accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                            // Runs on the handler thread rather than the background worker, so the
                            // upload starts from the posting thread and not inside doInBackground.
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                NoteDataManager.getInstance(ShowNoteFragmentNew.this.getContext())
                                        .uploadNoteByCid(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCid(), null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                    // Image rows are saved for every owned note, whatever the version checks
                    // decided. The local path and file time are copied over from an existing row
                    // with the same code, so a re-save keeps the downloaded file link.
                    List<NoteImage> noteImages = info.getImgs();
                    if (noteImages != null) {
                        for (NoteImage image : noteImages) {
                            NoteImage loadedImage = NoteImageDao.getInstance(ShowNoteFragmentNew.this.getContext()).getById(image.getCode());
                            if (loadedImage != null) {
                                image.setLocalPath(loadedImage.getLocalPath());
                                image.setLocalFileTime(loadedImage.getLocalFileTime());
                            }
                            NoteImageDao.getInstance(ShowNoteFragmentNew.this.getContext()).save(image);
                        }
                    }
                }
                return null;
            }
        }).execute();
    }

    @Override
    public void renameAttachment(Attachment attachment, String newName) {

    }

    @Override
    public int getCursorPosition() {
        return pageIndex;
    }

    public final void openNoteEditor(int pos, Note note) {
        // Notes with edit status 2 are never opened for editing.
        if (note == null || note.getEditStatus() == 2) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);

        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("showNoteDetail", showNoteDetail);
        // The source type is forwarded only for keep-source and note-sync launches. Sync also
        // carries its URL.
        if (sourceType == CommonConstants.FROM_KEEP_SOURCE) {
            intent.putExtra(CommonConstants.EXTRA_FROM, sourceType);
        }
        if (sourceType == CommonConstants.FROM_NOTE_SYNC) {
            intent.putExtra(CommonConstants.EXTRA_FROM, sourceType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        startActivityForResult(intent, 65284);
    }

    /**
     * Pushes note HTML into the preview editor. Nothing happens when htmlEditor is null, and then
     * the load state is never forwarded.
     */
    public final void insertNoteContent(final boolean isLocal, boolean updateContent, final boolean isPreload, String data) {
        logOpenNote("----------insertNoteContent---------isLocal---" + isLocal +
                "-----updateContent-----" + updateContent +
                "------isPreload=====" + isPreload);
        LogFacade.createWriter().i("console", "-------insertNoteContent--------data==" + data);
        if (isPreload) {
            logOpenNote("----------insertNoteContent---------开始插入笔记正文");
            TimeLogger.logStep("openNote", "开始插入笔记正文");
        }
        if (htmlEditor != null) {
            // The preview editor is set up once per fragment, on the first insert. Later inserts
            // only evaluate new content. An empty draft JSON is passed as "{}".
            if (!editorInitialized) {
                editorInitialized = true;
                LogFacade.createWriter().i("console", "-------initYedtior--------1112333333");

                // The editor gets operate rights only when the preloaded note's creator puid
                // matches the current account. A missing preload or note info gives false.
                boolean isOperate = preloadData != null &&
                        preloadData.getNoteInfo() != null
                        ? StringUtils3.isEqual(preloadData.getNoteInfo()
                        .getCreaterPuid(), AccountManager.getInstance()
                        .getAccount().getPuid()) : false;

                htmlEditor.initPreviewEditor(StringUtils3.isEmpty(editorDraftJson) ? "{}" : editorDraftJson, getNoteCid(), isOperate);
            }
            evaluatePreview(data, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The script result callback may arrive off the main thread, so the load state
                    // is forwarded through the handler.
                    ShowNoteFragmentNew.accessGetHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            ShowNoteFragmentNew.forwardLoadState(ShowNoteFragmentNew.this, isLocal, isPreload);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            });
        }
    }

    public final void recordOwnNoteOpened() {
        // The analytics event fires at most once per fragment instance.
        if (ownNoteOpenLogged) {
            return;
        }
        ownNoteOpenLogged = true;
        MobclickAgent.onEvent(getContext(), "openOwnNote");
    }

    /**
     * Rebuilds the reply section after a page of replies loads. It needs both the adapter and
     * noteInfo, and otherwise does nothing.
     */
    public void refreshReplyList() {
        if (detailAdapter == null || noteInfo == null) {
            return;
        }

        removeReplyItems2();

        // Page 1 resets the end footer: with no replies it is hidden, otherwise it shows the
        // "that's all" text. Later pages only finish the pending load-more.
        if (replyPage == 1) {

            if (topicReplies.size() == 0) {
                detailAdapterHelper.setTipText("");
                detailAdapterHelper.setLoadMoreEndGone(false);
                detailAdapter.loadMoreEnd(false);
            } else {
                detailAdapterHelper.setTipText(getString(R.string.topiclist_code_thatall));
                boolean allLoaded = detailAdapterHelper.isLoadEndGone();

                detailAdapter.loadMoreEnd(allLoaded);
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Mark the list as fully loaded when it fits on screen without scrolling
                        if (!ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).canScrollVertically(1)
                                && !ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).canScrollVertically(-1)) {
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreEnd(true);
                        } else {
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).loadMoreEnd(false);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);
            }
        } else {
            detailAdapter.loadMoreComplete();
        }
        updateReplyFooter();

        // Locating a reply happens once: expandAll is set before searching, so later refreshes do
        // not jump again even when the reply was not found.
        if (pendingCount == CommonConstants.FROM_LOCATE_REPLY && lastLoadTime != 0L && !isPartComment && topicReplies.size() > 0
                && !expandAll) {
            expandAll = true;
            final int position = findTargetReply(parcelableList);
            if (position >= 0) {
                if (recyclerView.getAdapter() != null && position < detailAdapter.getItemCount()) {
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // The offset of one skips the header row that sits before the replies
                            // in the adapter. The 500 ms delay lets the items bind first.
                            ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollToPosition(position + 1);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 500L);
                }
            } else {
                CxToast.makeText(activity, "没有找到该评论").show();
            }
        }

        // The order switch appears only with two or more replies. With none, praise is also hidden
        // when nobody has praised.
        if (!topicReplies.isEmpty()) {
            if (topicReplies.size() == 1) {
                detailAdapter.setShow(false);
            } else {
                detailAdapter.setShow(true);
            }
            detailAdapter.setReplyOrder(replyOrder.getOrders());
        } else {
            detailAdapter.setShow(false);
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                detailAdapter.setBodyVisibility(View.GONE);
            }
        }
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBack() {

    }

    @Override
    public void showAudio(String url) {

    }

    public final void openEditor(int pos, String timeStr) {
        // Calls within one second are ignored, together with the 500 ms lastClickTime guard in the
        // plain-note branch.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        // Read-only mode blocks every edit path.
        if (pendingCount == CommonConstants.FROM_READONLY) {
            return;
        }

        LogFacade.createWriter().i("editNote", "location===============Y=" + webView.getDistance_Y() + "----X" + webView.getDistance_X() + "--ScrollX=" + webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY=" + recyclerView.getScrollY() + "---" + recyclerView.getY());

        // Branches are tried in order: teach plan, lesson plan, summary, then a normal note. Each
        // branch returns early while the web view can still be dragged sideways, so a horizontal
        // scroll is not read as a tap.
        if (teachPlanData != null) {
            if (webView != null && webView.canDragHorizontally()) {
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
            intent.putExtra("isMirror", isMirror);
            intent.putExtra("role", displayType);
            intent.putExtra("classId", classId);
            intent.putExtra("editorName", editorName);
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_TEACH_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }
            TeachPlan plan = teachPlanData.getPlan();
            if (!StringUtils3.isEmpty(courseTitle2) && plan != null) {
                Note note = new Note();
                note.setTitle(plan.getTitle());
                note.setCid(courseTitle2);
                EditorData data = new EditorData();
                data.setId(courseTitle2);
                data.setContent(plan.getContent());
                data.setTitle(plan.getTitle());
                note.setEditorData(data);
                note.setIsRtf(1);
                // The note is passed through DataHolder by id rather than as an extra. Auto-clear
                // lets the holder release it once it is read.
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class).setValue(note).setAutoClear(true).getHolderId());
            }
            startActivityForResult(intent, 65286);
            // The focus position is used by a single editor launch and is cleared afterwards.
            focusPosition = null;
        } else if (lessonPlan != null) {
            if (webView != null && webView.canDragHorizontally()) {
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
            intent.putExtra("role", displayType);
            intent.putExtra("isMirror", isMirror);
            intent.putExtra("classId", classId);
            intent.putExtra("classtime", timeStr);
            intent.putExtra("editorName", lessonPlan.getCourseName());
            intent.putExtra("focusPosition", focusPosition);
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_LESSON_PLAN);
            if (listTools != null) {
                intent.putExtra("list_tools", listTools);
            }

            // lessonPlan is already non-null here. The plan content is wrapped in a throwaway note
            // with a random cid, so it never collides with a stored note.
            if (!StringUtils3.isEmpty(teachPlanId) && lessonPlan != null) {
                intent.putExtra("teachPlanId", teachPlanId);
                intent.putExtra("teachPlanVersion", lessonPlan.getVersion());

                Note note = new Note();
                note.setTitle(lessonPlan.getName());
                note.setCid(UUID.randomUUID().toString());
                EditorData data = new EditorData();
                data.setId(note.getCid());
                data.setContent(lessonPlan.getTeachPlanContent());
                data.setTitle(lessonPlan.getName());
                note.setEditorData(data);
                note.setIsRtf(1);
                intent.putExtra("_note_holder_id", DataHolder.create(this, Note.class).setValue(note).setAutoClear(true).getHolderId());
            }
            startActivityForResult(intent, 65286);
            focusPosition = null;
        } else if (!StringUtils3.isEmpty(summaryUuid)) {
            if (webView != null && webView.canDragHorizontally()) {
                return;
            }
            openNoticeEditor(pos, noteInfo);
            focusPosition = null;
        } else {
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return;
            }
            if (webView != null && webView.canDragHorizontally()) {
                return;
            }
            if (noteInfo != null && editable) {
                boolean isCooperateNote = noteInfo.isCooperateNote();
                // Category 1 non-cooperate notes are refreshed from the server before editing. A
                // cooperate note the user is not currently co-editing goes through its draft when
                // one exists.
                if (noteInfo.getCategory() == 1 && !isCooperateNote) {
                    refreshNoteInfo(pos);
                    return;
                } else if (isCooperateNote && !noteInfo.isCooperate()) {
                    if (!StringUtils3.isEmpty(noteInfo.getNoteDraftCid())) {
                        refreshNoteDraft(pos);
                    } else {
                        editNote(pos, noteInfo);
                    }
                } else {
                    editNote(pos, noteInfo);
                }
            } else {
                // With no noteInfo or when not editable, this falls through to openNoteEditor,
                // which does nothing for null.
                openNoteEditor(pos, noteInfo);
            }
            focusPosition = null;
        }

    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public boolean isEditorEnabled() {
        return editorEnabled;
    }

    public boolean isCommentEnabled2() {
        return commentEnabled2;
    }
    public boolean deleteEnabled;

    // 统计预加载的WebView是否命中，只上报一次
    public final void reportWebViewPreload() {
        // Guarded by isLoading2, so the hit or miss event for the preloaded WebView is sent at
        // most once per fragment instance; the flag is set before reporting, so a second call
        // returns even if the first throws.
        if (isLoading2) {
            return;
        }
        isLoading2 = true;
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> map = new HashMap<>();
        map.put("puid", puid);
        // Whether the header's preloaded WebView was already ready decides which of the two events
        // is sent; both carry only the current account's puid.
        if (headerView.getPreloadWebView().isPreloaded()) {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewHit", map);
        } else {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewMiss", map);
        }

    }


    public final void onPageReady2() {

    }

    @Override
    public void clearFocus() {
    }

    public final void openReportPage(String type, long sourceId, String cid) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", cid);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }
    public final void updateNoteBookName(String noteBookCid, String creatorId, String creatorPuId) {
        // Only the note's creator, matched by uid or by puid, gets the notebook name shown in
        // countView; for anyone else the view keeps its previous text.
        if (TextUtils.equals(creatorId, AccountManager.getInstance().getAccount().getUid())
                || TextUtils.equals(creatorPuId, AccountManager.getInstance().getAccount().getPuid())) {
            // The check reads the field this.noteBookCid, while the lookup below uses the
            // parameter of the same name, so an empty field skips the update even when a cid is
            // passed in.
            if (!StringUtils3.isEmpty(this.noteBookCid)) {
                NoteBook book = NoteBookDao.getInstance(activity).getByLocalId(noteBookCid);
                if (book != null) {
                    countView.setText(book.getName());
                }
            }
        }
    }
    public String cid;
    public final void editNote(int pos, NoteInfo note) {

        Intent intent = new Intent(activity, CreateNoteActivity.class);
        // A note with a video attachment opens the video editor instead of the plain one; all
        // extras below go to whichever activity was chosen.
        if (hasVideoAttachment) {
            intent = new Intent(activity, CreateVideoNoteActivity.class);
        }
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", pos);


        boolean isCooperateNote = note.isCooperateNote();
        if (isCooperateNote) {

            // Editing a cooperative note needs the network, so with no connection a toast is shown
            // and the editor is not opened.
            if (note.isCooperate() && !CommonUtils2.isNetworkAvailable(activity)) {
                Context context = activity;
                CxToast.makeText(context, context.getString(com.elnoren.mobile.R.string.note_cooperate_edit_no_net_tip)).show();
                return;
            }
            intent.putExtra("cooperate", note.isCooperate());

            // The last loaded url is stored on the note before it is copied, so the editor
            // receives it inside the copy.
            note.setResultData(lastUrl);
            // A deep copy goes into the DataHolder so edits in the editor do not change this
            // fragment's NoteInfo; auto-clear lets the holder drop the value after it is read.
            intent.putExtra("_note_holder_id",
                    DataHolder
                            .create(this, Note.class)
                            .setValue((Note) ObjectSerializer.deepCopy(note))
                            .setAutoClear(true)
                            .getHolderId());
        } else {

            // Category 1 notes are passed whole like cooperative notes; other notes pass only the
            // id, so the editor must load them itself.
            if (note.getCategory() == 1) {
                intent.putExtra("_note_holder_id",
                        DataHolder
                                .create(this, Note.class)
                                .setValue((Note) ObjectSerializer.deepCopy(note))
                                .setAutoClear(true)
                                .getHolderId());
            } else {
                intent.putExtra("noteId", getNoteCid());
            }
        }
        intent.putExtra("isCooperateNoteNew", isCooperateNote);

        // A note created by someone else cannot be moved to another folder from the editor, and
        // the notebook name is passed for display instead.
        if (noteInfo != null && !StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            intent.putExtra("canChangeFolder", false);
            intent.putExtra("editorName", noteInfo.getNotebookName());
        }


        if (noteInfo != null) {
            intent.putExtra("createrPuid", noteInfo.getCreaterPuid());
        }
        intent.putExtra("videoAttachment", videoAttachment);
        intent.putExtra("focusPosition", focusPosition);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("showNoteDetail", showNoteDetail);
        // The source type extra is added only for forwarded and note-sync sources; any other
        // source type leaves it out.
        if (sourceType == CommonConstants.SOURCE_TYPE_FORWARDED) {
            intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, sourceType);
        }
        if (sourceType == CommonConstants.SOURCE_TYPE_NOTE_SYNC) {
            intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, sourceType);
            intent.putExtra("noteSyncUrl", noteSyncUrl);
        }
        intent.putExtra("loadType", loadType);
        // The request code is one above REQUEST_CODE_EDIT_NOTE, that is 0xFF04; the result handler
        // must match this value, not the constant.
        startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE + 1);
    }


    /**
     * Linear scan of cachedItems; true only for a NotePartReplyContent whose id equals sid2, so a
     * null sid2 matches only an item whose id is also null.
     */
    public final boolean hasPartReply(String sid2) {
        for (Parcelable parcelable : cachedItems) {
            if (parcelable instanceof NotePartReplyContent
                    && StringUtils3.isEqual(((NotePartReplyContent) parcelable).getId(), sid2)) {
                return true;
            }
        }
        return false;
    }


    public boolean hasBookId() {
        return !StringUtils3.isEmpty(summaryUuid);
    }


    @Override
    public void onTodo() {

        // Needs both loaded note info and an editor; otherwise the selection cannot be read and
        // nothing happens.
        if(noteInfo == null) {
            return;
        }
        if (htmlEditor == null){
            return;
        }
        htmlEditor.getJsRangeText(new IdentifiedBase() {
            @Override
            public void process(String result) {
                // An empty selection creates no schedule.
                if (StringUtils3.isEmpty(result)) {
                    return;
                }
                // The schedule carries the selected text plus the note itself serialized as a JSON
                // attachment.
                Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(accessGetActivity(ShowNoteFragmentNew.this), getNoteInfo(ShowNoteFragmentNew.this));
                String attachmentStr = new Gson().toJson(attachment);
                ScheduleHelper.createSchedule(accessGetActivity(ShowNoteFragmentNew.this), 1, result, attachmentStr);

            }
        });
    }

    @Override
    public void insertAudio(String html, int y, String src, int position) {
        // Audio goes through the shared attachment path with an empty extra argument.
        insertAttachment(html, y, src, position, "");
    }


    public final void showFloatWindowDialog(Activity activity) {


        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("听书需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        dialog.setOkButton("去开启", (dialog1, which) -> NightModeHelper.openOverlaySettings(activity));
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }

    public final void removeReplyItems2() {
        // Second-level replies are expanded before removal so all reply entries are flat in the
        // list when it is filtered.
        appendReplies();
        if (parcelableList != null && !parcelableList.isEmpty()) {
            // Walks backwards so removing by index does not shift the items still to be checked.
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable item = parcelableList.get(i);
                if (item instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }
            }
        }
        appendReplies();
    }

    @Override
    public void insertImage(String html, int centerX, int y) {
        // Taps within 500 ms of the last click are ignored.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        // No popup while the refresh layout is pulling or refreshing, nor within 1 s after a
        // refresh, so a pull gesture is not read as a tap.
        if (refreshLayout.getCurrentRefreshStatus() != NoteDetailRefreshLayout.RefreshStatus.IDLE) {
            return;
        }

        if (System.currentTimeMillis() - refreshLayout.getLastRefreshTime() < 1000) {
            return;
        }
        float scale = webView.getScale();
        // y comes in page units; it is multiplied by the WebView scale and then made absolute by
        // adding the view's top on screen. For example, y 100 at scale 1.5 with the view at screen
        // y 200 gives 150 + 200 minus 40 dp.
        y = (int) (scale * y);
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        //上移一个偏差指定的px
        y = (int) (y + location[1] - DimensionUtils.dpToPx(activity, 40));
        // Clamped so the popup never gets a negative screen position.
        if (y < 0) {
            y = 0;
        }

        popupWindow = AttachmentShareHelper.showTextCopyPopup(webView, html, centerX, y, activity);
    }

    public final void addCooperateReply(CooperateNoteReply reply, CooperateNoteReply parentReply) {
        // Position -1 is passed when no list position is given.
        addCooperateReplyAt(reply, parentReply, -1);
    }


    public final void addCooperateReplyAt(CooperateNoteReply reply, CooperateNoteReply parentReply, int position) {

        setEditing(true);
        currentReply = reply;
        cooperateReply = parentReply;
        String sid = "";
        String content = "";
        if (parentReply != null) {
            // A parent id of -1 marks a top-level comment. For a reply to a comment, the section
            // sid is taken from that comment's parent.
            if (parentReply.getParent_id() != -1) {
                //是评论的回复
                CooperateNoteReply parent = findCooperateReply(parentReply.getParent_id());
                if (parent != null) {
                    sid = parent.getSid2();
                }
            } else {
                sid = parentReply.getSid2();
            }
            // The quoted section text is shown in the editor only when the section is found in the
            // cache; otherwise content stays empty.
            if (!StringUtils3.isEmpty(sid)) {
                NotePartReplyContent partReplyContent = findPartReplyContent(sid);
                if (partReplyContent != null) {
                    content = partReplyContent.getContent();
                }
            }
        }
        List<TopicImage> img_data = reply.getImg_data();
        // Editor mode 1 is used when the reply already has images and mode 0 when it has none.
        if (img_data != null && img_data.size() > 0) {
            openReplyEditor(1, position, true, content);
        } else {
            openReplyEditor(0, position, true, content);
        }
    }

    public final void rewardAuthor() {
        if (noteInfo == null) {
            return;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Authors cannot reward their own note and get a toast instead. This assumes the creator
        // id is not null.
        if (noteInfo.getCreaterId().equals(uid)) {
            CxToast.makeText(activity, com.elnoren.mobile.R.string.note_reward_toast).show();
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.selectMoneyUrl());
        params.setTitle(getString(com.elnoren.mobile.R.string.common_reward));
        String res = "";
        RedPaperParam param = new RedPaperParam();
        param.setStype("4");
        param.setSid(getNoteCid());
        param.setName(noteInfo.getNoteTitle(activity));
        param.setAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        // If serialization fails, res stays an empty string and the page is still opened.
        try {
            res = GsonHolder.gson().toJson(param);
        } catch (Exception e) {
        }
        // LinkedHashMap keeps the post fields in insertion order.
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("category", "9");
        map.put("sid", getNoteCid());
        map.put("inUid", noteInfo.getCreaterId());
        map.put("res", res);
        params.setPostFields(map);
        params.setUseClientTool(1);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    @Override
    public void setTextSize2(int height) {
        LogFacade.createWriter().debug("ShowNoteFragmentNew", "onWebContentHeightChanged:" + height);
    }

    public final void addTopicReply(TopicReply reply, TopicReply parentReply) {
        editReply(reply, parentReply, -1);
    }

    public void logOpenNote(String msg) {
        LogFacade.createWriter().info("openNote", msg);
    }

    /**
     * 回复删除的加载回调
     */
    public class ReplyDeleteCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public TopicReply topicReply;
        public CooperateNoteReply cooperateReply;

        public ReplyDeleteCallbacks(TopicReply topicReply, CooperateNoteReply cooperateReply) {
            this.topicReply = topicReply;
            this.cooperateReply = cooperateReply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(
                int id, Bundle args) {
            Loader<TData<String>> loader = null;
            // Only loader id 6 is created here; any other id returns null.
            switch (id) {
                case 6:
                    loader = new DepDataLoader<String>(accessGetActivity(ShowNoteFragmentNew.this), args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(
                Loader<TData<String>> loader, TData<String> data) {
            // Loader 6 is destroyed at once, so a later delete with the same id starts a new
            // request instead of getting this cached result.
            accessGetLoaderManager(ShowNoteFragmentNew.this).destroyLoader(6);
            getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The group cache is cleared after a successful delete so stale reply lists are
                // not shown again.
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(accessGetActivity(ShowNoteFragmentNew.this), data.getMsg()).show();
                if (cooperateReply != null) {
                    //删除合作笔记评论
                    if (cooperateReply != null) {
                        // For a top-level comment, its section mark is removed from the editor and
                        // the comment is dropped from the list. The loop breaks right after the
                        // removal, so modifying the list does not break the iteration.
                        if (cooperateReply.getParent_id() == -1) {
                            if (accessGetHtmlEditor(ShowNoteFragmentNew.this) != null) {
                                accessGetHtmlEditor(ShowNoteFragmentNew.this).removePartComment(cooperateReply.getSid2(), cooperateReply.getUuid());
                            }
                            //一级评论删除
                            for (CooperateNoteReply reply : (List<CooperateNoteReply>) getCooperateReplies(ShowNoteFragmentNew.this)) {
                                if (cooperateReply != null && cooperateReply.getParent_id() == -1 && StringUtils3.isEqual(reply.getUuid(), cooperateReply.getUuid())) {
                                    getCooperateReplies(ShowNoteFragmentNew.this).remove(reply);
                                    break;
                                }
                            }
                        } else {
                            //回复
                            if (cooperateReply != null && cooperateReply.getParent_id() != -1) {
                                // For a reply, it is removed from its parent's second-level list,
                                // matched by uuid.
                                for (CooperateNoteReply reply : (List<CooperateNoteReply>) getCooperateReplies(ShowNoteFragmentNew.this)) {
                                    if (cooperateReply.getParent_id() == reply.getId()) {
                                        List<CooperateNoteReply> cooperateReplies = reply.getSecond_data();
                                        for (CooperateNoteReply reply2 : cooperateReplies) {
                                            if (reply2 != null && StringUtils3.isEqual(reply2.getUuid(), cooperateReply.getUuid())) {
                                                cooperateReplies.remove(reply2);
                                                reply.setSecond_data(cooperateReplies);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        String cacheSid = cooperateReply.getSid2();
                        // Cached section entries are removed only when a top-level comment is
                        // deleted. After a removal, i is decremented so the next item is not
                        // skipped.
                        for (int i = 0; i < getCachedItems(ShowNoteFragmentNew.this).size(); i++) {
                            Parcelable parcelable = (Parcelable) getCachedItems(ShowNoteFragmentNew.this).get(i);
                            if (cooperateReply != null && cooperateReply.getParent_id() == -1) {
                                if (parcelable instanceof NotePartReplyContent) {
                                    String sid = ((NotePartReplyContent) parcelable).getId();
                                    if (StringUtils3.isEqual(cacheSid, sid)) {
                                        getCachedItems(ShowNoteFragmentNew.this).remove(parcelable);
                                        i--;
                                    }
                                }
                            }
                            if (parcelable instanceof CooperateNoteReply) {
                                CooperateNoteReply cacheRelpy = (CooperateNoteReply) parcelable;
                                String reply1Uuid = cacheRelpy.getUuid();
                                if (cooperateReply != null && StringUtils3.isEqual(reply1Uuid, cooperateReply.getUuid())) {
                                    if (parcelable instanceof CooperateNoteReply) {
                                        //回复
                                        String reply2Uuid = ((CooperateNoteReply) parcelable).getUuid();
                                        if (StringUtils3.isEqual(reply2Uuid, cooperateReply.getUuid())) {
                                            getCachedItems(ShowNoteFragmentNew.this).remove(parcelable);
                                        }
                                    }
                                    // Stops at the first cached reply whose uuid matches, whether
                                    // or not it was removed.
                                    break;
                                }
                            }
                        }
                    }
                    if (getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                        getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                    }
                    // The cooperative branch ends here, so the topic reply code below only runs
                    // when cooperateReply is null.
                    return;
                }
                // Topic replies are searched at the first level by id. A hit there also decrements
                // the note's reply count, but never below 0, and the remaining count.
                for (int i = 0; i < getTopicReplies(ShowNoteFragmentNew.this).size() + getReplyCount(ShowNoteFragmentNew.this); i++) {
                    TopicReply aim = (TopicReply) getTopicReplies(ShowNoteFragmentNew.this).get(i);
                    if (aim.getId() == topicReply.getId()) {
                        getTopicReplies(ShowNoteFragmentNew.this).remove(i);
                        if (getNoteInfo(ShowNoteFragmentNew.this) != null && getNoteInfo(ShowNoteFragmentNew.this).getReply_count() > 0) {
                            getNoteInfo(ShowNoteFragmentNew.this).setReply_count(getNoteInfo(ShowNoteFragmentNew.this).getReply_count() - 1);
                        }
                        decrementRemainingCount(ShowNoteFragmentNew.this);
                        refreshReplyList();
                        return;
                    }
                    // A match among second-level replies is removed without changing the counts.
                    if (aim.getSecond_data() != null) {
                        for (int j = 0; j < aim.getSecond_data().size(); j++) {
                            if (aim.getSecond_data().get(j).getId() == topicReply.getId()) {
                                aim.getSecond_data().remove(j);
                                refreshReplyList();
                                return;
                            }
                        }
                    }
                }
            } else {
                String msg = data.getErrorMsg();
                // If the server gives no error message, a default failure text is shown instead.
                if (StringUtils3.isBlank(msg)) {
                    msg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(accessGetActivity(ShowNoteFragmentNew.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    public Activity activity14;

    public final class NoteBodyListener implements ViewNoteBody.NoteBodyListener {

        public NoteBodyListener() {
        }

        @Override
        public void onContentClick(int viewId) {
            ShowNoteFragmentNew.forwardUpdateValue(ShowNoteFragmentNew.this, viewId, "");
        }

        @Override
        public void onPraiseClick() {
            ShowNoteFragmentNew.showEmptyView(ShowNoteFragmentNew.this);
        }

        @Override
        public void onReplyOrderClick() {
            ShowNoteFragmentNew.forwardSyncState(ShowNoteFragmentNew.this);
        }

        @Override
        public void onLoadAllClick() {
            ShowNoteFragmentNew.forwardRefreshLayout(ShowNoteFragmentNew.this);
        }

        @Override
        public void onAuthorClick() {
            ShowNoteFragmentNew.this.hideEmptyView();
            // The author is resolved in priority order: teach-plan data, then lesson plan, then
            // note info. Nothing opens when all three are null.
            if (ShowNoteFragmentNew.getTeachPlanData(ShowNoteFragmentNew.this) != null) {
                ShowNoteFragmentNew.this.openUserProfile(null,
                        ShowNoteFragmentNew.getTeachPlanData(ShowNoteFragmentNew.this).getPlan().getPuid());
            } else if (ShowNoteFragmentNew.accessGetLessonPlan(ShowNoteFragmentNew.this) != null) {
                ShowNoteFragmentNew.this.openUserProfile(null,
                        ShowNoteFragmentNew.accessGetLessonPlan(ShowNoteFragmentNew.this).getCreateUid() + "");
            } else {
                if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                    ShowNoteFragmentNew.this.openUserProfile(
                            ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterId(),
                            ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterPuid());
                }
            }
        }

        @Override
        public void onDeleteClick() {
            // Delete is ignored entirely in REPLY_MY_NOTE mode; no confirmation dialog is shown.
            if (ShowNoteFragmentNew.accessGetReplyMode(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_MY_NOTE) {
                return;
            }
            new CustomerDialog(ShowNoteFragmentNew.this.getActivity())
                    .addMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                    .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's positive button is the only path here; cancel passes a
                            // null listener and simply dismisses the dialog.
                            ShowNoteFragmentNew.refreshReplyCount(ShowNoteFragmentNew.this);
                        }
                    }).show();
        }

        @Override
        public void onRewardClick() {
            ShowNoteFragmentNew.forwardRenderPage(ShowNoteFragmentNew.this);
        }

        @Override
        public void onReportClick(NoteInfo mNote) {
            // Reporting needs a note; a null note is ignored.
            if (mNote == null) {
                return;
            }
            ShowNoteFragmentNew.sendCooperateType(ShowNoteFragmentNew.this, "note", 0L,
                    ShowNoteFragmentNew.getCourseId(ShowNoteFragmentNew.this));
        }

        @Override
        public void onBodyClick() {
            ShowNoteFragmentNew.this.hideEmptyView();
        }

        @Override
        public void onRewardUserClick(int rewardCount) {
            ShowNoteFragmentNew.forwardRewardCount(ShowNoteFragmentNew.this, rewardCount);
        }
    }

    public final class PraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        public TopicReply reply;
        public CooperateNoteReply cooperateReply;

        public PraiseLoaderCallbacks(TopicReply reply, CooperateNoteReply cooperateReply) {
            this.reply = reply;
            this.cooperateReply = cooperateReply;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            ShowNoteFragmentNew.accessGetLoaderManager(ShowNoteFragmentNew.this).destroyLoader(13);
            // The loader is destroyed before the result is read, so id 13 can be restarted for the
            // next praise toggle; the loading view is hidden whatever the outcome.
            ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);

            // Only a result of 1 flips local state; any other result leaves praise flags and
            // counts unchanged, so the list keeps showing what the server last confirmed.
            if (data.getResult() == 1) {
                // A non-null cooperate reply takes precedence: the matching entry is found by uuid
                // in the cooperate list rather than toggled on the passed object, so the change
                // lands on the instance the part-comment adapter displays.
                if (cooperateReply != null) {
                    for (CooperateNoteReply rep : (List<CooperateNoteReply>) ShowNoteFragmentNew.getCooperateReplies(ShowNoteFragmentNew.this)) {
                        if (rep != null && StringUtils3.isEqual(rep.getUuid(), cooperateReply.getUuid())) {
                            // Praise is a toggle: 0 becomes 1 with the count raised by one,
                            // anything else becomes 0 with the count lowered by one. For example,
                            // isPraise 0 and count 4 becomes isPraise 1 and count 5.
                            if (rep.getIsPraise() == 0) {
                                rep.setIsPraise(1);
                                rep.setPraiseCount(rep.getPraiseCount() + 1);
                            } else {
                                rep.setIsPraise(0);
                                rep.setPraiseCount(rep.getPraiseCount() - 1);
                            }
                            // Only the first entry with a matching uuid is toggled, so duplicate
                            // uuids never get flipped twice.
                            break;
                        }
                    }
                    if (ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                        ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                    }
                } else {
                    // Without a cooperate reply, the reply captured when these callbacks were
                    // built is changed in place, which assumes it is the same object held by the
                    // reply adapter.
                    if (reply.getIsPraise() == 0) {
                        reply.setIsPraise(1);
                        reply.setPraiseCount(reply.getPraiseCount() + 1);
                        if (ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this) != null) {
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                        }
                    } else {
                        reply.setIsPraise(0);
                        reply.setPraiseCount(reply.getPraiseCount() - 1);
                        if (ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this) != null) {
                            ShowNoteFragmentNew.accessGetDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            // Only id 13 gets a loader; any other id yields null.
            if (id == 13) {
                return new DepDataLoader<>(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), args,
                        PraiseReplyResult.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }
    }

    @NBSInstrumented
    public final class ActionClickListener implements View.OnClickListener {

        public ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Every return from onClick must be paired with onClickEventExit. The early return
            // below calls it explicitly before leaving.
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == com.elnoren.mobile.R.id.btnLeft) {
                ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).onBackPressed();
            } else if (id == com.elnoren.mobile.R.id.viewReload) {
                ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                ShowNoteFragmentNew.forwardSetPage(ShowNoteFragmentNew.this, 0);
            } else if (id == com.elnoren.mobile.R.id.btnPraise || v == ShowNoteFragmentNew.getLeftButton(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.showEmptyView(ShowNoteFragmentNew.this);
            } else if (id == com.elnoren.mobile.R.id.rlTakePhoto) {
                ShowNoteFragmentNew.refreshFooter(ShowNoteFragmentNew.this);
            } else if (v == ShowNoteFragmentNew.getRightButton(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.reloadNoteData(ShowNoteFragmentNew.this);
            } else if (v == ShowNoteFragmentNew.getHintView(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.toggleReplyInput(ShowNoteFragmentNew.this, -1, false);
            } else if (id == com.elnoren.mobile.R.id.btnSelectImage) {
                ShowNoteFragmentNew.startReplyEdit(ShowNoteFragmentNew.this, 1, -1, false);
            } else if (id == com.elnoren.mobile.R.id.rlLoadAll) {
                ShowNoteFragmentNew.forwardRefreshLayout(ShowNoteFragmentNew.this);
            } else if (v == ShowNoteFragmentNew.accessGetCountView(ShowNoteFragmentNew.this)) {
                // In these four modes the count view does nothing, so the notebook is not opened
                // from there.
                if (ShowNoteFragmentNew.accessGetReplyMode(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_MY_NOTE
                        || ShowNoteFragmentNew.accessGetReplyMode(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_GROUP_NOTE
                        || ShowNoteFragmentNew.accessGetReplyMode(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_PRESET_NOTE
                        || ShowNoteFragmentNew.accessGetReplyMode(ShowNoteFragmentNew.this) == NoteSourceType.DETAIL_MY_NOTE) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                ShowNoteFragmentNew.forwardSetNotebook(ShowNoteFragmentNew.this,
                        ShowNoteFragmentNew.getNoteUrl(ShowNoteFragmentNew.this),
                        ShowNoteFragmentNew.getNoteId(ShowNoteFragmentNew.this));
            } else if (v == ShowNoteFragmentNew.accessGetSecondaryButton(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.startReplyEdit(ShowNoteFragmentNew.this, 3, -1, false);
            } else if (id == com.elnoren.mobile.R.id.mission_control) {
                // Position 1 scrolls to the top after clearing the pending flag; any other
                // position is treated as a comment click.
                if (ShowNoteFragmentNew.getSelectedPosition(ShowNoteFragmentNew.this) == 1) {
                    ShowNoteFragmentNew.setPendingSubmit(ShowNoteFragmentNew.this, false);
                    ShowNoteFragmentNew.scrollToTop(ShowNoteFragmentNew.this);
                } else {
                    ShowNoteFragmentNew.onCommentClick(ShowNoteFragmentNew.this);
                }
            } else if (id == com.elnoren.mobile.R.id.reply_bg) {
                // A back press is forwarded only when the editor fragment exists and is attached;
                // otherwise the tap is ignored.
                if (ShowNoteFragmentNew.getReplyEditorFragment(ShowNoteFragmentNew.this) != null
                        && ShowNoteFragmentNew.getReplyEditorFragment(ShowNoteFragmentNew.this).isAdded()) {
                    ShowNoteFragmentNew.getReplyEditorFragment(ShowNoteFragmentNew.this).onBackPressed();
                }
            } else if (v == ShowNoteFragmentNew.getHeaderImage(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.getReplyBar(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                ShowNoteFragmentNew.this.getActivity().getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
                ShowNoteFragmentNew.setProgressIndex(ShowNoteFragmentNew.this, 0);
                ShowNoteFragmentNew.setCurrentVideoIndex(ShowNoteFragmentNew.this, 0);
                ShowNoteFragmentNew.setSearchKeyword(ShowNoteFragmentNew.this, "");

                // Part-comment mode is cleared along with its id and mode together, so no stale
                // part id survives once the flag is false.
                if (ShowNoteFragmentNew.accessGetIsPartComment(ShowNoteFragmentNew.this)) {
                    ShowNoteFragmentNew.accessSetIsPartComment(ShowNoteFragmentNew.this, false);
                    ShowNoteFragmentNew.setPartCommentId(ShowNoteFragmentNew.this, 0L);
                    ShowNoteFragmentNew.accessSetReplyMode(ShowNoteFragmentNew.this, 0);
                }

                ShowNoteFragmentNew.getTitleView2(ShowNoteFragmentNew.this)
                        .setText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this)
                                .getString(com.elnoren.mobile.R.string.topiclist_code_Reply));
                // Both cached lists are emptied before the adapter is notified, so the view never
                // draws entries that were just removed.
                ShowNoteFragmentNew.getCachedItems(ShowNoteFragmentNew.this).clear();
                ShowNoteFragmentNew.getCooperateReplies(ShowNoteFragmentNew.this).clear();
                ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class DeleteNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public DeleteNoteLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // As with praise, loader 15 is torn down first so a later delete can start it again.
            ShowNoteFragmentNew.accessGetLoaderManager(ShowNoteFragmentNew.this).destroyLoader(15);
            ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);

            // The host activity may already be gone when the result arrives; touching the note,
            // the DAO or a toast after that point is skipped.
            if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this))) {
                return;
            }
            // A null result counts as failure and falls through to the error toast.
            if (data != null && data.getResult() == 1) {
                // The local copy is removed from the DAO only when the signed-in account created
                // the note; the event is still posted and the screen closed for notes owned by
                // others.
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(),
                        ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterId())) {
                    ShowNoteFragmentNew.accessGetNoteDao(ShowNoteFragmentNew.this)
                            .deleteNote(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                }
                // The note is posted before finish() so listeners receive it while this fragment's
                // state is still valid.
                EventBus.getDefault().post(new NoteHolder(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)));
                ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this).finish();
            } else {
                // A missing or empty server message falls back to a fixed retry text, so the toast
                // is never blank.
                String msg = data != null ? data.getErrorMsg() : "";
                if (StringUtils3.isEmpty(msg)) {
                    msg = "删除失败,请稍后重试！";
                }
                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), msg).show();
            }
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                // Only id 15 gets a loader; any other id yields null.
                return new NoteLoader(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this), args, NoteInfo.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    // accessors the inner classes of the pieces read and change the fragment's state by
    public static View getRootView(ShowNoteFragmentNew fragment) {
        return fragment.rootView;
    }

    public static boolean setNoteLoaded(ShowNoteFragmentNew fragment, boolean noteLoaded) {
        fragment.noteLoaded = noteLoaded;
        return noteLoaded;
    }

    public static boolean setVideoPaused(ShowNoteFragmentNew fragment, boolean paused) {
        fragment.isVideoPaused = paused;
        return paused;
    }

    public static boolean isPendingSubmit(ShowNoteFragmentNew fragment) {
        return fragment.pendingSubmit;
    }

    public static boolean setPendingSubmit(ShowNoteFragmentNew fragment, boolean pendingSubmit) {
        fragment.pendingSubmit = pendingSubmit;
        return pendingSubmit;
    }

    public static void onCommentClick(ShowNoteFragmentNew fragment) {
        fragment.showSimpleReplyEditor(-1, false);
    }

    public static void forwardPreparePage(ShowNoteFragmentNew fragment) {
        fragment.refreshScreenCastButton();
    }

    public static void updateCastViews(ShowNoteFragmentNew fragment) {
        fragment.refreshScreenCastButton();
    }

    public static void showMoreMenu(ShowNoteFragmentNew fragment) {
        fragment.showActionPopup();
    }

    public static void invokeDeleteNote(ShowNoteFragmentNew fragment) {
        fragment.deleteNote();
    }

    public static void refreshReplyCount(ShowNoteFragmentNew fragment) {
        fragment.deleteNote();
    }

    public static void onNoteRefresh(ShowNoteFragmentNew fragment) {
        fragment.deleteNote();
    }

    public static void reloadNoteData(ShowNoteFragmentNew fragment) {
        fragment.showShareDialog();
    }

    public static void onCloseEditor(ShowNoteFragmentNew fragment) {
        fragment.shareNote();
    }

    public static void loadAllReplies(ShowNoteFragmentNew fragment) {
        fragment.selectNoteBookToSave();
    }

    public static int getNoteFrom(ShowNoteFragmentNew fragment) {
        return fragment.pendingCount;
    }

    public static String getSourceId(ShowNoteFragmentNew fragment) {
        return fragment.noteBookCid;
    }

    public static String getSourceName(ShowNoteFragmentNew fragment) {
        return fragment.folderName;
    }

    public static void openNoteSource(ShowNoteFragmentNew fragment, String noteBookCid, String noteBookName) {
        fragment.shareNoteToNotebook(noteBookCid, noteBookName);
    }

    public static void forwardSetNotebook(ShowNoteFragmentNew fragment, String noteBookCid, String noteBookName) {
        fragment.shareNoteToNotebook(noteBookCid, noteBookName);
    }

    public static String getNoteUrl(ShowNoteFragmentNew fragment) {
        return fragment.noteBookCid;
    }

    public static String getNoteId(ShowNoteFragmentNew fragment) {
        return fragment.folderName;
    }

    public static String setNoteId(ShowNoteFragmentNew fragment, String noteBookName) {
        fragment.folderName = noteBookName;
        return noteBookName;
    }

    public static int getAudioPosition(ShowNoteFragmentNew fragment) {
        return fragment.bottomPosition;
    }

    public static int setAudioPosition(ShowNoteFragmentNew fragment, int position) {
        fragment.bottomPosition = position;
        return position;
    }

    public static void onAudioStateChanged(ShowNoteFragmentNew fragment) {
        fragment.syncAudioState();
    }

    public static boolean setOpenInviteSign(ShowNoteFragmentNew fragment, boolean openInviteSign) {
        fragment.isEditable = openInviteSign;
        return openInviteSign;
    }

    public static boolean setLoadingMore2(ShowNoteFragmentNew fragment, boolean openInviteSign) {
        fragment.isEditable = openInviteSign;
        return openInviteSign;
    }

    public static boolean isLoadingFlag(ShowNoteFragmentNew fragment) {
        return fragment.isEditable;
    }

    public static ShareMenu getPresenter2(ShowNoteFragmentNew fragment) {
        return fragment.noteActionPopup;
    }

    public static void forwardSetFlag(ShowNoteFragmentNew fragment, boolean checked) {
        fragment.onClearGenerate(checked);
    }

    public static View getReplyManagerView(ShowNoteFragmentNew fragment) {
        return fragment.commentPartView;
    }

    public static View getReplyBar(ShowNoteFragmentNew fragment) {
        return fragment.commentPartView;
    }

    public static String getLastValue(ShowNoteFragmentNew fragment) {
        return fragment.lastValue;
    }

    public static String setLastValue(ShowNoteFragmentNew fragment, String lastValue) {
        fragment.lastValue = lastValue;
        return lastValue;
    }

    public static int setLastPage(ShowNoteFragmentNew fragment, int lastPage) {
        fragment.lastPage = lastPage;
        return lastPage;
    }

    public static int setProgressIndex(ShowNoteFragmentNew fragment, int lastPage) {
        fragment.lastPage = lastPage;
        return lastPage;
    }

    public static void prepareReplies(ShowNoteFragmentNew fragment, List replies) {
        fragment.collectReplyAttachments(replies);
    }

    public static List getReplyList(ShowNoteFragmentNew fragment) {
        return fragment.cooperateReplies;
    }

    public static void updateReplyCount(ShowNoteFragmentNew fragment) {
        fragment.updateReplyFooter();
    }

    public static void forwardFinishState(ShowNoteFragmentNew fragment) {
        fragment.updateReplyFooter();
    }

    public static void showReplies(ShowNoteFragmentNew fragment, List replies, boolean clearList, String scrollToSid) {
        fragment.updatePartCooperateNoteReply(replies, clearList, scrollToSid);
    }

    public static String getNoteStr(ShowNoteFragmentNew fragment) {
        return fragment.noteTitle;
    }

    public static boolean isPreload(ShowNoteFragmentNew fragment) {
        return fragment.preloadData != null;
    }

    public static void renderNoteData(ShowNoteFragmentNew fragment, boolean isLocal, boolean isUpdateContent, boolean isPreload, String data) {
        fragment.convertNoteData(isLocal, isUpdateContent, isPreload, data);
    }

    public static void loadNoteData(ShowNoteFragmentNew fragment, boolean isLocal, boolean isUpdateContent, boolean isPreload, String data) {
        fragment.convertNoteData(isLocal, isUpdateContent, isPreload, data);
    }

    public static boolean isPreloading(ShowNoteFragmentNew fragment) {
        return fragment.contentLoaded;
    }

    public static boolean setPreloading(ShowNoteFragmentNew fragment, boolean loaded) {
        fragment.contentLoaded = loaded;
        return loaded;
    }

    public static boolean isDirty(ShowNoteFragmentNew fragment) {
        return fragment.isRefreshData;
    }

    public static boolean setDirty(ShowNoteFragmentNew fragment, boolean loaded) {
        fragment.isRefreshData = loaded;
        return loaded;
    }

    public static boolean isRestoring(ShowNoteFragmentNew fragment) {
        return fragment.needRefresh;
    }

    public static boolean setRestoring(ShowNoteFragmentNew fragment, boolean restoring) {
        fragment.needRefresh = restoring;
        return restoring;
    }

    public static boolean forwardSetLocal(ShowNoteFragmentNew fragment, boolean loaded) {
        fragment.isLoaded = loaded;
        return loaded;
    }

    public static int getVideoIndex(ShowNoteFragmentNew fragment) {
        return fragment.currentItem;
    }

    public static int setVideoIndex(ShowNoteFragmentNew fragment, int hasPrevious) {
        fragment.currentItem = hasPrevious;
        return hasPrevious;
    }

    public static int setSortType(ShowNoteFragmentNew fragment, int record) {
        fragment.pageIndex2 = record;
        return record;
    }

    public static int getTotalCount(ShowNoteFragmentNew fragment) {
        return fragment.pageCount;
    }

    public static int setTotalCount(ShowNoteFragmentNew fragment, int pageCount) {
        fragment.pageCount = pageCount;
        return pageCount;
    }

    public static int setRemainingCount(ShowNoteFragmentNew fragment, int loadCount) {
        fragment.loadCount = loadCount;
        return loadCount;
    }

    public static int decrementRemainingCount(ShowNoteFragmentNew fragment) {
        return fragment.loadCount--;
    }

    public static int getPendingCount(ShowNoteFragmentNew fragment) {
        return fragment.pendingCount;
    }

    public static void forwardSetTopicReplies(ShowNoteFragmentNew fragment, List<TopicReply> replies) {
        fragment.addReplyAttachments(replies);
    }

    public static int setSelectedPosition(ShowNoteFragmentNew fragment, int position) {
        fragment.selectedPosition = position;
        return position;
    }

    public static int getSelectedPosition(ShowNoteFragmentNew fragment) {
        return fragment.selectedPosition;
    }

    public static void forwardUpdateCount(ShowNoteFragmentNew fragment) {
        if (fragment.isPartComment) {
            fragment.loadCooperateReplies("");
        } else {
            fragment.loadCooperateReplies();
        }
    }

    public static long getPartCommentId(ShowNoteFragmentNew fragment) {
        return fragment.replyId;
    }

    public static long setPartCommentId(ShowNoteFragmentNew fragment, long replyId) {
        fragment.replyId = replyId;
        return replyId;
    }

    public static String getSid(ShowNoteFragmentNew fragment) {
        return fragment.lastSid;
    }

    public static Intent getReplyIntent(ShowNoteFragmentNew fragment) {
        return fragment.replyIntent;
    }

    public static void refreshReplies(ShowNoteFragmentNew fragment) {
        fragment.loadReplyPosition();
    }

    public static void showRecommendation(ShowNoteFragmentNew fragment) {
        fragment.fillNoteItems(false);
    }

    public static String getCooperateCid(ShowNoteFragmentNew fragment) {
        return fragment.getNoteCid();
    }

    public static void copyInviteLink(ShowNoteFragmentNew fragment, String url) {
        fragment.copyToClipboard(url);
    }

    public static String getNotebookCid2(ShowNoteFragmentNew fragment) {
        return fragment.notebookUuid;
    }

    public static String setNotebookCid(ShowNoteFragmentNew fragment, String notebookJson) {
        fragment.notebookUuid = notebookJson;
        return notebookJson;
    }

    public static String getCourseId(ShowNoteFragmentNew fragment) {
        return fragment.getNoteCid();
    }

    public static String getNoteUrl2(ShowNoteFragmentNew fragment) {
        return fragment.getNoteCid();
    }

    public static int getCurrentFilter(ShowNoteFragmentNew fragment) {
        return fragment.loadType;
    }

    public static boolean hasSeenVideo(ShowNoteFragmentNew fragment) {
        return fragment.canOpenDirect;
    }

    public static void forwardCdState(ShowNoteFragmentNew fragment) {
        fragment.loadCooperateResource();
    }

    public static void forwardUpdateInfo(ShowNoteFragmentNew fragment, NoteInfo noteInfo, String content) {
        fragment.cacheNoteContent(noteInfo, content);
    }

    public static String setSharePath(ShowNoteFragmentNew fragment, String createrPuId) {
        fragment.createrPuId = createrPuId;
        return createrPuId;
    }

    public static String setShareUrl(ShowNoteFragmentNew fragment, String createrId) {
        fragment.createrId = createrId;
        return createrId;
    }

    public static String setNoteUrl(ShowNoteFragmentNew fragment, String noteBookCid) {
        fragment.noteBookCid = noteBookCid;
        return noteBookCid;
    }

    public static void buildDescription(ShowNoteFragmentNew fragment) {
        fragment.updateFolderTitle();
    }

    public static void forwardSetTopic(ShowNoteFragmentNew fragment) {
        fragment.updateSaveButton();
    }

    public static void forwardResetPage(ShowNoteFragmentNew fragment) {
        fragment.resetNoteState();
    }

    public static void forwardRefreshLayout(ShowNoteFragmentNew fragment) {
        fragment.resetNoteState();
    }

    public static void accessRefreshReplies(ShowNoteFragmentNew fragment) {
        fragment.resetNoteState();
    }

    public static void forwardSetPage(ShowNoteFragmentNew fragment, int version) {
        fragment.loadNoteBody(version);
    }

    public static void forwardSetNoteFlag(ShowNoteFragmentNew fragment, boolean start) {
        fragment.startScreenCast(start);
    }

    public static void openAudioPlayer(ShowNoteFragmentNew fragment) {
        fragment.playNoteAudio();
    }

    public static void forwardView(ShowNoteFragmentNew fragment, View view) {
        fragment.showMorePopup(view);
    }

    public static void forwardLoadState(ShowNoteFragmentNew fragment, boolean isLocal, boolean isPreload) {
        fragment.setNoteData(isLocal, isPreload);
    }

    public static int getReplyCount(ShowNoteFragmentNew fragment) {
        return fragment.oldReplyCount;
    }

    public static void forwardRenderPage(ShowNoteFragmentNew fragment) {
        fragment.openRewardUsers(0);
    }

    public static void forwardRewardCount(ShowNoteFragmentNew fragment, int rewardCount) {
        fragment.openRewardUsers(rewardCount);
    }

    public static ActionView getLeftButton(ShowNoteFragmentNew fragment) {
        return fragment.leftAction;
    }

    public static ActionView getRightButton(ShowNoteFragmentNew fragment) {
        return fragment.orderActionView;
    }

    public static TextView getHintView(ShowNoteFragmentNew fragment) {
        return fragment.replyInput;
    }

    public static ImageView getHeaderImage(ShowNoteFragmentNew fragment) {
        return fragment.closeButton;
    }

    public static void refreshFooter(ShowNoteFragmentNew fragment) {
        fragment.captureImageForReply();
    }

    public static void toggleReplyInput(ShowNoteFragmentNew fragment, int position, boolean isPartComment) {
        fragment.showSimpleReplyEditor(position, isPartComment);
    }

    public static void startReplyEdit(ShowNoteFragmentNew fragment, int inputType, int position, boolean isPartComment) {
        fragment.startCommentInput(inputType, position, isPartComment);
    }

    public static int countReplies(ShowNoteFragmentNew fragment) {
        return fragment.countTopLevelReplies();
    }

    public static NotePartReplyContent findPartReply(ShowNoteFragmentNew fragment, String sid) {
        return fragment.findPartReplyContent(sid);
    }

    public static boolean checkReplySid(ShowNoteFragmentNew fragment, String sid) {
        return fragment.hasPartReply(sid);
    }

    public static CooperateNoteReply findReply(ShowNoteFragmentNew fragment, long id) {
        return fragment.findCooperateReply(id);
    }

    public static void deleteReply(ShowNoteFragmentNew fragment, CooperateNoteReply reply) {
        fragment.loadCooperateReply(null, reply);
    }

    public static void loadCooperateReply(ShowNoteFragmentNew fragment, TopicReply reply, CooperateNoteReply cooperateReply) {
        fragment.loadReplyPraise(reply, cooperateReply);
    }

    public static void bindReplyPair(ShowNoteFragmentNew fragment, TopicReply reply, CooperateNoteReply cooperateReply) {
        fragment.loadReplyPraise(reply, cooperateReply);
    }

    public static void attachReplyToParent(ShowNoteFragmentNew fragment, CooperateNoteReply reply, CooperateNoteReply parentReply) {
        fragment.addCooperateReply(reply, parentReply);
    }

    public static void insertReplyAfter(ShowNoteFragmentNew fragment, CooperateNoteReply reply, CooperateNoteReply parentReply, int position) {
        fragment.addCooperateReplyAt(reply, parentReply, position);
    }

    public static void insertReplyAt(ShowNoteFragmentNew fragment, CooperateNoteReply reply, int position) {
        fragment.replyWithPosition(reply, position);
    }

    public static LiveStatusCache getLiveStatusCache(ShowNoteFragmentNew fragment) {
        return fragment.attachmentManager;
    }

    public static LiveStatusCache getPresenter(ShowNoteFragmentNew fragment) {
        return fragment.attachmentManager;
    }

    public static void forwardClearState(ShowNoteFragmentNew fragment) {
        fragment.openWebViewer();
    }

    public static void scrollToTop(ShowNoteFragmentNew fragment) {
        fragment.scrollToTop();
    }

    public static void requestScrollToTop(ShowNoteFragmentNew fragment) {
        fragment.scrollToTop();
    }

    public static AppCompatTextView getTitleView2(ShowNoteFragmentNew fragment) {
        return fragment.titleView;
    }

    public static Handler getUiHandler(ShowNoteFragmentNew fragment) {
        return fragment.uiHandler;
    }

    public static String getChapterId(ShowNoteFragmentNew fragment) {
        return fragment.chapterId;
    }

    public static void submitReply(ShowNoteFragmentNew fragment, int inputType, int position, boolean isPartComment, String sid, String posInfo, String notePartContent) {
        fragment.showReplyEditor(inputType, position, isPartComment, sid, posInfo, notePartContent);
    }

    public static void updateNoteInfo(ShowNoteFragmentNew fragment, int pos, NoteInfo note) {
        fragment.editNote(pos, note);
    }

    public static void handleCastScreenState(ShowNoteFragmentNew fragment, int status, boolean isInitLoad) {
        fragment.applyCastStatus(status, isInitLoad);
    }

    public static void forwardAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        fragment.uploadVideoAttachment(attachment);
    }

    public static UploadAttachment toUploadAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        return fragment.createUploadAttachment(attachment);
    }

    public static void forwardUploadedAttachment(ShowNoteFragmentNew fragment, UploadAttachment attachment) {
        fragment.openVoiceAttachment(attachment);
    }

    public static void forwardAids(ShowNoteFragmentNew fragment, String aids) {
        fragment.loadPptActiveData(aids);
    }

    public static void forwardRecommendNote(ShowNoteFragmentNew fragment, RecommendNote note) {
        fragment.openRecommendNote(note);
    }

    public static void forwardReplyPosition(ShowNoteFragmentNew fragment, TopicReply reply, int position) {
        fragment.setReplyTarget(reply, position);
    }

    public static void forwardParentReply(ShowNoteFragmentNew fragment, TopicReply reply) {
        fragment.copyText(reply.getContent());
    }

    public static void forwardTopicReply(ShowNoteFragmentNew fragment, TopicReply reply) {
        fragment.toggleChoice(reply);
    }

    public static void forwardReplyUpdate(ShowNoteFragmentNew fragment, TopicReply reply) {
        fragment.replyTo(reply);
    }

    public static void forwardFinishView(ShowNoteFragmentNew fragment) {
        fragment.refreshReplyList();
    }

    public static void forwardPuid(ShowNoteFragmentNew fragment, String puid, boolean remove) {
        fragment.openFriendValidation(puid, remove);
    }

    public static void forwardReplyPair(ShowNoteFragmentNew fragment, TopicReply reply, TopicReply parentReply) {
        fragment.addTopicReply(reply, parentReply);
    }

    public static void forwardReplyAt(ShowNoteFragmentNew fragment, TopicReply reply, TopicReply parentReply, int position) {
        fragment.editReply(reply, parentReply, position);
    }

    public static void sendCooperateType(ShowNoteFragmentNew fragment, String type, long sourceId, String cid) {
        fragment.openReportPage(type, sourceId, cid);
    }

    public static void forwardUpdateValue(ShowNoteFragmentNew fragment, int pos, String timeStr) {
        fragment.openEditor(pos, timeStr);
    }

    public static void showEmptyView(ShowNoteFragmentNew fragment) {
        fragment.togglePraise();
    }

    public static void forwardSyncState(ShowNoteFragmentNew fragment) {
        fragment.toggleReplyOrder();
    }

    public static void accessShowCloudFile(ShowNoteFragmentNew fragment, DalneTiaFile1 file) {
        fragment.openDalneTiaFile(file);
    }

    public static String setPosInfo(ShowNoteFragmentNew fragment, String posInfo) {
        fragment.scrollLoc = posInfo;
        return posInfo;
    }

    public static String getPosInfo(ShowNoteFragmentNew fragment) {
        return fragment.scrollLoc;
    }

    public static void attachActivity(ShowNoteFragmentNew fragment, Activity activity) {
        fragment.showFloatWindowDialog(activity);
    }

    public static String getEditorDataId(ShowNoteFragmentNew fragment) {
        return fragment.noteInfo.getEditorData().getId();
    }

    public static boolean isFirstLoad(ShowNoteFragmentNew fragment) {
        return fragment.firstLoad;
    }

    public static String getNoteUuid(ShowNoteFragmentNew fragment) {
        return fragment.noteUuid;
    }

    public static void sortReplies(ShowNoteFragmentNew fragment) {
        fragment.sortReplies();
    }

    public static void scrollToSid(ShowNoteFragmentNew fragment, String scrollSid) {
        fragment.scrollToSid(scrollSid);
    }

    public static long setLastLoadTime(ShowNoteFragmentNew fragment, long time) {
        fragment.lastLoadTime = time;
        return time;
    }

    public static void forwardPrepareState(ShowNoteFragmentNew fragment) {
        fragment.requestInviteLink();
    }

    public static void forwardResetState(ShowNoteFragmentNew fragment) {
        fragment.openMemberPage();
    }

    public static void forwardRefreshAll(ShowNoteFragmentNew fragment) {
        fragment.fetchNoteDetail();
    }
}
