package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.loader.app.LoaderManager;
import chat.listener2.SearchPresenter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.group.widget.TopLayoutManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.ui.NoteDragHelper2;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import app.util4.CommonUtils2;
import attachment2.PlaylistHelper;
import video.VideoCacheManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import android.graphics.Color;
import android.net.Uri;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.ImageLoader2;
import app.content.GsonHolder;
import app.cloudlog.GroupTrackEvents;
import app.htmleditor.IdentifiedBase;
import app.launch.FragmentIntents;
import app.net2.Resource2;
import java.util.Collections;
import java.util.Comparator;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import com.elnoren.android.log.LogWriter;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupViewCallback;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.TopicTagsBodyInfo;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import app.chat.event.LiveEvent;
import event.RefreshEvent2;
import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import event.RefreshEvent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import topicevents.TopicDeletedEvent;
import com.google.gson.reflect.TypeToken;
import app.url.UrlProviders;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.resource.ResourceActions;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import events.ReplyPostedEvent;
import org.json.JSONException;
import org.json.JSONObject;
import app.book.ThrottleGate;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.common.PreviewConfig;
import event.TopicReplyRefreshEvent;
import chat.listener2.SearchResultListener;
import app.event2.TopicHolder;
import java.util.HashMap;
import java.util.Map;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.group.ManagersBean;

import com.elnoren.mobile.note.bean.NoteReplyMoreBean;

import callback.SearchCallback;
import event.JsUiEvent;
import event.TopicPostEvent;
import app.format.CountFormatter;
import org.greenrobot.eventbus.Subscribe;
import task.BackgroundWork;
import task.JobFactory;
import android.view.LayoutInflater;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import event.ReplyCountChangedEvent;
import screencast.classroom.ScreenCastStarter;
import app.webview2.RenderGoneWebViewClient;
import accessibility.AccessibilityChecker;
import android.os.SystemClock;
import android.view.Gravity;
import android.webkit.WebSettings;
import attachment2.AttachmentAudioPlayerHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.libhtmleditor.ui.NoteEditorJsBridge;
import com.elnoren.mobile.course.persistence.ClazzCacheRepository;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ToolbarPopup;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.player.attachment.VideoPlayerManager;
import com.elnoren.mobile.study.home.mainpage.ui.GroupCallbackAdapter;
import com.gartetor.to.TList;
import app.webview2.MediaWebChromeClient;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebViewConfigurator;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.ScoreSubmitter;
import com.elnoren.mobile.note.NoteImage;
import java.io.File;
import java.util.regex.Pattern;
import events.TopicLabelEvent;
import app.util4.ImageUrlUtils;
import app.database.NoteImageDao;
import org.json.JSONArray;
import app.listener.PlaybackCallback;
import android.graphics.drawable.Drawable;
import android.os.Message;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import events.ReplyOrderChangedEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the callback target for the web-view editor bridge (EditorCallback), the note web view
 * (OperationCallback), the live-status cache, the reply editor's completion and every click in the
 * layout, so most of the interface methods below are entry points called from those components.
 */
@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler,
        SearchPresenter, EditorCallback, View.OnClickListener, LiveStatusCache.LiveStatusChangeListener,
        BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {


    /**
     * Passed to LiveStatusManager2 in onCreateView; its update hook is empty, so live-status
     * changes reach the page only through onLiveStatusChanged from the LiveStatusCache.
     */
    public class LiveUpdateListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {

        }
    }

    /**
     * Among the order codes, the values this screen actually passes to setReplyOrder are 0, 1 and
     * 2 (from the order menus, onViewCreated and the reply callbacks); sortReplies gives 0 and 2
     * special handling and treats any other value as newest first.
     */
    public static final int REPLY_PAGE_SIZE = 10;
    public static final int ORDER_DEFAULT = 0;
    public static final int ORDER_TIME = 1;
    public static final int ORDER_HOT = 2;
    public static final int ORDER_AUTHOR = 3;
    public static final int ORDER_LIKES = 4;
    public static final int ORDER_ASC = 5;
    public static final int ORDER_DESC = 6;
    public static final int ACTION_EDIT = 7;
    public static final int ACTION_DELETE = 8;
    public static final int ACTION_REPORT = 9;
    public static final int ACTION_SHARE = 10;
    public static final int ACTION_COPY = 11;
    public static final int ACTION_REWARD = 14;

    /**
     * Static, so it is shared by every instance and outlives this fragment. onBackPressed sets it,
     * resetLoadState clears it, refreshTopicUi skips re-rendering the body while it is true, and
     * onResume uses it to hide a leftover loading overlay.
     */
    public static boolean isBackPressed;

    public final static String TAG = "TopicBodyFragmentNew";

    /**
     * Request code for the delete-reason page opened when deleting someone else's topic;
     * onActivityResult sends the chosen reason to deleteTopic.
     */
    public final static int REQUEST_EDIT_TOPIC = 4072;
    /**
     * Request code for the delete-reason page opened from a reply author click; onActivityResult
     * then deletes selectedReply with the chosen reason.
     */
    public final static int REQUEST_REPLY = 4073;

    /**
     * Loader id used by loadTopic; like 65287 its result goes through DataParser.parseResultStatus
     * on the loader thread and then to handleSaveResult.
     */
    public static final int LOADER_REPLY_STATUS = 65286;
    /**
     * Loader id used by loadTopicDetail for the release call; it shares its result handling with
     * 65286.
     */
    public static final int LOADER_TOPIC_STATUS = 65287;

    /**
     * Result code for an edited or new reply coming back from a reply page; the 65285 branch of
     * onActivityResult merges the returned reply into the lists.
     */
    public static final int REQUEST_CODE_REPLY_EDIT = 65285;
    /**
     * Used by openChatWithUser; on return, onActivityResult just rebuilds the display with
     * refreshViews(true).
     */
    public static final int REQUEST_CODE_ACTION = 65281;
    /**
     * Despite the name, this value (65282) is the request code for both openEditTopic and
     * openCreateTopic, and onActivityResult reads the edited topic back under it.
     */
    public static final int REQUEST_CAMERA = 65282;

    /**
     * Same value as REQUEST_TOPIC_DETAIL; openFolderList starts the folder list with it, and
     * onActivityResult reads the changed folder list and the moved topic back.
     */
    public final static int LOADER_TOPIC_DETAIL = 65447;
    /**
     * Same value as REQUEST_SEARCH, the request code of the search page opened from the search bar
     * header.
     */
    public final static int LOADER_REPLY_LIST = 65448;
    /**
     * openWordCloudWeb starts the word-cloud page with this value, and onActivityResult answers it
     * with syncCastScreen.
     */
    public final static int LOADER_FOLLOW = 65449;
    /**
     * openValidateFriend uses this value as its request code, and the result only triggers
     * refreshViews(true).
     */
    public static final int LOADER_REWARD = 65446;
    /**
     * Request code of the video player; onActivityResult converts the returned playTime from
     * milliseconds to seconds for the editor.
     */
    public static final int REQUEST_ATTACH_VIDEO = 886;
    /**
     * Request code of the notebook selector opened by openNoteBookSelector; a RESULT_OK answer
     * only shows a saved toast.
     */
    public static final int LOADER_COLLECT = 65289;
    public static final int VIEW_MODE_TOPIC = 13;
    public static final int DEFAULT_PAGE_SIZE = 12;

    /**
     * Built in setupReplyAdapter over parcelableList; almost every refresh path ends in a notify
     * call on this adapter.
     */
    public TopicReplyAdapterNew replyAdapter;
    public CircleImageView avatarView;
    /**
     * Not inflated from the layout: initRecyclerView takes it from the NoteDetailHeaderView's
     * preloaded web view, and attachment overlay views are added into it as children.
     */
    public NoteDetailWebView webView;
    public TextView authorNameView;
    public TopicDetailViewModel detailViewModel;
    public TextView addedStatusView;
    /**
     * JavaScript bridge to the body page, created in setupWebView; every call into the page (audio
     * marks, live status, head HTML, image lookups) goes through it, and most callers check it for
     * null first.
     */
    public EditorJsBridge htmlEditor;
    public TextView praiseCountView;
    public TextView postCountView;
    public View bottomBar;
    public RelativeLayout bottomBarLayout;
    public Button sendButton;
    public String jsonTopic;
    public ImageView actionIconView;
    public TopicRewardHeader rewardHeader;
    public Button actionButton;
    /**
     * Reply total used for locate-reply paging; resetReplyPagination shows the extra row and keeps
     * a cursor only when it is above 5, and deleteReply decrements it.
     */
    public int allCount;
    public TextView attachmentCountView;
    public LoaderManager loaderManager;
    /**
     * While true, refreshViews skips adapter notifications and loadTopicBody(int) does not show
     * the loading overlay; clearAutoReply resets it and ends the pull-to-refresh.
     */
    public boolean isAutoReply;
    public Button actionButton2;
    /**
     * Set to true by a pull-to-refresh; loadReplies uses it to choose between a ranged refresh and
     * a full notifyDataSetChanged after a page arrives.
     */
    public boolean canReply;
    public String keyword;
    public int orderType;
    public int pageSize;
    public long topicId;
    public boolean isRefreshing;
    public int msgId;
    public boolean isLoadingMore;
    /**
     * Set once loadTopicBody(0) receives a body; loadTopicByMode then shows the loading overlay
     * fully transparent instead of opaque on later reloads.
     */
    public boolean isLoadingDone;
    public View hintView;
    public boolean foldersChanged;
    public Bundle args;
    public boolean editable;
    public PopupWindow menuPopup;
    public CourseGroupClassItem courseGroupClassItem;
    public View emptyView;
    public boolean isCourseGroup;
    public TopicReply currentReply;
    public String currentTopicId;
    public long replyCreateTime;
    public TopicReply editingReply;
    public LoadMoreFooter loadMoreFooter;
    public PopupWindow sortPopup;
    /**
     * Filled by readArguments with the CommonConstants.KEY_FROM_TYPE argument, not with a scroll
     * distance.
     */
    public int scrollOffset;
    public ScreenCastController screenCastController;
    public String sourceId;
    public TextView titleView;
    public TopLayoutManager layoutManager;
    public String sourceType;
    public TextView subtitleView;
    public PersonGroupDataManager personGroupManager;
    public TopicFolder topicFolder;
    public LiveData<TDataList<TopicReply>> replyListLiveData;
    /**
     * Per-fragment cache of live statuses keyed by attachment cid; created in onAttach with this
     * fragment as listener, and cleared with its listener removed in onDestroy.
     */
    public LiveStatusCache editorManager;
    public int pageIndex;
    public TopicReplyEditorFragment replyEditorFragment;
    public long lastReadTime;
    public View replyBar;
    public TopicBody topicBody;
    public View replyHeaderView;
    public int headerHeight;
    public TextView draftBadge;
    public int replyIndex;
    /**
     * Created lazily in evaluateScript around webView; it tracks the attachment DOM boxes that
     * layoutAttachmentViews turns into native views.
     */
    public AttDomHelper attDomHelper;
    /**
     * Created in onAttach so that setupWebView, which runs later during view creation, can hand it
     * the recycler view, web view and editor bridge.
     */
    public NoteDragHelper2 noteController;
    public int viewWidth;
    public int viewHeight;
    public TopicReply targetReply;
    public GroupModel groupModel;
    public FlowerLoader flowerHelper;
    public SmartRefreshLayout refreshLayout;
    public TopicRecycleViewModel recycleViewModel;
    /**
     * Last playback position in milliseconds seen by audioProgressListener; it is compared with
     * the next report to send at most one progress update per whole second.
     */
    public int audioPosition;
    public SwipeRecyclerView recyclerView;
    /**
     * Holds whichever delete, purge or restore request is current; each of those methods replaces
     * it and observes the new LiveData with the fragment as owner.
     */
    public LiveData<TData<String>> deleteResultLiveData;
    public NoteDetailHeaderView headerView;
    public NBSTraceUnit traceUnit;
    public Group group;
    public NoteHeadInfo noteHeadInfo;
    public Topic topic;
    /**
     * Created in setupWebView to manage the web view's height inside the recycler view;
     * onBackPressed returns false while it reports that it cannot scroll.
     */
    public WebViewHeightController noteManager;
    public Activity activity;
    public CToolbar toolbar;
    public ActionView actionView;
    public ActionView actionView2;
    public ActionView leftAction;
    public AppCompatTextView tipView;
    public IaskInfo iaskInfo;
    public LiveStatusManager2 liveManager;
    public RelativeLayout headerLayout;
    public Button followButton;
    public boolean initialized = false;
    public Intent editIntent = new Intent();
    public Intent resultIntent = new Intent();
    /**
     * Backing list handed to TopicReplyAdapterNew; addRewardHeader appends the reward header here
     * at most once.
     */
    public List<Parcelable> parcelableList = new ArrayList<>();
    /**
     * Non-pinned top-level replies; sortReplies, onReplyCompleted, removeReply and getReplierPuids
     * work on this list.
     */
    public List<TopicReply> replies = new ArrayList<>();
    /**
     * Pinned replies kept apart from replies; they are searched first when attaching a sub-reply
     * and are where removeReply looks for pinned items.
     */
    public List<TopicReply> filteredReplies = new ArrayList<>();
    /**
     * Current order code; setReplyOrder writes it together with the adapter, and sortReplies and
     * the reply loaders read it.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    /**
     * Topics moved to another folder, collected from the folder-list result and returned to the
     * caller through getMoveList.
     */
    public ArrayList<Topic> topicList = new ArrayList<>();
    /**
     * Replaced in readArguments by the "folderlist" argument; the folder-list result swaps its
     * contents when the returned size differs and sets foldersChanged.
     */
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public LiveUpdateListener liveListener = new LiveUpdateListener();
    public boolean isEditing = false;
    public boolean allowDelete = false;
    /**
     * Image width sent with the topic body request and as "maxW" to the edit page, and reported by
     * resultImageWidthOf.
     */
    public int maxWidth = 1080;
    public int imageMaxHeight = 720;
    /**
     * General main-thread handler used for the delayed scrolls, the footer check and posts from
     * background callbacks; getMainHandler and handlerOf both return it.
     */
    public Handler handler = new Handler();
    /**
     * Separate handler that polls reply pages once a second during a discussion cast; it is
     * started from updateScreenCastState and stopped in onDestroy.
     */
    public BodyHandler bodyHandler = new BodyHandler();
    public String activeId = "";
    /**
     * Paging cursor sent as "lastValue"; an empty value means the next response is a first page,
     * so loadReplies clears topicReplies before merging it.
     */
    public String lastReplyKey = "";
    /**
     * Secondary paging cursor sent as "lastAuxValue"; loadReplies only overwrites it when the
     * server returns a non-empty value.
     */
    public String filterKeyword = "";
    public String pendingContent = null;
    public boolean isLoaded = false;
    public boolean isVisibleToUser = true;
    public boolean isReplying = false;
    /**
     * Insert index used for scrolling after a new reply in order 1, where the reply is placed at
     * the head of the list.
     */
    public int lastTopIndex = 0;
    /**
     * Fragment tag used when the reply editor is put into R.id.fl_reply.
     */
    public String replyFragmentTag = "topic_reply";
    public boolean isKeyboardShown = false;
    public long lastClickTime = 0L;
    /**
     * Shared by the footer and the recycler view, so auto load-more and a tap on the footer both
     * show the loading state and request the next page with the current cursor.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = () -> {
        loadMoreFooter.onLoading();
        loadTopicRepliesByKeyword();
    };
    public boolean isMenuShown = false;
    /**
     * Only the toolbar's left action is handled, and it goes through the host activity's back
     * handling so onBackPressed can still hand the press to the reply editor.
     */
    public CToolbar.OnActionClickListener toolbarListener = (toolbar, actionView) -> {
        if (actionView == TopicBodyFragmentNew.this.toolbar.getLeftAction()) {
            activityOf(TopicBodyFragmentNew.this).onBackPressed();
        }
    };
    /**
     * Passed to the reply editor as "isAnonymousOpen"; onReplyCompleted resets it to false after
     * each editor session.
     */
    public boolean anonymousOpen = false;
    /**
     * Guards setupWebViewClient so the client is installed only until the first body render sets
     * this flag.
     */
    public boolean isDataLoaded = false;
    // Hides the screen-cast controller while the soft keyboard is visible
    public KeyboardUtils.KeyboardListener keyboardListener = new KeyboardUtils.KeyboardListener() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int height) {
            if (visible) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    /**
     * A long press on a native attachment view reports the attachment's DOM y position to the page
     * in dp, minus 2; for example y = 300 px at density 2 gives 150 dp and 148 is sent.
     */
    public AttDomView.OnAttLongClickListener attDomClickListener = new AttDomView.OnAttLongClickListener() {
        @Override
        public void onAttLongClick(AttDomView attDomView, AttDom attDom) {
            if (htmlEditorOf(TopicBodyFragmentNew.this) != null && attDom != null) {
                htmlEditorOf(TopicBodyFragmentNew.this)
                        .updateAttachmentProgress(attDom.getAttStr(),
                        (int) (DimensionUtils.px2dp(TopicBodyFragmentNew.this.getContext(),
                        (int) attDom.getDomBounds().getY()) - 2.0F));
            }
        }
    };
    public AttVideoDomView.VideoListener videoDomListener = new AttVideoDomView.VideoListener() {
        // While screen casting is active the best available stream is cast, otherwise the data goes back to the player
        private void castOrPlay(Attachment attachment, AttVideoDomView.VideoListener.VideoDataCallback callback, VideoData data) {
            // Status 1 from the cast manager is the same value that updateScreenCastState treats
            // as casting being on.
            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                String hd = data.getHd();
                String sd = data.getSd();
                String md = data.getMd();
                String url;
                // Picks the first non-empty stream in hd, sd, md order; for example with hd empty
                // and sd set, sd is cast while all three values are still passed along.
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
                // With no usable stream nothing is cast, and the player callback is not invoked
                // either.
                if (CommonUtils2.isEmpty(url)) {
                    return;
                }
                // The cast title is the attachment's video file title, or an empty string when the
                // attachment has no video part.
                ClassCastScreenManager.getInstance()
                        .openWebCast(TopicBodyFragmentNew.this.getContext(), url, hd, sd, md,
                        attachment.getAtt_video() == null ? "" : attachment.getAtt_video().getFileTitle());
            } else if (callback != null) {
                callback.onVideoData(data);
            }
        }

        @Override
        public void onRetry(Attachment video) {}

        // The cached video data is observed with the fragment as lifecycle owner, so castOrPlay
        // only runs while the fragment is at least started.
        @Override
        public void requestVideoData(Attachment video, AttVideoDomView.VideoListener.VideoDataCallback callback) {
            VideoCacheManager.getInstance().loadAttachmentVideo(video)
                    .observe(TopicBodyFragmentNew.this, data -> castOrPlay(video, callback, data));
        }
    };
    /**
     * Turns player progress into page calls: updates the cid's progress roughly once per second
     * and highlights the time mark that matches the current second.
     */
    public final ProgressListener audioProgressListener = new ProgressListener() {
        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int position, int duration) {
            if (htmlEditorOf(TopicBodyFragmentNew.this) == null) {
                return;
            }
            Attachment attachment = (Attachment) audio.getObject();
            // At the end of playback the page's progress is reset to 0 with the full duration in
            // seconds.
            if (position == duration) {
                htmlEditorOf(TopicBodyFragmentNew.this).playProgress(attachment.getCid(), 0L, duration / 1000);
            } else if (position / 1000 != audioPositionOf(TopicBodyFragmentNew.this) / 1000) {
                htmlEditorOf(TopicBodyFragmentNew.this)
                        .playProgress(attachment.getCid(), audioPositionOf(TopicBodyFragmentNew.this) / 1000, duration / 1000);
            }
            // Stored after the comparison above, so the next report is measured against this one.
            setAudioPosition(TopicBodyFragmentNew.this, position);
            // Finds the playlist entry whose attachment cid matches the playing audio to get its
            // list of mark times in seconds; times stays null when there is no match.
            Iterator<PlayVoiceAttachment> iterator = PlaylistHelper.getPlaylistCache().iterator();
            List times;
            while (true) {
                if (!iterator.hasNext()) {
                    times = null;
                    break;
                }
                PlayVoiceAttachment voiceAttachment = iterator.next();
                if (StringUtils3.isEqual(voiceAttachment.getAttachment().getCid(), attachment.getCid())) {
                    times = voiceAttachment.getTimes();
                    break;
                }
            }
            // Every mark whose second equals the current second is highlighted by its index, so
            // one mark can be reported several times within the same second.
            if (times != null && !times.isEmpty()) {
                for (int i = 0; i < times.size(); i++) {
                    if (((Integer) times.get(i)).intValue() == position / 1000) {
                        htmlEditorOf(TopicBodyFragmentNew.this).onMarkTimeCur(attachment.getCid(), i);
                    }
                }
            }
        }
    };
    /**
     * Keeps the page's voice animation and time marks in step with the shared player: state 1
     * starts the animation for the current cid, any other state stops it.
     */
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            if (client.isStopped()) {
                return;
            }
            Audio audio = client.requirePlayer().getCurrentAudio();
            if (audio != null) {
                String cid = ((Attachment) audio.getObject()).getCid();
                if (state == 1) {
                    // When playback moves to a different cid, the previous one's animation and
                    // marks are cleared before the new one is started.
                    if (!StringUtils3.isEmpty(playingAudioIdOf(TopicBodyFragmentNew.this))
                            && !StringUtils3.isEqual(playingAudioIdOf(TopicBodyFragmentNew.this), cid)
                            && htmlEditorOf(TopicBodyFragmentNew.this) != null) {
                        htmlEditorOf(TopicBodyFragmentNew.this)
                                .closeVoiceAnimate(playingAudioIdOf(TopicBodyFragmentNew.this));
                        htmlEditorOf(TopicBodyFragmentNew.this)
                                .cancelMarkTime(playingAudioIdOf(TopicBodyFragmentNew.this));
                    }
                    if (htmlEditorOf(TopicBodyFragmentNew.this) != null) {
                        htmlEditorOf(TopicBodyFragmentNew.this).openVoiceAnimate(cid);
                    }
                    // The playing cid is tracked so the next switch or stop knows which page
                    // element to reset.
                    setPlayingAudioId(TopicBodyFragmentNew.this, cid);
                } else {
                    if (htmlEditorOf(TopicBodyFragmentNew.this) != null) {
                        htmlEditorOf(TopicBodyFragmentNew.this).closeVoiceAnimate(cid);
                        htmlEditorOf(TopicBodyFragmentNew.this).cancelMarkTime(cid);
                    }
                    setPlayingAudioId(TopicBodyFragmentNew.this, null);
                }
            }
        }
    };
    public boolean webLoaded = false;
    /**
     * Runs on the loader's background thread; only the two status loaders, 65287 and 65286, have
     * their result status parsed here.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context applicationContext, int loaderId, Result result) {
            if (loaderId == 65287 || loaderId == 65286) {
                DataParser.parseResultStatus(applicationContext, result);
            }
        }
    };

    /**
     * The static helpers below give other classes direct read, write or call access to this
     * fragment's fields and methods by passing the instance in.
     */
    // The pieces' inner classes read and change the fragment through these.
    public static long accessLastLoadTime(TopicBodyFragmentNew fragment) {
        return fragment.lastLoadTime;
    }

    public static String accessLastReplyKey(TopicBodyFragmentNew fragment) {
        return fragment.lastReplyKey;
    }

    public static LoadMoreFooter accessLoadMoreFooter(TopicBodyFragmentNew fragment) {
        return fragment.loadMoreFooter;
    }

    public static View accessLoadingView(TopicBodyFragmentNew fragment) {
        return fragment.loadingView;
    }

    public static int accessPageIndex(TopicBodyFragmentNew fragment) {
        return fragment.pageIndex;
    }

    public static SwipeRecyclerView accessRecyclerView(TopicBodyFragmentNew fragment) {
        return fragment.recyclerView;
    }

    public static TopicReplyAdapterNew accessReplyAdapter(TopicBodyFragmentNew fragment) {
        return fragment.replyAdapter;
    }

    /**
     * Returns the assigned value, like an assignment expression, so callers can chain it.
     */
    public static String accessSetFilterKeyword(TopicBodyFragmentNew fragment, String value) {
        fragment.filterKeyword = value;
        return value;
    }

    public static long accessSetLastLoadTime(TopicBodyFragmentNew fragment, long value) {
        fragment.lastLoadTime = value;
        return value;
    }

    public static String accessSetLastReplyKey(TopicBodyFragmentNew fragment, String value) {
        fragment.lastReplyKey = value;
        return value;
    }

    public static List<TopicReply> accessTopicReplies(TopicBodyFragmentNew fragment) {
        // Same list as getHotReplyList and topicRepliesOf: the reply list that the reply loaders
        // fill and merge into.
        return fragment.topicReplies;
    }

    public static ActionView actionViewOf(TopicBodyFragmentNew fragment) {
        return fragment.actionView;
    }

    public static Activity activityOf(TopicBodyFragmentNew fragment) {
        return fragment.activity;
    }

    public static int audioPositionOf(TopicBodyFragmentNew fragment) {
        return fragment.audioPosition;
    }

    public static int fromTypeOf(TopicBodyFragmentNew fragment) {
        return fragment.fromType;
    }

    public static NoteDetailHeaderView getHeaderView(TopicBodyFragmentNew fragment) {
        return fragment.headerView;
    }

    public static LoadMoreFooter getLoadMoreFooter(TopicBodyFragmentNew fragment) {
        return fragment.loadMoreFooter;
    }

    public static PopupWindow getMenuPopup(TopicBodyFragmentNew fragment) {
        return fragment.menuPopup;
    }

    public static SwipeRecyclerView getRecyclerView(TopicBodyFragmentNew fragment) {
        return fragment.recyclerView;
    }

    public static TopicReplyAdapterNew getReplyAdapter(TopicBodyFragmentNew fragment) {
        return fragment.replyAdapter;
    }

    public static int getReplyCounter(TopicBodyFragmentNew fragment) {
        return fragment.replyCounter;
    }

    public static TopicReplyOrder getReplyOrder(TopicBodyFragmentNew fragment) {
        return fragment.replyOrder;
    }

    public static Intent getResultIntent(TopicBodyFragmentNew fragment) {
        return fragment.resultIntent;
    }

    public static TopicReply getSelectedReply(TopicBodyFragmentNew fragment) {
        return fragment.selectedReply;
    }

    public static long groupIdValueOf(TopicBodyFragmentNew fragment) {
        // Holds the "replyId" argument, read only for the from types handled in readArguments.
        return fragment.groupIdValue;
    }

    public static EditorJsBridge htmlEditorOf(TopicBodyFragmentNew fragment) {
        return fragment.htmlEditor;
    }

    public static DataLoader.OnCompleteListener loadCompleteListenerOf(TopicBodyFragmentNew fragment) {
        return fragment.loadCompleteListener;
    }

    public static LoaderManager loaderManagerOf(TopicBodyFragmentNew fragment) {
        return fragment.loaderManager;
    }

    public static int pageIndexOf(TopicBodyFragmentNew fragment) {
        return fragment.pageIndex;
    }

    public static int setAudioPosition(TopicBodyFragmentNew fragment, int value) {
        fragment.audioPosition = value;
        return value;
    }

    public static long setLastLoadTime(TopicBodyFragmentNew fragment, long value) {
        fragment.lastLoadTime = value;
        return value;
    }

    public static long setLastRefreshTime(TopicBodyFragmentNew fragment, long value) {
        fragment.lastRefreshTime = value;
        return value;
    }

    public static int setPageIndex(TopicBodyFragmentNew fragment, int value) {
        fragment.pageIndex = value;
        return value;
    }

    public static int setReplyCounter(TopicBodyFragmentNew fragment, int value) {
        fragment.replyCounter = value;
        return value;
    }

    public static int setReplyPage(TopicBodyFragmentNew fragment, int value) {
        fragment.replyPage = value;
        return value;
    }

    public static TopicReply setSelectedReply(TopicBodyFragmentNew fragment, TopicReply value) {
        fragment.selectedReply = value;
        return value;
    }

    public static TopicBody setTopicBody(TopicBodyFragmentNew fragment, TopicBody value) {
        fragment.topicBody = value;
        return value;
    }

    public static TopicBody topicBodyOf(TopicBodyFragmentNew fragment) {
        return fragment.topicBody;
    }

    public static Topic topicOf(TopicBodyFragmentNew fragment) {
        return fragment.topic;
    }

    public static List<TopicReply> topicRepliesOf(TopicBodyFragmentNew fragment) {
        return fragment.topicReplies;
    }

    public static Activity getHostActivity(TopicBodyFragmentNew fragment) {
        return fragment.activity;
    }

    public static NoteDetailWebView getNoteWebView(TopicBodyFragmentNew fragment) {
        return fragment.webView;
    }

    public static NoteDetailHeaderView getNoteHeaderView(TopicBodyFragmentNew fragment) {
        return fragment.headerView;
    }

    public static Handler getMainHandler(TopicBodyFragmentNew fragment) {
        return handlerOf(fragment);
    }

    public static BodyHandler accessLoadHandler(TopicBodyFragmentNew fragment) {
        return fragment.bodyHandler;
    }

    public static Group getGroup4(TopicBodyFragmentNew fragment) {
        return fragment.group;
    }

    public static Group setGroup3(TopicBodyFragmentNew fragment, Group group) {
        return setGroup(fragment, group);
    }

    public static String playingAudioIdOf(TopicBodyFragmentNew fragment) {
        // The cid of the audio whose animation is on in the page, or null once playback stops.
        return fragment.lastPlayingCid;
    }

    public static String setPlayingAudioId(TopicBodyFragmentNew fragment, String cid) {
        fragment.lastPlayingCid = cid;
        return cid;
    }

    public static long replyTimeStampOf(TopicBodyFragmentNew fragment) {
        return fragment.replyCreateTime;
    }

    public static int resultImageWidthOf(TopicBodyFragmentNew fragment) {
        // Returns maxWidth, the image width limit, whatever the name suggests.
        return fragment.maxWidth;
    }

    public static boolean isReplyEditing(TopicBodyFragmentNew fragment) {
        return fragment.isReplying;
    }

    public static boolean setReplyEditing(TopicBodyFragmentNew fragment, boolean value) {
        fragment.isReplying = value;
        return value;
    }

    public static boolean accessReplyEnabled(TopicBodyFragmentNew fragment) {
        return fragment.canReply;
    }

    public static boolean setReplyEnabled(TopicBodyFragmentNew fragment, boolean value) {
        fragment.canReply = value;
        return value;
    }

    public static long accessReplyId(TopicBodyFragmentNew fragment) {
        // Reads targetReplyId; loadReplies passes it to the adapter whenever it is non-zero.
        return fragment.targetReplyId;
    }

    public static TopicReply setSelectedReply2(TopicBodyFragmentNew fragment, TopicReply reply) {
        fragment.selectedReply = reply;
        return reply;
    }

    public static void refreshReplyAdapterStatic(TopicBodyFragmentNew fragment) {
        // A ranged change notification over the whole adapter: items are redrawn in place with no
        // add or remove animations.
        fragment.refreshReplyAdapter();
    }

    public static void accessRefreshReplyAdapter(TopicBodyFragmentNew fragment) {
        fragment.refreshReplyAdapter();
    }

    public static void sortRepliesStatic(TopicBodyFragmentNew fragment) {
        fragment.sortReplies();
    }

    public static void sortRepliesAgain(TopicBodyFragmentNew fragment) {
        fragment.sortReplies();
    }

    public static void accessSortReplies(TopicBodyFragmentNew fragment) {
        fragment.sortReplies();
    }

    public static void updateLoadMoreStatic(TopicBodyFragmentNew fragment) {
        // Shows the end-discussion confirmation dialog; confirming ends in applyCreateTypeTwo.
        fragment.showEndDialog();
    }

    public static void refreshToolbarActionsOf(TopicBodyFragmentNew fragment) {
        fragment.refreshToolbarActions();
    }

    public static void reloadTopicBody(TopicBodyFragmentNew fragment) {
        fragment.reloadTopic();
    }

    public static void reloadBodyOf(TopicBodyFragmentNew fragment) {
        fragment.reloadTopic();
    }

    public static void refreshTopicStatic(TopicBodyFragmentNew fragment) {
        fragment.reloadTopic();
    }

    public static void reloadData(TopicBodyFragmentNew fragment) {
        fragment.reloadTopic();
    }

    public static void loadTopicRepliesOf(TopicBodyFragmentNew fragment) {
        fragment.loadTopicReplies();
    }

    public static void reloadRepliesOf(TopicBodyFragmentNew fragment) {
        fragment.loadTopicReplies();
    }

    public static void reloadReplyListOf(TopicBodyFragmentNew fragment) {
        fragment.loadTopicReplies();
    }

    public static void reloadReplies(TopicBodyFragmentNew fragment) {
        fragment.loadTopicReplies();
    }

    public static void loadMoreReplies(TopicBodyFragmentNew fragment) {
        fragment.loadTopicRepliesByKeyword();
    }

    public static void changeOrder(TopicBodyFragmentNew fragment, int type) {
        callChangeReplyOrder(fragment, type);
    }

    public static void shareTopic(TopicBodyFragmentNew fragment) {
        // Rebuilds the page's head block through shareTopicText; this is what the toolbar share
        // action set up in initActionView calls.
        fragment.shareTopicText();
    }

    public static void refreshDiscussionState(TopicBodyFragmentNew fragment) {
        fragment.refreshToolbarActions();
    }

    public static void loadDiscussionDetailOf(TopicBodyFragmentNew fragment) {
        fragment.loadDiscussionStatus();
    }

    public static List<TopicReply> getHotReplyList(TopicBodyFragmentNew fragment) {
        return fragment.topicReplies;
    }

    public static void loadPageAt(TopicBodyFragmentNew fragment, int type) {
        // Only changes the order code on replyOrder and the adapter; nothing is reloaded or
        // re-sorted here.
        callChangeReplyOrder(fragment, type);
    }

    public static String setNoteContentA(TopicBodyFragmentNew fragment, String key) {
        // Sets the reply paging cursor; ReplyPositionLoaderCallback uses it to start paging just
        // before the reply to locate.
        fragment.lastReplyKey = key;
        return key;
    }

    public static PopupWindow getReplyPopup(TopicBodyFragmentNew fragment) {
        // The most recent attachment, image or text popup, kept so a scroll can dismiss it.
        return fragment.popupWindow;
    }

    public static void callOnReplySent(TopicBodyFragmentNew tbfn) {
        // Recomputes the body-shown and enable flags on the adapter from the size of replyList.
        tbfn.updateReplyViews();
    }

    public static long setLastReadTime(TopicBodyFragmentNew tbfn, long time) {
        tbfn.lastReadTime = time;
        return time;
    }

    public static void callUpdateUserFollow(TopicBodyFragmentNew tbfn, String uid, boolean remove) {
        tbfn.openValidateFriend(uid, remove);
    }

    /**
     * Arguments must be set this way: onAttach reads them, and onCreateView closes the screen when
     * they are missing.
     */
    public static TopicBodyFragmentNew newInstance(Bundle args) {
        TopicBodyFragmentNew body = new TopicBodyFragmentNew();
        body.setArguments(args);
        return body;
    }

    public static TopicReplyEditorFragment replyEditorFragmentOf(TopicBodyFragmentNew tbfn) {
        return tbfn.replyEditorFragment;
    }

    public static void callRefreshReplyList(TopicBodyFragmentNew tbfn) {
        tbfn.refreshReplyAdapter();
    }

    public static void callOnReplyClick(TopicBodyFragmentNew tbfn, TopicReply reply, int position) {
        tbfn.setReplyTarget(reply, position);
    }

    public static TopicReplyAdapterNew replyAdapterOf(TopicBodyFragmentNew tbfn) {
        return tbfn.replyAdapter;
    }

    public static int scrollOffsetOf(TopicBodyFragmentNew tbfn) {
        return tbfn.scrollOffset;
    }

    public static void callChangeReplyOrder(TopicBodyFragmentNew tbfn, int type) {
        tbfn.setReplyOrder(type);
    }

    public static boolean isLoadingMoreOf(TopicBodyFragmentNew tbfn) {
        return tbfn.isLoadingMore;
    }

    public static TopicReplyOrder replyOrderOf(TopicBodyFragmentNew tbfn) {
        return tbfn.replyOrder;
    }

    public static TopicReply editingReplyOf(TopicBodyFragmentNew tbfn) {
        return tbfn.editingReply;
    }

    public static boolean setLoadingMore(TopicBodyFragmentNew tbfn, boolean loadingMore) {
        tbfn.isLoadingMore = loadingMore;
        return loadingMore;
    }

    public static Intent resultIntentOf(TopicBodyFragmentNew tbfn) {
        return tbfn.resultIntent;
    }

    public static TopicReply setEditingReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        tbfn.editingReply = reply;
        return reply;
    }

    public static boolean callCanManageTopic(TopicBodyFragmentNew tbfn) {
        // Reports canEdit, which the shown code never sets, so the result is false unless other
        // code assigns it.
        return tbfn.isEditAllowed();
    }

    public static boolean setFoldersChanged(TopicBodyFragmentNew tbfn, boolean changed) {
        tbfn.foldersChanged = changed;
        return changed;
    }

    public static TopicReply callFindParentReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        // Looks the reply up by id in replyList and returns the stored instance, or null.
        return tbfn.findReplyById(reply);
    }

    public static void callDeleteTopic(TopicBodyFragmentNew tbfn) {
        tbfn.showDeleteDialog();
    }

    public static void callUpdateBottomBar(TopicBodyFragmentNew tbfn) {
        tbfn.refreshToolbarActions();
    }

    public static TopicReply callFindReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        // Same lookup by id, but in filteredReplies (pinned replies).
        return tbfn.findFilteredReply(reply);
    }

    public static PopupWindow sortPopupOf(TopicBodyFragmentNew tbfn) {
        return tbfn.sortPopup;
    }

    public static void callLoadReplies(TopicBodyFragmentNew tbfn) {
        tbfn.loadTopicReplies();
    }

    public static void callDeleteReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        // A null reason leaves the "reason" option out of the delete request.
        tbfn.deleteReply(reply, null);
    }

    public static PopupWindow setSortPopup(TopicBodyFragmentNew tbfn, PopupWindow window) {
        tbfn.sortPopup = window;
        return window;
    }

    public static void callShowReplyEditor(TopicBodyFragmentNew tbfn) {
        // A null parent and position -1 open the editor for a top-level reply without scrolling
        // the list.
        tbfn.startReply(null);
    }

    public static int decrementAllCount(TopicBodyFragmentNew tbfn) {
        // Post-decrement: returns the count before it was lowered; for example with allCount 6 it
        // returns 6 and leaves 5.
        return tbfn.allCount--;
    }

    public static void callReloadTopic(TopicBodyFragmentNew tbfn) {
        tbfn.reloadTopic();
    }

    public static void callLoadRewardInfo(TopicBodyFragmentNew tbfn) {
        // Only makes sure the reward header object exists; nothing is loaded here.
        tbfn.ensureRewardHeader();
    }

    public static void callScrollToPosition(TopicBodyFragmentNew tbfn, int position) {
        tbfn.scrollToReplyPosition(position);
    }

    public static PopupWindow menuPopupOf(TopicBodyFragmentNew tbfn) {
        return tbfn.menuPopup;
    }

    public static Handler handlerOf(TopicBodyFragmentNew tbfn) {
        return tbfn.handler;
    }

    public static PopupWindow setMenuPopup(TopicBodyFragmentNew tbfn, PopupWindow window) {
        tbfn.menuPopup = window;
        return window;
    }

    public static void callLoadTopicDetail(TopicBodyFragmentNew tbfn) {
        tbfn.loadTopicDetail(tbfn.topic);
    }

    public static long setLastClickTime(TopicBodyFragmentNew tbfn, long time) {
        tbfn.lastClickTime = time;
        return time;
    }

    public static void callOnTopicStatusLoaded(TopicBodyFragmentNew tbfn, Result result) {
        // Routes a status-loader result to handleSaveResult, which closes the screen on success.
        tbfn.handleSaveResult(result);
    }

    public static Group groupOf(TopicBodyFragmentNew tbfn) {
        return tbfn.group;
    }

    public static void callOnReplyStatusLoaded(TopicBodyFragmentNew tbfn, Result result) {
        // Routes a result to applyCreateTypeTwo, which switches the toolbar to the restart action
        // on success.
        tbfn.applyCreateTypeTwo(result);
    }

    public static void callLoadGroupInfo(TopicBodyFragmentNew tbfn) {
        // Requires group to be set, because its id and bbsid are read before the request starts.
        tbfn.loadGroup(tbfn.group.getId(), tbfn.group.getBbsid());
    }

    public static boolean isMenuShownOf(TopicBodyFragmentNew tbfn) {
        return tbfn.isMenuShown;
    }

    public static Group setGroup(TopicBodyFragmentNew tbfn, Group group) {
        tbfn.group = group;
        return group;
    }

    public static int setHeaderHeight(TopicBodyFragmentNew tbfn, int height) {
        tbfn.headerHeight = height;
        return height;
    }

    public static LoadMoreFooter loadMoreFooterOf(TopicBodyFragmentNew tbfn) {
        return tbfn.loadMoreFooter;
    }

    public static ScreenCastController screenCastControllerOf(TopicBodyFragmentNew tbfn) {
        return tbfn.screenCastController;
    }

    public static void callLoadTopicRepliesByKeyword(TopicBodyFragmentNew tbfn) {
        tbfn.loadTopicRepliesByKeyword();
    }

    public static void callUpdateTopicContent(TopicBodyFragmentNew tbfn, Topic topic) {
        // Starts loader 65286 for the topic; the result goes to handleSaveResult.
        tbfn.loadTopic(topic);
    }

    public static SwipeRecyclerView recyclerViewOf(TopicBodyFragmentNew tbfn) {
        return tbfn.recyclerView;
    }

    public static void callUpdateTopicHeader(TopicBodyFragmentNew tbfn, Topic topic) {
        // The topic argument is not used; bindGroupHeader reads the fragment's own topic.
        tbfn.bindGroupHeader();
    }

    public static CToolbar toolbarOf(TopicBodyFragmentNew tbfn) {
        return tbfn.toolbar;
    }

    public static void callUpdateTopicActions(TopicBodyFragmentNew tbfn, Topic topic) {
        // The topic argument is not used; the toolbar is rebuilt from topicBody and group.
        tbfn.refreshToolbarActions();
    }

    public static String setKeyword(TopicBodyFragmentNew tbfn, String keyword) {
        tbfn.keyword = keyword;
        return keyword;
    }

    public static void callReportTopic(TopicBodyFragmentNew tbfn, String reason) {
        // Requires topicBody, whose id is sent as the report source.
        tbfn.openReport(reason, tbfn.topicBody.getId());
    }

    public static List filteredRepliesOf(TopicBodyFragmentNew tbfn) {
        return tbfn.filteredReplies;
    }

    public static NoteDetailWebView webViewOf(TopicBodyFragmentNew tbfn) {
        return tbfn.webView;
    }

    public static int lastTopIndexOf(TopicBodyFragmentNew tbfn) {
        return tbfn.lastTopIndex;
    }

    public static void callOnAttachmentMenuClick(TopicBodyFragmentNew tbfn, String menu, Attachment attachment) {
        tbfn.onAttachmentMenuClick(menu, attachment);
    }

    public static int setLastTopIndex(TopicBodyFragmentNew tbfn, int index) {
        tbfn.lastTopIndex = index;
        return index;
    }

    public static void callHideAttachmentMenu(TopicBodyFragmentNew tbfn) {
        // Delegates to hideKeyboard, whose body in this class is empty.
        tbfn.hideKeyboard();
    }

    public static int incrementLastTopIndex(TopicBodyFragmentNew tbfn) {
        // Post-increment: with lastTopIndex 3 it returns 3 and leaves 4 in the field.
        return tbfn.lastTopIndex++;
    }

    public static NoteDetailHeaderView headerViewOf(TopicBodyFragmentNew tbfn) {
        return tbfn.headerView;
    }

    public static int decrementLastTopIndex(TopicBodyFragmentNew tbfn) {
        return tbfn.lastTopIndex--;
    }

    public static void callUpdateReplyCount(TopicBodyFragmentNew tbfn) {
        tbfn.updateReplyViews();
    }

    public static void callAddReplies(TopicBodyFragmentNew tbfn, List list) {
        // Despite the name, the list is laid out as attachment views over the web view and the
        // page's content observation is started.
        tbfn.appendReplies(list);
    }

    public static boolean setReplying(TopicBodyFragmentNew tbfn, boolean replying) {
        tbfn.isReplying = replying;
        return replying;
    }

    public static View hintViewOf(TopicBodyFragmentNew tbfn) {
        // Returns the reply input text view (etInput), the same view whose hint setBrowseModePanel
        // changes.
        return tbfn.etInput;
    }
    /**
     * Dimmed overlay behind the reply editor: shown by showReplyEditor, hidden by
     * onReplyCompleted, and a tap on it sends back to the editor.
     */
    public View contentView;
    /**
     * Filled from the "replyId" argument; ReplyPositionLoaderCallback derives the paging cursor
     * from it, and it is reported back when the reply turns out to be deleted.
     */
    public long groupIdValue;
    /**
     * Cleared after the first successful reply page, which then sets the toolbar title once from
     * the group name.
     */
    public boolean firstLoad = true;
    public int replyPageIndex;
    public long lastLoadTime;
    /**
     * Returned by getLaunchIntent; this class never adds extras to it.
     */
    public Intent deleteIntent = new Intent();
    /**
     * Filled by observeClazzOfGroup and passed to the reply editor as "clazzId" when non-empty.
     */
    public String clazzId;
    public TextView tipTextView;
    /**
     * Set by notifyOpenWordCloud and consumed by syncCastScreen after the word-cloud page returns,
     * so the cast command is sent only once per opening.
     */
    public boolean castScreenPending = false;

    public Intent getLaunchIntent() {
        return deleteIntent;
    }

    /**
     * Called with the attachment views observed from the page: they replace the current overlays,
     * and content observation is restarted so later DOM changes lay them out again.
     */
    private void appendReplies(List currentLevel) {
        layoutAttachmentViews(currentLevel);
        attDomHelper.startContentObserving();
    }

    private void onGroupLoaded(Resource2<TData<Group>> response) {
        // Any failed, empty or non-1 result leaves group unchanged.
        if (!response.isSuccess() || response.data == null || response.data.getResult() != 1) {
            return;
        }
        Group group1 = response.data.getData();
        if (group1 == null) {
            return;
        }
        // The hint is refreshed only when the input view already exists and has a hint to carry
        // over.
        if (etInput == null || etInput.getHint() == null) {
            return;
        }
        LogFacade.getInstance().i("TopicBodyFragmentNew", "loadGroup 2args group success");
        group = group1;
        // An empty hint falls back to the topic_review string, so the browse-mode rules are
        // applied to a real placeholder.
        String hint = !StringUtils3.isEmpty(etInput.getHint().toString()) ? etInput.getHint().toString() : getString(R.string.topic_review);
        setBrowseModePanel(hint);
    }

    /**
     * Sorts both reply lists in place without notifying the adapter; callers refresh the view
     * afterwards.
     */
    public final void sortReplies() {
        if (replies == null) {
            return;
        }

        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply arg0, TopicReply arg1) {
                //置顶优先
                if (arg0.getTop() == arg1.getTop()) {
                    // Order 0 puts older replies first; for example create times 100 and 200 sort
                    // as 100, 200.
                    if (TopicBodyFragmentNew.getReplyOrder(TopicBodyFragmentNew.this).getOrders() == 0) {
                        return arg0.getCreate_time() >= arg1.getCreate_time() ? 1 : -1;
                    } else if (TopicBodyFragmentNew.getReplyOrder(TopicBodyFragmentNew.this).getOrders() == 2) {
                        if (arg0.getPraiseCount() == arg1.getPraiseCount()) {
                            return arg0.getCreate_time() >= arg1.getCreate_time() ? 1 : -1;
                        }
                        return arg0.getPraiseCount() <= arg1.getPraiseCount() ? 1 : -1;
                    }
                    // Any other order, such as 1, puts newer replies first.
                    return arg0.getCreate_time() < arg1.getCreate_time() ? 1 : -1;
                }
                // When pin values differ, the higher one goes first, so a reply with top 1 stays
                // ahead of one with top 0 in every order.
                return arg0.getTop() <= arg1.getTop() ? 1 : -1;
            }
        };
        // Both lists are sorted with the same comparator so pinned and normal replies follow the
        // same order inside their own group.
        Collections.sort(filteredReplies, comparator);
        Collections.sort(replies, comparator);
    }

    public Topic getTopic() {
        return topic;
    }

    public final void syncCastScreen() {
        // Reads topicBody before any check, so this needs a loaded body.
        String mediaUrl = ApiUrls.getWordCloudUrl(topicBody.getId());
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // The command goes out only when the word cloud was opened from this screen and casting is
        // still on.
        if (castScreenPending && manager.getStatus() == 1) {
            manager.sendCommandWithUrl(2, mediaUrl);
            castScreenPending = false;
        }
    }

    public void dialPhone(String phone) {
        // ACTION_DIAL only fills in the dialer; no call is placed without the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK keeps the dialer launch valid even when the context is not an activity task
        // root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Triggered by a JsUiEvent: asks the page for all of its data and uses the fifth tag as the
     * note content to save to a notebook.
     */
    public final void bindNoteListener() {
        if (topic != null && htmlEditor != null) {
            htmlEditor.getAllData(new IdentifiedBase() {
                @Override
                public boolean isCancelable() {
                    return true;
                }

                @Override
                public void setTags(String... t) {
                    // The page answers asynchronously, so a destroyed activity stops the flow
                    // here.
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    // Fewer than five tags means there is no content at index 4 and nothing
                    // happens.
                    if (t != null && t.length > 4) {
                        final String noteContent = t[4];
                        // The page callback may not run on the main thread, so the image lookup
                        // that ends in starting an activity is posted to the main handler.
                        TopicBodyFragmentNew.getMainHandler(TopicBodyFragmentNew.this).post(new Runnable() {
                            @Override
                            public void run() {
                                loadImagesFromHtml(noteContent);
                            }
                        });
                    }
                }

                @Override
                public void process(String arg0) {

                }
            });
        }
    }

    /**
     * Decides whether the load-more footer stays visible once paging has ended.
     */
    public final void updateLoadMoreState() {
        if (replies.size() > 0) {
            if (!loadMoreFooter.hasMore()) {
                // The 200 ms delay lets the recycler lay out the new items before checking whether
                // it can scroll at all.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The footer stays only when the list scrolls in either direction; a list
                        // that fits on screen hides it.
                        if (TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).canScrollVertically(-1)
                                || TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).canScrollVertically(1)) {
                            TopicBodyFragmentNew.getLoadMoreFooter(TopicBodyFragmentNew.this).showFootView();
                        } else {
                            TopicBodyFragmentNew.getLoadMoreFooter(TopicBodyFragmentNew.this).hideFootView();
                        }

                    }
                }, 200);
            }

        } else {
            // With no replies the footer is hidden at once.
            loadMoreFooter.hideFootView();
        }
    }

    /**
     * Needs both topic and topicBody: ids come from the topic and the read count from the body.
     */
    public final void openTopicReader() {
        Intent intent = new Intent(activity, TopicReaderFragment.class);
        intent.putExtra("topicId", topic.getId() + "");
        intent.putExtra("uuid", topic.getUuid() + "");
        intent.putExtra("readCount", topicBody.getReadPersonCount());
        FragmentIntents.startFragmentActivity(activity, intent);
    }

    @Override
    public void previewImages(final List<String> images, int index) {
        // No download flags are passed, so configurePreview leaves the download setting of each
        // image untouched.
        previewImages(index, images, null);
    }

    @Override
    public boolean canAddDaiban() {
        return true;
    }

    @Override
    public void hideKeyboard() {
    }

    public TopicReply parentReply;
    public TopicReply selectedReply;


    /**
     * Opens the reply editor as a child fragment over the list; inputType chooses the starting
     * panel (the click handler uses 0 for text, 1 for images and 3 for smilies), and a
     * non-negative position scrolls the list to the reply being answered.
     */
    public final void showReplyEditor(int inputType, boolean replyBody, int position) {
        GroupTrackEvents.trackOpenGroup(5);
        final Bundle args = new Bundle();
        args.putBoolean("replyBody", replyBody);
        args.putParcelable("topic", topic);
        args.putParcelable("parentReply", parentReply);
        args.putParcelable("editReply", editingReply);
        args.putParcelable("group", group);
        // The ask-info and class id arguments are only added when present, so the editor sees them
        // as absent otherwise.
        if (iaskInfo != null) {
            args.putParcelable("iaskInfo", iaskInfo);
        }
        if (!StringUtils3.isEmpty(clazzId)) {
            args.putString("clazzId", clazzId);
        }
        args.putInt("resultImageWidth", imageMaxHeight);
        args.putInt("inputType", inputType);
        args.putInt("canChooseOriginalImg", 1);
        args.putBoolean("isAnonymousOpen", anonymousOpen);
        args.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        // The args built above only reach a newly created editor; while replyEditorFragment is
        // non-null (onReplyCompleted clears it) the existing instance is shown again as it is.
        if (replyEditorFragment == null) {
            replyEditorFragment = TopicReplyEditorFragment.newInstance(args);
        }
        contentView.setVisibility(View.VISIBLE);
        // In protection mode the status bar is blended with the protection level; otherwise a
        // plain style is applied for the editor.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);
        // commitAllowingStateLoss avoids an exception when this runs after the host has saved its
        // state.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        // The bottom bar is hidden while the editor covers the screen; onReplyCompleted shows it
        // again.
        bottomBar.setVisibility(View.GONE);

        if (position >= 0) {
            // The 530 ms delay gives the editor and keyboard time to open before scrolling, and
            // the fragment is checked again because it may be gone by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || isDetached()) return;
                    if (topicBody.getIsRtf() == 1) {
                        //富文本编辑的帖子有头部标题视图
                        TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).scrollToPosition(position + 1);
                    } else {
                        TopicBodyFragmentNew.getRecyclerView(TopicBodyFragmentNew.this).scrollToPosition(position);
                    }
                }
            }, 530);
        }
    }

    public final void refreshReplyAdapter() {
        if (replyAdapter != null) {
            // Redraws every item without changing the structure, which the zero-duration animator
            // set in initRecyclerView keeps from flickering.
            replyAdapter.notifyItemRangeChanged(0, replyAdapter.getItemCount());
        }
    }

    /**
     * Builds the resource saved or shared for this topic: the topic fields are stored in a
     * ResTopic and serialized as the resource content.
     */
    public final Resource buildShareResource(Group group, TopicBody body) {
        ResTopic topic = new ResTopic();
        topic.setCircleId(group.getId());
        topic.setBbsid(group.getBbsid());
        topic.setCircleName(group.getName());
        topic.setId(body.getId() + "");
        topic.setUuid(body.getUuid());
        List<TopicImage> imgs = body.getImg_data();
        List<String> imgList = new ArrayList<>();
        if (imgs != null) {
            for (TopicImage img : imgs) {
                imgList.add(img.getLitimg());
            }
        }
        // Only the first five thumbnails are kept; for example 7 images give 5 and 3 images give
        // 3.
        if (!imgList.isEmpty() && imgList.size() > 5)

        {
            topic.setImgs(imgList.subList(0, 5));
        } else {
            topic.setImgs(imgList);
        }
        String title = body.getTitle();
        // The title falls back to a shortened text body, then to the unnamed-topic string when
        // both are blank.
        if (StringUtils3.isBlank(title)) {
            title = ForwardHeader.truncateTitle(body.getText_content());
        }
        title = StringUtils3.isBlank(title) ? getString(R.string.create_topic_unnamed) : title;
        topic.setTitle(title);
        topic.setShareUrl(body.getShareUrl());
        topic.setCreaterId(body.getCreaterId() + "");
        topic.setCreaterName(body.getCreaterName());

        Resource resource = new Resource();
        resource.setKey(body.getId() + "");
        // A fixed category id marks the resource as a topic.
        resource.setCataid("100000020");
        resource.setContent(GsonHolder.gson().toJson(topic));
        return resource;
    }

    /**
     * This is the listener TopicDataLoaderCallbacks attaches to each DataLoader, so both status
     * loaders parse their result here on the loader thread.
     */
    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == 65287
                    || id == 65286) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Handles the release and status loaders: status 1 closes the screen and returns the topic to
     * the caller, and the server message is shown either way.
     */
    public final void handleSaveResult(Result body) {
        if (body.getStatus() == 1) {
            // A detached fragment stops here on success so getActivity() is not used without a
            // host; the toast is skipped in that case.
            if (!isAdded()) {
                return;
            }
            postTopicCheckListEvents();
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putParcelable("topic", topic);
            intent.putExtras(b);
            // The caller receives the topic as RESULT_OK data before the activity finishes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        CxToast.makeText(activity, body.getMessage()).show();
    }

    /**
     * Sends the word-cloud URL to the cast screen, marks the command as pending and opens the
     * word-cloud page; syncCastScreen completes the step when that page returns.
     */
    public final void notifyOpenWordCloud(boolean isOnScreen) {
        if (topicBody == null) {
            LogFacade.getInstance().logger().w("TopicBodyFragmentNew", "notifyOpenWordCloudWeb mTopicBody isEmpty");
            return;
        }
        String showUrl = ApiUrls.getWordCloudUrl(topicBody.getId());
        ClassCastScreenManager.getInstance().sendJsonData(showUrl, 2);
        castScreenPending = true;
        openWordCloudWeb();
    }

    /**
     * Copies the loaded body into the shared Topic so lists and result intents that hold the Topic
     * see current counts, flags and content.
     */
    public final void copyBodyToTopic(TopicBody topicBody, Topic topic) {
        /*************************************************************
         *  复制topicBody到topic
         *************************************************************/
        topic.setTopicBody(topicBody);
        topic.setChoice(topicBody.getChoice());
        topic.setContent(topicBody.getText_content());
        topic.setContent_imgs(topicBody.getImg_data());
        topic.setCreaterId(topicBody.getCreaterId());
        topic.setCreaterName(topicBody.getCreaterName());
        topic.setCreate_time(topicBody.getCreate_time());
        topic.setId(topicBody.getId());
        topic.setIsPraise(topicBody.getIsPraise());
        topic.setPhoto(topicBody.getPhoto());
        topic.setPraise_count(topicBody.getPraise_count());
        topic.setReply_count(topicBody.getReply_count());
        topic.setTitle(topicBody.getTitle());
        topic.setTop(topicBody.getTop());
        topic.setCreaterFacility(topicBody.getCreaterFacility());
        topic.setIsRepost(topicBody.getIsRepost());
        topic.setType(topicBody.getType());
        topic.setAttachment(topicBody.getAttachment());
        topic.setReadPersonCount(topicBody.getReadPersonCount());
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setUserAuth(topicBody.getUserAuth());
        topic.setScore(topicBody.getScore());
        topic.setUuid(topicBody.getUuid());
        topic.setQuoteInfo(topicBody.getQuoteInfo());
        // Labels are copied only when the body has some, so the topic keeps its existing labels
        // otherwise.
        copyTopicLabels(topicBody, topic);
        topic.setMyReplysCount(topicBody.getMyReplysCount());
    }
    public String lastPlayingCid;
    public int pendingReplyCount;
    public int replyPage;
    /**
     * Holds the "replyOrder" argument from readArguments.
     */
    public int pageIndex2;
    public View loadingView;
    /**
     * The fragment arguments cached in onAttach; onCreateView treats null as a failed open and
     * leaves the screen.
     */
    public Bundle arguments;
    public String circleId;
    /**
     * Discussion state reported by the server; refreshToolbarActions shows the end action for 1
     * and the restart action for 2 to group managers.
     */
    public int createTopicType;
    /**
     * Holds the "from" argument and is checked by most of the page-type branches.
     */
    public int pageIndex3;
    /**
     * Index of the reply to scroll to after posting; -1 means no scroll.
     */
    public int lastReplyCount;
    /**
     * Host activity captured in onAttach; it is used for intents, toasts and back navigation
     * across the class.
     */
    public Activity activity11;
    /**
     * Set after an edit returns a topic; buildResultIntent and isReload report it to the caller.
     */
    public boolean hasLoaded = false;
    public boolean hasReplyId = false;

    /**
     * Applied when a discussion is ended: on success the state becomes 2, a LiveEvent carries it
     * to listeners, and the toolbar switches to the restart action.
     */
    public final void applyCreateTypeTwo(Result data) {
        if (data.getStatus() == 1) {
            createTopicType = 2;
            EventBus.getDefault().post(new LiveEvent(createTopicType));
            refreshToolbarActions();
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    /**
     * Posts one targeted refresh for the check list with this topic and one untargeted refresh;
     * this fragment also subscribes to RefreshEvent2, so loadTopicListData reloads this screen
     * too.
     */
    public final void postTopicCheckListEvents() {
        EventBus.getDefault().post(new RefreshEvent2(topic, "Topic_check_list"));
        EventBus.getDefault().post(new RefreshEvent2());
    }

    /**
     * Entry point after a body is available: posts an open event and then renders the body through
     * the preloaded web page.
     */
    public final void showTopicBody() {
        EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
        // Before the first render the web client is installed with showOnLoad false, so
        // onPageFinished only calls reloadTopic.
        if (!isDataLoaded) {
            setupWebViewClient(false);
        }
        // Load the preloaded page first; the UI is refreshed once it is ready
        if (!headerView.getPreloadWebView().isPreloaded()) {
            headerView.getPreloadWebView().loadTemplate();
        } else {
            isDataLoaded = true;
            refreshTopicUi();
        }
    }

    @Override
    public void clearContent() {}

    /**
     * Applied when a discussion is restarted: on success the state becomes 1 and the toolbar shows
     * the end action again.
     */
    public final void applyCreateTypeOne(Result data) {
        if (data.getStatus() == 1) {
            createTopicType = 1;
            EventBus.getDefault().post(new LiveEvent(createTopicType));
            refreshToolbarActions();
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    /**
     * Shows the cast controller while casting is on and tells the cast screen which topic unit is
     * open; onDestroy later sends the same unit with flag 0.
     */
    public final void updateScreenCastState() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        int castState = manager.getStatus();
        if (castState == 1) {
            screenCastController.setVisibility(View.VISIBLE);
            TopicBody body = topicBody;
            if (body != null) {
                // The body must be present to send its uuid and id, so without one the controller
                // shows but no unit is sent.
                manager.sendTopicUnit(body.getUuid(), topicBody.getId(), 1);
                setupScreenCast(topicBody.getUuid(), topicBody.getId());
            }
            // The keyboard observer hides the controller while typing so it does not cover the
            // input.
            KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
        } else {
            screenCastController.setVisibility(View.GONE);
        }
        // Reply polling only starts for discussion topics while casting; beginRunning ignores
        // repeated starts.
        if (isTopicDiscuss() && castState == 1) {
            bodyHandler.beginRunning();
        }
    }

    /**
     * Opens the notebook picker with a copy of the topic whose content is replaced by the page's
     * note HTML, so the displayed topic keeps its own content.
     */
    public final void openNoteBookSelector(String noteContent) {
        Intent intent = new Intent(activity11, NoteBookSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSave", true);
        Topic copy = ObjectSerializer.deepCopy(topic);
        copy.setContent(noteContent);
        Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(copy);
        // No attachment can be built for this topic, so the picker is not opened.
        if (attachment == null) {
            return;
        }
        // The topic copy is handed over through a DataHolder bound to the activity's lifecycle and
        // cleared automatically; the cast requires activity11 to be a LifecycleOwner.
        bundle.putString("_data_holder_id_sel_person",
                DataHolder.create((LifecycleOwner) activity11, Topic.class).setValue(copy).setAutoClear(true).getHolderId());
        bundle.putParcelable("attachment", attachment);
        bundle.putInt(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_TYPE_TOPIC);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65289);
    }

    public final int getReplyCount() {
        TopicReplyAdapterNew tran = replyAdapter;
        // Returns -1 while the adapter does not exist, which callers can tell apart from an empty
        // list (0).
        return tran == null ? -1 : tran.getItemCount();
    }

    /**
     * Creates a schedule entry from the text selected in the page, with the topic attachment
     * serialized as JSON; no selection, no editor or no topic does nothing.
     */
    public final void shareTopicToOa(Topic topic) {
        if (topic == null) {
            return;
        }
        EditorJsBridge editor = htmlEditor;
        if (editor == null) {
            return;
        }
        editor.getRangeText(new IdentifiedBase() {
            @Override
            public void process(String result) {
                if (StringUtils3.isBlank(result)) {
                    return;
                }
                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                String json = new Gson().toJson(attachment);
                ScheduleHelper.createSchedule(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), 1,
                        result, json);
            }
        });
    }

    /**
     * Sends the head-info JSON, built with empty content, to the page, which redraws the title
     * block; nothing is sent when the JSON is empty.
     */
    public final void shareTopicText() {
        String head = buildHeadInfoJson(topicBody, "");
        if (!StringUtils3.isEmpty(head)) {
            htmlEditor.setNoteHtml2(head);
        }
    }

    @Override
    public void insertLink(int time, String cid, String attachmentStr) {}

    /**
     * EventBus registration must come before initView so events posted during the first load are
     * received; onDestroy unregisters it.
     */
    public final void setupTopicDetailView(View topicDetailView) {
        EventBus.getDefault().register(this);
        initView(topicDetailView);
    }

    /**
     * Opens the user's profile; when the screen was opened from a class chat, the class data is
     * forwarded so the profile knows its source.
     */
    public void openChatWithUser(String userId, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, userId);
        ChatCourseInfo parcelable = (ChatCourseInfo) getArguments().getParcelable("clazzData");
        if (parcelable != null) {
            intent.putExtra(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_CLASS);
            intent.putExtra("clazzData", parcelable);
        }
        startActivityForResult(intent, 65281);
    }

    /**
     * Copies the loaded body into the topic, refreshes the cast state and reply counter, then
     * renders the body and loads the remaining parts.
     */
    public final void refreshTopicUi() {
        TopicBody body = topicBody;
        if (body == null) {
            LogFacade.getInstance().getLogger()
                    .w("TopicBodyFragmentNew", "updataTopicUiByTopicData mTopicBody isEmpty");
            return;
        }
        copyBodyToTopic(body, topic);
        updateScreenCastState();
        // Cached reply count from the topic; onReplyCompleted increments it locally after a new
        // top-level post.
        pendingReplyCount = TopicManager.getReplyCount(topic);
        int fromType = pageIndex3;
        // These page types hide the loading overlay at once because their follow-up loads are
        // skipped below.
        if (fromType == 18 || fromType == 19 || isFromCheckList()) {
            loadingView.setVisibility(View.GONE);
        }
        if (!isBackPressed) {
            // Wait until the body has been loaded before filling in the rest
            loadTopicBody(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The render callback can arrive off the main thread, so the follow-up loads
                    // are posted to the main handler.
                    TopicBodyFragmentNew.getMainHandler(TopicBodyFragmentNew.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (TopicBodyFragmentNew.pageIndexOf(TopicBodyFragmentNew.this) != 18
                                    && TopicBodyFragmentNew.pageIndexOf(TopicBodyFragmentNew.this) != 19
                                    && !TopicBodyFragmentNew.this.isFromCheckList()) {
                                // Discussion status, toolbar actions and replies are loaded only
                                // after the body has rendered, in that order.
                                TopicBodyFragmentNew.loadDiscussionDetailOf(TopicBodyFragmentNew.this);
                                TopicBodyFragmentNew.refreshToolbarActionsOf(TopicBodyFragmentNew.this);
                                TopicBodyFragmentNew.loadTopicRepliesOf(TopicBodyFragmentNew.this);
                            }
                            // The instrumentation pre and post calls wrap the runnable body so its
                            // timing is recorded.
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            });
        } else {
            // After a back press the body is already on screen, so only the status, actions and
            // replies are reloaded.
            int currentFromType = pageIndex3;
            if (currentFromType != 18 && currentFromType != 19 && !isFromCheckList()) {
                loadDiscussionStatus();
                refreshToolbarActions();
                loadTopicReplies();
            }
        }
    }

    @Override
    public void onQueryChanged(String keyword) {
        // An empty query is ignored, so clearing the search text does not reload the list.
        if (!TextUtils.isEmpty(keyword)) {
            applySearchKeyword(keyword);
        }
    }

    public final void setupReplyAdapter() {
        // The assignment inside the call creates the adapter first and then attaches the reply
        // listener to it.
        setReplyAdapterListener(replyAdapter = new TopicReplyAdapterNew(parcelableList));
        replyAdapter.setFrom(pageIndex3);
        replyAdapter.setClassInfo(lastPlayingCid);
        replyAdapter.setIaskInfo(iaskInfo);
        replyAdapter.setGroupInfo(group);
        replyAdapter.setTopicBodyListener(new GroupViewCallback() {
            @Override
            public void onRefresh() {
                // Page type 14 keeps its paging position on refresh; other types restart at page
                // 0.
                if (TopicBodyFragmentNew.pageIndexOf(TopicBodyFragmentNew.this) != 14) {
                    TopicBodyFragmentNew.setReplyPage(TopicBodyFragmentNew.this, 0);
                }
                TopicBodyFragmentNew.reloadReplyListOf(TopicBodyFragmentNew.this);
                // 8 is View.GONE, so the extra row is hidden while replies reload.
                TopicBodyFragmentNew.getReplyAdapter(TopicBodyFragmentNew.this).setExtraVisibility(8);
            }

            @Override
            public void onClose() {
                TopicBodyFragmentNew.reloadData(TopicBodyFragmentNew.this);
            }

            @Override
            public void onShow() {}

            @Override
            public void onItemSelected(int order) {
                // Messages (fromType 3, 6 or 10) reload the whole topic; other pages reload only
                // the replies.
                if (TopicBodyFragmentNew.this.isAdded()) {
                    if (TopicBodyFragmentNew.this.isFromMessage()) {
                        TopicBodyFragmentNew.reloadBodyOf(TopicBodyFragmentNew.this);
                    } else {
                        TopicBodyFragmentNew.reloadRepliesOf(TopicBodyFragmentNew.this);
                    }
                }
            }
        });
    }

    /**
     * Opens the word-cloud page for this topic with request code 65449, so syncCastScreen runs
     * when it returns.
     */
    public final void openWordCloudWeb() {
        TopicBody body = topicBody;
        if (body == null) {
            LogFacade.getInstance().getLogger().w("TopicBodyFragmentNew", "openWordCloudWeb mTopicBody isEmpty");
            return;
        }
        String url = ApiUrls.getWordCloudUrl(body.getId());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(activity11, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65449);
    }

    /**
     * Converts body labels into topic labels, skipping null entries; with no label left the
     * topic's labels stay as they were.
     */
    public final void copyTopicLabels(TopicBody pTopicBody, Topic pTopic) {
        if (pTopicBody != null) {
            List<TopicTagsBodyInfo> label = pTopicBody.getLabel();
            if (pTopic != null && label != null && !label.isEmpty()) {
                List<TopicTagsInfo> list = new ArrayList<>();
                if (!list.isEmpty()) {
                    list.clear();
                }
                for (int index = 0; index < label.size(); index++) {
                    TopicTagsBodyInfo info = label.get(index);
                    if (info != null) {
                        TopicTagsInfo tagInfo = new TopicTagsInfo();
                        tagInfo.setName(info.getName());
                        tagInfo.setUuid(info.getUuid());
                        list.add(tagInfo);
                    }
                }
                if (!list.isEmpty()) {
                    pTopic.setLabel(list);
                }
            }
        }
    }

    /**
     * Rebuilds every native attachment view over the web view from the DOM rects the page
     * reported; the web view is an AbsoluteLayout, so each rect maps to x, y, width and height.
     */
    public final void layoutAttachmentViews(List<AttDomView> attDomViewList) {
        ViewGroup group = webView;
        if (group != null) {
            // Old overlays and the page state's video list are cleared first so removed
            // attachments do not linger.
            group.removeAllViews();
            attDomHelper.getPageState().clearViews();
            for (AttDomView view : attDomViewList) {
                // Video views get the cast-or-play listener and are registered so their playback
                // can follow the header's scroll offset.
                if (view.getAttachmentView() instanceof AttVideoDomView) {
                    ((AttVideoDomView) view.getAttachmentView()).setVideoListener(videoDomListener);
                    attDomHelper.getPageState().addView(view);
                }
                AttDOMRect domBounds = view.getAttachmentDom().getDomBounds();
                view.setOnAttLongClickListener(attDomClickListener);
                // For example a rect at x 16, y 240 with size 320 by 180 becomes LayoutParams(320,
                // 180, 16, 240).
                webView.addView(view,
                        new AbsoluteLayout.LayoutParams(domBounds.getWidth(), domBounds.getHeight(),
                        (int) domBounds.getX(), (int) domBounds.getY()));
            }
            // Called after layout so the new video views pick up the current header offset right
            // away.
            adjustHeaderOffset();
        }
    }

    /**
     * Starts a fresh load from onViewCreated: isLoadingDone and the static back flag are cleared
     * so the loading overlay and body render behave as on first open.
     */
    public final void resetLoadState() {
        isLoadingDone = false;
        isBackPressed = false;
        reloadTopic();
    }

    /**
     * Sends the praise or un-praise request that matches the body's current flag; the local counts
     * change only after the server confirms.
     */
    public final void praiseOrCancelPraise() {
        TopicBody body = topicBody;
        if (body == null) {
            LogFacade.getInstance().getLogger().w("TopicBodyFragmentNew", "praiseOrCanclePraise mTopicBody isEmpty");
            return;
        }
        if (body.getIsPraise() == 0) {
            // Not praised yet (0): this request adds the praise, and success flips the local
            // state.
            detailViewModel.loadPraiseResult(topic.getUuid()).observe(this, new Observer<TData<PraiseResult>>() {
                @Override
                public void onChanged(@Nullable TData<PraiseResult> praiseResultTData) {
                    if (praiseResultTData.getResult() == 1) {
                        TopicBodyFragmentNew.this.praiseOrCancelView();
                    } else {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this),
                                praiseResultTData.getErrorMsg()).show();
                    }
                }
            });
        } else {
            // Already praised: this request removes it, and success flips the local state back.
            detailViewModel.praiseTopic(topic.getUuid()).observe(this, new Observer<TData<PraiseResult>>() {
                @Override
                public void onChanged(@Nullable TData<PraiseResult> praiseResultTData) {
                    if (praiseResultTData.getResult() == 1) {
                        TopicBodyFragmentNew.this.praiseOrCancelView();
                    } else {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this),
                                praiseResultTData.getErrorMsg()).show();
                    }
                }
            });
        }
    }

    @Override
    public boolean canReport() {
        // Reporting is offered only for topics created by someone else, compared by puid.
        return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid());
    }

    @Override
    public void openUrl(String id) {}

    /**
     * Creates the load-more footer and wires the same listener on the footer and the recycler
     * view, with auto load-more on.
     */
    public final void setupLoadMoreFooter() {
        LoadMoreFooter footer = loadMoreFooter = new LoadMoreFooter(activity11);
        recyclerView.addFooterView(footer);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.getFootView().setBackgroundColor(Color.parseColor("#fafafa"));
        // Starts hidden; updateLoadMoreState decides later whether it shows.
        loadMoreFooter.hideFootView();
    }

    /**
     * Reads the launch arguments into fields and, for message-style openings, rebuilds a minimal
     * group and topic from plain ids; the screen closes when no topic results.
     */
    public final void readArguments() {
        group = (Group) arguments.getParcelable("groupInfo");
        // The topic is handed over through TempObjectCache and removed after reading, so a later
        // open of this screen does not pick up a stale topic.
        Object cached = TempObjectCache.getInstance().getObject("topic");
        if (cached != null) {
            topic = (Topic) cached;
            TempObjectCache.getInstance().removeObject("topic");
        }
        topicFolder = (TopicFolder) arguments.getParcelable("folder");
        pageIndex2 = arguments.getInt("replyOrder", 0);
        pageIndex3 = arguments.getInt("from", 0);
        pageSize = arguments.getInt("sign", 0);
        lastPlayingCid = arguments.getString("topicClazzInfo");
        folderList = arguments.getParcelableArrayList("folderlist");
        // The class item may arrive under either key; the second key is the one the editor pages
        // use.
        if ((courseGroupClassItem = (CourseGroupClassItem) arguments.getParcelable("courseGroupClassItem")) == null) {
            courseGroupClassItem = (CourseGroupClassItem) arguments.getParcelable("courseGroupClassInfo");
        }
        scrollOffset = arguments.getInt(CommonConstants.KEY_FROM_TYPE);
        isCourseGroup = arguments.getBoolean("showFrom", false);
        int fromType = pageIndex3;
        // These from types open the topic on a specific reply, so its id and message id are kept
        // for locating.
        if (fromType == 3 || fromType == 2 || fromType == 6 || fromType == 10) {
            groupIdValue = arguments.getLong("replyId");
            hasReplyId = true;
            msgId = arguments.getInt("msgId");
        }
        int activeFromType = pageIndex3;
        String tags = "";
        if (activeFromType == 11) {
            activeId = arguments.getString("activeId", "");
        }
        iaskInfo = (IaskInfo) arguments.getParcelable("iaskBean");
        int groupFromType = pageIndex3;
        // For these from types the group and topic are rebuilt from arguments, and values from a
        // passed-in group or topic take priority.
        if (groupFromType == 2 || groupFromType == 3 || groupFromType == 4 || groupFromType == 5 || groupFromType == 6
                || groupFromType == 7 || groupFromType == 8 || groupFromType == 9 || groupFromType == 10
                || groupFromType == 11) {
            String groupId = arguments.getString("groupId", "");
            String groupName = arguments.getString("groupName", "");
            String bbsId = arguments.getString("groupBBSId", "");
            circleId = arguments.getString("s_circleId", "");
            currentTopicId = arguments.getString("s_topicId", "");
            long topicId = arguments.getLong("topicId");
            String topicUuid = arguments.getString("uuid", "");
            Group oldGroup = group;
            int sign_ban;
            if (oldGroup != null) {
                groupId = oldGroup.getId();
                bbsId = group.getBbsid();
                groupName = group.getName();
                sign_ban = group.getSign_ban();
            } else {
                // No group was passed in, so it is fetched
                loadGroup(groupId, bbsId);
                sign_ban = 0;
            }
            Topic oldTopic = topic;
            if (oldTopic != null) {
                topicId = oldTopic.getId();
                topicUuid = topic.getUuid();
                tags = topic.getTags();
            }
            (group = new Group()).setId(groupId);
            group.setBbsid(bbsId);
            group.setName(groupName);
            group.setSign_ban(sign_ban);
            (topic = new Topic()).setId(topicId);
            topic.setUuid(topicUuid);
            topic.setGroup(group);
            topic.setTags(tags);
            // The rebuilt topic gets empty auth objects so later permission reads find objects
            // instead of null.
            UserAuth auth = new UserAuth();
            auth.setGroupAuth(new GroupAuth());
            auth.setOperationAuth(new OperationAuth());
            topic.setUserAuth(auth);
            isLoadingMore = arguments.getBoolean("replyMode", false);
        }
        // With no topic the screen shows a toast and backs out, because every later step reads the
        // topic.
        if (topic == null) {
            CxToast.makeText(activity11, "\u83b7\u53d6\u8bdd\u9898\u6b63\u6587\u5931\u8d25").show();
            activity11.onBackPressed();
        }
    }

    /**
     * Applies a confirmed praise toggle locally: flag, count and the praise user list on the body,
     * then the UI and anything listening for topic updates.
     */
    public final void praiseOrCancelView() {
        TopicBody body = topicBody;
        if (body == null) {
            LogFacade.getInstance().getLogger().w("TopicBodyFragmentNew", "praiseOrCancleView mTopicBody isEmpty");
            return;
        }
        if (body.getIsPraise() == 0) {
            // Praising sets the flag, adds 1 and puts the current user at the head of the praise
            // users, creating the list when it is missing.
            topicBody.setIsPraise(1);
            TopicBody current = topicBody;
            current.setPraise_count(current.getPraise_count() + 1);
            PraiseUser user = new PraiseUser();
            // Integer.parseInt throws if the account uid is not numeric.
            user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            user.setUname(AccountManager.getInstance().getAccount().getName());
            List<PraiseUser> praise_users = topicBody.getPraise_users();
            if (praise_users == null) {
                praise_users = new ArrayList<>();
                topicBody.setPraise_users(praise_users);
            }
            praise_users.add(0, user);
            updatePraiseState(1);
            GroupManager.getInstance(activity11).notifyTopicUpdated(topicBody.getId());
        } else {
            topicBody.setIsPraise(0);
            // Un-praising lowers the count only from above 0 and removes the first praise user
            // whose uid equals the account uid; for example 3 becomes 2.
            if (topicBody.getPraise_count() > 0) {
                TopicBody current = topicBody;
                current.setPraise_count(current.getPraise_count() - 1);
                List praise_users = topicBody.getPraise_users();
                if (praise_users != null) {
                    for (int index = 0; index < praise_users.size(); index++) {
                        if (("" + ((PraiseUser) praise_users.get(index)).getUid())
                                .equals(AccountManager.getInstance().getAccount().getUid())) {
                            praise_users.remove(index);
                            break;
                        }
                    }
                }
            }
            updatePraiseState(0);
            GroupManager.getInstance(activity11).notifyTopicUpdated(topicBody.getId());
        }
        // With no praise users and no replies left, the reward row is hidden (8 is View.GONE).
        if (topicBody.getPraise_users() == null || topicBody.getPraise_users().isEmpty()) {
            List<TopicReply> replyList = replies;
            if (replyList == null || replyList.isEmpty()) {
                replyAdapter.setRewardVisibility(8);
            }
        }
        updateReplyViews();
        TopicRewardHeader header = rewardHeader;
        if (header != null) {
            header.setTopicBody(topicBody);
        }
        refreshReplyAdapter();
        // Other screens holding this topic are told about the change through the group notifier,
        // the topic manager and an EventBus event.
        GroupRefreshNotifier.getInstance().notifyTopicChanged(topic, NotifyFrom.TOPICBODY);
        TopicManager.getInstance().notifyPraiseResult(topicBody.getUuid(), topicBody.getIsPraise(), "");
        EventBus.getDefault().post(new ShareTopicOpenEvent(topic, false));
    }

    public final void openValidateFriend(String uid, boolean remove) {
        // Request code 65446 makes onActivityResult rebuild the display when the page returns.
        ValidateFriendActivity.startByUid(activity11, 65446, uid, remove);
    }
    public static final int REQUEST_TOPIC_DETAIL = 65447;
    public static final int REQUEST_SEARCH = 65448;
    public static final int REQUEST_COLLECT = 65289;
    public ImageView headerImage;
    public View footerView;
    /**
     * Checked by many branches (14, 18, 19, 20, 21 and others) to choose page-type behaviour; the
     * shown code does not assign it.
     */
    public int fromType;
    /**
     * Set when a reply's pin is removed, and returned to the caller through isUpdate.
     */
    public boolean hasChanged = false;
    /**
     * Updated on every scroll callback with the current wall-clock time.
     */
    public long lastRefreshTime = 0L;

    /**
     * Loader callback for a reply praise request; the result is not read because onReplyPraise
     * changes the reply locally right after starting it.
     */
    public final class PraiseReplyLoaderCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        public TopicReply reply;

        public PraiseReplyLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> result) {
            // The loader is destroyed so the next initLoader with id 13 builds a fresh loader with
            // new arguments instead of returning this result again.
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            // Only id 13 is served; any other id gets no loader.
            if (id == 13) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }

    /**
     * Sets up the reply list, then adds the search bar and the body web view as headers and
     * installs load-more, pull-to-refresh and scroll handling.
     */
    public final void initRecyclerView() {
        layoutManager = new TopLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Zero durations and no change animations keep the many full-range change notifications
        // from flashing rows.
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter needs the topic's permissions before the first bind to decide which reply
        // actions to show.
        if (topic != null) {
            replyAdapter.setUserAuth(topic.getUserAuth());
        }
        // Stable ids let the adapter keep views matched to replies across full notifications.
        replyAdapter.setHasStableIds(true);
        recyclerView.setAdapter(replyAdapter);
        // The search bar header is left out for check-list pages and from types 14, 18 and 19.
        if (!isFromCheckList() && fromType != 14
                && fromType != 14
                && fromType != 18
                && fromType != 19) {
            replyAdapter.addHeaderView(footerView);
        }
        //笔记头部显示
        headerView = new NoteDetailHeaderView(activity);
        // The header hosts a preloaded web view, and webView is taken from it; setupWebView reads
        // headerView, so the header must be created first.
        headerView.attachPreloadWebView(UrlProviders.createSecondUrlProvider(getContext()), true);
        webView = (NoteDetailWebView) headerView.getPreloadWebView().getWebView();
        webView.setFocusableInTouchMode(false);
        setupWebView(webView);
        webView.setOnOperationCallback(this);
        replyAdapter.addHeaderView(headerView);
        //加载更多
        setupLoadMoreFooter();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-to-refresh enables the ranged-refresh path in loadReplies.
                setReplyEnabled(TopicBodyFragmentNew.this, true);
                boolean isNetOff = !NetworkUtils.isNetworkAvailable(activityOf(TopicBodyFragmentNew.this));
                // Offline or while isReplying is set, the refresh is dropped; clearAutoReply ends
                // the spinner only when an auto-reply refresh was running.
                if (isNetOff || isReplyEditing(TopicBodyFragmentNew.this)) {
                    TopicBodyFragmentNew.this.clearAutoReply();
                    return;
                }
                // From type 14 keeps its page index; other pages restart at 0 before the whole
                // topic reloads.
                if (fromTypeOf(TopicBodyFragmentNew.this) != 14) {
                    setPageIndex(TopicBodyFragmentNew.this, 0);
                }
                replyAdapterOf(TopicBodyFragmentNew.this).setExtraVisibility(8);
                reloadData(TopicBodyFragmentNew.this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag shows the shared music window so playback controls stay
                // reachable while scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                // Any scroll state change closes the reply menu popup so it does not float over
                // moved rows.
                if (getMenuPopup(TopicBodyFragmentNew.this) != null) {
                    getMenuPopup(TopicBodyFragmentNew.this).dismiss();
                }
                // Idle redraws the rows; while moving, the attachment popup is closed instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
                } else {
                    if (getReplyPopup(TopicBodyFragmentNew.this) != null && getReplyPopup(TopicBodyFragmentNew.this).isShowing()) {
                        getReplyPopup(TopicBodyFragmentNew.this).dismiss();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                setLastRefreshTime(TopicBodyFragmentNew.this, System.currentTimeMillis());
                // Each scroll step moves the header, so video overlays get the new offset.
                TopicBodyFragmentNew.this.adjustHeaderOffset();
            }

        });
    }

    /**
     * Starts the praise or un-praise request for one reply; it reads the reply's flag before
     * onReplyPraise flips it, so the URL matches the state at the moment of the tap.
     */
    public final void togglePraise(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Loader 13 is shared with pinning; destroying it first makes initLoader build a new
        // loader with this URL.
        loaderManager.destroyLoader(13);
        String url = "";
        if (reply.getIsPraise() == 0) {
            url = ApiUrls.addReplyPraiseUrl(AccountManager.getInstance().getAccount().getPuid(),
                    reply.getUuid(), group.getBbsid());
        } else {
            url = ApiUrls.cancelReplyPraiseUrl(AccountManager.getInstance().getAccount().getPuid(),
                    reply.getUuid(), group.getBbsid());
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseReplyLoaderCallback(reply));
    }

    @Override
    public void insertImages(List<String> imageUrl, int position) {

    }

    @Override
    public void playAudio(String data) {

    }

    /**
     * Updates the reward header with the current body and adds it to the adapter's list only if it
     * is not already there.
     */
    public final void addRewardHeader() {
        rewardHeader.setTopicBody(topicBody);
        updateReplyViews();
        if (!parcelableList.contains(rewardHeader)) {
            parcelableList.add(rewardHeader);
        }
    }

    /**
     * Connects the adapter's reply actions to this fragment; each override states the action that
     * runs, whatever its name suggests.
     */
    public final void setReplyAdapterListener(TopicReplyAdapterNew replyAdapter) {
        replyAdapter.setReplyListener(new TopicReplyCallback() {
            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onReplyItemClick(TopicReply reply, int position) {
                // A tap on a reply opens the editor to answer it and scrolls to its position.
                TopicBodyFragmentNew.this.setReplyTarget(reply, position);
            }

            @Override
            public void onReplyDelete(TopicReply reply) {
                // Opens the report page for this reply.
                TopicBodyFragmentNew.this.openReport("reply", reply.getId());
            }

            @Override
            public void onReplyEdit(TopicReply reply, TopicReply rootReply) {
                // Opens the editor to edit this reply under its root reply.
                TopicBodyFragmentNew.this.replyWithParent(reply, rootReply);
            }

            @Override
            public void onReplyCopy(TopicReply reply) {
                // Deletes the reply directly, with an empty reason that is left out of the
                // request.
                TopicBodyFragmentNew.this.deleteReply(reply, "");
            }

            @Override
            public void onReplyReport(TopicReply reply) {
                // Opens the validate-friend page for the reply's author.
                TopicBodyFragmentNew.this.openValidateFriend("" + reply.getCreater_id(), false);
            }

            @Override
            public void onReplyPraise(TopicReply reply) {
                if (reply == null) {
                    return;
                }
                // The request is sent first, then the local flag and count are flipped so the tap
                // shows at once.
                TopicBodyFragmentNew.this.togglePraise(reply);
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                }
                refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
            }

            @Override
            public void onReplyOptionClick(TopicReply reply, int position) {
                // Opens the score dialog for this reply.
                TopicBodyFragmentNew.this.rateReply(reply, position);
            }

            @Override
            public void onUserMention(String uid, String puid) {
                TopicBodyFragmentNew.this.openChatWithUser(uid, puid);
            }

            @Override
            public void onReplyQuote(TopicReply reply) {
                TopicBodyFragmentNew.this.startReply(reply);
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply parentReply, int position) {
                TopicBodyFragmentNew.this.setReplyWithPosition(reply, parentReply, position);
            }

            @Override
            public void onReplyShare(TopicReply reply) {
                if (reply != null) {
                    // The reply is expanded, the order is set to 1 and the whole list is redrawn;
                    // the order change alone does not reload.
                    reply.setExpend(true);
                }
                changeOrder(TopicBodyFragmentNew.this, 1);
                TopicBodyFragmentNew.this.notifyDataSetChanged();
            }

            @Override
            public void onReplyCollect(TopicReply reply) {

            }

            @Override
            public void onReplyRecall(TopicReply mReplyEntity) {
                // Toggles whether the reply's attachments are folded, then redraws everything.
                mReplyEntity.setAttachmentFold(!mReplyEntity.isAttachmentFold());
                TopicBodyFragmentNew.this.notifyDataSetChanged();
            }

            @Override
            public void onReplyAuthorClick(TopicReply reply) {
                // A deep copy is kept so the delete-reason flow works on a snapshot; request 4073
                // brings the chosen reason back to onDeleteReasonSelected.
                setSelectedReply2(TopicBodyFragmentNew.this, ObjectSerializer.deepCopy(reply));
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", groupOf(TopicBodyFragmentNew.this));
                args.putBoolean("choiceModel", true);
                FragmentLauncher.startFragmentForResult(activityOf(TopicBodyFragmentNew.this), TopicDeleteCauseFragment.class, args, 4073);
            }

            @Override
            public void onReplyTimeUpdate(TopicReply reply, long parentId) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onReplyTop(TopicReply reply) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Shares loader id 13 with praising, so the old loader is destroyed first.
                loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);
                Bundle args = new Bundle();
                // A pinned reply (top 1) sends flag 0 to unpin; any other value sends 1 to pin.
                if (reply.getTop() == 1) {
                    args.putString("url",
                            ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 0,
                                    groupOf(TopicBodyFragmentNew.this).getBbsid()));
                } else {
                    args.putString("url",
                            ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 1,
                                    groupOf(TopicBodyFragmentNew.this).getBbsid()));
                }
                // selectedReply is what ReplyTopLoaderCallback updates when the request succeeds.
                setSelectedReply(TopicBodyFragmentNew.this, reply);
                loaderManagerOf(TopicBodyFragmentNew.this).initLoader(13, args, new ReplyTopLoaderCallback(reply));
            }

            @Override
            public void onReplyAttachClick(TopicReply reply, long parentId, int position) {

            }

            @Override
            public void onReplyStatusChanged(int index, TopicReply reply, boolean isOnAir) {
                // Marks the reply as on air in the adapter, then sends its screen URL as data when
                // turned on or as a command when turned off.
                replyAdapterOf(TopicBodyFragmentNew.this).setReplyChecked(reply.getId(), isOnAir);
                if (isOnAir) {
                    ClassCastScreenManager.getInstance().sendJsonData(reply.getScreenUrl(), 2);
                } else {
                    ClassCastScreenManager.getInstance().sendCommandWithUrl(2, reply.getScreenUrl());
                }
                TopicBodyFragmentNew.this.notifyDataSetChanged();
            }

            @Override
            public void showPopup(PopupWindow popupWindow) {
                // The popup is stored so the scroll listener can dismiss it.
                setMenuPopup(TopicBodyFragmentNew.this, popupWindow);
            }

        });
    }

    /**
     * Permanently removes the topic with purgeTopic; on success every list that may show it is
     * told to refresh and the screen closes.
     */
    public final void observeDeleteResult(Topic data) {
        // No group means no bbsid to send, so nothing happens.
        if (group == null) {
            return;
        }
        deleteResultLiveData = recycleViewModel.purgeTopic(group.getBbsid(), "" + data.getdId());
        deleteResultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result.getResult() == 1) {
                    if (isDiscussGroup(groupOf(TopicBodyFragmentNew.this))) {
                        EventBus.getDefault().post(new RefreshEvent(1));
                    }
                    EventBus.getDefault().post(new TopicDeletedEvent(topicOf(TopicBodyFragmentNew.this)));
                    EventBus.getDefault().post(new RefreshEvent("all"));
                    EventBus.getDefault().post(new RefreshEvent("recycle_list"));
                    EventBus.getDefault().post(new RefreshEvent("recycle_recovery_list"));
                    EventBus.getDefault().post(new RefreshEvent("topicCheckList"));
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), "" + result.getMsg()).show();
                    activityOf(TopicBodyFragmentNew.this).finish();
                } else {
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), "" + result.getErrorMsg()).show();

                }
            }
        });
    }

    @Override
    public void insertText(String data) {

    }

    @Override
    public void showToast(String ids) {

    }

    /**
     * Registers live ids found in each reply's attachments so their live status can be tracked.
     */
    public final void prepareAttachments(final List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply replyEntity : replies) {
                liveManager.updateLiveIdsFromAttachments(replyEntity.getAttachment());
            }
        }
    }

    public final void ensureRewardHeader() {
        if (rewardHeader == null) {
            rewardHeader = new TopicRewardHeader();
        }
    }

    /**
     * Rebuilds the display list and applies it: type 1 redraws rows in place, any other type does
     * a full notify.
     */
    public final void refreshUiByType(int type) {
        buildDisplayList();
        replyAdapter.setTopic(topic);
        replyAdapter.setScreenVisible(ClassCastScreenManager.getInstance().getStatus() == 1);
        // The adapter hides its body-level element when there are replies.
        if (replies.size() > 0) {
            replyAdapter.setBodyVisibility(View.GONE);
        } else {
            replyAdapter.setBodyVisibility(View.VISIBLE);
        }
        if (type == 1) {
            refreshReplyAdapter();
        } else {
            notifyDataSetChanged();
        }
        updateLoadMoreState();
    }

    @Override
    public void showError(String classtime) {

    }

    @Override
    public void updateImages(List<String> imageUrl, int position, int[] downloadArr) {
        previewImages(position, imageUrl, downloadArr);
    }

    /**
     * Asks for confirmation before restoreTopic runs; nothing is shown when the fragment is not
     * attached.
     */
    public final void showRecoverDialog(final Topic topic) {
        if (isAdded()) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage(getResources().getString(R.string.topic_recover_remind_));
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.common_recovery), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                    dia.dismiss();
                    TopicBodyFragmentNew.this.restoreTopic(topic);
                }
            });
            dialog.show();
        }

    }

    /**
     * 初始化底部搜索
     */
    public final void initSearchBar() {
        // The search bar is inflated here and later added as a list header by initRecyclerView, so
        // this must run first.
        footerView = View.inflate(getContext(), com.gartetor.R.layout.search_bar_normal, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                Intent intent = new Intent(activityOf(TopicBodyFragmentNew.this), TopicBodySearchActivityNew.class);
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", groupOf(TopicBodyFragmentNew.this));
                // The topic and body go through TempObjectCache because they are handed to the
                // search page outside the Bundle.
                TempObjectCache.getInstance().putObject("topic", topicOf(TopicBodyFragmentNew.this));
                TempObjectCache.getInstance().putObject("topicBody", topicBodyOf(TopicBodyFragmentNew.this));
                args.putInt("orderType", getReplyOrder(TopicBodyFragmentNew.this).getOrders());

                intent.putExtra("args", args);
                // REQUEST_SEARCH results can close this screen or trigger a body reload.
                TopicBodyFragmentNew.this.startActivityForResult(intent, REQUEST_SEARCH);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Like refreshUiByType, but the adapter is notified only when isNotify is true and no
     * auto-reply refresh is running.
     */
    public final void refreshViews(boolean isNotify) {
        buildDisplayList();
        replyAdapter.setTopic(topic);
        replyAdapter.setScreenVisible(ClassCastScreenManager.getInstance().getStatus() == 1);
        if (replies.size() > 0) {
            replyAdapter.setBodyVisibility(View.GONE);
        } else {
            replyAdapter.setBodyVisibility(View.VISIBLE);
        }
        if (!isAutoReply) {
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
        updateLoadMoreState();
    }

    @Override
    public void insertHtml(String type) {

    }

    /**
     * Parses the draft's image JSON: first as a list of AlbumItem objects, and if that throws, as
     * a list of strings.
     */
    public List<AlbumItem> parseAlbumItems(String jsonImages) {
        List<AlbumItem> list = new ArrayList<>();
        // An empty or null input gives an empty list.
        if (StringUtils3.isEmpty(jsonImages)) {
            return list;
        }
        try {
            ArrayList<AlbumItem> dataList = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(jsonImages, new TypeToken<ArrayList<AlbumItem>>() {
            }.getType());
            if (dataList != null) {
                if (!dataList.isEmpty()) {
                    list.addAll(dataList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Each non-empty string becomes an item: a URL as a server media URL, anything
                // else as a local media path; for example "/sdcard/a.jpg" becomes a local path.
                List<String> dataList = (List<String>) GsonHolder.gson().fromJson(jsonImages, new TypeToken<List<String>>() {
                }.getType());
                if (dataList != null) {
                    if (!dataList.isEmpty()) {
                        for (String mediaUrl : dataList) {
                            if (StringUtils3.isEmpty(mediaUrl)) {
                                continue;
                            }
                            AlbumItem item = new AlbumItem();
                            if (StringUtils3.isUrl(mediaUrl)) {
                                item.setFromServer(true);
                                item.setMediaUrl(mediaUrl);
                            } else {
                                item.setMediaPath(mediaUrl);
                            }
                            list.add(item);
                        }
                    }
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
        // When both parses fail the list is returned empty, so no draft images are counted.
        return list;
    }

    public final void initToolbar(View parent) {
        toolbar = parent.findViewById(R.id.viewToolbar);
        toolbar.setOnClickListener(this);
        leftAction = toolbar.getLeftAction();
        leftAction.setContentDescription("返回");
        titleView = toolbar.getTitleView();
        // From type 14 hides the toolbar entirely.
        if (fromType == 14) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        actionView = toolbar.getRightAction();
        // Both right actions start hidden; refreshToolbarActions decides them once the body is
        // loaded, and INVISIBLE keeps the second one's space.
        actionView.setVisibility(View.GONE);

        actionView2 = toolbar.getRightAction2();
        actionView2.setVisibility(View.INVISIBLE);
        // getResources() needs the fragment to be attached, so the share icon is only set then.
        if (isAdded()){
            actionView2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.ic_shared), null, null, null);
            actionView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        toolbar.setOnActionClickListener(toolbarListener);
        // The title is set only when a group is already known; the group loader sets it later
        // otherwise.
        if (group != null) {
            setTitleText(group.getName());
        }
    }
    public TopicDetailViewModel viewModel;
    public TextView likeCountView;
    public Button backButton;
    public NoteHeadInfo headInfo;
    public int pageType;
    public int currentPosition;

    /**
     * Binds the group header bar (logo, name, post and member counts, join state) and sends every
     * click to onClick.
     */
    public final void initToolbarViews(View view) {

        headerLayout = (RelativeLayout) view.findViewById(R.id.ll_cToolbar);

        backButton = (Button) view.findViewById(R.id.btn_Left);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_logo);
        authorNameView = (TextView) view.findViewById(R.id.tv_title);
        postCountView = (TextView) view.findViewById(R.id.tv_num_post);
        likeCountView = (TextView) view.findViewById(R.id.tv_num_people);
        addedStatusView = (TextView) view.findViewById(R.id.tv_addedStatus);

        bottomBarLayout = view.findViewById(R.id.rl_bt_shared);


        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
        postCountView.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        addedStatusView.setOnClickListener(this);
        bottomBarLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds the toolbar's right actions from the discussion state and the user's rights; it
     * needs a loaded body and a live, attached host.
     */
    public final void refreshToolbarActions() {
        if (topicBody == null || !this.isAdded() || ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // Group managers of a discussion in state 1 get an end action that opens the
        // end-discussion dialog.
        if (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group) && createTopicType == 1) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setEnabled(true);
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionView.setText(getString(R.string.mission_end));
            actionView.setTextSize(14);
            actionView.setBackgroundResource(0);
            actionView.setTextColor(0xff0099ff);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateLoadMoreStatic(TopicBodyFragmentNew.this);
                }
            });
            initActionView();
        } else if (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group) && createTopicType == 2) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setEnabled(true);
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionView.setText(getString(R.string.create_topic_Once));
            actionView.setTextSize(14);
            actionView.setBackgroundResource(0);
            actionView.setTextColor(0xff0099ff);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicBodyFragmentNew.this.showRestartDialog();
                }
            });
            initActionView();
        } else {
            // The topic's creator, or an ask-info page, has the first action hidden.
            if (StringUtils3.isEqual("" + topicBody.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) || iaskInfo != null) {
                actionView.setVisibility(View.GONE);
            }
            initActionView();
            // The share action is hidden on these page types and for managers of a discussion.
            if (pageType == 18 || pageType == 19 || isFromCheckList() || (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group))) {
                actionView2.setVisibility(View.GONE);
            } else {
                actionView2.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setTitle2(String infor) {
        // The editor's title request opens the topic editor focused at the given position.
        openCreateTopic(infor);
    }


    /**
     * A topic is a discussion when its uuid, taken from the body or else the topic, ends with
     * "_topicDiscuss"; with no uuid the answer is false.
     */
    public final boolean isTopicDiscuss() {
        String uuid = "";
        if (topicBody != null) {
            uuid = topicBody.getUuid();
        }
        if (StringUtils3.isEmpty(uuid)) {
            if (topic != null) {
                uuid = topic.getUuid();
            }
        }
        if (StringUtils3.isEmpty(uuid)) {
            return false;
        }
        return uuid.endsWith("_topicDiscuss");
    }

    /**
     * Starts the release loader for the topic; its result closes the screen on success.
     */
    public final void loadTopicDetail(Topic topic) {
        if (topic == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // destroyLoader comes first so initLoader with the same id starts a new request with these
        // arguments instead of returning the old result.
        getLoaderManager().destroyLoader(65287);
        String apiUrl = ApiUrls.buildAddTopicWithCheckUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid(), topic.getBbsid());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(65287, args, new TopicDataLoaderCallbacks());
    }

    @Override
    public void hideRecordBar() {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void onReplyCompleted(Bundle bundle) {
        if (replyEditorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(replyEditorFragment).commitAllowingStateLoss();
        }
        // Clearing the reference makes the next showReplyEditor build a new editor with fresh
        // arguments.
        replyEditorFragment = null;
        contentView.setVisibility(View.GONE);
        anonymousOpen = false;
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Color.WHITE, true);
        }
        if (pageType == 18 || pageType == 19 || isFromCheckList()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // When replies need approval and the user is not a manager, the new reply is not shown
        // locally; this return also skips the cast update and draft reload below.
        if (!hasAddMemberAuth() && group != null && group.getReplyNeedCheck() == 1) {
            editingReply = null;
            parentReply = null;
            return;
        }

        if (null != bundle) {
            TopicReply reply = bundle.getParcelable("reply");
            if (null == reply) return;
            if (null != replyAdapter) {
                replyAdapter.setShowFlag(true);
            }

            List<TopicReply> newReplies = new ArrayList<>();
            newReplies.add(reply);
            prepareAttachments(newReplies);
            // The topic's last-reply preview is set to the new reply with the current account's
            // identity and time.
            LastReply lastReply = new LastReply();
            lastReply.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            lastReply.setName(AccountManager.getInstance().getAccount().getName());
            lastReply.setNick(AccountManager.getInstance().getAccount().getNick());
            lastReply.setReplyId(reply.getId());
            lastReply.setTime(System.currentTimeMillis());
            lastReply.setContent(reply.getContentTag());
            topic.setLastReply(lastReply);

            if (editingReply == null) {
                lastReplyCount = -1;
                // A new top-level reply is expanded and marked as having no parent (-1).
                if (parentReply == null && reply.getFloor() != null) {
                    reply.setExpend(true);
                    reply.setParent_id(-1L);
                    // Order 1 puts the reply at the head and re-sorts; other orders append it at
                    // the end.
                    if (replyOrder.getOrders() == 1) {
                        replies.add(0, reply);
                        sortReplies();
                    } else {
                        replies.add(reply);
                    }
                    if (topicBody != null) {
                        topicBody.setReply_count(topicBody.getReply_count() + 1);
                        pendingReplyCount += 1;
                    }
                    EventBus.getDefault().post(new ReplyPostedEvent());
                    // The scroll target is the head index in order 1 or the last index otherwise.
                    if (replyOrder.getOrders() == 1) {
                        lastReplyCount = lastTopIndex;
                    } else {
                        lastReplyCount = replies.size() - 1;
                    }
                } else if (parentReply != null) {
                    parentReply.setExpend(true);
                    parentReply.getTop();

                    // Pinned replies are searched before normal ones when looking for the parent.
                    List<TopicReply> targetReplies = new ArrayList<>();
                    targetReplies.addAll(filteredReplies);
                    targetReplies.addAll(replies);
                    attachReplyToParent(reply, targetReplies);
                }
            } else {
                // Editing copies content, images, edit text and mentions onto the existing reply
                // object; attachments are replaced only when the new reply has some.
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }
                editingReply = null;
            }
            parentReply = null;

            // Sorting after the change keeps pinned replies and the chosen order intact.
            sortReplies();
            refreshUiByType(1);
            // The delayed open event is posted only when replies are not restricted by class.
            if (!shouldShowReplyByClass()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ShareTopicOpenEvent(topicOf(TopicBodyFragmentNew.this), true));
                    }
                }, 100);
            }
        } else {
            editingReply = null;
            parentReply = null;
        }
        int screenStatus = ClassCastScreenManager.getInstance().getStatus();
        if (isTopicDiscuss() && screenStatus == 1) {
            // During a discussion cast, one reply poll is scheduled so the cast screen sees the
            // new reply.
            bodyHandler.sendMessage();
        }
        TopicManager.getInstance().notifyTopicHandled(topic);
        // Reloading drafts resets the input hint and image badge after the editor saved or cleared
        // its draft.
        loadDrafts();
    }


    /**
     * Appends a sub-reply under the top-level reply that either is parentReply or contains it
     * among its second-level replies; it needs parentReply to be set and stops at the first match.
     */
    public final void attachReplyToParent(TopicReply reply, List<TopicReply> replies) {
        for (TopicReply child : replies) {
            List<TopicReply> childChildList = child.getSecond_data();
            // The parent may be the top-level reply itself or one of its nested replies
            TopicReply target = child;
            // When the parent is nested, its top-level reply is expanded and the nested reply
            // becomes the target.
            if (child.getId() != parentReply.getId() && childChildList != null) {
                for (TopicReply childChild : childChildList) {
                    if (childChild.getId() == parentReply.getId()) {
                        child.setExpend(true);
                        target = childChild;
                        break;
                    }
                }
            }
            if ((target.getId() == parentReply.getId())) {
                // Answering a nested reply records whom it answers, so the row can show the
                // reply-to name; for example parent 7 nested under 3 puts the reply in 3's list
                // addressed to 7's author.
                if (!target.equals(child)) {
                    TopicReply parentTopic = new TopicReply();
                    parentTopic.setReplyToUid(parentReply.getCreater_id());
                    parentTopic.setReplyToName(parentReply.getCreater_name());
                    parentTopic.setReplyToPuid(parentReply.getCreaterPuid());
                    reply.setReplyTo(parentTopic);
                }

                // The second-level list is created when missing so the first sub-reply can be
                // added.
                if (child.getSecond_data() == null) {
                    child.setSecond_data(new ArrayList<>());
                }
                child.getSecond_data().add(reply);
                break;
            }
        }
    }

    /**
     * Shows the group's logo (or a default), name, post and member counts; join status 0 shows the
     * join label and 1 hides it, other values leave it as it was.
     */
    public final void bindGroupHeader() {
        if (topic != null && topic.getGroup() != null) {
            if (!StringUtils3.isEmpty(topic.getGroup().getLogo())) {
                ImageLoader2.loadImage(activity, topic.getGroup().getLogo(), avatarView,
                        com.gartetor.R.drawable.ic_group_head_item);
            } else {
                avatarView.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
            }
            authorNameView.setText(topic.getGroup().getName());
            postCountView.setText(topic.getGroup().getTopic_Count() + "帖子");
            likeCountView.setText(topic.getGroup().getMem_count() + "人");
            if (topic.getGroup().getStatus_join() == 0) {
                addedStatusView.setVisibility(View.VISIBLE);
                addedStatusView.setBackgroundResource(R.drawable.topic_title_jion);

            } else if (topic.getGroup().getStatus_join() == 1) {
                addedStatusView.setVisibility(View.GONE);
            }
        }
    }

    public final void shareResource(Resource resource) {
        // Hands the resource to ResourceActions.deleteResource; the action view is disabled when
        // it starts, and the result toast hides the loading overlay.
        ResourceActions.deleteResource(getActivity(), resource, new ResourceActions.CopyCallback() {
            @Override
            public void onResult(Result result) {
                if (!isAdded()) {
                    return;
                }
                CxToast.makeText(getActivity(), result.getMessage()).show();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                actionViewOf(TopicBodyFragmentNew.this).setEnabled(false);
            }
        });
    }

    /**
     * Creates the attachment DOM helper on first use with the body web view and runs the script
     * once the helper has page access.
     */
    public final void evaluateScript(String script, ValueCallback<String> callback) {
        if (attDomHelper == null) {
            attDomHelper = new AttDomHelper(getContext(), webView);
        }
        attDomHelper.checkAuthorityThen(script, callback);
    }

    /**
     * True only for groups with deptId 10000 whose loaded body uuid contains "_topicDiscuss"; any
     * other group, or no body yet, is false.
     */
    public boolean isDiscussGroup(Group group) {
        if (group == null) {
            return false;
        }
        if (group.getDeptId()== 10000) {
            if (null !=topicBody&&!StringUtils3.isEmpty(topicBody.getUuid())){
                if (topicBody.getUuid().contains("_topicDiscuss")){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes a deleted reply from the local lists: pinned replies are looked up in
     * filteredReplies, others in replies, each at top level and then among its second-level
     * replies.
     */
    public final void removeReply(TopicReply reply) {
        if (reply.getTop() == 1) {
            for (int i = 0; i < filteredReplies.size(); i++) {
                TopicReply topicReply = filteredReplies.get(i);
                // The first match is removed, the view is rebuilt and the method returns; no match
                // leaves the view unchanged.
                if (topicReply.getId() == reply.getId()) {
                    filteredReplies.remove(i);
                    refreshViews(true);
                    return;
                } else {
                    List<TopicReply> list = topicReply.getSecond_data();
                    for (int j = 0; list != null && j < list.size(); j++) {
                        if (topicReply.getSecond_data().get(j).getId() == reply.getId()) {
                            list.remove(j);
                            refreshViews(true);
                            return;
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < replies.size(); i++) {
                TopicReply topicReply = replies.get(i);
                if (topicReply.getId() == reply.getId()) {
                    replies.remove(i);
                    refreshViews(true);
                    return;
                } else {
                    List<TopicReply> list = topicReply.getSecond_data();
                    for (int j = 0; list != null && j < list.size(); j++) {
                        if (topicReply.getSecond_data().get(j).getId() == reply.getId()) {
                            list.remove(j);
                            refreshViews(true);
                            return;
                        }
                    }
                }
            }

        }

    }

    @Override
    public void openAttachment(Attachment attachment, int y) {
        // A tap within 500 ms of lastClickTime, or during a pull-to-refresh, is ignored so no
        // popup opens over a moving list.
        if (System.currentTimeMillis()-lastClickTime<500){
            return;
        }
        if (refreshLayout.getState()== RefreshState.Refreshing){
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Page y is scaled to pixels, moved by the web view's screen y and lifted by 40
                // dp; for example y 100 at scale 2, web top 300 and 120 px gives 380, and negative
                // values become 0.
                int yPosOnWeb = (int) (y * getNoteWebView(TopicBodyFragmentNew.this).getScale());
                int[] locations = new int[2];
                getNoteWebView(TopicBodyFragmentNew.this)
                        .getLocationOnScreen(locations);
                final float offset = DimensionUtils.dpToPx(
                        activityOf(TopicBodyFragmentNew.this), 40.0F);
                int toPosY = (int) (yPosOnWeb + locations[1] - offset);
                if (toPosY < 0) {
                    toPosY = 0;
                }

                // Chat-course attachments get their cached live status so the popup shows the
                // current state.
                LiveStatus liveStatus = getLiveStatus(attachment);
                if (liveStatus != null) {
                    AttChatCourse course = attachment.getAtt_chat_course();
                    if (course != null) {
                        course.setLiveStatus(liveStatus);
                    }
                }

                // A finishing activity gets no popup.
                if (activityOf(TopicBodyFragmentNew.this).isFinishing()) {
                    return;
                }
                TopicBodyFragmentNew.this.popupWindow = AttachmentShareHelper.showAttachmentPopup(
                        getNoteWebView(TopicBodyFragmentNew.this),
                        attachment,
                        toPosY,
                        activityOf(TopicBodyFragmentNew.this),
                        canReport());
            }
        });
    }

    /**
     * Builds the JSON the page uses for the topic's head block: author, time, counts, labels and
     * flags for which head buttons it shows.
     */
    public final String buildHeadInfoJson(TopicBody topicBody, String content) {
        headInfo = new NoteHeadInfo();
        if (!TextUtils.isEmpty(topicBody.getTitle())) {
            headInfo.setTitle(topicBody.getTitle());
        }
        headInfo.setWebtype(2);
        headInfo.setPuid("" + topicBody.getCreaterId());
        headInfo.setContent(content == null ? "" : content);
        headInfo.setCreateName(topicBody.getCreaterName());
        headInfo.setCreateTime(formatTime(topicBody.getCreate_time()));
        // The read count is only set when positive, so zero reads leave it out of the JSON.
        if (topicBody.getReadPersonCount() > 0) {
            headInfo.setReadCount("" + topicBody.getReadPersonCount());
        }
        headInfo.setUpdateText("" + topicBody.getUpdateText());
        headInfo.setLogo("" + topicBody.getPhoto());
        if (pageType != 18 || pageType != 19) {
            headInfo.setReplyCount(topicBody.getReply_count());
        }
        if (group != null && group.getIsShowCompanyValue() == 1) {
            headInfo.setUnit("" + topicBody.getCreaterFacility());
        }
        List<PrefixItem> prefix = topic.getPrefix();
        // The folder name comes from the first prefix only when it is of type 1 and names a
        // folder.
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1) {
            PrefixItem.PrefixFolder prefixFolder = prefix.get(0).getPrefixFolder();
            if (prefixFolder != null && !StringUtils3.isEmpty(prefixFolder.folderName)) {
                headInfo.setFolderName("" + prefixFolder.folderName);
            }
        }
        if (pageType == 18 && pageType == 19) {
            headInfo.setHasEdit(1);
        } else if (("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topicBody.getCreaterId())) {
            headInfo.setHasEdit(0);
        } else if (pageType == 20) {
            headInfo.setHasEdit(0);
        } else {
            headInfo.setHasEdit(1);
        }
        headInfo.setIsSummary(1);
        if (pageType != 18 && pageType != 19) {
            headInfo.setHasReader(0);
        } else {
            headInfo.setHasReader(1);
        }
        if (pageType == 18) {
            headInfo.setHasRestore(0);
        } else {
            headInfo.setHasRestore(1);
        }
        if (pageType == 19) {
            headInfo.setHasRelease(0);
        } else {
            headInfo.setHasRelease(1);
        }
        UserAuth userAuth = topicBody.getUserAuth();
        if (userAuth != null) {
            OperationAuth operationAuth = userAuth.getOperationAuth();
            // The delete flag is 0 when the user may delete, has the delete role, or created the
            // topic; it is set only when the body carries auth data.
            if (operationAuth != null && operationAuth.getDelete() == 1 || allowDelete
                    || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topicBody.getCreaterId())) {
                headInfo.setHasDelete(0);
            } else {
                headInfo.setHasDelete(1);
            }
        }
        headInfo.setOpenedState(3);
        List<TopicTagsBodyInfo> label = topicBody.getLabel();
        if (label != null && !label.isEmpty()) {
            List<String> labelNames = new ArrayList<>();
            for (int index = 0; index < label.size(); index++) {
                labelNames.add(label.get(index).getName());
            }
            headInfo.setLabel(labelNames);
        }
        // Marks the author as a group manager when the group shows managers.
        updateManagerRole(headInfo);
        // HTML escaping is disabled so characters such as < and & in titles reach the page
        // unchanged.
        String json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(headInfo);
        if (pageType != 18 && pageType != 19 && !shouldShowReplyByClass() && !TopicManager.isViewReplyRestricted(topic)) {
            // Check-list pages drop both counts from the JSON.
            if (isFromCheckList() && !TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    object.remove("readCount");
                    object.remove("replyCount");
                    json = object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Pages with hidden or restricted replies drop the reply count; a JSON parse error
            // keeps the unchanged string.
            try {
                JSONObject object = new JSONObject(json);
                object.remove("replyCount");
                json = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    public Button praiseButton;
    public boolean refreshing;
    public boolean audioPlaying;
    public long targetReplyId;
    public LiveData<TDataList<TopicReply>> replyListData;
    public int currentPage;

    public boolean supportAudioPlay() {
        return audioPlaying;
    }

    public final void startReply(TopicReply parent) {
        // Position -1 opens the editor without scrolling.
        setReplyTarget(parent, -1);
    }

    @Override
    public LiveStatus getLiveStatus(Attachment att) {
        // Looks up the live status cached for the attachment's cid.
        return editorManager.getLiveStatus(att.getCid());
    }

    /**
     * Dispatches an attachment menu choice by comparing its title with the localized menu strings.
     */
    public final void onAttachmentMenuClick(String title, Attachment attachment) {
        if (StringUtils3.isEqual(activity.getString(R.string.save_to_cloud), title)) {
            saveToCloud(attachment);
        } else if (StringUtils3.isEqual(activity.getString(R.string.grouplist_forward), title)) {
            forwardSingleAttachment(attachment);
        } else if (StringUtils3.isEqual(activity.getString(R.string.topiclist_code_Edit), title)) {
            openEditTopic();
        } else if (StringUtils3.isEqual(activity.getString(R.string.grouplist_Delete), title)) {
            // Deleting from this menu calls deleteTopic right away, with no confirmation dialog
            // and no reason.
            deleteTopic("");
        } else if (StringUtils3.isEqual(activity.getString(R.string.grouplist_Top), title) ||
                StringUtils3.isEqual(activity.getString(R.string.grouplist_Unpin), title)) {
            // pin and unpin are not handled from this menu
        } else if (StringUtils3.isEqual(activity.getString(R.string.common_move), title)) {
            openFolderList(topic);
        } else if (StringUtils3.isEqual(activity.getString(R.string.topic_Report), title)) {
            openReport("topic", topicBody.getId());
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public final void setReplyTarget(TopicReply parent, int position) {
        // parentReply must be set before showReplyEditor because the editor arguments read it.
        parentReply = parent;
        showReplyEditor(0, false, position);
    }

    @Override
    public void removeAttachment(Attachment attachment) {
    }

    @Override
    public void setCursorPosition(int firstY, int lastY) {
    }

    /**
     * Starts loader 65286 for the topic; its result also ends in handleSaveResult.
     */
    public final void loadTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader start a new request with the new URL.
        getLoaderManager().destroyLoader(65286);
        String apiUrl = ApiUrls.getTopicUrl(AccountManager.getInstance().getAccount().getPuid(), topic.getUuid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(65286, bundle, new TopicDataLoaderCallbacks());
    }

    public final boolean isFromCheckList() {
        // From types 20 and 21 count as check-list pages, which hide replies, the bottom bar and
        // several actions.
        return fromType == 21 || fromType == 20;
    }

    public final void openReport(String type, long sourceId) {
        // The report page gets the user's ids, the source type and id, and the group's bbsid as a
        // small JSON string, for example {"bbsid":123}; with no group the content is empty.
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        String sourceContent = group != null ? "{\"bbsid\":" + group.getBbsid() + "}" : "";
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * 观察话题操作
     */
    public final void observeTopicOperation(Topic topic) {
        // Sends the topic to the recycle list through deleteResources; success tells the lists to
        // refresh and closes the screen. group must be set.
        deleteResultLiveData = recycleViewModel.deleteResources(group.getBbsid(), "" + topic.getdId());
        deleteResultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (result.getResult() == 1) {
                    TopicBodyFragmentNew fragment = TopicBodyFragmentNew.this;
                    if (fragment.isDiscussGroup(TopicBodyFragmentNew.groupOf(fragment))) {
                        EventBus.getDefault().post(new LiveEvent(1));
                    }
                    TopicManager.getInstance().handleTopicUpdate(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this));
                    EventBus.getDefault().post(new TopicHolder(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this)));
                    EventBus.getDefault().post(new RefreshEvent("recycle_list"));
                    EventBus.getDefault().post(new RefreshEvent("topicCheckList"));
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + result.getMsg()).show();
                    TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this).finish();
                } else {
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + result.getErrorMsg()).show();
                }
            }
        });
    }

    public boolean isFromCourseGroup() {
        return fromType == 7;
    }

    public final void observeCoursePersistence() {
        // Restarts a discussion with the active id from the arguments; only a finished,
        // successful, non-null result changes the state back to 1.
        ActiveRepository.getInstance().getActiveInfo(activeId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> data) {
                if (!data.isLoading()) {
                    if (data.isSuccess()) {
                        Result result = data.data;
                        if (result != null) {
                            TopicBodyFragmentNew.this.applyCreateTypeOne(result);
                        }
                    } else {
                        data.isError();
                    }
                }
            }
        });
    }

    @Override
    public void onReport() {
        // Needs a loaded body; its id is the report source.
        openReport("topic", topicBody.getId());
    }

    @Override
    public void insertVideo(String url) {
        WebViewerLauncher.openUrl(activity, url);
    }

    /**
     * 删除话题
     */
    public final void deleteTopic(String reason) {
        // The reason is sent only when one was given.
        Map<String, String> options = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            options.put("reason", reason);
        }

        // Deletes the topic through moveTopicToCircle with the group and topic ids; success
        // notifies listeners and closes the screen.
        detailViewModel.moveTopicToCircle(group.getId(), String.valueOf(topic.getId()), options).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    TopicBodyFragmentNew fragment = TopicBodyFragmentNew.this;
                    if (fragment.isDiscussGroup(TopicBodyFragmentNew.groupOf(fragment))) {
                        EventBus.getDefault().post(new LiveEvent(1));
                    }
                    TopicManager.getInstance().handleTopicUpdate(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this));
                    EventBus.getDefault().post(new TopicHolder(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this)));
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getMsg()).show();
                    TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this).finish();
                } else {
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    public boolean isFromClassGroup() {
        return fromType == 8;
    }

    /**
     * Lets the user pick a cloud folder and saves the attachment there, showing the save result's
     * message.
     */
    public final void saveToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(TopicBodyFragmentNew.this.getContext())
                        .saveAttachmentFile(TopicBodyFragmentNew.this.getContext(), attachment, chooseFolder, rootFolder,
                                new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onResult(int resultCode, String message) {
                                        CxToast.makeText(TopicBodyFragmentNew.this.getContext(), message).show();
                                    }
                                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void playVideo(String json) {
    }

    /**
     * Request 4072 arrives with type 1 and deletes the topic; 4073 arrives with type 2 and deletes
     * the reply kept in selectedReply.
     */
    public final void onDeleteReasonSelected(int type, Intent data) {
        String reason = data.getStringExtra("reasonName");
        if (type == 1) {
            deleteTopic(reason);
        } else {
            TopicReply reply = this.selectedReply;
            if (reply != null) {
                deleteReply(reply, reason);
            }
        }
    }

    public boolean isFromMessage() {
        return fromType == 3 || fromType == 10 || fromType == 6;
    }

    public final void locateReply() {
        // Only acts when a reply must be located and replies are loaded.
        if (targetReplyId != 0L && replies.size() > 0) {
            // searchGroupIdPosition opens the reply editor on the found reply as a side effect.
            int position = searchGroupIdPosition(parcelableList);
            if (position >= 0) {
                if (position < replyAdapter.getItemCount()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500L);
                }
            } else {
                // A reply not in the list is reported with a hint toast.
                CxToast.makeText(activity, getString(R.string.topiclist_code_ReplyHint)).show();
            }
        }
    }

    /**
     * 删除回复
     */
    public final void deleteReply(final TopicReply reply, String reason) {
        Map<String, String> options = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            options.put("reason", reason);
        }
        // On success the reply is removed locally, counts are lowered, and the other reply screens
        // are told to reload.
        detailViewModel.deleteReply(topic.getId(), String.valueOf(reply.getId()), options).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData != null) {
                    if (stringTData.getResult() == 1) {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getMsg()).show();
                        TopicBodyFragmentNew.this.removeReply(reply);
                        // The body's reply count is only lowered from above 0, so it cannot go
                        // negative here.
                        if (TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this) != null
                                && TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this).getReply_count() > 0) {
                            TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this)
                                    .setReply_count(TopicBodyFragmentNew.topicBodyOf(TopicBodyFragmentNew.this).getReply_count() - 1);
                            TopicBodyFragmentNew.decrementAllCount(TopicBodyFragmentNew.this);
                        }
                        EventBus.getDefault().post(new TopicReplyRefreshEvent());
                        EventBus.getDefault().post(new ShareTopicOpenEvent(TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this), true));
                        TopicBodyFragmentNew.refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
                    } else {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), "" + stringTData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    public boolean isFoldersChanged() {
        return foldersChanged;
    }

    /**
     * Scrolls after 200 ms so new rows are laid out; -1 means there is nothing to scroll to.
     */
    public final void scrollToReply(final int location) {
        if (location != -1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TopicBodyFragmentNew.this.isAdded() && !TopicBodyFragmentNew.this.isDetached()) {
                        // Order 1 jumps straight to the index; other orders scroll smoothly to the
                        // index plus 3.
                        if (TopicBodyFragmentNew.replyOrderOf(TopicBodyFragmentNew.this).getOrders() == 1) {
                            TopicBodyFragmentNew.recyclerViewOf(TopicBodyFragmentNew.this).scrollToPosition(location);
                        } else {
                            TopicBodyFragmentNew.recyclerViewOf(TopicBodyFragmentNew.this).smoothScrollToPosition(location + 3);
                        }
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onLiveStatusChanged(String cid, LiveStatus status) {
        // Forwards a live status change to the page as JSON; a serialization failure or empty JSON
        // sends nothing.
        if (htmlEditor != null) {
            String state = "";
            try {
                state = GsonHolder.gson().toJson(status);
            } catch (Exception ignored) {
            }
            if (!StringUtils3.isEmpty(state)) {
                htmlEditor.liveStatus(cid, state);
            }
        }
    }

    /**
     * From type 21 deletes the topic permanently, other types restore it; success returns the
     * topic to the caller and closes the screen.
     */
    public final void restoreTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        if (fromType == 21) {
            deleteResultLiveData = recycleViewModel.deleteTopicsPermanently("", "" + topic.getUuid());
        } else {
            deleteResultLiveData = recycleViewModel.restoreTopics("", "" + topic.getUuid());
        }
        deleteResultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData.getResult() == 1) {
                    TopicBodyFragmentNew.this.postTopicCheckListEvents();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("topic", TopicBodyFragmentNew.topicOf(TopicBodyFragmentNew.this));
                    intent.putExtras(bundle);
                    TopicBodyFragmentNew.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    TopicBodyFragmentNew.this.getActivity().finish();
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), stringTData.getMsg()).show();
                } else {
                    CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), stringTData.getErrorMsg()).show();
                }
            }
        });
    }

    public boolean hasAddMemberAuth() {
        // True only when the user has add-member rights in the group, which this class treats as
        // manager rights.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Passes the header's offset within the list to the video overlays so playback can follow its
     * visibility.
     */
    public final void adjustHeaderOffset() {
        if (headerView != null && attDomHelper != null) {
            ViewGroup viewGroup = (ViewGroup) headerView.getParent();
            int offset = viewGroup.getTop();
            attDomHelper.getPageState().updateVideoPlayback(offset);
        }
    }

    @Override
    public void copyText(String title) {
    }

    public final void replyWithParent(TopicReply reply, TopicReply parentReply) {
        setReplyWithPosition(reply, parentReply, -1);
    }

    public boolean isFromOtherPage() {
        return fromType != 0;
    }

    /**
     * Sets the reply input's hint and whether it opens the editor, based on the group's browse
     * mode and approval rules.
     */
    public final void setBrowseModePanel(String text) {
        LogFacade.getInstance().d("TopicBodyFragmentNew", "setBrowseModePanel text=" + text);
        // In browse-only groups, non-managers get a read-only hint and the input no longer opens
        // the editor; praise stays available.
        if (group != null && group.getSign_ban() == 1 && !hasAddMemberAuth()) {
            etInput.setHint(getString(R.string.pcenter_groupsetting_browseMode_textnotreply));
            etInput.setOnClickListener(null);
            headerImage.setOnClickListener(null);
            praiseButton.setOnClickListener(this);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.dynamic_prise), null,
                    null, null);
        } else {
            // When replies need approval the hint becomes a fixed notice; otherwise the given text
            // is shown.
            if (!hasAddMemberAuth() && group != null && group.getReplyNeedCheck() == 1) {
                etInput.setHint("\u8bc4\u8bba\u7531\u7ba1\u7406\u5458\u5ba1\u6838\u53ef\u89c1");
            } else {
                etInput.setHint(text);
            }
            etInput.setOnClickListener(this);
        }
    }

    public final void setReplyWithPosition(TopicReply reply, TopicReply parentReply, int position) {
        // Both the edited reply and its parent are set before showReplyEditor, because the editor
        // arguments read them.
        editingReply = reply;
        this.parentReply = parentReply;
        List<TopicImage> img_data = reply.getImg_data();
        if (img_data != null && img_data.size() > 0) {
            showReplyEditor(0, false, position);
        } else {
            showReplyEditor(0, false, position);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public final void saveEditorData(String title, String content) {
        // Stores a title and content snapshot on the topic, keyed by its uuid.
        EditorData data = new EditorData();
        data.setContent(content);
        data.setTitle("" + title);
        data.setId("" + topic.getUuid());
        topic.setEditorData(data);
    }

    @Override
    public void setListener2(SearchResultListener listener) {
    }

    /**
     * 打开编辑话题页
     */
    public final void openEditTopic() {
        // Taps closer together than 500 ms are dropped so the editor does not open twice.
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }

        if (noteHeadInfo != null && noteHeadInfo.getHasEdit() == 1) {
            return;
        }

        Intent intent = new Intent(activity, CreateTopicActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("groupInfo", group);

        TempObjectCache cache = TempObjectCache.getInstance();
        // The topic goes through TempObjectCache, and readArguments on the edit page side removes
        // it after reading.
        cache.putObject("topic", topic);

        if (topicFolder != null) {
            bundle.putParcelable("folder", topicFolder);
        }

        bundle.putInt("maxW", maxWidth);

        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);

        if (null != iaskInfo) {
            bundle.putString("createTopicHeadTitle", iaskInfo.getHeadTitle());
        }

        if (fromType == 20) {
            bundle.putInt("from", fromType);
        }

        intent.putExtra("args", bundle);
        // Uses 65282, the request code onActivityResult reads the edited topic under.
        startActivityForResult(intent, 65282);
    }

    /**
     * Replies are shown by class only when the group enables it and the topic carries the fixed
     * class tag.
     */
    public final boolean shouldShowReplyByClass() {
        if (group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getShowReplyByClass() == 1
                && topic != null && TextUtils.equals(topic.getTags(), "classId0000001")) {
            return true;
        }
        return false;
    }

    /**
     * Marks every preview image as editable, not replaceable and with options shown; download
     * flags are copied only when the array has one entry per image.
     */
    public final void configurePreview(List<TopicImage> selectedBmp, int[] downloadArr) {
        if (selectedBmp != null && !selectedBmp.isEmpty()) {
            final int n = selectedBmp.size();
            final boolean h = downloadArr != null && downloadArr.length == n;
            for (int i = 0; i < n; ++i) {
                final TopicImage img = selectedBmp.get(i);
                if (img != null) {
                    PreviewConfig config = img.getConfig();
                    if (null == config) {
                        config = new PreviewConfig();
                    }

                    config.setEdit(1);
                    config.setReplace(0);
                    config.setShowOpt(1);
                    // For example 3 images with a 2-entry array get no download flags at all.
                    if (h) {
                        config.setDownload(downloadArr[i]);
                    }

                    img.setConfig(config);
                }
            }
        }
    }

    @Override
    public void insertLinkWithTitle(String btnName, String value, String value2) {
    }

    @Override
    public void insertAttachment(String html, int y, String src, int position, String id) {
    }

    @Override
    public void setRecording(boolean status) {
    }

    @Override
    public void onKeyboardHidden() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }

        // close the reply editor once the keyboard is gone
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TopicBodyFragmentNew.replyEditorFragmentOf(TopicBodyFragmentNew.this) != null
                        && TopicBodyFragmentNew.replyEditorFragmentOf(TopicBodyFragmentNew.this).isEditing()
                        && !TopicBodyFragmentNew.this.isKeyboardVisible()) {
                    TopicBodyFragmentNew.replyEditorFragmentOf(TopicBodyFragmentNew.this).onBackPressed();
                }
            }
        }, 150L);
    }
    public Button btn_expression;
    public ImageView btnSelectImage;
    public Button btnPraise;
    public Button btnShare;
    public int operatePostion;
    public boolean isRefresh;
    public boolean canEdit;
    // 回复id
    public long groupId;
    public ScreenCastController screen_control;
    public TextView etInput;
    public TextView tvImageCount;
    public PersonGroupDataManager contactsHelper;
    public long last_load_time;
    public View bottomView;
    public TextView viewLoading;
    public SmartRefreshLayout replyRefreshLayout;
    public int pendingState;
    public List<Parcelable> replyTempList = new ArrayList<>();
    /**
     * Top-level replies that buildDisplayList flattens and updateReplyViews counts.
     */
    public List<TopicReply> replyList = new ArrayList<>();
    /**
     * Pinned replies that buildDisplayList puts ahead of replyList.
     */
    public List<TopicReply> replyListFilt = new ArrayList<>();
    public boolean isFolderChanged = false;
    public int maxW = 1080;
    // 讨论活动id
    public String actId = "";

    /**
     * Opens the topic editor with a focus position; it follows openEditTopic's rules and result
     * handling.
     */
    public final void openCreateTopic(String focusPosition) {
        if (ThrottleGate.isThrottled(500L)) {
            return;
        }
        if (noteHeadInfo != null && noteHeadInfo.getHasEdit() == 1) {
            return;
        }
        Intent createTopic = new Intent(activity, CreateTopicActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        TempObjectCache.getInstance().putObject("topic", topic);
        if (topicFolder != null) {
            args.putParcelable("folder", topicFolder);
        }
        args.putInt("maxW", maxW);
        args.putString("focusPosition", focusPosition);
        args.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        if (iaskInfo != null) {
            args.putString("createTopicHeadTitle", iaskInfo.getHeadTitle());
        }
        if (pageIndex == 20) {
            args.putInt("from", pageIndex);
        }
        createTopic.putExtra("args", args);
        startActivityForResult(createTopic, REQUEST_CAMERA);
    }

    public boolean isReplyAllowed() {
        return canReply;
    }

    /**
     * Clears the reply cursor and replyList before a reload; the located reply id in groupId
     * survives only on page type 3.
     */
    public final void resetReplies() {
        if (pageIndex != 3) {
            groupId = 0L;
        }
        // 用于重新刷新数据
        lastReplyKey = "";
        replyList.clear();
    }

    @Override
    public void showDialog(String url, String value) {

    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        if (replyEditorFragment != null) {
            // Each time the keyboard opens the editor is reset to its input state.
            replyEditorFragment.resetEditor();
        }
    }

    /**
     * Confirming ends the discussion through observeDiscussion.
     */
    public final void showEndDialog() {
        String msg = getString(R.string.create_topic_end);
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.addMessage(msg).setPositiveButton(R.string.end_mission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TopicBodyFragmentNew.this.observeDiscussion();
            }
        }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    public boolean isEditAllowed() {
        return canEdit;
    }

    // 帖子作者是群组管理员时，标记管理员身份
    public final void updateManagerRole(NoteHeadInfo headInfo) {
        if (topic == null) {
            return;
        }
        Group topicGroup = topic.getGroup();
        if (topicGroup != null && topicGroup.getShowManager() == 1) {
            List<ManagersBean> managers = topicGroup.getManagers();
            int manager = 0;
            // The first manager entry whose puid matches the topic's creator decides the role;
            // only roles 5 and 1 are written.
            if (managers != null && !managers.isEmpty()) {
                String createPuid = topic.getCreate_puid();
                for (ManagersBean bean : managers) {
                    if (TextUtils.equals("" + createPuid, bean.getPuid())) {
                        manager = bean.getManager();
                        break;
                    }
                }
            }
            if (manager == 5) {
                headInfo.setManager("5");
            } else if (manager == 1) {
                headInfo.setManager("1");
            }
        }
    }

    @Override
    public void refreshEditor() {

    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    public final void observeDiscussion() {
        // Ends the discussion named by actId and applies state 2 once a successful, non-null
        // result arrives.
        ActiveRepository.getInstance().getActiveDetail(actId).observe(this, apiResponse -> {
            if (!apiResponse.isLoading()) {
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        Result toResponse = apiResponse.data;
                        applyCreateTypeTwo(toResponse);
                    }
                } else if (apiResponse.isError()) {
                    // 加载失败时不提示
                }
            }
        });
    }

    /**
     * Loads display names for the praise users and shows them with the praise count; offline,
     * without praise users or on check-list pages nothing is requested.
     */
    public final void loadPraiseUsers() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return;
        }
        List<PraiseUser> praise_users = topicBody.getPraise_users();
        if (praise_users == null || isFromCheckList()) {
            return;
        }

        detailViewModel.sendPraiseUsers(contactsHelper, praise_users).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String apiResponse) {
                getReplyAdapter(TopicBodyFragmentNew.this).setPersonText(apiResponse, topicBodyOf(TopicBodyFragmentNew.this).getPraise_count());
            }
        });
        // The praise button and reward header are updated even before the names arrive.
        updatePraiseState(topicBody.getIsPraise());
        addRewardHeader();
    }

    @Override
    public void onKeyboardStateChanged(boolean show) {
        if (show) {
            isKeyboardShown = true;
        } else {
            isKeyboardShown = false;
        }
    }

    @Override
    public void setSelection2(final int position, final int offset) {

    }

    /**
     * Flattens pinned then normal replies into replyTempList, with each reply followed by its
     * second-level replies and a "more" marker when they are folded.
     */
    public final void buildDisplayList() {
        replyTempList.clear();
        List<Parcelable> itemList = new ArrayList<Parcelable>();
        List<TopicReply> exchangeList = new ArrayList<>(replyListFilt);
        exchangeList.addAll(replyList);
        addRewardHeader();
        for (TopicReply data : exchangeList) {
            // itemList is cleared per reply because its contents are copied into replyTempList at
            // the end of each step.
            itemList.clear();
            itemList.add(data);
            List<TopicReply> subList = data.getSecond_data();
            boolean hasFollowReplies = subList != null && !subList.isEmpty();
            if (hasFollowReplies) {
                // Folded replies with more than 5 sub-replies show the first 5 and a more marker;
                // for example 8 sub-replies give the reply, 5 rows and the marker.
                if (!data.isExpend() && (subList.size() > 5)) {
                    // On page type 3, when the reply to locate is at index 5 or later, the whole
                    // thread is expanded so it is visible.
                    if (pageIndex == 3 && groupId != 0L && indexOfLocateReply(subList) >= 5) {
                        data.setExpend(true);
                        for (TopicReply followReply : data.getSecond_data()) {
                            // Each shown sub-reply gets its parent's id so row actions can find
                            // the thread.
                            followReply.setParent_id(data.getId());
                            itemList.add(followReply);
                        }
                        replyTempList.addAll(itemList);
                    } else {
                        List<TopicReply> showList = subList.subList(0, 5);
                        for (TopicReply reply : showList) {
                            reply.setParent_id(data.getId());
                            itemList.add(reply);
                        }
                        replyTempList.addAll(itemList);
                        NoteReplyMoreBean noteReplyMoreBean = new NoteReplyMoreBean();
                        noteReplyMoreBean.setTopicReply(data);
                        replyTempList.add(noteReplyMoreBean);
                    }
                } else {
                    for (TopicReply reply : data.getSecond_data()) {
                        reply.setParent_id(data.getId());
                        itemList.add(reply);
                    }
                    replyTempList.addAll(itemList);
                }
            } else {
                replyTempList.addAll(itemList);
            }
        }
    }

    /**
     * 更新点赞情况
     */
    public void updatePraiseState(int praiseVal) {
        // Needs the fragment attached for resources; it picks the praised or unpraised icon and
        // hides the count at 0.
        if (!isAdded()) {
            return;
        }
        if (praiseVal == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_unpraised), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bar_praised), null, null, null);
        }
        if (topicBody.getPraise_count() == 0) {
            praiseCountView.setVisibility(View.GONE);
        } else {
            praiseCountView.setText(CountFormatter.formatCount(topicBody.getPraise_count()));
            praiseCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the layout and runs the setup steps in a fixed order: the search bar before the
     * recycler (which adds it), arguments before the adapter (which reads them), and the adapter
     * before the recycler.
     */
    public final void initView(View view) {
        contentView = view.findViewById(R.id.reply_bg);
        contentView.setVisibility(View.GONE);

        bottomView = view.findViewById(R.id.reply_viewLoading);
        bottomView.setVisibility(View.GONE);
        viewLoading = (TextView) bottomView.findViewById(R.id.tvLoading);
        viewLoading.setText(R.string.note_repley_isending);
        contentView.setOnClickListener(this);

        loadingView = view.findViewById(R.id.pbWait);
        if (isAdded() == true) {
            loadingView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        replyRefreshLayout = view.findViewById(R.id.srl_layout);
        recyclerView = view.findViewById(R.id.rv_topic_list);
        bottomBar = view.findViewById(R.id.bottomBar);
        // Offline the bottom bar is hidden at first.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        btn_expression = (Button) bottomBar.findViewById(R.id.btn_smilies);
        btn_expression.setOnClickListener(this);
        btnSelectImage = (ImageView) bottomBar.findViewById(R.id.btnSelectImage);
        btnSelectImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        btnSelectImage.setOnClickListener(this);
        etInput = (TextView) bottomBar.findViewById(R.id.etReplyText);
        btnPraise = (Button) bottomBar.findViewById(R.id.btnPraise);
        btnPraise.setContentDescription("点赞");
        btnPraise.setOnClickListener(this);
        praiseCountView = (TextView) bottomBar.findViewById(R.id.tv_praise_count);
        btnShare = (Button) bottomBar.findViewById(R.id.btnShare);
        btnShare.setVisibility(View.GONE);
        btnShare.setOnClickListener(this);
        tvImageCount = (TextView) bottomBar.findViewById(R.id.tvImageCount);
        screen_control = view.findViewById(R.id.screen_control);
        initSearchBar();
        // Arguments must be read before setupReplyAdapter, which passes the from type, ask info
        // and group to the adapter.
        readArguments();
        setupReplyAdapter();
        initToolbarViews(view);
        initToolbar(view);
        initRecyclerView();
        initFlowerLoader();
        // These page types never show the bottom bar.
        if (pageIndex == 18 || pageIndex == 19 || isFromCheckList()) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a body in two steps: the web view height is reset to wrap content after 50 ms, and
     * the body's rich-text images are processed off the main thread.
     */
    public final void loadRichContent(TopicBody body, ValueCallback<String> callback) {
        if (body == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(TopicBodyFragmentNew.this.getContext())) {
                    return;
                }
                ViewGroup.LayoutParams params = getNoteWebView(TopicBodyFragmentNew.this).getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getNoteWebView(TopicBodyFragmentNew.this).setLayoutParams(params);
            }
        }, 50L);
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // The processed HTML replaces the rich-text content only when the result is
                // non-empty.
                if (!StringUtils3.isEmpty(body.getRtf_content())) {
                    String content = CommonHtmlEditorManager.getInstance(TopicBodyFragmentNew.this.getContext()).processHtmlImages(null,
                            body.getRtf_content());
                    if (!StringUtils3.isEmpty(content)) {
                        body.setRtf_content(content);
                    }
                }
                // The job is tied to the fragment's lifecycle, and PostLoadCallback receives the
                // body and the caller's callback when it finishes.
                return null;
            }
        }).enqueueWithLifecycle(this, new PostLoadCallback(this, body, callback));
    }

    /**
     * Clears the reply cursor and list, then loads again according to the page mode.
     */
    public final void reloadTopic() {
        resetReplies();
        loadTopicByMode();
    }

    /**
     * Updates both the model and the adapter; reloading or sorting is up to the caller.
     */
    public final void setReplyOrder(int order) {
        replyOrder.setOrders(order);
        replyAdapter.setReplyOrder(order);
    }

    public final boolean isSpecialAttachment(int attachmentType) {
        // These attachment types also get a save-to-cloud choice in the attachment menu.
        return attachmentType == 29 || attachmentType == 18 || attachmentType == 38 || attachmentType == 26;
    }

    /**
     * Reads the discussion's active id from the body's transInfo JSON once, then fetches its
     * status into createTopicType.
     */
    public final void loadDiscussionStatus() {
        if (StringUtils3.isEmpty(actId)) {
            try {
                // Needs a loaded body when actId is still empty; a bad JSON string is printed and
                // leaves actId empty.
                String transInfo = topicBody.getTransInfo();
                if (!TextUtils.isEmpty(transInfo)) {
                    actId = new JSONObject(transInfo).optString("activeId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(actId)) {
            return;
        }
        ActiveRepository.getInstance().getActiveStatus(actId)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    DiscussionDetail detail = (DiscussionDetail) apiResponse.data.getData();
                                    if (detail != null && detail.getDetail() != null) {
                                        // The server status is stored and the toolbar rebuilt to
                                        // match it.
                                        TopicBodyFragmentNew.this.createTopicType = detail.getDetail().getStatus();
                                        refreshDiscussionState(TopicBodyFragmentNew.this);
                                    }
                                }
                            } else if (apiResponse.isError()) {
                                // 加载失败时不提示
                            }
                        }
                    }
                });
    }

    /**
     * The adapter shows its body marker when replyList has items and enables its flag when there
     * are at least 2.
     */
    public final void updateReplyViews() {
        if (replyList.size() > 0) {
            replyAdapter.setBodyShown(true);
        } else {
            replyAdapter.setBodyShown(false);
        }

        if (replyList.size() <= 1) {
            replyAdapter.setEnableFlag(false);
        } else {
            replyAdapter.setEnableFlag(true);
        }
    }

    @Override
    public void previewOpenImages(ArrayList<OpenImage> openImageList, int clickIndex) {

    }

    /**
     * Finds the reply with id groupId among the adapter items, opens the editor on it, and returns
     * its index, or -1.
     */
    public final int searchGroupIdPosition(List<Parcelable> list) {
        for (int i = 0; i < list.size(); i++) {
            Parcelable item = list.get(i);
            if (item instanceof TopicReply) {
                TopicReply temp = (TopicReply) item;
                if (temp.getId() == groupId) {
                    if (i >= 0) {
                        setReplyTarget(temp, i);
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Chooses how to load: list-style modes fetch the group first, mode 3 starts locate paging,
     * and the rest render the body from cache or the server.
     */
    public final void loadTopicByMode() {
        int mode = pageIndex;
        if (mode == 2 || mode == 4 || mode == 1 || mode == 5 || mode == 7
                || mode == 8 || mode == 6 || mode == 9 || mode == 10 || mode == 11) {
            // The group loader posts TopicPostEvent(1) on success, which loads the body.
            initTopicLoader();
            return;
        }
        if (mode == 14) {
            int orderType = arguments.getInt("orderType");
            replyOrder.setOrders(orderType);
        } else if (mode == 3) {
            // Mode 3 takes the locate data from the arguments and pages from just before the
            // target reply.
            operatePostion = arguments.getInt("record");
            allCount = arguments.getInt("allCount");
            last_load_time = arguments.getLong("root_id");
            resetReplyPagination();
            return;
        }
        if (isRefresh) {
            // mutate() gives the overlay its own drawable state, so making it transparent does not
            // change other views sharing the drawable.
            loadingView.getBackground().mutate().setAlpha(0);
            EventBus.getDefault().post(new TopicPostEvent(0));
        } else {
            if (null == topicBody) {
                // A body handed over through TempObjectCache is used once and removed.
                Object temp = TempObjectCache.getInstance().getObject("topicBody");
                if (null != temp) {
                    topicBody = (TopicBody) temp;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
            }
            if (!isDataLoaded) {
                setupWebViewClient(true);
            }
            // Until the template page has finished loading, onPageFinished calls reloadTopic
            // again, and then this branch finds it preloaded.
            if (!headerView.getPreloadWebView().isPreloaded()) {
                headerView.getPreloadWebView().loadTemplate();
            } else {
                isDataLoaded = true;
                // Offline, the cached body is rendered without showing the overlay.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    loadingView.setVisibility(View.GONE);
                    loadTopicBody((ValueCallback<String>) null);
                } else {
                    if (!isLoadingDone) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.getBackground().mutate().setAlpha(0);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    refreshTopicUi();
                }
            }
        }
    }

    /**
     * Sets the toolbar title: ask-info pages use their own title and hint; other pages show a
     * fixed tag, a plain name, or a styled "[group] name" title that opens the group.
     */
    public void setTitleText(String title) {
        if (iaskInfo != null) {
            titleView.setText("" + iaskInfo.getTitleName());
            setBrowseModePanel("" + iaskInfo.getReplyPlaceholder());
        } else {
            if (title == null) {
                title = "";
            }
            String groupTag = "[" + getString(R.string.my_group) + "] ";
            if (isFromOtherPage()) {
                titleView.setText(getString(R.string.grouplist_list_recommend_tag_topic));
            } else if (group != null && group.getDeptId() != 0) {
                titleView.setTextSize(18.0F);
                titleView.setText(title);
                titleView.setOnClickListener(null);
            } else {
                String fullTitle = groupTag + title;
                titleView.setTextSize(18.0F);
                SpannableString spannable = new SpannableString(fullTitle);
                int tagLength = groupTag.length();
                int totalLength = fullTitle.length();
                // An empty group name leaves only the tag, which is shown without styling.
                if (tagLength >= totalLength) {
                    titleView.setText(spannable);
                    return;
                }
                // Text inserted at either edge does not take on the style.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), tagLength, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For example a 4-character tag before "Math" gets the 13 dp size on 0 to 4 and
                // the blue color on 4 to 8.
                spannable.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.dpToPx(activity, 13.0F)), 0, tagLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannable);
                // 点击标题进入所在群组
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topicOf(TopicBodyFragmentNew.this) != null
                                && topicOf(TopicBodyFragmentNew.this).getGroup() != null) {
                            GroupUtils.openGroupTopicList(getHostActivity(TopicBodyFragmentNew.this),
                                    topicOf(TopicBodyFragmentNew.this).getGroup());
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void loadBodyData(TopicPostEvent topicPostEvent) {
        // Load type 0 always fetches the body from the server; any other type uses a cached body
        // when one exists.
        loadTopicBody(topicPostEvent.getLoadType());
    }

    @Subscribe
    public void loadJsUiData(JsUiEvent ui) {
        // The page reported its UI as ready, so the note content is collected for saving.
        bindNoteListener();
    }

    @Subscribe
    public void loadTopicListData(RefreshEvent2 refreshEvent2) {
        // Any RefreshEvent2, including the ones this fragment posts, reloads the whole topic.
        reloadTopic();
    }

    @Subscribe
    public void loadTopicReplyData(TopicReplyRefreshEvent topicReplyRefreshEvent) {
        // Posted after a reply delete: the cursor and list are cleared and the first page is
        // fetched again.
        resetReplies();
        replyAdapter.setExtraVisibility(View.GONE);
        loadTopicReplies();
    }

    /**
     * Looks the reply up by id in replyList and returns the stored instance, or null.
     */
    public final TopicReply findReplyById(TopicReply reply) {
        for (int i = 0; i < replyList.size(); i++) {
            TopicReply tmpReply = replyList.get(i);
            if (tmpReply.getId() == reply.getId()) {
                return tmpReply;
            }
        }
        return null;
    }
    public static final int PAGE_SIZE = 12;
    /**
     * Id of the reply to show, compared against second-level replies by indexOfLocateReply.
     */
    public long locateReplyId;
    /**
     * Set once the body's rich content has rendered; later body loads skip rendering and answer
     * the callback at once.
     */
    public boolean isBodyRendered = false;

    /**
     * Restores the reply draft saved for this topic: its text becomes the input hint and its image
     * count shows on a badge.
     */
    public final void loadDrafts() {
        TopicReplyCache replyCache = null;
        if (topic != null) {
            replyCache = TopicReplyCacheDao.getInstance(getContext()).queryByTopicId(String.valueOf(topic.getId()));
        }
        // Without a draft the hint returns to the placeholder and the badge is cleared.
        if (replyCache == null) {
            setBrowseModePanel(getReplyPlaceholder());
            draftBadge.setVisibility(View.GONE);
            draftBadge.setText("");
        } else {
            String content = replyCache.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Smileys are resolved for display, and toString keeps only the plain text for the
                // hint.
                setBrowseModePanel(SmileUtils.getSmiledTextByIconSize(getActivity(), content, 20).toString());
            } else {
                setBrowseModePanel(getReplyPlaceholder());
            }
            List<AlbumItem> mImageItems = parseAlbumItems(replyCache.getImages());
            int imageCount = mImageItems.isEmpty() ? 0 : mImageItems.size();
            if (imageCount > 0) {
                draftBadge.setText(imageCount + "");
                draftBadge.setVisibility(View.VISIBLE);
            } else {
                draftBadge.setVisibility(View.GONE);
                draftBadge.setText("");
            }
            LogFacade.createWriter().i("TopicBodyFragmentNew", "loadDrafts end...");
        }
    }

    // 问答信息带有占位文字时优先使用
    private String getReplyPlaceholder() {
        String defaultText = getString(R.string.topic_review);
        return iaskInfo != null && !StringUtils3.isEmpty(iaskInfo.getReplyPlaceholder()) ? iaskInfo.getReplyPlaceholder() : defaultText;
    }

    /**
     * Renders the body once: the first call processes and shows the rich content, later calls
     * answer the callback right away with an empty string.
     */
    public final void loadTopicBody(final ValueCallback<String> callback) {
        // Search mode without a keyword does nothing, and the callback is not called.
        if (StringUtils3.isEmpty(keyword) && pageIndex3 == 14) {
            return;
        }
        if (!isBodyRendered) {
            loadRichContent(topicBody, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    TopicBodyFragmentNew.this.isBodyRendered = true;
                    if (callback != null) {
                        callback.onReceiveValue(value);
                    }
                }
            });
            // The loading overlay shows while the first render runs.
            loadingView.setVisibility(View.VISIBLE);
        } else if (callback != null) {
            callback.onReceiveValue("");
        }
    }

    @Override
    public void addAlbumImage(AlbumItem albumItem) {}

    @Override
    public void stopRecording() {}

    @Override
    public void dismissKeyboard() {
        hideKeyboard();
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        bottomView.setVisibility(visibility);
    }

    public final TopicReply findFilteredReply(TopicReply editReply) {
        for (int index = 0; index < filteredReplies.size(); index++) {
            TopicReply reply = filteredReplies.get(index);
            if (reply.getId() == editReply.getId()) {
                return reply;
            }
        }
        return null;
    }

    /**
     * Fetches the group info with loader 10; a circle id from the arguments picks the circle URL,
     * otherwise the group's id and bbsid are used, so group must be set.
     */
    public final void initTopicLoader() {
        loaderManager.destroyLoader(10);
        String url = !StringUtils3.isEmpty(circleId) ?
                ApiUrls.buildCircleUrl(AccountManager.getInstance().getAccount().getUid(), 256, circleId) :
                ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(10, args, new GroupLoaderCallback());
    }

    /**
     * Wires the cast controller's buttons to cast commands for this topic and decides whether the
     * word-cloud button shows.
     */
    public final void setupScreenCast(String topicUuid, long topicId) {
        try {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {

                @Override
                public void onRelease() {
                    // Releasing resets the pointer mode and sends the topic with flags -1 and 2.
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    manager.sendTopic(topicUuid, topicId, -1, 2);
                }

                @Override
                public void onLaserSelected(int clickMode) {
                    // Click mode 2 turns the laser (mode 1) or spotlight (mode 2) on; any other
                    // mode resets to 0.
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int clickMode) {
                    if (clickMode == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onDownSelected(int clickMode) {
                    // Down and up send the topic with flags 0 and 1 and the click mode, after
                    // resetting the pointer mode.
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    manager.sendTopic(topicUuid, topicId, 0, clickMode);
                }

                @Override
                public void onUpSelected(int clickMode) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    manager.sendTopic(topicUuid, topicId, 1, clickMode);
                }
            });

            screenCastController.setOnWordCloudListener(isOnScreen -> {
                // While casting, the word cloud is opened on the cast screen; otherwise the topic
                // just reloads.
                if (manager.getStatus() == 1) {
                    TopicBodyFragmentNew.this.notifyOpenWordCloud(isOnScreen);
                } else {
                    TopicBodyFragmentNew.refreshTopicStatic(TopicBodyFragmentNew.this);
                }
            });

            if (manager.getStatus() == 1) {
                screenCastController.setShowWord(isDiscussGroup(group));
            } else {
                screenCastController.setWordVisible(false);
            }
            // Non-managers of a discussion opened in auto-reply mode get the reply editor at once.
            if (isDiscussGroup(group) && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() != 1
                    && isAutoReply) {
                showReplyEditor(0, false, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full notification for structural changes; a missing adapter is skipped.
     */
    public void notifyDataSetChanged() {
        RecyclerView.Adapter adapter = replyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 返回需要定位的回复所在位置，找不到时为 -1
    public final int indexOfLocateReply(List<TopicReply> replyList) {
        for (int index = 0; index < replyList.size(); index++) {
            if (replyList.get(index).getId() == locateReplyId) {
                return index;
            }
        }
        return -1;
    }

    public final void loadGroup(String groupId, String bbsid) {
        // groupModel is created in onCreateView; before that the request is skipped and only
        // logged.
        if (groupModel == null) {
            LogFacade.createWriter().i("TopicBodyFragmentNew", "loadGroup 2args is empty.");
            return;
        }
        // The result is observed with the view's lifecycle so it is dropped once the view is
        // destroyed.
        groupModel.loadGroup(bbsid, groupId, 256, null).observe(this.getViewLifecycleOwner(), this::onGroupLoaded);
    }

    /**
     * Installs the client that marks the template as preloaded and starts the real load once the
     * page finishes; showOnLoad decides whether the header is made visible first.
     */
    public final void setupWebViewClient(final boolean showOnLoad) {
        webView.setWebViewClient(new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marking the template as preloaded lets loadTopicByMode and showTopicBody render
                // directly next time.
                if (TopicBodyFragmentNew.getNoteHeaderView(TopicBodyFragmentNew.this) != null) {
                    TopicBodyFragmentNew.getNoteHeaderView(TopicBodyFragmentNew.this).getPreloadWebView().setPreloaded(true);
                }
                if (ImageLoader2.isActivityDestroyed(TopicBodyFragmentNew.this.getContext())) {
                    return;
                }
                TopicBodyFragmentNew.setLoadingMore(TopicBodyFragmentNew.this, true);
                // Offline, the header is hidden and the cached body rendered.
                if (!NetworkUtils.isNetworkAvailable(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this))) {
                    TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
                    TopicBodyFragmentNew.this.loadTopicBody((ValueCallback<String>) null);
                } else if (showOnLoad) {
                    // While a reply is being edited, the header shows with a transparent
                    // background.
                    if (!TopicBodyFragmentNew.isReplyEditing(TopicBodyFragmentNew.this)) {
                        TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.VISIBLE);
                    } else {
                        TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).getBackground().mutate().setAlpha(0);
                        TopicBodyFragmentNew.getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.VISIBLE);
                    }
                    TopicBodyFragmentNew.reloadTopicBody(TopicBodyFragmentNew.this);
                } else {
                    TopicBodyFragmentNew.reloadTopicBody(TopicBodyFragmentNew.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Phone links open the dialer and are consumed.
                if (url.startsWith("tel:")) { // 处理拨打电话的逻辑
                    TopicBodyFragmentNew.this.dialPhone(url.substring("tel:".length()));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    return super.shouldOverrideUrlLoading(view, url);

                } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
                    WebViewerLauncher.openUrl(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detached fragment ignores results.
        if (!isAdded()) {
            return;
        }
        if (requestCode == 65282) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The check-list page (20) closes after an edit and tells the lists to refresh;
                // other pages replace topic and body with the returned topic.
                if (pageIndex3 == 20) {
                    postTopicCheckListEvents();
                    this.activity11.finish();
                } else {
                    Topic t = data.getParcelableExtra("topic");
                    if (t == null) {
                        return;
                    }
                    this.topic = t;
                    this.topicBody = t.getTopicBody();
                    // Marks the topic as changed, which buildResultIntent reports as canRefresh.
                    this.hasLoaded = true;
                    TopicManager.getInstance().notifyTopicHandled(topic);
                    EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
                }

            }

        } else if (requestCode == 65446) {
            refreshViews(true);

        } else if (requestCode == REQUEST_CODE_ACTION) {
            refreshViews(true);

        } else if (requestCode == 65285) {
            // Merges a reply returned by a reply page like onReplyCompleted does; top-level
            // replies are always appended here.
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) {
                    return;
                }

                List<TopicReply> repliesForRendering = new ArrayList<>();
                repliesForRendering.add(reply);
                prepareAttachments(repliesForRendering);
                LastReply lastReply = new LastReply();
                lastReply.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                lastReply.setName(AccountManager.getInstance().getAccount().getName());
                lastReply.setNick(AccountManager.getInstance().getAccount().getNick());
                lastReply.setReplyId(reply.getId());
                lastReply.setTime(System.currentTimeMillis());
                lastReply.setContent(reply.getContentTag());
                topic.setLastReply(lastReply);

                if (editingReply == null) {
                    lastReplyCount = -1;
                    if (parentReply == null) {
                        reply.setParent_id(-1L);
                        replies.add(reply);
                        if (topicBody != null) {
                            topicBody.setReply_count(topicBody.getReply_count() + 1);
                        }
                        EventBus.getDefault().post(new ReplyCountChangedEvent());
                        lastReplyCount = replies.size() - 1;
                    } else {
                        // A sub-reply to a pinned parent is not attached locally.
                        if (parentReply.getTop() != 1) {
                            List<TopicReply> mixedList = new ArrayList<>();
                            mixedList.addAll(filteredReplies);
                            mixedList.addAll(replies);
                            attachReplyToParent(reply, mixedList);
                        }
                    }

                } else {
                    editingReply.setContent(reply.getContent());
                    editingReply.setImg_data(reply.getImg_data());
                    editingReply.setUpdateText(reply.getUpdateText());
                    editingReply.setAtTo(reply.getAtTo());
                    if (reply.getAttachment() != null && reply.getAttachment().size() > 0)
                        editingReply.setAttachment(reply.getAttachment());
                    editingReply = null;
                }
                parentReply = null;

                refreshViews(true);
                EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
                // Scrolls to the new top-level reply; for sub-replies and edits the index stays -1
                // and nothing scrolls.
                scrollToReply(lastReplyCount);
            } else {
                editingReply = null;
                parentReply = null;
            }
            int status = ClassCastScreenManager.getInstance().getStatus();
            if (isTopicDiscuss() && status == 1) {
                bodyHandler.sendMessage();
            }
            TopicManager.getInstance().notifyTopicHandled(topic);

        } else if (requestCode == 65447) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    bundle.getInt("isNeedFush");
                    Topic mTopic = bundle.getParcelable("needFulsh");
                    ArrayList<TopicFolder> folderlist = bundle.getParcelableArrayList("folderList");
                    // The returned folder list replaces the current one only when its size
                    // differs, and foldersChanged is reported to the caller.
                    if (folderlist != null && folderlist.size() != folderList.size()) {
                        folderList.clear();
                        folderList.addAll(folderlist);
                        foldersChanged = true;
                    }
                    if (mTopic != null) {
                        // A moved topic is collected for getMoveList.
                        topicList.add(mTopic);
                    }
                }
            }
        } else if (requestCode == 65448) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    boolean flag = bundle.getBoolean("isDeleteTopicOnSearch", false);
                    boolean flag1 = bundle.getBoolean("isUpdate", false);
                    // A topic deleted from search closes this screen; an update reloads the body
                    // from the server.
                    if (flag) {
                        this.activity11.onBackPressed();
                    }
                    if (flag1) {
                        EventBus.getDefault().post(new TopicPostEvent(0));
                    }
                }
            }
        } else if (requestCode == 65449) {
            syncCastScreen();

        } else if (requestCode == 886) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long playTime = data.getLongExtra("playTime", 0L);
                String cid = data.getStringExtra("cid");
                // The player returns milliseconds; for example 12500 becomes 12, and only a
                // positive value with a cid exits fullscreen at that second.
                long seconds = playTime / 1000L;
                if (seconds > 0L && !StringUtils3.isEmpty(cid)) {
                    if (htmlEditor != null) {
                        htmlEditor.exitFullscreen(cid, (int) seconds);
                    }
                }
            }

        } else if (requestCode == 65289) {
            if (resultCode == Activity.RESULT_OK) {
                CxToast.makeText(activity11, "保存成功").show();
            }

        } else if (requestCode == 4072) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    onDeleteReasonSelected(1, data);
                }
            }

        } else if (requestCode == 4073) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    onDeleteReasonSelected(2, data);
                }
            }

        }
    }

    /**
     * Captures the host activity and arguments and creates the live-status cache and drag helper,
     * which the view setup in onCreateView needs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() != null) {
            activity11 = getActivity();
        }
        arguments = getArguments();
        editorManager = new LiveStatusCache(context);
        editorManager.setListener(this);
        noteController = new NoteDragHelper2();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when a playing video was paused or the height controller cannot scroll,
        // before the back flag is set.
        if (VideoViewHolder.tryPauseVideo()) {
            return false;
        }

        if (noteManager != null && !noteManager.canScroll()) {
            return false;
        }
        // Set before the editor check, so the next body refresh skips re-rendering.
        isBackPressed = true;
        Fragment editorFragment = replyEditorFragment;
        if (editorFragment != null && editorFragment.isAdded()) {
            // An open reply editor decides the result; otherwise true is returned.
            return replyEditorFragment.onBackPressed();
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Both back button ids go through the activity's back handling.
        if (id == R.id.btnLeft) {
            activity11.onBackPressed();
        } else if (id == R.id.btn_smilies) {
            showReplyEditor(3, false, -1);
        } else if (id == R.id.btnSelectImage) {
            showReplyEditor(1, false, -1);
        } else if (id == R.id.btnPraise) {
            GroupTrackEvents.trackOpenGroup(6);
            praiseOrCancelPraise();
        } else if (id == R.id.btnShare) {
            forwardTopic();
        } else if (id == R.id.etReplyText) {
            showReplyEditor(0, false, -1);
        } else if (id == R.id.reply_bg) {
            // Tapping the dimmed overlay closes the editor through its own back handling.
            BaseReplyEditorFragment editorFragment = replyEditorFragment;
            if (editorFragment != null) {
                editorFragment.onBackPressed();
            }
        } else if (id == R.id.btnRight2) {
            forwardTopic();
        } else if (id == R.id.btn_Left) {
            activity11.onBackPressed();
        } else if (id == R.id.iv_logo || id == R.id.tv_title || id == R.id.tv_num_post || id == R.id.tv_num_people) {
            //点击跳转至话题列表
            if (topic != null && topic.getGroup() != null) {
                GroupUtils.openTopicList(activity11, topic.getGroup());
            }
        } else if (id == R.id.tv_addedStatus) {
            if (topic != null && topic.getGroup() != null) {
                // Status 0 starts the join flow; any other status does nothing.
                if (topic.getGroup().getStatus_join() == 0) {
                    startJoinGroup(topic.getGroup());
                } else {
                    topic.getGroup().getStatus_join();
                }
            }
        } else if (id == R.id.rl_bt_shared) {
            forwardTopic();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so the whole fragment creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicBodyFragmentNew", container);
        // View models are scoped to this fragment and created before setupTopicDetailView, whose
        // readArguments may call loadGroup.
        liveManager = new LiveStatusManager2(activity11, liveListener);
        loaderManager = getLoaderManager();
        contactsHelper = PersonGroupDataManager.getInstance(activity11);
        detailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        recycleViewModel = new ViewModelProvider(this).get(TopicRecycleViewModel.class);
        groupModel = new ViewModelProvider(this).get(GroupModel.class);

        // Without arguments the screen cannot load a topic, so it shows a toast, backs out and
        // returns no view.
        if (arguments == null) {
            CxToast.makeText(activity11, "获取话题正文失败").show();
            activity11.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
            return null;
        }

        if (isAdded()) {
            CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
            // Role 1 grants allowDelete, which buildHeadInfoJson uses to show the delete button.
            if (auth != null && auth.getRole() == 1) {
                allowDelete = true;
            }
        }
        View inflate = inflater.inflate(R.layout.fragment_topic_body_new, container, false);
        setupTopicDetailView(inflate);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topicBody != null) {
            // Before leaving, the cast screen is told about the item just after the headers and
            // then that the topic unit closed (flag 0).
            int position = replyAdapter.getHeaderCount();
            if (position != -1) {
                TopicReply item = (TopicReply) replyAdapter.getItem(position);
                ClassCastScreenManager.getInstance().sendCommandWithUrl(2, ApiUrls.getReplyUrl(item.getUuid()));
            }
            ClassCastScreenManager.getInstance().sendTopicUnit(topicBody.getUuid(), topicBody.getId(), 0);
        }
        // Reply polling, the live manager, EventBus and the live-status listener are released so
        // nothing calls into the destroyed fragment.
        bodyHandler.stop();
        liveManager.release();
        EventBus.getDefault().unregister(this);
        editorManager.clear();
        editorManager.setListener(null);
    }
    /**
     * When -1, resetReplyPagination derives the cursor from groupId instead of this id.
     */
    public long anchorReplyId;
    public int pageindex;
    public int type;
    /**
     * The reply list the two reply loaders fill and merge pages into.
     */
    public List<TopicReply> topicReplies = new ArrayList<>();
    public LiveUpdateListener liveStateCallback = new LiveUpdateListener();
    /**
     * Image width passed with paged reply requests.
     */
    public int displayWidth = 720;
    public DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context applicationContext, int loaderId, Result result) {
            if (loaderId == 65287 || loaderId == 65286) {
                DataParser.parseResultStatus(applicationContext, result);
            }
        }
    };

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
        LogFacade.createWriter().d("TopicBodyFragmentNew", "onResume");
        super.onResume();
        // A loading overlay left over from before a back press is hidden.
        if (isBackPressed && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        // Drafts are reloaded on every resume so the hint matches what the editor saved.
        loadDrafts();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragmentNew");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Videos that are no longer visible are paused when the screen pauses.
        VideoViewHolder.pauseIfInvisible();
    }

    @Override
    public void onDestroyView() {
        // Video and attachment helpers are released before the view goes.
        VideoViewHolder.release(getContext());
        if (attDomHelper != null) {
            attDomHelper.destroy();
        }
        // The preloaded web view is recycled only when it belongs to this activity.
        if (headerView != null && headerView.getPreloadWebView().getActivity() == getActivity() && headerView != null) {
            headerView.getPreloadWebView().recycle(getActivity());
        }
        super.onDestroyView();
        VideoPlayerManager.getInstance().release();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //没有开启读屏服务才，加载适配
        if (!AccessibilityChecker.isScreenReaderActive(getContext())) {
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observeUiListener(getViewLifecycleOwner(), audioStateListener);
            AttachmentAudioPlayerHelper.getInstance(requireContext()).observePlayerListener(getViewLifecycleOwner(), audioProgressListener);
        }
        // Without a reply to locate, replies start in order 1.
        if (groupId <= 0L) {
            setReplyOrder(1);
        }
        resetLoadState();
    }

    @Override
    public void clearResults() {

    }

    @Override
    public void saveDraft(String btnName, String value) {
        // Button presses from the page within 1 s of each other are dropped.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        switch (btnName) {
            case "BUTTON_DELETE":
                showDeleteDialog();
                break;
            case "BUTTON_EDIT":
                if (pageindex == 18 && pageindex == 19) {
                    return;
                }
                openEditTopic();
                break;
            case "BUTTON_USER":
                // Anonymous authors cannot be opened.
                if (topicBody.getIsAnonymous() == 1) {
                    return;
                }
                // These page types open the profile with the creator's puid; others use the source
                // creator id.
                if (pageindex != 18 && pageindex != 19) {
                    openChatWithUser(topicBody.getCreaterId() + "", topicBody.getSource_createrId());
                } else {
                    openChatWithUser(topicBody.getCreaterId() + "", topicBody.getCreaterPuid() + "");
                }
                break;
            case "BUTTON_RELEASE":
                // Release runs the status loader 65287 for the topic.
                loadTopicDetail(topic);
                break;
            case "BUTTON_READ_COUNT":
                openTopicReader();
                break;
            case "OPEN_FOLDER":
                openPrefixFolder();
                break;
            case "BUTTON_RESTORE":
                showRecoverDialog(topic);
                break;

        }

    }

    @Override
    public void updateProgress(Attachment attachment, long progress) {

    }

    @Override
    public void setMode(int windowHeight) {

    }

    /**
     * Ends the pull-to-refresh only when an auto-reply refresh was running, then clears the flag.
     */
    public final void clearAutoReply() {
        if (isAutoReply) {
            isAutoReply = false;
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Stores the keyword, highlights it in the adapter and reloads, which in search mode pages
     * with the "kw" parameter.
     */
    public void applySearchKeyword(String key) {
        this.keyword = key;
        if (replyAdapter != null) {
            replyAdapter.setKeyword(key);
        }
        reloadTopic();
    }

    public final void setupWebView(WebView cwvContent) {
        // The bridge is created on the web view's handler thread and connected to the preloaded
        // page's JavaScript interface so page calls reach this fragment.
        htmlEditor = new EditorJsBridge(cwvContent, getHandler());
        htmlEditor.setUserAgent();
        ((NoteEditorJsBridge) headerView.getPreloadWebView().getJsInterface()).setCallback(htmlEditor);
        noteController.setScrollView(recyclerView);
        noteController.setWebView(webView);
        noteController.setEditorHelper(htmlEditor);
        htmlEditor.setEditorCallback(this);

        WebViewConfigurator configurator = new DefaultWebViewConfigurator();
        configurator.configure(cwvContent, -1);
        WebSettings settings = configurator.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // File URLs may not read other files, while plain file access stays enabled for local
        // content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        // Lets http resources load inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        MediaWebChromeClient webChromeClient = new MediaWebChromeClient(getActivity());
        // The height controller gets the same chrome client as the web view so it can track page
        // height inside the recycler view.
        noteManager = new WebViewHeightController();
        noteManager.setWebChromeClient(webChromeClient);
        noteManager.bindViews(recyclerView, cwvContent);
        cwvContent.setWebChromeClient(webChromeClient);
    }


    // What TopicBodyActivity hands back to the list that opened the topic when the screen closes.
    public boolean isTypeSeven() {
        return isFromCourseGroup();
    }

    public Intent getTypeSevenIntent() {
        return buildResultIntent();
    }

    public boolean hasCustomResult() {
        // A custom result exists once extras were put into resultIntent, for example by
        // ReplyPositionLoaderCallback for a deleted reply.
        return resultIntent.getExtras() != null;
    }

    public Intent getCustomResultIntent() {
        return resultIntent;
    }

    public boolean isTypeEight() {
        return isFromClassGroup();
    }

    public Intent getTypeEightIntent() {
        return editIntent;
    }

    public boolean isDeleted() {
        // Set by ReplyPositionLoaderCallback when the located reply no longer exists.
        return resultIntent.getBooleanExtra("isDelete", false);
    }

    public boolean isUpdate() {
        return hasChanged;
    }

    /** This screen has no topic pin action, so the topic's pin never changes here. */
    public boolean isStrik() {
        return false;
    }

    public ArrayList<Topic> getMoveList() {
        return topicList;
    }

    public boolean isFulash() {
        return foldersChanged;
    }

    public boolean isReload() {
        return hasLoaded;
    }

    public Intent getEditIntent() {
        return editIntent;
    }

    /**
     * Requests the next reply page after the current cursor and merges it into topicReplies; each
     * call drops the previous request's observers so only the latest response is handled.
     */
    public final void loadReplies(Map<String, String> paramMap) {
        paramMap.put("lastValue", lastReplyKey);
        paramMap.put("lastAuxValue", filterKeyword == null ? "" : filterKeyword);
        if (shouldShowReplyByClass()) {
            if (courseGroupClassItem != null) {
                // The class tag is sent only when replies are split by class and a class item is
                // known.
                paramMap.put("tag", CourseClassTags.getClassTag(courseGroupClassItem) + "");
            }
        }
        if (replyListData != null) {
            replyListData.removeObservers(this);
        }
        replyListData = detailViewModel.loadTopicRepliesByTopic(topic, displayWidth, paramMap);
        replyListData.observe(getViewLifecycleOwner(), new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> topicModelList) {
                int result = topicModelList.getResult();
                if (result == 1 && topicModelList.getData() != null) {
                    TList<TopicReply> modelListData = topicModelList.getData();

                    // An empty cursor means this is a first page, so the old list is cleared
                    // before merging.
                    if (StringUtils3.isEmpty(accessLastReplyKey(TopicBodyFragmentNew.this))) {
                        accessTopicReplies(TopicBodyFragmentNew.this).clear();
                    }
                    accessSetLastReplyKey(TopicBodyFragmentNew.this, modelListData.getLastValue());
                    int lastPage = modelListData.getLastPage();
                    List<TopicReply> replies = modelListData.getList();
                    if (!StringUtils3.isEmpty(modelListData.getLastAuxValue())) {
                        accessSetFilterKeyword(TopicBodyFragmentNew.this, modelListData.getLastAuxValue());
                    }
                    // Last page 1 ends auto load-more; otherwise the footer keeps offering more.
                    if (lastPage == 1) {//没有更多分页数据了
                        accessRecyclerView(TopicBodyFragmentNew.this).loadMoreFinish(false, false);
                        accessLoadMoreFooter(TopicBodyFragmentNew.this).onLoadFinish(false, false);
                    } else {
                        accessRecyclerView(TopicBodyFragmentNew.this).loadMoreFinish(false, true);
                        accessLoadMoreFooter(TopicBodyFragmentNew.this).onLoadFinish(false, true);
                    }
                    if (accessReplyId(TopicBodyFragmentNew.this) != 0L) {
                        accessReplyAdapter(TopicBodyFragmentNew.this).setReplyId(accessReplyId(TopicBodyFragmentNew.this));
                    }
                    if (replies != null) {
                        if (!replies.isEmpty() && accessReplyAdapter(TopicBodyFragmentNew.this) != null)
                            accessReplyAdapter(TopicBodyFragmentNew.this).setReplyContentFlag(true);
                        // 已有的回复只更新分数和二级数据，并从新数据中去掉
                        for (int i = 0; i < accessTopicReplies(TopicBodyFragmentNew.this).size(); i++) {
                            TopicReply topicReply = accessTopicReplies(TopicBodyFragmentNew.this).get(i);
                            // Replies already in the list only get their score and second-level
                            // replies updated and are dropped from the new page; for example ids 1
                            // and 2 on screen with a page of 2 and 3 update 2 and append 3.
                            for (int j = 0; j < replies.size(); j++) {
                                TopicReply topReply = replies.get(j);
                                if (topicReply.getId() == topReply.getId()) {
                                    topicReply.setScore(topReply.getScore());
                                    topicReply.setSecond_data(topReply.getSecond_data());
                                    replies.remove(j);
                                    break;
                                }
                            }
                        }
                        TopicBodyFragmentNew.this.prepareAttachments(replies);
                        if (replies.size() > 0) {
                            accessTopicReplies(TopicBodyFragmentNew.this).addAll(modelListData.getList());
                        }
                    }
                    // In search mode an empty result shows a "no topic found" toast at most once
                    // every 3 s.
                    if (accessPageIndex(TopicBodyFragmentNew.this) == 14)
                        if (accessTopicReplies(TopicBodyFragmentNew.this).isEmpty() && (SystemClock.elapsedRealtime() - accessLastLoadTime(TopicBodyFragmentNew.this)) > 3000L) {
                            CxToast.makeText(TopicBodyFragmentNew.this.getActivity(), TopicBodyFragmentNew.this.getString(R.string.topicbody_notopicsearch_text)).setGravity(Gravity.CENTER, 0, 0).show();
                            accessSetLastLoadTime(TopicBodyFragmentNew.this, SystemClock.elapsedRealtime());
                        }
                    accessSortReplies(TopicBodyFragmentNew.this);

                    if (accessReplyEnabled(TopicBodyFragmentNew.this)) {
                        // loadComplete lets the BodyHandler poll schedule its next page.
                        accessLoadHandler(TopicBodyFragmentNew.this).loadComplete();
                        int beforeSize = accessReplyAdapter(TopicBodyFragmentNew.this).getItemCount();
                        TopicBodyFragmentNew.this.isLoaded = false;
                        int afterSize = accessReplyAdapter(TopicBodyFragmentNew.this).getItemCount();
                        if (afterSize < beforeSize && accessReplyAdapter(TopicBodyFragmentNew.this) != null) {
                            accessReplyAdapter(TopicBodyFragmentNew.this).notifyItemRangeRemoved(afterSize - (accessReplyAdapter(TopicBodyFragmentNew.this).getHeaderLayoutCount() + accessReplyAdapter(TopicBodyFragmentNew.this).getFooterLayoutCount()), beforeSize - afterSize);
                        }
                        accessRefreshReplyAdapter(TopicBodyFragmentNew.this);
                        TopicBodyFragmentNew.this.clearAutoReply();
                    } else {
                        TopicBodyFragmentNew.this.clearAutoReply();
                        accessLoadHandler(TopicBodyFragmentNew.this).loadComplete();
                        TopicBodyFragmentNew.this.notifyDataSetChanged();
                        TopicBodyFragmentNew.this.isLoaded = false;
                    }
                    if (TopicBodyFragmentNew.this.firstLoad) {
                        TopicBodyFragmentNew.this.firstLoad = false;
                        TopicBodyFragmentNew.this.setTitleText(group == null ? "" : group.getName());
                    }
                }

                // The loading overlay is hidden whatever the result.
                accessLoadingView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Forwards one attachment with the topic as its source.
     */
    public final void forwardSingleAttachment(Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);

        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardAttachmentFactory.startForward(activity, 1, sourceData, attachments);
    }

    /**
     * 监听网页中的附件
     */
    public final void bindAttachmentObserver() {
        // Attachment bounds are refreshed first; the observer is added only when the helper has
        // page access.
        if (attDomHelper != null) {
            attDomHelper.refreshBounds();
            if (attDomHelper.isAuthorityGranted()) {
                attDomHelper.observeAttachments().observe(this, attachments -> TopicBodyFragmentNew.this.appendReplies(attachments));
            }
        }
    }

    public final void initFlowerLoader() {
        // The flower loader is created once; when it has nothing to load the list is redrawn.
        if (flowerHelper == null) {
            flowerHelper = new FlowerLoader(activity, getLoaderManager());
            flowerHelper.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    TopicBodyFragmentNew.this.notifyDataSetChanged();
                }
            });
        }
    }

    public final void forwardTopic() {
        // Groups that only let managers share stop other users with a toast.
        if (group != null
                && group.getOnlyMgrShareTopic() == 1
                && group.getGroupAuth() != null
                && group.getGroupAuth().getAddMem() != 1) {
            CxToast.makeText(getContext(), "本小组只允许管理员转发").show();
            return;
        }
        // The topic takes the screen's group when it has none, and without any group nothing is
        // forwarded.
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }

        GroupTrackEvents.trackTopicForward(0);

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        // The topic is forwarded as a chat attachment with source type 9.
        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), sourceData, 300);
    }

    @Override
    public void loadUrl(String json) {

    }

    public Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("canRefresh", hasLoaded);
        return intent;
    }

    /**
     * Prepares locate paging from the arguments, then fetches the group.
     */
    public final void resetReplyPagination() {
        if (pageIndex != 1) {
            // More than 5 replies shows the extra row, except on page type 1.
            if (allCount > 5) {
                replyAdapter.setExtraVisibility(View.VISIBLE);
            }
        }

        // The cursor is one less than the target id, for example 500 gives "499", taken from
        // groupId when anchorReplyId is -1.
        if (anchorReplyId == -1L) {
            lastReplyKey = String.valueOf(groupId - 1L + "");
        } else {
            lastReplyKey = String.valueOf(anchorReplyId - 1L + "");
        }
        // With 5 replies or fewer the cursor is cleared so everything loads from the start.
        if (allCount <= 5) {
            lastReplyKey = "";
        }
        initTopicLoader();
    }

    public final void showAttachmentMenu(final View anchor, final Attachment attachment) {
        if (topic == null) {
            return;
        }

        ToolbarPopup toolbarPopup = new ToolbarPopup();
        // Special attachment types also get a save-to-cloud entry.
        if (isSpecialAttachment(attachment.getAttachmentType())) {
            toolbarPopup.showToolbarWithOffset(activity, anchor, new String[]{activity.getString(R.string.save_to_cloud), activity.getString(R.string.grouplist_forward)}, 32);
        } else {
            toolbarPopup.showToolbarWithOffset(activity, anchor, new String[]{activity.getString(R.string.grouplist_forward)}, 32);
        }
        toolbarPopup.setMenuClickListener(new ToolbarPopup.MenuClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                callOnAttachmentMenuClick(TopicBodyFragmentNew.this, item, attachment);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 加入小组
    public final void startJoinGroup(final Group group) {
        if (group == null) {
            return;
        }

        // Every callback checks isAdded so no toast or view change happens after the fragment is
        // gone.
        GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(getActivity(), group, getLoaderManager(), 1);
        GroupCallbackAdapter listener = new GroupCallbackAdapter() {
            @Override
            public void showFailure(String msg) {
                if (!isAdded()) {
                    return;
                }
                if (!CommonUtils2.isEmpty(msg)) {
                    CxToast.makeText(getContext(), msg).show();
                }
            }

            @Override
            public void showSuccess() {
                if (!isAdded()) {
                    return;
                }
                // After joining, the join label is hidden and the group list reloaded from the
                // server.
                CxToast.makeText(getContext(), "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧").show();
                TopicBodyFragmentNew.this.addedStatusView.setVisibility(View.GONE);
                // 更新小组列表
                GroupManager.getInstance(getContext()).loadGroupsFromServer(getContext(), GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void showActionError(String msg) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(msg)) {
                    msg = "请求发送失败";
                }
                CxToast.makeText(getContext(), msg).show();
            }

            @Override
            public void showGroupAction(Group group, String msg) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(msg)) {
                    msg = "您的申请已发送成功";
                }

                CxToast.makeText(getContext(), msg).show();
            }

        };

        joinHelper.setJoinGroupListener(listener);
        joinHelper.joinGroup(getView(), listener);
    }

    /**
     * 根据group的bbsid查询Clazz，用于判断cid
     */
    public final void observeClazzOfGroup() {
        //查询 cid
        ClazzCacheRepository repository = ClazzCacheRepository.getInstance(getContext());
        // The class found for the user and the group's bbsid supplies clazzId for the reply
        // editor.
        repository.loadClazzByBbsid(AccountManager.getInstance().getAccount().getPuid(), group.getBbsid())
                .observe(getViewLifecycleOwner(), new Observer<Clazz>() {
                    @Override
                    public void onChanged(@Nullable Clazz clazz) {
                        if (clazz != null) {
                            TopicBodyFragmentNew.this.clazzId = clazz.id;
                        }

                    }
                });
    }
    /**
     * Latest attachment, image or text popup, dismissed by the scroll listener when the list
     * moves.
     */
    public PopupWindow popupWindow;

    public ArrayList<TopicFolder> getFolderList() {
        return folderList;
    }

    public ArrayList<Topic> getTopicList() {
        return topicList;
    }

    /**
     * Timestamp that insertAudio and insertImage compare against for their 500 ms guard.
     */
    public long lastClickTime2 = 0L;

    /**
     * Loads the body by type: 0 always fetches from the server, any other type uses a cached body
     * first.
     */
    public final void loadTopicBody(int aid) {
        // Auto-reply refreshes skip the overlay so the list stays visible.
        if (!this.isAutoReply) {
            // 说明非自动回复,需要弹出遮罩
            loadingView.setVisibility(View.VISIBLE);
        }
        if (aid == 0) {
            HashMap<String, Object> params = new HashMap<>();
            detailViewModel.loadTopicBody(topic.getId() + "", topic.getUuid(), maxWidth, params).observe(this, new Observer<TData<TopicBody>>() {
                @Override
                public void onChanged(@Nullable TData<TopicBody> topicBodyTData) {
                    if (topicBodyTData.getResult() == 1) {
                        // Only the type 0 path marks the body as loaded, which makes later
                        // overlays transparent.
                        TopicBodyFragmentNew.this.isLoadingDone = true;
                        setTopicBody(TopicBodyFragmentNew.this, topicBodyTData.getData());
                        TopicBodyFragmentNew.this.showTopicBody();
                    } else {
                        TopicBodyFragmentNew.this.clearAutoReply();
                    }
                }
            });
        } else {//载入回复中的topicbody
            if (topicBody == null) {
                // The body may come from the search page through TempObjectCache, used once and
                // removed.
                Object object = TempObjectCache.getInstance().getObject("topicBody");
                if (object != null) {
                    topicBody = (TopicBody) object;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
            }
            if (topicBody != null) {
                showTopicBody();
            } else {
                HashMap<String, Object> params = new HashMap<>();
                detailViewModel.loadTopicBody(topic.getId() + "", topic.getUuid(), maxWidth, params).observe(this, new Observer<TData<TopicBody>>() {
                    @Override
                    public void onChanged(@Nullable TData<TopicBody> topicBodyTData) {
                        if (topicBodyTData.getResult() == 1) {
                            setTopicBody(TopicBodyFragmentNew.this, topicBodyTData.getData());
                            TopicBodyFragmentNew.this.showTopicBody();
                        } else {
                            TopicBodyFragmentNew.this.clearAutoReply();
                        }
                    }
                });
            }
        }

    }

    /**
     * Fetches the first reply batch with the current order and class tag, stores it in
     * topicReplies, then requests the next page through loadReplies.
     */
    public final void loadTopicReplies() {
        if (!isAdded()) {
            return;
        }
        // Search mode uses only the keyword pager.
        if (pageIndex3 == 14) {
            loadTopicRepliesByKeyword();
            return;
        }

        // 不管是回复还是帖子获取回复，都有多页，所以我们先创建一个条件模型
        HashMap<String, Object> params = new HashMap<>();
        params.put("order", "" + replyOrder.getOrders());
        if (shouldShowReplyByClass() && courseGroupClassItem != null) {
            params.put("tag", "" + CourseClassTags.getClassIdTag(courseGroupClassItem));
        }
        detailViewModel.loadTopicReplies(topic.getId(), topic.getUuid(), imageMaxHeight, params).observe(getViewLifecycleOwner(), new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> topicReplyTDataList) {
                if (topicReplyTDataList != null && topicReplyTDataList.getData() != null && topicReplyTDataList.getResult() == 1) {
                    List<TopicReply> list = topicReplyTDataList.getData().getList();
                    // The list is replaced, not merged, and replyCounter records its size.
                    getHotReplyList(TopicBodyFragmentNew.this).clear();
                    getHotReplyList(TopicBodyFragmentNew.this).addAll(list);
                    if (getHotReplyList(TopicBodyFragmentNew.this) != null && getHotReplyList(TopicBodyFragmentNew.this).size() > 0) {
                        if (getReplyAdapter(TopicBodyFragmentNew.this) != null) {
                            getReplyAdapter(TopicBodyFragmentNew.this).setReplyContentFlag(true);
                        }
                        /**
                         * 缓存热点回复
                         */
                        setReplyCounter(TopicBodyFragmentNew.this, getHotReplyList(TopicBodyFragmentNew.this).size());
                    } else {
                        setReplyCounter(TopicBodyFragmentNew.this, 0);
                    }
                    TopicBodyFragmentNew.this.prepareAttachments(getHotReplyList(TopicBodyFragmentNew.this));
                    loadMoreReplies(TopicBodyFragmentNew.this);
                } else {
                    // On failure the header is hidden and the server's message, or a default one,
                    // is shown.
                    if (getHeaderView(TopicBodyFragmentNew.this) != null) {
                        getHeaderView(TopicBodyFragmentNew.this).setVisibility(View.GONE);
                    }
                    String msg =  "请求失败,稍后重试";
                    if (topicReplyTDataList != null && !TextUtils.isEmpty(topicReplyTDataList.getErrorMsg())){
                        msg = topicReplyTDataList.getErrorMsg();
                    }
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
                }
            }
        });
    }

    /**
     * Builds the page parameters; the keyword is sent only in search mode.
     */
    public final void loadTopicRepliesByKeyword() {
        // 不管是回复还是帖子获取回复，都有多页，所以我们先创建一个条件模型
        HashMap<String, String> params = new HashMap<>();
        params.put("order", "" + replyOrder.getOrders());
        if (pageIndex3 == 14) params.put("kw", "" + keyword);
        loadReplies(params);
    }

    /**
     * 弹出对话框让删除
     */
    public final void showDeleteDialog() {
        if (pageIndex3 == 18) {//我的帖子
            new CustomerDialog(getActivity())
                    .addMessage(R.string.topic_delete_remind_)
                    .setNegativeButton(R.string.comment_cancle, null)
                    .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TopicBodyFragmentNew.this.observeTopicOperation(topicOf(TopicBodyFragmentNew.this));
                        }
                    }).show();
        } else if (pageIndex3 == 19) {//草稿箱中的帖子
            CustomerDialog dialog1 = new CustomerDialog(getActivity());
            dialog1.addMessage(getString(R.string.common_delete_message));
            dialog1.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TopicBodyFragmentNew.this.observeDeleteResult(topicOf(TopicBodyFragmentNew.this));
                }
            }).setNegativeButton(R.string.comment_cancle, null);
            dialog1.show();
        } else if (isFromCheckList()) {
            CustomerDialog dialog1 = new CustomerDialog(getActivity());
            dialog1.addMessage(getString(R.string.common_delete_message));
            dialog1.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TopicBodyFragmentNew.this.restoreTopic(topicOf(TopicBodyFragmentNew.this));
                }
            }).setNegativeButton(R.string.comment_cancle, null);
            dialog1.show();
        } else {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            // Deleting someone else's topic where the group requires a reason opens the reason
            // page with request 4072.
            if (group.getGroupAuth().getShowDelReason() == 1
                    && !TextUtils.equals(puid, topic.getCreate_puid() + "")) {//删除他人帖子且需要填写删除理由
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                bundle.putBoolean("choiceModel", true);
                FragmentLauncher.startFragmentForResult(activity11, TopicDeleteCauseFragment.class, bundle,
                        4072);
            } else {

                new CustomerDialog(getActivity())
                        .addMessage(R.string.topic_delete_info)
                        .setNegativeButton(R.string.comment_cancle, null)
                        .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TopicBodyFragmentNew.this.deleteTopic("");
                            }
                        }).show();
            }
        }
    }


    /**
     * Opens the folder named by the topic's first prefix when it is a type 1 folder prefix;
     * otherwise nothing happens.
     */
    public final void openPrefixFolder() {
        List<PrefixItem> prefixItemList = topic.getPrefix();
        if (prefixItemList == null || prefixItemList.isEmpty() || prefixItemList.get(0) == null ||
                prefixItemList.get(0).getPrefixType() != 1)
            return;
        PrefixItem.PrefixFolder prefixFolder = prefixItemList.get(0).getPrefixFolder();
        if (prefixFolder == null || StringUtils3.isEmpty(prefixFolder.folderName))
            return;
        GroupUtils.openTopicFolder(activity11, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, null);
    }

    @Subscribe
    public void updateTopicBodyLable(TopicLabelEvent event) {
        // The group's labels are replaced by the event's tags, or emptied when there are none.
        if (event != null) {
            List<TopicTagsInfo> tags = event.tags;
            if (tags != null && !tags.isEmpty()) {
                if (group != null)
                    group.setCircleLabel(tags);
            } else {
                group.setCircleLabel(new ArrayList<>());
            }
        }
    }

    @Subscribe
    public void updateValidateMsg(OperationResult e) {
        e.getMessage();
        // Result 2 fetches the group again.
        if (e.getResult() == 2) {
            initTopicLoader();
        }
    }

    @Override
    public void onBack() {
    }


    @Override
    public void showAudio(final String desc) {

    }

    @Override
    public void renameAttachment(final Attachment attachment, String desc) {
    }

    /**
     * 获取html文本中图片的objectid并保存
     */
    public final void loadImagesFromHtml(String content) {
        // Collects the page's image object ids and source URLs, saves those that match the topic's
        // images, and then opens the notebook picker with the content.
        htmlEditor.getImageObjectIdAddUrl(new IdentifiedBase() {
            @Override
            public void process(String result) {
                if (ImageLoader2.isActivityDestroyed(activityOf(TopicBodyFragmentNew.this)))
                    return;
                if (!StringUtils3.isEmpty(result)) {
                    try {
                        JSONArray resultArray = new JSONArray(result);
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resultItem = resultArray.getJSONObject(i);
                            if (resultItem != null) {
                                String objectId = resultItem.optString("objectid");
                                String imgUrl = resultItem.optString("src");
                                // Entries with neither id nor URL are skipped.
                                if (StringUtils3.isEmpty(objectId) && StringUtils3.isEmpty(imgUrl))
                                    continue;
                                if (imgUrl.startsWith("http") && imgUrl.contains("learning-portal.example")) {
                                    // The first size segment of the URL is replaced with "origin";
                                    // for example a segment like "800_600cQ50" becomes "origin".
                                    imgUrl = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(imgUrl).replaceFirst("origin");
                                    // The stored image is matched by URL after both are turned
                                    // into webp form.
                                    TopicImage topicImage = TopicBodyFragmentNew.this.findContentImage(imgUrl);
                                    if (topicImage != null) {
                                        topicImage.setCode(objectId);
                                        NoteImage noteImage = new NoteImage();
                                        noteImage.setCode(topicImage.getCode());
                                        noteImage.setHeight(topicImage.getHeight());
                                        noteImage.setWidth(topicImage.getWidth());
                                        noteImage.setImgUrl(topicImage.getImgUrl());
                                        noteImage.setLitimg(topicImage.getLitimg());
                                        noteImage.setLitWidth(topicImage.getLitWidth());
                                        noteImage.setLitHeight(topicImage.getLitHeight());
                                        NoteImageDao.getInstance(activityOf(TopicBodyFragmentNew.this)).save(noteImage);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The picker opens even when parsing failed, so saving still works without image
                // codes.
                getMainHandler(TopicBodyFragmentNew.this).post(new Runnable() {
                    @Override
                    public void run() {
                        TopicBodyFragmentNew.this.openNoteBookSelector(content);
                    }
                });
            }
        });
    }


    /**
     * Builds the preview list from the page's image URLs, using stored image records where they
     * exist, then opens the image viewer at pos.
     */
    public void previewImages(final int pos, List<String> list_img, final int[] download) {
        if (list_img == null) return;
        NoteImage noteImage;
        // 预览的新内容
        List<TopicImage> list_image = new ArrayList<>();
        for (int i = 0; i < list_img.size(); i++) {
            String picUrl = list_img.get(i);
            if (picUrl.startsWith("http")) { // 内容中的缩略图
                noteImage = null;
                if (picUrl.contains("learning-portal.example")) {
                    // Thumbnails are turned into their original-size URL before the record lookup,
                    // in the same way as in loadImagesFromHtml.
                    picUrl = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*").matcher(picUrl).replaceFirst("origin");
                    noteImage = NoteImageDao.getInstance(getActivity()).getByUrl(picUrl);
                }
                if (noteImage == null) { // 外部图片
                    noteImage = new NoteImage();
                    noteImage.setImgUrl(picUrl);
                }
            } else {
                if (picUrl.startsWith("file://")) {// 本地的原图
                    picUrl = picUrl.replaceFirst("file://", "");
                }
                noteImage = NoteImageDao.getInstance(getActivity()).getByLocalPath(picUrl);
                if (noteImage == null) { // 外部原图
                    noteImage = new NoteImage();
                    // An unknown path starting with "/" is a local file; anything else is kept as
                    // a server URL.
                    if (picUrl.startsWith("/")) {// 本地的原图
                        noteImage.setLocalPath(picUrl);
                    } else { // 服务器原图
                        noteImage.setImgUrl(picUrl);
                    }
                }
            }

            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(noteImage.getImgUrl());
            String localPath = noteImage.getLocalPath();

            File targetFile = null;
            if (!TextUtils.isEmpty(localPath)) {
                targetFile = new File(localPath);
            }
            // The local path is kept only when the file still exists, so the viewer falls back to
            // the URL.
            if (targetFile != null && targetFile.exists()) {
                topicImage.setLocalPath(localPath);
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(noteImage.isUploadOriginal());
            topicImage.setCode(noteImage.getCode());
            topicImage.setPosition(i);
            list_image.add(topicImage);
        }
        configurePreview(list_image, download);
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), list_image, pos, true);

    }

    @Override
    public void clearFocus() {

    }

    public final TopicImage findContentImage(String url) {
        final List<TopicImage> content_imgs = topic.getContent_imgs();
        if (content_imgs != null && !content_imgs.isEmpty()) {
            for (TopicImage img : content_imgs) {
                // URLs are compared in webp form so format variants of the same image match.
                if (StringUtils3.isEqual(ImageUrlUtils.toWebp(url), ImageUrlUtils.toWebp(img.getImgUrl()))) {
                    return img;
                }
            }
        }
        return null;
    }

    @Override
    public int getCursorPosition() {
        return 0;
    }

    @Override
    public void onAddDaiban() {
        this.shareTopicToOa(topic);
    }

    @Override
    public void insertAudio(String html, int y, String src, int positon) {
        // Despite the name, this shows the image popup at the tapped image; taps within 500 ms of
        // lastClickTime2 are ignored.
        long currentClickTime = System.currentTimeMillis();
        long timElapsed = currentClickTime - lastClickTime2;
        if (timElapsed < 500) {//500毫秒范围防止快速点击
            return;
        }
        // The popup is suppressed while refreshing or loading.
        if (refreshLayout.getState() != RefreshState.None) {//刷新或加载中时不弹出popupwindow
            return;
        }
        // Same position math as openAttachment: scaled page y plus the web view's screen y minus
        // 40 dp, with 0 as the minimum.
        int scrollY = (int) (y * (webView.getScale()));
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int top = (int) (scrollY + location[1] - DimensionUtils.dpToPx(activity11, 40.0F));
        if (top < 0) {
            top = 0;
        }
        popupWindow = AttachmentShareHelper.showImagePopup(webView, html, src, top, false, activity11, new PlaybackCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        });
    }

    /**
     * Opens the score dialog for the topic and applies the new score to the topic, body and
     * adapter on success.
     */
    public final void rateTopic() {
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter();
        scoreSubmitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onError(String message) {
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
            }

            @Override
            public void onSuccess(ScoreItem score, String message) {
                if (score != null) {
                    /**
                     * score 信息缺少 ，在topic中设置topiccbody中的score
                     */
                    getReplyAdapter(TopicBodyFragmentNew.this).setScore(score.getAvg_score());
                    if (topicOf(TopicBodyFragmentNew.this).getScore() != null) {
                        // The score range is carried over from the old score before the new one
                        // replaces it.
                        score.setScoreRange(topicOf(TopicBodyFragmentNew.this).getScore().getScoreRange());
                    }
                    topicOf(TopicBodyFragmentNew.this).setScore(score);
                    topicBodyOf(TopicBodyFragmentNew.this).setScore(score);
                    refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
        ScoreItem score = topic.getScore();
        // Without a score the dialog starts at 0; with a range it shows the limits; otherwise it
        // starts from the user's score.
        if (score == null) {
            scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, "" + topic.getId(), AccountManager.getInstance().getAccount().getPuid(), 1,
                    0, group.getBbsid());
        } else {
            ScoreItem.ScoreRange scoreRange = score.getScoreRange();
            double myScore = topic.getScore().getMy_score();
            if (scoreRange != null)
                scoreSubmitter.showScoreDialog(activity11, titleView, "" + topic.getId(), AccountManager.getInstance().getAccount().getPuid(), 1,
                        myScore, scoreRange.getMaxscore(), scoreRange.getMinscore(), group.getBbsid());
            else
                scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, "" + topic.getId(), AccountManager.getInstance().getAccount().getPuid(), 1,
                        myScore, group.getBbsid());
        }
    }

    /**
     * Same flow for a reply (type 2); an unscored reply starts the dialog at -1.
     */
    public final void rateReply(final TopicReply reply, int position) {
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter();
        scoreSubmitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onError(String message) {
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
            }

            @Override
            public void onSuccess(ScoreItem score, String message) {
                if (score != null) {
                    // The range is copied from the old score before the reply takes the new one.
                    if (reply.getScore() != null) {
                        score.setScoreRange(reply.getScore().getScoreRange());
                    }
                    reply.setScore(score);
                    refreshReplyAdapterStatic(TopicBodyFragmentNew.this);
                    CxToast.makeText(activityOf(TopicBodyFragmentNew.this), message).show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
        ScoreItem score = reply.getScore();
        if (score != null) {
            double myScore = score.getMy_score();
            ScoreItem.ScoreRange scoreRange = score.getScoreRange();
            if (scoreRange != null) {
                //显示带最大最小分范围的评分对话框
                scoreSubmitter.showScoreDialog(activity11, titleView, reply.getId() + "", AccountManager.getInstance().getAccount().getPuid(), 2,
                        myScore, scoreRange.getMaxscore(), scoreRange.getMinscore(), group.getBbsid());
            } else {
                scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, reply.getId() + "", AccountManager.getInstance().getAccount().getPuid(), 2,
                        myScore, group.getBbsid());
            }

        } else {
            scoreSubmitter.showScoreDialogWithBusyCheck(activity11, titleView, reply.getId() + "", AccountManager.getInstance().getAccount().getPuid(), 2,
                    -1, group.getBbsid());
        }
    }

    /**
     * 重新发布的时候刷新状态
     */
    public final void showRestartDialog() {
        // Confirming restarts the discussion through observeCoursePersistence.
        String msg = getString(R.string.restart_topic);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(msg).setPositiveButton(R.string.reissue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TopicBodyFragmentNew.this.observeCoursePersistence();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }
    /**
     * Number of replies in the first batch, raised or lowered as replies are pinned or unpinned.
     */
    public int replyCounter;
    public boolean isMenuShow = false;


    /**
     * Shows the share button and wires it to shareTopic; the action view's text is cleared so only
     * the icon shows.
     */
    public final void initActionView() {
        actionView2.setVisibility(View.VISIBLE);
        actionView2.setText("");
        Drawable img = getResources().getDrawable(com.gartetor.R.drawable.group_shared);
        actionView2.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        actionView2.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            shareTopic(TopicBodyFragmentNew.this);
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @Override
    public void insertImage(String html, int centerX, int y) {
        // ignore a call that comes right after the last click
        if(System.currentTimeMillis() - lastClickTime2 <500){

            return;

        }
        // Shows the text-copy popup; it is suppressed while refreshing or loading.
        if(refreshLayout.getState() != RefreshState.None){
            return;
        }

        // Same position math as insertAudio, from the tapped y.
        int popupY = (int)(y * webView.getScale());
        int[] location = new int[2];
        webView.getLocationOnScreen(location);

        popupY = (int)(popupY + location[1] - DimensionUtils.dpToPx(activity11,40.0F));
        if(popupY < 0){
            popupY = 0;

        }
        popupWindow =  AttachmentShareHelper.showTextCopyPopup(webView,html,centerX,popupY,activity11);

    }

    @Override
    public void setTextSize2(int height) {


    }

    /**
     * Formats a creation time for the head block: times in the current year use one pattern, other
     * years use yyyy-MM-dd HH:mm.
     */
    public final String formatTime(long times) {

        String timesString = "";
        Date date = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
        String thisYear = sdf1.format(date).toString();
        Date db = new Date(times);
        String year = sdf1.format(db).toString();
        if (thisYear.equals(year)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            timesString = dateFormat.format(new Date(times)).toString();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timesString = dateFormat.format(new Date(times)).toString();
        }

        return timesString;
    }


    /**
     * Brings the item at position into view: above the screen it scrolls smoothly, on screen it
     * aligns the item's top, below the screen it scrolls smoothly and sets isMenuShow.
     */
    public final void scrollToReplyPosition(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position <= first) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= last) {
            // getChildAt counts only attached children, so the index is relative to the first
            // visible item; for example first 10 and position 12 reads child 2.
            int offset = recyclerView.getChildAt(position - first).getTop();
            recyclerView.scrollBy(0, offset);
        } else {

            recyclerView.smoothScrollToPosition(position);
            isMenuShow = true;
        }

    }
    /**
     * Order menu with newest first listed first; each choice sets the order code and posts a
     * ReplyOrderChangedEvent, and reloading is left to that event's listeners.
     */
    public final void showReplyOrderMenuInvertFirst() {
        MenuPopup menu = new MenuPopup();
        menu.setSelectedType(replyOrder.getOrders());
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,1);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,0);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }

        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));


        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,2);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.show(activity11, bottomBar);
    }
    /**
     * Lists the creator puid of each non-pinned reply, in list order and with duplicates kept.
     */
    public final List<String> getReplierPuids(){
        List<String>puids=new ArrayList<String>();
        if (replies==null)return puids;
        for (TopicReply tp:replies){
            puids.add(tp.getCreaterPuid()+"");
        }

        return puids;
    }

    /**
     * Opens the folder list with request code 65447, so the folder and moved-topic results come
     * back to onActivityResult.
     */
    public final void openFolderList(Topic topic){
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("folder",folderList);
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", topicFolder);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);



        intent.putExtras(bundle);
        startActivityForResult(intent, LOADER_TOPIC_DETAIL);
    }

    /**
     * Same menu with oldest first listed first.
     */
    public final void showReplyOrderMenuPositiveFirst() {
        MenuPopup menu = new MenuPopup();
        menu.setSelectedType(replyOrder.getOrders());
        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,0);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menu.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                loadPageAt(TopicBodyFragmentNew.this,1);
                EventBus.getDefault().post(new ReplyOrderChangedEvent());
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

       menu.addItem(new MenuPopup.MenuItem2() {
           @Override
           public int getTitleRes() {
               return R.string.topic_body_order_parise;
           }

           @Override
           public void onSelect(int id, int type) {
               loadPageAt(TopicBodyFragmentNew.this,2);
               EventBus.getDefault().post(new ReplyOrderChangedEvent());
           }
       }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menu.show(activity11, bottomBar);
    }


    /**
     * Callbacks for the two status loaders; a new one is created for each request.
     */
    public class TopicDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicDataLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The finished loader is destroyed so the next request with the same id builds a new
            // loader.
            getLoaderManager().destroyLoader(id);
            headerViewOf(TopicBodyFragmentNew.this).setVisibility(View.GONE);
            // Both status loaders share one result handler.
            switch (id) {
                case 65286:
                case 65287:
                    TopicBodyFragmentNew.this.handleSaveResult(result);
                    break;

            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The loader reads its URL from the "apiUrl" argument and runs the status listener on
            // its background thread.
            DataLoader dataLoader = new DataLoader(activityOf(TopicBodyFragmentNew.this), args);
            dataLoader.setOnCompleteListener(loadCompleteListenerOf(TopicBodyFragmentNew.this));
            return dataLoader;
        }
    }
    /**
     * Handles the group fetch from initTopicLoader; on success it installs the group and triggers
     * the body load.
     */
    public class GroupLoaderCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {

        public GroupLoaderCallback() {
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(10);
            if (data.getResult() == 1) {
                Group group = data.getData();
                // The fetched group replaces the current one and is set on the topic too.
                setGroup3(TopicBodyFragmentNew.this, group);
                if (topicOf(TopicBodyFragmentNew.this) != null) {
                    topicOf(TopicBodyFragmentNew.this).setGroup(getGroup4(TopicBodyFragmentNew.this));
                }

                setTitleText(getGroup4(TopicBodyFragmentNew.this).getName());



                sortRepliesAgain(TopicBodyFragmentNew.this);

                if (getReplyAdapter(TopicBodyFragmentNew.this) != null) {
                    getReplyAdapter(TopicBodyFragmentNew.this).setGroupInfo(getGroup4(TopicBodyFragmentNew.this));
                }
                // TopicPostEvent(1) loads the body, using a cached one when present.
                EventBus.getDefault().post(new TopicPostEvent(1));
            } else {
                String  msg = data.getErrorMsg();
                // A fallback message is shown when the server gives none.
                if(StringUtils3.isEmpty(msg))msg="\u5c0f\u7ec4\u4fe1\u606f\u83b7\u53d6\u5931\u8d25";
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == 10) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, Group.class);
            }
            return null;
        }
    }

    /**
     * Handles the located-reply lookup: it stores the reply's record and total, sets the paging
     * cursor just before it and reloads replies.
     */
    public final class ReplyPositionLoaderCallback implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(12);
            if (data.getResult() == 1) {
                TopicBodyFragmentNew.this.operatePostion = data.getData().getRecord();
                TopicBodyFragmentNew.this.allCount = data.getData().getAllCount();
                setLastLoadTime(TopicBodyFragmentNew.this, data.getData().getRoot_id());

                if (TopicBodyFragmentNew.this.pageIndex != 1 && resultImageWidthOf(TopicBodyFragmentNew.this) > 5) {
                    getReplyAdapter(TopicBodyFragmentNew.this).setExtraVisibility(View.VISIBLE);

                }

                // The cursor is one less than the reply id when replyCreateTime is -1, or one less
                // than that time otherwise.
                if (replyTimeStampOf(TopicBodyFragmentNew.this) == -1) {
                    setNoteContentA(TopicBodyFragmentNew.this, String.valueOf(groupIdValueOf(TopicBodyFragmentNew.this) - 1 + ""));
                } else {
                    setNoteContentA(TopicBodyFragmentNew.this, String.valueOf(replyTimeStampOf(TopicBodyFragmentNew.this) - 1 + ""));
                }
                if (resultImageWidthOf(TopicBodyFragmentNew.this) <= 5) {
                    setNoteContentA(TopicBodyFragmentNew.this,"");
                }



                reloadReplies(TopicBodyFragmentNew.this);

            } else if(data.getResult()==-1){
                // the reply was deleted: report it back and leave the page
                Bundle bun = new Bundle();
                // The caller gets the deleted reply's id and message record through resultIntent.
                bun.putBoolean("isDelete", true);
                bun.putLong("replyId", groupIdValueOf(TopicBodyFragmentNew.this));
                bun.putInt("msgId", TopicBodyFragmentNew.this.operatePostion);
                getResultIntent(TopicBodyFragmentNew.this).putExtras(bun);
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
                activityOf(TopicBodyFragmentNew.this).onBackPressed();
            }else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, ReplyPosition.class);
            }
            return null;
        }
    }


    @NBSInstrumented
    public class BodyHandler extends Handler {
        public static final int FLAG_TIME_HANDLER = 1;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        /**
         * Set on the first message and never reset, so after stop() beginRunning will not schedule
         * again; direct sendMessage calls still do.
         */
        private boolean running = false;
        /**
         * True while a page request is open; loadReplies clears it through loadComplete.
         */
        private boolean loadding = false;

        private BodyHandler() {
        }

        private void sendMessage() {
            sendEmptyMessageDelayed(FLAG_TIME_HANDLER, 1000);
        }

        public void beginRunning() {
            if (isRunning()) {
                return;
            } else {
                sendMessage();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            running = true;
            // A load still in progress only reschedules the next tick.
            if (loadding) {
                sendMessage();
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            } else {
                loadding = true;
                // The next page is requested and the following tick is scheduled right away.
                loadTopicRepliesByKeyword();
                sendMessage();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public boolean isRunning() {
            return running;
        }

        public void loadComplete() {
            loadding = false;
        }

        public void stop() {
            // Removes pending ticks; a request already open still finishes.
            removeMessages(FLAG_TIME_HANDLER);
        }
    }

    /**
     * Handles a pin or unpin request for selectedReply and moves it between the pinned and normal
     * lists.
     */
    public final class ReplyTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeReplyTopResult>> {

        public TopicReply reply;

        public ReplyTopLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeReplyTopResult>> loader, TData<NoticeReplyTopResult> data) {
            loaderManagerOf(TopicBodyFragmentNew.this).destroyLoader(13);
            if (data.getResult() == 1) {
                // With no selected reply the next reply page is fetched instead.
                if (getSelectedReply(TopicBodyFragmentNew.this)==null){
                    loadTopicRepliesByKeyword();
                } else {
                    // toggle the pinned state of the selected reply
                    getSelectedReply(TopicBodyFragmentNew.this).setTop(1 - getSelectedReply(TopicBodyFragmentNew.this).getTop());
                    if (getSelectedReply(TopicBodyFragmentNew.this).getTop() == 0) {
                        TopicReply rr = TopicBodyFragmentNew.this.findFilteredReply(getSelectedReply(TopicBodyFragmentNew.this));
                        if (rr!=null){
                            getHotReplyList(TopicBodyFragmentNew.this).remove(rr);
                        }

                        if (getReplyCounter(TopicBodyFragmentNew.this)>0) {
                            setReplyCounter(TopicBodyFragmentNew.this, getReplyCounter(TopicBodyFragmentNew.this) - 1);
                        }
                        // Sets isReplying, which makes pull-to-refresh skip its reload.
                        setReplyEditing(TopicBodyFragmentNew.this,true);

                        // This event also reaches this fragment, which then reloads the whole
                        // topic.
                        EventBus.getDefault().post(new RefreshEvent2());

                        TopicBodyFragmentNew.this.hasChanged = true;
                    } else {
                        // A newly pinned reply is taken out of replyList's entry in topicReplies
                        // and added again, so it moves to the pinned order.
                        TopicReply resolvedParent = TopicBodyFragmentNew.this.findReplyById(getSelectedReply(TopicBodyFragmentNew.this));
                        if (resolvedParent!=null){
                            topicRepliesOf(TopicBodyFragmentNew.this).remove(resolvedParent);
                            getHotReplyList(TopicBodyFragmentNew.this).add(getSelectedReply(TopicBodyFragmentNew.this));
                            setReplyCounter(TopicBodyFragmentNew.this, getReplyCounter(TopicBodyFragmentNew.this) + 1);
                        }

                        sortRepliesStatic(TopicBodyFragmentNew.this);

                        // After pinning, the order is set back to 0.
                        changeOrder(TopicBodyFragmentNew.this,0);
                    }
                }
            } else {
                CxToast.makeText(activityOf(TopicBodyFragmentNew.this), data.getErrorMsg()).show();
            }

            // The selection is cleared whatever the result, so the next pin starts clean.
            setSelectedReply(TopicBodyFragmentNew.this,null);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeReplyTopResult>> loader) {
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int id, Bundle args) {
            if (id == 13) {
                return new DepDataLoader<>(activityOf(TopicBodyFragmentNew.this), args, NoticeReplyTopResult.class);
            }
            return null;
        }
    }
}
