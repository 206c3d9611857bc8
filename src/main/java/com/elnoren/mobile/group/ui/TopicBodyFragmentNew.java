package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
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

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler,
        SearchPresenter, EditorActionCallback, View.OnClickListener, LiveStatusCache.LiveStatusListener,
        BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {


    /**
     * The update callback is empty, so status updates registered through this listener have no
     * effect.
     */
    public class LiveUpdateListener implements LiveStatusManager2.StatusUpdateListener {

        @Override
        public void onUpdate() {

        }
    }

    /**
     * Replies are requested in pages of this size, while DEFAULT_PAGE_SIZE is a separate value.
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
     * Being static, this flag is shared by all instances of the fragment, not kept per screen.
     */
    public static boolean isBackPressed;

    public final static String TAG = "TopicBodyFragmentNew";

    public final static int REQUEST_EDIT_TOPIC = 4072;
    public final static int REQUEST_REPLY = 4073;

    /**
     * These loader ids have to stay distinct within the fragment's LoaderManager; completeListener
     * compares against the two status ids.
     */
    public static final int LOADER_REPLY_STATUS = 65286;
    public static final int LOADER_TOPIC_STATUS = 65287;

    public static final int REQUEST_CODE_REPLY_EDIT = 65285;
    public static final int REQUEST_CODE_ACTION = 65281;
    public static final int REQUEST_CAMERA = 65282;

    public final static int LOADER_TOPIC_DETAIL = 65447;
    public final static int LOADER_REPLY_LIST = 65448;
    public final static int LOADER_FOLLOW = 65449;
    public static final int LOADER_REWARD = 65446;
    public static final int REQUEST_ATTACH_VIDEO = 886;
    public static final int LOADER_COLLECT = 65289;
    public static final int VIEW_MODE_TOPIC = 13;
    public static final int DEFAULT_PAGE_SIZE = 12;

    public TopicReplyAdapterNew replyAdapter;
    public CircleImageView avatarView;
    public NoteDetailWebView webView;
    public TextView authorNameView;
    public TopicDetailViewModel detailViewModel;
    public TextView addedStatusView;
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
    public int allCount;
    public TextView attachmentCountView;
    public LoaderManager loaderManager;
    public boolean isAutoReply;
    public Button actionButton2;
    public boolean canReply;
    public String keyword;
    public int orderType;
    public int pageSize;
    public long topicId;
    public boolean isRefreshing;
    public int msgId;
    public boolean isLoadingMore;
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
    public AttDomHelper attDomHelper;
    public NoteDragHelper2 noteController;
    public int viewWidth;
    public int viewHeight;
    public TopicReply targetReply;
    public GroupModel groupModel;
    public FlowerLoader flowerHelper;
    public SmartRefreshLayout refreshLayout;
    public TopicRecycleViewModel recycleViewModel;
    public int audioPosition;
    public SwipeRecyclerView recyclerView;
    public LiveData<TData<String>> deleteResultLiveData;
    public NoteDetailHeaderView headerView;
    public NBSTraceUnit traceUnit;
    public Group group;
    public NoteHeadInfo noteHeadInfo;
    public Topic topic;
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
    public List<Parcelable> parcelableList = new ArrayList<>();
    public List<TopicReply> replies = new ArrayList<>();
    public List<TopicReply> filteredReplies = new ArrayList<>();
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public ArrayList<Topic> topicList = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public LiveUpdateListener liveListener = new LiveUpdateListener();
    public boolean isEditing = false;
    public boolean allowDelete = false;
    /**
     * These are the default size limits in px, used until other values are set.
     */
    public int maxWidth = 1080;
    public int imageMaxHeight = 720;
    public Handler handler = new Handler();
    public BodyHandler bodyHandler = new BodyHandler();
    /**
     * These start as empty strings rather than null, so reading them before assignment cannot
     * throw a NullPointerException.
     */
    public String activeId = "";
    public String lastReplyKey = "";
    public String filterKeyword = "";
    public String pendingContent = null;
    public boolean isLoaded = false;
    public boolean isVisibleToUser = true;
    public boolean isReplying = false;
    public int lastTopIndex = 0;
    public String replyFragmentTag = "topic_reply";
    public boolean isKeyboardShown = false;
    public long lastClickTime = 0L;
    /**
     * The footer shows its loading state before the next keyword page is requested, so a slow
     * request still shows progress.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = () -> {
        loadMoreFooter.showLoading();
        loadTopicRepliesByKeyword();
    };
    public boolean isMenuShown = false;
    public CToolbar.OnActionClickListener toolbarListener = (toolbar, actionView) -> {
        // Only the left action is handled, as a back press on the host activity; other toolbar
        // actions are ignored here.
        if (actionView == TopicBodyFragmentNew.this.toolbar.getLeftAction()) {
            activityOf(TopicBodyFragmentNew.this).onBackPressed();
        }
    };
    public boolean anonymousOpen = false;
    public boolean isDataLoaded = false;
    // Hides the screen-cast controller while the soft keyboard is visible
    public KeyboardUtils keyboardListener = new KeyboardUtils() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int height) {
            // Returning false leaves the visibility event unconsumed. screenCastController must
            // already be set before the keyboard first changes.
            if (visible) {
                screenCastController.setVisibility(View.GONE);
            } else {
                screenCastController.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public AttDomView.OnAttDomClickListener attDomClickListener = new AttDomView.OnAttDomClickListener() {
        @Override
        public void onAttDomClick(AttDomView attDomView, AttDom attDom) {
            // The attachment popup needs both an editor and a DOM node; its y position is the
            // node's top converted from px to dp, less 2 dp.
            if (htmlEditorOf(TopicBodyFragmentNew.this) != null && attDom != null) {
                htmlEditorOf(TopicBodyFragmentNew.this)
                        .showAttachmentAt(attDom.getAttStr(),
                        (int) (DimensionUtils.px2dp(TopicBodyFragmentNew.this.getContext(),
                        (int) attDom.getDomBounds().getY()) - 2.0F));
            }
        }
    };
    public AttVideoDomView.VideoDomListener videoDomListener = new AttVideoDomView.VideoDomListener() {
        // While screen casting is active the best available stream is cast, otherwise the data goes back to the player
        private void castOrPlay(Attachment attachment, AttVideoDomView.VideoDomListener.VideoDataCallback callback, VideoData data) {
            // Only cast state 1 sends the video to the screen-cast manager; any other state hands
            // the data to the player callback, and a null callback drops it silently.
            if (ClassCastScreenManager.getInstance().getCastState() == 1) {
                String hd = data.getHd();
                String sd = data.getSd();
                String md = data.getMd();
                // Stream choice prefers hd, then sd, then md; e.g. hd empty, sd "a", md "b" picks
                // "a". If all three are empty the cast is skipped.
                String url;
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
                // All three qualities are passed along with the chosen one; the title falls back
                // to an empty string when the attachment has no video object.
                ClassCastScreenManager.getInstance()
                        .castVideo(TopicBodyFragmentNew.this.getContext(), url, hd, sd, md,
                        attachment.getAtt_video() == null ? "" : attachment.getAtt_video().getFileTitle());
            } else if (callback != null) {
                callback.onVideoData(data);
            }
        }

        @Override
        public void onVideoClick(Attachment video) {}

        @Override
        public void onLoadVideoData(Attachment video, AttVideoDomView.VideoDomListener.VideoDataCallback callback) {
            // The load is observed with this fragment as lifecycle owner, so a result that arrives
            // after the fragment is gone is not delivered.
            VideoCacheManager.getInstance().loadVideoData(video)
                    .observe(TopicBodyFragmentNew.this, data -> castOrPlay(video, callback, data));
        }
    };
    public final ProgressListener audioProgressListener = new ProgressListener() {
        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int position, int duration) {
            if (htmlEditorOf(TopicBodyFragmentNew.this) == null) {
                return;
            }
            // The audio object is assumed to be an Attachment; any other type would throw a
            // ClassCastException here.
            Attachment attachment = (Attachment) audio.getObject();
            // A position equal to the duration means playback reached the end, so the progress is
            // reset to 0 and the total length is kept, both in whole seconds.
            if (position == duration) {
                htmlEditorOf(TopicBodyFragmentNew.this).updateAudioProgress(attachment.getCid(), 0L, duration / 1000);
            } else if (position / 1000 != audioPositionOf(TopicBodyFragmentNew.this) / 1000) {
                htmlEditorOf(TopicBodyFragmentNew.this)
                        .updateAudioProgress(attachment.getCid(), audioPositionOf(TopicBodyFragmentNew.this) / 1000, duration / 1000);
            }
            // The position must be stored after the comparison above, because that comparison
            // reads the previous value.
            setAudioPosition(TopicBodyFragmentNew.this, position);
            // This finds the timestamp list of the voice attachment whose cid matches the playing
            // audio; the first match wins, and no match leaves times null.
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
            // Each entry is a time in whole seconds; every index that equals the current second is
            // highlighted, so duplicate times highlight more than one marker.
            if (times != null && !times.isEmpty()) {
                for (int i = 0; i < times.size(); i++) {
                    // The unchecked cast to Integer assumes the times list holds only Integer
                    // values.
                    if (((Integer) times.get(i)).intValue() == position / 1000) {
                        htmlEditorOf(TopicBodyFragmentNew.this).highlightVoiceTime(attachment.getCid(), i);
                    }
                }
            }
        }
    };
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            // A released client is ignored so that no editor calls follow teardown.
            if (client.isReleased()) {
                return;
            }
            Audio audio = client.getPlayer().getCurrentAudio();
            if (audio != null) {
                String cid = ((Attachment) audio.getObject()).getCid();
                // State 1 starts the audio. Any different audio still marked as playing is stopped
                // and reset first, so at most one item shows as playing.
                if (state == 1) {
                    if (!StringUtils3.isEmpty(playingAudioIdOf(TopicBodyFragmentNew.this))
                            && !StringUtils3.isEqual(playingAudioIdOf(TopicBodyFragmentNew.this), cid)
                            && htmlEditorOf(TopicBodyFragmentNew.this) != null) {
                        htmlEditorOf(TopicBodyFragmentNew.this)
                                .stopAudio(playingAudioIdOf(TopicBodyFragmentNew.this));
                        htmlEditorOf(TopicBodyFragmentNew.this)
                                .resetAudioProgress(playingAudioIdOf(TopicBodyFragmentNew.this));
                    }
                    if (htmlEditorOf(TopicBodyFragmentNew.this) != null) {
                        htmlEditorOf(TopicBodyFragmentNew.this).startAudio(cid);
                    }
                    setPlayingAudioId(TopicBodyFragmentNew.this, cid);
                } else {
                    if (htmlEditorOf(TopicBodyFragmentNew.this) != null) {
                        htmlEditorOf(TopicBodyFragmentNew.this).stopAudio(cid);
                        htmlEditorOf(TopicBodyFragmentNew.this).resetAudioProgress(cid);
                    }
                    setPlayingAudioId(TopicBodyFragmentNew.this, null);
                }
            }
        }
    };
    public boolean webLoaded = false;
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context applicationContext, int loaderId, Result result) {
            // Only the two status loaders have their results parsed on the background thread; all
            // other loader ids pass through unchanged. The literals equal LOADER_TOPIC_STATUS and
            // LOADER_REPLY_STATUS.
            if (loaderId == 65287 || loaderId == 65286) {
                DataParser.parseResultStatus(applicationContext, result);
            }
        }
    };

    /**
     * The static helpers below give other classes direct read, write or call access to this
     * fragment's fields and methods by passing the instance in.
     */
    public static void callOnReplySent(TopicBodyFragmentNew tbfn) {
        tbfn.onReplySent();
    }

    /**
     * Each setter returns the value it was given, so a call can be chained into an expression.
     */
    public static long setLastReadTime(TopicBodyFragmentNew tbfn, long time) {
        tbfn.lastReadTime = time;
        return time;
    }

    public static void callUpdateUserFollow(TopicBodyFragmentNew tbfn, String uid, boolean remove) {
        tbfn.updateUserFollow(uid, remove);
    }

    /**
     * Arguments are attached before the fragment is attached, which is required for the framework
     * to restore them on recreation.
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
        tbfn.refreshReplyList();
    }

    public static void callOnReplyClick(TopicBodyFragmentNew tbfn, TopicReply reply, int position) {
        tbfn.onReplyClick(reply, position);
    }

    public static TopicReplyAdapterNew replyAdapterOf(TopicBodyFragmentNew tbfn) {
        return tbfn.replyAdapter;
    }

    public static int scrollOffsetOf(TopicBodyFragmentNew tbfn) {
        return tbfn.scrollOffset;
    }

    public static void callChangeReplyOrder(TopicBodyFragmentNew tbfn, int type) {
        tbfn.changeReplyOrder(type);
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
        return tbfn.canManageTopic();
    }

    public static boolean setFoldersChanged(TopicBodyFragmentNew tbfn, boolean changed) {
        tbfn.foldersChanged = changed;
        return changed;
    }

    public static TopicReply callFindParentReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        return tbfn.findParentReply(reply);
    }

    public static void callDeleteTopic(TopicBodyFragmentNew tbfn) {
        tbfn.deleteTopic();
    }

    public static void callUpdateBottomBar(TopicBodyFragmentNew tbfn) {
        tbfn.updateBottomBar();
    }

    public static TopicReply callFindReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        return tbfn.findReply(reply);
    }

    public static PopupWindow sortPopupOf(TopicBodyFragmentNew tbfn) {
        return tbfn.sortPopup;
    }

    public static void callLoadReplies(TopicBodyFragmentNew tbfn) {
        tbfn.loadReplies();
    }

    public static void callDeleteReply(TopicBodyFragmentNew tbfn, TopicReply reply) {
        tbfn.deleteReply(reply);
    }

    public static PopupWindow setSortPopup(TopicBodyFragmentNew tbfn, PopupWindow window) {
        tbfn.sortPopup = window;
        return window;
    }

    public static void callShowReplyEditor(TopicBodyFragmentNew tbfn) {
        tbfn.showReplyEditor();
    }

    /**
     * This is a post-decrement, so it returns the count before the decrease; e.g. 5 is returned
     * and 4 is left behind. Nothing stops it going below zero.
     */
    public static int decrementAllCount(TopicBodyFragmentNew tbfn) {
        return tbfn.allCount--;
    }

    public static void callReloadTopic(TopicBodyFragmentNew tbfn) {
        tbfn.reloadTopic();
    }

    public static void callLoadRewardInfo(TopicBodyFragmentNew tbfn) {
        tbfn.loadRewardInfo();
    }

    public static void callScrollToPosition(TopicBodyFragmentNew tbfn, int position) {
        tbfn.scrollToPosition(position);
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
        tbfn.loadTopicDetail();
    }

    public static long setLastClickTime(TopicBodyFragmentNew tbfn, long time) {
        tbfn.lastClickTime = time;
        return time;
    }

    public static void callOnTopicStatusLoaded(TopicBodyFragmentNew tbfn, Result result) {
        tbfn.onTopicStatusLoaded(result);
    }

    public static Group groupOf(TopicBodyFragmentNew tbfn) {
        return tbfn.group;
    }

    public static void callOnReplyStatusLoaded(TopicBodyFragmentNew tbfn, Result result) {
        tbfn.onReplyStatusLoaded(result);
    }

    public static void callLoadGroupInfo(TopicBodyFragmentNew tbfn) {
        tbfn.loadGroupInfo();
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
        tbfn.updateTopicContent(topic);
    }

    public static SwipeRecyclerView recyclerViewOf(TopicBodyFragmentNew tbfn) {
        return tbfn.recyclerView;
    }

    public static void callUpdateTopicHeader(TopicBodyFragmentNew tbfn, Topic topic) {
        tbfn.updateTopicHeader(topic);
    }

    public static CToolbar toolbarOf(TopicBodyFragmentNew tbfn) {
        return tbfn.toolbar;
    }

    public static void callUpdateTopicActions(TopicBodyFragmentNew tbfn, Topic topic) {
        tbfn.updateTopicActions(topic);
    }

    public static String setKeyword(TopicBodyFragmentNew tbfn, String keyword) {
        tbfn.keyword = keyword;
        return keyword;
    }

    public static void callReportTopic(TopicBodyFragmentNew tbfn, String reason) {
        tbfn.reportTopic(reason);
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
        tbfn.hideAttachmentMenu();
    }

    /**
     * This is a post-increment, so it returns the old index; e.g. 3 is returned and 4 is stored.
     */
    public static int incrementLastTopIndex(TopicBodyFragmentNew tbfn) {
        return tbfn.lastTopIndex++;
    }

    public static NoteDetailHeaderView headerViewOf(TopicBodyFragmentNew tbfn) {
        return tbfn.headerView;
    }

    /**
     * This is a post-decrement, so it returns the old index, and the index can become negative.
     */
    public static int decrementLastTopIndex(TopicBodyFragmentNew tbfn) {
        return tbfn.lastTopIndex--;
    }

    public static void callUpdateReplyCount(TopicBodyFragmentNew tbfn) {
        tbfn.updateReplyCount();
    }

    public static void callAddReplies(TopicBodyFragmentNew tbfn, List list) {
        tbfn.addReplies(list);
    }

    public static boolean setReplying(TopicBodyFragmentNew tbfn, boolean replying) {
        tbfn.isReplying = replying;
        return replying;
    }

    public static View hintViewOf(TopicBodyFragmentNew tbfn) {
        return tbfn.hintView;
    }
}
