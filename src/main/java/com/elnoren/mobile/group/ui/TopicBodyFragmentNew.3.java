package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogWriter;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupViewCallback;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicChangeNotifier;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicTagsBodyInfo;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.htmleditor.IdentifiedBase;
import java.util.ArrayList;
import java.util.List;
import event.LiveEvent;
import chat.listener2.SearchPresenter;
import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TopicBodyFragmentNew extends BaseFragment2 implements BackPressHandler, SearchPresenter,
        EditorActionCallback, View.OnClickListener, LiveStatusCache.LiveStatusListener,
        BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static final int ORDER_ASC = 5;
    public static boolean isBackPressed;
    public static final int REQUEST_CODE_REPLY_EDIT = 65285;
    public static final int REQUEST_CODE_ACTION = 65281;
    public static final int LOADER_TOPIC_DETAIL = 65447;
    public static final int LOADER_REPLY_LIST = 65448;
    public static final int REQUEST_ATTACH_VIDEO = 886;
    public TopicReplyAdapterNew replyAdapter;
    public NoteDetailWebView webView;
    public TopicDetailViewModel detailViewModel;
    public EditorJsBridge htmlEditor;
    public String lastPlayingCid;
    public TopicRewardHeader rewardHeader;
    public Button actionButton2;
    public int pendingReplyCount;
    public boolean isLoadingMore;
    public int replyPage;
    public int pageIndex2;
    public int scrollOffset;
    public View loadingView;
    public Bundle arguments;
    public CourseGroupClassItem courseGroupClassItem;
    public boolean isCourseGroup;
    public long groupIdValue;
    public LoadMoreFooter loadMoreFooter;
    public int msgId;
    public ScreenCastController screenCastController;
    public String circleId;
    public String currentTopicId;
    public TopicFolder topicFolder;
    public TopicBody topicBody;
    public int createTopicType;
    public AttDomHelper attDomHelper;
    public int pageIndex3;
    public int pageSize;
    public TopicReply selectedReply;
    public int lastReplyCount;
    public SwipeRecyclerView recyclerView;
    public NoteDetailHeaderView headerView;
    public Group group;
    public Topic topic;
    public Activity activity11;
    public IaskInfo iaskInfo;
    public boolean hasLoaded = false;
    public Intent editIntent = new Intent();
    public List<Parcelable> parcelableList = new ArrayList<>();
    public List<TopicReply> replies = new ArrayList<>();
    public ArrayList<Topic> topicList = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public BodyHandler bodyHandler = new BodyHandler(null);
    public String activeId = "";
    public boolean isLoadingDone = false;
    public boolean isDataLoaded = false;
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The footer shows loading before the next page is requested.
            TopicBodyFragmentNew.getLoadMoreFooter(TopicBodyFragmentNew.this).showLoading();
            TopicBodyFragmentNew.loadMoreReplies(TopicBodyFragmentNew.this);
        }
    };
    public boolean hasReplyId = false;

    public final void applyCreateTypeTwo(Result data) {
        if (data.getStatus() == 1) {
            createTopicType = 2;
            EventBus.getDefault().post(new LiveEvent(createTopicType));
            refreshToolbarActions();
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    public final void postTopicCheckListEvents() {
        EventBus.getDefault().post(new RefreshEvent2(topic, "Topic_check_list"));
        EventBus.getDefault().post(new RefreshEvent2());
    }

    public final void showTopicBody() {
        EventBus.getDefault().post(new ShareTopicOpenEvent(topic, true));
        // The web view client is set up only once, before the first data load.
        if (!isDataLoaded) {
            setupWebViewClient(false);
        }
        // Load the preloaded page first; the UI is refreshed once it is ready
        if (!headerView.getPreloadWebView().isLoadFinished()) {
            headerView.getPreloadWebView().startLoad();
        } else {
            isDataLoaded = true;
            refreshTopicUi();
        }
    }

    @Override
    public void onReplyCompleted() {}

    public final void applyCreateTypeOne(Result data) {
        if (data.getStatus() == 1) {
            createTopicType = 1;
            EventBus.getDefault().post(new LiveEvent(createTopicType));
            refreshToolbarActions();
        } else {
            CxToast.makeText(getContext(), data.getMessage()).show();
        }
    }

    public final void updateScreenCastState() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        int castState = manager.getCastState();
        // Cast state 1 shows the controller and binds the current topic to the cast session; any
        // other state hides it.
        if (castState == 1) {
            screenCastController.setVisibility(0);
            TopicBody body = topicBody;
            if (body != null) {
                manager.setCastTopic(body.getUuid(), topicBody.getId(), 1);
                setupScreenCast(topicBody.getUuid(), topicBody.getId());
            }
            KeyboardUtils.observeKeyboard(getActivity(), keyboardListener);
        } else {
            screenCastController.setVisibility(8);
        }
        // The body handler only starts for discussion topics while casting is active.
        if (isTopicDiscuss() && castState == 1) {
            bodyHandler.beginRunning();
        }
    }

    public final void openNoteBookSelector(String noteContent) {
        Intent intent = new Intent(activity11, NoteBookSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSave", true);
        // A deep copy is edited so the note content does not change the shown topic; no selector
        // is opened when no attachment can be built from it.
        Topic copy = (Topic) ObjectSerializer.deepCopy(topic);
        copy.setContent(noteContent);
        Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(copy);
        if (attachment == null) {
            return;
        }
        // The topic is passed through a holder id rather than the intent, and the holder is
        // cleared automatically with the activity lifecycle.
        bundle.putString("_data_holder_id_sel_person",
                DataHolder.create((LifecycleOwner) activity11, Topic.class).setValue(copy).setAutoClear(true).getHolderId());
        bundle.putParcelable("attachment", attachment);
        bundle.putInt(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_TYPE_TOPIC);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65289);
    }

    public final int getReplyCount() {
        TopicReplyAdapterNew tran = replyAdapter;
        // -1 means the adapter has not been created yet, as opposed to zero replies.
        return tran == null ? -1 : tran.getReplyCount();
    }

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
                // Nothing is scheduled when the editor has no selected text.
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

    public final void shareTopicText() {
        String head = buildNoteHeadJson(topicBody, "");
        // The editor is only updated when a note head could be built.
        if (!StringUtils3.isEmpty(head)) {
            htmlEditor.setNoteHtml2(head);
        }
    }

    @Override
    public void onVideoProgress(int time, String cid, String attachmentStr) {}

    public final void setupTopicDetailView(View topicDetailView) {
        EventBus.getDefault().register(this);
        initView(topicDetailView);
    }

    public void openChatWithUser(String userId, String puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, userId);
        ChatCourseInfo parcelable = (ChatCourseInfo) getArguments().getParcelable("clazzData");
        if (parcelable != null) {
            intent.putExtra(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_CLASS);
            intent.putExtra("clazzData", parcelable);
        }
        startActivityForResult(intent, 65281);
    }

    public final void refreshTopicUi() {
        // Without a body there is nothing to copy into the topic; a warning is logged and all
        // follow-up loading is skipped.
        TopicBody body = topicBody;
        if (body == null) {
            LogWriter.getInstance().getLogger()
                    .w("TopicBodyFragmentNew", "updataTopicUiByTopicData mTopicBody isEmpty");
            return;
        }
        copyBodyToTopic(body, topic);
        updateScreenCastState();
        pendingReplyCount = TopicManager.getReplyCount(topic);
        int fromType = pageIndex3;
        // Entry types 18 and 19 and bbs sources skip the discussion, toolbar and reply loading
        // below, so the loading view is hidden here instead.
        if (fromType == 18 || fromType == 19 || isBbsSource()) {
            loadingView.setVisibility(8);
        }
        // On first open the follow-up loads wait for the body callback and then run on the main
        // handler; after a back press the body is already there, so they run directly.
        if (!isBackPressed) {
            // Wait until the body has been loaded before filling in the rest
            ensureBodyLoaded(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    TopicBodyFragmentNew.getMainHandler(TopicBodyFragmentNew.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // The entry type is checked again inside the callback because it is
                            // read at run time, after the body load has finished.
                            if (TopicBodyFragmentNew.pageIndexOf(TopicBodyFragmentNew.this) != 18
                                    && TopicBodyFragmentNew.pageIndexOf(TopicBodyFragmentNew.this) != 19
                                    && !TopicBodyFragmentNew.isBbsSourceOf(TopicBodyFragmentNew.this)) {
                                TopicBodyFragmentNew.loadDiscussionDetailOf(TopicBodyFragmentNew.this);
                                TopicBodyFragmentNew.refreshToolbarActionsOf(TopicBodyFragmentNew.this);
                                TopicBodyFragmentNew.loadTopicRepliesOf(TopicBodyFragmentNew.this);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            });
        } else {
            int currentFromType = pageIndex3;
            if (currentFromType != 18 && currentFromType != 19 && !isBbsSource()) {
                loadDiscussionDetail();
                refreshToolbarActions();
                loadTopicReplies();
            }
        }
    }

    @Override
    public void onSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchTopics(keyword);
        }
    }

    public final void setupReplyAdapter() {
        setReplyAdapterListener(replyAdapter = new TopicReplyAdapterNew(parcelableList));
        replyAdapter.setFrom(pageIndex3);
        replyAdapter.setTopicClazzInfo(lastPlayingCid);
        replyAdapter.setIaskInfo(iaskInfo);
        replyAdapter.setGroup(group);
        replyAdapter.setReplyListCallback(new GroupViewCallback() {
            @Override
            public void onRefresh() {
                // Entry type 14 keeps its current reply page on refresh; all others restart from
                // page 0.
                if (TopicBodyFragmentNew.pageIndexOf(TopicBodyFragmentNew.this) != 14) {
                    TopicBodyFragmentNew.setReplyPage(TopicBodyFragmentNew.this, 0);
                }
                TopicBodyFragmentNew.reloadReplyListOf(TopicBodyFragmentNew.this);
                TopicBodyFragmentNew.getReplyAdapter(TopicBodyFragmentNew.this).setEmptyViewVisibility(8);
            }

            @Override
            public void onFooterClick() {
                TopicBodyFragmentNew.handleFooterClick(TopicBodyFragmentNew.this);
            }

            @Override
            public void onHeaderClick() {}

            @Override
            public void onOrderChanged(int order) {
                // Order changes are ignored once the fragment is detached, to avoid loading into a
                // dead view.
                if (TopicBodyFragmentNew.this.isAdded()) {
                    if (TopicBodyFragmentNew.needsBodyReloadOf(TopicBodyFragmentNew.this)) {
                        TopicBodyFragmentNew.reloadBodyOf(TopicBodyFragmentNew.this);
                    } else {
                        TopicBodyFragmentNew.reloadRepliesOf(TopicBodyFragmentNew.this);
                    }
                }
            }
        });
    }

    public final void openWordCloudWeb() {
        TopicBody body = topicBody;
        if (body == null) {
            LogWriter.getInstance().getLogger().w("TopicBodyFragmentNew", "openWordCloudWeb mTopicBody isEmpty");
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
     * Only non-null tags are copied, and the topic's labels are replaced only when at least one
     * tag was copied, so an empty body list keeps the old labels.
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

    public final void layoutAttachmentViews(List<AttDomView> attDomViewList) {
        // Attachment views and the page's video list are cleared before re-adding, so repeated
        // layout passes do not duplicate views.
        ViewGroup group = webView;
        if (group != null) {
            group.removeAllViews();
            attDomHelper.getPageState().clear();
            for (AttDomView view : attDomViewList) {
                if (view.getAttachmentView() instanceof AttVideoDomView) {
                    ((AttVideoDomView) view.getAttachmentView()).setVideoListener(attVideoListener);
                    attDomHelper.getPageState().addVideoView(view);
                }
                AttDOMRect domBounds = view.getAttachmentDom().getDomBounds();
                view.setOnAttLongClickListener(attDomListener);
                // Each view is placed at the absolute DOM position from the page, with x and y
                // truncated to whole pixels.
                webView.addView(view,
                        new AbsoluteLayout.LayoutParams(domBounds.getWidth(), domBounds.getHeight(),
                        (int) domBounds.getX(), (int) domBounds.getY()));
            }
            adjustHeaderOffset();
        }
    }

    public final void resetLoadState() {
        // Both the instance flag and the shared static back-press flag are reset before reloading,
        // so the next refresh waits for the body again.
        isLoadingDone = false;
        isBackPressed = false;
        reloadTopicData();
    }

    public final void praiseOrCancelPraise() {
        TopicBody body = topicBody;
        if (body == null) {
            LogWriter.getInstance().getLogger().w("TopicBodyFragmentNew", "praiseOrCanclePraise mTopicBody isEmpty");
            return;
        }
        // isPraise 0 means not yet praised, so the call praises; any other value cancels. Both
        // observers refresh the view only on result 1 and otherwise show the server message.
        if (body.getIsPraise() == 0) {
            detailViewModel.praiseTopic(topic.getUuid()).observe(this, new Observer<TData<PraiseResult>>() {
                @Override
                public void onChanged(@Nullable TData<PraiseResult> praiseResultTData) {
                    if (praiseResultTData.getResult() == 1) {
                        TopicBodyFragmentNew.updatePraiseViewOf(TopicBodyFragmentNew.this);
                    } else {
                        CxToast.makeText(TopicBodyFragmentNew.activityOf(TopicBodyFragmentNew.this),
                                praiseResultTData.getErrorMsg()).show();
                    }
                }
            });
        } else {
            detailViewModel.cancelPraiseTopic(topic.getUuid()).observe(this, new Observer<TData<PraiseResult>>() {
                @Override
                public void onChanged(@Nullable TData<PraiseResult> praiseResultTData) {
                    if (praiseResultTData.getResult() == 1) {
                        TopicBodyFragmentNew.updatePraiseViewOf(TopicBodyFragmentNew.this);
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
        // Reporting is offered only when the current account is not the topic's creator.
        return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid());
    }

    @Override
    public void onIdSelected(String id) {}

    public final void setupLoadMoreFooter() {
        LoadMoreFooter footer = loadMoreFooter = new LoadMoreFooter(activity11);
        recyclerView.b(footer);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.getFootView().setBackgroundColor(Color.parseColor("#fafafa"));
        // The footer starts hidden and is shown only when more replies are being loaded.
        loadMoreFooter.hideFootView();
    }

    public final void readArguments() {
        group = (Group) arguments.getParcelable("groupInfo");
        Object cached = TempObjectCache.getInstance().getObject("topic");
        // The cached topic is consumed once: it is removed right after reading so a later fragment
        // does not pick up a stale topic.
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
        // Two argument keys are accepted for the class item; the first one present wins.
        if ((courseGroupClassItem = (CourseGroupClassItem) arguments.getParcelable("courseGroupClassItem")) == null) {
            courseGroupClassItem = (CourseGroupClassItem) arguments.getParcelable("courseGroupClassInfo");
        }
        scrollOffset = arguments.getInt(CommonConstants.KEY_FROM_TYPE);
        isCourseGroup = arguments.getBoolean("showFrom", false);
        int fromType = pageIndex3;
        // Only these entry types carry a target reply id and message id; hasReplyId stays false
        // for all others.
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
        // For these entry types the topic and group are rebuilt from loose arguments: values from
        // an existing group or topic win over the argument values, then fresh Group and Topic
        // objects replace the old ones, so only id, uuid, tags and group fields survive.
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
                // Without a passed group the ban sign is unknown and defaults to 0 until the
                // fetched group arrives.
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
            UserAuth auth = new UserAuth();
            auth.setGroupAuth(new GroupAuth());
            auth.setOperationAuth(new OperationAuth());
            topic.setUserAuth(auth);
            isLoadingMore = arguments.getBoolean("replyMode", false);
        }
        if (topic == null) {
            CxToast.makeText(activity11, "\u83b7\u53d6\u8bdd\u9898\u6b63\u6587\u5931\u8d25").show();
            // A null topic means neither the cache nor the group-entry branch supplied one; a
            // toast is shown and the screen is closed, so later code in this fragment assumes
            // topic is non-null.
            activity11.onBackPressed();
        }
    }

    public final void praiseOrCancelView() {
        TopicBody body = topicBody;
        if (body == null) {
            LogWriter.getInstance().getLogger().w("TopicBodyFragmentNew", "praiseOrCancleView mTopicBody isEmpty");
            return;
        }
        // The praise state is flipped locally first and the server request is sent afterwards, so
        // the view updates without waiting; the request result is not checked here.
        if (body.getIsPraise() == 0) {
            topicBody.setIsPraise(1);
            TopicBody current = topicBody;
            current.setPraise_count(current.getPraise_count() + 1);
            PraiseUser user = new PraiseUser();
            // Integer.parseInt throws if the account uid is not a plain decimal int.
            user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            user.setUname(AccountManager.getInstance().getAccount().getName());
            List<PraiseUser> praise_users = topicBody.getPraise_users();
            if (praise_users == null) {
                praise_users = new ArrayList<>();
                topicBody.setPraise_users(praise_users);
            }
            // The current user is inserted at the front so the newest praise shows first.
            praise_users.add(0, user);
            updatePraiseState(1);
            GroupManager.getInstance(activity11).praiseTopic(topicBody.getId());
        } else {
            topicBody.setIsPraise(0);
            // The count is never decremented below zero, and the user list is only trimmed when
            // the count was positive.
            if (topicBody.getPraise_count() > 0) {
                TopicBody current = topicBody;
                current.setPraise_count(current.getPraise_count() - 1);
                List praise_users = topicBody.getPraise_users();
                if (praise_users != null) {
                    for (int index = 0; index < praise_users.size(); index++) {
                        // Uids are compared as strings because the praise list holds numeric uids
                        // while the account uid is a string; only the first match is removed.
                        if (("" + ((PraiseUser) praise_users.get(index)).getUid())
                                .equals(AccountManager.getInstance().getAccount().getUid())) {
                            praise_users.remove(index);
                            break;
                        }
                    }
                }
            }
            updatePraiseState(0);
            GroupManager.getInstance(activity11).cancelPraiseTopic(topicBody.getId());
        }
        // The reply header is hidden only when there are neither praise users nor replies, so it
        // stays visible while either list has content.
        if (topicBody.getPraise_users() == null || topicBody.getPraise_users().isEmpty()) {
            List<TopicReply> replyList = replies;
            if (replyList == null || replyList.isEmpty()) {
                replyAdapter.setReplyHeaderVisibility(8);
            }
        }
        updateReplyViews();
        TopicRewardHeader header = rewardHeader;
        if (header != null) {
            header.setTopicBody(topicBody);
        }
        // After the local change the topic is pushed to the change notifier, the shared praise
        // cache and the event bus so other screens show the same praise state.
        refreshReplyAdapter();
        TopicChangeNotifier.getInstance().notifyTopicChanged(topic, NotifyFrom.TOPICBODY);
        TopicManager.getInstance().syncPraiseState(topicBody.getUuid(), topicBody.getIsPraise(), "");
        EventBus.getDefault().post(new ShareTopicOpenEvent(topic, false));
    }

    public final void openValidateFriend(String uid, boolean remove) {
        ValidateFriendActivity.start(activity11, 65446, uid, remove);
    }
}
