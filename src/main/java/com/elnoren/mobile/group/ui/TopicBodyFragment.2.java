package com.elnoren.mobile.group.ui;

import app.group.ui.HeaderViewAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2 implements BackPressHandler,
        BaseReplyEditorFragment.ReplyCompletedListener {

    /**
     * Page size used when replies are requested page by page.
     */
    public static final int DEFAULT_PAGE_SIZE = 6;

    /**
     * Request code for the reply editor. A result must come back with the same code to be matched
     * to the editor.
     */
    public static final int EDITOR_REQUEST_CODE = 14;

    public HeaderViewAdapter replyAdapter;
    public View loadingView;
    public View emptyView;
    public View errorView;
    public ViewTopicBody topicBodyView;
    public int listMode;
    public long lastReplyId;
    public Button praiseButton;
    public TopicReply parentReply;
    public boolean isAdmin;
    public int pendingCount;
    public boolean replyLoading;
    public long lastLoadTime;
    public int replyCount;
    public boolean hasMore;
    public TopicFolder topicFolder;
    public TopicReplyOrder replyOrder;
    public boolean expanded;
    public boolean isTopping;
    public boolean collapsed;
    public boolean replyPosted;
    public TopicReply currentReply;
    public int replyListPosition;
    public RelativeLayout bottomBarLayout;
    public boolean isJoined;
    public ImageView coverImage;
    public LiveStatusManager2 liveStatusManager;
    public int fromType;
    public Activity activity;
    public LoaderManager loaderManager;
    public View containerLayout;
    public Bundle arguments;
    public Group group;
    public Topic topic;
    public TopicBody topicBody;
    public Handler handler;
    public CourseGroupClassItem classItem;
    public String keyword;
    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView actionView;
    public ViewTopicReplyListFooter footerView;
    public long targetReplyId;
    /**
     * Created at construction, so clearState and sortReplies can use this list before any load
     * completes.
     */
    public List<TopicReply> replies = new ArrayList<>();
    public boolean canRefresh = false;
    public RewardUserInfo rewardUserInfo = new RewardUserInfo();
    public List<TopicReply> topReplies = new ArrayList<>();
    public boolean fromMessage = false;
    /**
     * Both values start empty and are reset to empty by clearState.
     */
    public String lastValue = "";
    public String lastAuxValue = "";
    public boolean isReplying = false;

    /**
     * Arguments are attached with setArguments, so the platform can restore them when it recreates
     * the fragment.
     */
    public static TopicBodyFragment newInstance(Bundle args) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Static accessors used by the nested and anonymous classes

    public static void accessUpdateBottomBar(TopicBodyFragment fragment) {
        fragment.updateBottomBar();
    }

    /**
     * The setter accessors return the value they were given, so a caller can assign and use it in
     * one expression.
     */
    public static Group accessSetGroup(TopicBodyFragment fragment, Group group) {
        fragment.group = group;
        return group;
    }

    public static int accessFromType(TopicBodyFragment fragment) {
        return fragment.fromType;
    }

    public static void accessRefreshReply(TopicBodyFragment fragment, TopicReply reply) {
        fragment.refreshReply(reply);
    }

    public static HeaderViewAdapter accessReplyAdapter(TopicBodyFragment fragment) {
        return fragment.replyAdapter;
    }

    public static void accessUpdateUser(TopicBodyFragment fragment, String uid, boolean remove) {
        fragment.updateUser(uid, remove);
    }

    public static LoaderManager accessLoaderManager(TopicBodyFragment fragment) {
        return fragment.loaderManager;
    }

    public static void accessHandleReply(TopicBodyFragment fragment, TopicReply reply, int position) {
        fragment.handleReply(reply, position);
    }

    public static void accessLoadTopicBody(TopicBodyFragment fragment) {
        fragment.loadTopicBody();
    }

    public static TopicReply accessCurrentReply(TopicBodyFragment fragment) {
        return fragment.currentReply;
    }

    public static final void startTopicBody(Context context, String groupId, long topicId, boolean replyMode) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putLong("topicId", topicId);
        // startTopicBody and the group and uuid builders pass from=2. The active-topic builder
        // passes 11, and the attachment builder passes the caller's value.
        args.putInt("from", 2);
        args.putBoolean("replyMode", replyMode);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application or service context.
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

    public static final void launchTopicBody(Context context, String groupId,
                                             String bbsId, String groupName, long topicId) {
        Intent intent = buildGroupTopicIntent(context, groupId, bbsId, groupName, topicId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int accessSetReplyListPosition(TopicBodyFragment fragment, int position) {
        fragment.replyListPosition = position;
        return position;
    }

    public static void accessRequestJoinGroup(TopicBodyFragment fragment) {
        fragment.requestJoinGroup();
    }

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
        fragment.refreshReplyList();
    }

    public static void accessUpdateJoinState(TopicBodyFragment fragment) {
        fragment.updateJoinState();
    }

    public static final Intent buildAttachmentTopicIntent(Context context, AttGroup attGroup, AttTopic attTopic,
                                                          int from) {
        Bundle args = new Bundle();
        args.putString("groupId", attGroup.getId());
        args.putString("groupBBSId", attGroup.getBbsId());
        args.putString("groupName", attGroup.getName());
        args.putLong("topicId", attTopic.getId());
        args.putString("uuid", attTopic.getUuid());
        // Only the attachment entry point sets sign=1, alongside the attachment topic's uuid.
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

    public static final Intent buildActiveTopicIntent(Context context, String groupId,
                                                      String bbsId, String groupName, long topicId, String activeId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupBBSId", bbsId);
        args.putString("groupName", groupName);
        // The active id is stored under the key "mActiveId", which the receiving side must read
        // with exactly that key.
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

    public static void accessAppendReplies(TopicBodyFragment fragment, List list) {
        fragment.appendReplies(list);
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

    public static void accessClearReplies(TopicBodyFragment fragment) {
        fragment.clearReplies();
    }

    public static int accessDecrementPendingCount(TopicBodyFragment fragment) {
        // Postfix decrement returns the count from before it is lowered. For example, a count of 3
        // returns 3 and leaves the field at 2.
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
        fragment.updatePraiseView();
    }

    public static boolean accessSetCollapsed(TopicBodyFragment fragment, boolean value) {
        fragment.collapsed = value;
        return value;
    }

    public static void accessSortReplies(TopicBodyFragment fragment) {
        fragment.sortReplies();
    }

    public static void accessShowReplyBar(TopicBodyFragment fragment) {
        fragment.showReplyBar();
    }

    public static boolean accessSetReplyPosted(TopicBodyFragment fragment, boolean value) {
        fragment.replyPosted = value;
        return value;
    }

    public static String accessSetLastValue(TopicBodyFragment fragment, String value) {
        fragment.lastValue = value;
        return value;
    }

    public static void accessCheckMember(TopicBodyFragment fragment) {
        fragment.checkMember();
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
        fragment.updateFooter();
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
        fragment.updateReplyHeader();
    }

    public static void accessUpdateTopicView(TopicBodyFragment fragment) {
        fragment.updateTopicView();
    }

    public static RewardUserInfo accessRewardUserInfo(TopicBodyFragment fragment) {
        return fragment.rewardUserInfo;
    }

    public static void accessHandleReplyAt(TopicBodyFragment fragment, int position) {
        fragment.handleReplyAt(position);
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
        fragment.updateTitle();
    }

    public static LiveStatusManager2 accessLiveStatusManager(TopicBodyFragment fragment) {
        return fragment.liveStatusManager;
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
        return fragment.findOriginalReply(reply);
    }

    public static void accessShowEmptyReplies(TopicBodyFragment fragment) {
        fragment.showEmptyReplies();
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
        fragment.openFolderList(topic);
    }

    public static void accessRefreshTopic(TopicBodyFragment fragment) {
        fragment.refreshTopic();
    }

    public static void accessUpdateReplyCount(TopicBodyFragment fragment, int count) {
        fragment.updateReplyCount(count);
    }

    public static void accessOnTopicDeleted(TopicBodyFragment fragment) {
        fragment.onTopicDeleted();
    }

    public static void accessUpdateRewardView(TopicBodyFragment fragment) {
        fragment.updateRewardView();
    }

    public static boolean accessReplyLoading(TopicBodyFragment fragment) {
        return fragment.replyLoading;
    }

    public static CourseGroupClassItem accessClassItem(TopicBodyFragment fragment) {
        return fragment.classItem;
    }

    public static void accessUpdateToolbar(TopicBodyFragment fragment) {
        fragment.updateToolbar();
    }

    public static boolean accessSetReplyLoading(TopicBodyFragment fragment, boolean value) {
        fragment.replyLoading = value;
        return value;
    }

    public static List accessTopReplies(TopicBodyFragment fragment) {
        return fragment.topReplies;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public final void sortReplies() {
        if (replies == null) {
            return;
        }
        // Orders replies first by getTop(), with the larger value first. Among equal getTop()
        // values, orders 0 sorts by create time with the oldest first, orders 2 sorts by praise
        // count with the highest first and then by oldest first, and any other value sorts by
        // create time with the newest first.
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply lhs, TopicReply rhs) {
                if (lhs.getTop() == rhs.getTop()) {
                    if (replyOrder.getOrders() == 0) {//按时间先后
                        // The comparison never returns 0. Two replies with the same create time
                        // are reported as lhs after rhs, whichever way round they are passed.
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
                    // For example, top values 1 and 0 put the reply with 1 first, because lhs=1
                    // and rhs=0 gives -1.
                    return lhs.getTop() <= rhs.getTop() ? 1 : -1;
                }
            }
        };
        // Both lists are sorted with the same comparator, so pinned and ordinary replies follow
        // the same ordering rules. Only replies is checked for null above, so topReplies must not
        // be null here.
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
        // The result ignores both replies and looks only at the current orders setting. Each
        // comparison answers 1 when orders is 0 and -1 otherwise.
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
        // A join is started only when the join status is not 1. After a successful join it becomes
        // 1, so the same fragment does not start a second join for that group.
        if (group.getStatus_join() != 1) {
            GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(
                    activity, group, loaderManager, 15);
            joinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
                @Override
                public void onJoinResult(TData<String> data) {

                }

                @Override
                public void onStart() {
                    // The action view is disabled and the loading view shown while the join runs.
                    // onFinish undoes both.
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
                    // An empty server message is replaced by a default text, so the user always
                    // sees a toast.
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "加入小组失败";
                    }
                    CxToast.makeText(accessActivity(TopicBodyFragment.this), msg).show();
                }

                @Override
                public void onSuccess() {
                    // The join status and member count are updated locally instead of reloading
                    // the group. For example, a group showing 10 members shows 11 after joining.
                    accessGroup(TopicBodyFragment.this).setStatus_join(1);
                    accessGroup(TopicBodyFragment.this).setMem_count(
                            accessGroup(TopicBodyFragment.this).getMem_count() + 1);
                    updateJoinState();
                    CxToast.makeText(accessActivity(TopicBodyFragment.this),
                            "欢迎加入" + accessGroup(TopicBodyFragment.this).getName() + "小组，" + "快去留下你的足迹吧").show();
                    // The shared group list is refreshed so other screens pick up the newly joined
                    // group.
                    GroupManager.getInstance(accessActivity(TopicBodyFragment.this)).loadGroups(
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
                    // This sets the check flag on the group passed to the callback, which shadows
                    // the fragment's group field.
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

    public final void enableLoadMore() {
        // Turns on load-more, shows the footer spinner and allows changing the reply order
        // together, so these three stay in step.
        footerView.setLoadMoreEnable(true);
        footerView.showLoading();
        topicBodyView.setReplyOrderEnable(true);
    }

    public final void clearState() {
        // Resets the paging state, so the next load starts from the first page with no last reply
        // id and empty last values.
        replyCount = 0;
        lastValue = "";
        lastAuxValue = "";
        listMode = 0;
        lastReplyId = 0L;

        // The list is cleared before the adapter is notified, so the list view never shows removed
        // rows.
        replies.clear();
        replyAdapter.notifyDataSetChanged();

        // The footer and order switch are put back into the same state that enableLoadMore sets.
        // The bottom bar and the load-all control are hidden until data arrives again.
        footerView.setLoadMoreEnable(true);
        footerView.showLoading();
        topicBodyView.setReplyOrderEnable(true);
        bottomBarLayout.setVisibility(View.GONE);
        topicBodyView.setLoadAllVisibility(View.GONE);
    }

    public final void toggleTopReply() {
        // While a top request is in flight, further taps only show a toast and start no request.
        if (isTopping) {
            CxToast.makeText(activity, "正在置顶中...").show();
            return;
        }
        isTopping = true;
        // initLoader with an id that already exists reuses the old loader and ignores the new
        // arguments. Destroying loader 7 first makes each request use the current topic's URL.
        loaderManager.destroyLoader(7);
        Bundle args = new Bundle();
        // The URL is built from the topic body's uuid and id, so topicBody must be set before this
        // is called.
        args.putString("url", ApiUrls.topSetUrl(topicBody.getUuid(), topicBody.getId()));
        loaderManager.initLoader(7, args, new TopTopicCallback());
    }
}
