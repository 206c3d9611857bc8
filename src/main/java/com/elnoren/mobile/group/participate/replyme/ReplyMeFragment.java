/*
 * Shows the replies a user has received in one group as a pull-to-refresh list, pages through them
 * with a server cursor, and opens the matching detail screen when an entry is tapped.
 * onViewCreated finds the views, builds the adapter and footer, binds the listeners and starts the
 * first loadReplies. Later pages are fetched when the footer starts loading at the bottom of the
 * list. A pull to refresh goes through refreshList, which resets the cursor. loadReplies turns
 * each TopicReplyMe from the view model into a ReplyMe in the shared replyList that the adapter
 * draws. Taps go through loginThenOpen to openItem, and a detail screen that reports a deletion
 * makes removeReply drop the entry locally and on the server.
 */
package com.elnoren.mobile.group.participate.replyme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.net2.Resource2;
import app.sso.HttpHelper;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.ReplyMeAdapter;
import com.elnoren.mobile.group.SubjectReplyMe;
import com.elnoren.mobile.group.Topic4ReplyMe;
import com.elnoren.mobile.group.WebComment;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.group.viewmodel.TopicReleasedModel;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * TopicReplyMe Fragment
 */
@NBSInstrumented
public class ReplyMeFragment extends BaseFragment {

    public static final int REQUEST_CIRCLE_TOPIC = 17;  //进入圈子主题详情
    /**
     * Request code used by openSubjectTopic and openGroupTopic; onActivityResult accepts it as
     * well as REQUEST_CIRCLE_TOPIC.
     */
    public static final int REQUEST_TOPIC_BODY = 20;

    public NBSTraceUnit traceUnit;

    /**
     * Set in onAttach and used for the adapter, the footer and most intents, so those steps rely
     * on the fragment being attached first.
     */
    public Context context;
    /**
     * Created in onCreate with this fragment as the ViewModel owner, so it is kept across
     * configuration changes; loadReplies asks it for each page.
     */
    public TopicReleasedModel model;

    /**
     * Read from the "group" argument; its bbsid selects which group's replies every loadReplies
     * request fetches.
     */
    public Group group;
    public PullToRefreshListView listView;
    public View reloadView;
    public RelativeLayout noListTip;
    public TextView noDataText;
    public ImageView noDataIcon;
    public View loadingView;
    public TextView loadingText;

    public ReplyMeAdapter adapter;
    /**
     * Read from the "searchContent" argument and handed to the adapter as the search keyword.
     */
    public String searchContent;
    public ViewTopicListFooter footer;

    /**
     * Still 0 in this class, so in openItem any entry with a positive insert time counts as newer
     * and is marked read.
     */
    public long lastReadTime = 0;//群组消息最后一次读取的时间 用于标记消息读取状态
    /**
     * Set by refreshList. When true, the next successful response clears replyList before
     * appending. It is reset after every successful response and again when the list view's
     * refresh spinner is stopped.
     */
    public boolean isRefreshing;
    /**
     * Set to 0 by refreshList and for a first page, and to 5 when the server reports any other
     * page.
     */
    public int pageState = 0;
    /**
     * Cursor returned by the server and sent back with the next request. 0 means start from the
     * newest data, and refreshList(true) resets it to 0.
     */
    public long lastValue = 0;
    /**
     * The adapter is built on this same instance, so the list is changed in place and followed by
     * notifyDataSetChanged; replacing the reference would detach it from the adapter.
     */
    public ArrayList<ReplyMe> replyList = new ArrayList<>();

    /**
     * Last page number reported by the server; loadReplies compares it with 1 to pick the footer
     * state.
     */
    public int page = 0;
    public boolean hasLoaded = false;
    public Handler handler = new Handler();

    /**
     * The bundle becomes the fragment arguments; onCreate reads the "group" parcelable and the
     * "searchContent" string from it.
     */
    public static ReplyMeFragment newInstance(Bundle bundle) {
        ReplyMeFragment fragment = new ReplyMeFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments, group and searchContent stay null.
        if (getArguments() != null) {
            group = getArguments().getParcelable("group");
            searchContent = getArguments().getString("searchContent");
        }
        model = new ViewModelProvider(this).get(TopicReleasedModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.participate.replyme.ReplyMeFragment" , container);

        // Inflated without attaching to the container; initView looks up the child views later
        // from onViewCreated.
        View view = inflater.inflate(R.layout.fragment_reply_me_i_list, container, false);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.participate.replyme.ReplyMeFragment");
        return view;
    }

    /**
     * Needs initView to have run, because listView must already be found. The footer is added
     * after the adapter is set.
     */
    public final void initAdapter() {
        adapter = new ReplyMeAdapter(context, replyList);
        adapter.setShowUnReadTag(true);
        adapter.setReadStateTime(lastReadTime);
        adapter.setSearchKeyword(searchContent);
        listView.setAdapter(adapter);
        footer = new ViewTopicListFooter(context);
        footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
    }

    /**
     * Needs initAdapter first, because footer and adapter are dereferenced here.
     */
    public final void bindListeners() {
        reloadView.setOnClickListener(new ReloadClickListener());
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        footer.setTopicListFooterListener(footerListener);
        adapter.setListener(replyListener);
    }

    /**
     * openItem runs inside the LoginAction handed to loginIfNeeded, so when and whether it runs is
     * left to AccountManager.
     */
    public final void loginThenOpen(final ReplyMe item) {
        AccountManager.getInstance().loginIfNeeded(ReplyMeFragment.this, new LoginAction() {

            @Override
            public void run() {
                openItem(item);
            }
        });
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // When load-more is off, the footer is updated on every scroll according to whether the
        // list overflows the screen. For example, 20 rows with 8 visible gives updateFooter(false,
        // true), and 5 rows all visible gives updateFooter(false, false).
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!footer.isLoadMoreEnabled()) {
                if (totalItemCount > visibleItemCount) {  //说明有滚动条
                    footer.updateFooter(false, true);
                } else {
                    footer.updateFooter(false, false);
                }

            }

        }

        // getCount includes the footer row, so this fires only when the footer itself is the last
        // visible row.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1) {//如果滑动到列表底部
                /**
                 * 如果上拉加载边界状态为可以加载，则加载
                 */
                if (footer.getState() == 0
                        && footer.isLoadMoreEnabled()) {
                    footer.startLoading();
                }
            }
        }
    };

    /**
     * Fetches the next page with the current lastValue, so paging continues from the cursor of the
     * previous response.
     */
    public ViewTopicListFooter.TopicFooterListener footerListener = new ViewTopicListFooter.TopicFooterListener() {

        @Override
        public void onLoadMore() {
            loadReplies();

        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // A rapid repeat tap is dropped, and each early return still closes the
            // instrumentation entry.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // A footer added with addFooterView(view) has null data, so tapping the footer row
            // yields null and is ignored below.
            ReplyMe item = (ReplyMe) parent.getItemAtPosition(position);
            if (item == null) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            loginThenOpen(item);

            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Callbacks raised from inside adapter rows. A replyType of 5 opens its URL directly without
     * the login step; every other type goes through loginThenOpen.
     */
    public ReplyMeAdapter.OnReplyMeActionListener replyListener = new ReplyMeAdapter.OnReplyMeActionListener() {
        @Override
        public void onItemClick(ReplyMe replyMe) {
            if (replyMe == null) {
                return;
            }
            if(replyMe.getReplyType() == 5){
                openSpecialUrl(replyMe);
            }else{
                loginThenOpen(replyMe);
            }
        }

        @Override
        public void onPuidClick(int puid) {
            openUserByPuid(puid);
        }

        @Override
        public void onUidClick(int uid) {
            openUserByUid(uid);
        }

        @Override
        public void onCircleClick(ReplyMe item) {
            // Types 1 and 4 both open the group by circle id and name, type 2 opens the notebook's
            // shared note list, and type 3 opens the notice list; any other type does nothing.
            int replyType = item.getReplyType();
            if(replyType == 1){// 圈子
                GroupUtils.openGroupById(getContext(), item.getCircle().getcId() + "", null,item.getCircle().getcName());
            }else if(replyType == 2){//笔记
                Intent intent = new Intent(context, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", item.getNotebook().getCid());
                intent.putExtra("noteBookName", item.getNotebook().getName());
                context.startActivity(intent);
            }else if(replyType == 3){// 公告
                Intent intent = new Intent(context,NoticeListActivity.class);
                context.startActivity(intent);
            } else if(replyType == 4){
                GroupUtils.openGroupById(context,item.getCircle().getcId() + "",null,item.getCircle().getcName());
            }

        }
    };

    /**
     * Hides the reload prompt that loadReplies shows after a failed response, then asks the list
     * view to start a refresh.
     */
    @NBSInstrumented
    public final class ReloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                listView.triggerRefresh();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * An empty id is ignored. The HTTP call runs on a new thread because Android forbids network
     * access on the main thread. The response text is not read, and an exception is only printed,
     * while the caller has already removed the entry locally.
     */
    public final void deleteReplyOnServer(final String replyId) {
        if (StringUtils3.isEmpty(replyId)) {
            return;
        }

        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The URL is built from the signed-in account's puid and the given id.
                String deleteUrl = ApiUrls.deleteMessageNewsUrl(AccountManager.getInstance().getAccount().getPuid(), replyId);
                try {
                    HttpHelper.getText(deleteUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * 加载数据
     */
    public final void loadReplies() {
        // The fragment is the lifecycle owner, so emissions stop once it is destroyed. Each call
        // observes a new result for the current lastValue.
        model.loadRepliedTopics(AccountManager.getInstance().getAccount().getPuid(), group.getBbsid(), lastValue).observe(this, new Observer<Resource2<TData<TopicListReplyMe>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<TopicListReplyMe>> response) {
                // Runs for every emission, including the loading one, before the loading state
                // returns early.
                footer.reset();  //刷新 footer 状态
                if(response.isLoading()){
                    return;
                }

                // A result of 1 is the success path; anything else shows the reload prompt and a
                // toast.
                if (response.data.getResult() == 1) {
                    LogFacade.createWriter().d("ReplyMeFragment",response.data.getData().getList().toString());
                    page = response.data.getData().getLastPage();   //当前页
                    lastValue = response.data.getData().getLastValue();  //下一页可用这个值去查询
                    List<TopicReplyMe> list = response.data.getData().getList();
                    // A returned cursor of 0, or a pending refresh, clears the list before the new
                    // items are added.
                    if (lastValue == 0 || isRefreshing) {
                        replyList.clear();
                    }
                    isRefreshing = false;

                    // Each item must carry circle and topic objects, because their fields are
                    // copied without null checks into a new Circle and Topic4ReplyMe.
                    if (list != null && !list.isEmpty()) {

                        for (int i = 0; i < list.size(); i++) {
                            TopicReplyMe topic = list.get(i);
                            ReplyMe replyMe =  new ReplyMe();
                            replyMe.setCreate_time(topic.getCreate_time());
                            replyMe.setLogo(topic.getLogo());
                            replyMe.setReplyId(topic.getReplyId());
                            replyMe.setReplyCon(topic.getReplyCon());
                            replyMe.setReplyName(topic.getReplyName());
                            replyMe.setReplyPuid(topic.getReplyUid());
                            replyMe.setImg_data(topic.getImg_data());

                            Circle circle = new Circle();
                            circle.setBbsid(topic.getCircle().getBbsid());
                            circle.setcId(topic.getCircle().getcId());
                            circle.setcName(topic.getCircle().getcName());
                            circle.setShowCircleLink(1);
                            replyMe.setCircle(circle);

                            Topic4ReplyMe topic4ReplyMe = new Topic4ReplyMe();
                            topic4ReplyMe.setContent(topic.getTopic().getContent());
                            topic4ReplyMe.setCreate_time(topic.getTopic().getCreate_time());
                            topic4ReplyMe.setCreater_id(topic.getTopic().getCreater_id());
                            topic4ReplyMe.setImg_data(topic.getTopic().getImg_data());
                            topic4ReplyMe.setLogo(topic.getTopic().getLogo());
                            topic4ReplyMe.setName(topic.getTopic().getName());
                            topic4ReplyMe.settTitle(topic.getTopic().gettTitle());
                            topic4ReplyMe.settId(topic.getTopic().gettId());
                            replyMe.setTopic(topic4ReplyMe);
                            replyMe.setType(6);
                            //加入当前列表
                            replyList.add(replyMe);
                        }
                        // Only called when items were appended; the empty-state tip below is shown
                        // or hidden after every successful response.
                        adapter.notifyDataSetChanged();
                    }
                    if (replyList.size() > 0) {
                        noListTip.setVisibility(View.GONE);
                    } else {
                        noListTip.setVisibility(View.VISIBLE);
                    }
                    // A lastPage of 1 gives pageState 0 and updateFooter(false, true) when replies
                    // exist, or updateFooter(false, false) when none do. Any other page gives
                    // pageState 5 and updateFooter(true, false).
                    if (page == 1) {

                        pageState = 0;
                        if (replyList.isEmpty()) {
                            footer.updateFooter(false, false);
                        } else {
                            footer.updateFooter(false, true);
                        }
                    } else {
                        pageState = 5;
                        footer.updateFooter(true, false);
                    }
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    String errorMsg = response.data.getErrorMsg();
                    // A blank server message is replaced by the generic data-error string from
                    // resources.
                    if (StringUtils3.isBlank(errorMsg)) {
                        errorMsg = context.getString(com.gartetor.R.string.exception_data_get_error);
                    }
                    CxToast.makeText(getActivity(), errorMsg).show();
                }

                // Runs on success and failure alike. It stops the pull spinner and clears
                // isRefreshing, so a failed refresh cannot clear the list on a later load-more.
                if (listView.isRefreshing()) {
                    isRefreshing = false;
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Called with true by the pull-to-refresh listener. With false, lastValue is kept and the next
     * page is loaded without clearing the list.
     */
    public final void refreshList(boolean pIsRefresh) {
        // A refresh also resets lastValue, so the request starts from the newest data.
        isRefreshing = pIsRefresh;
        pageState = 0;
        if (pIsRefresh) {
            lastValue = 0;
        }
        loadReplies();
    }

    /**
     * Opens the special entry's URL in WebAppCommonViewer, titled with its course name; an entry
     * without special data is ignored.
     */
    public final void openSpecialUrl(ReplyMe replyMe) {

       SubjectReplyMe specialEntity = replyMe.getSpecial();
        if(specialEntity==null){
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(specialEntity.getOpenUrl());
        params.setTitle(specialEntity.getCourseName());
        params.setUseClientTool(2);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }



    /**
     * 进入圈子话题详情
     */
    public final void openCircleTopic(ReplyMe replyMe) {
        hooks.TopicHooks.beforeOpenTopic();
        if (replyMe.getCircle() == null) {
            return;
        }
        // Builds a Topic with the topic id and a Group from the circle id, bbsid and name;
        // getTopic must be non-null here.
        com.elnoren.mobile.group.Topic topic = new com.elnoren.mobile.group.Topic();
        topic.setId(replyMe.getTopic().gettId());
        Group group = new Group();
        group.setId("" + replyMe.getCircle().getcId());
        group.setBbsid(replyMe.getCircle().getBbsid());
        group.setName(replyMe.getCircle().getcName());

        // The same values go into a TopicArgsBean with from 3 for TopicManager and into an args
        // bundle for TopicBodyActivity. That activity is started for REQUEST_CIRCLE_TOPIC so a
        // deletion can come back through onActivityResult.
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 3);
        topicArgsBean.setMsgId(replyMe.getMsgId());
        topicArgsBean.setReplyId(replyMe.getReplyId());
        topicArgsBean.setShowFrom(true);
        TopicManager.getInstance().openTopicBodyWithArgs(getActivity(), topicArgsBean, REQUEST_CIRCLE_TOPIC);
                Intent intent = new Intent(context, TopicBodyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                bundle.putInt("from", 3);   //从这里进入
                bundle.putString("groupId", "" + replyMe.getCircle().getcId());
                bundle.putLong("topicId", replyMe.getTopic().gettId());
                bundle.putLong("replyId", replyMe.getReplyId());
                bundle.putString("msgId", replyMe.getMsgId());
                bundle.putBoolean("showFrom", true);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_CIRCLE_TOPIC);
    }

    /**
     * 进入课程讨论区
     */
    public final void openSubjectTopic(ReplyMe replyMe) {
        // The topic id here is the reply id, and the group id comes from the special entry's
        // circle id. Bbsid and name are filled only when a circle is present.
        if(replyMe.getSpecial()==null){
            return;
        }
        SubjectReplyMe specialEntity = replyMe.getSpecial();
        com.elnoren.mobile.group.Topic topic = new com.elnoren.mobile.group.Topic();
        topic.setId(replyMe.getReplyId());
        Group group = new Group();
        group.setId(specialEntity.getCircleId()+"");
        if(replyMe.getCircle()!=null){
            group.setBbsid(replyMe.getCircle().getBbsid());
            group.setName(replyMe.getCircle().getcName());
        }

        // Uses from 10 and REQUEST_TOPIC_BODY; unlike the circle path, showFrom is not set.
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 10);
        topicArgsBean.setMsgId(replyMe.getMsgId());
        topicArgsBean.setReplyId(replyMe.getReplyId());
        TopicManager.getInstance().openTopicBodyWithArgs(getActivity(), topicArgsBean, REQUEST_TOPIC_BODY);

        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putString("groupId", "" + specialEntity.getCircleId());
        bundle.putLong("topicId", replyMe.getReplyId());
        bundle.putLong("replyId", replyMe.getReplyId());
        bundle.putString("msgId", replyMe.getMsgId());
        bundle.putInt("from", 10);

        Intent intent = new Intent(context, TopicBodyActivity.class);

        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);

    }

    /**
     * 进入群组话题详情
     */
    public final void openGroupTopic(final ReplyMe replyMe) {
        // Builds the group from the circle and launches with from 6 and REQUEST_TOPIC_BODY. The
        // group name is also passed separately under "groupName".
        if(replyMe.getCircle() == null){
            return;
        }

        com.elnoren.mobile.group.Topic topic = new com.elnoren.mobile.group.Topic();
        topic.setId(replyMe.getTopic().gettId());
        Group group = new Group();
        group.setId(""+replyMe.getCircle().getcId());
        group.setName(""+replyMe.getCircle().getcName());
        group.setBbsid(replyMe.getCircle().getBbsid());

        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 6);
        topicArgsBean.setMsgId(replyMe.getMsgId());
        topicArgsBean.setShowFrom(true);
        TopicManager.getInstance().openTopicBodyWithArgs(getActivity(), topicArgsBean, REQUEST_TOPIC_BODY);

        Intent intent = new Intent(context, TopicBodyActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 6);
        bundle.putString("groupId", ""+replyMe.getCircle().getcId());
        bundle.putString("groupName", ""+replyMe.getCircle().getcName());
        bundle.putLong("topicId", replyMe.getTopic().gettId());
        bundle.putString("msgId", replyMe.getMsgId());
        bundle.putBoolean("showFrom", true);

        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }

    /**
     * The uid goes in as a string with a null puid argument, whereas openUserByPuid passes the
     * puid with an empty uid.
     */
    public final void openUserByUid(int uId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uId +"");
        getContext().startActivity(intent);
    }
    public final void openUserByPuid(int puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid+"", "");
        getContext().startActivity(intent);
    }



    public final void onViewReady() {

    }

    /**
     * The reload prompt starts hidden until a failed load. The empty-state text is set and its
     * icon hidden.
     */
    public final void initView(View view) {
        listView = view.findViewById(R.id.lvReply);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        noListTip = view.findViewById(R.id.rl_no_list_tip);
        noDataIcon = view.findViewById(R.id.iv_no_data_tip);
        noDataText = view.findViewById(R.id.tv_no_data_tip);
        noDataText.setText(getString(R.string.no_conversation_message));
        noDataIcon.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.viewLoading);
        loadingText = loadingView.findViewById(R.id.tvLoading);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with extras from the two topic request codes reach handleResult;
        // anything else is ignored.
        if (requestCode == REQUEST_CIRCLE_TOPIC || requestCode == REQUEST_TOPIC_BODY) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            handleResult(bundle);
        }
    }

    public final void openItem(final ReplyMe replyMe) {
        // 更新本地状态
        long readTime = replyMe.getInsert_time();
        if (readTime > lastReadTime && isAdded() && !isDetached()) {
            replyMe.setIsRead(1);
            adapter.notifyDataSetChanged();
        }
        // A bizType of 1 opens the entry's web URL and stops there; an empty URL opens nothing.
        if (replyMe.getBizType() == 1) {
            if(replyMe.getWebUrl().isEmpty()){
                return;
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(replyMe.getWebUrl());
            params.setUseClientTool(3);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
            return;
        }
        WebComment webComment = replyMe.getWebComment();
        if (webComment != null) {
            String reportUrl = webComment.getUrl();
            String title = webComment.getTitle();
            if (reportUrl.isEmpty()) {
                return;
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(reportUrl.startsWith("www.") ? "http://" + reportUrl : reportUrl);
            if (!TextUtils.isEmpty(title)) {
                params.setTitle(title);
            }
            params.setToolbarType(Integer.parseInt(webComment.getToolbarType()));
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
            return;
        }
        // A replyType of 0 is handled as 1, so such entries open as circle topics. Types 4 and 5
        // open group and subject topics, and any other type opens nothing.
        int replyType = replyMe.getReplyType();
        if (replyType == 0) {
            replyType = 1;
        }
        if (replyType == 1) {
            openCircleTopic(replyMe);
        } else if (replyType == 4) {
            openGroupTopic(replyMe);
        } else if (replyType == 5) {//课程讨论区
            openSubjectTopic(replyMe);
        }
    }
    //更新页面数据
    public final void handleResult(Bundle bundle) {
        // Only a result with "isDelete" true changes anything; its "msgId" selects the entry to
        // drop.
        if(bundle.getBoolean("isDelete", false)){
            String msgId = bundle.getString("msgId");
            removeReply(msgId);
        }
    }

    /**
     * Linear search by msgId. Only the first match is removed, deleted on the server and redrawn,
     * and the break stops the loop before the removal shifts the indices. No match leaves the list
     * unchanged.
     */
    public final void removeReply(String msgId) {
        for (int i = 0; i < replyList.size(); i++) {
            ReplyMe currentReplyMe = replyList.get(i);
            if (StringUtils3.isEqual(currentReplyMe.getMsgId(),msgId)) {
                replyList.remove(i);
                deleteReplyOnServer(currentReplyMe.getMsgId());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // The super call is wrapped in tracing begin and end markers; onStart and onPause follow
        // the same pattern.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.participate.replyme.ReplyMeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.participate.replyme.ReplyMeFragment");
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initView finds listView, initAdapter then uses it and creates the
        // footer, and bindListeners needs both. The first loadReplies runs with lastValue 0.
        initView(view);
        initAdapter();
        onViewReady();
        bindListeners();
        loadReplies();

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.participate.replyme.ReplyMeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.participate.replyme.ReplyMeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * The pull gesture maps to refreshList(true), which clears the cursor and marks the next
     * response to replace the list.
     */
    public final class RefreshListener implements PullToRefreshListView.RefreshListener {

        @Override
        public void onRefresh() {
            refreshList(true);
        }
    }
}
