/*
 * Shows one group topic with its reply list and handles the actions taken on it. initArguments
 * turns the entry bundle into a Group and a Topic. loadByMode then picks a load path from the
 * "from" value, which is kept in replyCount: it may load the group first, show a cached body, or
 * load replies around a recorded position. Loader callbacks and LiveData observers write their
 * results back into shared fields such as topic, topicBody, replies, topReplies and the
 * lastValue/lastAuxValue cursors, then redraw through replyAdapter wrapped in replyAdapter2.
 * Nested and anonymous classes reach fragment state only through the static access* helpers. The
 * reply-editor child fragment, the screen-cast controls and the praise, pin, score and delete
 * actions all update these same fields and the header ViewTopicBody.
 */
package com.elnoren.mobile.group.ui;

import adapter.TopicReplyListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.loader.app.LoaderManager;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.helper.keyboard.KeyboardVisibilityListener;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NetWorkChangeReceiver;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicInfo;
import com.elnoren.mobile.group.TopicActionAdapter;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatusManager;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import java.util.ArrayList;
import java.util.List;
import app.group.ui.HeaderViewAdapter;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import java.util.Collections;
import java.util.Comparator;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import app.content.GsonHolder;
import app.net2.Resource2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.group.ScoreSubmitter;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.branch.TopicManager;
import org.greenrobot.eventbus.EventBus;
import app.format.CountFormatter;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import config.AppConfig;
import app.resource.db.ResourceDao;
import task.TaskCallback;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.ResourceActions;
import com.gartetor.widget.PullToRefreshListView;
import app.chat.event.LiveEvent;
import app.util4.CommonUtils2;
import app.permission.BroadcastPermissions;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import accessibility.AccessibilityChecker;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.widget.MenuPopup;
import app.contacts.ContactPersonDao;
import app.chat.event.OpenLiveEvent;
import app.context.ContextTag;
import screencast.classroom.ScreenCastStarter;
import app.cloudlog.GroupTrackEvents;
import org.greenrobot.eventbus.Subscribe;
import androidx.loader.content.Loader;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.gartetor.loader.DepDataLoader;
import event.ReplyCountChangedEvent;
import topicevents.TopicDeletedEvent;
import com.elnoren.mobile.group.ReplyPosition;
import com.gartetor.loader.DataListLoader;

/**
 * 主题体
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2
        implements BackPressHandler, BaseReplyEditorFragment.ReplyCompletedListener {

    /**
     * Pushes the current topic state back into the header and redraws the list whenever the
     * live-status manager reports a change. The instance kept in liveListener is the one handed to
     * the LiveStatusManager2 that onAttach builds, so updates only arrive after attach.
     */
    public class TopicUpdateCallback implements LiveStatusManager2.StatusUpdateListener {
        @Override
        public void onUpdate() {
            // topicBodyView stays null until bindTopicContent has run, so a status update that
            // arrives before the body has loaded skips the header and only redraws the list.
            if (TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this) != null) {
                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                        .setTopic(TopicBodyFragment.accessTopic(TopicBodyFragment.this),
                        TopicBodyFragment.accessKeyword(TopicBodyFragment.this),
                        TopicBodyFragment.accessGroup(TopicBodyFragment.this),
                        TopicBodyFragment.accessIsJoined(TopicBodyFragment.this),
                        TopicBodyFragment.accessRewardUserInfo(TopicBodyFragment.this),
                        TopicBodyFragment.accessTopicFolder(TopicBodyFragment.this),
                        TopicBodyFragment.accessLiveStatusManager(TopicBodyFragment.this),
                        TopicBodyFragment.accessReplyCount(TopicBodyFragment.this));
            }
            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
        }
    }

    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    public static final int MODE_SEVEN = 7;
    public static final int MODE_EIGHT = 8;
    public static final int MODE_NINE = 9;
    public static final int MODE_TEN = 10;
    public static final int MODE_ELEVEN = 11;
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int PAGE_SIZE = 20;
    public static final int CAST_WIDTH = 1080;
    public static final int CAST_HEIGHT = 720;
    public static final String TAG = "TopicBodyFragment";
    /**
     * Request codes are matched against literal values in onActivityResult. 65281 clears reply
     * select mode. 65285 merges a returned reply. 65446 hides the friend button. 65447 merges
     * folder changes. 65448 is the admin/search result. 65298, which has no constant here, returns
     * an edited topic.
     */
    public static final int REQUEST_CODE_REPLY_EDITOR = 65281;
    public static final int REQUEST_CODE_SELECT_FOLDER = 65285;
    public static final int REQUEST_CODE_DEFAULT_FLAGS = 65446;
    public static final int REQUEST_CODE_RESERVED = 65447;
    public static final int REQUEST_CODE_ADMIN = 65448;
    /**
     * REQUEST_CODE_EDIT_TOPIC has the same value, 65449, as REQUEST_CODE_WEB_VIEWER, so
     * onActivityResult treats any result under that code as the web viewer closing and calls
     * stopCastIfActive.
     */
    public static final int REQUEST_CODE_EDIT_TOPIC = 65449;
    /**
     * The methods pass literal ids to loaderManager, and each callback's onCreateLoader checks the
     * same literal: 1 topic body, 5 delete topic, 6 delete reply, 7 pin topic, 8 unpin topic, 10
     * group, 11 user auth, 12 reply position, 15 pinned replies. Id 13 serves both reply praise
     * and reply pin, and both destroy it before every init.
     */
    public static final int LOADER_TOPIC_BODY = 1;
    public static final int LOADER_REPLY_LIST = 3;
    public static final int LOADER_REWARD_USERS = 4;
    public static final int LOADER_REPLY_LIST_LATEST = 5;
    public static final int LOADER_TOPIC_PRAISE = 6;
    public static final int LOADER_DELETE_TOPIC = 7;
    public static final int LOADER_DELETE_REPLY = 8;
    public static final int LOADER_TOP_TOPIC = 9;
    public static final int LOADER_REPLY_LOAD = 10;
    public static final int LOADER_REPLY_LOAD_MORE = 11;
    public static final int LOADER_GET_REPLY_PRAISE_USERS = 12;
    public static final int LOADER_SET_REPLY_TOP = 13;
    public static final int LOADER_FLOWER_SHOW = 14;
    public static final int LOADER_FLOWER_CANCEL = 15;
    public static final int MSG_FLOWER_SHOW = 14;
    public static final int MSG_FLOWER_CANCEL = 15;
    public static final int IMAGE_MAX_WIDTH = 1080;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    /**
     * Inner adapter over replies and topReplies. Its item positions do not include header rows, so
     * any code that selects a list row adds the header counts of topicListView and replyAdapter2
     * to an index from this adapter.
     */
    public TopicReplyListAdapter replyAdapter;
    public LiveData<TDataList<TopicReply>> replyListData;
    public View headerView;
    public TextView replyCountView;
    public TopicDetailViewModel detailViewModel;
    public View emptyView;
    public View errorView;
    public TopicReplyEditorFragment replyEditorFragment;
    //主题相关
    public ViewTopicBody topicBodyView;
    public View replyOrderView;
    public View orderMaskView;
    public int replyPosition;
    public long topicId;
    public Button praiseButton;
    public TextView newReplyTipView;
    public TextView praiseCountView;
    public InputMethodManager inputMethodManager;
    public Button shareButton;
    public TopicReply replyTarget;
    public boolean isAdmin;
    public int scrollY;
    public boolean isMember;
    public String groupName;
    public long lastRefreshTime;
    /**
     * Starts as the "replyOrder" argument. onCreateView uses it as the initial sort order only
     * when a target reply id is present. ReplyPositionLoaderCallbacks later overwrites it with the
     * record index returned by the server.
     */
    public int page;
    public int pageSize;
    public boolean isReplyLoaded;
    public boolean keyboardShown;
    /**
     * Record position of the target reply. loadByMode case 3 takes it from the "record" argument
     * and clearState resets it to 0. getPageOffset reads it to find the page start, and
     * loadReplyPage reads it to decide whether to show "load all".
     */
    public int listMode;
    public TopicInfo topicInfo;
    public boolean canLoadMore;
    public TopicFolder topicFolder;
    public TopicReplyOrder replyOrder;
    public LayoutInflater inflater;
    public boolean isFromNotice;
    public boolean isDeleted;
    public boolean isPraising;
    public boolean isPullRefreshing;
    public boolean isScrolledToBottom;
    public boolean loadPending;
    public int topReplyCount;
    public int discussionStatus;
    public boolean isForward;
    public boolean isTop;
    public boolean isClassTopic;
    public TopicReply selectedReply;
    public int folderPosition;
    public TopicReplyCacheDao replyCacheDao;
    public FlowerLoader flowerLoader;
    public RelativeLayout bottomBarLayout;
    public boolean foldersChanged;
    /**
     * Total reply count taken from the "allCount" argument or from the ReplyPosition result.
     * getPageOffset counts backwards from it in reverse order. Pull-to-refresh sets it to 0.
     */
    public int replyListPosition;
    public ImageView scrollTopButton;
    public NBSTraceUnit traceUnit;
    public ImageView coverImage;
    public LiveStatusManager liveStatusManager;
    public TextView imageCountView;
    public View footerDivider;
    /**
     * Copy of the KEY_GROUP_STATUS argument. updateGroupTitle styles the title only when it is the
     * group, group-home or course constant.
     */
    public int groupStatus;
    public Button joinButton;
    public Activity activity;
    public LoaderManager loaderManager;
    public View castView;
    public Bundle args;
    // 网络状态监控
    public NetWorkChangeReceiver netWorkChangeReceiver;
    public Group group;
    public Topic topic;
    //动态
    public TopicBody topicBody;
    public boolean isScrolling;
    public Handler handler;
    public CourseGroupClassItem classItem;
    public String searchKeyword;
    public CToolbar toolbar;
    public int fromType;
    public ActionView moreAction;
    public AppCompatTextView titleView;
    public String topicClazzInfo;
    public ActionView shareAction;
    public String courseId;
    public ActionView castAction;
    public ScreenCastController screenCastController;
    public View containerView;
    public TopicListView topicListView;
    public ViewTopicReplyListFooter footerView;
    public TopicArgsBean topicArgs;
    public long enterTime;
    /**
     * Unpinned replies shown below the header. bindTopicContent assigns a fresh empty list here
     * and passes that instance to the new adapter. After that, loading, sorting, inserting and
     * deleting all change this list in place.
     */
    public List<TopicReply> replies = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isRefreshing = false;
    public int pageLoadedCount = 0;
    /**
     * Starts as the "folderlist" argument. The folder-list result replaces its contents only when
     * the returned list has a different size.
     */
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public boolean isFolderLoaded = false;
    public boolean shouldFoldersChanged = false;
    public ArrayList<Topic> changedTopics = new ArrayList<>();
    //赞赏
    public RewardUserInfo rewardUserInfo = new RewardUserInfo();
    /**
     * Pinned replies. ReplyListLoaderCallbacks fills it and ReplyTopCallback moves entries in and
     * out. sortReplies orders it with the same comparator as replies, and the reply count in the
     * header adds its size.
     */
    public List<TopicReply> topReplies = new ArrayList<>();
    public TopicUpdateCallback liveStatusListener = new TopicUpdateCallback();
    public boolean isReplyEditing = false;
    public boolean hasScrolledToReply = false;
    public boolean isTopicLoaded = false;
    public boolean isReplyListLoaded = false;
    /**
     * When the topic-body or reply-position loader reports result -1, isDelete, replyId and msgId
     * are put here. hasCustomResult checks for those extras so the host can return this intent to
     * its caller.
     */
    public Intent resultIntent = new Intent();
    public Intent extraResultIntent = new Intent();
    public boolean firstLoad = true;
    public boolean needRefresh = false;
    public boolean isCastingScreen = false;
    public String lastReplyTime = "";
    public RefreshHandler refreshHandler = new RefreshHandler();
    public boolean autoRefreshEnabled = true;
    /**
     * Paging cursor returned with the last reply page. An empty value makes the next loadReplies a
     * first page, whose observer clears replies before appending. Pull-to-refresh, clearState,
     * setSearchKeyword and a refresh through loadReplyPage all reset it.
     */
    public String lastValue = "";
    /**
     * Second paging cursor, sent alongside lastValue. Like lastValue it is only overwritten by
     * non-empty values from the server, so a page that carries no cursors reuses the previous
     * ones.
     */
    public String lastAuxValue = "";
    public boolean isEditorShowing = false;
    public int newReplyCount = 0;
    public String replyType = "topic_reply";
    /**
     * The left toolbar action goes back through the activity and the second right action forwards
     * the topic to chat. initView registers this listener after all toolbar actions have been
     * looked up.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == TopicBodyFragment.accessToolbar(TopicBodyFragment.this).getLeftAction()) {
                TopicBodyFragment.accessActivity(TopicBodyFragment.this).onBackPressed();
            } else if (actionView == TopicBodyFragment.accessToolbar(TopicBodyFragment.this).getRightAction2()) {
                TopicBodyFragment.this.shareTopicToChat();
            }
        }
    };
    // 键盘弹出时隐藏投屏控制条
    public KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener() {
        // Registered through KeyboardUtils.observeKeyboard by setupScreenCast, and only while the
        // cast status is 1. The controller becomes visible again once the keyboard hides.
        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int height) {
            if (visible) {
                ViewHelper.setVisibility(TopicBodyFragment.accessScreenCastController(TopicBodyFragment.this), View.GONE);
            } else {
                ViewHelper.setVisibility(TopicBodyFragment.accessScreenCastController(TopicBodyFragment.this), View.VISIBLE);
            }
            return false;
        }
    };
    public boolean isKeyboardVisible = false;
    /**
     * Routes row actions from TopicReplyListAdapter back to the fragment. bindTopicContent sets it
     * on each new adapter, so it only takes effect once a topic body has been bound.
     */
    public TopicReplyCallback topicReplyCallback = new TopicReplyCallback() {
        @Override
        public View getAnchorView() {
            // Returns the window root so popups anchor to the whole screen. Returns null once the
            // fragment is no longer added or has no view.
            if (TopicBodyFragment.this.isAdded() && TopicBodyFragment.this.getView() != null) {
                return TopicBodyFragment.this.getView().getRootView();
            }
            return null;
        }

        // Makes the tapped reply the parent of the next reply and opens the editor. A position of
        // 0 or more also scrolls the list to that row.
        @Override
        public void onReplyItemClick(TopicReply reply, int position) {
            TopicBodyFragment.accessOnReplyItemAction(TopicBodyFragment.this, reply, position);
        }

        // Opens the report screen with type "reply" for this reply's id. A null reply is ignored.
        @Override
        public void onReplyDelete(TopicReply reply) {
            if (reply == null) {
                return;
            }
            TopicBodyFragment.accessStartReplyAction(TopicBodyFragment.this, "reply", reply.getId());
        }

        // Goes through openReplyEditor, so editingReply is set and the editor opens in edit mode
        // without scrolling.
        @Override
        public void onReplyEdit(TopicReply reply, TopicReply parentReply) {
            TopicBodyFragment.accessOnReplyToReply(TopicBodyFragment.this, reply, parentReply);
        }

        @Override
        public void onReplyQuote(TopicReply reply) {
            TopicBodyFragment.this.replyTo(reply);
        }

        // Starts ValidateFriendActivity for the reply author's uid under request 65446. A
        // RESULT_OK return redraws the list and hides the header's friend button.
        @Override
        public void onReplyAuthorClick(TopicReply reply) {
            TopicBodyFragment.accessValidateFriend(TopicBodyFragment.this, "" + reply.getCreater_id(), false);
        }

        // Behaves like a quote: the reply becomes the parent of a new reply in the editor. A null
        // reply is ignored.
        @Override
        public void onReplyCopy(TopicReply reply) {
            if (reply == null) {
                return;
            }
            TopicBodyFragment.this.replyTo(reply);
        }

        @Override
        public void onReplyOptionClick(TopicReply reply, int postion) {
            TopicBodyFragment.accessOnReplyItemAction(TopicBodyFragment.this, reply, postion);
        }

        @Override
        public void onUserMention(String userId, String puid) {
            TopicBodyFragment.this.openChat(userId, puid);
        }

        public void onReplyParentClick(TopicReply parent) {
            TopicBodyFragment.accessOnReplyParentAction(TopicBodyFragment.this, parent);
        }

        @Override
        public void onSubReplyClick(TopicReply editReply, TopicReply parentReply, int position) {
            TopicBodyFragment.accessOnEditReply(TopicBodyFragment.this, editReply, parentReply, position);
        }

        // Marks the reply as expanded so all its second-level replies show. The list is redrawn
        // even when reply is null.
        public void onReplyExpand(TopicReply reply) {
            if (reply != null) {
                reply.setExpend(true);
            }
            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
        }

        @Override
        public void onReplyCollect(TopicReply reply) {}

        @Override
        public void onReplyRecall(TopicReply reply) {}

        public void onReplyLongClick(TopicReply reply) {}

        public void onEditSubReply(TopicReply editReply, long parentId) {}

        @Override
        public void onRefresh() {}

        // The current top flag picks the request: a reply with top 1 gets an unpin request (0) and
        // any other value gets a pin request (1). Taps that CommonUtils.isFastClick reports as too
        // fast are dropped. The loading view stays visible until ReplyTopCallback hides it.
        @Override
        public void onReplyTop(TopicReply reply) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            // LoaderManager.initLoader reuses a live loader with the same id and ignores the new
            // Bundle. Destroying it first makes each tap send its own URL.
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(LOADER_SET_REPLY_TOP);
            ViewHelper.setVisibility(TopicBodyFragment.accessLoadingView(TopicBodyFragment.this), View.VISIBLE);
            Bundle bundle = new Bundle();
            if (reply.getTop() == 1) {
                bundle.putString("url",
                        ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 0,
                        TopicBodyFragment.accessGroup(TopicBodyFragment.this).getBbsid()));
            } else {
                bundle.putString("url",
                        ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 1,
                        TopicBodyFragment.accessGroup(TopicBodyFragment.this).getBbsid()));
            }
            // ReplyTopCallback updates currentReply rather than its own constructor argument, and
            // clears it after every result.
            TopicBodyFragment.accessSetCurrentReply(TopicBodyFragment.this, reply);
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).initLoader(LOADER_SET_REPLY_TOP, bundle, new ReplyTopCallback(reply));
        }

        public void onSubReplyEdit(TopicReply editReply, long parentId, int position) {}

        // Stores the selection in the adapter and mirrors it to the cast screen. Selecting sends
        // the reply's discussion-detail URL as JSON; deselecting sends command 2 with the same
        // URL.
        @Override
        public void onReplyStatusChanged(int position, TopicReply item, boolean isSelect) {
            TopicBodyFragment.accessReplySelectionHelper(TopicBodyFragment.this).setSelected(item.getId(), isSelect);
            if (isSelect) {
                ClassCastScreenManager.getInstance().sendJsonData(ApiUrls.discussInviteDetailUrl(item.getUuid()), 2);
            } else {
                ClassCastScreenManager.getInstance().sendCommandWithUrl(2, ApiUrls.discussInviteDetailUrl(item.getUuid()));
            }
            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
        }

        @Override
        public void showPopup(PopupWindow popupWindow) {}

        @Override
        public void onReplyPraise(TopicReply reply) {
            TopicBodyFragment.this.loadReplyDetail(reply);
        }

        @Override
        public void onReplyReport(TopicReply reply) {
            TopicBodyFragment.this.openReportPage("reply", reply.getId());
        }

        @Override
        public void onReplyShare(TopicReply reply) {}

        @Override
        public void onReplyAttachClick(TopicReply reply, long attachId, int position) {}

        @Override
        public void onReplyTimeUpdate(TopicReply reply, long messageTime) {}
    };
    /**
     * Registered with GroupRefreshNotifier in onAttach and unregistered in onDetach. It mirrors
     * praise changes made on the topic list so this screen shows the same state.
     */
    public TopicActionAdapter praiseListener = new TopicActionAdapter() {
        // Only in-progress praise notices from the topic list are copied into isPraising. Notices
        // sent from this screen use TOPICBODY and are ignored here.
        @Override
        public void onPraiseChangedFrom(boolean isPraising, NotifyFrom position) {
            if (position == NotifyFrom.TOPICLIST) {
                TopicBodyFragment.accessSetPraising(TopicBodyFragment.this, isPraising);
            }
        }

        // Flips local praise state when the topic list reports a change. isPraise 0 becomes 1, the
        // count goes up by one and the current user is put first in praise_users. Otherwise
        // isPraise becomes 0, the count goes down by one and the user's entry is removed. Example:
        // isPraise 0 with count 4 becomes isPraise 1 with count 5.
        @Override
        public void onTopicFrom(Topic topic, NotifyFrom position) {
            if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this) == null) {
                return;
            }
            if (position == NotifyFrom.TOPICLIST) {
                int isPraise = TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise();
                int index = 0;
                if (isPraise == 0) {
                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setIsPraise(1);
                    TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                            .setIsPraise(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this)
                            .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count() + 1);
                    TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                            .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count());
                    PraiseUser user = new PraiseUser();
                    // Integer.parseInt throws NumberFormatException if the account uid is not a
                    // decimal int.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    List<PraiseUser> praise_users = TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_users();
                    // praise_users may be missing from the loaded body, so an empty list is
                    // created and stored before the user is added.
                    if (praise_users == null) {
                        praise_users = new ArrayList<>();
                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setPraise_users(praise_users);
                    }
                    praise_users.add(0, user);
                } else {
                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setIsPraise(0);
                    TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                            .setIsPraise(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this)
                            .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count() - 1);
                    TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                            .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count());
                    List<PraiseUser> praise_users = TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_users();
                    if (praise_users != null) {
                        // The uid is compared as a string because PraiseUser holds an int while
                        // the account uid is a String. Only the first match is removed.
                        for (; index < praise_users.size(); index++) {
                            if (("" + praise_users.get(index).getUid())
                                    .equals(AccountManager.getInstance().getAccount().getUid())) {
                                praise_users.remove(index);
                                break;
                            }
                        }
                    }
                }
                // The topic and body models are already updated here, so a header built later
                // still shows the new state.
                if (TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this) == null) {
                    return;
                }
                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                        .setPraiseState(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                        .setPraiseUsers(TopicBodyFragment.accessTopic(TopicBodyFragment.this));
                // bindTopicContent rebuilds the header and creates a new adapter over a fresh,
                // empty replies list.
                TopicBodyFragment.accessUpdateTopicView(TopicBodyFragment.this);
            }
        }
    };

    // 供内部回调类访问成员的静态方法

    public static void accessHandleReplyResult(TopicBodyFragment fragment, Result result) {
        fragment.onSendResultFromReply(result);
    }

    public static TopicReplyListAdapter accessReplySelectionHelper(TopicBodyFragment fragment) {
        return fragment.replyAdapter;
    }

    public static int accessNewReplyCount(TopicBodyFragment fragment) {
        return fragment.newReplyCount;
    }

    public static void accessLoadReplies(TopicBodyFragment fragment, boolean refresh) {
        fragment.loadReplyPage(refresh);
    }

    public static void accessUpdateTopicBody(TopicBodyFragment fragment, TopicBody body, int type) {
        fragment.showTopicBody(body, type);
    }

    public static int accessSetNewReplyCount(TopicBodyFragment fragment, int value) {
        fragment.newReplyCount = value;
        return value;
    }

    public static void accessHandleTopicResult(TopicBodyFragment fragment, Result result) {
        fragment.onSendResultFromBody(result);
    }

    public static long accessTopicId(TopicBodyFragment fragment) {
        return fragment.topicId;
    }

    public static int accessIncrementNewReplyCount(TopicBodyFragment fragment) {
        // Post-increment: returns the value before it was raised. The other accessIncrement and
        // accessDecrement helpers likewise return the old value.
        return fragment.newReplyCount++;
    }

    public static int accessSetReplyListPosition(TopicBodyFragment fragment, int value) {
        fragment.replyListPosition = value;
        return value;
    }

    public static int accessFromType(TopicBodyFragment fragment) {
        return fragment.fromType;
    }

    public static int accessDecrementNewReplyCount(TopicBodyFragment fragment) {
        return fragment.newReplyCount--;
    }

    public static void accessUpdateReplyCount(TopicBodyFragment fragment) {
        fragment.updateReplyCount();
    }

    public static Intent accessExtraResultIntent(TopicBodyFragment fragment) {
        return fragment.extraResultIntent;
    }

    public static void accessHideCastController(TopicBodyFragment fragment) {
        ViewHelper.setVisibility(fragment.screenCastController, View.GONE);
    }

    public static void accessCheckReplyEmpty(TopicBodyFragment fragment) {
        // The footer's end text is cleared only when both the normal and pinned lists are empty,
        // so a topic with no replies shows no closing line.
        if (fragment.replies.isEmpty() && fragment.topReplies.isEmpty()) {
            fragment.footerView.setNoMoreText("");
        }
    }

    public static boolean accessIsTopicLoaded(TopicBodyFragment fragment) {
        return fragment.isTopicLoaded;
    }

    public static TopicReplyEditorFragment accessReplyEditorFragment(TopicBodyFragment fragment) {
        return fragment.replyEditorFragment;
    }

    public static ActionView accessShareAction(TopicBodyFragment fragment) {
        return fragment.shareAction;
    }

    public static boolean accessSetTopicLoaded(TopicBodyFragment fragment, boolean value) {
        fragment.isTopicLoaded = value;
        return value;
    }

    public static TopicListView accessTopicListView(TopicBodyFragment fragment) {
        return fragment.topicListView;
    }

    public static boolean accessIsReplyListLoaded(TopicBodyFragment fragment) {
        return fragment.isReplyListLoaded;
    }

    public static ImageView accessScrollTopButton(TopicBodyFragment fragment) {
        return fragment.scrollTopButton;
    }

    public static boolean accessSetReplyListLoaded(TopicBodyFragment fragment, boolean value) {
        fragment.isReplyListLoaded = value;
        return value;
    }

    public static ViewTopicReplyListFooter accessFooterView(TopicBodyFragment fragment) {
        return fragment.footerView;
    }

    public static int accessHeaderCount(TopicBodyFragment fragment) {
        // Reads replyAdapter2, which exists only after bindTopicContent has run.
        return fragment.replyAdapter2.getHeaderCount();
    }

    public static boolean accessAutoRefreshEnabled(TopicBodyFragment fragment) {
        return fragment.autoRefreshEnabled;
    }

    public static Activity accessActivity(TopicBodyFragment fragment) {
        return fragment.activity;
    }

    public static RefreshHandler accessRefreshHandler(TopicBodyFragment fragment) {
        return fragment.refreshHandler;
    }

    public static void accessOnScreenStateChanged(TopicBodyFragment fragment, boolean isOnScreen) {
        fragment.startScreenCast(isOnScreen);
    }

    public static boolean accessKeyboardShown(TopicBodyFragment fragment) {
        return fragment.keyboardShown;
    }

    public static void accessScrollToReply(TopicBodyFragment fragment) {
        fragment.scrollToLocatedReply();
    }

    public static boolean accessSetKeyboardShown(TopicBodyFragment fragment, boolean value) {
        fragment.keyboardShown = value;
        return value;
    }

    public static ScreenCastController accessScreenCastController(TopicBodyFragment fragment) {
        return fragment.screenCastController;
    }

    public static View accessContainerView(TopicBodyFragment fragment) {
        return fragment.containerView;
    }

    public static void accessShowCastController(TopicBodyFragment fragment) {
        ViewHelper.setVisibility(fragment.screenCastController, View.VISIBLE);
    }

    public static boolean accessHasScrolledToReply(TopicBodyFragment fragment) {
        return fragment.hasScrolledToReply;
    }


    public static boolean accessNeedRefresh(TopicBodyFragment fragment) {
        return fragment.needRefresh;
    }

    public static void accessOnReplyItemAction(TopicBodyFragment fragment, TopicReply reply, int position) {
        fragment.replyToAtPosition(reply, position);
    }

    public static boolean accessSetNeedRefresh(TopicBodyFragment fragment, boolean needRefresh) {
        fragment.needRefresh = needRefresh;
        return needRefresh;
    }

    public static void accessOnReplyParentAction(TopicBodyFragment fragment, TopicReply reply) {
        fragment.replyTo(reply);
    }

    public static boolean accessSetHasScrolledToReply(TopicBodyFragment fragment, boolean value) {
        fragment.hasScrolledToReply = value;
        return value;
    }

    public static void accessOnReplyToReply(TopicBodyFragment fragment, TopicReply reply, TopicReply parentReply) {
        fragment.openReplyEditor(reply, parentReply);
    }

    public static List<TopicReply> accessReplies(TopicBodyFragment fragment) {
        return fragment.replies;
    }

    public static void accessOnEditReply(TopicBodyFragment fragment, TopicReply reply, TopicReply parentReply, int position) {
        fragment.prepareReply(reply, parentReply, position);
    }

    public static boolean accessSetScrolling(TopicBodyFragment fragment, boolean isScrolling) {
        fragment.isScrolling = isScrolling;
        return isScrolling;
    }

    public static Group accessGroup(TopicBodyFragment fragment) {
        return fragment.group;
    }

    public static CToolbar accessToolbar(TopicBodyFragment fragment) {
        return fragment.toolbar;
    }

    public static void accessStartReplyAction(TopicBodyFragment fragment, String type, long sourceId) {
        fragment.openReportPage(type, sourceId);
    }

    /**
     * scrollToTop uses this as the row to jump to before smooth-scrolling to 0. It is not used as
     * a load page size.
     */
    public static final int DEFAULT_PAGE_SIZE = 6;

    public static final int EDITOR_REQUEST_CODE = 14;
    public View loadingView;
    /**
     * Id of the reply to locate, read from the "replyId" argument for from values 2, 3, 6 and 10;
     * 0 means none. The adapter receives it, and scrollToLocatedReply and findTargetReplyPosition
     * search for it among top-level and second-level replies.
     */
    public long lastReplyId;
    public TopicReply parentReply;
    /**
     * Lowered by DeleteReplyCallback each time a top-level reply is removed while reply_count is
     * still positive.
     */
    public int pendingCount;
    public boolean replyLoading;
    public long lastLoadTime;
    /**
     * Holds the "from" argument, not a reply count. loadByMode, initView, updateActionButtons and
     * the is* helpers branch on its value, for example 3 to locate a reply, 7 for a folder topic,
     * 8 for an archived one and 14 to hide the toolbar and search header.
     */
    public int replyCount;
    /**
     * Set to true after this screen deletes the topic, and on an admin result that reports a
     * deletion from search; isShowingAll returns it.
     */
    public boolean hasMore;
    public boolean expanded;
    public boolean isTopping;
    public boolean collapsed;
    /**
     * True when the last reply page reported that more pages exist, false once the server says it
     * was the last page.
     */
    public boolean replyPosted;
    public TopicReply currentReply;
    /**
     * Passed to the header's setTopic. initArguments sets it to true for from values 2, 3, 6 and
     * 10.
     */
    public boolean isJoined;
    public View containerLayout;
    /**
     * onAttach takes this from getArguments, so arguments must be set before the fragment is
     * attached.
     */
    public Bundle arguments;
    public String keyword;
    public ActionView actionView;
    public long targetReplyId;
    /**
     * Returned to the caller through buildCanRefreshIntent. Set after a reply is posted through
     * the editor fragment and after an edited topic comes back.
     */
    public boolean canRefresh = false;
    /**
     * Comes from the "showFrom" argument. With it, showTopicBody in type 1 waits for the reply
     * list before scrolling to the bottom.
     */
    public boolean fromMessage = false;
    public boolean isReplying = false;

    /**
     * onAttach caches getArguments, and initArguments reads the group, topic ids and "from" from
     * it, so every launcher must go through here or attach a complete bundle.
     */
    public static TopicBodyFragment newInstance(Bundle args) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Static accessors used by the nested and anonymous classes

    public static void accessUpdateBottomBar(TopicBodyFragment fragment) {
        fragment.updateActionButtons();
    }

    public static Group accessSetGroup(TopicBodyFragment fragment, Group group) {
        fragment.group = group;
        return group;
    }


    public static HeaderViewAdapter accessReplyAdapter(TopicBodyFragment fragment) {
        return fragment.replyAdapter2;
    }

    public static void accessUpdateUser(TopicBodyFragment fragment, String uid, boolean remove) {
        fragment.validateFriend(uid, remove);
    }

    public static LoaderManager accessLoaderManager(TopicBodyFragment fragment) {
        return fragment.loaderManager;
    }

    public static void accessHandleReply(TopicBodyFragment fragment, TopicReply reply, int position) {
        fragment.replyToAtPosition(reply, position);
    }

    public static void accessLoadTopicBody(TopicBodyFragment fragment) {
        fragment.loadTopicBody();
    }

    public static TopicReply accessCurrentReply(TopicBodyFragment fragment) {
        return fragment.currentReply;
    }

    /**
     * Starts the host activity with from set to 2, which makes initArguments rebuild Group and
     * Topic from the ids. FLAG_ACTIVITY_NEW_TASK is added when context is not an Activity, because
     * Android requires it when starting an activity from a non-activity context.
     */
    public static final void startTopicBody(Context context, String groupId, long topicId, boolean replyMode) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putLong("topicId", topicId);
        args.putInt("from", 2);
        args.putBoolean("replyMode", replyMode);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static View accessLoadingView(TopicBodyFragment fragment) {
        return fragment.loadingView;
    }

    public static TopicReply accessSetCurrentReply(TopicBodyFragment fragment, TopicReply reply) {
        fragment.currentReply = reply;
        return reply;
    }

    /**
     * Same flow as startTopicBody but also carries the bbsid and group name, through
     * buildGroupTopicIntent.
     */
    public static final void launchTopicBody(Context context, String groupId,
                                             String bbsId, String groupName, long topicId) {
        Intent intent = buildGroupTopicIntent(context, groupId, bbsId, groupName, topicId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void accessRequestJoinGroup(TopicBodyFragment fragment) {
        fragment.requestJoinGroup();
    }

    /**
     * Uses from 11, which makes initArguments also read "mActiveId" into activeId for the
     * discussion-status lookup.
     */
    public static final void launchTopicBodyWithActive(Context context, String groupId,
                                                       String bbsId, String groupName, long topicId, String activeId) {
        Intent intent = buildActiveTopicIntent(context, groupId, bbsId, groupName, topicId, activeId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static View accessErrorView(TopicBodyFragment fragment) {
        return fragment.errorView;
    }

    public static ActionView accessActionView(TopicBodyFragment fragment) {
        return fragment.actionView;
    }

    public static void accessRefreshReplyList(TopicBodyFragment fragment) {
        fragment.loadReplyPage(true);
    }


    /**
     * Unlike the other builders, the from value is the caller's, so which loadByMode branch runs
     * depends on it. Group id, bbsid, name and the topic uuid come from the attachment beans.
     */
    public static final Intent buildAttachmentTopicIntent(Context context, AttGroup attGroup, AttTopic attTopic,
                                                          int from) {
        Bundle args = new Bundle();
        args.putString("groupId", attGroup.getId());
        args.putString("groupBBSId", attGroup.getBbsId());
        args.putString("groupName", attGroup.getName());
        args.putLong("topicId", attTopic.getId());
        args.putString("uuid", attTopic.getUuid());
        args.putInt("sign", 1);
        args.putInt("from", from);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    public static View accessEmptyView(TopicBodyFragment fragment) {
        return fragment.emptyView;
    }

    public static int accessSetListMode(TopicBodyFragment fragment, int mode) {
        fragment.listMode = mode;
        return mode;
    }

    /**
     * Builds the standard entry bundle: group id, bbsid, name and topic id, with from 2 so
     * loadByMode fetches the group first.
     */
    public static final Intent buildGroupTopicIntent(Context context, String groupId,
                                                     String bbsId, String groupName, long topicId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupBBSId", bbsId);
        args.putString("groupName", groupName);
        args.putLong("topicId", topicId);
        args.putInt("from", 2);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    public static String accessSetLastAuxValue(TopicBodyFragment fragment, String value) {
        fragment.lastAuxValue = value;
        return value;
    }

    public static long accessSetTargetReplyId(TopicBodyFragment fragment, long replyId) {
        fragment.targetReplyId = replyId;
        return replyId;
    }

    /**
     * Same as buildGroupTopicIntent plus the uuid, which initArguments copies onto the rebuilt
     * Topic.
     */
    public static final Intent buildTopicIntentWithUuid(Context context, String groupId,
                                                        String bbsId, String groupName, long topicId, String uuid) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupBBSId", bbsId);
        args.putString("groupName", groupName);
        args.putLong("topicId", topicId);
        args.putString("uuid", uuid);
        args.putInt("from", 2);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    public static TopicReplyOrder accessReplyOrder(TopicBodyFragment fragment) {
        return fragment.replyOrder;
    }

    public static ViewTopicBody accessTopicBodyView(TopicBodyFragment fragment) {
        return fragment.topicBodyView;
    }

    public static Topic accessTopic(TopicBodyFragment fragment) {
        return fragment.topic;
    }

    /**
     * Entry bundle with from 11 and "mActiveId", so initArguments stores the active id and
     * loadByMode fetches the group first.
     */
    public static final Intent buildActiveTopicIntent(Context context, String groupId,
                                                      String bbsId, String groupName, long topicId, String activeId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupBBSId", bbsId);
        args.putString("groupName", groupName);
        args.putString("mActiveId", activeId);
        args.putLong("topicId", topicId);
        args.putInt("from", 11);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    public static boolean accessSetHasMore(TopicBodyFragment fragment, boolean value) {
        fragment.hasMore = value;
        return value;
    }


    public static void accessLoadMoreReplies(TopicBodyFragment fragment) {
        fragment.loadMoreReplies();
    }

    public static boolean accessSetJoined(TopicBodyFragment fragment, boolean value) {
        fragment.isJoined = value;
        return value;
    }

    public static long accessLastLoadTime(TopicBodyFragment fragment) {
        return fragment.lastLoadTime;
    }


    public static int accessDecrementPendingCount(TopicBodyFragment fragment) {
        return fragment.pendingCount--;
    }

    public static long accessSetLastLoadTime(TopicBodyFragment fragment, long time) {
        fragment.lastLoadTime = time;
        return time;
    }

    public static void accessToggleTopReply(TopicBodyFragment fragment) {
        fragment.toggleTopReply();
    }

    public static boolean accessSetTopping(TopicBodyFragment fragment, boolean value) {
        fragment.isTopping = value;
        return value;
    }

    public static String accessLastValue(TopicBodyFragment fragment) {
        return fragment.lastValue;
    }

    public static void accessUpdatePraiseView(TopicBodyFragment fragment) {
        fragment.updatePraiseButton();
    }

    public static boolean accessSetCollapsed(TopicBodyFragment fragment, boolean value) {
        fragment.collapsed = value;
        return value;
    }

    public static void accessSortReplies(TopicBodyFragment fragment) {
        fragment.sortReplies();
    }


    public static boolean accessSetReplyPosted(TopicBodyFragment fragment, boolean value) {
        fragment.replyPosted = value;
        return value;
    }

    public static String accessSetLastValue(TopicBodyFragment fragment, String value) {
        fragment.lastValue = value;
        return value;
    }


    public static Handler accessHandler(TopicBodyFragment fragment) {
        return fragment.handler;
    }

    public static void accessLoadReplies(TopicBodyFragment fragment) {
        fragment.loadReplies();
    }

    public static TopicReply accessSetParentReply(TopicBodyFragment fragment, TopicReply reply) {
        fragment.parentReply = reply;
        return reply;
    }

    public static String accessKeyword(TopicBodyFragment fragment) {
        return fragment.keyword;
    }

    public static void accessUpdateFooter(TopicBodyFragment fragment) {
        fragment.showOrderMenu();
    }

    public static void accessShowReplyEditor(TopicBodyFragment fragment, int inputType, boolean replyBody,
                                             int position) {
        fragment.showReplyEditor(inputType, replyBody, position);
    }

    public static int accessReplyCount(TopicBodyFragment fragment) {
        return fragment.replyCount;
    }

    public static boolean accessSetReplying(TopicBodyFragment fragment, boolean value) {
        fragment.isReplying = value;
        return value;
    }

    public static boolean accessCanRefresh(TopicBodyFragment fragment) {
        return fragment.canRefresh;
    }

    public static boolean accessIsAdmin(TopicBodyFragment fragment) {
        return fragment.isAdmin;
    }

    public static void accessUpdateReplyHeader(TopicBodyFragment fragment) {
        fragment.updateReplyCount();
    }

    public static void accessUpdateTopicView(TopicBodyFragment fragment) {
        fragment.bindTopicContent();
    }

    public static RewardUserInfo accessRewardUserInfo(TopicBodyFragment fragment) {
        return fragment.rewardUserInfo;
    }


    public static TopicBody accessTopicBody(TopicBodyFragment fragment) {
        return fragment.topicBody;
    }

    public static TopicFolder accessTopicFolder(TopicBodyFragment fragment) {
        return fragment.topicFolder;
    }

    public static Button accessPraiseButton(TopicBodyFragment fragment) {
        return fragment.praiseButton;
    }

    public static void accessUpdateTitle(TopicBodyFragment fragment) {
        fragment.updateGroupTitle();
    }

    public static LiveStatusManager2 accessLiveStatusManager(TopicBodyFragment fragment) {
        return fragment.attachmentHelper;
    }

    public static boolean accessSetFromMessage(TopicBodyFragment fragment, boolean value) {
        fragment.fromMessage = value;
        return value;
    }

    public static TopicBody accessSetTopicBody(TopicBodyFragment fragment, TopicBody topicBody) {
        fragment.topicBody = topicBody;
        return topicBody;
    }

    public static TopicReply accessFindOriginalReply(TopicBodyFragment fragment, TopicReply reply) {
        return fragment.findTopReply(reply);
    }


    public static void accessClearState(TopicBodyFragment fragment) {
        fragment.clearState();
    }

    public static TopicReply accessFindReply(TopicBodyFragment fragment, TopicReply reply) {
        return fragment.findReply(reply);
    }

    public static void accessLoadTopReplies(TopicBodyFragment fragment) {
        fragment.loadTopReplies();
    }

    public static void accessOpenFolderList(TopicBodyFragment fragment, Topic topic) {
        fragment.openTopicFolderList(topic);
    }

    public static void accessRefreshTopic(TopicBodyFragment fragment) {
        fragment.loadTopicBody();
    }

    public static void accessUpdateReplyCount(TopicBodyFragment fragment, int count) {
        fragment.updateReplyCount(count);
    }


    public static void accessUpdateRewardView(TopicBodyFragment fragment) {
        fragment.showInvertOrderMenu();
    }

    public static boolean accessReplyLoading(TopicBodyFragment fragment) {
        return fragment.replyLoading;
    }

    public static CourseGroupClassItem accessClassItem(TopicBodyFragment fragment) {
        return fragment.classItem;
    }


    public static boolean accessSetReplyLoading(TopicBodyFragment fragment, boolean value) {
        fragment.replyLoading = value;
        return value;
    }

    public static List<TopicReply> accessTopReplies(TopicBodyFragment fragment) {
        return fragment.topReplies;
    }

    public static boolean accessSetExpanded(TopicBodyFragment fragment, boolean value) {
        fragment.expanded = value;
        return value;
    }

    public static boolean accessIsJoined(TopicBodyFragment fragment) {
        return fragment.isJoined;
    }

    public static boolean accessIsPraising(TopicBodyFragment fragment) {
        return fragment.isPraising;
    }

    public static boolean accessSetPraising(TopicBodyFragment fragment, boolean value) {
        fragment.isPraising = value;
        return value;
    }

    public static void accessLoadByMode(TopicBodyFragment fragment) {
        fragment.loadByMode();
    }

    public static void accessHideLoading(TopicBodyFragment fragment) {
        fragment.setLoadingVisibility(View.GONE);
    }

    public static boolean accessIsPullRefreshing(TopicBodyFragment fragment) {
        return fragment.isPullRefreshing;
    }

    public static boolean accessSetPullRefreshing(TopicBodyFragment fragment, boolean value) {
        fragment.isPullRefreshing = value;
        return value;
    }

    public static boolean accessIsReplyEditing(TopicBodyFragment fragment) {
        return fragment.isReplyEditing;
    }

    public static boolean accessIsLoadPending(TopicBodyFragment fragment) {
        return fragment.loadPending;
    }

    public static boolean accessSetLoadPending(TopicBodyFragment fragment, boolean value) {
        fragment.loadPending = value;
        return value;
    }

    public static boolean accessIsScrolledToBottom(TopicBodyFragment fragment) {
        return fragment.isScrolledToBottom;
    }

    public static void accessOpenCreateTopic(TopicBodyFragment fragment) {
        fragment.openCreateTopic();
    }

    public static void accessShareTopic(TopicBodyFragment fragment) {
        fragment.shareTopicToChat();
    }

    public static void accessLoadUserAuth(TopicBodyFragment fragment) {
        fragment.loadUserAuth();
    }

    public static void accessScrollToTop(TopicBodyFragment fragment) {
        fragment.scrollToTop();
    }

    public static TopicReply accessSetEditingReply(TopicBodyFragment fragment, TopicReply reply) {
        fragment.editingReply = reply;
        return reply;
    }

    public static int accessSetPage(TopicBodyFragment fragment, int value) {
        fragment.page = value;
        return value;
    }

    public static boolean accessSetRefreshing(TopicBodyFragment fragment, boolean value) {
        fragment.isRefreshing = value;
        return value;
    }

    public static boolean accessSetDeleted(TopicBodyFragment fragment, boolean value) {
        fragment.isDeleted = value;
        return value;
    }

    public static void accessShowScoreEditor(TopicBodyFragment fragment) {
        fragment.showScoreEditor();
    }

    public static void accessTogglePraiseTopic(TopicBodyFragment fragment) {
        fragment.togglePraiseTopic();
    }

    public static void accessOpenTopicFolderList(TopicBodyFragment fragment, Topic topic) {
        fragment.openTopicFolderList(topic);
    }

    public static int accessMsgId(TopicBodyFragment fragment) {
        return fragment.msgId;
    }

    public static long accessLastReplyId(TopicBodyFragment fragment) {
        return fragment.lastReplyId;
    }

    public static Intent accessResultIntent(TopicBodyFragment fragment) {
        return fragment.resultIntent;
    }

    public static int accessTopReplyCount(TopicBodyFragment fragment) {
        return fragment.topReplyCount;
    }

    public static int accessSetTopReplyCount(TopicBodyFragment fragment, int value) {
        fragment.topReplyCount = value;
        return value;
    }

    public static int accessIncrementTopReplyCount(TopicBodyFragment fragment) {
        return fragment.topReplyCount++;
    }

    public static int accessDecrementTopReplyCount(TopicBodyFragment fragment) {
        return fragment.topReplyCount--;
    }

    public static int accessSetDiscussionStatus(TopicBodyFragment fragment, int status) {
        fragment.discussionStatus = status;
        return status;
    }

    public static void accessUpdateActionButtons(TopicBodyFragment fragment) {
        fragment.updateActionButtons();
    }

    public static void accessHandleRefresh(TopicBodyFragment fragment, boolean refresh) {
        fragment.handleRefresh(refresh);
    }

    public static RefreshHandler accessReplyHandler(TopicBodyFragment fragment) {
        return fragment.replyHandler;
    }

    public static void accessLoadReplyAttachments(TopicBodyFragment fragment, List<TopicReply> replies) {
        fragment.loadReplyAttachments(replies);
    }

    public static void accessValidateFriend(TopicBodyFragment fragment, String uid, boolean remove) {
        fragment.validateFriend(uid, remove);
    }

    /**
     * loadReplyPage with refresh true drops all rows and cursors first; false continues from the
     * stored cursors.
     */
    public final void handleRefresh(boolean refresh) {
        loadReplyPage(refresh);
    }

    /**
     * Fetches the page after the stored cursors. RefreshHandler calls this every second while a
     * cast discussion is being followed.
     */
    public final void loadMoreReplies() {
        loadReplyPage(false);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Orders both lists. When top values differ, the higher top comes first, so pinned replies
     * lead. With equal top, order 0 puts the oldest first, order 2 puts the most praised first
     * with ties oldest first, and any other order puts the newest first. Example with order 2:
     * praise counts 3 and 7 sort as 7, then 3.
     */
    public final void sortReplies() {
        if (replies == null) {
            return;
        }
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply lhs, TopicReply rhs) {
                if (lhs.getTop() == rhs.getTop()) {
                    if (replyOrder.getOrders() == 0) {//按时间先后
                        return lhs.getCreate_time() >= rhs.getCreate_time() ? 1 : -1;
                    } else if (replyOrder.getOrders() == 2) {//按照点赞数
                        if (lhs.getPraiseCount() == rhs.getPraiseCount()) {
                            return lhs.getCreate_time() >= rhs.getCreate_time() ? 1 : -1;
                        } else {
                            return lhs.getPraiseCount() <= rhs.getPraiseCount() ? 1 : -1;
                        }
                    } else {//按时间倒序
                        return lhs.getCreate_time() < rhs.getCreate_time() ? 1 : -1;
                    }
                } else {
                    return lhs.getTop() <= rhs.getTop() ? 1 : -1;
                }
            }
        };
        Collections.sort(topReplies, comparator);
        Collections.sort(replies, comparator);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public final void sortRepliesByOrder(List<TopicReply> replies) {
        if (replies == null || replies.isEmpty()) {
            return;
        }
        Collections.sort(replies, new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply lhs, TopicReply rhs) {
                if (replyOrder.getOrders() == 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * 请求加入小组
     */
    public final void requestJoinGroup() {
        // Only runs when status_join is not 1. GroupJoinHelper runs the join. onStart and onFinish
        // toggle actionView and the loading view. Success marks the group joined, adds one to
        // mem_count so the header count is right without a reload, rebuilds the toolbar and
        // refreshes the group list. The second listener handles the apply-to-join path, whose
        // success sets check to 0 on the returned group.
        if (group.getStatus_join() != 1) {
            GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(
                    activity, group, loaderManager, 15);
            joinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
                @Override
                public void onJoinResult(TData<String> data) {

                }

                @Override
                public void onStart() {
                    ViewHelper.setViewEnabled(actionView, false);
                    ViewHelper.setVisibility(loadingView, View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    ViewHelper.setViewEnabled(actionView, true);
                    ViewHelper.setVisibility(loadingView, View.GONE);
                }

                @Override
                public void onError(String msg) {
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "加入小组失败";
                    }
                    CxToast.makeText(accessActivity(TopicBodyFragment.this), msg).show();
                }

                @Override
                public void onSuccess() {
                    accessGroup(TopicBodyFragment.this).setStatus_join(1);
                    accessGroup(TopicBodyFragment.this).setMem_count(
                            accessGroup(TopicBodyFragment.this).getMem_count() + 1);
                    updateActionButtons();
                    CxToast.makeText(accessActivity(TopicBodyFragment.this),
                            "欢迎加入" + accessGroup(TopicBodyFragment.this).getName() + "小组，" + "快去留下你的足迹吧").show();
                    GroupManager.getInstance(accessActivity(TopicBodyFragment.this)).loadGroupsFromServer(
                            (FragmentActivity) accessActivity(TopicBodyFragment.this), GroupManager.LoadMode.REFRESH);
                }
            });
            joinHelper.joinGroup(containerLayout, new GroupJoinRequestPopup.JoinRequestListener() {
                @Override
                public void onJoinResult(TData<String> data) {

                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onDismissed() {

                }

                @Override
                public void onSuccess2(Group group, String msg) {
                    group.setCheck(0);
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "您的申请已发送成功";
                    }
                    CxToast.makeText(accessActivity(TopicBodyFragment.this), msg).show();
                }

                @Override
                public void onFailure(String msg) {
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "请求发送失败";
                    }
                    CxToast.makeText(accessActivity(TopicBodyFragment.this), msg).show();
                }
            });
        }
    }

    /**
     * Puts the footer into the loading state with load-more enabled and turns the header's
     * reply-order control back on.
     */
    public final void enableLoadMore() {
        footerView.setLoadMoreEnable(true);
        footerView.showLoading();
        topicBodyView.setReplyOrderEnable(true);
    }

    /**
     * Resets the paging cursors, the located-reply state (listMode and lastReplyId become 0) and
     * replyCount, empties replies and hides the load-all row; topReplies is left as it is. It does
     * not start a load itself. The footer is only put into its loading state.
     */
    public final void clearState() {
        replyCount = 0;
        lastValue = "";
        lastAuxValue = "";
        listMode = 0;
        lastReplyId = 0L;

        replies.clear();
        replyAdapter.notifyDataSetChanged();

        footerView.setLoadMoreEnable(true);
        footerView.showLoading();
        topicBodyView.setReplyOrderEnable(true);
        bottomBarLayout.setVisibility(View.GONE);
        topicBodyView.setLoadAllVisibility(View.GONE);
    }

    /**
     * Pins the topic. isTopping blocks repeated taps until TopTopicCallback clears it. Loader 7 is
     * destroyed first, for the same reason as in onReplyTop.
     */
    public final void toggleTopReply() {
        if (isTopping) {
            CxToast.makeText(activity, "正在置顶中...").show();
            return;
        }
        isTopping = true;
        loaderManager.destroyLoader(7);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.topSetUrl(topicBody.getUuid(), topicBody.getId()));
        loaderManager.initLoader(7, args, new TopTopicCallback());
    }
    /**
     * Hint text in the bottom bar. showCachedReply writes the saved reply draft into it.
     */
    public TextView commentText;

    public Activity activity10; //需要显示的回复的数据，包括过滤
    public HeaderViewAdapter replyAdapter2; //头部信息加上需要显示的数据
    /**
     * Draft cache used by showCachedReply. onCreateView creates it before initView and loadByMode
     * can read it.
     */
    public TopicReplyCacheDao dao;
    /**
     * The reply-page LiveData currently observed. loadReplies removes its observers before
     * replacing it, so an earlier request cannot update the list again.
     */
    public LiveData<TDataList<TopicReply>> replyData;
    /**
     * Comes from "s_circleId". When set, loadGroupTopic fetches the group by this id instead of by
     * group id and bbsid.
     */
    public String circleId;
    public long activeTime;
    public boolean isRefreshing2 = false;
    /**
     * Built in onAttach with liveListener. Topic and reply attachment lists are passed to it so it
     * can track live ids. onResume resumes it and onDestroy releases it.
     */
    public LiveStatusManager2 attachmentHelper;
    /**
     * Set from "mActiveId" when from is 11, or parsed from the body's transInfo JSON. An empty
     * value skips the discussion-status lookup.
     */
    public String activeId = "";


    /**
     * Keeps the header's order control disabled while the current order is pushed into it. It then
     * clears both cursors so the next load starts from the first page, and enables the control
     * again.
     */
    public final synchronized void resetReplyOrder() {
        topicBodyView.setReplyOrderEnable(false);
        topicBodyView.setReplyOrder(replyOrder.getOrders());
        lastValue = "";
        lastAuxValue = "";
        canLoadMore = true;
        footerView.setLoadMoreEnable(true);
        footerView.showLoading();
        topicBodyView.setReplyOrderEnable(true);
    }

    /**
     * With no active id, reads "activeId" from topicBody's transInfo JSON. A missing or unparsable
     * transInfo is printed and leaves activeId empty, and the method then returns. The observer
     * uses the view lifecycle, so LiveData drops it when the view is destroyed.
     */
    public final void loadDiscussionStatus() {
        if (StringUtils3.isEmpty(activeId)) {
            try {
                String transInfo = topicBody.getTransInfo();
                JSONObject jsonObject = new JSONObject(transInfo);
                // optString returns "" when the key is absent, which the following isEmpty check
                // treats as no active id.
                activeId = jsonObject.optString("activeId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(activeId)) return;
        // Loading states are ignored. On success with a detail, discussionStatus is stored and the
        // toolbar buttons are rebuilt. Errors are dropped without a message.
        ActiveRepository.getInstance().getActiveStatus(activeId).observe(getViewLifecycleOwner(), new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) return;

                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        DiscussionDetail detail = (DiscussionDetail) apiResponse.data.getData();
                        if (detail != null && detail.getDetail() != null) {
                            TopicBodyFragment.accessSetDiscussionStatus(TopicBodyFragment.this, detail.getDetail().getStatus());
                            TopicBodyFragment.accessUpdateActionButtons(TopicBodyFragment.this);
                        }
                    }
                } else {
                    apiResponse.isError();
                }
            }
        });
    }

    /**
     * Branches on the entry value held in replyCount. 1, 2 and 4 to 11 load the group first, and
     * GroupLoader then shows or loads the body. 14 takes the body from TempObjectCache and the
     * order from "orderType", and only binds. 3 loads replies at a recorded position. Any other
     * value shows whatever body is cached and the reply draft. Pull-to-refresh, error retry and
     * onReloadRequested all come back here.
     */
    public final void loadByMode() {
        switch (replyCount) {
            case 2:
            case 4:
            case 1:
            case 5:
            case 7:
            case 8:
            case 6:
            case 9:
            case 10:
            case 11:
                loadGroupTopic();
                break;
            // The cached "topicBody" is removed after it is read, so a second visit finds nothing
            // and keeps the body already held.
            case 14:
                Object object = TempObjectCache.getInstance().getObject("topicBody");
                if (object != null) {
                    topicBody = (TopicBody) object;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
                int orderType = arguments.getInt("orderType");
                replyOrder.setOrders(orderType);
                bindTopicContent();
                break;
            // record, allCount and root_id set the target position, total count and root id before
            // the first reply page is requested.
            case 3:
                listMode = arguments.getInt("record");
                replyListPosition = arguments.getInt("allCount");
                activeTime = arguments.getLong("root_id");
                loadReplies();
                break;
            default:
                Object cached = TempObjectCache.getInstance().getObject("topicBody");
                if (cached != null) {
                    topicBody = (TopicBody) cached;
                    TempObjectCache.getInstance().removeObject("topicBody");
                }
                showTopicBody(topicBody, 1);
                showCachedReply();
        }
    }

    /**
     * Does nothing when the first row is already visible or the adapter has no rows. When the last
     * visible row is past index 6, the adapter is set again and the list jumps to row 6, so the
     * smooth scroll that runs 20 ms later travels only a few rows. Example: last visible row 40
     * jumps to 6, then glides to 0.
     */
    public final void scrollToTop() {
        if (topicListView != null) {
            int firstVisiblePosition = topicListView.getFirstVisiblePosition();
            int lastVisiblePosition = topicListView.getLastVisiblePosition();
            if (firstVisiblePosition != 0) {
                //当前回复为空时，不可滑动到顶部
                if (replyAdapter2.getCount() == 0) return;
                isRefreshing2 = true;
                if (lastVisiblePosition > DEFAULT_PAGE_SIZE) {
                    topicListView.setAdapter(replyAdapter2);
                    topicListView.setSelection(DEFAULT_PAGE_SIZE);
                }
                // The delayed runnable checks that the fragment is still added, so a scroll queued
                // just before the screen closes does nothing.
                topicListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || isDetached()) return;
                        TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).smoothScrollToPosition(0);
                    }
                }, 20L);
                if (scrollTopButton.getVisibility() == View.VISIBLE) {
                    scrollTopButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void loadTopicAttachments(final Topic topic) {
        if (topic == null) return;
        attachmentHelper.updateLiveIdsFromAttachments(topic.getAttachment());
    }

    /**
     * Restores the unsent reply draft for this topic into the bottom bar. Skipped when the group
     * id is null or "0". With no draft it shows the default comment hint and hides the image
     * badge. With a draft it may rebuild parentReply from the cached parent, shows the draft text
     * with smileys (or a reply-to hint) and counts the cached images.
     */
    public final void showCachedReply() {
        if (group == null || group.getId() == null || group.getId().equals("0")) return;
        TopicReplyCache data = null;
        if (topic != null) {
            data = dao.queryByTopicId(String.valueOf(topic.getId()));
        }
        if (data == null) {
            ViewHelper.setHintText(commentText, getString(R.string.topiclist_code_Comments));
            ViewHelper.setVisibility(imageCountView, View.GONE);
            ViewHelper.setTextString(imageCountView, "");
            return;
        }
        // The parent is rebuilt only when the cached topic id matches and the parent id is above
        // 0. Otherwise any parentReply already set stays.
        if (data.getTopicId() == topic.getId() && data.getParentId() > 0) {
            parentReply = new TopicReply();
            parentReply.setId(data.getParentId());
            parentReply.setCreater_name(data.getParentName());
        }
        String cacheContent = data.getContent();
        String cacheImages = data.getImages();
        if (!StringUtils3.isBlank(cacheContent)) {
            Spannable spannable = SmileUtils.getSmiledText(getActivity(), cacheContent, 0);
            ViewHelper.setHintText(commentText, spannable);
        } else if (parentReply == null) {
            ViewHelper.setHintText(commentText, getString(R.string.topiclist_code_Comments));
        } else {
            ViewHelper.setHintText(commentText, getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name());
        }
        int imagesCount = 0;
        // Cached images are JSON. They are parsed first as an AlbumItem list and, if that throws,
        // as a list of URI strings. Null items and blank strings are not counted. Example:
        // ["a","","b"] counts 2.
        if (!StringUtils3.isBlank(cacheImages)) {
            try {
                ArrayList<AlbumItem> images = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(cacheImages, new com.google.gson.reflect.TypeToken<ArrayList<AlbumItem>>() {
                }.getType());
                if (images != null && !images.isEmpty()) {
                    for (AlbumItem item : images) {
                        if (item == null) continue;
                        imagesCount++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    List<String> lstUri = (List<String>) GsonHolder.gson().fromJson(cacheImages, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    if (lstUri != null && !lstUri.isEmpty()) {
                        for (String imageUri : lstUri) {
                            if (StringUtils3.isBlank(imageUri)) continue;
                            imagesCount++;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (imagesCount > 0) {
            ViewHelper.setVisibility(imageCountView, View.VISIBLE);
            ViewHelper.setTextString(imageCountView, String.valueOf(imagesCount));
        } else {
            ViewHelper.setVisibility(imageCountView, View.GONE);
            ViewHelper.setTextString(imageCountView, "");
        }

    }

    /**
     * Packs the group and topic into a ResTopic, stored as JSON inside a Resource keyed by topic
     * id. A blank title falls back to the truncated text content, then to a fixed placeholder.
     */
    public final Resource buildTopicResource(Group group, TopicBody topicBody) {
        ResTopic topic = new ResTopic();
        topic.setCircleId(group.getId());
        topic.setBbsid(group.getBbsid());
        topic.setCircleName(group.getName());
        topic.setId(topicBody.getId() + "");
        topic.setUuid(topicBody.getUuid());
        List<TopicImage> img_data = topicBody.getImg_data();
        List<String> imgs = new ArrayList<>();
        if (img_data != null) {
            for (TopicImage image : img_data) {
                String litImg = image.getLitimg();
                imgs.add(litImg);
            }
        }
        // Keeps at most the first five thumbnails: 7 images give the first 5, while 3 are kept as
        // they are.
        if (!imgs.isEmpty() && imgs.size() > 5) {
            topic.setImgs(imgs.subList(0, 5));
        } else {
            topic.setImgs(imgs);
        }
        String title = topicBody.getTitle();
        if (StringUtils3.isBlank(title)) {
            title = ForwardHeader.truncateTitle(topicBody.getText_content());
        }
        topic.setTitle(StringUtils3.isBlank(title) ? "未命名话题" : title);
        topic.setShareUrl(topicBody.getShareUrl());
        topic.setCreaterId(topicBody.getCreaterId() + "");
        topic.setCreaterName(topicBody.getCreaterName());
        Resource resource = new Resource();
        resource.setKey(topicBody.getId() + "");
        resource.setCataid("100000020");
        resource.setContent(GsonHolder.gson().toJson(topic));
        return resource;
    }

    /**
     * Request 65446 ties the result to onActivityResult, where RESULT_OK redraws the list and
     * hides the header's friend button.
     */
    public final void validateFriend(String uid, boolean remove) {
        ValidateFriendActivity.startByUid(activity10, 65446, uid, remove);
    }

    /**
     * Fetches group information on loader 10 and lets GroupLoader carry on with the body. The
     * error view and its click handler are cleared and loading is shown first.
     */
    public final void loadGroupTopic() {
        loaderManager.destroyLoader(10);
        ViewHelper.setVisibility(errorView, View.GONE);
        ViewHelper.setOnClick(errorView, null);
        ViewHelper.setVisibility(loadingView, View.VISIBLE);
        // With no circleId the URL is built from group id, bbsid and the account puid; otherwise
        // from the account uid and circleId.
        String url = StringUtils3.isEmpty(circleId) ?
                ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(),
                        256) :
                ApiUrls.buildCircleUrl(AccountManager.getInstance().getAccount().getUid(), 256, circleId);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(10, args, new GroupLoader());
    }

    /**
     * 将TopicBody中的数据填充到Topic上
     *
     * @param topicBody 数据来源
     * @param topic     待填充的话题
     */
    public final void fillTopicFromBody(TopicBody topicBody, Topic topic) {
        // Copies the body field by field. Tags and group are not among the copied fields, so the
        // values set by initArguments or GroupLoader stay in place.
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
        topic.setMyReplysCount(topicBody.getMyReplysCount());
    }

    /**
     * Passes each reply's attachments to attachmentHelper so it can track live ids. A null list is
     * ignored.
     */
    public final void loadReplyAttachments(final List<TopicReply> newReplies) {
        if (newReplies == null) return;
        for (TopicReply reply : newReplies) {
            attachmentHelper.updateLiveIdsFromAttachments(reply.getAttachment());
        }
    }

    /**
     * Resets both cursors and empties replies so the next load starts from the first page with the
     * new keyword, and passes the keyword to the adapter when one exists. It does not start the
     * load; enableLoadMore only shows the footer in its loading state.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        lastValue = "";
        lastAuxValue = "";
        if (replyAdapter != null) {
            replyAdapter.setKeyword(searchKeyword);
        }
        replies.clear();
        ViewHelper.setVisibility(emptyView, View.VISIBLE);
        enableLoadMore();
    }

    /**
     * 取消置顶
     */
    public final void cancelTopTopic() {
        // isRefreshing is the in-flight guard for unpinning. loadTopicBody reads the same flag to
        // decide whether to show the loading view. TopicTopLoader clears it when loader 8
        // finishes.
        if (isRefreshing) {
            CxToast.makeText(activity10, "正在取消置顶中...").show();
            return;
        }
        isRefreshing = true;
        loaderManager.destroyLoader(8);
        Bundle b = new Bundle();
        b.putString("url", ApiUrls.topCancelUrl(topicBody.getUuid(), topicBody.getId()));
        loaderManager.initLoader(8, b, new TopicTopLoader());
    }

    // 根据记录位置计算其所在页的起始偏移，每页20条
    public final int getPageOffset() {
        // Order 0 counts from the start: listMode 45 gives (44/20)*20 = 40, and listMode 1 or less
        // gives 0. Other orders count from the end: total 100 and listMode 45 give
        // ((100-45+1)/20)*20 = 40, and listMode + 1 above the total gives 0.
        if (replyOrder.getOrders() == 0) {
            return listMode - 1 <= 0 ? 0 : ((listMode - 1) / 20) * 20;
        } else {
            return (listMode + 1) > replyListPosition ? 0 : ((replyListPosition - listMode + 1) / 20) * 20;
        }
    }

    /**
     * Requests one reply page through the view model and handles it in the observer. The observer
     * clears replies on a first page, merges duplicates, appends, sorts, sets the footer from the
     * last-page flag and releases RefreshHandler's loading flag.
     */
    public final void loadReplies() {
        // Entry 14 with no keyword loads nothing, so that screen stays empty until a keyword
        // arrives.
        if (replyCount == 14 && TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lastValue", lastValue);
        // A null secondary cursor is sent as an empty string.
        params.put("lastAuxValue", lastAuxValue == null ? "" : lastAuxValue);
        /**
         * 投屏状态下的讨论组，加载回复列表时固定使用 order=0
         * */
        if (ClassCastScreenManager.getInstance().getStatus() == 1 && isDiscussGroup(group)) {
            params.put("order", "0");
        } else {
            params.put("order", replyOrder.getOrders() + "");
        }

        if (!StringUtils3.isEmpty(searchKeyword)) {
            params.put("kw", searchKeyword);
        }

        // The class tag is added only when the group shows replies by class, the topic carries the
        // tag string tested below and a class item was passed in.
        if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getShowReplyByClass() == 1) {
            if (topic != null && TextUtils.equals(topic.getTags(), "classId0000001") && classItem != null) {
                params.put("tag", CourseClassTags.getClassIdTag(classItem) + "");
            }
        }
        // Observers of the previous LiveData are removed first, so only the newest request updates
        // the list.
        if (replyData != null) {
            replyData.removeObservers(this);
        }
        replyData = detailViewModel.loadTopicRepliesByTopic(topic, 0x02D0, params);
        replyData.observe(this, new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> result) {
                ViewHelper.setVisibility(TopicBodyFragment.accessEmptyView(TopicBodyFragment.this), View.GONE);
                // Success is result 1 with data. Any other response skips straight to the footer
                // reset and loadComplete at the end.
                if (result.getResult() == 1 && result.getData() != null) {
                    // An empty lastValue marks a first page, so the old rows are dropped before
                    // the new ones are added.
                    if (StringUtils3.isEmpty(TopicBodyFragment.accessLastValue(TopicBodyFragment.this))) {
                        TopicBodyFragment.accessReplies(TopicBodyFragment.this).clear();
                    }
                    TList<TopicReply> postData = result.getData();
                    int isLastPage = postData.getLastPage();
                    // Cursors advance only on non-empty values; a page without them keeps the
                    // previous cursors.
                    if (!StringUtils3.isEmpty(postData.getLastValue())) {
                        TopicBodyFragment.accessSetLastValue(TopicBodyFragment.this, postData.getLastValue());
                    }
                    if (!StringUtils3.isEmpty(postData.getLastAuxValue())) {
                        TopicBodyFragment.accessSetLastAuxValue(TopicBodyFragment.this, postData.getLastAuxValue());
                    }
                    List<TopicReply> newReplies = postData.getList();
                    if (newReplies != null) {
                        if (!newReplies.isEmpty() && TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this) != null
                                && TopicBodyFragment.accessTopic(TopicBodyFragment.this) != null) {
                            TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                                    .updateKeyWords(true, TopicBodyFragment.accessTopic(TopicBodyFragment.this));
                        }
                        // For each existing reply, the first new item with the same id is removed
                        // from newReplies. Removing at index j is safe because the loop breaks
                        // right after. Example: existing ids [5, 6] and new [6, 7] update reply 6
                        // and leave only 7 to add.
                        for (int i = 0; i < TopicBodyFragment.accessReplies(TopicBodyFragment.this).size(); i++) {
                            TopicReply reply = TopicBodyFragment.accessReplies(TopicBodyFragment.this).get(i);
                            for (int j = 0; j < newReplies.size(); j++) {
                                TopicReply newReply = newReplies.get(j);
                                if (reply.getId() == newReply.getId()) {
                                    reply.setScore(newReply.getScore());
                                    reply.setSecond_data(newReply.getSecond_data());
                                    //加载条目有重复时只更新评分和二级数据，不再重复加到列表
                                    newReplies.remove(j);
                                    break;
                                }
                            }
                        }
                        // Only the replies that were not already in the list reach
                        // attachmentHelper.
                        TopicBodyFragment.accessLoadReplyAttachments(TopicBodyFragment.this, newReplies);
                        if (newReplies.size() > 0) {
                            TopicBodyFragment.accessReplies(TopicBodyFragment.this).addAll(postData.getList());
                        }
                    }

                    // A toast reports an empty result on entry 14. elapsedRealtime limits it to
                    // once every 3000 ms, so repeated empty pages do not stack messages.
                    if (TopicBodyFragment.accessReplyCount(TopicBodyFragment.this) == 14
                            && TopicBodyFragment.accessReplies(TopicBodyFragment.this).isEmpty()
                            && SystemClock.elapsedRealtime() - TopicBodyFragment.accessLastLoadTime(TopicBodyFragment.this) > 3000) {
                        CxToast.makeText(TopicBodyFragment.this.getActivity(),
                                TopicBodyFragment.this.getString(R.string.topicbody_notopicsearch_text)).setGravity(Gravity.CENTER, 0, 0).show();
                        TopicBodyFragment.accessSetLastLoadTime(TopicBodyFragment.this, SystemClock.elapsedRealtime());
                    }
                    TopicBodyFragment.accessSortReplies(TopicBodyFragment.this);
                    TopicBodyFragment.accessCheckReplyEmpty(TopicBodyFragment.this);
                    TopicBodyFragment.accessHideLoading(TopicBodyFragment.this);
                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();

                    // A lastPage of 0 means more pages: load-more is enabled with the "load more"
                    // text. Otherwise load-more is disabled, and the "that's all" text appears
                    // only when some replies exist.
                    if (isLastPage == 0) {
                        // 有下一页
                        TopicBodyFragment.accessSetReplyPosted(TopicBodyFragment.this, true);
                        TopicBodyFragment.accessFooterView(TopicBodyFragment.this).setLoadMoreEnable(true);
                        TopicBodyFragment.accessFooterView(TopicBodyFragment.this)
                                .setLoadMoreText(TopicBodyFragment.this.getString(R.string.topiclist_code_load_more));
                    } else {
                        // 没有下一页
                        TopicBodyFragment.accessSetReplyPosted(TopicBodyFragment.this, false);
                        TopicBodyFragment.accessFooterView(TopicBodyFragment.this).setLoadMoreEnable(false);
                        if (TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() == 0) {// 无内容
                            TopicBodyFragment.accessFooterView(TopicBodyFragment.this).setNoMoreText("");
                        } else {// 有内容
                            TopicBodyFragment.accessFooterView(TopicBodyFragment.this)
                                    .setNoMoreText(TopicBodyFragment.this.getString(R.string.topiclist_code_thatall));
                        }
                    }
                    // Finishes the pull-to-refresh animation that the refresh listener started.
                    if (TopicBodyFragment.accessIsPullRefreshing(TopicBodyFragment.this)) {
                        TopicBodyFragment.accessSetPullRefreshing(TopicBodyFragment.this, false);
                        TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).onRefreshComplete();
                    }

                    TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
                    // When the user was at the bottom, for example while RefreshHandler keeps
                    // loading, the list jumps to the last row so new replies stay in view. The
                    // header counts are compared first, so a list holding only headers is not
                    // moved.
                    if (TopicBodyFragment.accessIsScrolledToBottom(TopicBodyFragment.this)
                            && TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() > 0) {
                        int size = TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).getHeaderViewsCount()
                                + TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).getHeaderCount();
                        if (TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).getCount() > size) {
                            TopicBodyFragment.accessTopicListView(TopicBodyFragment.this)
                                    .setSelection(TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).getCount() - 1);
                        }
                    }
                }
                // Runs for success and failure alike. It resets the footer and lets
                // RefreshHandler's next tick start a new load.
                TopicBodyFragment.accessFooterView(TopicBodyFragment.this).resetState();
                TopicBodyFragment.accessReplyHandler(TopicBodyFragment.this).loadComplete();
            }
        });
    }
    /**
     * Source type that shareTopicToChat puts into SourceData for the forward flow.
     */
    public static final int FROM_TYPE_NINE = 9;
    public View editorPanel;
    public int sourceType;
    /**
     * Non-null while an existing reply is being edited. onReplyCompleted and the 65285 result then
     * update it in place instead of adding a new reply.
     */
    public TopicReply editingReply;
    public FlowerLoader flowerHelper;
    public View anchorView;
    public boolean isLoaded;
    /**
     * When non-empty, loadTopicBody fetches the body by this key instead of by topic id and uuid.
     */
    public String topicKey;
    /**
     * Used by loadReplyPage for sourceType 3. The value -1 means the cursor is seeded from
     * lastReplyId instead.
     */
    public long anchorReplyId;
    public boolean hasChanged = false;
    public boolean isPositioned = false;
    public int newReplyPosition = 0;

    /**
     * Shows the formatted number in praiseCountView and hides it for 0 or less. showTopicBody,
     * initView and togglePraiseTopic pass the praise count here.
     */
    public final void updateReplyCount(int replyCount) {
        if (replyCount > 0) {
            ViewHelper.setTextString(praiseCountView, CountFormatter.formatCount(replyCount));
            ViewHelper.setVisibility(praiseCountView, View.VISIBLE);
        } else {
            ViewHelper.setVisibility(praiseCountView, View.GONE);
        }
    }

    /**
     * Takes the uuid from topicBody, falling back to topic. True only when it ends with
     * "_topicDiscuss"; isDiscussGroup instead also requires deptId 10000 and uses contains.
     */
    public final boolean isDiscussTopic() {
        String uuid = topicBody != null ? topicBody.getUuid() : "";
        if (StringUtils3.isEmpty(uuid)) {
            uuid = topic != null ? topic.getUuid() : "";
        }
        if (StringUtils3.isEmpty(uuid)) {
            return false;
        }
        return uuid.endsWith("_topicDiscuss");
    }

    /**
     * Creates the flower loader once and reuses it. When it has nothing to load, it only redraws
     * the list.
     */
    public final void ensureFlowerManager() {
        if (flowerHelper == null) {
            flowerHelper = new FlowerLoader(activity, loaderManager);
            flowerHelper.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Marks the row expanded when the located reply sits at index 5 or later among its
     * second-level replies, since scrollToReply counts only the first five while a row is
     * collapsed. Example: target at index 7 of 9 expands the row; at index 3 nothing changes. Rows
     * that are themselves the target, or that have five or fewer children, are skipped.
     */
    public final void expandSecondReplies(int position) {
        TopicReply reply = (TopicReply) replyAdapter.getItem(position);
        List<TopicReply> secondReplies = reply.getSecond_data();
        if (reply.getId() == lastReplyId || secondReplies == null) return;
        if (secondReplies.size() <= 5) return;
        int index = -1;
        for (int i = 0; i < secondReplies.size(); i++) {
            TopicReply secondReply = secondReplies.get(i);
            if (secondReply.getId() == lastReplyId) {
                index = i;
                break;
            }
        }
        if (index >= 5) {
            reply.setExpend(true);
        }
    }

    /**
     * Needs a non-null parentReply. Adds the new sub-reply under the top-level reply that is, or
     * contains, that parent. Stops at the first match; no match leaves the lists unchanged.
     */
    public final void attachReplyToParent(TopicReply subReply, List<TopicReply> replies) {
        for (TopicReply reply : replies) {
            List<TopicReply> secondReplies = reply.getSecond_data();
            TopicReply searchReply = reply;
            if (reply.getId() != parentReply.getId()) {
                if (secondReplies != null) {
                    for (TopicReply secondReply : secondReplies) {
                        if (secondReply.getId() == parentReply.getId()) {
                            searchReply = secondReply;
                            break;
                        }
                    }
                }
            }
            // When the parent is a second-level reply, replyTo records that reply's author so the
            // row shows whom it answers. The list is created if missing, and the row is expanded
            // so the new reply is visible.
            if (searchReply.getId() == parentReply.getId()) {
                if (!searchReply.equals(reply)) {
                    TopicReply replyTo = new TopicReply();
                    replyTo.setReplyToUid(parentReply.getCreater_id());
                    replyTo.setReplyToName(parentReply.getCreater_name());
                    replyTo.setReplyToPuid(parentReply.getCreaterPuid());
                    subReply.setReplyTo(replyTo);
                }
                if (reply.getSecond_data() == null) {
                    reply.setSecond_data(new ArrayList<TopicReply>());
                }
                reply.getSecond_data().add(subReply);
                reply.setExpend(true);
                break;
            }
        }
    }

    /**
     * Starts the same dispatch as the first load, so the current entry value decides what is
     * fetched again.
     */
    public final void onReloadRequested() {
        loadByMode();
    }

    /**
     * Sends the delete-reply URL for this reply on loader 6 and shows emptyView until
     * DeleteReplyCallback hides it. Exceptions while building the request are printed and
     * swallowed.
     */
    public void loadReplyDetail(TopicReply replyDetail) {
        try {
            loaderManager.destroyLoader(6);
            ViewHelper.setVisibility(emptyView, View.VISIBLE);
            String url = ApiUrls.deleteReplyUrl(topicBody.getId(), replyDetail.getId(),
                    AccountManager.getInstance().getAccount().getUid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(6, args, new DeleteReplyCallback(replyDetail));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the body on loader 1, by topicKey when set and otherwise by topic id and uuid. 1080
     * is the value of IMAGE_MAX_WIDTH. TopicBodyLoaderCallbacks handles the result.
     */
    public final void loadTopicBody() {
        loaderManager.destroyLoader(1);
        String url = StringUtils3.isEmpty(topicKey)
                ? ApiUrls.topicBodyUrl(String.valueOf(topic.getId()), topic.getUuid(),
                        AccountManager.getInstance().getAccount().getPuid(), 1080)
                : ApiUrls.topicBodyByKeyUrl(AccountManager.getInstance().getAccount().getPuid(), 1080, topicKey);
        Bundle args = new Bundle();
        args.putString("url", url);
        ViewHelper.setVisibility(errorView, View.GONE);
        ViewHelper.setOnClick(errorView, null);
        // While an unpin is pending (isRefreshing), the loading view is not shown.
        if (!isRefreshing) {
            ViewHelper.setVisibility(loadingView, View.VISIBLE);
        }
        loaderManager.initLoader(1, args, new TopicBodyLoaderCallbacks());
    }

    /**
     * Sends the delete-topic URL on loader 5. emptyView stays visible until DeleteTopicCallback
     * hides it. Exceptions are printed and swallowed.
     */
    public final void deleteTopic() {
        try {
            loaderManager.destroyLoader(5);
            ViewHelper.setVisibility(emptyView, View.VISIBLE);
            String url = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(),
                    group.getBbsid(), topicBody.getUuid(), String.valueOf(topicBody.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(5, args, new DeleteTopicCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For sourceType 3, the first page is positioned near the target reply. Other sources either
     * restart from scratch (refresh true) or continue from the stored cursors (refresh false).
     */
    public final void loadReplyPage(boolean refresh) {
        // The load-all row shows when listMode is not 1 and replyCount is above 5. Until
        // isPositioned, an empty cursor is seeded one below the anchor id, or below lastReplyId
        // when the anchor is -1; it is cleared again when replyCount is 5 or less. Example: anchor
        // -1 and lastReplyId 500 give lastValue "499".
        if (sourceType == 3) {
            if (listMode != 1 && replyCount > 5) {
                topicBodyView.setLoadAllVisibility(View.VISIBLE);
            }
            if (!isPositioned) {
                if (TextUtils.isEmpty(lastValue)) {
                    if (anchorReplyId == -1L) {
                        lastValue = String.valueOf("" + (lastReplyId - 1L));
                    } else {
                        lastValue = String.valueOf("" + (anchorReplyId - 1L));
                    }
                }
                if (replyCount <= 5) {
                    lastValue = "";
                }
            }
            loadReplies();
        } else {
            if (refresh) {
                replies.clear();
                lastValue = "";
                lastAuxValue = "";
            }
            loadReplies();
        }
    }

    /**
     * Opens the editor in edit mode without scrolling.
     */
    public final void openReplyEditor(TopicReply reply, TopicReply parentReply) {
        prepareReply(reply, parentReply, -1);
    }

    /**
     * With a search keyword, pinned replies are skipped and a normal page loads. Otherwise the
     * current pinned items are removed from replies so they are not shown twice, and pinned
     * replies are fetched on loader 15. ReplyListLoaderCallbacks then continues with
     * loadReplyPage(false).
     */
    public void loadTopReplies() {
        if (!StringUtils3.isEmpty(searchKeyword)) {
            loadReplyPage(false);
            return;
        }
        loaderManager.destroyLoader(15);
        String url = ApiUrls.replyListUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid(), 1080,
                replyOrder.getOrders(), CourseClassTags.getTagByType(classItem, 2));
        Bundle args = new Bundle();
        args.putString("url", url);
        for (TopicReply reply : topReplies) {
            replies.remove(reply);
        }
        loaderManager.initLoader(15, args, new ReplyListLoaderCallbacks());
    }

    /**
     * Stores the reply being edited and its parent, which showReplyEditor passes to the editor as
     * "editReply" and "parentReply".
     */
    public final void prepareReply(TopicReply reply, TopicReply parentReply, int position) {
        editingReply = reply;
        this.parentReply = parentReply;
        List<TopicImage> images = reply.getImg_data();
        if (images != null && images.size() > 0) {
            showReplyEditor(0, false, position);
        } else {
            showReplyEditor(0, false, position);
        }
    }

    public void onNoAction() {}

    /**
     * Opens the topic editor under request 65298. A RESULT_OK return carries the edited topic,
     * which onActivityResult takes over together with its body.
     */
    public final void openCreateTopic() {
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putParcelable("topic", topic);
        TopicFolder folder = topicFolder;
        if (folder != null) {
            args.putParcelable("folder", folder);
        }
        args.putInt("maxW", 1080);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65298);
    }

    /**
     * Fetches the user's permissions for this group and topic on loader 11.
     * UserAuthLoaderCallbacks stores them on the topic and reloads the body.
     */
    public final void loadUserAuth() {
        loaderManager.destroyLoader(11);
        ViewHelper.setVisibility(errorView, View.GONE);
        ViewHelper.setClickListener(errorView, null);
        ViewHelper.setVisibility(loadingView, View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.userAuthUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), topic.getId()));
        loaderManager.initLoader(11, args, new UserAuthLoaderCallbacks());
    }

    /**
     * After confirmation, observeCourseResult fetches the active detail and passes it to
     * onSendResultFromBody, which sets addMemberMode to 2.
     */
    public final void showEndActivityDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage("确认结束此活动？")
                .setPositiveButton(R.string.end_mission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TopicBodyFragment.this.observeCourseResult();
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Scrolls so a located second-level reply lands near the middle of the screen. Returns early
     * when the row is itself the target, has no children, the target is not among the counted
     * children, or isLoaded is set.
     */
    public final void scrollToReply(int position) {
        TopicReply reply = (TopicReply) replyAdapter.getItem(position);
        List<TopicReply> secondReplies = reply.getSecond_data();
        if (reply.getId() == lastReplyId || secondReplies == null || isLoaded) {
            return;
        }
        boolean canExpend = true;
        // A collapsed row with more than five children counts only the first five, matching what
        // the row shows.
        if (!reply.isExpend() && secondReplies.size() > 5) {
            canExpend = false;
        }
        if (!canExpend) {
            secondReplies = secondReplies.subList(0, 5);// 只查看前五条评论
        }
        // The usable height is the screen minus the status bar and 92 dp. The offset estimate
        // starts at 55 dp, plus the parent block and each child above the target.
        int screenHeight = (int) (ScreenUtil.getScreenSize(activity).getHeight() - ScreenUtil.getStatusBarHeight(activity)
                - DimensionUtils.dpToPx(activity, 92.0F));
        int maxHeight = 0;
        int listSpace = (int) DimensionUtils.dpToPx(activity, 55.0F);
        maxHeight += listSpace;
        // 获取父评论View高度
        View replyView = replyAdapter2.getView(position + replyAdapter2.getHeaderCount(), null, topicListView);
        View rlReply = (ViewGroup) replyView.findViewById(R.id.rlReply);
        rlReply.measure(0, 0);
        maxHeight += rlReply.getMeasuredHeight();

        // 查找要回复的回复位置
        ViewGroup layout = (ViewGroup) replyView.findViewById(R.id.llSubReplies);
        int viewWidth = (int) (ScreenUtil.getScreenSize(activity).getWidth()
                - DimensionUtils.dpToPx(activity, 80.0F));
        // AT_MOST with the screen width minus 80 dp lets wrapped text measure to its real height.
        // A height spec of 0 is UNSPECIFIED.
        int measureSpecWith = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
        boolean hasSubSub = false;
        for (int i = 0; i < secondReplies.size(); ++i) {
            if (secondReplies.get(i).getId() == lastReplyId) {
                hasSubSub = true;
                break;
            }
            View view = layout.getChildAt(i);
            view.measure(measureSpecWith, 0);
            maxHeight += view.getMeasuredHeight();
        }

        if (!hasSubSub) {
            return;
        }

        // Target = offset minus half the usable height. Up to one screen is scrolled in one call;
        // more is split into screen-sized steps. Example: height 1600 and offset 5000 give 4200,
        // so 3 steps of 1600, 1600 and 1000.
        int targetPosition = maxHeight - screenHeight / 2;
        if (targetPosition <= screenHeight) {
            topicListView.scrollListBy(targetPosition);// 滚动到指定回复
            return;
        }
        int count = targetPosition / screenHeight + 1;
        for (int j = 0; j < count; ++j) {
            if (j == count - 1) {
                topicListView.scrollListBy(targetPosition);
            } else {
                topicListView.scrollListBy(screenHeight);
                targetPosition = targetPosition - screenHeight;
            }
        }
    }

    /**
     * Called by the editor child fragment when it finishes. It removes the editor, restores the
     * status bar and bottom bar, then merges the returned reply. A new top-level reply is inserted
     * or appended depending on order and paging. A sub-reply is attached under its parent. An edit
     * updates editingReply in place. Last, TopicManager is notified and the draft hint is
     * reloaded.
     */
    @Override
    public void onReplyCompleted(Bundle data) {
        if (replyEditorFragment != null
                && replyEditorFragment.isAdded()) {
            // commitAllowingStateLoss lets the removal run after the activity has saved its state
            // without throwing.
            getChildFragmentManager().beginTransaction().remove(replyEditorFragment).commitAllowingStateLoss();
        }
        canRefresh = true;
        replyEditorFragment = null;
        ViewHelper.setVisibility(editorPanel, View.GONE);
        // The status bar style changed by showReplyEditor is restored; blend mode is used when app
        // protection is on.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(),
                    Color.WHITE, true);
        }
        ViewHelper.setVisibility(anchorView, View.VISIBLE);

        // A null bundle means the editor closed without a result, so only the edit and parent
        // targets are cleared.
        if (data != null) {
            TopicReply reply = (TopicReply) data.getParcelable("reply");
            if (reply == null) {
                return;
            }

            if (topicBodyView != null) {
                if (topic != null) {
                    topicBodyView.updateKeyWords(true, topic);
                }
            }
            // When not editing, a reply whose id is already listed is updated there and the method
            // returns without adding it again.
            if (editingReply == null) {
                for (int i = 0; i < replies.size(); ++i) {
                    TopicReply _reply = replies.get(i);
                    if (_reply.getId() == reply.getId()) {
                        _reply.setContent(reply.getContent());
                        _reply.setContent(reply.getContentTag());
                        return;
                    }
                }

            }
            List<TopicReply> newReplies = new ArrayList<>();
            newReplies.add(reply);
            loadReplyAttachments(newReplies);

            if (editingReply == null) {
                fromType = -1;
                if (parentReply == null) {
                    // 投屏状态 未开始投屏 或 投屏链接失效接口返回状态为 0
                    if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                        fromType = -1;
                    } else {
                        // 按倒序显示（只发布成功后 移动到第一条;顺序不处理）
                        if (replyOrder.getOrders() == 1) {
                            replies.add(0, reply);
                            sortReplies();
                            fromType = newReplyPosition;
                        } else {
                            // With order 0, the reply is appended only when the footer has nothing
                            // more to load. Otherwise it will arrive with a later page.
                            if (!footerView.isLoadMoreEnabled()) {
                                replies.add(reply);
                                fromType = replies.size() - 1;
                            }
                        }
                    }
                } else {
                    if (parentReply.getTop() == 1) {
                        attachReplyToParent(reply, topReplies);
                    } else {
                        attachReplyToParent(reply, replies);
                    }
                }

                // Only top-level replies raise the reply count on the body, topic and header;
                // sub-replies leave the counts alone.
                if (parentReply == null && topicBody != null) {
                    topicBody.setReply_count(topicBody.getReply_count() + 1);
                    topic.setReply_count(topicBody.getReply_count());
                    topicBodyView.setReplyCount(topicBody.getReply_count());
                    folderPosition++;
                }

                replyAdapter2.notifyDataSetChanged();
                // Scrolls to the new reply 200 ms later, after the adapter change has been laid
                // out. It does so only when the header content is shorter than the space above the
                // bottom bar.
                final boolean isShort = isContentShort();
                if (fromType != -1 && isShort) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || isDetached()) {
                                return;
                            }
                            if (TopicBodyFragment.accessReplyOrder(TopicBodyFragment.this).getOrders() == 1) {
                                TopicBodyFragment.accessTopicListView(TopicBodyFragment.this)
                                        .setSelection(TopicBodyFragment.accessFromType(TopicBodyFragment.this));
                            } else {
                                TopicBodyFragment.accessTopicListView(TopicBodyFragment.this)
                                        .setSelection(TopicBodyFragment.accessFromType(TopicBodyFragment.this)
                                        + TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).getHeaderViewsCount()
                                        + TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).getHeaderCount());
                            }
                        }
                    }, 200L);
                }
                // Cleared so the next editor opening starts as a reply to the topic.
                parentReply = null;
                if (replies.size() == 0) {
                    footerView.setNoMoreText("");
                }
                updateReplyCount();
            } else {
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }
                replyAdapter2.notifyDataSetChanged();
                editingReply = null;
                parentReply = null;
            }

            ensureFlowerManager();
            EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
        } else {
            // No result bundle: only the edit and parent targets are reset.
            editingReply = null;
            parentReply = null;
        }
        // Runs for both outcomes, and showCachedReply then shows any draft that is left.
        TopicManager.getInstance().notifyTopicHandled(topic);
        showCachedReply();
    }

    /**
     * Success passes the result to onSendResultFromBody. Loading states and errors are ignored.
     */
    public final void observeCourseResult() {
        ActiveRepository.getInstance().getActiveDetail(activeId)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                Result content = apiResponse.data;
                                if (content != null) {
                                    TopicBodyFragment.accessHandleTopicResult(TopicBodyFragment.this, content);
                                }
                            } else {
                                apiResponse.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Opens the score dialog for a reply with type 2; showScoreEditor uses 1 for the topic. With a
     * known range the dialog gets max and min. Otherwise the busy-check variant is used, and -1.0
     * stands for no earlier score.
     */
    public final void showScoreDialog(final TopicReply reply, int position) {
        ScoreSubmitter submitter = new ScoreSubmitter();
        submitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onSuccess(ScoreItem item, String message) {
                if (item != null) {
                    // The new ScoreItem inherits the old range so later dialogs offer the same
                    // limits.
                    if (reply.getScore() != null) {
                        item.setScoreRange(reply.getScore().getScoreRange());
                    }
                    reply.setScore(item);
                    CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), message).show();
                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message) {
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), message).show();
            }

            @Override
            public void onStart() {

            }
        });
        ScoreItem localScore = reply.getScore();
        if (localScore != null) {
            double myScoreValue = localScore.getMy_score();
            ScoreItem.ScoreRange scoreRange = localScore.getScoreRange();
            if (scoreRange != null) {
                submitter.showScoreDialog(activity, titleView, "" + reply.getId(),
                        AccountManager.getInstance().getAccount().getPuid(), 2, myScoreValue, scoreRange.getMaxscore(),
                        scoreRange.getMinscore(), group.getBbsid());
            } else {
                submitter.showScoreDialogWithBusyCheck(activity, titleView, "" + reply.getId(),
                        AccountManager.getInstance().getAccount().getPuid(), 2, myScoreValue, group.getBbsid());
            }
        } else {
            submitter.showScoreDialogWithBusyCheck(activity, titleView, "" + reply.getId(),
                    AccountManager.getInstance().getAccount().getPuid(), 2, -1.0, group.getBbsid());
        }
    }

    /**
     * Returns the adapter index of the top-level row that is the target reply or holds it as a
     * second-level reply, or -1. Example: target 9 nested under row 4 gives 4.
     */
    public final int findTargetReplyPosition() {
        for (int i = 0; replyAdapter != null && i < replyAdapter.getCount(); ++i) {
            Object item = replyAdapter.getItem(i);
            if (item != null && item instanceof TopicReply) {
                TopicReply reply = (TopicReply) item;
                if (reply.getId() == lastReplyId) {
                    return i;
                } else {
                    List<TopicReply> replies = reply.getSecond_data();
                    for (int j = 0; replies != null && j < replies.size(); ++j) {
                        TopicReply subReply = replies.get(j);
                        if (subReply != null && subReply.getId() == lastReplyId) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public static final int REQUEST_CODE_WEB_VIEWER = 65449;

    public page.PageInfo2 pageHelper;
    public int topicType;
    public boolean loadingReplies;
    public boolean isCollapsed;
    /**
     * 1 after onSendResultFromReply and 2 after onSendResultFromBody. updateActionButtons picks
     * the mission_end or create_topic_Once label from it in discussion groups with add-member
     * rights.
     */
    public int addMemberMode;
    public ActionView actionView2;
    /**
     * Set when a type 1 body arrives while fromMessage is true. Until then bindTopicContent builds
     * a new header; while it is set, the existing header is reused and setupScreenCast does not
     * open the editor.
     */
    public boolean awaitingReply = false;
    /**
     * Lets showTopicBody scroll to the bottom right away when the reply list was flagged as ready
     * before the body.
     */
    public boolean shouldRefreshOnLoad = false;

    public Intent result = new Intent();
    public Intent extraIntent = new Intent();

    /**
     * Drives once-a-second page loads after showTopicBody starts it for a discussion topic being
     * cast; onDestroy stops it.
     */
    public RefreshHandler replyHandler = new RefreshHandler();

    /**
     * Opens the topic score dialog with type 1. On success the header shows the new average, and
     * the topic's earlier range is copied onto the new score before it is stored on topic and
     * topicBody.
     */
    public final void showScoreEditor() {
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter();
        scoreSubmitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ScoreItem aScore, String msg) {
                if (aScore != null) {
                    TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this).setMarkScoreView(aScore.getAvg_score());
                    if (TopicBodyFragment.accessTopic(TopicBodyFragment.this).getScore() != null) {
                        aScore.setScoreRange(TopicBodyFragment.accessTopic(TopicBodyFragment.this).getScore().getScoreRange());
                    }
                    TopicBodyFragment.accessTopic(TopicBodyFragment.this).setScore(aScore);
                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setScore(aScore);
                    CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
                }
            }

            @Override
            public void onError(String msg) {
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }

            @Override
            public void onComplete() {

            }
        });
        ScoreItem topicScore = topic.getScore();
        if (topicScore == null) {
            scoreSubmitter.showScoreDialogWithBusyCheck(activity,
                    titleView,
                    "" + topic.getId(),
                    AccountManager.getInstance().getAccount().getPuid(),
                    1,
                    -1.0,
                    group.getBbsid());
        } else {
            ScoreItem.ScoreRange range = topicScore.getScoreRange();
            double defaultMarkScore = topic.getScore().getMy_score();
            if (range != null) {
                scoreSubmitter.showScoreDialog(activity,
                        titleView,
                        "" + topic.getId(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        1,
                        defaultMarkScore,
                        range.getMaxscore(),
                        range.getMinscore(),
                        group.getBbsid());
            } else {
                scoreSubmitter.showScoreDialogWithBusyCheck(activity,
                        titleView,
                        "" + topic.getId(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        1,
                        defaultMarkScore,
                        group.getBbsid());
            }
        }
    }

    /**
     * Searches only unpinned replies by id; findTopReply covers pinned ones.
     */
    public final TopicReply findReply(TopicReply editReply) {
        for (int index = 0; index < replies.size(); index++) {
            TopicReply reply = replies.get(index);
            if (reply.getId() == editReply.getId()) {
                return reply;
            }
        }
        return null;
    }

    /**
     * Opens the folder list under request 65447 with the folders, topic, group, current folder and
     * class info. The result may replace folderList and queue a topic to refresh.
     */
    public final void openTopicFolderList(Topic topic) {
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("folder", folderList);
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", topicFolder);
        bundle.putParcelable("courseGroupClassInfo", classItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, 65447);
    }

    public final TopicReply findTopReply(TopicReply editReply) {
        for (int index = 0; index < topReplies.size(); index++) {
            TopicReply reply = topReplies.get(index);
            if (reply.getId() == editReply.getId()) {
                return reply;
            }
        }
        return null;
    }

    public Intent getResultIntent() {
        return result;
    }

    /**
     * 停止投屏
     */
    public final void stopCastIfActive() {
        // Sends command 2 with the topic's cast URL only if this screen started casting and the
        // manager is still in status 1. isCastingScreen is then cleared, so a second call does
        // nothing.
        TopicBody body = topicBody;
        if (body == null)
            return;
        String url = ApiUrls.getScreenCastUrl(body.getId());

        ClassCastScreenManager m = ClassCastScreenManager.getInstance();
        if (isCastingScreen && m.getStatus() == 1) {
            m.sendCommandWithUrl(2, url);
            isCastingScreen = false;
        }
    }

    /**
     * Returned to the caller for folder-topic entries (from 7) through isTypeSeven and
     * getTypeSevenIntent.
     */
    public Intent buildCanRefreshIntent() {
        Intent data = new Intent();
        data.putExtra("canRefresh", canRefresh);
        return data;
    }

    /**
     * Sends the topic's cast URL as JSON, marks this screen as casting so stopCastIfActive can
     * undo it, and opens the web viewer.
     */
    public final void startScreenCast(boolean isOnScreen) {
        TopicBody body = topicBody;
        if (body == null)
            return;
        String url = ApiUrls.getScreenCastUrl(body.getId());
        ClassCastScreenManager.getInstance().sendJsonData(url, 2);
        isCastingScreen = true;
        openWebViewer();
    }

    public ArrayList<TopicFolder> getTopicFolders() {
        return folderList;
    }

    public void onDataReceived(String data) {
        handleLiveData(data, false);
    }

    /**
     * Applies a loaded body: copies it into topic, starts the discussion-status lookup and wires
     * the cast controls. It also restores the draft, passes attachments to attachmentHelper,
     * rebuilds the header and adapter and shows the praise count. type is 1 on the default cached
     * path and 0 from the loaders.
     */
    public final void showTopicBody(TopicBody mTopicBody, int type) {
        updateActionButtons();
        fillTopicFromBody(mTopicBody, topic);
        topicType = TopicManager.getReplyCount(topic);
        loadDiscussionStatus();
        // sendTopicUnit with flag 1 opens this topic on the cast screen; onDestroy sends the same
        // uuid and id with flag 0.
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        manager.sendTopicUnit(mTopicBody.getUuid(), mTopicBody.getId(), 1);
        setupScreenCast(mTopicBody.getUuid(), mTopicBody.getId());
        showCachedReply();
        loadTopicAttachments(topic);
        bindTopicContent();
        topic.setReadPersonCount(mTopicBody.getReadPersonCount());
        ViewTopicBody body = topicBodyView;
        if (body != null) {
            body.setPraiseCount(topic.getPraise_count());
        }
        updateReplyCount(topic.getPraise_count());
        if (AppConfig.hiddenCheckEnabled) {
            onReloadRequested();
        }
        EventBus.getDefault().post(new ShareTopicOpenEvent(topic, false));
        int status = manager.getStatus();
        // For a discussion topic while casting, RefreshHandler starts polling, pull-to-refresh is
        // turned off and the footer is removed, so new replies keep arriving without manual
        // paging.
        if (isDiscussTopic() && status == 1) {
            replyHandler.beginRunning();
            loadingReplies = true;
            topicListView.setCanRefresh(false);
            autoRefreshEnabled = false;
            topicListView.removeFooterView(footerView);
        }
        // 从消息打开时，正文和回复列表都加载完后滚动列表
        if (type == 1 && fromMessage) {
            awaitingReply = true;
            if (shouldRefreshOnLoad) {
                fromMessage = false;
                awaitingReply = false;
                shouldRefreshOnLoad = false;
                topicListView.scrollToBottom();
            }
        }
    }

    /**
     * Parses the data as LiveParams and looks up a contact by its puid.
     */
    public void handleLiveData(String data, boolean fromSc) {
        LiveParams params = GsonHolder.gson().fromJson(data, LiveParams.class);
        int puid = params.getPuid();
        openUserChat(puid);
    }

    public ArrayList<Topic> getRelatedTopics() {
        return changedTopics;
    }

    /**
     * Lists the puid of each unpinned reply's author as a string; pinned replies are not included.
     */
    public final List<String> getReplyCreatorPuids() {
        List<String> puids = new ArrayList<>();

        List<TopicReply> replyList = replies;
        if (replyList == null)
            return puids;

        for (TopicReply r : replyList) {
            puids.add("" + r.getCreaterPuid());
        }

        return puids;
    }

    // What TopicBodyActivity hands back to the list that opened the topic when the screen closes.
    public boolean isTypeSeven() {
        return isFolderTopic();
    }

    public Intent getTypeSevenIntent() {
        return buildCanRefreshIntent();
    }

    /**
     * True once a loader has put the deleted-topic extras into resultIntent.
     */
    public boolean hasCustomResult() {
        return resultIntent.getExtras() != null;
    }

    public Intent getCustomResultIntent() {
        return resultIntent;
    }

    /**
     * True for archived entries (from 8); the host then returns extraResultIntent.
     */
    public boolean isTypeEight() {
        return isArchived();
    }

    public Intent getTypeEightIntent() {
        return extraResultIntent;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isUpdate() {
        return hasChanged;
    }

    public boolean isStrik() {
        // set when pinning or unpinning the topic succeeded
        return expanded;
    }

    public ArrayList<Topic> getMoveList() {
        return changedTopics;
    }

    public boolean isFulash() {
        return foldersChanged;
    }

    public ArrayList<TopicFolder> getFolderList() {
        return folderList;
    }

    public Intent getExtraResultIntent() {
        return extraIntent;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Opens the profile for the given ids under request 65281. onActivityResult then clears reply
     * select mode.
     */
    public void openChat(String userId, String puid) {
        // 显示聊天界面
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, userId);
        // When "clazzData" is in the arguments, the profile is marked as opened from a course and
        // receives that data.
        ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
        if (clazzData != null) {
            intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_COURSE);
            intent.putExtra("clazzData", clazzData);
        }
        startActivityForResult(intent, 65281);
    }

    /**
     * 打开 WebViewer
     */
    public final void openWebViewer() {
        // Opens the topic's web page under REQUEST_CODE_WEB_VIEWER. Its return runs
        // stopCastIfActive, which ends a cast this screen started.
        TopicBody body = topicBody;
        if (body == null)
            return;

        String url = ApiUrls.getTopicWebUrl(body.getId());

        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
    }

    /**
     * Waits 150 ms for the keyboard state to settle. The editor is closed through its own back
     * handling only if it is still attached, can go back and the keyboard is still hidden. Skipped
     * when the activity is already destroyed.
     */
    @Override
    public void onKeyboardHidden() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this) != null
                        && TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this).isAdded()
                        && TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this).canGoBackInEditor()
                        && !TopicBodyFragment.this.isKeyboardVisible()) {
                    TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this).onBackPressed();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150L);
    }

    /**
     * Adds or cancels a praise on the reply, chosen by its current flag, on loader 13, which is
     * destroyed first so the new URL is used. Taps that CommonUtils.isFastClick reports as too
     * fast are dropped.
     */
    public final void togglePraiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(13);

        String url;
        if (reply.getIsPraise() == 0) {
            url = ApiUrls.addReplyPraiseUrl(AccountManager.getInstance().getAccount().getPuid(), reply.getUuid(), group.getBbsid());
        } else {
            url = ApiUrls.cancelReplyPraiseUrl(AccountManager.getInstance().getAccount().getPuid(), reply.getUuid(), group.getBbsid());
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseReplyCallback(reply));
    }

    /**
     * Resets the editor fragment's state when the keyboard opens, but only while the fragment is
     * attached.
     */
    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        Fragment fragment = replyEditorFragment;
        if (fragment != null && fragment.isAdded()) {
            replyEditorFragment.resetEditor();
        }
    }

    /**
     * Praises or un-praises the topic, choosing the URL from topicBody's current flag. isMember
     * works as the entry guard: it is set before the request and broadcast to the topic list
     * through notifyPraising. The praise button is not clickable until the callback runs.
     */
    public final void togglePraiseTopic() {
        if (isMember)
            return;

        String praiseUrl;
        praiseUrl = topicBody.getIsPraise() == 0 ?
                ApiUrls.getAddPraiseUrl(topicBody.getUuid(), AccountManager.getInstance().getAccount().getPuid())
                : ApiUrls.getCancelPraiseUrl(topicBody.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        TopicPraiseLoader praiseLoader = new TopicPraiseLoader(getActivity());

        isMember = true;
        GroupRefreshNotifier.getInstance().notifyPraising(isMember, NotifyFrom.TOPICBODY, topic);
        praiseButton.setClickable(false);

        praiseLoader.fetchPraiseData((LifecycleOwner) activity, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                // A result that arrives after the fragment has been removed is dropped before
                // touching views.
                if (!TopicBodyFragment.this.isAdded())
                    return;
                TopicBodyFragment.accessPraiseButton(TopicBodyFragment.this).setClickable(true);

                TopicBodyFragment.accessSetTopicLoaded(TopicBodyFragment.this, true);

                // On success, flips the flag, count and praiser list the same way praiseListener
                // does, clears the group cache and notifies GroupManager. The header, bottom
                // button, counts and TopicManager are then updated.
                if (result.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    //上传成功

                    if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise() == 0) {
                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setIsPraise(1);
                        TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                                .setIsPraise(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this)
                                .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count() + 1);
                        TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                                .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count());
                        PraiseUser pr = new PraiseUser();
                        pr.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                        pr.setUname(AccountManager.getInstance().getAccount().getName());
                        List<PraiseUser> praiseUsers = TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_users();
                        if (praiseUsers == null) {
                            praiseUsers = new ArrayList<>();
                            TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setPraise_users(praiseUsers);
                        }
                        praiseUsers.add(0, pr);
                        GroupManager.getInstance(TopicBodyFragment.accessActivity(TopicBodyFragment.this))
                                .notifyTopicUpdated(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getId());
                    } else {
                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setIsPraise(0);
                        TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                                .setIsPraise(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                        // The count is lowered only while positive, so a stale 0 never turns
                        // negative.
                        if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count() > 0) {
                            TopicBodyFragment.accessTopicBody(TopicBodyFragment.this)
                                    .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count() - 1);
                            TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                                    .setPraise_count(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_count());
                            List<PraiseUser> praiseUsers = TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_users();
                            if (praiseUsers != null) {
                                for (int i = 0; i < praiseUsers.size(); i++) {
                                    PraiseUser pr = praiseUsers.get(i);
                                    if (("" + pr.getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                                        praiseUsers.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        GroupManager.getInstance(TopicBodyFragment.accessActivity(TopicBodyFragment.this))
                                .notifyTopicUpdated(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getId());
                    }

                    GroupRefreshNotifier.getInstance()
                            .notifyTopicChanged(TopicBodyFragment.accessTopic(TopicBodyFragment.this), NotifyFrom.TOPICBODY);
                    TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                            .setPraiseState(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                    TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                            .setPraiseUsers(TopicBodyFragment.accessTopic(TopicBodyFragment.this));
                    TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);

                    if (!TopicBodyFragment.this.isAdded())
                        return;
                    TopicBodyFragment.accessUpdatePraiseView(TopicBodyFragment.this);

                    TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                            .setPraiseCount(TopicBodyFragment.accessTopic(TopicBodyFragment.this).getPraise_count());
                    TopicBodyFragment fragment = TopicBodyFragment.this;
                    TopicBodyFragment.accessUpdateReplyCount(fragment, TopicBodyFragment.accessTopicBody(fragment).getPraise_count());
                    EventBus.getDefault().post(new ShareTopicOpenEvent(TopicBodyFragment.accessTopic(TopicBodyFragment.this), false));
                    TopicManager.getInstance().notifyPraiseResult(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getUuid(),
                            TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise(), "");
                } else {
                    String error = result.getErrorMsg();
                    if (StringUtils3.isEmpty(error)) {
                        if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise() == 0) {
                            error = "";
                        } else {
                            error = "";
                        }
                    }
                    CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), error).show();
                }
                // Runs for both outcomes: clears isPraising and broadcasts it, so the topic list
                // can act on taps again.
                TopicBodyFragment.accessSetPraising(TopicBodyFragment.this, false);
                GroupRefreshNotifier.getInstance()
                        .notifyPraising(TopicBodyFragment.accessIsPraising(TopicBodyFragment.this), NotifyFrom.TOPICBODY,
                                TopicBodyFragment.accessTopic(TopicBodyFragment.this));
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Rebuilds the toolbar's right actions; needs a loaded body. In a discussion group with
     * add-member rights, addMemberMode 1 and 2 show text actions whose clicks call
     * updateReplyCount and bindTopicContent, and the share icon goes on the second action.
     * Otherwise the first action is hidden and the share action shows, except for from value 18 or
     * that discussion case.
     */
    public final void updateActionButtons() {
        if (topicBody == null)
            return;
        ResourceDao.getInstance(getActivity()).exists(AccountManager.getInstance().getAccount().getUid(), "", "" + topicBody.getId());

        actionView.setVisibility(View.VISIBLE);
        actionView.setEnabled(true);
        if (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group) && addMemberMode == 1) {
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionView.setText(getString(R.string.mission_end));
            actionView.setTextSize(14.0F);
            actionView.setBackgroundResource(0);
            actionView.setTextColor(0xFF0099FF);
            actionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            showSharedIcon();
        } else if (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group) && addMemberMode == 2) {
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionView.setText(getString(R.string.create_topic_Once));
            actionView.setTextSize(14.0F);
            actionView.setBackgroundResource(0);
            actionView.setTextColor(0xFF0099FF);
            actionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    TopicBodyFragment.accessUpdateTopicView(TopicBodyFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            showSharedIcon();
        } else {
            // Outside the two add-member modes the first action is hidden, so only the share
            // action can remain.
            actionView.setVisibility(View.GONE);
            if (replyCount == 18 || (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group)))
                actionView2.setVisibility(View.GONE);
            else
                actionView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean state) {

    }
    public String classId;
    public ActionView leftAction;

    public LayoutInflater layoutInflater;
    public String replyFragmentTag = "topic_reply";
    public NetWorkChangeReceiver networkReceiver;
    public TextView tv_praise_count;
    public Button smiliesButton;
    public int msgId;
    public String tabKey;                                            // 加载中图片
    public View replyLoadingView;                                       // 发送回复时的加载图片
    public TextView replyLoadingText;

    public boolean replyMode;//是否是回复模式

    /**
     * Status 1 sets addMemberMode to 1, posts a LiveEvent with it and rebuilds the toolbar. Any
     * other status toasts the server message.
     */
    public final void onSendResultFromReply(Result data) {
        if (data.getStatus() == 1) {
            addMemberMode = 1;
            EventBus.getDefault().post(new LiveEvent(addMemberMode));
            updateActionButtons();
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    /**
     * Same as onSendResultFromReply but sets addMemberMode to 2.
     */
    public final void onSendResultFromBody(Result data) {
        if (data.getStatus() == 1) {
            addMemberMode = 2;
            EventBus.getDefault().post(new LiveEvent(addMemberMode));
            updateActionButtons();
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    /**
     * Hands the resource to ResourceActions.deleteResource and disables actionView when it starts.
     * The result message is toasted, and updateActionButtons enables actionView again when a body
     * is loaded.
     */
    public final void shareResource(Resource resource) {
        ResourceActions.deleteResource(getActivity(), resource, new ResourceActions.CopyCallback() {
            @Override
            public void onResult(Result result) {
                if (!isAdded()) {
                    return;
                }
                CxToast.makeText(getActivity(), result.getMessage()).show();
                updateActionButtons();
            }

            @Override
            public void onStart() {
                actionView.setEnabled(false);
            }
        });
    }


    /**
     * 显示回复编辑框
     *
     * @param inputType 编辑框输入类型
     * @param replyBody 是否回复正文
     * @param position  大于等于0时，需要滚动到该位置
     */
    public final void showReplyEditor(int inputType, boolean replyBody, final int position) {
        // The editor reads its mode from these arguments: whether it replies to the body, the
        // topic, parentReply, editingReply, group, input type and class info.
        Bundle arguments = new Bundle();
        arguments.putBoolean("replyBody", replyBody);
        arguments.putParcelable("topic", topic);
        arguments.putParcelable("parentReply", parentReply);
        arguments.putParcelable("editReply", editingReply);
        arguments.putParcelable("group", group);
        arguments.putInt("resultImageWidth", 720);
        arguments.putInt("inputType", inputType);
        arguments.putInt("canChooseOriginalImg", 1);
        arguments.putParcelable("courseGroupClassInfo", classItem);

        // The fragment is reused while non-null. onReplyCompleted nulls it after removing it, so
        // the next opening builds a fresh one with current arguments.
        if (replyEditorFragment == null) {
            replyEditorFragment = TopicReplyEditorFragment.newInstance(arguments);
        }
        editorPanel.setVisibility(View.VISIBLE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);

        // Replaces whatever is in the reply container under replyFragmentTag.
        // commitAllowingStateLoss lets this run after state has been saved without throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        anchorView.setVisibility(View.GONE);

        // Scrolls 300 ms later, after the editor panel has appeared. The added 1 covers the topic
        // header that bindTopicContent adds to replyAdapter2, and the list's own header views are
        // added too.
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (!isAdded() || isDetached()) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    topicListView.smoothScrollToPosition(position + 1 + topicListView.getHeaderViewsCount());
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 300L);
        }
    }

    /**
     * 注册网络监听广播
     */
    public final void registerNetworkReceiver() {
        // On disconnect, waits 1.5 s and toasts only if neither Wi-Fi nor any network is
        // available, so brief switches stay silent. onDestroy unregisters the receiver when it
        // exists.
        networkReceiver = new NetWorkChangeReceiver();
        networkReceiver.setOnNetChangeListener(new NetWorkChangeReceiver.OnNetChangeListener() {

            @Override
            public void onNetworkDisconnected() {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!CommonUtils2.isWifiConnected(activity) && !CommonUtils2.isNetworkAvailable(activity)) {
                            CxToast.makeText(activity, getString(R.string.net_connection_closed_message)).show();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1500L);
            }
        });
        // Listens for the connectivity broadcast with the permission returned by
        // BroadcastPermissions.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(networkReceiver, filter,
                BroadcastPermissions.getBroadcastPermission(getContext()), null);
    }

    /**
     * Finds and wires every view in the layout. It must run before any loader result touches
     * topicListView, footerView or the bottom bar, which is why onCreateView calls it before
     * loadByMode.
     */
    public final void initView(View v) {
        editorPanel = v.findViewById(R.id.reply_bg);
        editorPanel.setVisibility(View.GONE);
        replyLoadingView = v.findViewById(R.id.reply_viewLoading);
        replyLoadingView.setVisibility(View.GONE);
        replyLoadingText = (TextView) replyLoadingView.findViewById(R.id.tvLoading);
        replyLoadingText.setText(R.string.note_repley_isending);
        editorPanel.setOnClickListener(new ActionClickListener());

        scrollTopButton = (ImageView) v.findViewById(R.id.to_top);
        scrollTopButton.setOnClickListener(new ActionClickListener());
        toolbar = (CToolbar) v.findViewById(R.id.viewToolbar);
        anchorView = v.findViewById(R.id.bottomBar);
        // Entry 14 hides the toolbar; below, it also skips the search header.
        if (replyCount == 14) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }

        containerLayout = v.findViewById(R.id.rlContainer);
        toolbar.setOnClickListener(new ActionClickListener());
        leftAction = toolbar.getLeftAction();
        leftAction.setVisibility(View.VISIBLE);
        //返回按钮给个无障碍属性Content-Description=返回按钮
        leftAction.setContentDescription("返回按钮");
        titleView = toolbar.getTitleView();
        //题目最多显示两行
        titleView.setMaxLines(2);
        if (group != null) {
            //增加圈子名称显示
            updateTitle(group.getName());
        }
        actionView = toolbar.getRightAction();
        actionView.setVisibility(View.GONE);
        actionView2 = toolbar.getRightAction2();

        Drawable drawable = getResources().getDrawable(com.gartetor.R.drawable.group_shared);
        actionView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        actionView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        bottomBarLayout = (RelativeLayout) v.findViewById(R.id.rlLoadAll);
        bottomBarLayout.setOnClickListener(new ActionClickListener());

        topicListView = (TopicListView) v.findViewById(R.id.lvTopic);
        // Pull-to-refresh resets the stored position and lastValue and repeats loadByMode;
        // lastAuxValue keeps its old value.
        topicListView.setupPullToRefresh();
        topicListView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                isPullRefreshing = true;
                replyListPosition = 0;//记录滚动到的位置
                lastValue = "";
                loadByMode();
            }
        });

        // The search bar header sends topic and body through TempObjectCache along with the
        // current order, and loadByMode case 14 reads "topicBody" back.
        headerView = layoutInflater.inflate(com.gartetor.R.layout.search_bar_normal, null);
        if (replyCount != 14) {
            topicListView.addHeaderView(headerView);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    Intent intent = new Intent(activity, TopicBodySearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", group);
                    TempObjectCache.getInstance().putObject("topic", topic);
                    TempObjectCache.getInstance().putObject("topicBody", topicBody);
                    bundle.putInt("orderType", replyOrder.getOrders());
                    intent.putExtra("args", bundle);
                    startActivityForResult(intent, 65448);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        footerView = new ViewTopicReplyListFooter(activity);
        footerView.setLoadMoreText("");
        // Every path here ends in loadReplyPage(false), so the footer always asks for the page
        // after the stored cursors.
        footerView.setTopicReplyListFooterListener(new ViewTopicReplyListFooter.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (replyCount == 14) {
                    handleRefresh(false);
                    return;
                }
                if (TextUtils.isEmpty(lastValue)) {
                    loadMoreReplies();
                } else {
                    handleRefresh(false);
                }

            }
        });

        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastScrollState;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only reacts once a scroll state has been reported and it is not idle, so
                // layout-driven onScroll calls change nothing.
                if (lastScrollState != 0 && isAdded()) {

                    // While a pull-refresh is pending the list is pushed back to the top; the flag
                    // clears once the first row is visible.
                    if (isPullRefreshing && firstVisibleItem != 0) {
                        topicListView.smoothScrollToPosition(0);
                    } else if (isPullRefreshing && firstVisibleItem == 0) {
                        isPullRefreshing = false;
                    }

                    // The footer's end text shows only when the rows overflow the screen and
                    // replies exist.
                    if (totalItemCount > visibleItemCount) {
                        if (footerView != null) {
                            if (replies != null && replies.size() > 0) {

                                footerView.setNoMoreText(getString(R.string.topiclist_code_thatall));
                            } else {
                                footerView.setNoMoreText("");
                            }
                        }
                    } else {
                        if (footerView != null) {
                            footerView.setNoMoreText("");
                        }
                    }
                    //判断是否滚动到了底部
                    isScrolledToBottom = false;
                    // At the bottom means the last row is in the visible window and its bottom
                    // edge meets the list's height.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        View lastChildView = topicListView.getChildAt(topicListView.getChildCount() - 1);
                        if (lastChildView != null) {
                            if (lastChildView.getBottom() == topicListView.getHeight()) {
                                isScrolledToBottom = true;
                            }
                        }
                    }

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }

                if (scrollState == SCROLL_STATE_IDLE) {

                    // The back-to-top button appears once the first visible position is 50 or
                    // more.
                    if (topicListView.getFirstVisiblePosition() >= 50) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }

                    // At the last row, an idle footer with load-more enabled switches to loading
                    // when the fragment is visible. isScrolledToBottom is set only while
                    // RefreshHandler runs and the last child fits inside the list.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (footerView.getState() == 0 && footerView.isLoadMoreEnabled()) {
                            if (getUserVisibleHint()) {
                                footerView.showLoading();
                            }
                        }
                        View childView = topicListView.getChildAt(topicListView.getLastVisiblePosition() - topicListView.getFirstVisiblePosition());

                        boolean isBottomVisiual = false;
                        if (topicListView.getHeight() >= childView.getBottom()) {
                            isBottomVisiual = true;
                        }
                        if (replyHandler.isRunning() && isBottomVisiual) {
                            isScrolledToBottom = true;
                        } else {
                            isScrolledToBottom = false;
                        }
                    } else {
                        isScrolledToBottom = false;
                    }
                    try {
                        containerView.getTop();
                        footerView.getBottom();
                        topicListView.getMeasuredHeight();
                    } catch (Exception e) {
                    }

                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolledToBottom = false;
                }
            }
        });
        // The footer is added after the scroll listener is set. showTopicBody may remove it again
        // in cast discussion mode.
        topicListView.addFooterView(footerView);

        loadingView = v.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        emptyView = v.findViewById(R.id.viewLoading2);
        ViewHelper.setVisibility(emptyView, View.GONE);
        errorView = v.findViewById(R.id.viewReload);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new ActionClickListener());

        commentText = (TextView) anchorView.findViewById(R.id.etReplyText);
        commentText.setHint(getString(R.string.something_xuexitong_reply));
        commentText.setOnClickListener(new ActionClickListener());

        praiseButton = (Button) anchorView.findViewById(R.id.btnPraise);
        praiseButton.setOnClickListener(new ActionClickListener());
        ///无障碍属性，底部点赞按钮
        praiseButton.setContentDescription(getString(R.string.praise_count_tag));

        tv_praise_count = (TextView) anchorView.findViewById(R.id.tv_praise_count);
        if (topic != null) {
            updateReplyCount(topic.getPraise_count());
        }

        shareButton = (Button) anchorView.findViewById(R.id.btnShare);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new ActionClickListener());
        // 添加图片按钮
        coverImage = (ImageView) anchorView.findViewById(R.id.btnSelectImage);
        coverImage.setOnClickListener(new ActionClickListener());
        coverImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageCountView = (TextView) anchorView.findViewById(R.id.tvImageCount);

        smiliesButton = (Button) anchorView.findViewById(R.id.btn_smilies);
        smiliesButton.setVisibility(View.GONE);
        smiliesButton.setOnClickListener(new ActionClickListener());


        screenCastController = (ScreenCastController) v.findViewById(R.id.screen_control);
        toolbar.setOnActionClickListener(actionClickListener);


    }

    /**
     * Reads the entry bundle into fields. A Topic handed over in TempObjectCache under "topic" is
     * taken and then removed. from values 2, 3, 6 and 10 also read the reply id, msgId and
     * isJoined; 11 reads the active id.
     */
    public final void initArguments() {
        group = arguments.getParcelable("groupInfo");

        Object o = TempObjectCache.getInstance().getObject("topic");
        if (o != null) {
            topic = (Topic) o;
            TempObjectCache.getInstance().removeObject("topic");
        }
        topicFolder = arguments.getParcelable("folder");
        // The "replyOrder" argument lands in page. onCreateView uses it as the sort order when a
        // target reply id exists.
        page = arguments.getInt("replyOrder", 0);
        replyCount = arguments.getInt("from", 0);
        folderList = arguments.getParcelableArrayList("folderlist");
        classItem = arguments.getParcelable("courseGroupClassItem");
        if (classItem == null) {
            classItem = arguments.getParcelable("courseGroupClassInfo");
        }
        groupStatus = arguments.getInt(CommonConstants.KEY_GROUP_STATUS);
        fromMessage = arguments.getBoolean("showFrom", false);
        topicClazzInfo = arguments.getString("topicClazzInfo");
        if (replyCount == 3 || replyCount == 2 || replyCount == 6 || replyCount == 10) {
            lastReplyId = arguments.getLong("replyId");
            isJoined = true;
            msgId = arguments.getInt("msgId");
        }
        if (replyCount == 11) {
            activeId = arguments.getString("mActiveId");
        }
        // For from 2 to 11, Group and Topic are rebuilt from id arguments. Values from a passed
        // group or a cached topic take precedence.
        if (replyCount == 2 || replyCount == 3 || replyCount == 4 || replyCount == 5 || replyCount == 6 || replyCount == 7 || replyCount == 8 || replyCount == 9 || replyCount == 10
                || replyCount == 11) {
            String groupId = arguments.getString("groupId");
            String groupName = arguments.getString("groupName");
            String groupBBSId = arguments.getString("groupBBSId");
            circleId = arguments.getString("s_circleId");
            tabKey = arguments.getString("s_topicId");
            long topId = arguments.getLong("topicId");
            String uuid = arguments.getString("uuid");

            if (group != null) {
                groupId = group.getId();
                groupBBSId = group.getBbsid();
                groupName = group.getName();
            }
            String tags = "";
            if (topic != null) {
                topId = topic.getId();
                uuid = topic.getUuid();
                tags = topic.getTags();
            }
            // The fresh Group keeps only id, bbsid and name, so other fields of a passed group are
            // gone until GroupLoader supplies a full one.
            group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBBSId);
            group.setName(groupName);
            topic = new Topic();
            topic.setId(topId);
            topic.setUuid(uuid);
            topic.setGroup(group);
            topic.setTags(tags);
            // Empty auth objects let later code read group and operation auth without null checks
            // until UserAuthLoaderCallbacks supplies real ones.
            UserAuth userAuth = new UserAuth();
            userAuth.setGroupAuth(new GroupAuth());
            userAuth.setOperationAuth(new OperationAuth());
            topic.setUserAuth(userAuth);
            replyMode = arguments.getBoolean("replyMode");
        }

        //话题为空时提示并返回
        if (topic == null) {
            CxToast.makeText(activity, "获取话题正文失败").show();
            activity.onBackPressed();
        }
    }

    /**
     * Opens the report screen for the given type and id. The source content is a JSON object
     * holding the group's bbsid, or an empty string when there is no group.
     */
    public final void openReportPage(String type, long sourceId) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceContent", group != null ? "{\"bbsid\":" + group.getBbsid() + "}" : "");
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Returns -1 when no adapter exists yet, otherwise the adapter's selected position.
     */
    public final int getCurrentPosition() {
        TopicReplyListAdapter adapter = replyAdapter;
        return adapter == null ? -1 : adapter.getSelectedPosition();
    }

    /**
     * parentReply becomes the reply to answer. A position of 0 or more also scrolls the list there
     * once the editor opens.
     */
    public final void replyToAtPosition(TopicReply reply, int position) {
        parentReply = reply;
        showReplyEditor(0, false, position);
    }

    public final void replyTo(TopicReply reply) {
        replyToAtPosition(reply, -1);
    }
    public static final int DEFAULT_ORDER_TYPE = 4;


    public InputMethodManager imm;
    public AppCompatTextView tvTitle;
    public TopicListView listView;
    public ArrayList<Topic> changeTopic = new ArrayList<>();
    public boolean isFoldersSorted = false;
    public TopicUpdateCallback liveListener = new TopicUpdateCallback();
    /**
     * Set in onCreateView when the current user's role is 1; passed to the header and adapter as
     * the super-user flag.
     */
    public boolean isGroupAdmin = false;

    /**
     * Toggles replyLoadingView, the indicator shown while a reply is being sent.
     */
    @Override
    public void setLoadingVisibility(int visible) {
        ViewHelper.setVisibility(replyLoadingView, visible);
    }

    /**
     * Builds a header with the group avatar, name, member and topic counts and a join button.
     * Joined groups hide the join text and let the header open the group's topic list. The avatar
     * uses the logo thumbnail when present, else the photo list.
     */
    public final View createNotJoinHeader() {
        View headView = LayoutInflater.from(activity).inflate(R.layout.layout_topicbody_notjoin_head, null);
        GroupAvatar gravatar = (GroupAvatar) headView.findViewById(R.id.gaHeader);
        gravatar.setShape(4);
        TextView tvGroupName = (TextView) headView.findViewById(R.id.tvGroupName);
        TextView tvJoinGroup = (TextView) headView.findViewById(R.id.tvJoinGroup);
        TextView tvGroupMemeberCount = (TextView) headView.findViewById(R.id.tvGroupMemeberCount);
        TextView tvGroupTopicCount = (TextView) headView.findViewById(R.id.tvGroupTopicCount);
        if (group.getStatus_join() == 1) {//已加入
            ViewHelper.setVisibility(tvJoinGroup, View.GONE);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (topic != null &&
                            topic.getGroup() != null)
                        GroupUtils.openTopicList(getActivity(), topic.getGroup());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (group.getLogo_img() != null)
            gravatar.setImage(group.getLogo_img().getLitimg());
        else
            gravatar.setImage(group.getPhotoList());
        gravatar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        gravatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topic != null &&
                        topic.getGroup() != null)
                    GroupUtils.openTopicList(getActivity(), topic.getGroup());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvGroupName.setText(group.getName());

        tvGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (topic != null &&
                        topic.getGroup() != null)
                    GroupUtils.openTopicList(getActivity(), topic.getGroup());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Member counts above 100000 are hidden rather than shown.
        if (group.getMem_count() > 100000) {
            ViewHelper.setVisibility(tvGroupMemeberCount, View.GONE);
        } else {
            ViewHelper.setTextString(tvGroupMemeberCount, "成员:" + group.getMem_count());
            ViewHelper.setVisibility(tvGroupMemeberCount, View.VISIBLE);
        }
        ViewHelper.setTextString(tvGroupTopicCount, "话题:" + group.getTopic_Count());
        ViewHelper.setOnClick(tvJoinGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                requestJoinGroup();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return headView;
    }


    /**
     * Success passes the result to onSendResultFromReply, which sets addMemberMode to 1. Loading
     * states and errors are ignored.
     */
    public final void observeTopicDetail() {
        ActiveRepository.getInstance().getActiveInfo(activeId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null) {
                            onSendResultFromReply(apiResponse.data);
                        }
                    } else {
                        apiResponse.isError();
                    }
                }
            }
        });
    }

    /**
     * Styles the title only for group, group-home and course entries whose group has a name. The
     * grey colour is skipped for group-home.
     */
    public final void updateGroupTitle() {
        if (groupStatus == CommonConstants.FROM_GROUP
                || groupStatus == CommonConstants.FROM_GROUP_HOME
                || groupStatus == CommonConstants.FROM_COURSE) {
            if (group != null && !StringUtils3.isEmpty(group.getName())) {
                if (groupStatus != CommonConstants.FROM_GROUP_HOME) {
                    tvTitle.setTextColor(0xff999999);
                }
                updateTitle(group.getName());
                tvTitle.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2));
            }
        }
    }

    //滚动至指定评论
    public final void scrollToLocatedReply() {
        // Runs once, guarded by hasScrolledToReply, for entry 3 with a target id and loaded
        // replies. It expands the row if needed, jumps to it after 200 ms with header counts
        // added, then fine-scrolls inside it with scrollToReply after another 200 ms. A toast
        // reports when no row matches.
        if (replyCount == 3
                && lastReplyId != 0
                && replies.size() > 0
                && !hasScrolledToReply) {

            hasScrolledToReply = true;
            final int position = findTargetReplyPosition();
            if (position >= 0) {
                if (position < listView.getAdapter().getCount()) {
                    expandSecondReplies(position);
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (!isAdded() || isDetached()) {
                                NBSRunnableInstrumentation.sufRunMethod(this);
                                return;
                            }
                            listView.setSelection(position
                                    + listView.getHeaderViewsCount()
                                    + replyAdapter2.getHeaderCount());
                            new Handler().postDelayed(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    scrollToReply(position);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            }, 200);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 200);


                }
            } else {
                CxToast.makeText(activity, "没有找到该评论").show();
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles results from the screens this fragment opens, by request code. Results that arrive
     * after the fragment has been removed are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        if (requestCode == 65281) {
            if (replyAdapter != null) {
                replyAdapter.setSelectMode(false);
            }
            replyAdapter2.notifyDataSetChanged();
        } else if (requestCode == 65298) {
            // An edited topic replaces topic and body and is rebound to the header. The counts are
            // refreshed, and isCollapsed and canRefresh are set so the caller reloads.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Topic shareTopic = data.getParcelableExtra("topic");
                if (shareTopic == null) return;
                this.topic = shareTopic;
                this.topicBody = topic.getTopicBody();
                if (topicBodyView != null) {
                    topicBodyView.setTopic(this.topic, this.keyword, this.group, this.isJoined, this.rewardUserInfo, topicFolder, attachmentHelper, replyCount);
                }

                updateReplyCount();

                isCollapsed = true;
                canRefresh = true;
                TopicManager.getInstance().notifyTopicHandled(topic);
                EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
            }
        } else if (requestCode == 65285) {
            // Handles a reply returned under 65285 the same way onReplyCompleted does. The
            // difference is placement: with a non-zero order the new reply goes to index 0, and
            // the list later scrolls to position 1.
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) return;

                if (editingReply == null) {
                    //首先一个评论,如果已经在列表中了,而且不是编辑,那么直接修改
                    for (int i = 0; i < replies.size(); i++) {
                        TopicReply replyLocal = replies.get(i);
                        if (replyLocal.getId() == reply.getId()) {
                            replyLocal.setContent(reply.getContent());
                            replyLocal.setContent(reply.getContentTag());
                            //有当前 Id 的 这条 评论时 只做 替换 不再添加
                            return;
                        }
                    }
                }


                List<TopicReply> added = new ArrayList<>();
                added.add(reply);
                loadReplyAttachments(added);

                if (editingReply == null) {
                    fromType = -1;
                    if (parentReply == null) {
                        // While casting (status 1) a new top-level reply is not inserted locally.
                        if (ClassCastScreenManager.getInstance().getStatus() != 1) {
                            if (replyOrder.getOrders() == 0) {
                                if (!footerView.isLoadMoreEnabled()) {
                                    replies.add(reply);
                                    fromType = replies.size() - 1;
                                }
                            } else {
                                replies.add(0, reply);
                                fromType = 1;
                            }
                        }
                    } else {
                        if (parentReply.getTop() == 1) {
                            attachReplyToParent(reply, topReplies);
                        } else {
                            attachReplyToParent(reply, replies);
                        }
                    }

                    if (parentReply == null) {
                        if (topicBody != null) {
                            topicBody.setReply_count(topicBody.getReply_count() + 1);
                            topic.setReply_count(topicBody.getReply_count());
                            topicBodyView.setReplyCount(topicBody.getReply_count());
                        }
                    }

                    replyAdapter2.notifyDataSetChanged();
                    boolean isContentShort = isContentShort();
                    if (fromType != -1 && isContentShort) {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                if (!isAdded() || isDetached()) {
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                    return;
                                }
                                listView.setSelection(fromType
                                        + listView.getHeaderViewsCount()
                                        + replyAdapter2.getHeaderCount());
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 200);

                    }
                    parentReply = null;
                    if (replies.size() == 0) {//插入第一条评论时移除footer的noMore态
                        footerView.setNoMoreText("");
                    }
                    updateReplyCount();
                } else {
                    editingReply.setContent(reply.getContent());
                    editingReply.setImg_data(reply.getImg_data());
                    editingReply.setUpdateText(reply.getUpdateText());
                    editingReply.setAtTo(reply.getAtTo());
                    if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                        editingReply.setAttachment(reply.getAttachment());
                    }

                    replyAdapter2.notifyDataSetChanged();
                    editingReply = null;
                    parentReply = null;
                }

                ensureFlowerManager();
                EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
            } else {
                editingReply = null;
                parentReply = null;
            }
            TopicManager.getInstance().notifyTopicHandled(topic);

        } else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
            // Returned from ValidateFriendActivity; the list is redrawn and the header hides its
            // friend button.
            replyAdapter2.notifyDataSetChanged();
            topicBodyView.hideFriendButton();


        } else if (requestCode == 65447
                && resultCode == Activity.RESULT_OK) {
            // The folder list replaces folderList only when the size differs, which also sets
            // isFoldersSorted. A topic that needs refreshing is queued in changeTopic.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int position = bundle.getInt("isNeedFush");
                    Topic needFulsh = bundle.getParcelable("needFulsh");
                    ArrayList<TopicFolder> folders = bundle.getParcelableArrayList("folderList");
                    if (folders != null && folders.size() != folderList.size()) {
                        folderList.clear();
                        folderList.addAll(folders);
                        isFoldersSorted = true;
                    }
                    if (needFulsh != null) {
                        changeTopic.add(needFulsh);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ADMIN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A deletion made from search sets hasMore and leaves the screen. An update takes
                // the topic from the "topic" cache entry, which is not removed here, and rebinds
                // the header.
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    boolean isDeleteTopicOnSearch = bundle.getBoolean("isDeleteTopicOnSearch");
                    boolean isUpdate = bundle.getBoolean("isUpdate");
                    Object object = TempObjectCache.getInstance().getObject("topic");
                    Topic _topic = null;
                    if (object != null) {
                        _topic = (Topic) object;
                    }
                    if (isDeleteTopicOnSearch) {
                        hasMore = isDeleteTopicOnSearch;
                        activity.onBackPressed();
                    }
                    if (_topic != null) {
                        if (isUpdate) {
                            this.topic = _topic;
                            this.topicBody = topic.getTopicBody();
                            if (topicBodyView != null) {
                                topicBodyView.setTopic(this.topic, this.keyword, this.group, this.isJoined, this.rewardUserInfo, topicFolder, attachmentHelper, replyCount);
                            }
                        }
                    }
                }
            }

        } else if (requestCode == 65449) {
            // Closing the web viewer stops the cast that startScreenCast began.
            stopCastIfActive();
        }
    }


    /**
     * Caches the activity, loader manager, a Handler on the thread running onAttach and the
     * arguments before onCreateView reads them. It registers praiseListener, which onDetach
     * unregisters, and builds attachmentHelper and the view model scoped to this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
        this.handler = new Handler();
        this.arguments = getArguments();
        imm = (InputMethodManager) activity.getApplicationContext().getSystemService(activity.INPUT_METHOD_SERVICE);
        layoutInflater = LayoutInflater.from(activity);

        GroupRefreshNotifier.getInstance().registerObserver(this.praiseListener);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        this.attachmentHelper = new LiveStatusManager2(activity, liveListener);
        detailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
    }

    /**
     * While the editor is attached, back is handed to it and its answer returned; otherwise this
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
            return replyEditorFragment.onBackPressed();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null with no container, for guests (after going to login and finishing), without
     * arguments, or when no topic could be built. It then sets the admin flag, creates replyOrder
     * and the draft DAO, and inflates. initView must run before loadByMode because load results
     * write into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment");
            return null;
        }

        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment");
            return null;
        }

        if (this.arguments == null) {
            CxToast.makeText(activity, "获取话题正文失败").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment");
            return null;
        }
        initArguments();
        if (this.topic == null) {
            CxToast.makeText(activity, "获取话题正文失败").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment");
            return null;
        }

        if (isAdded()) {
            CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
            if (userAuth != null && userAuth.getRole() == 1) {
                isGroupAdmin = true;
            }
        }

        replyOrder = new TopicReplyOrder();
        if (this.topic != null) {
            replyOrder.setId(this.topic.getId());
        }
        replyOrder.setType(0);
        // A target reply uses the order from the "replyOrder" argument; otherwise order 1 is the
        // default.
        if (lastReplyId > 0) {
            replyOrder.setOrders(page);
        } else {
            replyOrder.setOrders(1);
        }

        dao = new TopicReplyCacheDao(activity);

        View view = inflater.inflate(R.layout.fragment_topic_body, container, false);
        initView(view);

        updateGroupTitle();

        loadByMode();


        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment");
        return view;
    }

    /**
     * Tells the cast screen to drop the selected reply and closes the topic unit with flag 0. It
     * also stops RefreshHandler, releases attachmentHelper and unregisters the network receiver
     * when one was registered.
     */
    @Override
    public void onDestroy() {
        if (this.topicBody != null) {
            int pos = getCurrentPosition();
            if (pos != -1) {
                TopicReply reply = (TopicReply) replyAdapter.getItem(pos);
                String url = ApiUrls.discussInviteDetailUrl(reply.getUuid());
                ClassCastScreenManager.getInstance().sendCommandWithUrl(2, url);
            }
            ClassCastScreenManager.getInstance().sendTopicUnit(topicBody.getUuid(), topicBody.getId(), 0);
        }
        if (replyHandler != null) {
            replyHandler.stop();
        }
        super.onDestroy();
        if (attachmentHelper != null) {
            attachmentHelper.release();
        }
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        GroupRefreshNotifier.getInstance().unregisterObserver(this.praiseListener);
    }

    /**
     * Unregisters from EventBus, balancing the register in onResume, so events are only handled
     * while resumed.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        EventBus.getDefault().unregister(this);
        attachmentHelper.resume();
    }
    public int currentIndex;
    public boolean hasTmpReplies;

    /**
     * Refreshes the draft hint, registers with EventBus and, when AppConfig.refreshOnResume is
     * set, reloads through loadByMode.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                                                      "com.elnoren.mobile.group.ui.TopicBodyFragment");
        super.onResume();
        showCachedReply();
        EventBus.getDefault().register(this);

        if (AppConfig.refreshOnResume) {
            onReloadRequested();
        }

        if (attachmentHelper != null) {
            attachmentHelper.resume();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                                                    "com.elnoren.mobile.group.ui.TopicBodyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),
                                                                "com.elnoren.mobile.group.ui.TopicBodyFragment",
                                                                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                                            "com.elnoren.mobile.group.ui.TopicBodyFragment");
    }

    @Subscribe
    public void openLive(OpenLiveEvent event) {
    }


    /**
     * Only opens the red packet when the event carries this fragment's activity, so other screens'
     * events are ignored.
     */
    @Subscribe
    public void openRedPacket(ContextTag event) {
        if (event.getContext() == activity) {
            RedPacketMessageUtils.openRedPacket(activity, event.getName());
        }
    }

    /**
     * 定时（每秒）触发一次加载
     */
    @NBSInstrumented
    public class RefreshHandler extends Handler {

        /**
         * What value matters is only that every scheduled tick uses this same message code, so
         * removeMessages and stop can find them.
         */
        public static final int FLAG_TIME_HANDLER = 1;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        /**
         * Set by the first handled tick and not cleared by stop. beginRunning uses it so a second
         * start does not queue an extra tick.
         */
        private boolean running = false;

        /**
         * True from the start of a load until the loadReplies observer calls loadComplete. Ticks
         * that find it set only reschedule, so page loads do not overlap.
         */
        private boolean loadding = false;

        private RefreshHandler() {
            super();
        }

        /**
         * Pending ticks on replyHandler are removed before the next one is queued 1 s later.
         */
        private void sendMessage() {
            replyHandler.removeMessages(FLAG_TIME_HANDLER);
            sendEmptyMessageDelayed(FLAG_TIME_HANDLER, 1000);
        }

        public void beginRunning() {
            if (isRunning()) {
                return;
            }
            sendMessage();
        }

        /**
         * Each tick marks the handler as running and starts loadMoreReplies, unless a load is
         * still in flight, then schedules the next tick.
         */
        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            running = true;
            if (loadding) {
                sendMessage();
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            loadding = true;

            loadMoreReplies();
            sendMessage();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public boolean isRunning() {
            return running;
        }

        public void loadComplete() {
            loadding = false;
        }

        /**
         * Removes queued ticks; a load already started still completes and calls loadComplete.
         */
        public void stop() {
            removeMessages(FLAG_TIME_HANDLER);
        }
    }


    /**
     * True when the group's deptId is 10000 and topicBody's uuid contains "_topicDiscuss". Reads
     * topicBody without a null check, so callers need a loaded body.
     */
    public boolean isDiscussGroup(Group group) {
        if (group == null) return false;
        if (group.getDeptId() == 10000 && !StringUtils3.isEmpty(topicBody.getUuid())
                && topicBody.getUuid().contains("_topicDiscuss")) {
            return true;
        }
        return false;
    }


    /**
     * 修改点赞按钮的状态
     */
    public final void updatePraiseButton() {
        // Picks the praised or unpraised icon from topicBody's flag; does nothing before a body is
        // loaded.
        if (topicBody == null) {
            return;
        }
        if (topicBody.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.group_unpraise), null, null,
                    null);
        } else {
            praiseButton
                    .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_praised), null,
                            null,
                            null);
        }
    }

    public boolean isAdminUser() {
        return isAdmin;
    }

    public void openUserChat(int puid) {
        if (TextUtils.isEmpty("" + puid)) {
            return;
        }
        ContactPersonDao.getInstance(activity).getPersonByPuid("" + puid);
    }

    public boolean isShowingAll() {
        return hasMore;
    }

    /**
     * 统计点赞数和回复数
     */
    public final void updateReplyCount() {
        // Counts visible replies (normal plus pinned) and praise users, and lets the header decide
        // which of its sections to show. Example: 8 replies, 2 pinned and 3 praisers pass (3, 10).
        // Needs topicBodyView.
        int count = 0;
        if (replies != null && !replies.isEmpty()) {
            count += replies.size();
        }
        if (topReplies != null && !topReplies.isEmpty()) {
            count += topReplies.size();
        }

        int praiseCount = 0;
        if (topicBody != null) {
            if (topicBody.getPraise_users() != null
                    && !topicBody.getPraise_users().isEmpty()) {
                praiseCount += topicBody.getPraise_users().size();
            }

        }
        topicBodyView.updatePraiseReplyVisibility(praiseCount, count);
    }

    /**
     * True for entry 7; the host then asks for buildCanRefreshIntent.
     */
    public boolean isFolderTopic() {
        return replyCount == 7;
    }

    /**
     * 设置标题栏文字
     *
     * @param text
     */
    public void updateTitle(String text) {
        // A null name becomes empty. Entry 8 shows a fixed title instead of the name.
        if (text == null) {
            text = "";
        }
        String prefix = "[" + getString(R.string.my_group) + "] ";
        if (isArchived()) {
            titleView.setText(getString(R.string.topiclist_item_topic));
        } else if (group == null || group.getDeptId() == 0) {
            text = prefix + text;
            titleView.setTextSize(17);
            SpannableString ss = new SpannableString(text);
            int start = prefix.length();
            int end = text.length();
            // With an empty name only the prefix is shown, with no spans and no click listener.
            if (start >= end) {
                titleView.setText(ss);
                return;
            }
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")),
                       start,
                       end,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The prefix is set at 13 sp and the group name in blue, so the two parts read as
            // label and link.
            ss.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.spToPx(activity, 13)),
                       0,
                       start,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
            // Tapping the title opens the group's topic list once the topic knows its group.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if ((topic != null) && (topic.getGroup() != null)) {
                        GroupUtils.openTopicList(getActivity(), topic.getGroup());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            titleView.setTextSize(17);
            titleView.setText(text);
            titleView.setOnClickListener(null);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean isClosedTopic() {
        return foldersChanged;
    }

    /**
     * Any non-zero entry value counts.
     */
    public boolean hasTopicType() {
        return replyCount != 0;
    }

    /**
     * Builds the header and adapters from topic and topicBody; needs both plus group. While
     * awaitingReply is set the existing header is reused; otherwise a new ViewTopicBody is
     * created.
     */
    public final void bindTopicContent() {

        topic.setTitle(topicBody.getTitle());
        topic.setTopicBody(topicBody);

        updateTitle(group.getName());
        if (awaitingReply) {
            if (topicBodyView != null) {
                topicBodyView.setTopic(topic, searchKeyword, group, isJoined, rewardUserInfo, topicFolder,
                                       attachmentHelper,
                                       replyCount);
            }
        } else {
            topicBodyView = new ViewTopicBody(activity);
            topicBodyView.setIsSuperMan(isGroupAdmin);
            topicBodyView.setReplyOrder(replyOrder.getOrders());
            topicBodyView.setTopicBodyListener(new TopicBodyActionHandler());
            topicBodyView.setTopicClazzText(topicClazzInfo);
            topicBodyView.setTopic(topic, searchKeyword, group, isJoined, rewardUserInfo, topicFolder, attachmentHelper,
                                   replyCount);
            topicBodyView.hideFriendButton();
            updateReplyCount();
            if (replyCount == 14) {
                topicBodyView.onHidden();
            }
        }
        if (topicBodyView != null) {
            topicBodyView.updateContentDescription();
        }

        updatePraiseButton();
        // replies restarts as an empty list on every bind while topReplies keeps its contents, so
        // normal rows only return with the next page load.
        replies = new ArrayList<>();
        // A missing operation auth becomes an empty one, so the adapter never receives null.
        OperationAuth oa = (topic.getUserAuth() == null) ? null : topic.getUserAuth().getOperationAuth();
        oa = (oa == null) ? new OperationAuth() : oa;
        replyAdapter = new TopicReplyListAdapter(activity, replies, topReplies, oa);
        replyAdapter.setSuperMan(isGroupAdmin);
        replyAdapter.setSearchKeyword(searchKeyword);
        replyAdapter.setLastReplyId(lastReplyId);
        replyAdapter.setTopic(topic);
        replyAdapter.setGroup(group);
        replyAdapter.setCastScreen(ClassCastScreenManager.getInstance().getStatus() == 1);

        // The header adapter wraps the reply adapter. The topic header is its first header view,
        // and the list displays this wrapper.
        replyAdapter2 = new HeaderViewAdapter(replyAdapter);
        if (hasTopicType() && !isArchived() && isNotJoined()) {
            group.getDeptId();
        }
        replyAdapter2.addHeaderView(topicBodyView);
        topicListView.setAdapter(replyAdapter2);
        replyAdapter.setReplyCallback(topicReplyCallback);

        // Posted so it runs after the current layout work: it hides the loading view and tries to
        // scroll to the located reply.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ViewHelper.setVisibility(loadingView, View.GONE);
                scrollToLocatedReply();

                NBSRunnableInstrumentation.sufRunMethod(this);

            }
        });
        // One-shot listener: after the first layout it removes itself and tells the header the
        // toolbar's measured height.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = toolbar.getMeasuredHeight();
                topicBodyView.setMainTitleBarHeight(height);
            }
        });
    }

    /**
     * After confirmation, observeTopicDetail fetches active information and passes it to
     * onSendResultFromReply, which sets addMemberMode to 1.
     */
    public final void showRestartDialog() {
        String message = getString(R.string.restart_topic);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(message).setPositiveButton(R.string.reissue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                observeTopicDetail();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * 内容是否过短
     *
     * @return
     */
    public boolean isContentShort() {
        // Adds the two heights the header reports for its on-screen content and compares them with
        // the display height minus the bottom bar. Example: 700 + 500 < 2000 - 150 is true.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenHeight = display.getHeight();
        int replyEditorHeight = anchorView.getHeight();
        int[] contentHeights = topicBodyView.getContentHeightOnScreen();
        return contentHeights[0] + contentHeights[1] < screenHeight - replyEditorHeight;
    }

    /**
     * Shows the second action as an icon-only share button by clearing its text.
     */
    public final void showSharedIcon() {
        actionView2.setVisibility(View.VISIBLE);
        actionView2.setText("");
        actionView2.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(com.gartetor.R.drawable.group_shared), null,
                null,
                null);
    }


    /**
     * Wires the cast controls for this topic. Paging and release act on the selected reply when
     * there is one, otherwise on the whole topic. Exceptions are printed and ignored.
     */
    public final void setupScreenCast(String topicId, long time) {

        try {

            final ClassCastScreenManager ccm = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onRelease() {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    int position = replyAdapter.getSelectedPosition();
                    if (position != -1) {
                        TopicReply item = (TopicReply) replyAdapter.getItem(position);
                        ClassCastScreenManager.getInstance().sendProgress(0,
                                                                          -1,
                                                                          "",
                                                                          ApiUrls.discussInviteDetailUrl(
                                                                                  item.getUuid()),
                                                                          2);
                    } else {
                        ccm.sendTopic(topicId, time, -1, 2);
                    }
                }

                @Override
                public void onLaserSelected(int clickMode) {
                    // Laser and spotlight switch the pointer mode only when clickMode is 2; any
                    // other value returns to mode 0.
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
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    int position = replyAdapter.getSelectedPosition();
                    if (position != -1) {
                        TopicReply item = (TopicReply) replyAdapter.getItem(position);
                        ClassCastScreenManager.getInstance().sendProgress(0, 0, "",
                                                                          ApiUrls.discussInviteDetailUrl(item.getUuid()),
                                                                          clickMode);
                    } else {
                        ccm.sendTopic(topicId, time, 0, clickMode);
                    }
                }

                @Override
                public void onUpSelected(int clickMode) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    int position = replyAdapter.getSelectedPosition();
                    if (position != -1) {
                        TopicReply item = (TopicReply) replyAdapter.getItem(position);
                        ClassCastScreenManager.getInstance().sendProgress(0, 1, "",
                                                                          ApiUrls.discussInviteDetailUrl(item.getUuid()),
                                                                          clickMode);
                    } else {
                        ccm.sendTopic(topicId, time, 1, clickMode);
                    }
                }
            });
            // Toggling the word cloud casts the topic when casting is active; otherwise it opens
            // the web viewer.
            screenCastController.setOnWordCloudListener(new ScreenCastController.WordCloudListener() {
                @Override
                public void onWordCloudToggled(boolean isOpened) {
                    if (ccm.getStatus() == 1) {
                        startScreenCast(isOpened);
                    } else {
                        openWebViewer();
                    }
                }
            });

            // The word option shows only while casting a discussion group; otherwise it is hidden.
            if (ccm.getStatus() == 1) {
                screenCastController.setShowWord(isDiscussGroup(group));
            } else {
                screenCastController.setWordVisible(false);
            }

            // In a discussion group without add-member rights, the editor opens by itself unless a
            // message entry is pending or a screen reader is active.
            if (isDiscussGroup(group)) {
                if (group.getGroupAuth() != null) {
                    if (group.getGroupAuth().getAddMem() != 1) {
                        if (!awaitingReply && !AccessibilityChecker.isScreenReaderActive(getContext())) {
                            showReplyEditor(0, false, -1);
                        }
                    }
                }
            }
            // The keyboard is observed only while casting, so keyboardListener can hide the
            // controller under the input.
            if (ccm.getStatus() == 1) {
                KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for entries 3, 6 and 10.
     */
    public boolean isRestricted() {
        return replyCount == 3 || replyCount == 10 || replyCount == 6;
    }

    /**
     * False when any of topic, user auth or group auth is missing.
     */
    public final boolean hasAddMemberAuth() {
        if ((topic == null) || (topic.getUserAuth() == null) || (topic.getUserAuth().getGroupAuth() == null)) {
            return false;
        }
        return (topic.getUserAuth().getGroupAuth().getAddMem() == 1);
    }

    /**
     * Fills the topic's group from the fragment when missing and returns if there is still none.
     * It then logs a forward event and starts the forward flow with source type 9 and a topic
     * attachment.
     */
    public final void shareTopicToChat() {
        if (topic.getGroup() == null) {
            if (group != null) {
                topic.setGroup(group);
            }
        }
        if (topic.getGroup() == null) {
            return;
        }
        GroupTrackEvents.trackTopicForward(0);

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(FROM_TYPE_NINE);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));

        ForwardAttachmentFactory.startForwardWithLoadTypeSingle(getActivity(), sourceData, 300);
    }

    /**
     * True for entry 8; updateTitle then shows the fixed topic title.
     */
    public boolean isArchived() {
        return replyCount == 8;
    }

    public final boolean isNotJoined() {
        return group.getStatus_join() != 1;
    }

    /**
     * Lists the three orders starting with type 0. Selecting one stores it and reloads from the
     * first page. onReplyOrderClick uses this menu when isReplyEditing is false.
     */
    public final void showOrderMenu() {
        final MenuPopup menuPopup = new MenuPopup();
        menuPopup.setSelectedType(replyOrder.getOrders());
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                loadReplyPage(true);
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                loadReplyPage(true);
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                loadReplyPage(true);
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.show(activity, anchorView);
    }

    /**
     * Same three orders with type 1 listed first; used when isReplyEditing is true.
     */
    public final void showInvertOrderMenu() {
        final MenuPopup menuPopup = new MenuPopup();
        menuPopup.setSelectedType(replyOrder.getOrders());
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_invert;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                loadReplyPage(true);
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_positive;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                loadReplyPage(true);
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_body_order_parise;
            }

            @Override
            public void onSelect(int id, int type) {
                replyOrder.setOrders(type);
                loadReplyPage(true);
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));
        menuPopup.show(activity, anchorView);
    }
    public static final int REQUEST_CODE = 65446;
    public static final int REPLY_DELETE_LOADER = 6;
    /**
     * Private ids for the delete, pin and unpin topic loaders. They match the literals that
     * deleteTopic, toggleTopReply and cancelTopTopic pass: 5, 7 and 8.
     */
    private final static int TOPIC_DELETE_LOADER = 0x05;
    private final static int TOPIC_TOP_LOADER = 0x07;
    private final static int TOPIC_UNTOP_LOADER = 0x08;
    /**
     * Handles the pin or unpin result for currentReply on loader 13. On failure the server error
     * is toasted. Either way the loading view is hidden and currentReply cleared.
     */
    public final class ReplyTopCallback implements LoaderManager.LoaderCallbacks<TData<NoticeReplyTopResult>> {
        public TopicReply reply;

        public ReplyTopCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int id, Bundle bundle) {
            final int REPLY_TOP_LOADER = 0x0d;
            if (id == REPLY_TOP_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), bundle,
                        NoticeReplyTopResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeReplyTopResult>> loader, TData<NoticeReplyTopResult> data) {
            final int REPLY_TOP_LOADER = 0x0d;
            // Destroying the loader here as well means the next initLoader always builds a new
            // loader.
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(REPLY_TOP_LOADER);
            if (data.getResult() == 1) {
                // Without a currentReply the result only loads the next page.
                if (TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this) == null) {
                    loadMoreReplies();
                } else {
                    // flips the reply between pinned (1) and not pinned (0)
                    TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this)
                            .setTop(1 - TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this).getTop());
                    // Unpinned: the reply leaves topReplies, topReplyCount drops (not below 0) and
                    // the list reloads from scratch so it reappears among normal replies.
                    if (TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this).getTop() == 0) {
                        TopicReply reply = TopicBodyFragment.this.findTopReply(TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this));
                        if (reply != null) {
                            TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).remove(reply);
                        }
                        if (TopicBodyFragment.accessTopReplyCount(TopicBodyFragment.this) > 0) {
                            TopicBodyFragment.accessDecrementTopReplyCount(TopicBodyFragment.this);
                        }
                        TopicBodyFragment.accessHandleRefresh(TopicBodyFragment.this, true);
                    }
                    else {
                        // Pinned: when the reply is found it moves from replies to topReplies and
                        // the count rises. Both lists are then re-sorted so pinned rows come
                        // first.
                        TopicReply reply = TopicBodyFragment.this.findReply(TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this));
                        if (reply != null) {
                            TopicBodyFragment.accessReplies(TopicBodyFragment.this).remove(reply);
                            TopicBodyFragment.accessIncrementTopReplyCount(TopicBodyFragment.this);
                            TopicBodyFragment.accessTopReplies(TopicBodyFragment.this)
                                    .add(TopicBodyFragment.accessCurrentReply(TopicBodyFragment.this));
                        }
                        TopicBodyFragment.accessSortReplies(TopicBodyFragment.this);
                    }
                    TopicBodyFragment.accessLoadReplyAttachments(TopicBodyFragment.this,
                            TopicBodyFragment.accessTopReplies(TopicBodyFragment.this));
                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            } else {
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), data.getErrorMsg()).show();
            }
            TopicBodyFragment.accessLoadingView(TopicBodyFragment.this).setVisibility(View.GONE);
            TopicBodyFragment.accessSetCurrentReply(TopicBodyFragment.this, null);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeReplyTopResult>> loader) {

        }
    }

    /**
     * On success flips the reply's praise flag, moves its count by one and redraws. Failures
     * change nothing. emptyView is hidden either way.
     */
    public final class PraiseReplyCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        public TopicReply reply;

        public PraiseReplyCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            final int PRAISE_REPLY_LOADER = 0x0d;

            if (id == PRAISE_REPLY_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args,
                        PraiseReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(0x0d);
            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            }
            ViewHelper.setVisibility(TopicBodyFragment.accessEmptyView(TopicBodyFragment.this), View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {

        }
    }

    /**
     * Handles the unpin result on loader 8: clears isRefreshing, sets top 0 on body and topic,
     * sets expanded and notifies TopicManager. Failure toasts the server error or a default text.
     */
    public class TopicTopLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicTopLoader() {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {

            if (id == TOPIC_UNTOP_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(TOPIC_UNTOP_LOADER);
            TopicBodyFragment.accessSetRefreshing(TopicBodyFragment.this, false);
            if (data.getResult() == 1) {
                TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setTop(0);
                TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                        .setTop(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getTop());

                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "取消置顶成功";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
                TopicBodyFragment.accessSetExpanded(TopicBodyFragment.this, true);
                TopicManager.getInstance().notifyTopicDeleted(TopicBodyFragment.accessTopic(TopicBodyFragment.this));
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "取消置顶失败";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Handles the pin result on loader 7: clears isTopping, sets top 1 on body and topic, sets
     * expanded and notifies TopicManager. Failure toasts the server error or a default text.
     */
    public class TopTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopTopicCallback() {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            final int TOP_TOPIC_LOADER = 7;
            if (id == TOP_TOPIC_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(TOPIC_TOP_LOADER);
            TopicBodyFragment.accessSetTopping(TopicBodyFragment.this, false);
            if (data.getResult() == 1) {
                TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setTop(1);
                TopicBodyFragment.accessTopic(TopicBodyFragment.this)
                        .setTop(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getTop());

                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "置顶成功";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
                TopicBodyFragment.accessSetExpanded(TopicBodyFragment.this, true);
                TopicManager.getInstance().notifyTopChanged(TopicBodyFragment.accessTopic(TopicBodyFragment.this));
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "置顶失败";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * On success it posts count and topic events, clears the group cache and toasts. It then
     * searches pinned replies when the deleted reply was pinned, otherwise normal ones. The search
     * covers each top-level entry and then its second-level list. The first match is removed and
     * the method returns.
     */
    public class DeleteReplyCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TopicReply reply;

        public DeleteReplyCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == REPLY_DELETE_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(REPLY_DELETE_LOADER);
            ViewHelper.setVisibility(TopicBodyFragment.accessEmptyView(TopicBodyFragment.this), View.GONE);
            if (data.getResult() == 1) {
                TopicBodyFragment.accessSetTopicLoaded(TopicBodyFragment.this, true);

                EventBus.getDefault().post(new ReplyCountChangedEvent());
                EventBus.getDefault().post(new ShareTopicOpenEvent(TopicBodyFragment.accessTopic(TopicBodyFragment.this), true));
                GroupCacheManager.getInstance().clearCache();

                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), data.getMsg()).show();

                // In the pinned search, removing either a top-level or a second-level match lowers
                // reply_count (not below 0) and copies it to topic and header.
                if (reply.getTop() == 1) {
                    for (int i = 0; i < TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).size(); i++) {
                        TopicReply r = TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).get(i);
                        if (r.getId() == reply.getId()) {
                            TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).remove(i);
                            if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count() > 0)
                                TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setReply_count(
                                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count() - 1);
                            TopicBodyFragment.accessTopic(TopicBodyFragment.this).setReply_count(
                                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count());
                            TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this).setReplyCount(
                                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count());
                            if (TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() == 0) {
                                TopicBodyFragment.accessFooterView(TopicBodyFragment.this).setNoMoreText("");
                            }
                            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                            if (TopicBodyFragment.accessReplies(TopicBodyFragment.this) != null
                                    && !TopicBodyFragment.accessReplies(TopicBodyFragment.this).isEmpty()
                                    && TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() != 1) {
                                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this).setReplyOrderEnable(true);
                            }
                            TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
                            return;
                        } else {
                            List<TopicReply> clist = r.getSecond_data();
                            for (int j = 0; clist != null && j < clist.size(); j++) {
                                r = clist.get(j);
                                if (r.getId() == reply.getId()) {
                                    clist.remove(j);
                                    if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count() > 0)
                                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setReply_count(
                                                TopicBodyFragment.accessTopicBody(TopicBodyFragment.this)
                                                        .getReply_count() - 1);
                                    TopicBodyFragment.accessTopic(TopicBodyFragment.this).setReply_count(
                                            TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count());
                                    TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this).setReplyCount(
                                            TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count());
                                    if (TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() == 0) {
                                        TopicBodyFragment.accessFooterView(TopicBodyFragment.this).setNoMoreText("");
                                    }
                                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                                    if (TopicBodyFragment.accessReplies(TopicBodyFragment.this) != null
                                            && !TopicBodyFragment.accessReplies(TopicBodyFragment.this).isEmpty()
                                            && TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() != 1) {
                                        TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                                                .setReplyOrderEnable(true);
                                    }
                                    TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // Removing a top-level normal reply lowers reply_count and pendingCount while
                    // the count is positive, then refreshes the counts and order control.
                    for (int i = 0; i < TopicBodyFragment.accessReplies(TopicBodyFragment.this).size(); i++) {
                        TopicReply r = TopicBodyFragment.accessReplies(TopicBodyFragment.this).get(i);
                        if (r.getId() == reply.getId()) {
                            TopicBodyFragment.accessReplies(TopicBodyFragment.this).remove(i);
                            if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count() > 0) {
                                TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setReply_count(
                                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count() - 1);
                                TopicBodyFragment.accessDecrementPendingCount(TopicBodyFragment.this);
                            }
                            TopicBodyFragment.accessTopic(TopicBodyFragment.this).setReply_count(
                                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count());
                            TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this).setReplyCount(
                                    TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getReply_count());
                            if (TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() == 0) {
                                TopicBodyFragment.accessFooterView(TopicBodyFragment.this).setNoMoreText("");
                            }
                            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                            if (TopicBodyFragment.accessReplies(TopicBodyFragment.this) != null
                                    && !TopicBodyFragment.accessReplies(TopicBodyFragment.this).isEmpty()
                                    && TopicBodyFragment.accessReplies(TopicBodyFragment.this).size() != 1) {
                                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this).setReplyOrderEnable(true);
                            }
                            TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
                            return;
                        } else {
                            // A second-level match in the normal list is only removed and redrawn;
                            // the counts stay unchanged.
                            for (int j = 0; r.getSecond_data() != null && j < r.getSecond_data().size(); j++) {
                                TopicReply sr = r.getSecond_data().get(j);
                                if (sr.getId() == reply.getId()) {
                                    r.getSecond_data().remove(j);
                                    TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }else{
                // A failure toasts the server error, or a default message when there is none.
                String msg = data.getErrorMsg();
                if(StringUtils3.isEmpty(msg)){
                    msg="抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * On success it notifies TopicManager, clears the group cache, marks hasMore and isTopicLoaded
     * and lowers the group's topic count by one. It then posts TopicDeletedEvent and leaves the
     * screen; entry 14 also sets isDeleted first.
     */
    public class DeleteTopicCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DeleteTopicCallback() {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == TOPIC_DELETE_LOADER) {
                return new DepDataLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(TOPIC_DELETE_LOADER);
            ViewHelper.setVisibility(TopicBodyFragment.accessEmptyView(TopicBodyFragment.this), View.GONE);
            if (data.getResult() == 1) {
                TopicManager.getInstance().handleTopicUpdate(TopicBodyFragment.accessTopic(TopicBodyFragment.this));

                GroupCacheManager.getInstance().clearCache();

                TopicBodyFragment.accessSetHasMore(TopicBodyFragment.this, true);
                TopicBodyFragment.accessSetTopicLoaded(TopicBodyFragment.this, true);
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), data.getMsg()).show();
                TopicBodyFragment.accessGroup(TopicBodyFragment.this)
                        .setTopic_Count(TopicBodyFragment.accessGroup(TopicBodyFragment.this).getTopic_Count() - 1);
                EventBus.getDefault().post(new TopicDeletedEvent(TopicBodyFragment.accessTopic(TopicBodyFragment.this)));
                if (TopicBodyFragment.accessReplyCount(TopicBodyFragment.this) == 14) {
                    TopicBodyFragment.accessSetDeleted(TopicBodyFragment.this, true);
                    TopicBodyFragment.accessActivity(TopicBodyFragment.this).onBackPressed();
                } else {
                    TopicBodyFragment.accessActivity(TopicBodyFragment.this).onBackPressed();
                }
            }else{
                String msg = data.getErrorMsg();
                if(StringUtils3.isEmpty(msg)){
                    msg="抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    @NBSInstrumented
    public final class ActionClickListener implements View.OnClickListener {
        public ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Dispatches by view id. A tap on the toolbar or the to-top button scrolls up; a tap
            // on the reload view hides it and repeats loadByMode. The bottom-bar controls open the
            // editor with input types 0, 1 and 3. A tap on the dim background closes an attached
            // editor through its back handling.
            int id = v.getId();
            if (id == R.id.viewToolbar || id == R.id.to_top) {
                TopicBodyFragment.accessScrollToTop(TopicBodyFragment.this);
            } else if (id == R.id.viewReload) {
                TopicBodyFragment.accessErrorView(TopicBodyFragment.this).setVisibility(View.GONE);
                TopicBodyFragment.accessLoadByMode(TopicBodyFragment.this);
            } else if (id == R.id.btnPraise) {
                TopicBodyFragment.accessTogglePraiseTopic(TopicBodyFragment.this);
            } else if (id == R.id.rlLoadAll) {
                TopicBodyFragment.this.clearState();
            } else if (id == R.id.btnShare) {
                TopicBodyFragment.accessShareTopic(TopicBodyFragment.this);
            } else if (id == R.id.etReplyText) {
                TopicBodyFragment.accessShowReplyEditor(TopicBodyFragment.this, 0, false, -1);
            } else if (id == R.id.btnSelectImage) {
                TopicBodyFragment.accessShowReplyEditor(TopicBodyFragment.this, 1, false, -1);
            } else if (id == R.id.btn_smilies) {
                TopicBodyFragment.accessShowReplyEditor(TopicBodyFragment.this, 3, false, -1);
            } else if (id == R.id.reply_bg) {
                if (TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this) != null
                        && TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this).isAdded()) {
                    TopicBodyFragment.accessReplyEditorFragment(TopicBodyFragment.this).onBackPressed();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Receives the header's actions. Praise, score, pin, move, edit and delete go to the
     * fragment's methods. Delete asks for confirmation first.
     */
    public final class TopicBodyActionHandler
            implements ViewTopicBody.TopicBodyListener {
        public TopicBodyActionHandler() {
        }

        @Override
        public void onPraiseClick() {
            TopicBodyFragment.accessTogglePraiseTopic(TopicBodyFragment.this);
        }

        @Override
        public void onScoreClick() {
            TopicBodyFragment.accessShowScoreEditor(TopicBodyFragment.this);
        }

        @Override
        public void onReplyOrderClick() {
            // The editing flag selects which menu opens: the invert-first list when editing, the
            // positive-first list otherwise.
            if (TopicBodyFragment.accessIsReplyEditing(TopicBodyFragment.this)) {
                TopicBodyFragment.accessUpdateRewardView(TopicBodyFragment.this);
            } else {
                TopicBodyFragment.accessUpdateFooter(TopicBodyFragment.this);
            }
        }

        @Override
        public void onLoadAllClick() {
            TopicBodyFragment.this.clearState();
        }

        @Override
        public void onAuthorClick() {
            openChat("" + TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getCreaterId(), "");
        }

        @Override
        public void onUserClick(String uid, String puid) {
            openChat(uid, puid);
        }

        @Override
        public void onDeleteClick() {
            final CustomerDialog dialog = new CustomerDialog(TopicBodyFragment.accessActivity(TopicBodyFragment.this));
            dialog.addMessage(getResources().getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    TopicBodyFragment.this.deleteTopic();
                }
            });
            dialog.show();
        }

        @Override
        public void onShareClick() {
            TopicBodyFragment.accessShareTopic(TopicBodyFragment.this);
        }

        @Override
        public void onReportClick() {
            TopicBodyFragment.accessStartReplyAction(TopicBodyFragment.this, "topic", TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getId());
        }

        @Override
        public void onContentClick(boolean isdigest) {
            // A digest tap opens the topic editor. Otherwise editingReply is cleared and the
            // editor opens as a reply to the topic body.
            if (isdigest) {
                TopicBodyFragment.accessOpenCreateTopic(TopicBodyFragment.this);
            } else {
                TopicBodyFragment.accessSetEditingReply(TopicBodyFragment.this, null);
                TopicBodyFragment.accessShowReplyEditor(TopicBodyFragment.this, 0, true, -1);
            }
        }

        @Override
        public void onTopClick() {
            TopicBodyFragment.accessToggleTopReply(TopicBodyFragment.this);
        }

        @Override
        public void onMoveClick() {
            TopicBodyFragment.accessOpenTopicFolderList(TopicBodyFragment.this, TopicBodyFragment.accessTopic(TopicBodyFragment.this));
        }

        @Override
        public void onEditClick() {
            TopicBodyFragment.accessOpenCreateTopic(TopicBodyFragment.this);
        }

        @Override
        public void onUnpinClick() {
            TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onRefresh2() {
        }

        @Override
        public CourseGroupClassItem getGroupClassItem() {
            return TopicBodyFragment.accessClassItem(TopicBodyFragment.this);
        }
    }

    /**
     * Handles loader 1. Result 1 stores the body and shows it with type 0. Result -1 means the
     * topic is gone. Other results show the error view, whose tap retries through loadByMode.
     */
    public class TopicBodyLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {
        public TopicBodyLoaderCallbacks() {
        }

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new DepDataLoader<TopicBody>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, TopicBody.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> tDataLoader, TData<TopicBody> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(1);
            if (data.getResult() == 1) {
                TopicBodyFragment.accessSetTopicBody(TopicBodyFragment.this, data.getData());
                TopicBodyFragment.accessUpdateTopicBody(TopicBodyFragment.this, TopicBodyFragment.accessTopicBody(TopicBodyFragment.this), 0);
            } else  if (data.getResult() == -1) {//话题已被删除
                // The deleted-topic extras let the caller drop this topic, then the screen closes.
                Bundle extras = new Bundle();
                extras.putBoolean("isDelete", true);
                extras.putLong("replyId", TopicBodyFragment.accessLastReplyId(TopicBodyFragment.this));
                extras.putInt("msgId", TopicBodyFragment.accessMsgId(TopicBodyFragment.this));
                TopicBodyFragment.accessResultIntent(TopicBodyFragment.this).putExtras(extras);
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
                TopicBodyFragment.accessActivity(TopicBodyFragment.this).onBackPressed();
            } else {
                ViewHelper.setVisibility(TopicBodyFragment.accessLoadingView(TopicBodyFragment.this), View.GONE);
                ViewHelper.setVisibility(TopicBodyFragment.accessErrorView(TopicBodyFragment.this), View.VISIBLE);
                ViewHelper.setOnClick(TopicBodyFragment.accessErrorView(TopicBodyFragment.this),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                TopicBodyFragment.accessLoadByMode(TopicBodyFragment.this);
                                NBSActionInstrumentation.onClickEventExit();

                            }
                        });
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "话题正文加载失败了";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }
            // Records the body as loaded for a pending refresh. Only once the reply list flag is
            // also set are all three flags reset and the pull-to-refresh animation ended.
            if (TopicBodyFragment.accessIsLoadPending(TopicBodyFragment.this)) {
                TopicBodyFragment.accessSetTopicLoaded(TopicBodyFragment.this, true);
                if (TopicBodyFragment.accessIsTopicLoaded(TopicBodyFragment.this) && TopicBodyFragment.accessIsReplyListLoaded(TopicBodyFragment.this)) {
                    TopicBodyFragment.accessSetLoadPending(TopicBodyFragment.this, false);
                    TopicBodyFragment.accessSetTopicLoaded(TopicBodyFragment.this, false);
                    TopicBodyFragment.accessSetReplyListLoaded(TopicBodyFragment.this, false);
                    TopicBodyFragment.accessTopicListView(TopicBodyFragment.this).onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> tDataLoader) {
        }
    }

    /**
     * Handles loader 12. Success stores the record index in page, the total in replyListPosition
     * and the root id in targetReplyId, then reloads the body. Result -1 returns the deleted-topic
     * extras and closes. Other failures show the error view with a loadByMode retry.
     */
    public final class ReplyPositionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == 12) {
                return new DepDataLoader<ReplyPosition>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, ReplyPosition.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> data) {

            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(12);
            ViewHelper.setVisibility(TopicBodyFragment.accessLoadingView(TopicBodyFragment.this), View.GONE);
            if (data.getResult() == 1) {
                TopicBodyFragment.accessSetPage(TopicBodyFragment.this, data.getData().getRecord());
                TopicBodyFragment.accessSetReplyListPosition(TopicBodyFragment.this, data.getData().getAllCount());
                TopicBodyFragment.accessSetTargetReplyId(TopicBodyFragment.this, data.getData().getRoot_id());
                TopicBodyFragment.accessRefreshTopic(TopicBodyFragment.this);
            } else if (data.getResult() == -1) {//话题已被删除
                Bundle extras = new Bundle();
                extras.putBoolean("isDelete", true);
                extras.putLong("replyId", TopicBodyFragment.accessLastReplyId(TopicBodyFragment.this));
                extras.putInt("msgId", TopicBodyFragment.accessMsgId(TopicBodyFragment.this));
                TopicBodyFragment.accessResultIntent(TopicBodyFragment.this).putExtras(extras);
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
                TopicBodyFragment.accessActivity(TopicBodyFragment.this).onBackPressed();
            } else {
                TopicBodyFragment.accessErrorView(TopicBodyFragment.this).setVisibility(View.VISIBLE);
                TopicBodyFragment.accessErrorView(TopicBodyFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        TopicBodyFragment.accessLoadByMode(TopicBodyFragment.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {

        }
    }

    /**
     * Handles loader 15. Success replaces topReplies with the server list, stores its size as
     * topReplyCount and refreshes the header keywords and counts. Success or not, it continues
     * with loadReplyPage(false).
     */
    public class ReplyListLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {
        public ReplyListLoaderCallbacks() {
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                return new DataListLoader<>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, TopicReply.class, false);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader,
                                   TDataList<TopicReply> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(15);
            if (data.getResult() == 1) {
                List<TopicReply> repliesEntity =
                        data.getData().getList();
                if (repliesEntity != null) {
                    TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).clear();
                    TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).addAll(repliesEntity);
                    if (TopicBodyFragment.accessTopReplies(TopicBodyFragment.this) != null
                            && TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).size() > 0) {
                        TopicBodyFragment.accessSetTopReplyCount(TopicBodyFragment.this, TopicBodyFragment.accessTopReplies(TopicBodyFragment.this).size());
                        if (TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this) != null
                                && TopicBodyFragment.accessTopic(TopicBodyFragment.this) != null) {
                            TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                                    .updateKeyWords(true, TopicBodyFragment.accessTopic(TopicBodyFragment.this));
                        }
                    }
                }
                TopicBodyFragment.accessUpdateReplyCount(TopicBodyFragment.this);
            }
            TopicBodyFragment.accessHandleRefresh(TopicBodyFragment.this, false);

        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }
    }

    /**
     * Handles loader 11. Success stores the user auth on the topic and reloads the body. Failure
     * shows the error view with a retry that calls loadUserAuth.
     */
    public class UserAuthLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TData<UserAuth>> {
        public UserAuthLoaderCallbacks() {
        }

        @Override
        public Loader<TData<UserAuth>> onCreateLoader(int id, Bundle args) {
            if (id == 11) {
                return new DepDataLoader<UserAuth>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, UserAuth.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<UserAuth>> loader, TData<UserAuth> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(11);
            if (data.getResult() == 1) {
                UserAuth userAuth = data.getData();
                TopicBodyFragment.accessTopic(TopicBodyFragment.this).setUserAuth(userAuth);
                TopicBodyFragment.accessRefreshTopic(TopicBodyFragment.this);
            } else {
                ViewHelper.setVisibility(TopicBodyFragment.accessLoadingView(TopicBodyFragment.this), View.GONE);
                ViewHelper.setVisibility(TopicBodyFragment.accessErrorView(TopicBodyFragment.this), View.VISIBLE);
                ViewHelper.setOnClick(TopicBodyFragment.accessErrorView(TopicBodyFragment.this),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                TopicBodyFragment.accessLoadUserAuth(TopicBodyFragment.this);
                                NBSActionInstrumentation.onClickEventExit();

                            }
                        });

                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<UserAuth>> loader) {
        }
    }


    /**
     * Handles loader 10. Success replaces group, attaches it to topic, updates the title and
     * adapter, then shows a body taken from TempObjectCache or held already, or otherwise runs
     * loadByMode again.
     */
    public class GroupLoader implements LoaderManager.LoaderCallbacks<TData<Group>> {
        public GroupLoader() {
        }

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == 10) {
                return new DepDataLoader<Group>(TopicBodyFragment.accessActivity(TopicBodyFragment.this), args, Group.class);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> tDataLoader, TData<Group> data) {
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(10);
            if (data.getResult() == 1) {
                Group group = data.getData();
                TopicBodyFragment.accessSetGroup(TopicBodyFragment.this, group);
                TopicBodyFragment.accessTopic(TopicBodyFragment.this).setGroup(TopicBodyFragment.accessGroup(TopicBodyFragment.this));
                updateTitle(TopicBodyFragment.accessGroup(TopicBodyFragment.this).getName());

                if (TopicBodyFragment.this.replyAdapter != null) {
                    TopicBodyFragment.this.replyAdapter.setGroup(TopicBodyFragment.accessGroup(TopicBodyFragment.this));
                }

                // a topic body handed over through the temporary cache is used instead of loading it
                Object object =
                            TempObjectCache.getInstance().getObject("topicBody");
                if (object != null) {
                    TopicBodyFragment.accessSetTopicBody(TopicBodyFragment.this, (TopicBody) object);
                    TempObjectCache.getInstance().removeObject("topicBody");
                }

                if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this) != null) {
                    TopicBodyFragment.accessUpdateTopicBody(TopicBodyFragment.this, TopicBodyFragment.accessTopicBody(TopicBodyFragment.this), 0);
                } else {
                    TopicBodyFragment.accessLoadByMode(TopicBodyFragment.this);
                }
            } else {
                // Failure shows the error view. Its retry calls loadTopicBody rather than loading
                // the group again.
                ViewHelper.setVisibility(TopicBodyFragment.accessLoadingView(TopicBodyFragment.this), View.GONE);
                ViewHelper.setVisibility(TopicBodyFragment.accessErrorView(TopicBodyFragment.this), View.VISIBLE);
                ViewHelper.setOnClick(TopicBodyFragment.accessErrorView(TopicBodyFragment.this),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                TopicBodyFragment.accessRefreshTopic(TopicBodyFragment.this);
                                NBSActionInstrumentation.onClickEventExit();

                            }
                        });

                String msg = data.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }
                CxToast.makeText(TopicBodyFragment.accessActivity(TopicBodyFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> tDataLoader) {
        }
    }
}
