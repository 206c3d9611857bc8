package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.TopicTagsBodyInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import events.ReplyPostedEvent;
import java.util.ArrayList;
import java.util.List;
import chat.listener2.SearchPresenter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic detail screen. It shows the topic body in a NoteDetailWebView with its replies below,
 * handles reply posting, editing and removal, and builds the head-info JSON that the web page
 * renders.
 */
@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, SearchPresenter,
        EditorActionCallback,
 View.OnClickListener, LiveStatusCache.LiveStatusListener, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback  {

    public static final int REQUEST_CODE_ACTION = 0xff01;
    public static final int REQUEST_CODE_REPLY_EDIT = 0xff05;
    public Activity activity;
    public NoteDetailWebView webView;
    public TopicDetailViewModel viewModel;
    public TextView authorNameView;
    public TextView postCountView;
    public TextView likeCountView;
    public TextView addedStatusView;
    public TopicReplyEditorFragment replyEditorFragment;
    public CircleImageView avatarView;
    public ImageView headerImage;
    public RelativeLayout headerLayout;
    public RelativeLayout bottomBarLayout;
    public Button backButton;
    public View bottomBar;
    public View contentView;
    public boolean anonymousOpen = false;
    public ActionView actionView;
    public ActionView actionView2;
    public boolean allowDelete = false;
    public BodyHandler bodyHandler = new BodyHandler();
    public Group group;
    public IaskInfo iaskInfo;
    public Intent editIntent = new Intent();
    public List<Parcelable> parcelableList = new ArrayList<>();
    public Topic topic;
    public TopicBody topicBody;
    public NoteHeadInfo headInfo;
    public List<TopicReply> replies = new ArrayList<>();
    public List<TopicReply> filteredReplies = new ArrayList<>();
    public TopicReplyAdapterNew replyAdapter;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public View loadingView;
    public AttDomHelper attDomHelper;
    public SmartRefreshLayout refreshLayout;
    public int pageType;
    public int pageIndex;
    public int currentPosition;
    public boolean hasLoaded = false;
    public int lastReplyCount;
    public int createTopicType;
    public int imageMaxHeight = 720;
    public TopicReply parentReply;
    public Handler handler = new Handler();
    public TopicReply editingReply;
    public int lastTopIndex = 0;
    public String circleId;
    public int pendingReplyCount;
    public long lastClickTime = 0L;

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
     * Skipped until topicBody is loaded and while the fragment is detached or finishing. group is
     * dereferenced without a null check.
     */
    public final void refreshToolbarActions() {
        if (topicBody == null || !this.isAdded() || ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        // In a discuss group where the user may add members, createTopicType 1 and 2 give the
        // action view different labels and handlers. All other cases fall through to the default
        // visibility rules below.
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
                    refreshWdStatic(TopicBodyFragmentNew.this);
                }
            });
            initActionView();
        } else {
            // The action view is hidden for the topic's creator (compared by puid as text) and
            // whenever iaskInfo is set.
            if (StringUtils3.isEqual("" + topicBody.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) || iaskInfo != null) {
                actionView.setVisibility(View.GONE);
            }
            initActionView();
            if (pageType == 18 || pageType == 19 || isBbsSource() || (group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1 && isDiscussGroup(group))) {
                actionView2.setVisibility(View.GONE);
            } else {
                actionView2.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onFocusInfo(String infor) {
        scrollToFocusPosition(infor);
    }


    /**
     * The uuid comes from topicBody, falling back to topic when it is empty. An empty or missing
     * uuid means the topic is not a discussion.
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

    public final void loadTopicDetail(Topic topic) {
        if (topic == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The existing loader is destroyed first, because initLoader would otherwise reuse it and
        // ignore the new apiUrl in args.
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

    /**
     * Called when the reply editor closes. A null bundle means nothing was posted, so only the
     * editing and parent state is cleared. The local reply list is then patched in place instead
     * of reloaded.
     */
    @Override
    public void onReplyCompleted(Bundle bundle) {
        // The editor fragment is removed with commitAllowingStateLoss, so this callback still
        // works when it arrives after the state has been saved.
        if (replyEditorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(replyEditorFragment).commitAllowingStateLoss();
        }
        replyEditorFragment = null;
        contentView.setVisibility(View.GONE);
        anonymousOpen = false;
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Color.WHITE, true);
        }
        // Page types 18 and 19 and BBS-sourced topics never show the bottom bar. This matches the
        // same check in refreshToolbarActions.
        if (pageType == 18 || pageType == 19 || isBbsSource()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // When replies need approval and the user cannot add members, the new reply is not shown
        // locally. Only the pending edit and parent targets are cleared.
        if (!canAddMember() && group != null && group.getReplyNeedCheck() == 1) {
            editingReply = null;
            parentReply = null;
            return;
        }

        if (null != bundle) {
            TopicReply reply = bundle.getParcelable("reply");
            if (null == reply) return;
            if (null != replyAdapter) {
                replyAdapter.setNewReplyPosted(true);
            }

            // The new reply goes through prepareAttachments as a one-element list, so it gets the
            // same attachment handling as loaded replies.
            List<TopicReply> newReplies = new ArrayList<>();
            newReplies.add(reply);
            prepareAttachments(newReplies);
            LastReply lastReply = new LastReply();
            // Integer.parseInt throws NumberFormatException if the account uid is not numeric.
            lastReply.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            lastReply.setName(AccountManager.getInstance().getAccount().getName());
            lastReply.setNick(AccountManager.getInstance().getAccount().getNick());
            lastReply.setReplyId(reply.getId());
            lastReply.setTime(System.currentTimeMillis());
            lastReply.setContent(reply.getContentTag());
            topic.setLastReply(lastReply);

            // A null editingReply means this is a new post. Otherwise the existing reply object is
            // updated in place and keeps its position in the list.
            if (editingReply == null) {
                lastReplyCount = -1;
                // A top-level reply is one with no parentReply and a non-null floor. It is stored
                // with parent id -1 and starts expanded.
                if (parentReply == null && reply.getFloor() != null) {
                    reply.setExpend(true);
                    reply.setParent_id(-1L);
                    // With order 1 the reply is inserted at index 0 and then sortReplies runs.
                    // With any other order it is simply appended at the end.
                    if (replyOrder.getOrders() == 1) {
                        replies.add(0, reply);
                        sortReplies();
                    } else {
                        replies.add(reply);
                    }
                    // The reply count is bumped only when topicBody is loaded. pendingReplyCount
                    // tracks how many local posts have not yet come back from a reload.
                    if (topicBody != null) {
                        topicBody.setReply_count(topicBody.getReply_count() + 1);
                        pendingReplyCount += 1;
                    }
                    EventBus.getDefault().post(new ReplyPostedEvent());
                    // lastReplyCount holds the list position to scroll to. It is lastTopIndex in
                    // order 1, or the last index otherwise; for example, 5 replies give index 4.
                    if (replyOrder.getOrders() == 1) {
                        lastReplyCount = lastTopIndex;
                    } else {
                        lastReplyCount = replies.size() - 1;
                    }
                } else if (parentReply != null) {
                    parentReply.setExpend(true);
                    parentReply.getTop();

                    List<TopicReply> targetReplies = new ArrayList<>();
                    targetReplies.addAll(filteredReplies);
                    targetReplies.addAll(replies);
                    attachReplyToParent(reply, targetReplies);
                }
            } else {
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                // Attachments are replaced only when the edited reply returns a non-empty list. An
                // empty or null list keeps the old attachments.
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }
                editingReply = null;
            }
            // parentReply is cleared only after attachReplyToParent has used it, because that
            // method reads it directly.
            parentReply = null;

            updateReplyList();
            refreshUiByType(1);
            if (!shouldShowReplyByClass()) {
                // The share-open event is posted 100 ms later, after the list update has been
                // queued.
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
        // While class screencasting is in status 1, a discussion topic also notifies bodyHandler.
        if (isTopicDiscuss() && screenStatus == 1) {
            bodyHandler.sendMessage();
        }
        TopicManager.getInstance().notifyTopicHandled(topic);
        loadDrafts();
    }


    /**
     * Adds a reply under its parent. parentReply must be non-null. Replies are only one level
     * deep: when the parent is itself nested, the reply is added to the top-level reply that
     * contains it.
     */
    public final void attachReplyToParent(TopicReply reply, List<TopicReply> replies) {
        for (TopicReply child : replies) {
            List<TopicReply> childChildList = child.getSecond_data();
            // The parent may be the top-level reply itself or one of its nested replies
            TopicReply target = child;
            if (child.getId() != parentReply.getId() && childChildList != null) {
                for (TopicReply childChild : childChildList) {
                    if (childChild.getId() == parentReply.getId()) {
                        child.setExpend(true);
                        target = childChild;
                        break;
                    }
                }
            }
            // The replyTo marker is set only when the target is a nested reply, so the UI can show
            // who was answered. Replies to a top-level reply carry no replyTo.
            if ((target.getId() == parentReply.getId())) {
                if (!target.equals(child)) {
                    TopicReply parentTopic = new TopicReply();
                    parentTopic.setReplyToUid(parentReply.getCreater_id());
                    parentTopic.setReplyToName(parentReply.getCreater_name());
                    parentTopic.setReplyToPuid(parentReply.getCreaterPuid());
                    reply.setReplyTo(parentTopic);
                }

                // second_data is created on demand. Only the first matching top-level reply
                // receives the new reply.
                if (child.getSecond_data() == null) {
                    child.setSecond_data(new ArrayList<>());
                }
                child.getSecond_data().add(reply);
                break;
            }
        }
    }

    /**
     * status_join 0 shows the join badge and 1 hides it. Any other value leaves the badge as it
     * is.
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

    /**
     * The action view is disabled when the operation starts. When the result arrives, a toast is
     * shown only if the fragment is still attached.
     */
    public final void shareResource(Resource resource) {
        ResourceActions.deleteResource(getActivity(), resource, new ResourceActions.CopyCallback() {
            @Override
            public void onResult(Result result) {
                if (!isAdded()) {
                    return;
                }
                CxToast.makeText(getActivity(), result.getMessage()).show();
                hideLoading(TopicBodyFragmentNew.this);
            }

            @Override
            public void onStart() {
                actionViewOf(TopicBodyFragmentNew.this).setEnabled(false);
            }
        });
    }

    /**
     * AttDomHelper is created lazily on first use and then reused for later scripts.
     */
    public final void evaluateScript(String script, ValueCallback<String> callback) {
        if (attDomHelper == null) {
            attDomHelper = new AttDomHelper(getContext(), webView);
        }
        attDomHelper.checkAuthorityThen(script, callback);
    }

    /**
     * A discuss group needs deptId 10000 and a topicBody uuid containing "_topicDiscuss". A null
     * group returns false.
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
     * Pinned replies (top == 1) are looked up in filteredReplies and all others in replies. The
     * search covers each top-level reply and its second_data, removes the first id match, and
     * refreshes the views. If nothing matches, nothing changes.
     */
    public final void removeReply(TopicReply reply) {
        if (reply.getTop() == 1) {
            for (int i = 0; i < filteredReplies.size(); i++) {
                TopicReply topicReply = filteredReplies.get(i);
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
        // Taps within 500 ms of lastClickTime are ignored, and so are taps while the list is
        // refreshing.
        if (System.currentTimeMillis()-lastClickTime<500){
            return;
        }
        if (refreshLayout.getState()== RefreshState.Refreshing){
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // y is in web-content units, so it is first scaled to screen pixels. Then the
                // view's on-screen top is added and 40 dp is subtracted. For example, y=100 at
                // scale 2 with the view top at 300 and 40 dp = 120 px gives 200+300-120 = 380.
                // Negative results are clamped to 0.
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

                // A cached live status is copied onto the chat-course attachment before the popup
                // is shown, so the popup reflects the current live state.
                LiveStatus liveStatus = getLiveStatus(attachment);
                if (liveStatus != null) {
                    AttChatCourse course = attachment.getAtt_chat_course();
                    if (course != null) {
                        course.setLiveStatus(liveStatus);
                    }
                }

                // The activity may have finished while the runnable was queued, so the popup is
                // skipped in that case.
                if (activityOf(TopicBodyFragmentNew.this).isFinishing()) {
                    return;
                }
                setReplyPopup(TopicBodyFragmentNew.this, AttachmentShareHelper.showAttachmentPopupAt(
                        getNoteWebView(TopicBodyFragmentNew.this),
                        attachment,
                        toPosY,
                        activityOf(TopicBodyFragmentNew.this),
                        canReport()));
            }
        });
    }

    /**
     * Builds the NoteHeadInfo shown by the web page and returns it as JSON. topicBody and topic
     * must be non-null. In the has* flags, 0 and 1 are opposite states; for example, hasEdit is 0
     * for the topic's creator and for page type 20.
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
        headInfo.setCreateTime(formatCreateTime(topicBody.getCreate_time()));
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
        // hasReader is 1 only on page types 18 and 19.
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
            // && binds tighter than ||, so delete is granted by the operation permission, by
            // allowDelete, or by being the creator. When userAuth is null, hasDelete is left
            // unset.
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
        applyHeadInfo(headInfo);
        String json = new com.google.gson.d_2().f().e().D(headInfo);
        // On normal pages only BBS-sourced topics lose readCount and replyCount. Every other case
        // removes replyCount only. If parsing fails, the unmodified JSON is returned.
        if (pageType != 18 && pageType != 19 && !shouldShowReplyByClass() && !TopicManager.isReplyCountHidden(topic)) {
            if (isBbsSource() && !TextUtils.isEmpty(json)) {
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
}
