package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.persistence.ActiveRepository;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NetWorkChangeReceiver;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.RewardUserInfo;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.group.ui.HeaderViewAdapter;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看讨论回复列表
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment2 implements BackPressHandler,
        BaseReplyEditorFragment.ReplyCompletedListener {
    public Activity activity;
    public LoaderManager loaderManager;
    public Handler handler;
    public Bundle arguments;

    public static final int REQUEST_CODE_ADMIN = 65448;
    public static final int DEFAULT_PAGE_SIZE = 6;
    public static final int DEFAULT_ORDER_TYPE = 4;


    public InputMethodManager imm;
    public View headerView;
    public AppCompatTextView tvTitle;
    public TopicListView listView;
    public ViewTopicReplyListFooter footerView;
    public ReplySearchHelper replyAdapter;

    public int groupStatus;// 群组状态

    public List<TopicReply> replies = new ArrayList<TopicReply>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public ArrayList<Topic> changeTopic = new ArrayList<>();
    public boolean isFoldersSorted = false;
    public RewardUserInfo rewardUserInfo = new RewardUserInfo();

    public TopicReply parentReply;
    public String keyword;
    public Topic topic;
    public Group group;
    public TopicBody topicBody;
    public TopicFolder topicFolder;

    public boolean isJoined;//是否加入
    public boolean isLoaded;
    public boolean hasMore;


    public int replyCount;

    public List<TopicReply> topReplies = new ArrayList<>();

    public LayoutInflater layoutInflater;
    public TopicReplyCacheDao dao;
    public TopicReplyOrder replyOrder;
    public TopicReply editingReply;// 被编辑回复
    public int fromType;
    public long lastReplyId;
    public boolean isCollapsed;
    public int page;
    public LiveStatusManager2 attachmentHelper;
    public TopicUpdateCallback liveListener = new TopicUpdateCallback();
    public boolean isGroupAdmin = false;
    // 是否能刷新群主题列表
    public boolean canRefresh = false;
    public boolean hasScrolledToReply;

    public String activeId = "";
    public ViewTopicBody topicBodyView;
    public HeaderViewAdapter replyAdapter2;
    public NetWorkChangeReceiver networkReceiver;
    public TopicReplyEditorFragment replyEditorFragment;

    public RefreshHandler replyHandler = new RefreshHandler();
    public String lastValue = "";

    @Override
    public void setLoadingVisibility(int visible) {
        ViewHelper.setVisibility(replyLoadingView, visible);
    }

    public TopicDetailViewModel detailViewModel;
    public View replyLoadingView;
    public CourseGroupClassItem classItem;

    public final View createNotJoinHeader() {
        View headView = LayoutInflater.from(activity).inflate(R.layout.layout_topicbody_notjoin_head, null);
        GroupAvatar gravatar = (GroupAvatar) headView.findViewById(R.id.gaHeader);
        gravatar.setShape(4);
        TextView tvGroupName = (TextView) headView.findViewById(R.id.tvGroupName);
        TextView tvJoinGroup = (TextView) headView.findViewById(R.id.tvJoinGroup);
        TextView tvGroupMemeberCount = (TextView) headView.findViewById(R.id.tvGroupMemeberCount);
        TextView tvGroupTopicCount = (TextView) headView.findViewById(R.id.tvGroupTopicCount);
        // Only a user who has joined (status_join 1) gets the whole header clickable, and the join
        // button is hidden for them. The avatar and name open the topic list for every user.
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
        // Member counts above 100000 are hidden and not shown.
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
                requestJoin();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return headView;
    }


    public final void observeTopicDetail() {
        ActiveRepository.getInstance().getActiveInfo(activeId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // apiResponse is used without a null check, so an emission of null would throw
                // here. Errors are ignored, and only a successful result that has data gets
                // processed.
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null) {
                            handleReplyResult(apiResponse.data);
                        }
                    } else {
                        apiResponse.isError();
                    }
                }
            }
        });
    }

    public final void updateGroupTitle() {
        if (groupStatus == CommonConstants.FROM_GROUP
                || groupStatus == CommonConstants.FROM_GROUP_HOME
                || groupStatus == CommonConstants.FROM_COURSE) {
            if (group != null && !StringUtils3.isEmpty(group.getName())) {
                // The grey title colour is not applied when coming from the group home page.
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
        // Locating a reply only runs when replyCount is 3, a target id was given and replies have
        // loaded. hasScrolledToReply makes it run at most once per fragment.
        if (replyCount == 3
                && lastReplyId != 0
                && replies.size() > 0
                && !hasScrolledToReply) {

            hasScrolledToReply = true;
            final int position = findTargetReplyPosition();
            if (position >= 0) {
                // The position must also lie inside the adapter's count, or setSelection would go
                // past the end of the list.
                if (position < listView.getAdapter().getCount()) {
                    expandSecondReplies(position);
                    // There are two 200 ms delays in a row. The first lets the expanded
                    // second-level replies lay out before scrolling. The second runs deleteReply
                    // only after the selection has settled.
                    handler.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (!isAdded() || isDetached()) {
                                NBSRunnableInstrumentation.sufRunMethod(this);
                                return;
                            }
                            // The selection index adds the ListView header count and the adapter's
                            // header item count to the reply's position in the data.
                            listView.setSelection(position
                                    + listView.getHeaderViewsCount()
                                    + replyAdapter2.getHeaderItemCount());
                            new Handler().postDelayed(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    deleteReply(position);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        // Request 65281 turns off the select mode on replyAdapter and redraws the list, even when
        // resultCode is not RESULT_OK.
        if (requestCode == 65281) {
            if (replyAdapter != null) {
                replyAdapter.setSelectMode(false);
            }
            replyAdapter2.notifyDataSetChanged();
        } else if (requestCode == 65298) {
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
                EventBus.getDefault().post(new TopicItem(topic, true));
            }
        } else if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) return;

                // The reply came back from a new post, not an edit. If a reply with the same id is
                // already in the list, it is updated in place and the method returns early.
                // Because of that return, the attachment loading, counter bump and events below
                // never run for that reply.
                if (editingReply == null) {
                    //首先一个评论,如果已经在列表中了,而且不是编辑,那么直接修改
                    for (int i = 0; i < replies.size(); i++) {
                        TopicReply replyLocal = replies.get(i);
                        if (replyLocal.getId() == reply.getId()) {
                            replyLocal.setContent(reply.getContent());
                            // This second setContent call overwrites the content just set, so the
                            // item ends up holding the content tag.
                            replyLocal.setContent(reply.getContentTag());
                            //有当前 Id 的 这条 评论时 只做 替换 不再添加
                            return;
                        }
                    }
                }


                List<TopicReply> added = new ArrayList<>();
                added.add(reply);
                loadReplyAttachments(added);

                // fromType serves two purposes. It is the list index the view scrolls to after a
                // new top-level reply is inserted, and it is -1 when no scroll is wanted, for a
                // nested reply or one left unshown.
                if (editingReply == null) {
                    fromType = -1;
                    if (parentReply == null) {
                        // New top-level replies are only put into the local list while screen
                        // casting is not in status 1. While casting, the list is left unchanged
                        // and only the counters below change.
                        if (ClassCastScreenManager.getInstance().getStatus() != 1) {
                            // With orders 0, a reply is appended only when no further pages remain
                            // to load. Otherwise it would sit ahead of pages that are not loaded
                            // yet. With any other order, it goes to the head of the list at index
                            // 1.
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
                        // A nested reply goes into whichever list holds its parent: pinned parents
                        // (top == 1) live in topReplies, all others in replies.
                        if (parentReply.getTop() == 1) {
                            attachReplyToParent(reply, topReplies);
                        } else {
                            attachReplyToParent(reply, replies);
                        }
                    }

                    // Only top-level replies raise the reply counter on topicBody, topic and the
                    // header view. Nested replies leave it unchanged.
                    if (parentReply == null) {
                        if (topicBody != null) {
                            topicBody.setReply_count(topicBody.getReply_count() + 1);
                            topic.setReply_count(topicBody.getReply_count());
                            topicBodyView.setReplyCount(topicBody.getReply_count());
                        }
                    }

                    replyAdapter2.notifyDataSetChanged();
                    boolean isContentShort = isContentShort();
                    // The scroll is delayed 200 ms so the adapter can lay out the new row first.
                    // The target position is offset by the ListView headers plus the adapter's own
                    // header items, for example fromType 2 with 1 and 1 headers gives
                    // setSelection(4).
                    if (fromType != -1 && isContentShort) {
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                // The fragment may be detached during the delay. Touching listView
                                // then would act on a view that is gone.
                                if (!isAdded() || isDetached()) {
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                    return;
                                }
                                listView.setSelection(fromType
                                        + listView.getHeaderViewsCount()
                                        + replyAdapter2.getHeaderItemCount());
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 200);

                    }
                    parentReply = null;
                    // This check runs after insertion, so it is true only when the new reply did
                    // not enter replies, for example while casting or when more pages remain.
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
                EventBus.getDefault().post(new TopicItem(topic, true));
            } else {
                editingReply = null;
                parentReply = null;
            }
            // Every result with request code 65285 notifies TopicManager, whether it succeeded or
            // not.
            TopicManager.getInstance().notifyTopicHandled(topic);

        } else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
            replyAdapter2.notifyDataSetChanged();
            topicBodyView.hideFriendsButton();


        } else if (requestCode == 65447
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int position = bundle.getInt("isNeedFush");
                    Topic needFulsh = bundle.getParcelable("needFulsh");
                    ArrayList<TopicFolder> folders = bundle.getParcelableArrayList("folderList");
                    // The folder list is replaced only when its size changes. A result with the
                    // same number of folders but different contents keeps the old list.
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
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    boolean isDeleteTopicOnSearch = bundle.getBoolean("isDeleteTopicOnSearch");
                    boolean isUpdate = bundle.getBoolean("isUpdate");
                    // The admin screen passes the updated topic through TempObjectCache under
                    // "topic" and not through the Intent. The cast fails if something other than a
                    // Topic is stored there.
                    Object object = TempObjectCache.getInstance().getObject("topic");
                    Topic _topic = null;
                    if (object != null) {
                        _topic = (Topic) object;
                    }
                    // hasMore is set to true here, and the screen is closed because the topic has
                    // been deleted.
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
            stopCastIfActive();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
        this.handler = new Handler();
        this.arguments = getArguments();
        imm = (InputMethodManager) activity.getApplicationContext().getSystemService(activity.INPUT_METHOD_SERVICE);
        layoutInflater = LayoutInflater.from(activity);

        // The observer registered here is unregistered in onDetach, which keeps the two calls
        // paired over the attach lifecycle.
        GroupRefreshNotifier.getInstance().registerObserver(this.refreshObserver);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        this.attachmentHelper = new LiveStatusManager2(activity, liveListener);
        detailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
    }

    @Override
    public boolean onBackPressed() {
        if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
            return replyEditorFragment.onBackPressed();
        }
        // Returning true always consumes the back press, unless an open reply editor decides
        // instead.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicBodyFragment");
            return null;
        }

        // Guests are sent to login and the host activity is closed before any view is built.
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
        // initArguments must set topic. Without it the fragment shows a toast and backs out.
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
        // When a target reply id is given, the saved page value is used as the sort order.
        // Otherwise the sort order defaults to 1.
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

    @Override
    public void onDestroy() {
        // Before the fragment is destroyed, the cast screen is told to leave the current reply
        // detail (when one is selected) and to close the topic unit (value 0).
        if (this.topicBody != null) {
            int pos = getCurrentPosition();
            if (pos != -1) {
                // getCurrentPosition returns -1 when nothing is selected. Any other value is used
                // directly as an index into replyAdapter.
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
            // networkReceiver is unregistered only if it was created, because unregistering a
            // receiver that was never registered throws.
            activity.unregisterReceiver(networkReceiver);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        GroupRefreshNotifier.getInstance().unregisterObserver(this.refreshObserver);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // The EventBus registration is dropped on every pause.
        EventBus.getDefault().unregister(this);
        attachmentHelper.resume();
    }
}
