package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.NetWorkChangeReceiver;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.loader.Result;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import event.LiveEvent;
import app.util4.CommonUtils2;
import app.permission.BroadcastPermissions;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 帖子正文和回复
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2 implements BackPressHandler, BaseReplyEditorFragment.ReplyCompletedListener {
    public TopicReplyEditorFragment replyEditorFragment;
    public Activity activity;
    public LoaderManager loaderManager;
    public RelativeLayout bottomBarLayout;
    public TopicListView topicListView;
    public int groupStatus;
    public Handler handler;
    public static final int FROM_TYPE_NINE = 9;
    public int addMemberMode;
    public Group group;
    public String classId;
    public Topic topic;
    public TopicBody topicBody;
    public CToolbar toolbar;
    public ActionView actionView;
    public ActionView actionView2;
    public String topicClazzInfo;
    public boolean isJoined = false;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public View containerLayout;
    public int replyCount;
    public TextView commentText;

    public LayoutInflater layoutInflater;
    public static final int DEFAULT_PAGE_SIZE = 6;                     // 默认的回话的页面大小
    public CourseGroupClassItem classItem;

    public TopicReplyOrder replyOrder;                                  // 回复排序方式
    public View emptyView;                                              // 加载中图片
    public View errorView;                                              // 重新加载视图
    public ImageView scrollTopButton;                                   // 滚动到最顶部的按钮
    public View editorPanel;                                            // 背景
    public View anchorView;                                             // 底部锚布局
    public ScreenCastController screenCastController;                   // 投屏按钮控制器
    public ViewTopicReplyListFooter footerView;                         // 回复列表底部视图

    public TopicFolder topicFolder;
    public String replyFragmentTag = "topic_reply";                     // 回复编辑框的标签

    // arguments
    public Bundle arguments;
    public NetWorkChangeReceiver networkReceiver;
    public TextView tv_praise_count;

    public ImageView coverImage;
    public TextView imageCountView;

    public Button shareButton, praiseButton;
    public Button smiliesButton;
    public boolean fromMessage;
    public int msgId;

    public ArrayList<TopicFolder> folderList = new ArrayList<TopicFolder>();
    public TopicReply editingReply;
    public TopicReply parentReply;

    public boolean isRefreshing2 = false;
    public ReplySearchHelper replyAdapter;

    public String circleId;
    public String tabKey;
    public long lastReplyId;
    public String activeId = "";

    public int page;
    public View headerView;                                             // 搜索栏头部
    public View loadingView;                                            // 加载中图片
    public View replyLoadingView;                                       // 发送回复时的加载图片
    public TextView replyLoadingText;
    public ReplyHandler replyHandler = new ReplyHandler();

    public boolean replyMode;//是否是回复模式

    /**
     * Status 1 means success: the mode is set to 1, the event is posted and the buttons are
     * refreshed; any other status shows the server message.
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
     * Same as the reply case but with mode 2, so listeners can tell the two results apart.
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

    public final void shareResource(Resource resource) {
        ResourceActions.deleteResource(getActivity(), resource, new ResourceActions.CopyCallback() {
            @Override
            public void onResult(Result result) {
                // The callback can arrive after the fragment has left its activity, so it stops
                // there.
                if (!isAdded()) {
                    return;
                }
                CxToast.makeText(getActivity(), result.getMessage()).show();
                handleEditDone();
            }

            @Override
            public void onStart() {
                getRightActionView().setEnabled(false);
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

        // The editor fragment is created once and reused, so the arguments built above only reach
        // it on the first call; later calls replace the same instance into R.id.fl_reply.
        if (replyEditorFragment == null) {
            replyEditorFragment = TopicReplyEditorFragment.newInstance(arguments);
        }
        editorPanel.setVisibility(View.VISIBLE);
        // With protection enabled the status bar is blended with white at the current protection
        // level; otherwise Integer.MIN_VALUE is passed as the colour together with the light-style
        // flag.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);

        // commitAllowingStateLoss lets the editor be shown even after the state has been saved, at
        // the cost of losing this transaction if the activity is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        // The bottom bar is hidden while the editor panel is visible so the two inputs never show
        // together.
        anchorView.setVisibility(View.GONE);

        if (position >= 0) {
            // The scroll waits 300 ms so the editor fragment has been attached and has resized the
            // layout first; the fragment may be gone by then, so the callback checks isAdded and
            // isDetached before touching the list.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Every exit from run must call sufRunMethod after preRunMethod, so the early
                    // return repeats it.
                    if (!isAdded() || isDetached()) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // The list position counts header views, so the header count is added and one
                    // more row is skipped so the chosen reply, not the one above it, comes into
                    // view. For example, position 2 with one header view scrolls to row 4.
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
        networkReceiver = new NetWorkChangeReceiver();
        networkReceiver.setOnNetChangeListener(new NetWorkChangeReceiver.OnNetChangeListener() {

            @Override
            public void onNetworkDisconnected() {
                // The toast is delayed by 1.5 seconds and the network is checked again, so a short
                // drop that recovers within that time shows no message.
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
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on the activity, not the fragment, so it must be unregistered
        // with the same activity.
        activity.registerReceiver(networkReceiver, filter,
                BroadcastPermissions.getBroadcastPermission(getContext()), null);
    }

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
        // replyCount holds the "from" argument, not a count of replies; the value 14 hides the
        // toolbar here, skips the search header below and turns load-more into a refresh.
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
        topicListView.setupPullToRefresh();
        topicListView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh resets the saved scroll position and the search keyword before
                // clearing the replies, so the reload starts from the top with no filter.
                isRefreshRequested = true;
                replyListPosition = 0;//记录滚动到的位置
                replyKeyword = "";
                clearRepliesView();
            }
        });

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
                    // Topic and body go through TempObjectCache instead of the bundle;
                    // initArguments reads "topic" from the same cache and removes it after
                    // reading.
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
        footerView.setTopicReplyListFooterListener(new ViewTopicReplyListFooter.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (replyCount == 14) {
                    handleRefresh(false);
                    return;
                }
                // With no keyword the next page is appended; with a keyword the list is reloaded
                // instead.
                if (TextUtils.isEmpty(getReplyKeyword())) {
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
                // lastScrollState starts at 0, so nothing here runs until the user has scrolled at
                // least once.
                if (lastScrollState != 0 && isAdded()) {

                    // During a pull refresh the list is pulled back to the first row until it gets
                    // there, and only then is the flag cleared.
                    if (isPullRefreshing && firstVisibleItem != 0) {
                        topicListView.smoothScrollToPosition(0);
                    } else if (isPullRefreshing && firstVisibleItem == 0) {
                        isPullRefreshing = false;
                    }

                    // The "that is all" text only shows when the list overflows the screen and
                    // holds at least one reply.
                    if (totalItemCount > visibleItemCount) {
                        if (footerView != null) {
                            if (getReplies() != null && getReplies().size() > 0) {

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
                    // The list counts as scrolled to the bottom only when the last row is visible
                    // and its bottom edge lines up exactly with the list height.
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

                    // The back-to-top button appears once the first visible row is 50 or more.
                    if (topicListView.getFirstVisiblePosition() >= 50) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }

                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (footerView.getState() == 0 && footerView.isLoadMoreEnabled()) {
                            if (isWindowFlag) {
                                footerView.showLoading();
                            }
                        }
                        // The child index is the last visible position minus the first, because
                        // getChildAt counts only the attached views.
                        View childView = topicListView.getChildAt(topicListView.getLastVisiblePosition() - topicListView.getFirstVisiblePosition());

                        boolean isBottomVisiual = false;
                        if (topicListView.getHeight() >= childView.getBottom()) {
                            isBottomVisiual = true;
                        }
                        // The loading flag is set only when a reply is still being sent and the
                        // last row is fully on screen.
                        if (replyHandler.isRunning() && isBottomVisiual) {
                            setLoadingFlag(true);
                        } else {
                            setLoadingFlag(false);
                        }
                    } else {
                        setLoadingFlag(false);
                    }
                    // These calls read layout values and discard them; any exception is ignored.
                    try {
                        getContentView().getTop();
                        footerView.getBottom();
                        topicListView.getMeasuredHeight();
                    } catch (Exception e) {
                    }

                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    setLoadingFlag(false);
                }
            }
        });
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
        toolbar.setOnActionClickListener(toolbarActionListener);


    }

    public final void initArguments() {
        group = arguments.getParcelable("groupInfo");

        // The topic comes from TempObjectCache, not the arguments, and is removed once read so a
        // later screen does not pick up a stale object.
        Object o = TempObjectCache.getInstance().getObject("topic");
        if (o != null) {
            topic = (Topic) o;
            TempObjectCache.getInstance().removeObject("topic");
        }
        topicFolder = arguments.getParcelable("folder");
        // The reply order is read into page and the "from" value into replyCount; the rest of this
        // class branches on replyCount.
        page = arguments.getInt("replyOrder", 0);
        replyCount = arguments.getInt("from", 0);
        folderList = arguments.getParcelableArrayList("folderlist");
        classItem = arguments.getParcelable("courseGroupClassItem");
        // The class item may arrive under either of two keys, and the first one wins.
        if (classItem == null) {
            classItem = arguments.getParcelable("courseGroupClassInfo");
        }
        groupStatus = arguments.getInt(CommonConstants.KEY_GROUP_STATUS);
        fromMessage = arguments.getBoolean("showFrom", false);
        topicClazzInfo = arguments.getString("topicClazzInfo");
        // For these "from" values the screen was opened with a reply id and a message id, and the
        // user is treated as already joined.
        if (replyCount == 3 || replyCount == 2 || replyCount == 6 || replyCount == 10) {
            lastReplyId = arguments.getLong("replyId");
            isJoined = true;
            msgId = arguments.getInt("msgId");
        }
        if (replyCount == 11) {
            activeId = arguments.getString("mActiveId");
        }
        // For these "from" values a new Group and Topic are built from plain arguments, preferring
        // ids and names from any parcelled group or cached topic. Auth objects are created empty
        // so later code can read them without null checks.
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
            group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBBSId);
            group.setName(groupName);
            topic = new Topic();
            topic.setId(topId);
            topic.setUuid(uuid);
            topic.setGroup(group);
            topic.setTags(tags);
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

    public final void openReportPage(String type, long sourceId) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        // The source content is a small JSON object with the bbsid as a bare value; it is empty
        // when there is no group.
        bundle.putString("sourceContent", group != null ? "{\"bbsid\":" + group.getBbsid() + "}" : "");
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final int getCurrentPosition() {
        ReplySearchHelper adapter = replyAdapter;
        // -1 means there is no adapter yet.
        return adapter == null ? -1 : adapter.getCurrentPosition();
    }

    public final void replyToAtPosition(TopicReply reply, int position) {
        parentReply = reply;
        showReplyEditor(0, false, position);
    }

    public final void replyTo(TopicReply reply) {
        // A position of -1 opens the editor without scrolling.
        replyToAtPosition(reply, -1);
    }
}
