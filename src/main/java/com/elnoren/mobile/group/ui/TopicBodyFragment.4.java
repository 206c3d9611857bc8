package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ScoreSubmitter;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.group.ui.HeaderViewAdapter;
import app.format.CountFormatter;
import app.net2.Resource2;

/**
 * 群组-话题
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2 implements BackPressHandler, BaseReplyEditorFragment.ReplyCompletedListener {

    public static final int REQUEST_CODE_ADMIN = 0xffa8;
    public static final int REQUEST_CODE_EDIT_TOPIC = 0xffa9;
    public static final int LOADER_TOPIC_BODY = 1;
    public static final int DEFAULT_PAGE_SIZE = 6;
    public static final int FROM_TYPE_NINE = 9;
    public static final int EDITOR_REQUEST_CODE = 14;

    public TopicReplyAdapter replyAdapter;
    public HeaderViewAdapter replyAdapter2;
    public View loadingView;
    public View emptyView;
    public View errorView;
    public TopicReplyEditorFragment replyEditorFragment;
    public ViewTopicBody topicBodyView;
    public View editorPanel;
    public int listMode;
    public long lastReplyId;
    public TextView praiseCountView;
    public TopicReply parentReply;// 回复的评论
    public int folderPosition;
    public boolean isMember;
    public int sourceType;
    public TopicFolder topicFolder;
    public TopicReplyOrder replyOrder;
    public TopicReply editingReply;
    public int replyCount;
    public TopicReplyCacheDao dao;
    public FlowerLoader flowerHelper;
    public View anchorView;
    public int fromType;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public Group group;
    public Topic topic;
    public TopicBody topicBody;
    public boolean isLoaded;
    public Handler handler;
    public CourseGroupClassItem classItem;
    public String searchKeyword;
    public AppCompatTextView titleView;
    public ActionView actionView;
    public String topicKey;
    public TopicListView topicListView;
    public ViewTopicReplyListFooter footerView;
    public long anchorReplyId;
    public List<TopicReply> replies = new ArrayList<>();
    public List<TopicReply> topReplies = new ArrayList<>();
    public boolean isRefreshing = false;
    public boolean hasChanged = false;
    public boolean canRefresh = false;
    public String activeId = "";
    public String lastValue = "";
    public String lastAuxValue = "";
    public boolean isPositioned = false;
    public int newReplyPosition = 0;

    /**
     * A count of zero or less hides the counter view instead of showing "0".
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
     * Discussion topics are recognised by the uuid suffix; the loaded body's uuid is preferred,
     * falling back to the topic passed in.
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
     * Created lazily once; when it has nothing to load the reply list is still redrawn.
     */
    public final void ensureFlowerManager() {
        if (flowerHelper == null) {
            flowerHelper = new FlowerLoader(activity, loaderManager);
            flowerHelper.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            });
        }
    }

    public final void expandSecondReplies(int position) {
        TopicReply reply = (TopicReply) replyAdapter.getItem(position);
        List<TopicReply> secondReplies = reply.getSecond_data();
        // Only a sub-reply hidden past the first five of a folded list needs the row expanded; a
        // target at index 0-4 is already visible.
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
     * Adds a new sub-reply under the top-level reply that is parentReply or holds parentReply
     * among its sub-replies, then expands that row. parentReply must be non-null.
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
            // Replying to a sub-reply rather than the top-level reply records whom it answers, so
            // the row can show the reply-to name.
            if (searchReply.getId() == parentReply.getId()) {
                if (!searchReply.equals(reply)) {
                    TopicReply replyTo = new TopicReply();
                    replyTo.setReplyToUid(parentReply.getCreater_id());
                    replyTo.setReplyToName(parentReply.getCreater_name());
                    replyTo.setReplyToPuid(parentReply.getCreaterPuid());
                    subReply.setReplyTo(replyTo);
                }
                // A top-level reply with no sub-replies yet gets a fresh list before the new one
                // is added.
                if (reply.getSecond_data() == null) {
                    reply.setSecond_data(new ArrayList<TopicReply>());
                }
                reply.getSecond_data().add(subReply);
                reply.setExpend(true);
                break;
            }
        }
    }

    public final void onReloadRequested() {
        reloadTopic();
    }

    public void loadReplyDetail(TopicReply replyDetail) {
        try {
            // Any earlier delete request is destroyed first so initLoader runs again with the new
            // arguments instead of reusing the old loader.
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

    public final void loadTopicBody() {
        loaderManager.destroyLoader(1);
        // Without topicKey the topic is fetched by id and uuid; with one, the key alone identifies
        // it. 1080 is passed as the width limit for returned images.
        String url = StringUtils3.isEmpty(topicKey)
                ? ApiUrls.topicBodyUrl(String.valueOf(topic.getId()), topic.getUuid(),
                        AccountManager.getInstance().getAccount().getPuid(), 1080)
                : ApiUrls.topicBodyByKeyUrl(AccountManager.getInstance().getAccount().getPuid(), 1080, topicKey);
        Bundle args = new Bundle();
        args.putString("url", url);
        ViewHelper.setVisibility(errorView, View.GONE);
        ViewHelper.setOnClickHandler(errorView, null);
        // During pull-to-refresh the full-screen loading view stays hidden.
        if (!isRefreshing) {
            ViewHelper.setVisibility(loadingView, View.VISIBLE);
        }
        loaderManager.initLoader(1, args, new TopicBodyLoaderCallbacks(null));
    }

    public final void deleteTopic() {
        try {
            // The loader is destroyed first so a repeated delete runs with fresh arguments.
            loaderManager.destroyLoader(5);
            ViewHelper.setVisibility(emptyView, View.VISIBLE);
            String url = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(),
                    group.getBbsid(), topicBody.getUuid(), String.valueOf(topicBody.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(5, args, new DeleteTopicCallback(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadReplyPage(boolean refresh) {
        // Source type 3 opens at a given reply: the first page starts just before lastReplyId, or
        // before anchorReplyId when one is set, unless positioning is already done.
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
                // With five replies or fewer everything fits on one page, so the paging cursor is
                // cleared and loading starts from the top.
                if (replyCount <= 5) {
                    lastValue = "";
                }
            }
            loadReplyList();
        } else {
            // A refresh drops the loaded replies and both paging cursors so the list reloads from
            // the first page.
            if (refresh) {
                replies.clear();
                lastValue = "";
                lastAuxValue = "";
            }
            loadReplyList();
        }
    }

    public final void openReplyEditor(TopicReply reply, TopicReply parentReply) {
        prepareReply(reply, parentReply, -1);
    }

    public void loadTopReplies() {
        // With a search keyword active the pinned list is skipped and an ordinary page is loaded
        // instead.
        if (!StringUtils3.isEmpty(searchKeyword)) {
            loadReplyPage(false);
            return;
        }
        loaderManager.destroyLoader(15);
        String url = ApiUrls.replyListUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid(), 1080,
                replyOrder.getOrders(), CourseClassTags.build(classItem, 2));
        Bundle args = new Bundle();
        args.putString("url", url);
        // Pinned replies are taken out of the main list before the pinned list is reloaded, so the
        // same reply is not shown twice.
        for (TopicReply reply : topReplies) {
            replies.remove(reply);
        }
        loaderManager.initLoader(15, args, new ReplyListLoaderCallbacks(null));
    }

    /**
     * An editor opens the same way whether or not the reply has images.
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

    public final void loadUserAuth() {
        loaderManager.destroyLoader(11);
        ViewHelper.setVisibility(errorView, View.GONE);
        ViewHelper.setClickListener(errorView, null);
        ViewHelper.setVisibility(loadingView, View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.userAuthUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), topic.getId()));
        loaderManager.initLoader(11, args, new UserAuthLoaderCallbacks(null));
    }

    public final void showEndActivityDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage("确认结束此活动？")
                .setPositiveButton(R.string.end_mission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TopicBodyFragment.endActivity(TopicBodyFragment.this);
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    public final void scrollToReply(int position) {
        TopicReply reply = (TopicReply) replyAdapter.getItem(position);
        List<TopicReply> secondReplies = reply.getSecond_data();
        // Nothing is scrolled when the row itself is the target, when it has no sub-replies, or
        // once isLoaded is set.
        if (reply.getId() == lastReplyId || secondReplies == null || isLoaded) {
            return;
        }
        boolean canExpend = true;
        if (!reply.isExpend() && secondReplies.size() > 5) {
            canExpend = false;
        }
        if (!canExpend) {
            // A collapsed reply with more than five sub-replies only lays out the first five, so
            // only those are measured.
            secondReplies = secondReplies.subList(0, 5);// 只查看前五条评论
        }
        // Usable height is the screen minus the status bar and 92dp of fixed chrome; half of it is
        // the point the target is centred on.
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
        int measureSpecWith = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
        boolean hasSubSub = false;
        // Sums the heights of the sub-replies above the target; if no sub-reply matches
        // lastReplyId the method returns before scrolling.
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

        // Aims to put the target reply's top at mid-screen: the list scrolls by the summed height
        // above it minus half a screen. Example: 1600 px of content on a 1000 px viewport gives
        // 1600 - 500 = 1100.
        int targetPosition = maxHeight - screenHeight / 2;
        if (targetPosition <= screenHeight) {
            topicListView.scrollListBy(targetPosition);// 滚动到指定回复
            return;
        }
        // Larger targets are scrolled in whole-screen steps with the remainder applied last.
        // Example: 2300 px on a 1000 px viewport gives count 3, so 1000, 1000, then the 300 left
        // over.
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

    @Override
    public void onReplyCompleted(Bundle data) {
        if (replyEditorFragment != null
                && replyEditorFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(replyEditorFragment).commitAllowingStateLoss();
        }
        canRefresh = true;
        replyEditorFragment = null;
        ViewHelper.setVisibility(editorPanel, View.GONE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(),
                    Color.WHITE, true);
        }
        ViewHelper.setVisibility(anchorView, View.VISIBLE);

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
            // A new reply whose id is already in the list is an update from the editor: only its
            // content is replaced and the method returns early.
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
                // A top-level reply is placed only when no class cast is running (status 1).
                // Newest-first order puts it at the head; oldest-first order appends it only when
                // there are no more pages, since otherwise it belongs to a page not yet loaded.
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
                            if (!footerView.isLoadMoreEnabled()) {
                                replies.add(reply);
                                fromType = replies.size() - 1;
                            }
                        }
                    }
                } else {
                    // Sub-replies go under the parent in whichever list holds it; pinned parents
                    // (top == 1) live in topReplies.
                    if (parentReply.getTop() == 1) {
                        attachReplyToParent(reply, topReplies);
                    } else {
                        attachReplyToParent(reply, replies);
                    }
                }

                // Only top-level replies raise the topic's reply count; sub-replies leave it
                // unchanged.
                if (parentReply == null && topicBody != null) {
                    topicBody.setReply_count(topicBody.getReply_count() + 1);
                    topic.setReply_count(topicBody.getReply_count());
                    topicBodyView.setReplyCount(topicBody.getReply_count());
                    folderPosition++;
                }

                replyAdapter2.notifyDataSetChanged();
                final boolean isShort = isContentShort();
                // The jump to the new reply is delayed 200 ms so the list can lay out the changed
                // data first. The callback checks the fragment is still attached because it may
                // run after detach.
                if (fromType != -1 && isShort) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || isDetached()) {
                                return;
                            }
                            if (TopicBodyFragment.getReplyOrder(TopicBodyFragment.this).getOrders() == 1) {
                                TopicBodyFragment.getTopicListView(TopicBodyFragment.this)
                                        .setSelection(TopicBodyFragment.getFromType(TopicBodyFragment.this));
                            } else {
                                // In oldest-first order the position is offset by the list's
                                // header views and the adapter's own headers; in newest-first
                                // order fromType is used as it stands.
                                TopicBodyFragment.getTopicListView(TopicBodyFragment.this)
                                        .setSelection(TopicBodyFragment.getFromType(TopicBodyFragment.this)
                                        + TopicBodyFragment.getTopicListView(TopicBodyFragment.this).getHeaderViewsCount()
                                        + TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).getHeaderCount());
                            }
                        }
                    }, 200L);
                }
                // The reply target is cleared after each post so the next reply starts at top
                // level.
                parentReply = null;
                if (replies.size() == 0) {
                    footerView.setNoMoreText("");
                }
                refreshReplyState();
            } else {
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                // Attachments are replaced only when the edit returned some, so an edit without
                // attachments keeps the existing ones.
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }
                replyAdapter2.notifyDataSetChanged();
                editingReply = null;
                parentReply = null;
            }

            ensureFlowerManager();
            EventBus.getDefault().post(new TopicItem(topic, true));
        } else {
            editingReply = null;
            parentReply = null;
        }
        TopicManager.getInstance().notifyTopicHandled(topic);
        showCachedReply();
    }

    public final void observeCourseResult() {
        ActiveRepository.getInstance().getActiveDetail(activeId)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // Loading states are ignored; only a successful response with data is
                        // applied to the topic.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                Result content = apiResponse.data;
                                if (content != null) {
                                    TopicBodyFragment.handleTopicResult(TopicBodyFragment.this, content);
                                }
                            } else {
                                apiResponse.isError();
                            }
                        }
                    }
                });
    }

    public final void showScoreDialog(final TopicReply reply, int position) {
        ScoreSubmitter submitter = new ScoreSubmitter();
        submitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onSuccess(ScoreItem item, String message) {
                if (item != null) {
                    // The new score keeps the range from the old one so the dialog keeps the same
                    // bounds next time.
                    if (reply.getScore() != null) {
                        item.setScoreRange(reply.getScore().getScoreRange());
                    }
                    reply.setScore(item);
                    CxToast.makeText(TopicBodyFragment.getHostActivity(TopicBodyFragment.this), message).show();
                    TopicBodyFragment.getReplyAdapter(TopicBodyFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message) {
                CxToast.makeText(TopicBodyFragment.getHostActivity(TopicBodyFragment.this), message).show();
            }

            @Override
            public void onStart() {

            }
        });
        // Without a previous score, -1.0 is sent as the current value; with a score but no range
        // the simple dialog is used.
        ScoreItem localScore = reply.getScore();
        if (localScore != null) {
            double myScoreValue = localScore.getMy_score();
            ScoreItem.ScoreRange scoreRange = localScore.getScoreRange();
            if (scoreRange != null) {
                submitter.showScoreDialog(activity, titleView, "" + reply.getId(),
                        AccountManager.getInstance().getAccount().getPuid(), 2, myScoreValue, scoreRange.getMaxscore(),
                        scoreRange.getMinscore(), group.getBbsid());
            } else {
                submitter.showSimpleScoreDialog(activity, titleView, "" + reply.getId(),
                        AccountManager.getInstance().getAccount().getPuid(), 2, myScoreValue, group.getBbsid());
            }
        } else {
            submitter.showSimpleScoreDialog(activity, titleView, "" + reply.getId(),
                    AccountManager.getInstance().getAccount().getPuid(), 2, -1.0, group.getBbsid());
        }
    }

    /**
     * Returns the row holding lastReplyId, either as the reply itself or among its sub-replies, or
     * -1 when none does.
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
}
