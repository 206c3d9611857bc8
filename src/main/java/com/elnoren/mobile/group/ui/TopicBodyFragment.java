package com.elnoren.mobile.group.ui;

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

/**
 * 主题体
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2
        implements BackPressHandler, BaseReplyEditorFragment.ReplyCompletedListener {

    /**
     * Re-renders the topic header with the current fields whenever the live status changes, so the
     * header shows the latest state from the LiveStatusManager.
     */
    public class TopicUpdateCallback implements LiveStatusManager.StatusUpdateListener {
        @Override
        public void onUpdate() {
            if (TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this) != null) {
                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                        .setTopic(TopicBodyFragment.accessTopic(TopicBodyFragment.this),
                        TopicBodyFragment.accessGroupName(TopicBodyFragment.this),
                        TopicBodyFragment.accessGroup(TopicBodyFragment.this),
                        TopicBodyFragment.accessIsLoadingMore(TopicBodyFragment.this),
                        TopicBodyFragment.accessRewardUserInfo(TopicBodyFragment.this),
                        TopicBodyFragment.accessTopicFolder(TopicBodyFragment.this),
                        TopicBodyFragment.accessLiveStatusManager(TopicBodyFragment.this),
                        TopicBodyFragment.accessReplyCount(TopicBodyFragment.this));
            }
            // This runs even when the header view is null, so reply rows still pick up the new
            // status before the header exists or after it is gone.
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
    /**
     * The number of replies requested per page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The cast size is 1080 by 720 pixels.
     */
    public static final int CAST_WIDTH = 1080;
    public static final int CAST_HEIGHT = 720;
    public static final String TAG = "TopicBodyFragment";
    /**
     * Request codes stay below 65536 so they fit in the 16 bits that support fragments allow for
     * startActivityForResult.
     */
    public static final int REQUEST_CODE_REPLY_EDITOR = 65281;
    public static final int REQUEST_CODE_SELECT_FOLDER = 65285;
    public static final int REQUEST_CODE_DEFAULT_FLAGS = 65446;
    public static final int REQUEST_CODE_RESERVED = 65447;
    public static final int REQUEST_CODE_ADMIN = 65448;
    public static final int REQUEST_CODE_EDIT_TOPIC = 65449;
    public static final int LOADER_TOPIC_BODY = 1;
    public static final int LOADER_REPLY_LIST = 3;
    public static final int LOADER_REWARD_USERS = 4;
    public static final int LOADER_REPLY_LIST_LATEST = 5;
    public static final int LOADER_TOPIC_PRAISE = 6;
    public static final int LOADER_DELETE_TOPIC = 7;
    public static final int LOADER_DELETE_REPLY = 8;
    public static final int LOADER_TOP_TOPIC = 9;
    /**
     * Each loader id must be unique within this fragment's LoaderManager. Reusing an id would hand
     * back the running loader instead of starting a new one.
     */
    public static final int LOADER_REPLY_LOAD = 10;
    public static final int LOADER_REPLY_LOAD_MORE = 11;
    public static final int LOADER_GET_REPLY_PRAISE_USERS = 12;
    public static final int LOADER_SET_REPLY_TOP = 13;
    public static final int LOADER_FLOWER_SHOW = 14;
    public static final int LOADER_FLOWER_CANCEL = 15;
    /**
     * These message ids have the same values as LOADER_FLOWER_SHOW and LOADER_FLOWER_CANCEL, but
     * they live in a separate Handler namespace.
     */
    public static final int MSG_FLOWER_SHOW = 14;
    public static final int MSG_FLOWER_CANCEL = 15;
    public static final int IMAGE_MAX_WIDTH = 1080;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public ReplySelectionHelper replySelectionHelper;
    public TopicReplyAdapterNew replyAdapter;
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
    public int page;
    public int pageSize;
    public boolean isReplyLoaded;
    public boolean keyboardShown;
    public int listMode;
    public TopicInfo topicInfo;
    public boolean canLoadMore;
    public TopicFolder topicFolder;
    public TopicReplyOrder replyOrder;
    public LayoutInflater inflater;
    public boolean isFromNotice;
    public boolean isDeleted;
    public boolean isForward;
    public boolean isTop;
    public boolean isClassTopic;
    public TopicReply selectedReply;
    public int folderPosition;
    public TopicReplyCacheDao replyCacheDao;
    public FlowerLoader flowerLoader;
    public RelativeLayout bottomBarLayout;
    public boolean foldersChanged;
    public int replyListPosition;
    public ImageView scrollTopButton;
    public NBSTraceUnit traceUnit;
    public ImageView coverImage;
    public LiveStatusManager liveStatusManager;
    public TextView imageCountView;
    public View footerDivider;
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
     * The collections and intents are created here, so they are never null after construction.
     */
    public List<TopicReply> replies = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isRefreshing = false;
    public int pageLoadedCount = 0;
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public boolean isFolderLoaded = false;
    public boolean shouldFoldersChanged = false;
    public ArrayList<Topic> changedTopics = new ArrayList<>();
    //赞赏
    public RewardUserInfo rewardUserInfo = new RewardUserInfo();
    public List<TopicReply> topReplies = new ArrayList<>();
    /**
     * A single listener instance, so the same object can be registered and later removed.
     */
    public TopicUpdateCallback liveStatusListener = new TopicUpdateCallback();
    public boolean isReplyEditing = false;
    public boolean hasScrolledToReply = false;
    public boolean isTopicLoaded = false;
    public boolean isReplyListLoaded = false;
    public Intent resultIntent = new Intent();
    public Intent extraResultIntent = new Intent();
    public boolean firstLoad = true;
    public boolean needRefresh = false;
    public boolean isCastingScreen = false;
    public String lastReplyTime = "";
    public RefreshHandler refreshHandler = new RefreshHandler();
    public boolean autoRefreshEnabled = true;
    public String lastValue = "";
    public String lastAuxValue = "";
    public boolean isEditorShowing = false;
    public int newReplyCount = 0;
    public String replyType = "topic_reply";
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // Actions are matched by object identity against the toolbar's own action views.
            // Clicks on any other action do nothing.
            if (actionView == TopicBodyFragment.accessToolbar(TopicBodyFragment.this).getLeftAction()) {
                TopicBodyFragment.accessActivity(TopicBodyFragment.this).onBackPressed();
            } else if (actionView == TopicBodyFragment.accessToolbar(TopicBodyFragment.this).getRightAction2()) {
                TopicBodyFragment.accessOnMoreActionClick(TopicBodyFragment.this);
            }
        }
    };
    // 键盘弹出时隐藏投屏控制条
    public KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener() {
        @Override
        public boolean onVisibilityChanged(Activity activity, boolean visible, int i) {
            // The screen-cast controller is hidden while the keyboard is up and shown again when
            // it closes.
            if (visible) {
                ViewHelper.setVisibility(TopicBodyFragment.accessScreenCastController(TopicBodyFragment.this), View.GONE);
            } else {
                ViewHelper.setVisibility(TopicBodyFragment.accessScreenCastController(TopicBodyFragment.this), View.VISIBLE);
            }
            // Returning false leaves the event unconsumed.
            return false;
        }
    };
    public boolean isKeyboardVisible = false;
    public TopicReplyCallback topicReplyCallback = new TopicReplyCallback() {
        @Override
        public View getAnchorView() {
            // Returns null when the fragment is detached or has no view, so callers must handle a
            // missing anchor.
            if (TopicBodyFragment.this.isAdded() && TopicBodyFragment.this.getView() != null) {
                return TopicBodyFragment.this.getView().getRootView();
            }
            return null;
        }

        @Override
        public void onReplyItemClick(TopicReply reply, int position) {
            TopicBodyFragment.accessOnReplyItemAction(TopicBodyFragment.this, reply, position);
        }

        @Override
        public void onReplyDelete(TopicReply reply) {
            // Null replies are ignored here and in onReplyCopy. Other callbacks pass the reply
            // through unchecked.
            if (reply == null) {
                return;
            }
            TopicBodyFragment.accessStartReplyAction(TopicBodyFragment.this, "reply", reply.getId());
        }

        @Override
        public void onReplyEdit(TopicReply reply, TopicReply parentReply) {
            TopicBodyFragment.accessOnReplyToReply(TopicBodyFragment.this, reply, parentReply);
        }

        @Override
        public void onReplyQuote(TopicReply reply) {
            TopicBodyFragment.this.quoteReply(reply);
        }

        @Override
        public void onReplyAuthorClick(TopicReply reply) {
            // The creator id is turned into a String by concatenation before opening the friend
            // page.
            TopicBodyFragment.accessOpenFriendPage(TopicBodyFragment.this, "" + reply.getCreater_id(), false);
        }

        @Override
        public void onReplyCopy(TopicReply reply) {
            if (reply == null) {
                return;
            }
            TopicBodyFragment.accessHandleReply(TopicBodyFragment.this, reply);
        }

        @Override
        public void onReplyOptionClick(TopicReply reply, int postion) {
            TopicBodyFragment.accessOnReplyClicked(TopicBodyFragment.this, reply, postion);
        }

        @Override
        public void onUserMention(String userId, String puid) {
            TopicBodyFragment.this.openChat(userId, puid);
        }

        @Override
        public void onReplyParentClick(TopicReply parent) {
            TopicBodyFragment.accessOnReplyParentAction(TopicBodyFragment.this, parent);
        }

        @Override
        public void onSubReplyClick(TopicReply editReply, TopicReply parentReply, int position) {
            TopicBodyFragment.accessOnEditReply(TopicBodyFragment.this, editReply, parentReply, position);
        }

        @Override
        public void onReplyExpand(TopicReply reply) {
            // The list is refreshed even when reply is null.
            if (reply != null) {
                reply.setExpend(true);
            }
            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
        }

        @Override
        public void onReplyCollect(TopicReply reply) {}

        @Override
        public void onReplyRecall(TopicReply reply) {}

        @Override
        public void onReplyLongClick(TopicReply reply) {}

        @Override
        public void onEditSubReply(TopicReply editReply, long parentId) {}

        @Override
        public void onRefresh() {}

        @Override
        public void onReplyTop(TopicReply reply) {
            // Repeated taps are dropped, so a second toggle cannot restart loader 13 while the
            // first request is still in flight.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The id 13 is LOADER_SET_REPLY_TOP. LoaderManager.initLoader reuses a live loader
            // with the same id and ignores the new Bundle. Destroying it first makes each tap send
            // its own URL.
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).destroyLoader(13);
            ViewHelper.setVisibility(TopicBodyFragment.accessLoadingView(TopicBodyFragment.this), View.VISIBLE);
            Bundle bundle = new Bundle();
            // Acts as a toggle. A reply whose top flag is 1 is sent with 0 to unpin it, and any
            // other value is sent with 1 to pin it.
            if (reply.getTop() == 1) {
                bundle.putString("url",
                        ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 0,
                        TopicBodyFragment.accessGroup(TopicBodyFragment.this).getBbsid()));
            } else {
                bundle.putString("url",
                        ApiUrls.replySetTopUrl(AccountManager.getInstance().getAccount().getUid(), reply.getId(), 1,
                        TopicBodyFragment.accessGroup(TopicBodyFragment.this).getBbsid()));
            }
            // The target reply is recorded before the request starts, so ReplyTopCallback and the
            // fragment agree on which reply the result belongs to.
            TopicBodyFragment.accessSetTopReply(TopicBodyFragment.this, reply);
            TopicBodyFragment.accessLoaderManager(TopicBodyFragment.this).initLoader(13, bundle, new ReplyTopCallback(reply));
        }

        @Override
        public void onSubReplyEdit(TopicReply editReply, long parentId, int position) {}

        @Override
        public void onReplyStatusChanged(int position, TopicReply item, boolean isSelect) {
            // The selection is stored by reply id before anything is cast, so the adapter redraw
            // below reflects it.
            TopicBodyFragment.accessReplySelectionHelper(TopicBodyFragment.this).setSelected(item.getId(), isSelect);
            if (isSelect) {
                // Selecting a reply pushes its discussion URL to the cast screen as JSON data.
                // Deselecting sends a command with the same URL. Both use channel 2.
                ClassCastScreenManager.getInstance().sendJsonData(ApiUrls.discussInviteDetailUrl(item.getUuid()), 2);
            } else {
                ClassCastScreenManager.getInstance().sendCommandWithUrl(2, ApiUrls.discussInviteDetailUrl(item.getUuid()));
            }
            TopicBodyFragment.accessReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
        }

        @Override
        public void showPopup(PopupWindow popupWindow) {}
    };
    public TopicActionAdapter praiseListener = new TopicActionAdapter() {
        @Override
        public void onPraiseChangedFrom(boolean isPraising, NotifyFrom position) {
            // Only changes that come from the topic list affect this screen's praising flag. Other
            // sources are ignored.
            if (position == NotifyFrom.TOPICLIST) {
                TopicBodyFragment.accessSetPraising(TopicBodyFragment.this, isPraising);
            }
        }

        @Override
        public void onTopicFrom(Topic topic, NotifyFrom position) {
            // Nothing is changed until the topic body has loaded, because every step below reads
            // or writes it.
            if (TopicBodyFragment.accessTopicBody(TopicBodyFragment.this) == null) {
                return;
            }
            if (position == NotifyFrom.TOPICLIST) {
                // Flips the praise state locally. The count moves by exactly one, and Topic copies
                // the values from TopicBody so the two never disagree. Example: isPraise 0 with
                // count 4 becomes isPraise 1 with count 5 on both objects.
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
                    // plain decimal int.
                    user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                    user.setUname(AccountManager.getInstance().getAccount().getName());
                    List<PraiseUser> praise_users = TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getPraise_users();
                    // A server body may carry no praise list. An empty list is created and
                    // attached to the body so the current user can be inserted.
                    if (praise_users == null) {
                        praise_users = new ArrayList<>();
                        TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).setPraise_users(praise_users);
                    }
                    // The current user is inserted at index 0 so the newest praiser is listed
                    // first.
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
                        // Only the first entry whose uid matches the account uid is removed. The
                        // loop breaks right away because removal shifts later indexes. Uids are
                        // compared as strings because PraiseUser keeps an int and the account
                        // keeps a String.
                        for (; index < praise_users.size(); index++) {
                            if (("" + praise_users.get(index).getUid())
                                    .equals(AccountManager.getInstance().getAccount().getUid())) {
                                praise_users.remove(index);
                                break;
                            }
                        }
                    }
                }
                // The model is already updated at this point. Only the view refresh is skipped
                // when the header view does not exist.
                if (TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this) == null) {
                    return;
                }
                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                        .setPraiseState(TopicBodyFragment.accessTopicBody(TopicBodyFragment.this).getIsPraise());
                TopicBodyFragment.accessTopicBodyView(TopicBodyFragment.this)
                        .setPraiseUsers(TopicBodyFragment.accessTopic(TopicBodyFragment.this));
                TopicBodyFragment.accessRefreshTopicView(TopicBodyFragment.this);
            }
        }
    };

    // 供内部回调类访问成员的静态方法

    public static void accessHandleReplyResult(TopicBodyFragment fragment, Result result) {
        fragment.handleReplyResult(result);
    }

    public static ReplySelectionHelper accessReplySelectionHelper(TopicBodyFragment fragment) {
        return fragment.replySelectionHelper;
    }

    public static int accessNewReplyCount(TopicBodyFragment fragment) {
        return fragment.newReplyCount;
    }

    public static void accessLoadReplies(TopicBodyFragment fragment, boolean refresh) {
        fragment.loadReplies(refresh);
    }

    public static void accessUpdateTopicBody(TopicBodyFragment fragment, TopicBody body, int type) {
        fragment.updateTopicBody(body, type);
    }

    /**
     * Setters of this kind return the value they assign.
     */
    public static int accessSetNewReplyCount(TopicBodyFragment fragment, int value) {
        fragment.newReplyCount = value;
        return value;
    }

    public static void accessHandleTopicResult(TopicBodyFragment fragment, Result result) {
        fragment.handleTopicResult(result);
    }

    public static long accessTopicId(TopicBodyFragment fragment) {
        return fragment.topicId;
    }

    public static int accessIncrementNewReplyCount(TopicBodyFragment fragment) {
        // Uses post-increment, so it returns the count before adding one.
        // accessDecrementNewReplyCount likewise returns the value before subtracting one.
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
        fragment.hideCastController();
    }

    public static void accessCheckReplyEmpty(TopicBodyFragment fragment) {
        fragment.checkReplyEmpty();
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
        return fragment.getHeaderCount();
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
        fragment.onScreenStateChanged(isOnScreen);
    }

    public static boolean accessKeyboardShown(TopicBodyFragment fragment) {
        return fragment.keyboardShown;
    }

    public static void accessScrollToReply(TopicBodyFragment fragment) {
        fragment.scrollToReply();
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
        fragment.showCastController();
    }

    public static boolean accessHasScrolledToReply(TopicBodyFragment fragment) {
        return fragment.hasScrolledToReply;
    }

    public static void accessLoadNewReplies(TopicBodyFragment fragment) {
        fragment.loadNewReplies();
    }

    public static boolean accessNeedRefresh(TopicBodyFragment fragment) {
        return fragment.needRefresh;
    }

    public static void accessOnReplyItemAction(TopicBodyFragment fragment, TopicReply reply, int position) {
        fragment.onReplyItemAction(reply, position);
    }

    public static boolean accessSetNeedRefresh(TopicBodyFragment fragment, boolean needRefresh) {
        fragment.needRefresh = needRefresh;
        return needRefresh;
    }

    public static void accessOnReplyParentAction(TopicBodyFragment fragment, TopicReply reply) {
        fragment.onReplyParentAction(reply);
    }

    public static boolean accessSetHasScrolledToReply(TopicBodyFragment fragment, boolean value) {
        fragment.hasScrolledToReply = value;
        return value;
    }

    public static void accessOnReplyToReply(TopicBodyFragment fragment, TopicReply reply, TopicReply parentReply) {
        fragment.onReplyToReply(reply, parentReply);
    }

    public static List accessReplies(TopicBodyFragment fragment) {
        return fragment.replies;
    }

    public static void accessOnEditReply(TopicBodyFragment fragment, TopicReply reply, TopicReply parentReply, int position) {
        fragment.onEditReply(reply, parentReply, position);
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

    /**
     * The type string picks which kind of item the action applies to. onReplyDelete passes "reply"
     * together with the reply id.
     */
    public static void accessStartReplyAction(TopicBodyFragment fragment, String type, long sourceId) {
        fragment.startReplyAction(type, sourceId);
    }
}
