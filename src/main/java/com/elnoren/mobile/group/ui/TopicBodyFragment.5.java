package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ScoreSubmitter;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import config.AppConfig;
import app.content.GsonHolder;
import app.resource.db.ResourceDao;
import task.TaskCallback;

@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2 implements BackPressHandler,
        BaseReplyEditorFragment.ReplyCompletedListener {

    public static final int REQUEST_CODE_WEB_VIEWER = 65449;
    public static final int DEFAULT_PAGE_SIZE = 6;

    public page.PageHelper pageHelper;
    public View loadingView;
    public TopicReplyEditorFragment replyEditorFragment;
    public ViewTopicBody topicBodyView;
    public Button praiseButton;
    public int topicType;
    // 点赞请求进行中
    public boolean isMember;
    public int replyCount;
    public boolean loadingReplies;
    public TopicFolder topicFolder;
    public boolean isCollapsed;
    public int addMemberMode;
    public Activity activity;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public Group group;
    public Topic topic;
    public TopicBody topicBody;
    public Handler handler;
    public CourseGroupClassItem classItem;
    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView actionView;
    public ActionView actionView2;
    public View headerView;
    public TopicListView topicListView;
    public ViewTopicReplyListFooter footerView;
    public long activeTime;
    public List<TopicReply> replies = new ArrayList<>();
    public boolean isTopicLoaded = false;
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public ArrayList<Topic> changedTopics = new ArrayList<>();

    // 置顶评论
    public List<TopicReply> topReplies = new ArrayList<>();

    public boolean fromMessage = false;
    public boolean awaitingReply = false;
    public boolean shouldRefreshOnLoad = false;

    public Intent result = new Intent();
    public Intent extraIntent = new Intent();
    public boolean canRefresh = false;

    public RefreshHandler replyHandler = new RefreshHandler();
    public boolean autoRefreshEnabled = true;
    public boolean isCastingScreen = false;

    public final void showScoreEditor() {
        ScoreSubmitter scoreSubmitter = new ScoreSubmitter();
        scoreSubmitter.setCallback(new ScoreSubmitter.ScoreSubmitCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ScoreItem aScore, String msg) {
                if (aScore != null) {
                    TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this).setMarkScoreView(aScore.getAvg_score());
                    if (TopicBodyFragment.getTopic(TopicBodyFragment.this).getScore() != null) {
                        aScore.setScoreRange(TopicBodyFragment.getTopic(TopicBodyFragment.this).getScore().getScoreRange());
                    }
                    TopicBodyFragment.getTopic(TopicBodyFragment.this).setScore(aScore);
                    TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setScore(aScore);
                    CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
                }
            }

            @Override
            public void onError(String msg) {
                CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), msg).show();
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

    public final TopicReply findReply(TopicReply editReply) {
        for (int index = 0; index < replies.size(); index++) {
            TopicReply reply = replies.get(index);
            if (reply.getId() == editReply.getId()) {
                return reply;
            }
        }
        return null;
    }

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

    public Intent buildCanRefreshIntent() {
        Intent data = new Intent();
        data.putExtra("canRefresh", canRefresh);
        return data;
    }

    public final void startScreenCast(boolean isOnScreen) {
        TopicBody body = topicBody;
        if (body == null)
            return;
        String url = ApiUrls.getScreenCastUrl(body.getId());
        ClassCastScreenManager.getInstance().startCast(url, 2);
        isCastingScreen = true;
        openWebViewer();
    }

    public ArrayList<TopicFolder> getTopicFolders() {
        return folderList;
    }

    public void onDataReceived(String data) {
        handleLiveData(data, false);
    }

    public final void showTopicBody(TopicBody mTopicBody, int type) {
        updateActionButtons();
        fillTopicFromBody(mTopicBody, topic);
        topicType = TopicManager.getTopicType(topic);
        loadDiscussionStatus();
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
            onHidden();
        }
        EventBus.getDefault().post(new ShareTopicOpenEvent(topic, false));
        int status = manager.getStatus();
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

    public void handleLiveData(String data, boolean fromSc) {
        LiveParams params = GsonHolder.gson().fromJson(data, LiveParams.class);
        int puid = params.getPuid();
        openUserChat(puid);
    }

    public ArrayList<Topic> getRelatedTopics() {
        return changedTopics;
    }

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

    public Intent getExtraResultIntent() {
        return extraIntent;
    }

    public Topic getTopic() {
        return topic;
    }

    public void openChat(String userId, String puid) {
        // 显示聊天界面
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, userId);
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
                if (TopicBodyFragment.getReplyEditorFragment(TopicBodyFragment.this) != null
                        && TopicBodyFragment.getReplyEditorFragment(TopicBodyFragment.this).isAdded()
                        && TopicBodyFragment.getReplyEditorFragment(TopicBodyFragment.this).canGoBackInEditor()
                        && !TopicBodyFragment.this.isKeyboardVisible()) {
                    TopicBodyFragment.getReplyEditorFragment(TopicBodyFragment.this).onBackPressed();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150L);
    }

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

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        Fragment fragment = replyEditorFragment;
        if (fragment != null && fragment.isAdded()) {
            replyEditorFragment.onSoftInputShown();
        }
    }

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
                if (!TopicBodyFragment.this.isAdded())
                    return;
                TopicBodyFragment.getSubmitButton(TopicBodyFragment.this).setClickable(true);

                TopicBodyFragment.setTopicLoaded(TopicBodyFragment.this, true);

                if (result.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    //上传成功

                    if (TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getIsPraise() == 0) {
                        TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setIsPraise(1);
                        TopicBodyFragment.getTopic(TopicBodyFragment.this)
                                .setIsPraise(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getIsPraise());
                        TopicBodyFragment.getTopicBody(TopicBodyFragment.this)
                                .setPraise_count(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_count() + 1);
                        TopicBodyFragment.getTopic(TopicBodyFragment.this)
                                .setPraise_count(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_count());
                        PraiseUser pr = new PraiseUser();
                        pr.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                        pr.setUname(AccountManager.getInstance().getAccount().getName());
                        List<PraiseUser> praiseUsers = TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_users();
                        if (praiseUsers == null) {
                            praiseUsers = new ArrayList<>();
                            TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setPraise_users(praiseUsers);
                        }
                        praiseUsers.add(0, pr);
                        GroupManager.getInstance(TopicBodyFragment.getActivity(TopicBodyFragment.this))
                                .addPraisedTopic(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getId());
                    } else {
                        TopicBodyFragment.getTopicBody(TopicBodyFragment.this).setIsPraise(0);
                        TopicBodyFragment.getTopic(TopicBodyFragment.this)
                                .setIsPraise(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getIsPraise());
                        if (TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_count() > 0) {
                            TopicBodyFragment.getTopicBody(TopicBodyFragment.this)
                                    .setPraise_count(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_count() - 1);
                            TopicBodyFragment.getTopic(TopicBodyFragment.this)
                                    .setPraise_count(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_count());
                            List<PraiseUser> praiseUsers = TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getPraise_users();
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
                        GroupManager.getInstance(TopicBodyFragment.getActivity(TopicBodyFragment.this))
                                .removePraisedTopic(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getId());
                    }

                    GroupRefreshNotifier.getInstance()
                            .notifyTopicChanged(TopicBodyFragment.getTopic(TopicBodyFragment.this), NotifyFrom.TOPICBODY);
                    TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this)
                            .setPraiseState(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getIsPraise());
                    TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this)
                            .setPraiseUsers(TopicBodyFragment.getTopic(TopicBodyFragment.this));
                    TopicBodyFragment.resetPaging(TopicBodyFragment.this);

                    if (!TopicBodyFragment.this.isAdded())
                        return;
                    TopicBodyFragment.collapseReplies(TopicBodyFragment.this);

                    TopicBodyFragment.getTopicBodyView(TopicBodyFragment.this)
                            .setPraiseCount(TopicBodyFragment.getTopic(TopicBodyFragment.this).getPraise_count());
                    TopicBodyFragment fragment = TopicBodyFragment.this;
                    TopicBodyFragment.setReplyCount(fragment, TopicBodyFragment.getTopicBody(fragment).getPraise_count());
                    EventBus.getDefault().post(new ShareTopicOpenEvent(TopicBodyFragment.getTopic(TopicBodyFragment.this), false));
                    TopicManager.getInstance().notifyPraiseResult(TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getUuid(),
                            TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getIsPraise(), "");
                } else {
                    String error = result.getErrorMsg();
                    if (StringUtils3.isEmpty(error)) {
                        if (TopicBodyFragment.getTopicBody(TopicBodyFragment.this).getIsPraise() == 0) {
                            error = "";
                        } else {
                            error = "";
                        }
                    }
                    CxToast.makeText(TopicBodyFragment.getActivity(TopicBodyFragment.this), error).show();
                }
                TopicBodyFragment.setMember(TopicBodyFragment.this, false);
                GroupRefreshNotifier.getInstance()
                        .notifyPraising(TopicBodyFragment.isMember(TopicBodyFragment.this), NotifyFrom.TOPICBODY,
                                TopicBodyFragment.getTopic(TopicBodyFragment.this));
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

    public final void updateActionButtons() {
        if (topicBody == null)
            return;
        ResourceDao.getInstance(getActivity()).saveReadRecord(AccountManager.getInstance().getAccount().getUid(), "", "" + topicBody.getId());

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
                    TopicBodyFragment.updateReplyCountView(TopicBodyFragment.this);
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
                    TopicBodyFragment.updateTopicView(TopicBodyFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            showSharedIcon();
        } else {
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
}
