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
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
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
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.gartetor.to.TData;
import permission.FloatWindowPermission;
import app.net2.Resource2;
import android.webkit.ValueCallback;
import androidx.annotation.Nullable;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import app.format.CountFormatter;
import com.umeng.analytics.MobclickAgent;
import java.util.HashMap;
import java.util.Map;
import android.view.ViewGroup;
import androidx.lifecycle.LifecycleOwner;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.notify.SummaryApi;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import attachment2.AttachmentParser;
import app.error.ErrorMessages;
import app.event2.NoteHolder;
import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import java.util.LinkedHashMap;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.google.gson.reflect.TypeToken;
import screencast.classroom.ScreenCastStarter;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import config.AppConfig;
import app.event2.NoteFetchResult;
import java.util.Iterator;
import org.json.JSONException;
import task.TaskExecutor;
import android.view.ViewTreeObserver;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.gartetor.to.TMsg;
import castscreen.ScreenCastState;
import app.sso.HttpHelper;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.loader.content.Loader;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.note.NoteLoader;
import com.elnoren.mobile.player.attachment.AttachmentVideoPlayer2;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.to.TDataList;
import app.webview2.MediaWebChromeClient;
import app.webview2.RenderGoneWebViewClient;
import app.webview2.WebImageCache;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebViewConfigurator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import com.elnoren.core.util.PopupManager;
import com.elnoren.libhtmleditor.manager.PptActiveNumHelper;
import com.elnoren.library.helper.ActivityHelper;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.TeachPlanBody;
import com.google.gson.Gson;
import app.htmleditor.IdentifiedBase;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.gartetor.loader.DepDataLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import app.course.api.CourseUrls;
import app.database.NoteImageDao;
import app.event2.PraiseList;
import app.json.JsonUtils;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.media.MediaPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.note.widget.NoteMenuPopup;
import com.elnoren.mobile.note.widget.RefreshViewHolder;
import com.elnoren.mobile.resource.flower.UserFlower;
import app.url.UrlProviders;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import android.content.res.Configuration;
import androidx.fragment.app.Fragment;
import com.elnoren.android.os.LifecycleAwareHandler;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import android.view.LayoutInflater;
import com.elnoren.library.app.MessageHost;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import accessibility.AccessibilityChecker;
import attachment2.AttachmentAudioPlayerHelper;
import app.callback2.CallBackHub;
import app.cloudlog.NotePageLogger;
import app.chat.event.OpenLiveEvent;
import android.widget.AbsoluteLayout;
import androidx.core.content.FileProvider;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.libhtmleditor.ui.NoteEditorJsBridge;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import appinfo.AppInfo2;
import attachment2.NotePlaybackHelper;
import app.event2.CountIdType;
import app.event2.NoteCidHolder;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.notify.SummaryApi;
import com.elnoren.mobile.util.ImageUtils;
import app.event2.NewNoteInfo;
import app.listener.PlaybackCallback;



@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, LiveStatusCache.LiveStatusChangeListener, UploadCallback, BaseQuickAdapter.RequestLoadMoreListener, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback, EditorCallback {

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

    public static final int REQUEST_EDIT_NOTE       = 65281;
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
    /**
     * Auto-play starts enabled and can only be turned off through setIsAutoPlay.
     */
    public boolean isAutoPlay = true;
    public int scrollOffset;
    public NoteDetailRefreshLayout.RefreshDelegate noteDetailDelegate;
    public int replyCount;
    public String shareTitle;
    public int replyPage;
    public com.elnoren.mobile.chat.manager.LiveStatusManager chatManager;
    public boolean canOpenDirect = false;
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
    public SqliteNoteDao noteDao;
    public View loadingView;
    public NoteBookDao notebookDao;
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
    public NoteDetailHeaderView headerView;
    public EditorJsBridge editorJsBridge;
    public View footerView;
    public LiveStatusCache liveStatusCache;
    public RecommendData4Note recommendData;
    public boolean isRecommendLoaded;
    public NoteDataManager noteDetailManager;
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
    public NoteMenuPopup.NoteMenuListener noteActionHandler;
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
    public boolean isFirstLoad = false;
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
            if (action == getToolbar(ShowNoteFragmentNew2.this).getLeftAction()) {
                getHostActivity(ShowNoteFragmentNew2.this).onBackPressed();
            } else if (action == getToolbar(ShowNoteFragmentNew2.this).getRightAction2()) {
                // The cast popup opens only when this value equals MODE_EDIT. Any other value
                // refreshes the note views instead.
                if (getReplyCount(ShowNoteFragmentNew2.this) == CommonConstants.MODE_EDIT) {
                    showCastPopup(ShowNoteFragmentNew2.this, getActionView(ShowNoteFragmentNew2.this));
                } else {
                    refreshNoteViews(ShowNoteFragmentNew2.this);
                }
            } else if (action == getToolbar(ShowNoteFragmentNew2.this).getTitleView()) {
                // The title edit dialog opens only when the value is none of the four known modes.
                if (getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_EDIT &&
                        getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_VIEW &&
                        getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_PREVIEW &&
                        getReplyCount(ShowNoteFragmentNew2.this) != CommonConstants.MODE_NONE) {
                    showTitleEditDialog(ShowNoteFragmentNew2.this, getNoteBookCid(ShowNoteFragmentNew2.this), getNoteUrl(ShowNoteFragmentNew2.this));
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

    public final ClientStateListener audioPlayerListener2 = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int newState) {
            // Any change in the audio client's state resets the note view.
            ShowNoteFragmentNew2.resetNoteView(ShowNoteFragmentNew2.this);
        }
    };

    public AttDomView.OnAttPreClickListener attachmentFilter = new AttDomView.OnAttPreClickListener() {
        @Override
        public boolean onAttPreClick(Attachment attachment) {
            return ShowNoteFragmentNew2.checkAttachmentClickable(ShowNoteFragmentNew2.this, attachment);
        }
    };

    public AttDomView.OnAttLongClickListener attDomClickListener = new AttDomView.OnAttLongClickListener() {
        @Override
        public void onAttLongClick(AttDomView attView, AttDom dom) {
            if (getHtmlEditor(ShowNoteFragmentNew2.this) != null && dom != null) {
                // The DOM's Y bound is converted from pixels to dp and shifted up by 2 before it
                // is passed to the editor as the attachment's position.
                getHtmlEditor(ShowNoteFragmentNew2.this).updateAttachmentProgress(dom.getAttStr(), (int) (DimensionUtils.pxToDp(getContext(), (int) dom.getDomBounds().getY()) - 2));
            }
        }
    };

    public AttVideoDomView.VideoListener videoDomListener = new AttVideoDomView.VideoListener() {
        @Override
        public void requestVideoData(final Attachment attachment, final AttVideoDomView.VideoListener.VideoDataCallback callback) {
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

        private void applyVideoData(Attachment attachment, AttVideoDomView.VideoListener.VideoDataCallback callback, VideoData vd) {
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
                    callback.onVideoData(vd);
                }
            }
        }

        @Override
        public void onRetry(Attachment attachment) {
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
                if (getNoteInfo(ShowNoteFragmentNew2.this) == null) return;
                // Praising sets the flag, adds one to the count, and puts the current user at the
                // front of the praise users. A null user list is replaced with a new list that is
                // stored on the note.
                if (getNoteInfo(ShowNoteFragmentNew2.this).getIsPraise() == 0) {
                    getNoteInfo(ShowNoteFragmentNew2.this).setIsPraise(1);
                    getNoteInfo(ShowNoteFragmentNew2.this).setPraise_count(getNoteInfo(ShowNoteFragmentNew2.this).getPraise_count() + 1);
                    PraiseUser user = new PraiseUser();
                    // Integer.parseInt throws NumberFormatException if the account uid is not a
                    // decimal int, and nothing here catches it.
                    int uid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
                    user.setUid(uid);
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    if (getNoteInfo(ShowNoteFragmentNew2.this) != null) {
                        List<PraiseUser> list = getNoteInfo(ShowNoteFragmentNew2.this).getPraise_users();
                        if (list == null) {
                            list = new ArrayList<>();
                            getNoteInfo(ShowNoteFragmentNew2.this).setPraise_users(list);
                        }
                        list.add(0, user);
                    }

                } else {
                    // Un-praising clears the flag, subtracts one from the count, and removes only
                    // the first entry whose uid, compared as a string, equals the current
                    // account's uid.
                    getNoteInfo(ShowNoteFragmentNew2.this).setIsPraise(0);
                    getNoteInfo(ShowNoteFragmentNew2.this).setPraise_count(getNoteInfo(ShowNoteFragmentNew2.this).getPraise_count() - 1);
                    if (getNoteInfo(ShowNoteFragmentNew2.this) != null) {
                        List<PraiseUser> list = getNoteInfo(ShowNoteFragmentNew2.this).getPraise_users();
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
                getDetailAdapter(ShowNoteFragmentNew2.this).setNoteInfo(getNoteInfo(ShowNoteFragmentNew2.this));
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
                        if (!getIsReplyPending(ShowNoteFragmentNew2.this)) {
                            setClassChanged(ShowNoteFragmentNew2.this, true);
                        }
                        String classId = jsonObject.optString("classId");
                        if (!getIsReplyPending(ShowNoteFragmentNew2.this)) {
                            setIsAutoPlay(ShowNoteFragmentNew2.this, true);
                            if (getIsClassChanged(ShowNoteFragmentNew2.this)) {
                                setNeedReloadReplies(ShowNoteFragmentNew2.this, true);
                                setIsAutoPlay(ShowNoteFragmentNew2.this, false);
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
                        if (getIsReplyPending(ShowNoteFragmentNew2.this)) {
                            refreshHeader(ShowNoteFragmentNew2.this);
                            setIsReplyPending(ShowNoteFragmentNew2.this, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //投屏相关
    public com.elnoren.study.screencast.ProgressListener screenCastListener = new com.elnoren.study.screencast.ProgressListener() {
        @Override
        public void onTick(int state) {
            ShowNoteFragmentNew2.setCastMode(ShowNoteFragmentNew2.this, state);
            ShowNoteFragmentNew2.refreshPageData(ShowNoteFragmentNew2.this);
        }
    };
    public long lastNoteId = -1L;
    public static final int REQUEST_PERMISSION = 65446;
    public int pageCount;
    public ActionView actionView;
    public AppCompatTextView titleTextView;
    public long targetReplyId;
    public boolean hasPreviousReply;
    public ImageView imageView;
    public TextView replyHintView;
    public Button praiseButton;
    public Button cancelButton;
    public Button deleteButton;
    public float rawX;
    public float rawY;
    public String noteBookCid;
    public float downX;
    public String msgId;
    public float downY;
    public AttachmentVideoView videoView;
    public String classId;
    public EditorJsBridge htmlEditor;
    public int lastValue;
    public String cid = "";
    /**
     * 添加的图片列表
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<AlbumItem>();
    public boolean hasLoaded = false;
    public boolean forceReload = false;
    public boolean isEdited = false;
    /**
     * This holds the time of the last real move gesture in milliseconds, or 0 if there has been
     * none. It is set only in recordTouchPosition.
     */
    public long lastTouchMoveTime = 0L;
    public String attachmentKey = "";
    public boolean isReplyPending = false;
    public String attachmentPath = "";
    public boolean isClassChanged = false;
    public boolean hasPendingSave = false;
    /**
     * This is true by default, so leaving the screen is allowed until some code clears it through
     * setCanLeave.
     */
    public boolean canLeave = true;
    /**
     * A value of -1 means no cast mode has been set yet. setCastMode overwrites it.
     */
    public int castMode = -1;
    public boolean forceDelete = false;
    public boolean isRefreshingReplyOrderOptions = false;
    /**
     * A value of -1 means no progress second has been handled yet. It must stay below any real
     * second so the first progress callback is never skipped.
     */
    public long lastProgressSecond = -1L;

    /**
     * This listener links the inline video player to the note. Pressing start opens the video
     * attachments, and playback progress marks the matching time points in the editor.
     */
    public AttachmentVideoView.VideoListener videoListener = new AttachmentVideoView.VideoListener() {
        @Override
        public void onStartClick() {
            // The note info can still be null if the video is started before the note has loaded.
            // A null or empty attachment list also makes this a no-op.
            if (getNoteInfo(ShowNoteFragmentNew2.this) == null) {
                return;
            }
            List<Attachment> list = getNoteInfo(ShowNoteFragmentNew2.this).getAttachment();
            if (list == null || list.isEmpty()) {
                return;
            }
            // This walks the list from the last entry to the first and opens every attachment of
            // type 51, not only the first one found. If more than one matches, each gets opened in
            // reverse list order.
            for (int i = list.size(); i > 0; i--) {
                Attachment att = list.get(i - 1);
                if (att.getAttachmentType() == 51) {
                    openVideoAttachment(ShowNoteFragmentNew2.this, att);
                }
            }
        }

        @Override
        public void onProgress(long curTime, long duration) {
            // 同一秒内只处理一次
            if (lastProgressSecond != curTime / 1000) {
                lastProgressSecond = curTime / 1000;
            } else {
                return;
            }
            if (getSelectedIds(ShowNoteFragmentNew2.this) == null || getSelectedIds(ShowNoteFragmentNew2.this).isEmpty())
                return;
            for (int i = 0; i < getSelectedIds(ShowNoteFragmentNew2.this).size(); i++) {
                // The stored time points are compared as whole seconds, unboxed to long. A point
                // matches only when it equals the current second exactly, so a point inside a
                // skipped second is never marked. The index i, not the time value, is what gets
                // passed to the editor.
                if (lastProgressSecond == (Long) getSelectedIds(ShowNoteFragmentNew2.this).get(i)) {
                    // Both the editor and the selected attachment can be null here, for example
                    // before the editor is attached or when nothing is selected. In that case the
                    // match is dropped without marking.
                    if (getHtmlEditor(ShowNoteFragmentNew2.this) != null && (getCurrentAttachment(ShowNoteFragmentNew2.this)) != null) {
                        getHtmlEditor(ShowNoteFragmentNew2.this).onMarkTimeCur((getCurrentAttachment(ShowNoteFragmentNew2.this)).getCid(), i);
                    }
                }
            }
        }
    };

    public static long getTargetReplyId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.targetReplyId;
    }

    public static LessonPlan getLessonPlan(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.lessonPlan;
    }

    public static boolean getHasPreviousReply(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.hasPreviousReply;
    }

    public static String getClassId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.classId;
    }

    public static LessonPlan setLessonPlan(ShowNoteFragmentNew2 showNoteFragmentNew2, LessonPlan plan) {
        showNoteFragmentNew2.lessonPlan = plan;
        return plan;
    }

    /**
     * Like the other static setters, this writes the field and returns the same value to the
     * caller.
     */
    public static boolean setHasPreviousReply(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasPreviousReply = val;
        return val;
    }

    public static Intent getResultIntent(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.resultIntent;
    }

    public static String getNoteId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteId;
    }

    public static View getContentView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.contentView;
    }

    public static boolean getHasMore(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.hasMore;
    }

    public static NoteReplyOrder getReplyOrder(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyOrder;
    }

    public static EditorJsBridge getHtmlEditor(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.htmlEditor;
    }

    public static boolean setHasMore(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasMore = val;
        return val;
    }

    public static Button getPraiseButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.praiseButton;
    }

    public static int getReplyCount(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyCount;
    }

    public static NoteDetailHelper getNoteDetailHelper(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteDetailHelper;
    }

    public static int setReplyCount(ShowNoteFragmentNew2 showNoteFragmentNew2, int count) {
        showNoteFragmentNew2.replyCount = count;
        return count;
    }

    /**
     * The attachment views are added before content observing starts, so the observer sees the DOM
     * views that already exist.
     */
    private void refreshAttachments(List list) {
        addAttDomViews(list);
        attDomHelper.startContentObserving();
    }

    public static Button getCancelButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.cancelButton;
    }

    public static void updateNoteItem(ShowNoteFragmentNew2 showNoteFragmentNew2, int pos, Note note) {
        showNoteFragmentNew2.openEditNote(pos, note);
    }

    /**
     * This records the raw touch coordinates on every event, and a DOWN event resets the reference
     * point. It always returns false, so the view and other listeners still receive and handle the
     * event.
     */
    private boolean recordTouchPosition(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts only once the finger is more than 5 px from the down point on
                // either axis. Smaller jitter leaves lastTouchMoveTime unchanged, so a tap is not
                // treated as a scroll.
                if (Math.abs(rawX - downX) > 5.0F || Math.abs(rawY - downY) > 5.0F) {
                    lastTouchMoveTime = System.currentTimeMillis();
                }
                break;
            default:
                break;

        }
        // 始终返回false，本身不处理事件
        return false;
    }

    public static TextView getReplyHintView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyHintView;
    }

    public static Activity getHostActivity(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.activity;
    }

    public static LoaderManager getNoteLoaderManager(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.loaderManager;
    }

    /**
     * Closing the video means releasing the player, so both paths share the same teardown.
     */
    private void closeVideo() {
        videoView.onDestroy();
    }

    public static PowerfulRecyclerView getRecyclerView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.recyclerView;
    }

    /**
     * The note is deleted only from the positive button. The negative button has no listener and
     * just dismisses the dialog.
     */
    private void showDeleteDialog() {
        new CustomerDialog(getActivity())
                .addMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callDeleteNote(ShowNoteFragmentNew2.this);
                    }
                })
                .show();
    }

    public static boolean getHasLoaded(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.hasLoaded;
    }

    public static void callDeleteNote(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.deleteNote();
    }

    /**
     * Loading shows the progress view and returns right away. The view stays visible until a
     * success or error result arrives.
     */
    private void handleRestoreResult(Resource2 resource) {
        if (resource.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        // This default message is shown on a network error. It is also shown when the server
        // rejects the request without sending its own error text.
        String msg = "还原失败,请稍后重试";
        if (resource.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            TData result = (TData) resource.data;
            // Only result 1 counts as a restore. The local note data is then re-synced and the cid
            // of the restored note is returned to the caller with RESULT_OK before the activity
            // finishes. noteInfo must be non-null at this point.
            if (result.getResult() == 1) {
                NoteDataManager.getInstance(activity).syncAllNoteData();
                NoteDataManager.getInstance(activity).resetIfLoggedIn();
                Intent intent = new Intent();
                intent.putExtra("noteCid", noteInfo.getCid());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            } else {
                String errorMsg = result.getErrorMsg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    msg = errorMsg;
                }
                CxToast.makeText(activity, msg).show();
                return;
            }
        }
        // A resource that is neither loading, success nor error is ignored, which leaves the
        // loading view as it was.
        if (resource.isError()) {
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(activity, msg).show();
        }
    }

    public static boolean setHasLoaded(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasLoaded = val;
        return val;
    }

    /**
     * The request code 65298 is a literal here. Result handling has to use the same number to
     * recognise the return from this screen.
     */
    public static void startSettingsForResult(Activity activity, DialogInterface dialog, int which) {
        activity.startActivityForResult(FloatWindowPermission.getSettingsIntent(activity), 65298);
    }

    public static AppCompatTextView getTitleTextView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.titleTextView;
    }

    public static View getLoadingView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.loadingView;
    }

    public static Button getDeleteButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.deleteButton;
    }

    public static NoteDetailRefreshLayout getRefreshLayout(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.refreshLayout;
    }

    public static int getCastMode(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.castMode;
    }

    public static View getEmptyView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.emptyView;
    }

    public static int setCastMode(ShowNoteFragmentNew2 showNoteFragmentNew2, int mode) {
        showNoteFragmentNew2.castMode = mode;
        return mode;
    }

    /**
     * This forwards the two flags unchanged, and their meaning is fixed by applyNoteInfo.
     */
    public static void applyNoteInfo(ShowNoteFragmentNew2 showNoteFragmentNew2, NoteInfo info, boolean first, boolean second) {
        showNoteFragmentNew2.setNoteBody2(info, first, second);
    }

    public static void refreshHeader(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.openReplyEditorAt(-1);
    }

    public static boolean getIsRefreshingReplyOrderOptions(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isRefreshingReplyOrderOptions;
    }

    public static void bindNoteInfo(ShowNoteFragmentNew2 showNoteFragmentNew2, NoteInfo info) {
        showNoteFragmentNew2.handleNoteStatus(info);
    }

    public static boolean setIsRefreshingReplyOrderOptions(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isRefreshingReplyOrderOptions = val;
        return val;
    }

    public static SqliteNoteDao getNoteDao(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteDao;
    }

    /**
     * This converts a Note into the NoteInfo form that the detail screen works with.
     */
    public static NoteInfo toNoteInfo(ShowNoteFragmentNew2 showNoteFragmentNew2, Note note) {
        return showNoteFragmentNew2.buildNoteInfo(note);
    }

    public static NoteDetailWebView getWebView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.webView;
    }

    public static int getPageCount(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.pageCount;
    }

    public static boolean getIsFirstLoad(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isFirstLoad;
    }

    public static NoteReplyEditorFragment getReplyEditorFragment(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyEditorFragment;
    }

    public static String getAttachmentPath(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.attachmentPath;
    }

    public static boolean setIsFirstLoad(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isFirstLoad = val;
        return val;
    }

    public static void onFileSelected(ShowNoteFragmentNew2 showNoteFragmentNew2, DalneTiaFile1 cloudFile) {
        showNoteFragmentNew2.openDalneTiaFile(cloudFile);
    }

    public static String setAttachmentPath(ShowNoteFragmentNew2 showNoteFragmentNew2, String path) {
        showNoteFragmentNew2.attachmentPath = path;
        return path;
    }

    public static String getNoteBookCid(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteBookCid;
    }

    public static ImageView getImageView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.imageView;
    }

    public static boolean getIsReplyPending(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isReplyPending;
    }

    public static boolean setCanLeave(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.canLeave = val;
        return val;
    }

    public static RecommendData4Note setRecommendData(ShowNoteFragmentNew2 showNoteFragmentNew2, RecommendData4Note data) {
        showNoteFragmentNew2.recommendData = data;
        return data;
    }

    public static boolean setIsReplyPending(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isReplyPending = val;
        return val;
    }

    /**
     * The arguments are passed through setArguments so that the framework keeps them when it
     * recreates the fragment. A no-arg constructor plus this factory is the form that recreation
     * requires.
     */
    public static ShowNoteFragmentNew2 newInstance(Bundle args) {
        ShowNoteFragmentNew2 ff = new ShowNoteFragmentNew2();
        ff.setArguments(args);
        return ff;
    }

    public static boolean setHasPendingSave(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasPendingSave = val;
        return val;
    }

    public static boolean getIsClassChanged(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isClassChanged;
    }

    public static void callLoadReplies(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.loadReplies();
    }

    /**
     * The local, update-content and preload flags keep the order of loadNoteDetail.
     */

    /**
     * The preload flag tells handleNoteResult whether this result comes from a preload request.
     */
    public static void handleNoteResult(ShowNoteFragmentNew2 showNoteFragmentNew2, TData data, boolean isPreload) {
        showNoteFragmentNew2.onNoteLoaded(data, isPreload);
    }

    public static NoteDetailHeaderView getHeaderView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.headerView;
    }

    public static void updateStatusView(ShowNoteFragmentNew2 showNoteFragmentNew2, int status, boolean refresh) {
        showNoteFragmentNew2.updateCastStatus(status, refresh);
    }

    public static boolean getIsEdited(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isEdited;
    }

    public static NoteDetailAdapter getDetailAdapter(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.detailAdapter;
    }

    public static TeachPlanData getTeachPlanData(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.teachPlanData;
    }


    public static boolean getForceDelete(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.forceDelete;
    }

    public static TeachPlanData setTeachPlanData(ShowNoteFragmentNew2 showNoteFragmentNew2, TeachPlanData data) {
        showNoteFragmentNew2.teachPlanData = data;
        return data;
    }

    public static Handler getHandler(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.handler;
    }

    public static boolean setForceDelete(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.forceDelete = val;
        return val;
    }

    public static boolean getForceReload(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.forceReload;
    }

    public static boolean checkAttachmentClickable(ShowNoteFragmentNew2 showNoteFragmentNew2, Attachment attachment) {
        return showNoteFragmentNew2.handleChatCourseAttachment(attachment);
    }

    public static String getNoteTitle(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteTitle;
    }

    public static boolean setForceReload(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.forceReload = val;
        return val;
    }

    public static String getMsgId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.msgId;
    }

    public static String setNoteTitle(ShowNoteFragmentNew2 showNoteFragmentNew2, String title) {
        showNoteFragmentNew2.noteTitle = title;
        return title;
    }

    public static ActionView getActionView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.actionView;
    }

    public static void accessShowRecommendNote(ShowNoteFragmentNew2 showNoteFragmentNew2, RecommendNote note) {
        showNoteFragmentNew2.openRecommendNote(note);
    }

    public static boolean setIsAutoPlay(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isAutoPlay = val;
        return val;
    }

    public static PopupWindow getPopupWindow(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.popupWindow;
    }

    public static String setAttachmentKey(ShowNoteFragmentNew2 showNoteFragmentNew2, String key) {
        showNoteFragmentNew2.attachmentKey = key;
        return key;
    }

    public static AttachmentVideoView getVideoView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.videoView;
    }

    public static int getLastValue(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.lastValue;
    }
    public static final int REQUEST_CODE_OPERATE = 65446;
    public static final int REQUEST_CODE_MORE = 65286;
    public int commentPage;
    public boolean isPreview;
    public boolean isHeaderShown;
    public boolean isScreenCasting;
    public int contentHeight;
    public boolean isAudioRunning;
    public NoteBookDao noteDao2;
    public ImageView iconView;
    public TextView likeCountView;
    public Attachment currentAttachment;
    public NoteHeadInfo headInfo;
    public View contentHeaderView;
    public LiveStatusCache editorManager;
    public Activity activity15;
    public Bundle arguments;
    public int commentOffset;
    public int webViewHeight;
    public String creatorUid;
    public Handler handler64;
    public List<Parcelable> parcelableList;
    public List<TopicReply> replies;

    public com.elnoren.mobile.note.widget.NoteDetailHelper bottomBar2;
    public int remainingCount;
    public WindowManager.LayoutParams popupLayoutParams;
    public boolean allRepliesExpanded = false;
    public boolean isLoadingReplies = false;
    public boolean isSaving = false;
    public int lastPosition = 0;
    public boolean isPlaying = false;
    public int currentReplyIndex = 0;
    public ArrayList<Long> selectedIds = new ArrayList<>();
    public boolean forceRefresh = false;
    public int lastAudioIndex = -1;
    public int pendingFlag = -1;

    public static PopupWindow setPopupWindow(ShowNoteFragmentNew2 snfn, PopupWindow value) {
        snfn.popupWindow = value;
        return value;
    }

    public static int setLastValue(ShowNoteFragmentNew2 snfn, int value) {
        snfn.lastValue = value;
        return value;
    }

    public static int getCommentPage(ShowNoteFragmentNew2 snfn) {
        return snfn.commentPage;
    }

    public static ScreenCastController getScreenCastController(ShowNoteFragmentNew2 snfn) {
        return snfn.screenCastController;
    }

    public static void openVideoAttachment(ShowNoteFragmentNew2 snfn, Attachment attachment) {
        snfn.openAttachment(attachment);
    }

    public static int getCurrentPage(ShowNoteFragmentNew2 snfn) {
        return snfn.currentPage;
    }

    public static long setLastClickTime(ShowNoteFragmentNew2 snfn, long value) {
        snfn.lastClickTime = value;
        return value;
    }

    public static int setCurrentPage(ShowNoteFragmentNew2 snfn, int value) {
        snfn.currentPage = value;
        return value;
    }

    public static LiveStatusCache getEditorManager(ShowNoteFragmentNew2 snfn) {
        return snfn.editorManager;
    }

    public static int getCurrentReplyIndex(ShowNoteFragmentNew2 snfn) {
        return snfn.currentReplyIndex;
    }

    public static boolean getRefreshing(ShowNoteFragmentNew2 snfn) {
        return snfn.isRefreshing;
    }

    public static Attachment getCurrentAttachment(ShowNoteFragmentNew2 snfn) {
        return snfn.currentAttachment;
    }

    public static int setCurrentReplyIndex(ShowNoteFragmentNew2 snfn, int value) {
        snfn.currentReplyIndex = value;
        return value;
    }

    public static boolean setRefreshing(ShowNoteFragmentNew2 snfn, boolean value) {
        snfn.isRefreshing = value;
        return value;
    }

    public static void callResetReplyList(ShowNoteFragmentNew2 snfn) {
        snfn.resetReplyList();
    }

    public static void callLoadNoteDetail(ShowNoteFragmentNew2 snfn) {
        snfn.loadNoteDetail();
    }

    public static List getReplies(ShowNoteFragmentNew2 snfn) {
        return snfn.replies;
    }

    public static NoteHeadInfo getHeadInfo(ShowNoteFragmentNew2 snfn) {
        return snfn.headInfo;
    }

    public static int setRemainingCount(ShowNoteFragmentNew2 snfn, int value) {
        snfn.remainingCount = value;
        return value;
    }

    public static View getContentHeaderView(ShowNoteFragmentNew2 snfn) {
        return snfn.contentHeaderView;
    }

    public static void onPrivateShareConfirmed(ShowNoteFragmentNew2 snfn) {
        snfn.shareNote();
    }

    /**
     * Post-decrement: the returned value is the count from before the decrement, so a remaining
     * count of 3 returns 3 and leaves 2.
     */
    public static int decrementRemainingCount(ShowNoteFragmentNew2 snfn) {
        return snfn.remainingCount--;
    }

    public static ArrayList getSelectedIds(ShowNoteFragmentNew2 snfn) {
        return snfn.selectedIds;
    }

    public static CToolbar getToolbar(ShowNoteFragmentNew2 snfn) {
        return snfn.toolbar;
    }

    public static int setHeaderHeight(ShowNoteFragmentNew2 snfn, int value) {
        snfn.headerHeight = value;
        return value;
    }

    public static void callSortReplies(ShowNoteFragmentNew2 snfn) {
        snfn.sortReplies();
    }

    public static int setContentHeight(ShowNoteFragmentNew2 snfn, int value) {
        snfn.contentHeight = value;
        return value;
    }

    public static int setWebViewHeight(ShowNoteFragmentNew2 snfn, int value) {
        snfn.webViewHeight = value;
        return value;
    }

    public static NoteInfo getNoteInfo(ShowNoteFragmentNew2 snfn) {
        return snfn.noteInfo;
    }


    public static void callShowDeleteDialog(ShowNoteFragmentNew2 snfn) {
        snfn.showDeleteDialog();
    }

    public static NoteInfo setNoteInfo(ShowNoteFragmentNew2 snfn, NoteInfo value) {
        snfn.noteInfo = value;
        return value;
    }

    public static boolean getLoadingReplies(ShowNoteFragmentNew2 snfn) {
        return snfn.isLoadingReplies;
    }

    public static boolean setLoadingReplies(ShowNoteFragmentNew2 snfn, boolean value) {
        snfn.isLoadingReplies = value;
        return value;
    }

    // 移除列表中的回复及“更多回复”条目
    public final void removeReplyItems() {
        // The loop walks backwards so that removing index i does not shift the items still to be
        // checked. A forward loop would skip the item after each removal.
        if (parcelableList != null && !parcelableList.isEmpty()) {
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable data = parcelableList.get(i);
                if (data instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (data instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }
            }
        }
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void removeVoicePlayView() {
        if (voicePlayView != null) {
            // The popup's last x and y are saved before the view is removed. With no layout
            // params, both are reset to -1.
            if (popupLayoutParams != null) {
                lastAudioIndex = popupLayoutParams.x;
                pendingFlag = popupLayoutParams.y;
            } else {
                lastAudioIndex = -1;
                pendingFlag = -1;
            }
            try {
                // A failed removal is ignored on purpose, and the finally block clears
                // voicePlayView either way. A second call is then a no-op rather than a second
                // removal of the same view.
                windowManager.removeViewImmediate(voicePlayView);
            } catch (Exception e) {
            } finally {
                voicePlayView = null;
            }
        }
    }


    public final void updateLikeCount(int count) {
        // Zero and negative counts hide the label instead of showing "0".
        if (count > 0) {
            likeCountView.setText(CountFormatter.formatPlain(count));
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    public void handleItemClick(int position) {
        // While isSaving is set, a click opens the reply editor for that position with empty text.
        // Otherwise the click only closes any open editor.
        if (isSaving) {
            editNote(position, "");
        } else {
            dismissReplyEditor();
        }

    }

    public boolean isPlaying() {
        return isPlaying;
    }


    public final void trackOpenOwnNote() {
        // The isAudioRunning field serves as a once-only guard here, so the event is reported at
        // most once per fragment instance.
        if (isAudioRunning) {
            return;
        }
        isAudioRunning = true;
        MobclickAgent.onEvent(getContext(), "openOwnNote");
    }

    public void refreshReplyViews() {
        if (detailAdapter != null && noteInfo != null) {
            // Sorting and rebuilding the list comes first, so the replies checks below see the
            // current data.
            resetReplyList();
            // When lastValue is 1 the footer state is worked out here. Any other value resets the
            // footer to its default.
            if (lastValue == 1) {
                if (replies.size() == 0) {
                    bottomBar2.setTipText("");
                    bottomBar2.setLoadMoreEndGone(false);
                    detailAdapter.loadMoreEnd(false);
                } else {
                    bottomBar2.setTipText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));
                    boolean hasMoreData = bottomBar2.isLoadEndGone();
                    detailAdapter.loadMoreEnd(hasMoreData);
                    // The check is delayed 200 ms so the list has laid out its new items. If the
                    // list cannot scroll either way, everything fits on screen and the end-of-list
                    // footer is shown; if it can scroll, the footer is hidden.
                    handler64.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!recyclerView.canScrollVertically(1)
                                    && !recyclerView.canScrollVertically(-1)) {
                                detailAdapter.loadMoreEnd(true);
                            } else {
                                detailAdapter.loadMoreEnd(false);
                            }
                        }
                    }, 200);
                }
            } else {
                detailAdapter.loadMoreComplete();
            }
            initFlowerEffect();
            // Jumping to a target reply happens only on a target-reply page, with a nonzero reply
            // id and at least one reply loaded. The allRepliesExpanded flag limits it to the first
            // refresh.
            if (commentPage == CommonConstants.PAGE_TARGET_REPLY && targetReplyId != 0 && replies.size() > 0) {
                // 首次进入时滚动到指定的评论
                if (!allRepliesExpanded) {
                    allRepliesExpanded = true;
                    final int position = findReplyIndex(parcelableList);
                    if (position < 0) {
                        CxToast.makeText(activity15, "没有找到该评论").show();
                    } else if (recyclerView.getAdapter() != null && position < detailAdapter.getItemCount()) {
                        handler64.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The +1 offset takes the header row into account, since list
                                // index 0 is the note content. The 500 ms delay lets the adapter
                                // apply notifyDataSetChanged before the scroll.
                                recyclerView.scrollToPosition(position + 1);
                            }
                        }, 500);
                    }
                }
            }
            if (!replies.isEmpty()) {
                // A single reply hides the sort control, because ordering one item changes
                // nothing.
                if (replies.size() == 1) {
                    detailAdapter.setShow(false);
                } else {
                    detailAdapter.setShow(true);
                }
                detailAdapter.setReplyOrder(replyOrder.getOrders());
            } else {
                detailAdapter.setShow(false);
                // With no replies and no praise users, the reply body section is hidden
                // altogether.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
            }
            detailAdapter.notifyDataSetChanged();
        }
    }


    public final void evaluateInWebView(String message, ValueCallback<String> valueCallback) {
        // Local and draft notes go straight back to the callback. Any other note source first
        // passes an authority check through AttDomHelper, which is created lazily on first use and
        // bound to the web view.
        if (replyCount != CommonConstants.NOTE_FROM_LOCAL
                && replyCount != CommonConstants.NOTE_FROM_DRAFT) {
            if (attDomHelper == null) {
                attDomHelper = new AttDomHelper(getContext(), webView);
            }
            attDomHelper.checkAuthorityThen(message, valueCallback);
        } else {
            // valueCallback may be null, in which case the message is simply dropped.
            if (valueCallback != null) {
                valueCallback.onReceiveValue(message);
            }
        }

    }

    public boolean hasCreatorUid() {
        return !StringUtils3.isEmpty(creatorUid);
    }

    // 预加载笔记命中统计，只上报一次
    public final void trackPreloadNote(String noteId, boolean hit) {
        // The isScreenCasting field serves as a once-only guard here, so the preload hit or miss
        // is reported once per fragment instance.
        if (isScreenCasting) {
            return;
        }
        isScreenCasting = true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map maps = new HashMap();
        maps.put("puid", puid);
        maps.put("noteId", noteId);
        // The combined key lets one user's hits on one note be counted together. For example, puid
        // "12" and note "ab" give "12_ab".
        maps.put("puid_noteId", puid + "_" + noteId);
        if (hit) {
            MobclickAgent.onEventObject(getContext(), "preloadNoteHit", maps);
        } else {
            MobclickAgent.onEventObject(getContext(), "preloadNoteMiss", maps);
        }
    }

    public final void reserved() {
    }

    @Override
    public void previewImages(List<String> urls, int position) {
        openImageViewerForUrls(position, urls);
    }


    /**
     * 由本地笔记构建展示用的笔记信息，作者为当前账号
     */
    public final NoteInfo buildNoteInfo(Note note) {
        NoteInfo noteInfo2 = NoteInfo.convertFromNote(note);
        noteInfo2.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo2.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo2.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        // A notebook that cannot be found locally is shown as the root folder, with opened state
        // 0.
        NoteBook noteBook = noteDao2.getByLocalId(note.getNotebookCid());
        if (noteBook == null) {
            noteInfo2.setOpenedState(0);
            noteInfo2.setNotebookName(getString(com.elnoren.mobile.R.string.comment_root_folder));
        } else {
            noteInfo2.setOpenedState(noteBook.getOpenedState());
            noteInfo2.setNotebookName(noteBook.getName());
        }
        noteInfo2.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo2.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // A local note gets fixed permissions: note delete is 0, reply add, delete and top are 1,
        // and reply update is 0.
        UserAuth userAuth = new UserAuth();
        OperationAuth operationAuth = new OperationAuth();
        operationAuth.setDelete(0);
        userAuth.setOperationAuth(operationAuth);
        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);
        userAuth.setReplyAuth(replyAuth);
        noteInfo2.setUserAuth(userAuth);
        // The read count is at least 1, since the current user is reading the note. A version of 0
        // is raised to 1 in the same way.
        if (lastPosition == 0) {
            lastPosition = 1;
        }
        if (noteInfo2.getVersion() == 0) {
            noteInfo2.setVersion(1);
        }
        noteInfo2.setReadPersonCount(lastPosition);
        return noteInfo2;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public final void trackPrepareWebView() {
        if (isHeaderShown) {
            return;
        }
        isHeaderShown = true;
        String qId = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> maps = new HashMap<>();
        maps.put("puid", qId);
        // Hit or miss depends on whether the header's web view was already preloaded when this
        // ran. The isHeaderShown field keeps the event to once per instance.
        if (headerView.getPreloadWebView().isPreloaded()) {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewHit", maps);
        } else {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewMiss", maps);
        }
    }

    public final void updateNotebookTitle(String noteBookId, String creatorUid, String creatorPuid) {
        // The title is updated only when the note belongs to the current account, matched by uid
        // or by puid. The fragment's own noteBookCid must also be set.
        if (!TextUtils.equals(creatorUid, AccountManager.getInstance().getAccount().getUid())
                && !TextUtils.equals(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }
        if (StringUtils3.isEmpty(this.noteBookCid)) {
            return;
        }
        NoteBookDao dao = NoteBookDao.getInstance(activity15);
        NoteBook book = dao.getByLocalId(noteBookId);
        if (book != null) {
            titleTextView.setText(book.getName());
        }
    }

    @Override
    public boolean canAddDaiban() {
        return noteInfo != null;
    }

    /**
     * 用接口返回的笔记信息更新当前笔记的统计等数据
     */
    public final void updateNoteInfo(NoteInfo noteInfo2) {
        // Only the counters, praise data, text and time fields, and share URL are copied across.
        // Content, author and permissions in the current noteInfo stay as they are. This requires
        // noteInfo to be non-null.
        lastPosition = noteInfo2.getReadPersonCount();
        noteInfo.setReadPersonCount(noteInfo2.getReadPersonCount());
        noteInfo.setReadCount(noteInfo2.getReadCount());
        noteInfo.setPraise_count(noteInfo2.getPraise_count());
        noteInfo.setIsPraise(noteInfo2.getIsPraise());
        noteInfo.setUpdateText(noteInfo2.getUpdateText());
        noteInfo.setUpdateTimeStr(noteInfo2.getUpdateTimeStr());
        noteInfo.setPraise_users(noteInfo2.getPraise_users());
        noteInfo.setCategory(noteInfo2.getCategory());
        noteInfo.setUpdateTime(noteInfo2.getUpdateTime());
        noteInfo.setCreateTime(noteInfo2.getCreateTime());
        noteInfo.setShareUrl(noteInfo2.getShareUrl());
    }

    public boolean isCommentOffsetValid() {
        // Only offsets 1, 2 and 3 count as valid; 0 and any other value do not.
        return commentOffset == 1 || commentOffset == 2 || commentOffset == 3;
    }

    public final void openReportPage(String type, long sourceId, String cid) {
        Intent intent1 = new Intent(activity15, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        // The report page reads every field from a nested bundle under "args", not from top-level
        // extras.
        bundle.putString("uid",
                AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid",
                AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type",
                type);
        bundle.putLong("sourceId",
                sourceId);
        bundle.putString("sourceIdstr",
                cid);
        intent1.putExtra("args", bundle);
        startActivity(intent1);
    }

    public final void resetReplyList() {
        // Replies are sorted before the list is rebuilt, so flattenReplies adds them back in the
        // current order after the old reply and "more" rows are removed.
        sortReplies();
        if (parcelableList != null && !parcelableList.isEmpty()) {
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable data = parcelableList.get(i);
                if (data instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (data instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }

            }
        }
        flattenReplies();
    }

    @Override
    public void hideKeyboard() {

    }

    public final void deleteNote() {
        // With no noteInfo there is no cid to delete, so the call does nothing.
        if (noteInfo == null) {
            return;
        }
        NoteRemoteApi.deleteNotes(activity15, noteInfo.getCid(),
                false, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> network) {
                        // The loading state is ignored on purpose: no progress is shown while the
                        // delete runs.
                        if (network.isLoading()) {
                        } else if (network.isSuccess()) {
                            TData<String> resultData = network.data;
                            // A result of 1 means success. The deleted note's cid is returned to
                            // the caller with RESULT_OK and the screen closes. Any other result
                            // shows the server message, or a generic retry message when that
                            // message is empty.
                            if (resultData.getResult() == 1) {
                                Intent data = new Intent();
                                data.putExtra("noteCid", noteInfo.getCid());
                                activity15.setResult(Activity.RESULT_OK, data);
                                activity15.finish();
                            } else {
                                String errorMsg = resultData.getErrorMsg();
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = "删除失败,请稍后重试";
                                }
                                CxToast.makeText(activity15, errorMsg).show();
                            }
                        } else if (network.isError()) {
                            CxToast.makeText(activity15, "删除失败,请稍后重试").show();
                        }
                    }
                });
    }

    public boolean isPreview() {
        return isPreview;
    }
    public RelativeLayout container;
    public int currentPage2;
    public Bundle extras;
    public int replyOffset;
    public String focusPosition;
    public String classId2;
    public boolean isEditable = false;
    public boolean isPlaybackPaused = false;
    public boolean editable = false;
    public boolean headerAttached = false;
    public String noteSyncUrl;
    public int currentIndex;
    public boolean isEditable2 = false;
    public String editorName;

    public int[] listTools;
    public String content;
    public String teachPlanId;
    public int role;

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
        RetrofitProvider.createRetrofit("https://apps.example/").create(SummaryApi.class)
                .deleteSummary(AccountManager.getInstance().getAccount().getPuid(), creatorUid,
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
        // The source type is passed on only for forwarded openings; a note-sync opening (the work
        // log list) hands the editor its work-log mode and the sync url.
        if (fromType == CommonConstants.FROM_FORWARDED) {
            intent.putExtra(CommonConstants.KEY_FROM, fromType);
        }
        if (fromType == CommonConstants.FROM_NOTE_SYNC) {
            intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_COMMON_LOG);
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
                        .setValue(ObjectSerializer.deepCopy(note))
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
            intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_COMMON_LOG);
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
        detailAdapter.setFooterVisibility(View.GONE);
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
            intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_TEACH_PLAN);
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
            attDomHelper.getPageState().updateVideoPlayback(top);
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
    public boolean isVideoNote;

    public final void showFloatWindowPermissionDialog(final Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("听书需要显示悬浮球，请开启悬浮窗权限");
        dialog.setCancelable(false);
        // The dialog cannot be dismissed by tapping outside. Only the OK button goes on to the
        // permission step.
        dialog.setOkButton("去开启", (dialog1, which) -> startSettingsForResult(activity, dialog1, which));
        dialog.setCancelButtonById(android.R.string.cancel, null);
        dialog.show();
    }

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
    public int mFrom; //所有的二级回复已展开  默认不展开

    public NoteClickListener clickListener = new NoteClickListener();

    public Activity mActivity;

    public FlowerLoader flowerManager;

    public GroupTopicReplyDao groupDao;
    public TextView countView;

    public NoteInfo note;

    public String mNoteId;
    public String mNoteKey;
    public String mBookCid;
    public String mNoteContent;
    public String mCreatePuid;

    public boolean mForceLoading = false;


    public final void refreshReplyState() {
        String localReplyId = mNoteId + "";
        Map<String, String> data = groupDao.findReply(localReplyId);
        if (data != null) {
            String replyContent = data.get("replyContent");
            if (StringUtils3.isEmpty(replyContent)) {
                if(!StringUtils3.isEmpty(mCreatePuid)){
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                }else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }
            } else {
                Spannable smiledText = SmileUtils.getSmiledTextByIconSize(getContext(), replyContent, 20);
                replyHintView.setHint(smiledText);
            }

            String mediaInfoStr = data.get("images");
            int count = 0;
            if (!StringUtils3.isBlank(mediaInfoStr)) {
                try {
                    ArrayList<AlbumItem> selectedBmp = GsonHolder.gson().fromJson(mediaInfoStr, new TypeToken<ArrayList<AlbumItem>>() {
                    }.getType());

                    if (selectedBmp != null && !selectedBmp.isEmpty()) {
                        for (AlbumItem bmp : selectedBmp) {
                            if (bmp == null) {
                                continue;
                            }
                            count++;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> selectedBmp = GsonHolder.gson().fromJson(mediaInfoStr, new TypeToken<List<String>>() {
                        }.getType());
                        if (selectedBmp != null && !selectedBmp.isEmpty()) {
                            for (String bmp : selectedBmp) {
                                if (StringUtils3.isBlank(bmp)) {
                                    continue;
                                }
                                count++;
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                }
            }

            if (count > 0) {
                countView.setText(count + "");
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
                countView.setText("");
            }
        } else {
            if(!StringUtils3.isEmpty(mCreatePuid)){
                replyHintView.setHint(getString(R.string.pcenter_letter_reply));
            }else {
                replyHintView.setHint(getString(R.string.reply_note_hint));
            }

            countView.setVisibility(View.GONE);
            countView.setText("");
        }

    }




    // 标注当前的是可编辑的
    public final void markImagesEditable(List<TopicImage> selectedBmp) {
        if(selectedBmp == null || selectedBmp.isEmpty()){
            return;
        }

        boolean isEditable = false;
        if (note != null && StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            isEditable = true;
        }

        for (TopicImage bmp : selectedBmp) {
            if(bmp == null){
                continue;
            }

            PreviewConfig config ;
            if(bmp.getConfig() != null){
                config = bmp.getConfig();
            }else{
                config = new PreviewConfig();
            }

            config.setEdit(1);
            if (isEditable) {
                config.setReplace(1);
            }else{
                config.setReplace(0);
            }
            config.setShowOpt(1);
            bmp.setConfig(config);

        }


    }


    @Override
    public void insertHtml(String data) {

    }

    @Override
    public void loadUrl(String ids) {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void showAudio(String type) {
    }

    @Override
    public void showError(String classtime) {
        // classtime  classBefore  classCenter  classAfter
        ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
        if (mFrom == CommonConstants.FROM_CLASS_CAST && castScreenManager.getStatus() == 1) {
            if (StringUtils3.isEqual(classtime, "classBefore")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildChangeTabNotice(0));
            } else if (StringUtils3.isEqual(classtime, "classCenter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildChangeTabNotice(1));
            } else if (StringUtils3.isEqual(classtime, "classAfter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildChangeTabNotice(2));
            }
        }
    }

    @Override
    public void updateImages(List<String> imageUrl, int position, int[] downloadArr) {
        openImageViewerForUrls(position, imageUrl);
    }

    public final void flattenReplies() {
        //按照情况添加到列表
        if (replies == null || replies.isEmpty()) {
            return;
        }

        List<Parcelable> temp = new ArrayList<>();

        for (TopicReply reply : replies) {
            temp.clear();
            temp.add(reply);
            List<TopicReply> second_data = reply.getSecond_data();

            if (second_data == null || second_data.isEmpty()) {
                parcelableList.addAll(temp);
                continue;
            }
            if (!reply.isExpend() && second_data.size() > 5) {

                if (commentPage == CommonConstants.COMMENT_PAGE_NEW_REPLY
                        && targetReplyId != 0 //指定的回复id
                        && !allRepliesExpanded //默认不全展开
                        && indexOfReply(second_data) >= 5
                ) {
                    reply.setExpend(true);
                    temp.addAll(second_data);
                    parcelableList.addAll(temp);
                    continue;
                }

                List<TopicReply> itemData = second_data.subList(0, 5);
                temp.addAll(itemData);
                parcelableList.addAll(temp);
                NoteReplyMoreBean replyMoreBean = new NoteReplyMoreBean();
                replyMoreBean.setTopicReply(reply);
                parcelableList.add(replyMoreBean);
            } else {
                temp.addAll(second_data);
                parcelableList.addAll(temp);
            }
        }
    }

    public final void loadLessonPlan() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (!mForceLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        NoteApiCalls.getLessonPlan(mActivity, mBookCid, new Observer<Resource2<TData<LessonPlan>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<LessonPlan>> resource) {
                if (resource.isLoading()) {
                } else if (resource.isSuccess()) {
                    //资源加载完成
                    if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                        return;
                    }
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();

                    TData<LessonPlan> tData = resource.data;
                    if (tData.getResult() == 1) {
                        ShowNoteFragmentNew2.setLessonPlan(ShowNoteFragmentNew2.this, tData.getData());
                        ShowNoteFragmentNew2.applyNoteInfo(ShowNoteFragmentNew2.this, null, false, false);
                    } else {
                        ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                        String errorMsg = tData.getErrorMsg();
                        if (StringUtils3.isBlank(errorMsg)) {
                            errorMsg = "教案加载失败了";
                        }
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), errorMsg).show();
                        if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                        }
                    }

                } else if (resource.isError()) {
                    //资源加载完成
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                }
            }
        });

    }

    public final void setupCourseNameLink() {
        String courseName = "" + lessonPlan.getCourseName();
        int i = courseName.indexOf("");
        titleTextView.setTextColor(0xff0099ff);
        SpannableString ss = null;
        if (i >= 0) {
            ss = new SpannableString(courseName);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xff333333);
                }
            }, i, i + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(ss);
        }
    }

    public final void loadDalneTiaFile() {
        NoteApiCalls.exportToDalneTia(mActivity, note.getCid(), "word", "1", new Observer<Resource2<TData<DalneTiaFile1>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<DalneTiaFile1>> resource) {

                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                    return;
                }
                if (resource.isLoading()) {

                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {

                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    TData<DalneTiaFile1> tData = resource.data;
                    if (tData != null) {
                        if (tData.getResult() == 1) {
                            DalneTiaFile1 dalneTiaFile = tData.getData();
                            if (dalneTiaFile != null) {
                                // 自己的文件不带 puid
                                if (StringUtils3.isEqual(dalneTiaFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                    dalneTiaFile.setPuid("");
                                }
                                ShowNoteFragmentNew2.onFileSelected(ShowNoteFragmentNew2.this, dalneTiaFile);
                            } else {
                                CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                            }
                        } else {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), tData.getErrorMsg()).show();
                        }
                    } else {
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                    }
                } else if (resource.isError()) {
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                }


            }
        });
    }

    public final void startClassCast(boolean start) {
        ClassCastScreenManager.getInstance().fetchStatus(getContext(), "", start, castMode, new ScreenCastCallback() {
            @Override
            public void onProgress(int state) {
                ShowNoteFragmentNew2.updateStatusView(ShowNoteFragmentNew2.this, state, start);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String e) {

            }
        });

    }

    public final void setEditBodyData(boolean isLocal, boolean updateContent, boolean isPreload, ValueCallback<String> callback) {
        logOpenNote("----------setNewEditBodyData---------isLocal===="
                + isLocal + "-----updateContent====" + updateContent + "----isPreload===" + isPreload);

        headInfo = new NoteHeadInfo();
        if (teachPlanData != null) {
            TeachPlan plan = teachPlanData.getPlan();
            String title = plan.getTitle();
            if (!StringUtils3.isEmpty(title)) {
                title = title.replaceAll("", "")
                        .replaceAll("'", "&apos;");
            }
            buildNoteHeadInfoJson();
            if (htmlEditor != null) {
                String content = plan.getContent();
                headInfo.setTitle(title);
                headInfo.setContent(content);
                evaluateInWebView(buildNoteHeadInfoJson(), callback);
            }
        } else if (lessonPlan != null) {
            String title = lessonPlan.getName();
            if (!StringUtils3.isEmpty(title)) {
                title = title.replaceAll("", "")
                        .replaceAll("'", "&apos;");
            }
            buildNoteHeadInfoJson();
            if (htmlEditor != null) {
                String content = lessonPlan.getTeachPlanContent();
                headInfo.setTitle(title);
                headInfo.setContent(content);
                evaluateInWebView(buildNoteHeadInfoJson(), callback);
            }
        } else if (note != null && note.getEditorData() != null) {
            String title = note.getEditorData().getTitle();
            if (StringUtils3.isEmpty(title) && !StringUtils3.isEmpty(note.getTitle())) {
                title = note.getTitle();
            }
            if (!StringUtils3.isEmpty(title)) {
                title = title.replaceAll("", "")
                        .replaceAll("'", "&apos;");
            }
            buildNoteHeadInfoJson();
            String content = note.getEditorData().getContent();
            headInfo.setTitle(title);
            headInfo.setContent(content);

            if (htmlEditor != null) {
                if (updateContent) {
                    evaluateInWebView(buildNoteHeadInfoJson(), callback);
                } else {
                    NoteHeadInfo singHeadInfo = ObjectSerializer.deepCopy(headInfo);
                    singHeadInfo.setContent("");
                    String json = GsonHolder.gson().toJson(singHeadInfo);
                    if (!StringUtils3.isEmpty(json)) {
                        htmlEditor.setNoteHtml2(json);
                    }
                    if (callback != null) {
                        callback.onReceiveValue(null);
                    }
                }
            }
            if (note.getCategory() == 1) {
                if (!StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    updateNoteDraft(0);
                } else {
                    if (note != null && note.getCategory() == 1 && !StringUtils3.isEmpty(note.getDraftCid())) {
                        contentHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        contentHeaderView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    // 查找指定回复在列表中的位置
    public final int findReplyIndex(List<Parcelable> temp) {

        for (int m = 0; m < temp.size(); m++) {
            Parcelable item = temp.get(m);
            if (item instanceof TopicReply) {
                TopicReply reply = (TopicReply) item;
                if (reply.getId() == targetReplyId) {
                    setReplyTarget(reply, m);
                    return m;
                }
            }
        }
        return -1;
    }


    public final void loadNoteBody3() {
        TimeLogger.logStepElapsed("openNote", "页面初始化结束");
        TimeLogger.logStep("openNote", "开始获取笔记正文");
        logOpenNote("----------loadNoteBody()---------mNoteId===" + mNoteId);

        if (AccountManager.getInstance().isGuest()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.finishRefresh();
            }
            return;
        }

        if (mFrom == CommonConstants.FROM_REPLY_LIST) {
            loadNoteInfo();
            return;
        }

        if (!StringUtils3.isEmpty(mBookCid)) {
            loadLessonPlan();
            return;
        } else if (!StringUtils3.isEmpty(mNoteContent)) {
            loadTeachPlan();
            return;
        }

        if (StringUtils3.isEmpty(mNoteId) && StringUtils3.isEmpty(mNoteKey)) {
            CxToast.makeText(mActivity, "").show();
            mActivity.finish();
            return;
        }

        if (!mForceLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<NoteInfo>() {
                    @Override
                    public NoteInfo doInBackground() {
                        //获取数据库最新的
                        if (StringUtils3.isEmpty(ShowNoteFragmentNew2.getBookId(ShowNoteFragmentNew2.this))) {
                            return null;
                        }
                        Note note = ShowNoteFragmentNew2.getNoteDao(ShowNoteFragmentNew2.this)
                                .getNote(ShowNoteFragmentNew2.getBookId(ShowNoteFragmentNew2.this));
                        if (note != null) {
                            return ShowNoteFragmentNew2.toNoteInfo(ShowNoteFragmentNew2.this, note);
                        }
                        return null;
                    }
                }).enqueueWithLifecycle(this, new TaskCallback<NoteInfo>() {
                    @Override
                    public void onComplete(NoteInfo noteInfo) {
                        ShowNoteFragmentNew2.bindNoteInfo(ShowNoteFragmentNew2.this, noteInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });


    }

    public int from;
    public boolean edit;
    public RelativeLayout bottomLayout;
    public View bottomDivider;
    public ImageView avatarView;
    public FrameLayout replyContainer;
    public boolean shouldRefresh = true;
    public WebViewHeightController noteManager;
    public int lastPlayPosition;
    public String lastClassId;
    public String analysisExt;
    public String noteKey;
    public String ccParams;
    public String messageId;
    public TextView authorView;
    public View bottomView2;
    public boolean showSign = true;

    public final void setNoteBody2(final NoteInfo noteInfo, final boolean isLocal, final boolean isPreload) {

        logOpenNote("----------setNoteBody()---------isLocal===" + isLocal + "-----isPreload====" + isPreload);

        if (isPreload) {
            TimeLogger.logStep("openNote", "开始处理笔记正文");
        }
        // For FROM_REPLACE_NOTE the incoming note always replaces the held one, even when it is
        // null, and no version check is made.
        if (from == CommonConstants.FROM_REPLACE_NOTE) {
            this.noteInfo = noteInfo;
        } else {
            if (noteInfo != null) {
                // Replace the held note only when a reload is forced, nothing is held yet, or the
                // version differs. With the same version, the existing note is kept, only some
                // data is copied in, and the background HTML pass is skipped.
                if (forceReload || this.noteInfo == null || noteInfo.getVersion() != this.noteInfo.getVersion()) {
                    this.noteInfo = noteInfo;
                } else {
                    logOpenNote("----------setNoteBody()---------copySomeData===");
                    updateNoteInfo(noteInfo);
                    this.editable = isLocal;
                    this.hasLoaded = isPreload;
                    if (!isLocal) {
                        updateToolbar(forceDelete);
                    }
                    // The same-version path sets the same flags as onComplete, but runs
                    // synchronously.
                    handleConvertData(isLocal, false, isPreload);
                    if (isPreload) {
                        reloadNote(noteInfo.getVersion());
                    }
                    return;
                }
            }
        }

        TaskExecutor.getInstance().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // The task reads the field, not the parameter, so it sees whichever note the
                // branches above kept. A null field ends the work early, but onComplete still
                // runs.
                if (ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this) == null) {
                    return null;
                }
                // Teaching-plan and lesson-plan notes keep their editor content as it is. Their
                // HTML is not processed here.
                if (ShowNoteFragmentNew2.getTeachPlanData(ShowNoteFragmentNew2.this) != null
                        || ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this) != null) {
                    return null;
                }
                // A note is treated as the user's own when either the uid or the puid matches the
                // current account. Anyone else gets only the image-caching pass.
                if (!StringUtils3.isEqual(ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getCreaterId(),
                        AccountManager.getInstance().getAccount().getUid())
                        && !StringUtils3.isEqual(ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getCreaterPuid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    //当前登录用户不是创建者
                    if (ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData() != null) {
                        String html = CommonHtmlEditorManager.getInstance(ShowNoteFragmentNew2.this.getContext())
                                .saveHtmlImages(ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData(),
                                        ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().getContent());
                        // An empty result leaves the existing content in place rather than
                        // blanking the note.
                        if (!StringUtils3.isEmpty(html)) {
                            ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setContent(html);
                        }
                    }
                } else {
                    if (ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData() != null) {
                        String html = CommonHtmlEditorManager.getInstance(ShowNoteFragmentNew2.this.getContext())
                                .processEditorContent(ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData());
                        if (!StringUtils3.isEmpty(html)) {
                            ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setContent(html);
                        }
                    }
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // This callback runs after asynchronous work, so it stops if the context was
                // destroyed in the meantime.
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.this.getContext()))
                    return;
                // Nothing is rendered until the web view exists. In that case editable and
                // hasLoaded are not updated either.
                if (ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this) != null) {
                    ShowNoteFragmentNew2.accessSetEditable(ShowNoteFragmentNew2.this, isLocal);
                    ShowNoteFragmentNew2.setHasLoaded(ShowNoteFragmentNew2.this, isPreload);
                    if (!isLocal) {
                        ShowNoteFragmentNew2.this.updateToolbar(ShowNoteFragmentNew2.getForceDelete(ShowNoteFragmentNew2.this));
                    }
                    ShowNoteFragmentNew2.this.logOpenNote("----------setNoteBody()---------onComplete===");
                    // The editable flag was just set to isLocal. The second argument is true here,
                    // while the same-version path passes false.
                    ShowNoteFragmentNew2.accessConvertNoteData(ShowNoteFragmentNew2.this,
                            ShowNoteFragmentNew2.accessEditable(ShowNoteFragmentNew2.this), true, isPreload);
                    if (isPreload) {
                        // Reload uses the version of the note passed in, not the one currently
                        // held.
                        ShowNoteFragmentNew2.accessReloadNote(ShowNoteFragmentNew2.this, noteInfo.getVersion());
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }


    @Override
    public void setTitle2(String infor) {
        // The raw string is kept as focusPosition whether or not it parses. Invalid or empty JSON
        // leaves status as "".
        focusPosition = infor;
        String status = "";
        if (!StringUtils3.isEmpty(infor)) {
            try {
                JSONObject jsonObject = new JSONObject(infor);
                status = jsonObject.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        editNote(-1, status);
    }


    /**
     * Returns the index of the first top-level reply whose id equals targetReplyId, or -1 if none
     * does. Nested replies are not searched.
     */
    public final int indexOfReply(List<TopicReply> replies) {
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getId() == targetReplyId) return i;
        }
        return -1;
    }


    public final void initFlowerEffect() {
        // The loader is created only once. Later calls reuse it, along with the listener
        // registered at that time.
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(activity, loaderManager);
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    // The adapter may not exist yet when the loader reports nothing to load.
                    if (ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this) != null) {
                        ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
                    }
                }
            });
        }
    }


    public final void setNoteData(boolean isLocal, boolean isPreload) {

        logOpenNote("----------setNoteData---------isLocal===" + isLocal + "----isPreload===" + isPreload + "---firstIn===" + isAutoPlay);

        if (ImageLoader2.isActivityDestroyed(activity))
            return;
        // Plan notes take a separate early-return path. It skips live statuses, replies, praise
        // state and the adapter setup below, and clears isAutoPlay so later calls do not load
        // replies.
        if (teachPlanData != null || lessonPlan != null) {
            isAutoPlay = false;
            collectCourseAids();
            bottomView.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
            updateToolbar(forceDelete);

            // The screen-cast bar is shown only for lesson plans viewed by a manager role.
            // Teaching-plan data alone never shows it.
            if (lessonPlan != null && htmlEditor.isManagerRole()) {
                bottomLayout.setVisibility(View.VISIBLE);
                updateScreenCastButton();
            }
            loadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
            loadingView.setVisibility(View.GONE);
            collectCourseAids();
            return;
        }


        // This reads noteInfo without a null check, so a note must already be set when this point
        // is reached.
        editorManager.loadLiveStatuses(noteInfo.getAttachment());

        if (isLocal) {
            bottomView.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            // Replies are fetched only while isAutoPlay is still true.
            if (isAutoPlay) {
                loadReplies();
            }


            bottomView.setVisibility(View.VISIBLE);
            if (AppConfig.showBottomDivider) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }
        }


        updateToolbar(forceDelete);
        // A praise value of 0 means not praised. Any other value shows the praised icon.
        if (noteInfo.getIsPraise() == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.group_unpraise);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.group_praised);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        updateLikeCount(noteInfo.getPraise_count());

        // The list is cleared before the items are rebuilt, so repeated calls do not accumulate
        // entries.
        parcelableList.clear();

        // headerAttached guards against adding the header view twice. This method does not set it.
        if (!headerAttached) {
            detailAdapter.addHeaderView(headerView);
        }
        playVideoAttachment();

        bottomBar2.setTipText("");

        detailAdapter.setOnLoadMoreListener(this, recyclerView);
        detailAdapter.setNoteInfo(noteInfo);
        detailAdapter.setUserAuth(noteInfo.getUserAuth());
        detailAdapter.setLocal(isLocal);
        detailAdapter.setReplyMeId(targetReplyId);
        detailAdapter.setShowSign(showSign);
        detailAdapter.setReplyOrder(replyOrder.getOrders());
        detailAdapter.setNoteBodyListener(new NoteBodyActionListener());
        detailAdapter.setContentItemListener(new DynamicNoteListener() {
            @Override
            public boolean canLongPressText(NoteText noteText, int position) {
                return true;
            }

            @Override
            public boolean canRefresh() {
                return true;
            }

            @Override
            public void onRecommendClick(RecommendNote recommendNote) {
                ShowNoteFragmentNew2.accessShowRecommendNote(ShowNoteFragmentNew2.this, recommendNote);
            }

            @Override
            public void onTextClick(NoteText noteText, int position) {
                // Adapter positions include the header, so subtracting 1 gives the content index.
                ShowNoteFragmentNew2.this.handleItemClick(position - 1);
            }

            @Override
            public void onImageLongPress(NoteImage noteImage, int position) {
                // Images are counted from the content index in steps of two. For example, adapter
                // position 5 gives image index 2.
                ShowNoteFragmentNew2.this.openNoteImageViewer((position - 1) / 2, noteImage);
            }

            @Override
            public boolean canDragImage(NoteImage noteImage, int position) {
                return true;
            }

            @Override
            public boolean canLongPressImage(NoteImage noteImage, int position) {
                return true;
            }

            @Override
            public void onImageClick(NoteImage noteImage, int position) {
                ShowNoteFragmentNew2.this.handleItemClick(position);
            }
        });
        // The public or private title icon is set only when creatorUid is empty. Otherwise the
        // title icon is left unchanged.
        if (StringUtils3.isEmpty(creatorUid)) {
            if (noteInfo != null && noteInfo.getOpenedState() > 0) {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.note_detail_title_public_icon),
                        null, null, null);
            } else {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.note_detail_title_icon),
                        null, null, null);
            }

        }

        detailAdapter.setTopicReplyListener(this);
        detailAdapter.setReplyListener(new TopicReplyCallback() {
            @Override
            public void onReplyRecall(TopicReply reply) {
                if (reply == null) return;
                ShowNoteFragmentNew2.accessHandleSourceEvent(ShowNoteFragmentNew2.this, "commonReply", reply.getId(), "");
            }

            @Override
            public void onReplyCopy(TopicReply reply) {
                ShowNoteFragmentNew2.accessCopyReply(ShowNoteFragmentNew2.this, reply);
            }

            @Override
            public void onReplyTop(TopicReply reply) {
                ShowNoteFragmentNew2.accessPinReply(ShowNoteFragmentNew2.this, reply);
            }

            @Override
            public void onReplyCollect(TopicReply reply) {
                ShowNoteFragmentNew2.accessCollectReply(ShowNoteFragmentNew2.this, reply);
            }

            @Override
            public void onReplyShare(TopicReply reply) {
                // The reply is marked expanded before the list is rebuilt, so the rebuild shows
                // its sub-replies.
                reply.setExpend(true);
                ShowNoteFragmentNew2.accessRefreshReplies(ShowNoteFragmentNew2.this);
                ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
            }

            @Override
            public void onReplyOptionClick(TopicReply reply, int postion) {
            }

            @Override
            public void onReplyStatusChanged(int postion, TopicReply object, boolean state) {
            }

            @Override
            public void onReplyEdit(TopicReply reply, TopicReply pareply) {
                ShowNoteFragmentNew2.accessEditReplyWithParent(ShowNoteFragmentNew2.this, reply, pareply);
            }

            @Override
            public void onReplyAttachClick(TopicReply reply, long gId, int index) {
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply pareply, int index) {
                ShowNoteFragmentNew2.accessEditSubReply(ShowNoteFragmentNew2.this, reply, pareply, index);
            }

            @Override
            public void onReplyTimeUpdate(TopicReply reply, long gId) {

            }

            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onReplyItemClick(TopicReply reply, int position) {
                ShowNoteFragmentNew2.accessUpdateReplyAt(ShowNoteFragmentNew2.this, reply, position);
            }

            @Override
            public void onReplyQuote(TopicReply reply) {
                ShowNoteFragmentNew2.accessAddReply(ShowNoteFragmentNew2.this, reply);

            }

            @Override
            public void onReplyPraise(TopicReply reply) {
                ShowNoteFragmentNew2.this.loadReplyDetail(reply);
            }

            @Override
            public void onUserMention(String uid, String puid) {
                ShowNoteFragmentNew2.this.dismissReplyEditor();
                ShowNoteFragmentNew2.this.openUserProfile(uid, puid);
            }

            @Override
            public void showPopup(PopupWindow popupWindow) {
                ShowNoteFragmentNew2.setPopupWindow(ShowNoteFragmentNew2.this, popupWindow);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onReplyDelete(TopicReply reply) {
            }

            @Override
            public void onReplyReport(TopicReply reply) {

            }

            @Override
            public void onReplyAuthorClick(TopicReply reply) {
                ShowNoteFragmentNew2.accessOpenAuthorProfile(ShowNoteFragmentNew2.this, "" + reply.getCreater_id(),
                        "" + reply.getCreaterPuid(), false);
            }
        });
        // Dragging is enabled only for online notes while a network is available. Local or offline
        // views are always fixed.
        if (!isLocal && CommonUtils2.isNetworkAvailable(activity)) {
            detailAdapter.setDraggable(true);
        } else {
            detailAdapter.setDraggable(false);
        }
        detailAdapter.setFrom(from);
        if (!isLocal) {
            enableLoadMore();
            actionView.setEnabled(true);
        }
        rebuildDisplayItems();

        loadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
        loadingView.setVisibility(View.GONE);
        // When the screen was opened for editing, the reply editor opens at once, except for local
        // notes.
        if (edit && !isLocal) {
            openReplyEditorAt(-1);
        }

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void onReplyCompleted(Bundle result) {
        if (replyEditorFragment != null) {
            // commitAllowingStateLoss lets the editor be removed even after the activity state has
            // been saved, when a normal commit would throw.
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(replyEditorFragment)
                    .commitAllowingStateLoss();
        }

        replyContainer.setVisibility(View.GONE);
        replyEditorFragment = null;

        footerView.setVisibility(View.GONE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(
                    activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    Color.WHITE,
                    true);
        } else {
            StatusBarUtils.applyStatusBarStyle(
                    activity.getWindow(),
                    Color.WHITE,
                    true);
        }

        if (AppConfig.showBottomDivider) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }

        if (result != null) {
            // Without a note, nothing below runs. The hint, the update state and the reply state
            // all stay as they are.
            if (noteInfo == null) return;
            TopicReply reply = (TopicReply) result.getParcelable("reply");
            // A result without a reply only clears the selection. It also returns before
            // loadUpdateState and refreshReplyState.
            if (reply == null) {
                selectedReply = null;
                return;
            }

            // editingReply set means the editor changed an existing reply. Otherwise a new reply
            // was posted, either answering selectedReply or at top level.
            if (editingReply == null) {
                if (selectedReply != null) {
                    // A negative parent id marks the selected reply as top level. It is expanded
                    // so the new sub-reply is visible.
                    if (selectedReply.getParent_id() < 0L) {
                        selectedReply.setExpend(true);
                    }
                    // Find the top-level reply that is, or contains, the reply being answered
                    TopicReply pr = null;
                    TopicReply target = null;
                    // pr ends as the top-level reply that owns the new reply, and target as the
                    // exact reply answered. When the answered reply is itself top level, both are
                    // the same object.
                    for (TopicReply topicReply : replies) {
                        if (topicReply.getId() == selectedReply.getId()) {
                            pr = topicReply;
                            target = topicReply;
                            break;
                        }
                        List<TopicReply> secondReply = topicReply.getSecond_data();
                        if (secondReply == null) {
                            continue;
                        }
                        for (TopicReply tr : secondReply) {
                            if (tr.getId() == selectedReply.getId()) {
                                target = tr;
                                break;
                            }
                        }
                        // The parent is expanded so a reply added under one of its sub-replies is
                        // visible.
                        if (target != null) {
                            topicReply.setExpend(true);
                            pr = topicReply;
                            break;
                        }
                    }
                    // If the answered reply is no longer in the list, the new reply is not
                    // inserted anywhere.
                    if (pr != null) {
                        // Answering a sub-reply records who was answered. Answering a top-level
                        // reply needs no reply-to marker.
                        if (!target.equals(pr)) {
                            TopicReply replyTo = new TopicReply();
                            replyTo.setReplyToUid(selectedReply.getCreater_id());
                            replyTo.setReplyToPuid(selectedReply.getCreaterPuid());
                            replyTo.setReplyToName(selectedReply.getCreater_name());
                            reply.setReplyTo(replyTo);
                        }
                        if (pr.getSecond_data() == null) {
                            pr.setSecond_data(new ArrayList<TopicReply>());
                        }

                        pr.getSecond_data().add(reply);
                    }
                } else {
                    reply.setExpend(true);
                    reply.setParent_id(-1L);
                    // Reply order 2 places new replies at the end. Any other order places them
                    // first.
                    if (replyOrder.getOrders() == 2) {
                        replies.add(reply);
                    } else {
                        replies.add(0, reply);
                    }
                }

                // Only top-level replies raise the local count and the note's reply count.
                // Sub-replies leave both unchanged.
                if (selectedReply == null) {
                    replyCount++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                sortReplies();
                rebuildDisplayItems();
                selectedReply = null;
                if (!StringUtils3.isEmpty(creatorUid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }

                RecyclerView.Adapter adapter = detailAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                // Edits are copied into the existing object, so its position in the list and its
                // nested replies are kept.
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                // Attachments are replaced only when the edit carries some. An empty or missing
                // list keeps the old ones.
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }

                RecyclerView.Adapter adapter = detailAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (!StringUtils3.isEmpty(creatorUid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }
                editingReply = null;
                selectedReply = null;
            }


            initFlowerEffect();
            // Other screens are told about the note with its reply count already updated.
            EventBus.getDefault().post(new NoteFetchResult(noteInfo, true));
        } else {
            if (!StringUtils3.isEmpty(creatorUid)) {
                replyHintView.setHint(getString(R.string.pcenter_letter_reply));
            } else {
                replyHintView.setHint(getString(R.string.reply_note_hint));
            }
            editingReply = null;
            selectedReply = null;
        }
        // This runs after both the edit path and the new-reply path, and also after the editor
        // closes without a result.
        updateLoadState();
        refreshReplyState();

    }

    public final String appendExtraParams(String urlString) {
        try {
            if (StringUtils3.isEmpty(urlString)) {
                // Null or empty input is returned unchanged.
                return urlString;
            }
            StringBuilder sb = new StringBuilder(urlString);
            // Parameters are added only when both the URL and analysisExt are non-blank. Otherwise
            // the URL is returned as given.
            if (CommonUtils2.isNotBlank(urlString) && CommonUtils2.isNotBlank(analysisExt)) {
                String conn;
                if (urlString.contains("?")) {
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        // Blank keys are skipped. Values come from optString, so a missing value
                        // appends an empty string.
                        String key = (String) iterator.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            sb.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                } else {
                    conn = "?";
                    sb.append(conn);
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            sb.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return urlString;
        }
    }
    public ImageView ivAction;
    public GroupTopicReplyDao replyDao;
    public float contentScale;
    public List<Parcelable> attachmentList;
    public boolean contentLoaded = false;

    public final void loadRecommendData() {

        // A noteKey, when present, takes priority over noteId as the recommendation key.
        NoteApiCalls.requestRecommendation(
                getActivity(), StringUtils3.isEmpty(noteKey) ? noteId : noteKey, "NOTE", "XXT",
                new Observer<Resource2<RecommendResponse4Note>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendResponse4Note> tDataListApiResponse) {
                // Non-success states, including loading, are ignored. The title bar updates only
                // when the status flag is true and the data is present.
                if (tDataListApiResponse.isSuccess()) {
                    RecommendResponse4Note info = tDataListApiResponse.data;
                    if (info != null && info.isStatus() && info.getData() != null) {
                        RecommendData4Note recommendData4Note = info.getData();
                        if (recommendData4Note != null) {
                            ShowNoteFragmentNew2.setRecommendData(ShowNoteFragmentNew2.this, recommendData4Note);
                            ShowNoteFragmentNew2.refreshTitleBar(ShowNoteFragmentNew2.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * The cast commands take a page direction: -1 on exit, 0 for page up, 1 for page down. The
     * third argument is 2 on exit and the listener's clickMode otherwise. Any exception while
     * setting up only disables the cast controls.
     */
    public final void initScreenCastListener() {
        try {
            ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onRelease() {
                    // The press state is reset before every cast command so a held state does not
                    // carry over.
                    ScreenCastState.getInstance().setPressState(0);
                    if (ShowNoteFragmentNew2.getNoteType(ShowNoteFragmentNew2.this) == CommonConstants.TYPE_LESSON_PLAN) {
                        castScreenManager.sendTeachingPlan("" + ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this).getId(), -1, 2);
                    } else {
                        castScreenManager.sendDirectionByUuid(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), -1, 2);
                    }
                }

                @Override
                public void onLaserSelected(int clickMode) {
                    // clickMode 2 records a held press: state 1 for up and 2 for down. Any other
                    // mode clears the press state back to 0.
                    if (clickMode == 2) {
                        ScreenCastState.getInstance().setPressState(1);
                    } else {
                        ScreenCastState.getInstance().setPressState(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int clickMode) {
                    if (clickMode == 2) {
                        ScreenCastState.getInstance().setPressState(2);
                    } else {
                        ScreenCastState.getInstance().setPressState(0);
                    }
                }

                @Override
                public void onDownSelected(int clickMode) {
                    ScreenCastState.getInstance().setPressState(0);
                    if (ShowNoteFragmentNew2.getNoteType(ShowNoteFragmentNew2.this) == CommonConstants.TYPE_LESSON_PLAN) {
                        castScreenManager.sendTeachingPlan("" + ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this).getId(), 0, clickMode);
                    } else {
                        castScreenManager.sendDirectionByUuid(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), 0, clickMode);
                    }
                }

                @Override
                public void onUpSelected(int clickMode) {
                    ScreenCastState.getInstance().setPressState(0);
                    if (ShowNoteFragmentNew2.getNoteType(ShowNoteFragmentNew2.this) == CommonConstants.TYPE_LESSON_PLAN) {
                        castScreenManager.sendTeachingPlan("" + ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this).getId(), 1, clickMode);
                    } else {
                        castScreenManager.sendDirectionByUuid(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), 1, clickMode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideRecordBar() {

    }

    public Intent getLaunchIntent() {
        return resultIntent;
    }

    public final void reloadNoteDetail() {

        // Loader 12 is destroyed first. Otherwise initLoader would reuse the existing loader and
        // its old URL instead of querying with the new bundle.
        loaderManager.destroyLoader(12);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // Before the note info has loaded, the raw noteId stands in for the cid.
        String cid = noteInfo == null ? noteId : noteInfo.getCid();

        String url = ApiUrls.curNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(), targetReplyId, "", (cid));
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(12, bundle, new ReplyPositionLoaderCallback());
    }

    public final void waitForLayout() {

        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so
                    // updateContentLayout(false) runs only once for each call of this method.
                    ShowNoteFragmentNew2.getContentView(ShowNoteFragmentNew2.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    ShowNoteFragmentNew2.this.updateToolbar(false);
                }
            });
        }
    }

    @Override
    public void setEditable(boolean hasContent) {

    }

    @Override
    public void setProgress(final int offset) {
        // Posted to the handler so the view measurements are read on the main thread, after any
        // pending layout.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Direction 2 is positive, so canScrollVertically(2) checks whether the list can
                // still scroll down. Nothing happens when it is already at the bottom or a view is
                // missing.
                if (ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this) != null
                        && ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(2)
                        && ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this) != null) {

                    // The offset arrives in web page units, so it is multiplied by the WebView
                    // scale to get screen pixels. Example: offset 400 at scale 1.5 gives 600.
                    int totalOffset = (int) (offset * ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this).getScale());
                    View pallelView = (View) ShowNoteFragmentNew2.getHeaderView(ShowNoteFragmentNew2.this).getParent();
                    // 目标位置不在可见范围内时，滚动到使其居中
                    if (totalOffset < -pallelView.getTop()
                            || totalOffset > -pallelView.getTop() + ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).getHeight()) {
                        // Shifts the scroll so the target offset lands at the vertical center of
                        // the list. The header's parent has a negative top once scrolled, so
                        // -getTop() is the current scroll position. Example: top -300, height
                        // 1000, totalOffset 1500 gives 1500 - 300 - 500 = 700 pixels scrolled.
                        totalOffset += pallelView.getTop() - ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).getHeight() / 2;
                        ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).scrollBy(0, totalOffset);
                    }
                }
            }
        });
    }

    @Override
    public void openAttachment(final Attachment attachment, final int viewTopOffset) {

        // Ignores taps within 500 ms of lastClickTime. Only the shown code reads this field, it
        // never writes it, so the check depends on callers updating it.
        long current = System.currentTimeMillis();
        if ((current - lastClickTime < 500L)) {
            return;
        }

        // Attachments do not open while a pull-refresh gesture is active. They also stay closed
        // for 1 s after the last refresh finishes, so the release of a pull is not taken as a tap.
        NoteDetailRefreshLayout.RefreshStatus refreshStatus = refreshLayout.getCurrentRefreshStatus();
        if (refreshStatus != NoteDetailRefreshLayout.RefreshStatus.IDLE) {
            return;
        }

        long lastRefreshTime = refreshLayout.getLastRefreshTime();
        if (System.currentTimeMillis() - lastRefreshTime < 1000L) {
            return;
        }

        // Repeats the status check after the time check. This is reached only when the earlier
        // check saw IDLE.
        NoteDetailRefreshLayout.RefreshStatus currentRefreshStatus = refreshLayout.getCurrentRefreshStatus();
        if (currentRefreshStatus == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                int offset = (int) (ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this).getScale() * viewTopOffset);
                int[] location = new int[2];
                ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this).getLocationOnScreen(location);
                // Places the popup 40dp above the attachment's on-screen top. Example: offset 600
                // and screen y 200 with 40dp = 120px gives top 680.
                int top = (int) (offset + location[1]
                        - DimensionUtils.dpToPx(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), 40.0F));
                // Clamped at 0 so an attachment partly scrolled above the screen never gets a
                // negative popup position.
                top = top < 0 ? 0 : top;
                // Copies the cached live status onto the attachment's chat course before the popup
                // reads it. This only happens when both the status and the course exist.
                LiveStatus liveStatus = ShowNoteFragmentNew2.this.getLiveStatus(attachment);
                if (liveStatus != null) {
                    AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                    if (attChatCourse != null) {
                        attChatCourse.setLiveStatus(liveStatus);
                    }
                }

                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                ShowNoteFragmentNew2.setPopupWindow(fragment,
                        AttachmentShareHelper.showAttachmentPopup(ShowNoteFragmentNew2.getWebView(fragment), attachment, top,
                        ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), ShowNoteFragmentNew2.this.canReport()));
            }
        });
    }

    public final void observeAttDom() {

        if (attDomHelper != null) {
            // Any earlier observation is stopped before observing again, so repeated calls do not
            // stack observers. Attachments are observed only once authority is granted.
            attDomHelper.stopContentObserving();
            if (attDomHelper.isAuthorityGranted()) {
                attDomHelper.observeAttachments().observe(this, attachments -> {
                    refreshAttachments(attachments);
                });
            }
        }
    }

    public final void loadTeachPlan() {
        // Guests never load a teaching plan, and the loading or empty views are left as they are.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final String teachPlanUrl = ApiUrls.getTeachPlanUrl(classId, mNoteContent);
        emptyView.setVisibility(View.GONE);
        // The spinner is shown only on the first load. A reload keeps the content that is already
        // displayed visible.
        if (!this.contentLoaded) {
            loadingView.setVisibility(View.VISIBLE);
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<TeachPlanData>>() {
            @Override
            public TData<TeachPlanData> doInBackground() {
                try {
                    String result = HttpHelper.getText(teachPlanUrl);
                    TData<TeachPlanData> tData = GsonHolder.gson().fromJson(result, new com.google.gson.reflect.TypeToken<TData<TeachPlanData>>() {
                    }.getType());
                    return tData;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or parse failure returns null, which onComplete handles by
                    // hiding the spinner without showing the empty view.
                    return null;
                }
            }
        }).enqueueWithLifecycle(this, new TaskCallback<TData<TeachPlanData>>() {
            @Override
            public void onComplete(TData<TeachPlanData> data) {
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                    return;
                }
                // Any active pull-refresh is finished first, whatever the outcome, so the refresh
                // header never stays stuck.
                if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                        == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                }
                ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                if (data == null) {
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    return;
                }
                // Only result 1 counts as success. Any other value shows the empty view and the
                // server message, or a default message when that is empty, and clears the loaded
                // flag.
                if (data.getResult() == 1) {
                    ShowNoteFragmentNew2.setTeachPlanData(ShowNoteFragmentNew2.this, data.getData());
                    ShowNoteFragmentNew2.applyNoteInfo(ShowNoteFragmentNew2.this, null, false, false);
                } else {
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    String errormsg = data.getErrorMsg();
                    errormsg = StringUtils3.isEmpty(errormsg) ? "教案加载失败了" : errormsg;
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), errormsg).show();
                    if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                    return;
                }
                if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                        == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                }
                ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                String errormsg = e.getMessage();
                errormsg = StringUtils3.isEmpty(errormsg) ? "教案加载失败了" : errormsg;
                CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), errormsg).show();
                if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                    ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                }
            }
        });
    }

    public final void toggleTopReply(final TopicReply reply) {

        if (noteInfo == null) {
            return;
        }

        // Requests the opposite of the current top state. With no note info there is no cid to
        // send, so the method does nothing.
        NoteApiCalls.setReplyTop(getActivity(), reply.getTop() == 1 ? 0 : 1, reply.getUuid(), noteInfo.getCid(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {

                // The response is dereferenced without a null check, so the observer relies on
                // always receiving a non-null Resource2. Loading states fall through and show
                // nothing.
                if (tDataApiResponse.isSuccess()) {
                    TData<String> data = tDataApiResponse.data;
                    if (data != null && data.getResult() == 1) {
                        // Flips the top flag between 0 and 1 only after the server reports result
                        // 1. The local list is then re-sorted so the reply moves to or from the
                        // pinned area. It works only while getTop() stays 0 or 1.
                        reply.setTop(1 - reply.getTop());
                        ShowNoteFragmentNew2.sortReplies(ShowNoteFragmentNew2.this);
                        ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
                        if (!StringUtils3.isBlank(data.getMsg())) {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), data.getMsg()).show();
                        }
                    } else if (data != null && data.getResult() == 0) {
                        if (!StringUtils3.isBlank(data.getErrorMsg())) {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), data.getErrorMsg()).show();
                        }
                    }

                } else if (tDataApiResponse.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this),
                            ErrorMessages.getMessage(tDataApiResponse.throwable)).show();
                }
            }
        });
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        // The live status is looked up by the attachment's cid and may be null when nothing is
        // cached.
        return editorManager.getLiveStatus(attachment.getCid());
    }

    public final void updateNoteDraft(final int position) {

        // This requires noteInfo to be non-null and to carry a draft cid.
        NoteApiCalls.getNoteInfo(activity15, noteInfo.getNoteDraftCid(), 1, new Observer<Resource2<TMsg<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoteInfo>> tDataApiResponse) {
                // Loading emissions are skipped so the note item is refreshed only once, on the
                // final success or error.
                if (tDataApiResponse.isLoading()) {
                    return;
                }

                if (tDataApiResponse.isSuccess()) {
                    TMsg<NoteInfo> tMsg = tDataApiResponse.data;
                    if (tMsg != null && tMsg.getResult() == 1 && tMsg.getMsg() != null) {
                        NoteInfo draft = tMsg.getMsg();
                        // Works on a deep copy so the draft content never overwrites the
                        // fragment's own NoteInfo. Note that this copy is not used further; the
                        // item update below passes the fragment's original NoteInfo.
                        NoteInfo noteInfo = ObjectSerializer.deepCopy(ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this));
                        // A blank draft body leaves the copied content unchanged. The draft is
                        // stored locally in either case.
                        if (draft.getEditorData() != null && !StringUtils3.isBlank(draft.getEditorData().getContent())) {
                            noteInfo.getEditorData().setContent(draft.getEditorData().getContent());
                            noteInfo.setContent(draft.getContent());
                        }

                        NoteDraftDao.getInstance(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this)).saveNote(draft);
                    }

                }

                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                // Runs on both success and error, so the item at this position is always redrawn
                // once the request settles.
                ShowNoteFragmentNew2.updateNoteItem(fragment, position, ShowNoteFragmentNew2.getNoteInfo(fragment));
            }
        });
    }
    public LiveStatusManager2 attachmentHelper;
    public int enterMarkType = 0;

    public final void loadReplies() {
        if (replyCount == CommonConstants.REPLY_DISABLED) {
            return;
        }
        bottomBar2.setLoadMoreStatus(0);
        NoteApiCalls.listTopicReplies(getActivity(), noteId, cid, 20, replyOrder.getOrders(), 720, replyOffset, new Observer<Resource2<TDataList<TopicReply>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<TopicReply>> response) {
                if (response.isSuccess()) {
                    TDataList<TopicReply> dataList = response.data;
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                    ShowNoteFragmentNew2.setIsFirstLoad(ShowNoteFragmentNew2.this, true);
                    ShowNoteFragmentNew2.setIsAutoPlay(ShowNoteFragmentNew2.this, false);
                    if (dataList == null || dataList.getData() == null || dataList.getResult() != 1) {
                        if (ShowNoteFragmentNew2.isReloadReplies(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setReloadReplies(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setIsReplyPending(ShowNoteFragmentNew2.this, false);
                        }
                        String hintMsg = dataList != null ? dataList.getErrorMsg() : "";
                        hintMsg = StringUtils3.isEmpty(hintMsg) ? "" : hintMsg;
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), hintMsg).show();
                        ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                        ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreFail();
                    } else {
                        ShowNoteFragmentNew2.setPendingText(ShowNoteFragmentNew2.this, dataList.getData().getLastValue());
                        ShowNoteFragmentNew2.setLastPage(ShowNoteFragmentNew2.this, dataList.getData().getLastPage());
                        if (ShowNoteFragmentNew2.getReplyMode(ShowNoteFragmentNew2.this) == CommonConstants.REPLY_MODE_COUNT
                                && ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this) != null) {
                            if (ShowNoteFragmentNew2.getReplyShowCount(ShowNoteFragmentNew2.this) == 0) {
                                ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).setFooterVisibility(View.GONE);
                            } else {
                                ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).setCount(dataList.getData().getAllCount());
                                ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).setFooterVisibility(View.VISIBLE);
                            }
                        }
                        List<TopicReply> theLastReplies = dataList.getData().getList();
                        if (theLastReplies != null) {
                            if (ShowNoteFragmentNew2.isReloadReplies(ShowNoteFragmentNew2.this)) {
                                ShowNoteFragmentNew2.setReloadReplies(ShowNoteFragmentNew2.this, false);
                                ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).clear();
                            }
                            if (ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).isEmpty()) {
                                ShowNoteFragmentNew2.setReplyTotal(ShowNoteFragmentNew2.this, dataList.getData().getAllCount());
                            }
                            //如果新加载的回复中包含了已经存在的回复，则要移除
                            for (int i = 0; i < ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).size(); i++) {
                                TopicReply reply = (TopicReply) ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).get(i);
                                int j = 0;
                                while (j < theLastReplies.size()) {
                                    TopicReply tr = theLastReplies.get(j);
                                    if (reply.getId() == tr.getId()) {
                                        theLastReplies.remove(j);
                                        break;
                                    } else {
                                        j++;
                                    }
                                }
                            }
                            ShowNoteFragmentNew2.filterReplies(ShowNoteFragmentNew2.this, theLastReplies);
                            ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).addAll(theLastReplies);
                            if (ShowNoteFragmentNew2.getLastPage(ShowNoteFragmentNew2.this) == 1) {
                                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                                ShowNoteFragmentNew2.setReplyTotal(fragment, ShowNoteFragmentNew2.getReplies(fragment).size());
                            }
                        }
                        ShowNoteFragmentNew2.notifyRepliesChanged(ShowNoteFragmentNew2.this);
                        ShowNoteFragmentNew2.this.refreshReplyViews();
                    }

                    if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.setIsFirstLoad(ShowNoteFragmentNew2.this, true);
                        if (ShowNoteFragmentNew2.isNoteLoaded(ShowNoteFragmentNew2.this)
                                && ShowNoteFragmentNew2.getIsFirstLoad(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setNoteLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setIsFirstLoad(ShowNoteFragmentNew2.this, false);
                            if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                            }
                        }
                    }
                    if (ShowNoteFragmentNew2.isLocalNote(ShowNoteFragmentNew2.this)) {
                        int targetPosition = ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).getItemCount()
                                - ShowNoteFragmentNew2.getCurrentPosition(ShowNoteFragmentNew2.this);
                        if (targetPosition > 0) {
                            ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).scrollToPosition(targetPosition);
                        }
                        ShowNoteFragmentNew2.setHasPreviousReply(ShowNoteFragmentNew2.this, false);
                    }

                } else if (response.isError()) {
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                    ShowNoteFragmentNew2.setIsFirstLoad(ShowNoteFragmentNew2.this, true);
                    ShowNoteFragmentNew2.setIsAutoPlay(ShowNoteFragmentNew2.this, false);
                    String hintMsg = ErrorMessages.getMessage(response.throwable);
                    hintMsg = StringUtils3.isEmpty(hintMsg) ? "" : hintMsg;
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), hintMsg).show();
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                    ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreFail();
                    if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.setIsFirstLoad(ShowNoteFragmentNew2.this, true);
                        if (ShowNoteFragmentNew2.isNoteLoaded(ShowNoteFragmentNew2.this)
                                && ShowNoteFragmentNew2.getIsFirstLoad(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setNoteLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setIsFirstLoad(ShowNoteFragmentNew2.this, false);
                            if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                            }
                        }
                    }
                    if (ShowNoteFragmentNew2.isLocalNote(ShowNoteFragmentNew2.this)) {
                        int targetPosition = ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).getItemCount()
                                - ShowNoteFragmentNew2.getCurrentPosition(ShowNoteFragmentNew2.this);
                        if (targetPosition > 0) {
                            ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).scrollToPosition(targetPosition);
                        }
                        ShowNoteFragmentNew2.setHasPreviousReply(ShowNoteFragmentNew2.this, false);
                    }
                }
            }
        });
    }

    public final void playNoteVideo(Attachment att) {
        final AttNoteVideo attNoteVideo = att.getAtt_noteVideo();
        if (attNoteVideo == null)
            return;
        AttachmentVideoPlayer2 videoPlayer = new AttachmentVideoPlayer2(getActivity());
        AttachmentVideoPlayer2.VideoUrlListener listener = new AttachmentVideoPlayer2.VideoUrlListener() {
            @Override
            public void onUrlReady(String url, CloudObject cloudObject) {
                if (cloudObject == null)
                    return;
                cloudObject.setScreenshot(attNoteVideo.getCoverUrl());
                ShowNoteFragmentNew2.getVideoView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                ShowNoteFragmentNew2.getVideoView(ShowNoteFragmentNew2.this)
                        .setVideoListener(ShowNoteFragmentNew2.getVideoListener(ShowNoteFragmentNew2.this));
                ShowNoteFragmentNew2.getVideoView(ShowNoteFragmentNew2.this)
                        .setVideo(ShowNoteFragmentNew2.this.getActivity(), cloudObject, attNoteVideo.getFileTitle());
            }

            @Override
            public void onError() {

            }
        };
        videoPlayer.setListener(listener);
        videoPlayer.requestCloudMedia(getActivity(), attNoteVideo.getResid(), attNoteVideo.getObjectId2());
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        if (attachment == null) return;
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            if (attachment.getAttachmentType() == 29) {
                ChatAttachmentManager.getInstance(activity15).addVideoAttachment(attachment, noteInfo.getEditorData().getId(), CommonConstants.SOURCE_NOTE);
            } else if (attachment.getAttachmentType() == 26) {
                VoiceUploadManager.getInstance(activity15).addVoiceAttachment(attachment, noteInfo.getEditorData().getId(), CommonConstants.SOURCE_NOTE);
            }
        }
    }

    @Override
    public void setCursorPosition(int left, int right) {

    }

    public class NoteLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {
        public NoteLoaderCallback() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new NoteLoader(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            ShowNoteFragmentNew2.handleNoteResult(ShowNoteFragmentNew2.this, data, false);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    public final void playVideoAttachment() {
        List<Attachment> attachments = noteInfo.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (int i = attachments.size(); i > 0; i--) {
            Attachment attachment = attachments.get(i - 1);
            if (attachment.getAttachmentType() == 51) {
                currentAttachment = attachment;
                handler64.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSelectedIds(ShowNoteFragmentNew2.getCurrentAttachment(ShowNoteFragmentNew2.this).getCid());
                    }
                }, 200);
                playNoteVideo(attachment);
                isEditable2 = true;
                break;
            }
        }
    }


    public final void reloadNote(int preloadNoteVersion) {
        if ((enterMarkType == 1 || enterMarkType == 2) && shouldRefresh) {
            loadRecommendData();
        }
        loaderManager.destroyLoader(1);
        String url = StringUtils3.isEmpty(noteKey) ? ApiUrls.getOpenedNoteUrl(getActivity(), noteId, enterMarkType, 0, preloadNoteVersion, 1080) : ApiUrls.getNoteUrlByKey(getActivity(), noteKey, enterMarkType, 1080);
        Bundle params = new Bundle();
        params.putString("url", url);
        if (CommonUtils2.isNotBlank(noteId)) {
            params.putString("noteId", noteId);
            params.putInt("preloadNoteVersion", preloadNoteVersion);
        }
        emptyView.setVisibility(View.GONE);
        if (!forceReload) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(1, params, new NoteLoaderCallback());
    }

    public final void bindWebViewClient(boolean isLocal) {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (ShowNoteFragmentNew2.getHeaderView(ShowNoteFragmentNew2.this) != null) {
                    ShowNoteFragmentNew2.getHeaderView(ShowNoteFragmentNew2.this).getPreloadWebView().setPreloaded(true);
                }
                ShowNoteFragmentNew2.this.logOpenNote("----------onPageFinished---------isLocal===" + isLocal + "--------isPreload==="
                        + ShowNoteFragmentNew2.isDirty(ShowNoteFragmentNew2.this));
                TimeLogger.logStep("openNote", "html模板加载完成");
                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                ShowNoteFragmentNew2.accessConvertNoteData(fragment, isLocal, true, ShowNoteFragmentNew2.isDirty(fragment));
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
                handler.cancel();
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse webResourceResponse = WebImageCache.interceptImageRequest(ShowNoteFragmentNew2.this, view, request);

                if (webResourceResponse == null) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    return webResourceResponse;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtils3.isBlank(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.startsWith("")) {
                    url = "http://" + url;
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                if (url.startsWith("")) {
                    ShowNoteFragmentNew2.this.dialNumber(url);
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                        || "ftp".equalsIgnoreCase(scheme)) {
                    WebViewerLauncher.openUrl(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public final void fetchNoteDetail(final int position) {
        NoteApiCalls.getNoteByCategory(activity15, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> response) {
                if (response.isSuccess()) {
                    TData<NoteInfo> data = response.data;
                    if (data == null || data.getResult() != 1 || data.getData() == null) {
                        String hintMsg;
                        if (data == null || StringUtils3.isBlank(data.getErrorMsg())) {
                            hintMsg = "";
                        } else {
                            hintMsg = data.getErrorMsg();
                        }
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), hintMsg).show();
                    } else {
                        Note info = data.getData();
                        Note srcNote = (Note) ObjectSerializer.deepCopy(ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this));
                        if (info.getEditorData() != null) {
                            if (!StringUtils3.isBlank(info.getEditorData().getContent())) {
                                srcNote.getEditorData().setContent(info.getEditorData().getContent());
                                srcNote.setContent(info.getContent());
                            }
                        }
                        ShowNoteFragmentNew2.updateNoteItem(ShowNoteFragmentNew2.this, position, srcNote);
                    }

                } else if (response.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                }
            }
        });
    }

    public final void initWebView() {
        WebViewConfigurator webViewConfigurator = new DefaultWebViewConfigurator();
        webViewConfigurator.configure(webView, -1);
        WebSettings settings = webViewConfigurator.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        MediaWebChromeClient media = new MediaWebChromeClient(getActivity());
        noteManager = new WebViewHeightController();
        noteManager.setWebChromeClient(media);
        noteManager.bindViews(recyclerView, webView);
        webView.setWebChromeClient(media);
    }
    public NoteEditorMenu actionPopup;

    @Override
    public void onReport() {
        if (noteInfo == null) {
            return;
        }
        openReportPage("note", 0, noteInfo.getCid());
    }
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
    public void copyText(String text) {

    }

    @Override
    public void playVideo(String json) {

    }

    @Override
    public void insertVideo(String videoUrl) {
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
            initScreenCastListener();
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
            screenCastController.updateScreenCastControl();
            KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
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
                                                getHtmlEditor(ShowNoteFragmentNew2.this).changeCourseActivityNumberArr(pptActiveData.toString());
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
                                    getSelectedIds(ShowNoteFragmentNew2.this).add(Long.valueOf(data));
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
                .setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.screen_cast_status), new DialogInterface.OnClickListener() {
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
        removeVoicePlayView();
        if (voicePlayView == null) {
            voicePlayView = new NoteVoicePlayView(getContext());
        }
        // Tapping the view removes the window before toggling playback.
        voicePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeVoicePlayView();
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
    public String receiveParams;
    public TopicReply editedReply;

    @Override
    public void onUploadFailed(UploadAttachment upload) {
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            // Only a failure for the upload matching the current editor data is shown; other
            // uploads are ignored.
            if (StringUtils3.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
                String attId = upload.getAttachment().getCid();
                // The total size is taken from the video attachment, then from voice, and is
                // otherwise 0.
                long totalProgress = upload.getAttachment().getAtt_video() != null ?
                        upload.getAttachment().getAtt_video().getFileLength() :
                        upload.getAttachment().getAtt_voice() != null ?
                                upload.getAttachment().getAtt_voice().getFileLength() : 0;
                if (htmlEditor != null) {
                    // On failure the progress is reset to 0 of 1, with state 2; onProgress uses
                    // state 1.
                    htmlEditor.openProgress(attId, 0, 1, 2, totalProgress);
                }
                updateAttachmentProgress(attId, 0, 1, 2, totalProgress);
            }
        }
    }

    @Override
    public void insertLinkWithTitle(String title, String linkUrl, String attId) {
        if (!StringUtils3.isEmpty(attId)) {
            openUserProfile("", attId);
        }
    }

    @Override
    public void insertAttachment(String inserHtml, int col, String attachmentInfo, int row, String insertType) {

    }

    @Override
    public void setRecording(boolean isRecording) {

    }

    @Override
    public void onKeyboardHidden() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // The 150 ms delay lets the keyboard state settle before checking it again, so the reply
        // editor steps back only if the keyboard is still hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ShowNoteFragmentNew2.getReplyEditorFragment(ShowNoteFragmentNew2.this) != null
                        && ShowNoteFragmentNew2.getReplyEditorFragment(ShowNoteFragmentNew2.this).canGoBackInEditor()) {
                    if (!isKeyboardVisible()) {
                        ShowNoteFragmentNew2.getReplyEditorFragment(ShowNoteFragmentNew2.this).onBackPressed();
                    }
                }
            }
        }, 150L);
    }

    @Override
    public void onKeyboardStateChanged(boolean isVisible) {
    }

    public final void loadNoteInfo() {
        NoteRemoteApi.fetchNoteInfo(activity, 1080, noteId, new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> resource) {
                // The loading view is shown only before the first load, so a refresh does not
                // cover content that is already shown.
                if (resource.isLoading()) {
                    if (!ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    }
                } else if (resource.isSuccess()) {
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    TData<NoteInfo> responseBean = resource.data;
                    // A result of 1 means success; any other result shows the empty view and the
                    // server message, or a default text when that message is empty.
                    if (responseBean.getResult() == 1) {
                        ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        NoteInfo data = responseBean.getData();
                        ShowNoteFragmentNew2.setNoteInfo(ShowNoteFragmentNew2.this, data);
                        ShowNoteFragmentNew2.applyNoteInfo(ShowNoteFragmentNew2.this,
                                ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this), true, false);
                    } else {
                        ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                        String errorMessage = responseBean.getErrorMsg();
                        String showMsg = TextUtils.isEmpty(errorMessage) ? "加载失败,请稍后重试" : errorMessage;
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), showMsg).show();
                    }
                } else if (resource.isError()) {
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "还原失败,请稍后重试").show();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(PraiseList event) {
        if (!isAdded()) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        List<PraiseUser> praiseUsers = event.getUsers();
        String cid = event.getId();
        int type = event.getType();
        int praiseCount = event.getTotalCount();
        // Only praise events of type 2 for this note's cid update the note; other events are
        // dropped.
        if (type == 2 && StringUtils3.isEqual(cid, noteInfo.getCid())) {
            noteInfo.setPraise_users(praiseUsers);
            noteInfo.setPraise_count(praiseCount);
            if (detailAdapter != null) {
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 回到想要回复的位置
     */
    public final void setReplyTarget(TopicReply reply, int position) {
        editingReply = reply;
        replyHintView.setHint(getString(R.string.topic_review) + " " + reply.getCreater_name());
        // Leaving edit mode first means a reply target always starts a fresh reply rather than
        // editing an earlier one. msgId is cleared in both paths.
        if (isEditMode) {
            setEditMode(false);
            msgId = null;
            editedReply = null;
        }
        msgId = null;
        openReplyEditorAt(position);
    }

    /**
     * 后台请求链接，完成后在编辑器中执行js
     *
     * @param webUrl 请求的链接
     * @param msg    App回调js的信息
     */
    @Override
    public void showDialog(String webUrl, String msg) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // The request is sent only while the activity is alive, the fragment is resumed and a
        // network is available; otherwise it is silently skipped.
        if (!isResumed()) {
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            return;
        }

        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // A failed request is only logged, and onComplete still runs the JS callback.
                try {
                    HttpHelper.getText(webUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // The JS is run only if the editor and web view still exist when the background
                // work finishes.
                if (ShowNoteFragmentNew2.getHtmlEditor(ShowNoteFragmentNew2.this) != null
                        && ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this) != null) {
                    ShowNoteFragmentNew2.getHtmlEditor(ShowNoteFragmentNew2.this).executeJs(msg);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseReplyEditorFragment fragment = replyEditorFragment;
        if (fragment != null) {
            fragment.saveDraft();
        }
    }

    @Override
    public void refreshEditor() {

    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    public void openImageViewerForUrls(int position, List<String> imageUrls) {
        if (imageUrls == null) {
            return;
        }
        List<TopicImage> imageList = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            String code = imageUrls.get(i);
            if (StringUtils3.isEmpty(code)) {
                continue;
            }
            TopicImage noteImage = null;
            if (code.startsWith("http")) {
                if (code.contains("notes-app.example")) {
                    // Rewrites only the first run of two numbers joined by "_" (each starting
                    // 1-9), plus any trailing c/f/Q/5/0 characters, to "origin", so the saved
                    // image can be looked up by its original-size URL. Only URLs containing
                    // "notes-app.example" are rewritten; others keep their text and get a fresh
                    // NoteImage.
                    String reg = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                    Pattern pattern = Pattern.compile(reg);
                    Matcher matcher = pattern.matcher(code);
                    code = matcher.replaceFirst("origin");
                    noteImage = NoteImageDao.getInstance(getActivity()).getByUrl(code);
                }

                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setImgUrl(code);
                }
            } else {
                if (code.startsWith("file://")) {
                    code = code.replaceFirst("file://", "");
                }
                noteImage = NoteImageDao.getInstance(getActivity()).getByLocalPath(code);
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    if (code.startsWith("/")) {
                        noteImage.setLocalPath(code);
                    } else {
                        noteImage.setImgUrl(code);
                    }
                }
            }

            TopicImage tmp = new TopicImage();
            tmp.setImgUrl(noteImage.getImgUrl());
            String filePath = noteImage.getLocalPath();
            File file = null;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            // A local path is passed to the viewer only when the file still exists on disk;
            // otherwise it is dropped so the viewer uses the URL.
            if (file == null || !file.exists()) {
                filePath = null;
            }
            tmp.setLocalPath(filePath);
            tmp.setUploadOriginal(noteImage.isUploadOriginal());
            tmp.setCode(noteImage.getCode());
            // The position is the index in the incoming list, counting skipped empty entries, so
            // it can differ from the index in imageList.
            tmp.setPosition(i);
            imageList.add(tmp);
        }

        markImagesEditable(imageList);

        // 打开Viewer
        TopicImageViewerActivity.openFromFragment(this, imageList, position, true, 65315);
    }

    public final Attachment buildTempAttachment(Note note) {
        Attachment att = null;
        // Returns null when the note has no stored temporary attachment string.
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            att = note.getTempAttachment();
            // Type 26 is handled as a voice attachment: size and duration are refreshed from the
            // local file when it exists and is not empty.
            if (att.getAttachmentType() == 26) {
                String localPath = att.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0) {
                        att.getAtt_voice().setFileLength(file.length());
                        att.getAtt_voice().setVoiceLength(getAudioDuration(file));
                    }
                }
            }
        }
        return att;
    }

    public void openNoteImageViewer(int imageIndex, NoteImage image) {
        // Without loaded note info there is nothing to show, so no viewer is opened.
        if (noteInfo == null) {
            return;
        }

        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(noteInfo);
        List<NoteImage> contentImages = contentItems.getNoteImages();
        ArrayList<TopicImage> imageList = new ArrayList<>();
        int matchedIndex = 0;
        for (int i = 0; i < contentImages.size(); i++) {
            NoteImage noteImage = contentImages.get(i);
            // Each content image's position is overwritten with its index in the note content.
            noteImage.setPosition(i);
            String targetPath = image.getLocalPath();
            String filePath = noteImage.getLocalPath();
            if (!TextUtils.isEmpty(targetPath)) {
                // Matching uses the local path when the target has one and never falls back to URL
                // comparison in that case.
                if (!TextUtils.isEmpty(filePath) && targetPath.equals(filePath)) {
                    matchedIndex = i;
                }
            } else {
                String targetUrl = image.getImgUrl();
                String fileUrl = noteImage.getImgUrl();
                if (!TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(fileUrl) && targetUrl.equals(fileUrl)) {
                    matchedIndex = i;
                }
            }
            // 创建新的TopicImage
            TopicImage tmp = new TopicImage();
            tmp.setImgUrl(noteImage.getImgUrl());
            File file = null;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            if (file == null || !file.exists()) {
                filePath = null;
            }
            tmp.setLocalPath(filePath);
            tmp.setUploadOriginal(noteImage.isUploadOriginal());
            tmp.setCode(noteImage.getCode());
            tmp.setPosition(i);
            imageList.add(tmp);
        }
        // 未指定位置时显示匹配到的图片
        int showIndex = imageIndex < 0 ? matchedIndex : imageIndex;

        markImagesEditable(imageList);

        // 打开Viewer
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), imageList, showIndex, true);
    }

    public final String buildNoteHeadInfoJson() {
        headInfo = new NoteHeadInfo();
        // isSummary is 0 only when a creatorUid is present; then receiver and CC lists are parsed
        // from the stored parameter strings.
        if (!StringUtils3.isEmpty(creatorUid)) {
            headInfo.setIsSummary(0);
            headInfo.setReceiveParams(parsePersonnelList(receiveParams));
            headInfo.setCcParams(parsePersonnelList(ccParams));
        } else {
            headInfo.setIsSummary(1);
        }
        headInfo.setWebtype(1);
        if (teachPlanData != null) {
            //教案
            OperationAuth operationAuth = teachPlanData.getOperation();
            TeachPlan teachPlan = teachPlanData.getPlan();
            if (teachPlan != null) {
                headInfo.setPuid(teachPlan.getPuid());
                headInfo.setCid(content);
                headInfo.setContent("");
                headInfo.setCreateName(teachPlan.getCreateName());
                headInfo.setCreateTime(formatTime(teachPlan.getInsertTime()));
                headInfo.setTitle(teachPlan.getTitle());
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(teachPlan.getUpdateTime()));

                // In these header flags 0 means the action is offered and 1 means it is hidden.
                // For a teaching plan, delete and edit follow opposite checks: getDelete()==1
                // hides delete, while getUpdate()==0 hides edit.
                if (operationAuth.getDelete() == 1) {
                    headInfo.setHasDelete(1);
                } else {
                    headInfo.setHasDelete(0);
                }
                headInfo.setHasRecall(1);
                if (operationAuth.getUpdate() == 0) {
                    headInfo.setHasEdit(1);
                } else {
                    headInfo.setHasEdit(0);

                }
                headInfo.setHasReader(1);

            }
        } else if (lessonPlan != null) {
            //教材备课
            if (lessonPlan != null) {
                headInfo.setPuid(lessonPlan.getCreateUid() + "");
                headInfo.setCid(lessonPlan.getId() + "");
                headInfo.setContent("");
                headInfo.setCreateName(lessonPlan.getCreateName());
                headInfo.setCreateTime(formatTime(lessonPlan.getCreateTime()));
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(lessonPlan.getUpdateTime()));
                headInfo.setHasDelete(1);
                headInfo.setHasRecall(1);
                // The creator, or a commentOffset of 1 or 2, gets edit enabled (0); everyone else
                // has it hidden.
                if (StringUtils3.isEqual(lessonPlan.getCreateUid() + "", AccountManager.getInstance().getAccount().getPuid())
                        || commentOffset == 1 || commentOffset == 2) {
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(1);
            }
        } else {

            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCid(noteInfo.getCid());
            headInfo.setContent("");
            headInfo.setTitle(noteInfo.getTitle());
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
            headInfo.setReadCount(noteInfo.getReadPersonCount() + "");
            headInfo.setUpdateText("");
            headInfo.setTransInfo(noteInfo.getTransInfo());

            //权限
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                noteDao = SqliteNoteDao.getInstance(activity);
                boolean canEdit = false;
                Note note = noteDao.getNote(noteInfo.getCid());
                // A local note whose edit status is 2 disables both edit and delete for the owner,
                // and so does a missing local note.
                if (note != null && note.getEditStatus() != 2) {
                    canEdit = true;
                }
                if (canEdit) {
                    headInfo.setHasDelete(0);
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasDelete(1);
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(0);
            } else {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
            }

            // Recall stays hidden unless lastClassId is exactly "1" and lastPlayPosition is not
            // -1.
            if (StringUtils3.isEmpty(lastClassId) || !StringUtils3.isEqual(lastClassId, "1") || lastPlayPosition == -1) {
                headInfo.setHasRecall(1);
            } else {
                headInfo.setHasRecall(0);

            }
            UserAuth userAuth = noteInfo.getUserAuth();
            if (userAuth != null) {
                OperationAuth operationAuth = userAuth.getOperationAuth();
                if (operationAuth != null) {
                    // Server-granted delete permission overrides the ownership result above, but
                    // the read-only and creatorUid checks that follow can hide it again.
                    if (operationAuth.getDelete() == 1) {
                        headInfo.setHasDelete(0);
                    }
                }
            }
            // Read-only entry is applied late so it wins over ownership and server permission for
            // delete, edit and reader.
            if (replyCount == CommonConstants.NOTE_FROM_READ_ONLY) {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
                headInfo.setHasReader(1);

            }
            headInfo.setOpenedState(noteInfo.getOpenedState());
            // When a creatorUid is set, delete is always hidden and the opened state is forced to
            // 3, no matter what the note reports.
            if (!StringUtils3.isEmpty(creatorUid)) {
                headInfo.setHasDelete(1);
                headInfo.setOpenedState(3);
            }
            headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));

            headInfo.setReadStatisticUrl(appendExtraParams(noteInfo.getReadStatisticUrl()));
        }

        String headInfoStr = "";
        try {
            // The JSON is built from a deep copy so that forceDelete only hides delete in the sent
            // data and leaves headInfo itself unchanged.
            NoteHeadInfo  to = ObjectSerializer.deepCopy(headInfo);
            if (forceDelete) {
                to.setHasDelete(1);
            }
            headInfoStr = JsonUtils.toJson(to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toolbar is updated even if serialization failed; in that case an empty string is
        // returned.
        updateToolbar(forceDelete);
        return headInfoStr;
    }

    public final void openWebViewer() {
        //h5跳转链接
        String url = CourseUrls.getChooseClassUrl(classId, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), 6);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65296);
    }

    /**
     * 展示收回确认框
     */
    public final void showRecallDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleText(activity.getString(R.string.summary_recall_notice_tip));
        dialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowNoteFragmentNew2.updateNoteHeader(ShowNoteFragmentNew2.this);
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * The total is passed both as the range and as the total size, with state 1 meaning in
     * progress.
     */
    public final void onProgress(String attId, int currentProgress, int totalProgress) {
        if (htmlEditor != null) {
            htmlEditor.openProgress(attId, currentProgress, totalProgress, 1, totalProgress);
        }
        updateAttachmentProgress(attId, currentProgress, totalProgress, 1, totalProgress);
    }
    public RelativeLayout loadAllLayout;
    public View bottomToolbarView;
    public TextView replyLoadingText;
    public TextView commentCountView;
    public boolean isPending;

    public final void initView(View view) {
        videoView = view.findViewById(com.elnoren.mobile.R.id.attachmentVideo);
        videoView.setVisibility(View.GONE);
        // bottomDivider must already hold an inflated view here; it is looked up inside and then
        // added below as the first adapter header.
        contentHeaderView = bottomDivider.findViewById(com.elnoren.mobile.R.id.ll_draft_notice);
        contentHeaderView.setVisibility(View.GONE);
        refreshLayout = view.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        replyContainer = view.findViewById(com.elnoren.mobile.R.id.fl_reply);
        footerView = view.findViewById(com.elnoren.mobile.R.id.reply_bg);
        footerView.setVisibility(View.GONE);
        bottomToolbarView = view.findViewById(com.elnoren.mobile.R.id.reply_viewLoading);
        bottomToolbarView.setVisibility(View.GONE);
        replyLoadingText = bottomToolbarView.findViewById(com.elnoren.mobile.R.id.tvLoading);
        replyLoadingText.setText(com.elnoren.mobile.R.string.note_repley_isending);
        footerView.setOnClickListener(clickListener);
        container
                = view.findViewById(com.elnoren.mobile.R.id.rl_cast);
        container.setVisibility(View.GONE);
        commentCountView = view.findViewById(com.elnoren.mobile.R.id.mission_control);
        commentCountView.setOnClickListener(clickListener);
        bottomView = view.findViewById(com.elnoren.mobile.R.id.bottom);
        toolbar = view.findViewById(com.elnoren.mobile.R.id.toolbar);

        titleTextView = toolbar.getTitleView();
        titleTextView.setOnClickListener(clickListener);
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setTextSize(13);
        ViewGroup.LayoutParams lp = rightAction.getLayoutParams();
        // The right action is fixed at 44x22 dp, converted to pixels for the current display
        // density.
        lp.width = (int) DimensionUtils.dpToPx(getContext(), 44);
        lp.height = (int) DimensionUtils.dpToPx(getContext(), 22);
        rightAction.setVisibility(View.GONE);
        actionView = toolbar.getRightAction2();
        actionView.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = view.findViewById(com.elnoren.mobile.R.id.rv_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        // All item animations are turned off, so inserted, changed or removed replies appear at
        // once without the change flicker or cross-fade.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        bottomBar2 = new NoteDetailHelper();
        refreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(activity, false);
        refreshViewHolder.setBackgroundColorRes(android.R.color.white);
        refreshViewHolder.setPullLabel(activity.getString(R.string.pull_to_refresh_pull_label));
        refreshViewHolder.setReleaseLabel(activity.getString(R.string.pull_to_refresh_release_label2));
        refreshViewHolder.setRefreshingLabel(activity.getString(R.string.pull_to_refresh_refreshing_label2));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setTargetView(recyclerView);
        // Library notes (the same value is checked through replyCount) get no pull-down refresh
        // and use the menu icon in place of the share icon.
        if (replyCount == CommonConstants.TYPE_LIBRARY_NOTE) {
            refreshLayout.setPullDownRefreshEnable(false);
        }
        headerView = new NoteDetailHeaderView(activity);
        headerView.initWebView(UrlProviders.createSecondUrlProvider(getContext()));
        webView = (NoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        // 设置适配器
        detailAdapter = new NoteDetailAdapter(parcelableList);
        detailAdapter.setHasStableIds(true);
        // Header order matters: bottomDivider comes first, then the web view header, and only
        // after them the reply items.
        detailAdapter.addHeaderView(bottomDivider);
        detailAdapter.addHeaderView(headerView);
        detailAdapter.setLoadMoreView(bottomBar2);
        bottomBar2.setPlaceholderHeight(8);
        recyclerView.setAdapter(detailAdapter);
        initWebView();
        webView.setOnOperationCallback(this);
        imageView = view.findViewById(com.elnoren.mobile.R.id.to_top);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTop(ShowNoteFragmentNew2.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This second lookup returns the same toolbar; a click on it, like the to_top image,
        // scrolls the list back to the top.
        View toolbar=view.findViewById(com.elnoren.mobile.R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollToTop(ShowNoteFragmentNew2.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView = view.findViewById(com.elnoren.mobile.R.id.myLayout);

        if (StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(creatorUid)) {
            Drawable topDrawable = getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
        }
        // Title priority: with none of editorName, bookCid or creatorUid set, the generic note
        // title is used and stays clickable. Otherwise editorName wins over bookCid, which wins
        // over creatorUid, and the title stops responding to clicks.
        if (StringUtils3.isEmpty(editorName) && StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(creatorUid)) {
            titleTextView.setText(activity.getString(com.elnoren.mobile.R.string.tab_note));
        } else if (!StringUtils3.isEmpty(editorName)) {
            titleTextView.setText(content);
            titleTextView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(bookCid)) {
            titleTextView.setText("教案");
            titleTextView.setOnClickListener(null);
        } else if (!StringUtils3.isEmpty(creatorUid)) {
            titleTextView.setText("总结");
            titleTextView.setOnClickListener(null);
        }
        if (replyCount == CommonConstants.TYPE_LIBRARY_NOTE) {
            Drawable topDrawable = getResources().getDrawable(com.elnoren.mobile.R.drawable.home_menu_left);
            actionView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
        } else {
            Drawable topDrawable = getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_shared);
            actionView.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, null, null);
        }
        // The share or menu action is given its icon here but starts disabled and hidden.
        actionView.setEnabled(false);
        actionView.setClickable(false);
        actionView.setVisibility(View.GONE);
        bottomBar = view.findViewById(com.elnoren.mobile.R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        replyHintView = view.findViewById(com.elnoren.mobile.R.id.etReplyText);
        if (!StringUtils3.isEmpty(creatorUid)) {
            replyHintView.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
        } else {
            replyHintView.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
        }
        replyHintView.setFocusable(false);
        replyHintView.setClickable(true);
        likeCountView = view.findViewById(com.elnoren.mobile.R.id.tv_praise_count);
        cancelButton = view.findViewById(com.elnoren.mobile.R.id.btnShare);
        praiseButton = view.findViewById(com.elnoren.mobile.R.id.btnPraise);
        cancelButton.setVisibility(View.GONE);
        replyHintView.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = getRecyclerView(ShowNoteFragmentNew2.this).getLayoutManager();
                    int firstVisibleItem = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        // With a staggered grid, only the first span's first visible position is
                        // used.
                        firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
                    }
                    // The back-to-top image shows only after scrolling stops with the first
                    // visible item at position 50 or later. Header views count in this position.
                    if (firstVisibleItem >= 50) {
                        getImageView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    } else {
                        getImageView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    }
                } else {
                    // Any scroll state other than idle, dragging included, dismisses an open popup
                    // so it does not stay attached to a row that has moved away.
                    if (getPopupWindow(ShowNoteFragmentNew2.this) != null && getPopupWindow(ShowNoteFragmentNew2.this).isShowing()) {
                        getPopupWindow(ShowNoteFragmentNew2.this).dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setLastScrollTime(ShowNoteFragmentNew2.this, System.currentTimeMillis());
                // The offset is built up from each dy, so it is only right if every scroll since
                // the offset was last reset has gone through this listener.
                setScrollOffset(ShowNoteFragmentNew2.this, getScrollOffset(ShowNoteFragmentNew2.this) + dy);
                refreshScrollHints(ShowNoteFragmentNew2.this);
            }
        });
        recyclerView.setOnTouchListener((view1, event) -> recordTouchPosition(view1, event));

        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.white));

        emptyView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(clickListener);

        authorView = view.findViewById(com.elnoren.mobile.R.id.tv_to_edit);

        countView = view.findViewById(com.elnoren.mobile.R.id.tvImageCount);

        int replyOrderType = CommonConstants.REPLY_ORDER;
        // Opened from a message: the target reply id (0 if the extra is missing) and the message
        // id are read from the activity's intent, and the reply order switches to 2 so older
        // replies come first.
        if (commentPage == CommonConstants.TYPE_FROM_MESSAGE) {
            isPlaying = true;
            targetReplyId = activity.getIntent().getLongExtra(
                    "replyId", 0);
            messageId = activity.getIntent().getStringExtra("msgId");
            replyOrder.setOrders(2);
        }

        avatarView = view.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        avatarView.setOnClickListener(clickListener);
        loadAllLayout
                = view.findViewById(com.elnoren.mobile.R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(clickListener);

        deleteButton = bottomBar.findViewById(com.elnoren.mobile.R.id.btn_smilies);
        deleteButton.setVisibility(View.GONE);
        deleteButton
                .setOnClickListener(new NoteClickListener());

        screenCastController = view.findViewById(com.elnoren.mobile.R.id.screen_control);
    }

    @Override
    public void onUploadProgress(final UploadAttachment attachmentBean, final int pos, final int total) {
        // Upload callbacks can arrive for any attachment; only the one whose id matches this
        // note's editor data is handled, and nothing happens before the note info is loaded.
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (!StringUtils3.isEqual(attachmentBean.getId(), noteInfo.getEditorData().getId())) {
            return;
        }
        onProgress(attachmentBean.getAttachment().getCid(), pos, total);
    }

    @Override
    public void onUploadCanceled(UploadAttachment attachmentBean) {
        if (noteInfo == null || noteInfo.getEditorData() == null) {
            return;
        }
        if (!StringUtils3.isEqual(attachmentBean.getId(), noteInfo.getEditorData().getId())) {
            return;
        }
        // The length comes from the video part if there is one, otherwise from the voice part;
        // with neither it stays 0 and is then raised to 1.
        long duration = 0;
        if (attachmentBean.getAttachment().getAtt_video() != null) {
            duration = attachmentBean.getAttachment().getAtt_video().getFileLength();
        } else if (attachmentBean.getAttachment().getAtt_voice() != null) {
            duration = attachmentBean.getAttachment().getAtt_voice().getFileLength();
        }
        // A zero length is raised to 1 so the progress report below never carries a total of 0,
        // which would make a pos/total ratio divide by zero.
        if (duration == 0) {
            duration = 1;
        }
        // A cancel is reported as progress 0 of the attachment's length, so the shown progress
        // returns to empty instead of freezing at the last value.
        onUploadProgress(attachmentBean, 0, (int) duration);
    }


    @Override
    public void setSelection2(int curPos, int tmpMaxSelection) {
    }

    public final UserFlower findUserFlower(int puid) {
        if (flowerManager == null) {
            return null;
        }

        // The flower lookup uses the puid as a decimal string; with no flower manager yet, this
        // returns null.
        return flowerManager.findFlower(puid + "");
    }

    /**
     * Returns the length of an audio file in seconds, or 0 if the file cannot be opened or
     * prepared. The player is created for each call and not released here.
     */
    public final long getAudioDuration(File file) {
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
            // getDuration() returns milliseconds, so this is whole seconds, rounded down: 125400
            // ms gives 125.
            duration = mp.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public void handleData(String topReplyString) {
        handleDataInternal(topReplyString, false);
    }

    public void handleDataInternal(String topReplyString, boolean isAbstract) {

    }

    public final void openClassTask() {
        Context context = getContext();
        // The literal 2 is passed through unchanged as the last argument to ClassTaskActivity.
        ClassTaskActivity.startWithIds(context, classId2, classId, 2);
    }

    public final void showMoreMenu(View v) {
        NoteMenuPopup mPopup = new NoteMenuPopup();
        mPopup.setMenuListener(new NoteMenuPopup.NoteMenuListener() {

            @Override
            public void openNotes() {

            }

            @Override
            public void createRichText() {

            }

            @Override
            public void deleteNote() {
                showDeleteConfirm();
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
                ShowNoteFragmentNew2.restoreNote(ShowNoteFragmentNew2.this);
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
        PopupWindow mWindow = mPopup.createTrashItemMenu(activity);
        // Anchored to the top right corner, 8 dp in from the right edge and 64 dp down from the
        // top. The window is registered with PopupManager so it can be dismissed as a group.
        mWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, (int)DimensionUtils.dpToPx(getActivity(),8), (int)DimensionUtils.dpToPx(getActivity(),64));
        PopupManager.getInstance().addPopup(mWindow);
    }

    public final void showExitDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(getResources().getString(com.elnoren.mobile.R.string.course_teacher_plan_tips));
        dialog.setNegativeButton(getResources().getString(com.elnoren.mobile.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons mark the data visible first. Cancel then leaves through the
                // activity's back handling; Go To clears the header loaded flag so reloadDetail
                // loads the header again.
                setIsAutoPlay(ShowNoteFragmentNew2.this, true);
                getActivity().onBackPressed();
            }
        });
        dialog.setPositiveButton(getResources().getString(com.elnoren.mobile.R.string.common_go_to), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setIsAutoPlay(ShowNoteFragmentNew2.this, true);
                setHeaderLoaded(ShowNoteFragmentNew2.this, false);
                reloadDetail(ShowNoteFragmentNew2.this);
            }
        });
        dialog.show();
    }

    @Override
    public void onLoadMoreRequested() {
        // The replies load only when auto play is off and the network is available; otherwise this
        // callback does nothing.
        if (!isAutoPlay && CommonUtils2.isNetworkAvailable(activity)) {
            loadReplies();
        }
    }

    public final void loadNoteInfo2() {
        // The signature request runs only while attachmentKey is empty; once a key is set this
        // method does nothing.
        if (!StringUtils3.isEmpty(attachmentKey)) {
            return;
        }
        NoteApiCalls.getRecommendSign("MOBILE",
                StringUtils3.isBlank(noteKey) ? noteId : noteKey,
                System.currentTimeMillis()).observe(getViewLifecycleOwner(), new Observer<Resource2<String>>() {
            @Override
            public void onChanged(Resource2<String> stringApiResponse) {
                // The LiveData first emits a loading state; only the final success result is used,
                // and failures are ignored silently.
                if (stringApiResponse.isLoading()) {
                    return;
                }
                if (stringApiResponse.isSuccess()) {
                    String data = stringApiResponse.data;
                    if (!StringUtils3.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            boolean status = jsonObject.optBoolean("status");
                            // The text is stored only when the response's "status" field is true.
                            // The voice window is shown only if the stored text is not empty:
                            // directly when the float window permission is granted, otherwise by
                            // attaching to the activity.
                            if (status) {
                                String result = jsonObject.optString("data");
                                setEditingText(ShowNoteFragmentNew2.this, result);
                                if (!StringUtils3.isEmpty(getEditingText(ShowNoteFragmentNew2.this))) {
                                    if (FloatWindowPermission.hasPermission(getActivity())) {
                                        showVoicePlayWindow();
                                    } else {
                                        attachToActivity(ShowNoteFragmentNew2.this, getActivity());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and dropped, so nothing is shown.
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    public final void sortReplies() {
        // A null reply list is left as is; an empty list sorts to nothing.
        if (null == replies) {
            return;
        }
        // Sort keys in priority order: higher getTop() first, then higher getChoice(), then create
        // time in the direction chosen by the reply order. Replies equal on all three keep their
        // relative order because Collections.sort is stable.
        Comparator<TopicReply> sortByTopAndCreateTimeDesc = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply r1, TopicReply r2) {
                if (r1.getTop() == r2.getTop()) {
                    if (r1.getChoice() == r2.getChoice()) {
                        // With orders set to 2 (done in initView when opened from a message) ties
                        // are ordered oldest first; any other value orders newest first.
                        if (getReplyOrder(ShowNoteFragmentNew2.this).getOrders() == 2) {
                            return Long.compare(r1.getCreate_time(), r2.getCreate_time());
                        } else {
                            return Long.compare(r2.getCreate_time(), r1.getCreate_time());
                        }
                    } else {
                        return Integer.compare(r2.getChoice(), r1.getChoice());
                    }
                } else {
                    return Integer.compare(r2.getTop(), r1.getTop());
                }
            }
        };
        Collections.sort(replies, sortByTopAndCreateTimeDesc);
    }public int replyCount2;
    public AdapterRefreshListener refreshListener = new AdapterRefreshListener();

    @Override
    public void previewOpenImages(ArrayList<OpenImage> imageList, int selectPosition) {
    }

    public final void openReplyEditorAt(int position) {
        openReplyEditor(0, position);
    }
    public String createrPuId;
    public String replyFragmentTag = "note_reply";
    public NoteDragHelper2 dataReporter;

    public final void openReplyEditor(int cType, final int position) {
        if (!AppConfig.ENABLE_REPLY) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("parentReply", selectedReply);//parentReply 回复给某人
        args.putParcelable("editReply", editingReply);//editedReply 编辑之前的内容
        args.putString("", noteInfo.getCid());
        args.putString("noteTitle", noteInfo.getNoteTitle(activity));
        args.putInt("resultImageWidth", 480 + 240);
        args.putInt("inputType", cType);
        args.putInt("canChooseOriginalImg", 1);
        if (replyEditorFragment == null) {
            replyEditorFragment = NoteReplyEditorFragment.newInstance(args);
        }
        footerView.setVisibility(View.VISIBLE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);
        replyContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        bottomBar.setVisibility(View.GONE);
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite(ShowNoteFragmentNew2.this)) {
                        getRecyclerView(ShowNoteFragmentNew2.this).smoothScrollToPosition(position + 1);
                    } else {
                        getRecyclerView(ShowNoteFragmentNew2.this).smoothScrollToPosition(position);
                    }
                }
            }, 300);
        }
    }

    public final void openDalneTiaFile(DalneTiaFile1 file1) {
        if (!ImageLoader2.isActivityDestroyed(activity)) {
            CloudParams params = new CloudParams();
            params.setDalneTiaFile(file1);
            IDalneTiaService dalneTiaService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
            dalneTiaService.startDalneTia(activity, params);
        }
    }

    public final void displayNote(NoteInfo note, boolean isLocal) {
        loadingView.setVisibility(View.GONE);
        appendTempAttachment(note.getAttachment(), note);
        setNoteBody2(note, isLocal, false);
    } //是否可以离开

    @Override
    public void dismissKeyboard() {
    }

    @Override
    public void setLoadingVisibility(int visible) {
        bottomToolbarView.setVisibility(visible);
    }

    public final void openNoteInWebViewer() {
        WebViewerParams params = new WebViewerParams();
        if (StringUtils3.isEmpty(classId2)) {
            params.setUrl(ApiUrls.scannerCoursePageUrl(classId));
        } else {
            params.setUrl(ApiUrls.scannerClassPageUrl(classId2));
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void addAlbumImage(AlbumItem item) {
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public void dialNumber(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + phoneNum));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public final void openNoteBook(String cid, String pathName) {
        if (noteInfo != null && (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {

            NoteBook noteBook = null;
            noteBook = noteDao2.getByLocalId(cid);

            if (noteBook != null || StringUtils3.isEmpty(cid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", noteBook);
                FragmentLauncher.startFragment(activity, NoteListResultFragment.class, bundle);
            } else {
                // 从在线笔记列表进入
                if (StringUtils3.isEmpty(cid)) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", cid);
                intent.putExtra("noteBookName", noteInfo != null ? pathName + "(" + noteInfo.getCreaterName() + ")" : pathName);
                startActivity(intent);
            }
        } else {
            if (StringUtils3.isEmpty(cid)) {
                return;
            }
            if (noteInfo != null && noteInfo.getOpenedState() == 0) {
                return;
            }
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", cid);
            intent.putExtra("noteBookName", noteInfo != null ? pathName + "(" + noteInfo.getCreaterName() + ")" : pathName);
            startActivity(intent);
        }
    }

    public final void enableLoadMore() {
        detailAdapter.setEnable(true);
    }

    /**
     * 报告推荐统计
     */
    public final void reportRecommendStat(RecommendNote recommendNote) {
        if (noteInfo != null && recommendNote != null) {
            if (AccountManager.getInstance().isLoginDisabled()) {
                NoteApiCalls.getSignedResult(noteInfo.getCid(),
                        recommendNote.getStatId(), new Observer<Resource2<TData<String>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                            }
                        });
            }
        }
    }

    /**
     * 保存笔记到笔记本
     */
    public final void saveNoteToBook() {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSave", true);

        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        if (attachment == null)
            return;
        String dataHolderId = DataHolder.create((LifecycleOwner) activity, NoteInfo.class)
                .setValue(ObjectSerializer.deepCopy(noteInfo))
                .setAutoClear(true)
                .getHolderId();
        bundle.putString("_data_holder_id_sel_person", dataHolderId);
        bundle.putParcelable("attachment", attachment);
        bundle.putInt(CommonConstants.ARG_KEY, CommonConstants.ARG_VALUE);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65289);
    }

    /**
     * 跳到打赏列表
     *
     * @param count
     */
    public final void openRewardList(int count) {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("", noteId);
        intent.putExtra("rewardCount", count);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

    /*
     * 批量报告推荐笔记统计
     */
    public final void reportRecommendNotes() {
        if (noteInfo == null) {
            return;
        }
        if (recommendNotes.isEmpty()) {
            return;
        }
        if (!AccountManager.getInstance().isLoginDisabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < recommendNotes.size(); i++) {
            RecommendNote recommendNote = recommendNotes.get(i);
            // 避免发送重复数据
            if (builder.toString().contains(recommendNote.getStatId())) {
                continue;
            }
            if (i != 0) {
                builder.append(",");
            }
            builder.append(recommendNote.getStatId());
        }
        recommendNotes.clear();
        NoteApiCalls.getSignedResults(noteInfo.getCid(),
                builder.toString(), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65281) {
            return;
        }
        if (requestCode == 65298) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                noteInfo = data.getParcelableExtra("noteInfo");
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
                isPending = true;
            }
        } else if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK) {
                if (noteInfo == null)
                    return;
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) {
                    selectedReply = null;
                    return;
                }
                boolean findParent = false;
                if (editingReply == null) {
                    if (selectedReply != null) {
                        findParent = false;
                        for (TopicReply parent : replies) {
                            List<TopicReply> subReplies = parent.getSecond_data();
                            TopicReply target = parent;
                            findParent = parent.getId() == selectedReply.getId();
                            if (subReplies != null && !findParent) {
                                for (TopicReply subReply : subReplies) {
                                    findParent = subReply.getId() == selectedReply.getId();
                                    if (findParent) {
                                        target = subReply;
                                        break;
                                    }
                                }
                            }
                            if (findParent) {
                                if (!target.equals(parent)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(selectedReply.getCreater_id());
                                    replyTo.setReplyToPuid(selectedReply.getCreaterPuid());
                                    replyTo.setReplyToName(selectedReply.getCreater_name());
                                    reply.setReplyTo(replyTo);
                                }
                                // 作为子回复
                                if (parent.getSecond_data() == null) {
                                    parent.setSecond_data(new ArrayList<TopicReply>());
                                }
                                parent.getSecond_data().add(reply);
                                break;
                            }
                        }
                    } else {
                        // 作为主回复
                        reply.setParent_id(-1);
                        if (replyOrder.getOrders() == 2) {
                            replies.add(reply);
                        } else {
                            replies.add(0, reply);
                        }
                    }
                    if (selectedReply == null) {
                        replyCount2++;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    rebuildDisplayItems();
                    selectedReply = null;
                    if (!StringUtils3.isEmpty(creatorUid)) {
                        replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                    } else {
                        replyHintView.setHint(getString(R.string.reply_note_hint));
                    }
                    if (lastValue == 1) {
                        if (replies.size() == 0) {
                            detailAdapter.setShow(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                detailAdapter.setBodyVisibility(View.GONE);
                            }
                            bottomBar2.setTipText("");
                            bottomBar2.setLoadMoreEndGone(false);
                            detailAdapter.loadMoreEnd(false);
                        } else {
                            bottomBar2.setTipText(getString(R.string.topiclist_code_thatall));
                            // 处理当列表小于一页时，显示全部回复
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(1)
                                            && !getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(-1)) {
                                        getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreEnd(true);
                                    } else {
                                        getNoteDetailHelper(ShowNoteFragmentNew2.this).setLoadMoreEndGone(false);
                                        getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreEnd(false);
                                    }
                                }
                            }, 200);

                            if (replies.size() == 1) {
                                detailAdapter.setShow(false);
                            } else {
                                detailAdapter.setShow(true);
                            }
                        }
                    }
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }

                } else {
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
                    if (!StringUtils3.isEmpty(creatorUid)) {
                        replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                    } else {
                        replyHintView.setHint(getString(R.string.reply_note_hint));
                    }
                    editingReply = null;
                    selectedReply = null;
                }
                initFlowerEffect();
                EventBus.getDefault().post(new NoteFetchResult(noteInfo, true));
            } else {
                if (!StringUtils3.isEmpty(creatorUid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }
                editingReply = null;
                selectedReply = null;
            }
        } else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 65284) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        } else if (requestCode == 65288) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == 65315) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List editImageList = (List) data.getSerializableExtra("editImageList");
                if (editImageList != null && !editImageList.isEmpty()) {
                    insertImages(editImageList);
                }
            }
        } else if (requestCode == 65286) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        } else if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long playTime = data.getLongExtra("playTime", 0);
                String elementId = data.getStringExtra("");
                playTime = playTime / 1000;
                if (playTime > 0 && !StringUtils3.isEmpty(elementId)) {
                    if (htmlEditor != null) {
                        htmlEditor.exitFullscreen(elementId, (int) playTime);
                    }
                }
            }
        } else if (requestCode == 65289) {
            if (resultCode == Activity.RESULT_OK) {
                CxToast.makeText(activity, "").show();
            }
        } else if (requestCode == 65298 && FloatWindowPermission.hasPermission(getActivity())) {
            showVoicePlayWindow();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = mActivity = activity15 = activity;
        editorManager = new LiveStatusCache(activity);
        editorManager.setListener(this);
        chatManager = com.elnoren.mobile.chat.manager.LiveStatusManager.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);
        noteDao2 = NoteBookDao.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new LifecycleAwareHandler(this);
        arguments = getArguments();
        inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NoteStateNotifier.getInstance().registerObserver(praiseListener);
        groupDao = GroupTopicReplyDao.getInstance(activity, AccountManager.getInstance().getAccount().getUid());
        attachmentHelper = new LiveStatusManager2(activity, refreshListener);
        dataReporter = new NoteDragHelper2();
    }

    @Override
    public boolean onBackPressed() {
        if (VideoViewHolder.tryPauseVideo()) {
            return false;
        }
        if (noteManager != null && !noteManager.canScroll()) {
            return false;
        }
        if (replyCount == CommonConstants.MODE_PRIMARY) {
            if (!canLeave && hasPendingSave) {
                showExitDialog();
            }
            return canLeave;
        } else if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
            return replyEditorFragment.onBackPressed();
        } else {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        waitForLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }
    public String createrId;
    public boolean isNoteVisible = true;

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
        mNoteId = noteId = arguments.getString("noteId");
        mBookCid = teachPlanId = bookCid = arguments.getString("teachPlanId");
        mNoteKey = noteKey = arguments.getString("s_noteId");
        notebookCid = noteBookCid = arguments.getString("notebookCid");
        notebookName = noteTitle = arguments.getString("notebookName");
        createrId = arguments.getString("createrId");
        mCreatePuid = createrPuId = arguments.getString("createrPuId");
        replyCount = fromType = arguments.getInt(CommonConstants.KEY_FROM_TYPE, 0);
        mFrom = from = commentPage = arguments.getInt("from", 0);
        edit = arguments.getBoolean("edit", false);
        hasPreviousReply = arguments.getBoolean("isScrollToReply", false);
        isPlaybackPaused = arguments.getBoolean("showNoteDetail", false);
        isNoteVisible = arguments.getBoolean("isShowSign", true);
        canOpenDirect = arguments.getBoolean("canOpenDirect", false);
        courseId = classId = arguments.getString("courseId");
        role = commentOffset = arguments.getInt("role", 0);
        currentPage2 = arguments.getInt("isMirror", 0);
        classId2 = arguments.getString("classId");
        editorName = arguments.getString("editorName");
        uuid = content = mNoteContent = arguments.getString("uuid");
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
                NoteBook noteBook = noteDao2.getByLocalId(note.getNotebookCid());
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
                initScreenCastListener();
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

        closeVideo();
        manager.sendVideoStatus(noteId, 0);
        manager.removeListener(screenCastListener);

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
        VideoViewHolder.release(getContext());

        if (attDomHelper != null)
            attDomHelper.destroy();
        if (getActivity() instanceof MessageHost) {
            if (webMessageListener != null)
                ((MessageHost) getActivity()).removeMessageReceiver(webMessageListener);
        }

        // The preloaded web view is released only while it is still bound to this activity, so a
        // view already handed to another context is left alone.
        if (headerView != null
                && headerView.getPreloadWebView().getActivity() == getActivity()) {
            headerView.getPreloadWebView().getWebView().removeAllViews();
            if (headerView != null)
                headerView.getPreloadWebView().recycle(getActivity());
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
        VideoViewHolder.pauseVideo();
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
            resetNoteState();
        }
        attachmentHelper.pause();

        ClassCastScreenManager.getInstance().addLifecycleListener(this, screenCastListener);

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
                (replies.size() + getTargetPageOffset() == replyCount2 || lastValue == 1)) {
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
                    if (att_chat_course.getStatus() == 0 && !htmlEditor.isManagerRole()) {
                        CxToast.makeText(getContext(), "活动未发放").show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", classId);
                        bundle.putString("classId", classId2);
                        bundle.putString("aid", att_chat_course.getAid());
                        CallBackHub.getCourseCallBack().openDetailPage(getContext(), bundle);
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
    public boolean isFirstLoad2 = false;
    public int userRole;

    public final void takePhoto() {
        if (selectedReply == null) {
            // A top-level comment allows 9 images and a reply to a comment allows 3; the limit is
            // checked before any camera file is created.
            if (albumItems.size() >= 9) {
                com.elnoren.android.widget.CxToast.makeText(activity, "评论最多只能添加9张图片").show();
                return;
            }
        } else if (albumItems.size() >= 3) {
            com.elnoren.android.widget.CxToast.makeText(activity, "回复评论最多只能添加3张图片").show();
            return;
        }
        String path = ImageCropHelper.getImageCacheDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        // The camera directory may not exist yet; it is created so the capture app can write the
        // file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The file is shared through the app's FileProvider authority, built from the application
        // id, so the camera app gets a content Uri instead of a file path.
        Uri uriForFile = FileProvider.getUriForFile(getContext(), AppInfo2.getApplicationId() + ".appFileProvider", file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uriForFile);
        // The literal 65283 equals CODE_REPLY_REQUEST, so photo results come back on the reply
        // request code.
        startActivityForResult(intent, 65283);
    }

    /**
     * {@inheritDoc}
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }


    public final void addAttDomViews(List<AttDomView> attDomViews) {

        // Existing overlay views and page state are cleared before re-adding, so calling this
        // again replaces the layer instead of stacking duplicates.
        if (webView != null) {
            webView.removeAllViews();
            attDomHelper.getPageState().clearViews();
            for (AttDomView domView : attDomViews) {
                if (domView.getAttachmentView() instanceof AttVideoDomView) {
                    ((AttVideoDomView) domView.getAttachmentView()).setVideoListener(videoDomListener);
                    attDomHelper.getPageState().addView(domView);
                }
                AttDOMRect rect = domView.getAttachmentDom().getDomBounds();

                domView.setOnAttPreClickListener(attachmentFilter);
                domView.setOnAttLongClickListener(attDomClickListener);
                // Each overlay is placed at its DOM rect; x and y are truncated to int, so
                // fractional positions round toward zero.
                webView.addView(domView, new AbsoluteLayout.LayoutParams(rect.getWidth(), rect.getHeight(), (int) rect.getX(), (int) rect.getY()));
            }
            observeAttDom();
        }

    }

    public final void handleConvertData(boolean isLocal, boolean isUpdateContent, boolean isPreload) {
        logOpenNote("----------handleConvertData---------isLocal===" + isLocal + "-----isPreload====" + isPreload
                + "-----isUpdateContent====" + isUpdateContent);
        // Nothing happens until the header's preload web view and its editor web view exist;
        // callers rely on this being callable repeatedly.
        if (headerView != null && headerView.getPreloadWebView() != null
                && headerView.getPreloadWebView().getWebView() != null) {
            headerAttached = true;
            if (teachPlanData == null) {
                // With no teach plan, no editor data and no lesson plan there is nothing for the
                // html editor to render, so the plain loader is used and the loading cover is
                // hidden.
                if ((noteInfo == null || noteInfo.getEditorData() == null) && lessonPlan == null) {
                    loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
                    loadingView.setVisibility(View.GONE);
                    setNoteData(isLocal, isPreload);
                    return;
                }
            }
            // The editor bridge is built only once; later calls reuse it, and the data reporter
            // and web view client are wired to that same instance.
            if (htmlEditor == null) {
                bindWebViewClient(isLocal);
                htmlEditor = new EditorJsBridge(webView, handler);
                ((NoteEditorJsBridge) headerView.getPreloadWebView().getJsInterface()).setCallback(htmlEditor);
                dataReporter.setScrollView(recyclerView);
                dataReporter.setWebView(webView);
                dataReporter.setEditorHelper(htmlEditor);
                htmlEditor.setEditorCallback(this);
                htmlEditor.setCourseId(courseId);
                htmlEditor.setClassId(classId);
                htmlEditor.setRoleType(userRole);
            }
            if (isPreload) {
                com.elnoren.mobile.TimeLogger.logStepElapsed("openNote", "笔记正文处理完成");
                logOpenNote("----------handleConvertData---------笔记正文处理完成---");
            }
            updateEditorState();
            // If the html template is still loading the call returns and waits for the template
            // callback; a second loadTemplate is never issued while one is in flight. Content is
            // loaded only after the template is ready.
            if (!headerView.getPreloadWebView().isPreloaded()) {
                if (headerView.getPreloadWebView().isLoading()) {
                    logOpenNote("----------handleConvertData---------正在加载html模板等待回调---");
                    return;
                }
                com.elnoren.mobile.TimeLogger.logStep("openNote", "开始加载html模板");
                logOpenNote("----------handleConvertData---------开始加载html模板---");
                headerView.getPreloadWebView().loadTemplate();
            } else {
                logOpenNote("----------handleConvertData---------直接加载正文---");
                setEditBodyData(isLocal, isUpdateContent, isPreload, null);
            }
        }
    }

    public final void playNoteAudio() {
        Audio audio = new Audio();

        // The audio id uses noteKey when set and falls back to noteId.
        audio.setId(com.gartetor.util.StringUtils3.isEmpty(noteKey) ? noteId : noteKey);
        audio.setTitle(com.gartetor.util.StringUtils3.isEmpty(noteInfo.getTitle()) ? "无标题" : noteInfo.getTitle());
        audio.setData(Uri.parse(attachmentKey));
        List<Audio> audioList = new ArrayList<>();
        audioList.add(audio);
        NotePlaybackHelper.getInstance(requireContext()).playAt(getActivity(), audioList, 0, 0);

        // The start listener is added only under this player state, and is tied to the view
        // lifecycle so it is dropped with the view.
        if (!NotePlaybackHelper.getInstance(requireContext()).getPlayer().isStopped()) {
            NotePlaybackHelper.getInstance(requireContext()).getPlayer().requirePlayer().addCompletionListener(getViewLifecycleOwner(),
                    new StartListener() {
                        @Override
                        public void onStart(@NonNull CxAudioPlayer player) {
                            ShowNoteFragmentNew2.this.showVoicePlayWindow();
                        }
                    });

        }
    }

    public final void openRecommendNote(RecommendNote recommendNote) {
        reportRecommendStat(recommendNote);
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", recommendNote.getResourceId());
        intent.putExtra("createrPuId", recommendNote.getCreatorPuid());
        intent.putExtra("enterMarkType", enterMarkType);
        intent.putExtra("isShowRecommend", false);
        activity.startActivity(intent);
        // The current host activity is finished 300 ms after starting the next note, so the new
        // screen is already starting when this one closes.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this).finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300L);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(CountIdType event) {
        String id = event.getId();
        int count = event.getCount();
        int type = event.getType();
        // Only events of type 2 with a non-empty id and a positive count apply, and only to the
        // note currently shown.
        if (!com.gartetor.util.StringUtils3.isEmpty(id) && count > 0 && type == 2) {
            if (noteInfo != null && com.gartetor.util.StringUtils3.isEqual(noteInfo.getCid(), id)) {
                noteInfo.setReadPersonCount(count);
                // Before the header is attached, the whole content is reloaded; afterwards only
                // the head info is pushed to the editor.
                if (headerAttached) {
                    if (noteInfo.getEditorData() != null) {
                        if (headInfo == null) {
                            buildNoteHeadInfoJson();
                        }
                        headInfo.setReadCount("" + count);
                        // A deep copy is sent so that clearing the content and setting the delete
                        // flag do not change the stored headInfo.
                        NoteHeadInfo info = ObjectSerializer.deepCopy(headInfo);
                        info.setContent("");
                        if (forceDelete) {
                            info.setHasDelete(1);
                        }
                        String json = GsonHolder.gson().toJson(info);
                        if (htmlEditor != null && !com.gartetor.util.StringUtils3.isEmpty(json)) {
                            htmlEditor.setNoticeInfor(json, null);
                        }
                    }
                } else {
                    reloadNoteDetail();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteCidHolder event) {
        // List refreshes are ignored while the fragment is not resumed.
        if (isResumed()) {
            String cid = event.getCid();
            if (noteInfo != null && com.gartetor.util.StringUtils3.isEqual(cid, noteInfo.getCid())) {
                JobFactory.createBatchJob().submit(new BackgroundWork<Note>() {
                    @Override
                    public Note doInBackground() {
                        return ShowNoteFragmentNew2.getNoteDao(ShowNoteFragmentNew2.this)
                                .getNote(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this));
                    }
                }).enqueueWithLifecycle(this, new TaskCallback<Note>() {
                    @Override
                    public void onComplete(Note note) {
                        // Edit status 3 hides the cast button; any other status, or no stored
                        // note, updates the version, notifies casting and shows the button.
                        if (note != null && note.getEditStatus() == 3) {
                            ShowNoteFragmentNew2.getScreenCastController(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        } else {
                            ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                            ShowNoteFragmentNew2.setNoteVersion(fragment, ShowNoteFragmentNew2.getNoteInfo(fragment).getVersion());
                            ClassCastScreenManager.getInstance().sendVideoStatus(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), 1);
                            ShowNoteFragmentNew2.getScreenCastController(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {}
                });
            }
        }
    }

    @Override
    public void playAudio(String json) {}

    public final void validateFriend(String uid, String puid, boolean jumpImmediately) {
        ValidateFriendActivity.startByUidAndPuid(activity, 65446, uid, puid, jumpImmediately);
    }

    public final void updateCastStatus(int status, boolean isHandIn) {
        // Status 2 does not change castMode; it opens the web viewer unless the note is being
        // handed in.
        if (status == 2) {
            if (!isHandIn) {
                openNoteInWebViewer();
            }

        } else {
            castMode = status;
            ClassCastScreenManager.getInstance().setStatus(castMode);
        }
        updateScreenCastButton();
    }

    public final void loadReplyDetail(TopicReply topicReply) {
        if (CommonUtils.isFastClick() || noteInfo == null) {
            return;
        }
        // Loader 13 is destroyed first so initLoader starts a new request instead of returning the
        // previous praise result.
        loaderManager.destroyLoader(13);
        final String url;
        loadingView.setVisibility(View.VISIBLE);
        // A reply the user already praised (isPraise 1) is un-praised; otherwise it is praised.
        if (topicReply.getIsPraise() == 1) {
            url = ApiUrls.cancelNoteReplyPraiseUrl(topicReply.getUuid(), noteInfo.getCid());
        } else {
            url = ApiUrls.buildReplyPraiseUrl(topicReply.getUuid(), noteInfo.getCid());
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseReplyLoaderCallback(topicReply));
    }

    public final void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            int lastVisibleItemPosition = 0;
            int firstVisibleItemPosition = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                firstVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                lastVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)[0];
            }
            // Already at the top means no scrolling and the back-to-top image stays as it is.
            if (firstVisibleItemPosition == 0) {
                return;
            }
            // Far down the list it jumps to position 10 first, so the smooth scroll 20 ms later
            // covers at most about ten items.
            if (lastVisibleItemPosition > 10) {
                recyclerView.scrollToPosition(10);
            }
            recyclerView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20);
            imageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh(final NoteDetailRefreshLayout refreshLayout) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshAll();

    }

    public final void rebuildDisplayItems() {
        // Display items are not rebuilt while editing.
        if (editable) {
            return;
        }
        // 清空旧的条目
        if (parcelableList != null && !parcelableList.isEmpty()) {
            // The list is walked backwards so removing an item does not shift indexes that are
            // still to be checked. Only reply, recommendation, more-link, banner and number-1
            // header items are removed; other items stay.
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                if (parcelableList.get(i) instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof RecommendNote) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof Banner) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof NoteDetailHeader) {
                    NoteDetailHeader noteDetailHeader = (NoteDetailHeader) parcelableList.get(i);
                    if (noteDetailHeader.getNumber() == 1) {
                        parcelableList.remove(i);
                    }
                }
            }
        }
        //笔记推荐区域

        if (recommendData != null) {
            List<RecommendNote> recommendNotes = recommendData.getData();
            if (recommendData != null && recommendNotes != null && !recommendNotes.isEmpty()) {
                Banner banner = recommendData.getBanner();

                // A banner item is always added before a non-empty recommendation list, with an
                // empty Banner when none is provided.
                if (banner == null) {
                    banner = new Banner();
                }
                parcelableList.add(banner);
                RecommendNote last = recommendNotes.get(recommendNotes.size() - 1);
                // The last recommendation is marked as the end of the group.
                last.setEnd(true);
                parcelableList.addAll(recommendNotes);
            }
        }

        // The number-1 header is appended after the recommendations and is the same kind removed
        // above, so rebuilding never leaves two of them.
        NoteDetailHeader header = new NoteDetailHeader(1);
        header.setmNote(noteInfo);
        parcelableList.add(header);
        flattenReplies();
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }

    }

    public final void onNoteLoaded(TData<NoteInfo> result, boolean isPreload) {
        if (com.gartetor.util.ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.finishRefresh();
        }
        // Only the real (non-preload) load destroys loader 1; a preload result arriving while the
        // real loader is still running must leave that loader alive so its result still lands
        // here.
        if (!isPreload) {//预加载不能销毁正式加载的loader
            loaderManager.destroyLoader(1);
        }
        // The note becomes editable as soon as any result arrives, success or failure; the failure
        // path below may turn it back off during a forced first reload.
        isEditable = true;
        if (result.getResult() == 1) {
            NoteInfo noteInfo = result.getData();
            if (noteInfo.getCategory() == 3) {
                loadNoteInfo2();
            }
            lastPosition = noteInfo.getReadPersonCount();
            if (isPreload) {
                com.elnoren.mobile.TimeLogger.logStepElapsed("openNote", "笔记正文获取完成");
            }
            //只有初次加载才有判断
            if (!isPreload && enterMarkType == 3
                    && !com.gartetor.util.StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())//创建者puid不是当前登录puid
                    && noteInfo.getOpenedState() == 0
                    && !canOpenDirect
            ) {
                com.elnoren.android.widget.CxToast.makeText(activity, com.elnoren.mobile.R.string.note_detail_private_preview_tip).show();
                // Posting the NoteHolder before finishing lets subscribers react to this note
                // before the activity goes away.
                EventBus.getDefault().post(new NoteHolder(noteInfo));
                activity.finish();
                return;
            }
            setNoteBody2(noteInfo, false, isPreload);
            // The notebook title replaces the screen title only when the page was opened with no
            // reply count or comment page (or one of the special draft/virtual/hidden markers) and
            // no content, book cid or creator uid was passed in.
            if ((replyCount == 0 || commentPage == 0
                    || replyCount == com.elnoren.mobile.common.CommonConstants.FROM_VIRTUAL_GROUP
                    || replyCount == com.elnoren.mobile.common.CommonConstants.FROM_HIDDEN_TOPIC
                    || replyCount == com.elnoren.mobile.common.CommonConstants.FROM_DRAFT
                    || commentPage == com.elnoren.mobile.common.CommonConstants.FROM_NOTE_DRAFT)
                    && com.gartetor.util.StringUtils3.isEmpty(content)
                    && com.gartetor.util.StringUtils3.isEmpty(bookCid)
                    && com.gartetor.util.StringUtils3.isEmpty(creatorUid)) {
                if (!com.gartetor.util.StringUtils3.isEmpty(noteInfo.getNotebookName())) {//笔记集名称存在,设置标题为笔记集名称
                    titleTextView.setText(noteInfo.getNotebookName());
                } else if (com.gartetor.util.StringUtils3.isEmpty(noteInfo.getNotebookCid())) {
                    titleTextView.setText("根目录");
                }
            }
            if (!isPreload) {
                if (AppConfig.DEBUG) {
                    trackPrepareWebView();
                }
                EventBus.getDefault().post(new NoteFetchResult(noteInfo, false));
            }
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            String errorMsg = result.getErrorMsg();
            // The errorMsg fallback covers both null and empty, so the toast text is never blank.
            if (com.gartetor.util.StringUtils3.isEmpty(errorMsg)) {
                errorMsg = "笔记正文加载失败了";
            }
            String msg = result.getMsg();
            if (!com.gartetor.util.StringUtils3.isEmpty(msg)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // The msg field is parsed as JSON only to read the deleted flag; any parse
                    // failure falls through to the generic error toast below.
                    int deleted = jsonObject.optInt("deleted", 0);
                    if (deleted == 1) {
                        com.elnoren.android.widget.CxToast.makeText(activity, errorMsg).show();
                        // A deleted note may arrive before noteInfo was ever set, so a bare
                        // NoteInfo carrying only the cid is posted for subscribers.
                        if (noteInfo == null) {
                            noteInfo = new NoteInfo();
                        }
                        noteInfo.setCid(noteId);
                        EventBus.getDefault().post(new NoteHolder(noteInfo));
                        activity.finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            com.elnoren.android.widget.CxToast.makeText(activity, errorMsg).show();
            // On a forced first reload that fails, all three flags are reset together so the next
            // attempt starts as a fresh first load with editing off.
            if (forceReload) {
                isEditable = true;
                if (isFirstLoad2) {
                    forceReload = false;
                    isEditable = false;
                    isFirstLoad2 = false;
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        }
    }
    public int replyCount3 = 0;
    public boolean sComment;
    public int targetFloor;

    public final void togglePraise() {
        if (hasMore || noteInfo == null) {
            return;
        }
        String url = noteInfo.getIsPraise() == 0
                ? ApiUrls.addNotePraiseUrl(getActivity(), noteId)
                : ApiUrls.cancelNotePraiseUrl(getActivity(), noteId);

        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
            PraiseUser user = new PraiseUser();
            user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            user.setUname(AccountManager.getInstance().getAccount().getName());
            List<PraiseUser> users = noteInfo.getPraise_users();
            if (users == null) {
                users = new ArrayList<>();
                noteInfo.setPraise_users(users);
            }
            users.add(0, user);
        } else {
            noteInfo.setIsPraise(0);
            if (noteInfo.getPraise_count() > 0) {
                noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                List<PraiseUser> users = noteInfo.getPraise_users();
                if (users != null) {
                    for (int i = 0; i < users.size(); i++) {
                        String userId=""+users.get(i).getUid();
                        if (userId.equals(AccountManager.getInstance().getAccount().getUid())) {
                            users.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        updateLikeCount(noteInfo.getPraise_count());

        if ((noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty())
                && (replies == null || replies.isEmpty())) {
            detailAdapter.setBodyVisibility(View.GONE);
        }

        if (noteInfo.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity15.getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity15.getResources().getDrawable(R.drawable.group_praised), null, null, null);
        }

        if (detailAdapter != null) {
            detailAdapter.setNoteInfo(noteInfo);
            detailAdapter.notifyDataSetChanged();
        }

        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(getActivity());
        hasMore = true;
        NoteStateNotifier.getInstance().notifyPraising(hasMore, NotifyFrom.TOPICBODY, noteInfo);

        topicPraiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> praiseResultTData) {
                if (praiseResultTData.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(getNoteInfo(ShowNoteFragmentNew2.this), NotifyFrom.TOPICBODY);
                    EventBus.getDefault().post(new NoteFetchResult(getNoteInfo(ShowNoteFragmentNew2.this), false));
                }
                setEdited(ShowNoteFragmentNew2.this, false);
                NoteStateNotifier.getInstance().notifyPraising(getIsEdited(ShowNoteFragmentNew2.this), NotifyFrom.TOPICBODY,
                        getNoteInfo(ShowNoteFragmentNew2.this));
            }

            @Override
            public void onError(Throwable throwable) {

            }

        });
    }

    public final void sendAttachmentToEditor(String clientId, String attFileId, Attachment attachment) {
        if (attDomHelper != null) {
            int scrollY = 0;
            if (headerView != null) {
                ViewGroup layout = (ViewGroup) headerView.getParent();
                scrollY = layout.getTop();
            }
            attDomHelper.getPageState().updateAttachment(clientId, attFileId, attachment, scrollY);
        }
    }

    @Override
    public void renameAttachment(Attachment attachment, String name) {

    }

    @Override
    public int getCursorPosition() {
        return replyCount3;
    }

    public final void preloadReplyAttachments(final List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply reply : replies) {
                List<Attachment> attachments = reply.getAttachment();
                attachmentHelper.updateLiveIdsFromAttachments(attachments);
            }
        }
    }

    public void dismissReplyEditor() {
    }

    public final void updateMenuState() {
        if (actionPopup == null) {
            return;
        }

        if (headInfo != null && headInfo.getHasDelete() == 0) {
            actionPopup.setDeleteVisible(true);
        } else {
            actionPopup.setDeleteVisible(false);
        }

        if(editable){
            actionPopup.setSaveVisible(false);
        }else{
            actionPopup.setSaveVisible(true);
        }
    }

    @Override
    public void onBack() {
    }

    @Override
    public void showToast(String text) {
    }

    public final void handleNoteStatus(NoteInfo updateNote) {
        if (updateNote != null) {
            if (updateNote.getEditStatus() == 5 || updateNote.getEditStatus() == 2) {
                loadingView.setVisibility(View.GONE);
                return;
            } else if (updateNote.getEditStatus() == 3 || updateNote.getEditStatus() == 1 || updateNote.getEditStatus() == 4) {
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.finishRefresh();
                }
                NoteDataManager.getInstance(activity15).uploadNoteByCid(updateNote.getCid(), null);
                displayNote(updateNote, true);
                return;
            } else {
                createrPuId = updateNote.getCreaterPuid();
                createrId = updateNote.getCreaterId();
            }
        }

        if (!forceRefresh
                && CommonUtils2.isNotBlank(noteId)
                  && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), createrPuId)
                && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), createrId)
        ) {
            observeNoteInfo();
        } else if (!forceRefresh && updateNote != null) {
            TData<NoteInfo> noteInfoTData = new TData<>();
            noteInfoTData.setResult(1);
            noteInfoTData.setData(updateNote);
            onNoteLoaded(noteInfoTData, true);
        } else {
            reloadNote(0);
        }
    }

    public void onFocusChanged(boolean clearFocus) {
    }

    public final void refreshAll() {
        logOpenNote("----------refresh---------");
        this.forceRefresh = true;
        this.forceReload = true;
        this.cid = "";
        this.lastValue = 0;
        this.replyOffset = 0;
        this.shouldRefresh = true;
        replies.clear();
        loadNoteBody3();
    }

    public void updateLoadState() {
        if (lastValue == 1) {
            if (replies.size() == 0) {
                detailAdapter.setShow(false);
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
                bottomBar2.setTipText("");
                bottomBar2.setLoadMoreEndGone(false);
                detailAdapter.loadMoreEnd(false);
            } else {
                bottomBar2.setTipText(getString(R.string.topiclist_code_thatall));

                handler64.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(1)
                                && !getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(-1)) {
                            LogFacade.createWriter().i("aaaaaaaaa","");
                            getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreEnd(true);
                        } else {
                            LogFacade.createWriter().i("aaaaaaaaa","");
                            getNoteDetailHelper(ShowNoteFragmentNew2.this).setLoadMoreEndGone(false);
                            getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreEnd(false);
                        }
                    }
                }, 200L);
                if (replies.size() == 1) {
                    detailAdapter.setShow(false);
                } else {
                    detailAdapter.setShow(true);
                }
            }
        }
    }

    @Override
    public void clearFocus() {
    }

    // 计算目标楼层所在页（每页20条）的起始偏移
    public final int getTargetPageOffset() {
        int floor = targetFloor;
        if (floor - 1 <= 0) {
            return 0;
        }
        floor--;
        return floor / 20 * 20;
    }

    public final void updateReplyStatus() {
        if (replyCount == com.elnoren.mobile.common.CommonConstants.MODE_EDIT
                && replyCount != com.elnoren.mobile.common.CommonConstants.MODE_PREVIEW
                && replyCount != com.elnoren.mobile.common.CommonConstants.MODE_READ_ONLY) {
            return;
        }
        if (StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(content) && StringUtils3.isEmpty(noteKey)) {
            if (StringUtils3.isEmpty(noteTitle)) {
                return;
            }
            this.titleTextView.setTextColor(0xff0099ff);
            this.titleTextView.setText(noteTitle);
            updateNotebookTitle(noteBookCid, createrId, createrPuId);

            if (replyCount == com.elnoren.mobile.common.CommonConstants.MODE_SHARE) {
                this.titleTextView.setTextColor(0xff333333);
            }
        }
    }

    public final void updateScreenCastButton() {
        castMode = ClassCastScreenManager.getInstance().getStatus();
        if (!isAdded()) {
            return;
        }
        if (castMode == 1) {
            commentCountView.setText(getResources().getString(R.string.mission_control_close));
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            commentCountView.setTextColor(getResources().getColor(R.color.color_screen_close));
            exitTeachPlanCast();
        } else {
            screenCastController.updateScreenCastControl();
            commentCountView.setText(getResources().getString(R.string.mission_control_open));
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            commentCountView.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    public final void insertImages(List<TopicImage> image) {
        if (image != null && !image.isEmpty()) {
            for (int i = image.size() - 1; i >= 0; i--) {
                TopicImage topicImage = image.get(i);
                String path = topicImage.getLocalPath();
                if (!StringUtils3.isBlank(path)) {
                    if(htmlEditor != null){
                        final String code = UUID.randomUUID().toString();
                        NoteImage tmpImg = new NoteImage();
                        tmpImg.setCode(code);
                        tmpImg.setLocalPath(path);
                        NoteImageDao.getInstance(getContext()).save(tmpImg);
                        Uri uri = Uri.fromFile(new File(path));
                        int[] wh = ImageUtils.getImageDimensions(path);
                        int degress = ImageUtils.readExifRotation(path);
                        int width;
                        int height;
                        if (degress == 90 || degress == 270) {
                            width = wh[1];
                            height = wh[0];
                        } else {
                            width = wh[0];
                            height = wh[1];
                        }
                        tmpImg.setWidth(width);
                        tmpImg.setHeight(height);
                        tmpImg.setPosition(topicImage.getPosition());
                        htmlEditor.updateImage(uri.toString(), tmpImg.getCode(), topicImage.getPosition(), width, height);
                    }

                    LogFacade.createWriter().i("HtmlEditor", "已替换的图片：" + topicImage.getPosition() + "" + path);
                }
            }
            if (htmlEditor == null) {
                return;
            }
            // 取回编辑器内容并更新笔记
            htmlEditor.getAllData(new IdentifiedBase() {
                @Override
                public boolean isCancelable() {
                    return true;
                }

                @Override
                public void process(String str) {
                }

                @Override
                public void setTags(String... strings) {
                    if (strings != null && getNoteInfo(ShowNoteFragmentNew2.this) != null) {
                        String content = strings[4];
                        String originContent = strings[1];
                        getNoteInfo(ShowNoteFragmentNew2.this).setContent(content);
                        getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setNoteContent(content);
                        getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setContent(originContent);
                        getNoteInfo(ShowNoteFragmentNew2.this).setEditStatus(1);
                        //更新数据库中的数据
                        CallBackHub.getNoteCallBack().onNoteSaved(getNoteInfo(ShowNoteFragmentNew2.this));
                        final NoteInfo noteInfo2 = ObjectSerializer.deepCopy(getNoteInfo(ShowNoteFragmentNew2.this));
                        ContentItems contentItems = new ContentItems(getHostActivity(ShowNoteFragmentNew2.this));
                        contentItems.setContentText(noteInfo2.getContent());
                        noteInfo2.setContent(contentItems.getTxtContentText());
                        noteInfo2.setImgs(contentItems.getNoteImages());
                        getHandler(ShowNoteFragmentNew2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new NewNoteInfo(noteInfo2, false));
                            }
                        });

                    }
                }
            });
        }
    }

    @Override
    public void onAddDaiban() {
        if (noteInfo == null) {
            return;
        }
        if (htmlEditor == null){
            return;
        }
        htmlEditor.getRangeText(new IdentifiedBase() {
            @Override
            public void process(String s) {
                if (StringUtils3.isEmpty(s)) {
                    return;
                }
                Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(getHostActivity(ShowNoteFragmentNew2.this),
                        getNoteInfo(ShowNoteFragmentNew2.this));
                String attachmentInfo = new Gson().toJson(attachment);
                ScheduleHelper.createSchedule(getHostActivity(ShowNoteFragmentNew2.this), 1, s, attachmentInfo);
            }
        });
    }

    @Override
    public void insertAudio(String str, int scrollHeight, String audioUrl, int value) {
        if ((System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        if (!(refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.IDLE
                && System.currentTimeMillis() - refreshLayout.getLastRefreshTime() >= 1000)) {
            return;
        }

        scrollHeight = (int) (scrollHeight * webView.getScale());
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int popupTop = (int) (scrollHeight + location[1]
                - com.elnoren.android.util.DimensionUtils.dpToPx(activity15, 40.0F));
        int popupY = popupTop < 0 ? 0 : popupTop;

        popupWindow = com.elnoren.mobile.note.AttachmentShareHelper.showImagePopup(
                webView,
                str,
                audioUrl,
                popupY,
                false,
                activity15,
                new PlaybackCallback() {
                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onResume() {

                    }

                    @Override
                    public void onStart() {
                        if(getHtmlEditor(ShowNoteFragmentNew2.this) != null){
                            getHtmlEditor(ShowNoteFragmentNew2.this).getAllRange();
                        }
                    }

                    @Override
                    public void onStop() {

                    }
                }
        );
    }

   public final int countReplies(){
        if(replies == null || replies.isEmpty()){
            return 0;
        }else{
            int replyCount = 0;
            for(TopicReply topicReply : replies) {
                replyCount++;
                List<TopicReply> data = topicReply.getSecond_data();
                if(data != null && !data.isEmpty()){
                    if(!topicReply.isExpend() && data.size() > 5){
                        replyCount += 6;
                    }
                    else{
                        replyCount += data.size();
                    }
                }
            }
            return replyCount;
        }
   }

    public static String getNoteCid(ShowNoteFragmentNew2 fragment) {
        return fragment.noteId;
    }

    public static String getNoteUrl(ShowNoteFragmentNew2 fragment) {
        return fragment.notebookName;
    }

    public static void showTitleEditDialog(ShowNoteFragmentNew2 fragment, String cid, String name) {
        fragment.openNoteBook(cid, name);
    }

    public static void showCastPopup(ShowNoteFragmentNew2 fragment, View view) {
        fragment.showMoreMenu(view);
    }

    public static void refreshNoteViews(ShowNoteFragmentNew2 fragment) {
        fragment.showActionPopup();
    }

    public static int getPageIndex(ShowNoteFragmentNew2 fragment) {
        return fragment.playingIndex;
    }

    public static int setPageIndex(ShowNoteFragmentNew2 fragment, int position) {
        fragment.playingIndex = position;
        return position;
    }

    public static void resetNoteView(ShowNoteFragmentNew2 fragment) {
        fragment.removeVoicePlayView();
    }

    public static boolean setEdited(ShowNoteFragmentNew2 fragment, boolean praising) {
        fragment.isPraising = praising;
        return praising;
    }

    public static boolean setClassChanged(ShowNoteFragmentNew2 fragment, boolean changed) {
        fragment.isClassChanged = changed;
        return changed;
    }

    public static boolean setNeedReloadReplies(ShowNoteFragmentNew2 fragment, boolean reload) {
        fragment.needRefresh = reload;
        return reload;
    }

    public static boolean isReloadReplies(ShowNoteFragmentNew2 fragment) {
        return fragment.needRefresh;
    }

    public static boolean setReloadReplies(ShowNoteFragmentNew2 fragment, boolean reload) {
        fragment.needRefresh = reload;
        return reload;
    }

    public static String setClassId(ShowNoteFragmentNew2 fragment, String classId) {
        fragment.classId = classId;
        return classId;
    }

    public static void refreshPageData(ShowNoteFragmentNew2 fragment) {
        fragment.updateScreenCastButton();
    }

    public static void accessAddReply(ShowNoteFragmentNew2 fragment, TopicReply reply) {
        fragment.replyToTopic(reply);
    }

    public static void accessCollectReply(ShowNoteFragmentNew2 fragment, TopicReply reply) {
        fragment.toggleReplyChoice(reply);
    }

    public static void accessCopyReply(ShowNoteFragmentNew2 fragment, TopicReply reply) {
        fragment.copyText(reply.getContent());
    }

    public static void accessEditReplyWithParent(ShowNoteFragmentNew2 fragment, TopicReply reply, TopicReply parentReply) {
        fragment.prepareReply(reply, parentReply);
    }

    public static void accessEditSubReply(ShowNoteFragmentNew2 fragment, TopicReply reply, TopicReply parentReply, int position) {
        fragment.enterReplyEditor(reply, parentReply, position);
    }

    public static boolean accessEditable(ShowNoteFragmentNew2 fragment) {
        return fragment.editable;
    }

    public static boolean accessSetEditable(ShowNoteFragmentNew2 fragment, boolean editable) {
        fragment.editable = editable;
        return editable;
    }

    public static void accessConvertNoteData(ShowNoteFragmentNew2 fragment, boolean isLocal, boolean isUpdateContent, boolean isPreload) {
        fragment.handleConvertData(isLocal, isUpdateContent, isPreload);
    }

    public static void accessHandleSourceEvent(ShowNoteFragmentNew2 fragment, String type, long sourceId, String cid) {
        fragment.openReportPage(type, sourceId, cid);
    }

    public static void accessOpenAuthorProfile(ShowNoteFragmentNew2 fragment, String uid, String puid, boolean jumpImmediately) {
        fragment.validateFriend(uid, puid, jumpImmediately);
    }

    public static void accessPinReply(ShowNoteFragmentNew2 fragment, TopicReply reply) {
        fragment.toggleTopReply(reply);
    }

    public static void accessRefreshReplies(ShowNoteFragmentNew2 fragment) {
        fragment.refreshReplyViews();
    }

    public static void accessReloadNote(ShowNoteFragmentNew2 fragment, int version) {
        fragment.reloadNote(version);
    }

    public static void accessUpdateReplyAt(ShowNoteFragmentNew2 fragment, TopicReply reply, int position) {
        fragment.setReplyTarget(reply, position);
    }

    public static void applyCourseAids(ShowNoteFragmentNew2 fragment, String aids) {
        fragment.loadPptActiveData(aids);
    }

    public static void attachToActivity(ShowNoteFragmentNew2 fragment, Activity activity) {
        fragment.showFloatWindowPermissionDialog(activity);
    }

    public static void filterReplies(ShowNoteFragmentNew2 fragment, List<TopicReply> replies) {
        fragment.preloadReplyAttachments(replies);
    }

    public static String getBookId(ShowNoteFragmentNew2 fragment) {
        return fragment.noteId;
    }

    public static int getCurrentPosition(ShowNoteFragmentNew2 fragment) {
        return fragment.lastPosition;
    }

    public static String getEditingText(ShowNoteFragmentNew2 fragment) {
        return fragment.extraInfo;
    }

    public static String setEditingText(ShowNoteFragmentNew2 fragment, String text) {
        fragment.extraInfo = text;
        return text;
    }

    public static int getLastPage(ShowNoteFragmentNew2 fragment) {
        return fragment.replyOffset;
    }

    public static int setLastPage(ShowNoteFragmentNew2 fragment, int lastPage) {
        fragment.replyOffset = lastPage;
        return lastPage;
    }

    public static int getNoteType(ShowNoteFragmentNew2 fragment) {
        return fragment.sourceType;
    }

    public static int getReplyMode(ShowNoteFragmentNew2 fragment) {
        return fragment.replyType;
    }

    public static int getReplyShowCount(ShowNoteFragmentNew2 fragment) {
        return fragment.replyTotal;
    }

    public static int setReplyTotal(ShowNoteFragmentNew2 fragment, int total) {
        fragment.replyTotal = total;
        return total;
    }

    public static int getScrollOffset(ShowNoteFragmentNew2 fragment) {
        return fragment.scrollOffset;
    }

    public static int setScrollOffset(ShowNoteFragmentNew2 fragment, int offset) {
        fragment.scrollOffset = offset;
        return offset;
    }

    public static AttachmentVideoView.VideoListener getVideoListener(ShowNoteFragmentNew2 fragment) {
        return fragment.videoListener;
    }

    public static boolean isDirty(ShowNoteFragmentNew2 fragment) {
        return fragment.isDataChanged;
    }

    public static boolean isFavorite(ShowNoteFragmentNew2 fragment) {
        return fragment.isFavorite;
    }

    public static boolean isLoaded(ShowNoteFragmentNew2 fragment) {
        return fragment.isLoaded;
    }

    public static boolean setLoaded(ShowNoteFragmentNew2 fragment, boolean loaded) {
        fragment.isLoaded = loaded;
        return loaded;
    }

    public static boolean isLocalNote(ShowNoteFragmentNew2 fragment) {
        return fragment.hasPreviousReply;
    }

    public static boolean isNoteLoaded(ShowNoteFragmentNew2 fragment) {
        return fragment.contentLoaded;
    }

    public static boolean setNoteLoaded(ShowNoteFragmentNew2 fragment, boolean loaded) {
        fragment.contentLoaded = loaded;
        return loaded;
    }

    public static void notifyRepliesChanged(ShowNoteFragmentNew2 fragment) {
        fragment.flattenReplies();
    }

    public static void refreshFooter(ShowNoteFragmentNew2 fragment) {
        fragment.refreshReplyViews();
    }

    public static void refreshScrollHints(ShowNoteFragmentNew2 fragment) {
        fragment.adjustHeaderScroll();
    }

    public static void refreshTitleBar(ShowNoteFragmentNew2 fragment) {
        fragment.rebuildDisplayItems();
    }

    public static void reloadDetail(ShowNoteFragmentNew2 fragment) {
        fragment.openWebViewer();
    }

    public static void restoreNote(ShowNoteFragmentNew2 fragment) {
        fragment.deleteNoteFromServer();
    }

    public static void saveNote(ShowNoteFragmentNew2 fragment) {
        fragment.saveNoteToBook();
    }

    public static boolean setHeaderLoaded(ShowNoteFragmentNew2 fragment, boolean loaded) {
        fragment.isPlaybackPaused = loaded;
        return loaded;
    }

    public static long setLastScrollTime(ShowNoteFragmentNew2 fragment, long time) {
        fragment.lastTouchMoveTime = time;
        return time;
    }

    public static boolean setLoadingVisible(ShowNoteFragmentNew2 fragment, boolean visible) {
        fragment.isCastShown = visible;
        return visible;
    }

    public static void setNoteVersion(ShowNoteFragmentNew2 fragment, int version) {
        fragment.reloadNote(version);
    }

    public static String setPendingText(ShowNoteFragmentNew2 fragment, String lastValue) {
        fragment.cid = lastValue;
        return lastValue;
    }

    public static void togglePlayback(ShowNoteFragmentNew2 fragment) {
        fragment.playNoteAudio();
    }

    public static void updateNoteHeader(ShowNoteFragmentNew2 fragment) {
        fragment.deleteNoteSummary();
    }

    public static void updatePreloadVersion(ShowNoteFragmentNew2 fragment, int version) {
        fragment.reloadNote(version);
    }

    public static void updateNoteStatus(ShowNoteFragmentNew2 fragment, String noteId, boolean hit) {
        fragment.trackPreloadNote(noteId, hit);
    }

    public final void updateToolbar(boolean isFlat) {
        forceDelete = isFlat;
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
        actionView.setOnClickListener(v -> showActionPopup());
        actionView.setClickable(true);
        actionView.setEnabled(true);
        actionView.setVisibility(View.VISIBLE);
    }

    public final void updateEditorState() {
        if (actionPopup != null) {
            actionPopup.setDeleteVisible(headInfo != null && headInfo.getHasDelete() == 0);
            actionPopup.setSaveVisible(!editable);
        }
    }

    @Override
    public void insertImage(String html, int centerX, int y) {
        // Taps within 500 ms of the last click, and taps while or just after the list refreshes,
        // are not read as taps on the image.
        if (System.currentTimeMillis() - lastClickTime < 500
                || refreshLayout.getCurrentRefreshStatus() != NoteDetailRefreshLayout.RefreshStatus.IDLE
                || System.currentTimeMillis() - refreshLayout.getLastRefreshTime() < 1000) {
            return;
        }
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int top = (int) (webView.getScale() * y + location[1] - DimensionUtils.dpToPx(activity, 40));
        popupWindow = AttachmentShareHelper.showTextCopyPopup(webView, html, centerX, top < 0 ? 0 : top, activity);
    }

    @Override
    public void setTextSize2(int height) {
        LogFacade.createWriter().debug("ShowNoteFragmentNew2", "onWebContentHeightChanged:" + height);
    }

    public static void sortReplies(ShowNoteFragmentNew2 fragment) {
        fragment.sortReplies();
    }

    public static void deleteNote(ShowNoteFragmentNew2 fragment) {
        fragment.deleteNote();
    }

    public static void scrollToTop(ShowNoteFragmentNew2 fragment) {
        fragment.scrollToTop();
    }

    public final void updateAttachmentProgress(String cid, int progress, int total, int status, long fileSize) {
        if (attDomHelper != null) {
            attDomHelper.getPageState().updateUploadProgress(cid, progress, total, status, fileSize);
        }
    }

    @NBSInstrumented
    public final class NoteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == com.elnoren.mobile.R.id.viewReload) {
                emptyView.setVisibility(View.GONE);
                reloadNote(0);
            } else if (id == com.elnoren.mobile.R.id.btnPraise) {
                togglePraise();
            } else if (v == cancelButton) {
                takePhoto();
            } else if (v == replyHintView) {
                openReplyEditorAt(-1);
            } else if (id == com.elnoren.mobile.R.id.btnSelectImage) {
                openReplyEditor(1, -1);
            } else if (id == com.elnoren.mobile.R.id.rlLoadAll) {
                resetNoteState();
            } else if (v == titleTextView) {
                openNoteBook(noteBookCid, notebookName);
            } else if (v == deleteButton) {
                openReplyEditor(3, -1);
            } else if (id == com.elnoren.mobile.R.id.mission_control) {
                if (castMode == 1) {
                    isReplyPending = false;
                    scrollToTop();
                } else {
                    openReplyEditorAt(-1);
                }
            } else if (v == footerView) {
                if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
                    replyEditorFragment.onBackPressed();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public final class NoteBodyActionListener implements ViewNoteBody.NoteBodyListener {

        @Override
        public void onContentClick(int viewId) {
            editNote(viewId, "");
        }

        @Override
        public void onPraiseClick() {
            togglePraise();
        }

        @Override
        public void onReplyOrderClick() {
            toggleReplyOrder();
        }

        @Override
        public void onLoadAllClick() {
            resetNoteState();
        }

        @Override
        public void onAuthorClick() {
            dismissReplyEditor();
            if (teachPlanData != null) {
                openUserProfile(null, teachPlanData.getPlan().getPuid());
            } else if (lessonPlan != null) {
                openUserProfile(null, lessonPlan.getCreateUid() + "");
            } else if (noteInfo != null) {
                openUserProfile(noteInfo.getCreaterId(), noteInfo.getCreaterPuid());
            }
        }

        @Override
        public void onDeleteClick() {
            new CustomerDialog(getActivity())
                    .addMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                    .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete, (dialog, which) -> deleteNote())
                    .show();
        }

        @Override
        public void onRewardClick() {
            openRewardPage();
        }

        @Override
        public void onReportClick(NoteInfo note) {
            if (note == null) {
                return;
            }
            openReportPage("note", 0L, courseId);
        }

        @Override
        public void onBodyClick() {
            dismissReplyEditor();
        }

        @Override
        public void onRewardUserClick(int rewardCount) {
            openRewardList(rewardCount);
        }
    }

    public class NoteInfoLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            return id == 15 ? new NoteLoader(activity, args, NoteInfo.class) : null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            loaderManager.destroyLoader(15);
            loadingView.setVisibility(View.GONE);
            if (ImageLoader2.isActivityDestroyed(activity)) {
                return;
            }
            if (data != null && data.getResult() == 1) {
                // The note is dropped from the local store only when it is the user's own.
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())) {
                    noteDao.deleteNote(noteInfo);
                }
                EventBus.getDefault().post(new NoteHolder(noteInfo));
                activity.finish();
            } else {
                String msg = data != null ? data.getErrorMsg() : "";
                if (StringUtils3.isEmpty(msg)) {
                    msg = "删除失败,请稍后重试！";
                }
                CxToast.makeText(activity, msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    public class DeleteReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public TopicReply topicReply;

        public DeleteReplyLoaderCallback(TopicReply topicReply) {
            this.topicReply = topicReply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return id == 6 ? new DepDataLoader<String>(activity, args, String.class) : null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() != 1) {
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(activity, msg).show();
                return;
            }
            GroupCacheManager.getInstance().clearCache();
            CxToast.makeText(activity, data.getMsg()).show();
            // The deleted reply is taken out of the list, as a first-level reply (which also
            // lowers the note's reply count) or from its parent's second-level replies.
            for (int i = 0; i < replies.size(); i++) {
                TopicReply aim = replies.get(i);
                if (aim.getId() == topicReply.getId()) {
                    replies.remove(i);
                    if (noteInfo != null && noteInfo.getReply_count() > 0) {
                        noteInfo.setReply_count(noteInfo.getReply_count() - 1);
                    }
                    remainingCount--;
                    refreshReplyViews();
                    return;
                }
                List<TopicReply> secondData = aim.getSecond_data();
                if (secondData != null) {
                    for (int j = 0; j < secondData.size(); j++) {
                        if (secondData.get(j).getId() == topicReply.getId()) {
                            secondData.remove(j);
                            refreshReplyViews();
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    public final class ReplyPositionLoaderCallback implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            return id == 12 ? new DepDataLoader<ReplyPosition>(activity, args, ReplyPosition.class) : null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            loaderManager.destroyLoader(12);
            loadingView.setVisibility(View.GONE);
            if (data != null && data.getResult() == 1 && data.getData() != null) {
                // The replies are loaded from the page that holds the target reply.
                ReplyPosition replyPosition = data.getData();
                targetFloor = replyPosition.getRecord();
                replyCount2 = replyPosition.getAllCount();
                cid = replyPosition.getLastValue();
                hasPreviousReply = replyPosition.getHasPreviousReply() == 1;
            } else {
                String errMsg = data != null ? data.getErrorMsg() : "";
                CxToast.makeText(activity, StringUtils3.isEmpty(errMsg) ? "" : errMsg).show();
                targetFloor = 0;
            }
            loadReplies();
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    public final class PraiseReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        public TopicReply reply;

        public PraiseReplyLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            return id == 13 ? new DepDataLoader<PraiseReplyResult>(activity, args, PraiseReplyResult.class) : null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            loaderManager.destroyLoader(13);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The praise flag flips and the count follows it.
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                }
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }
    }

    public void handleSwipeBack(com.elnoren.library.app.swipeback.SwipeBackPage swipeBackPage) {
        // A swipe is held back, with the exit prompt shown, only while leaving would drop an
        // unsaved teaching plan, as the back key does.
        if (replyCount == CommonConstants.MODE_PRIMARY && !canLeave && hasPendingSave) {
            swipeBackPage.setDisallowIntercept(true);
            showExitDialog();
        }
    }
}
