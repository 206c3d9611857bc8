/*
 * Shows the signed-in account's own replies within one group as a pull-to-refresh list, and opens
 * the matching topic, web page or profile when an entry is tapped. Each load asks
 * TopicReleasedModel for a page keyed by the account puid, the group's bbsid and the lastValue
 * cursor; the observer turns each TopicIReply into a ReplyMe, fills the shared replies list and
 * updates the footer and empty tip. A pull-to-refresh resets the cursor, and the footer's
 * load-more passes the current one. Topic screens opened for result can report a deletion, which
 * removes the entry locally and deletes it on the server in the background.
 */
package com.elnoren.mobile.group.participate.ireply;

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

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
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
import com.elnoren.mobile.group.ui.MessageReadTask;
import com.elnoren.mobile.group.viewmodel.TopicReleasedModel;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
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

import app.net2.Resource2;

import app.sso.HttpHelper;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class IReplyFragment extends BaseFragment {
    /**
     * Result code for topic replies; onActivityResult accepts it and REQUEST_CODE_SPECIAL alike,
     * so both lead to the same deletion handling.
     */
    public static final int REQUEST_CODE_TOPIC = 17;
    /**
     * Shared by openSpecialReply and openCircleReply, so results from both screens arrive under
     * this one code.
     */
    public static final int REQUEST_CODE_SPECIAL = 20;

    public NBSTraceUnit _nbs_trace;
    /**
     * Read from the "group" argument in onCreate; loadReplies reads its bbsid on every request, so
     * the arguments must carry it.
     */
    public Group group;


    /**
     * Stored in onAttach and used to build the adapter, footer, intents and fallback error text.
     */
    public Context context;
    public PullToRefreshListView listView;
    public View reloadView;
    public RelativeLayout noDataLayout;
    public ImageView noDataImage;
    public TextView noDataText;
    public View loadingView;
    public TextView loadingText;

    /**
     * Wraps the replies list itself, so each change to replies must be followed by
     * notifyDataSetChanged to show up.
     */
    public ReplyMeAdapter adapter;
    /**
     * Read once in initAdapter; a value assigned after onViewCreated does not reach the adapter.
     */
    public String groupKeyword;
    public ViewTopicListFooter footer;

    /**
     * Set by a pull-to-refresh so the next successful response clears the list; cleared again when
     * the list view finishes refreshing.
     */
    public boolean refreshing;

    public long lastRefreshTime = 0;

    /**
     * Reset to 0 on refresh and on the final page, and incremented after every other successful
     * page.
     */
    public int page = 0;

    public ArrayList<ReplyMe> replies = new ArrayList<>();


    /**
     * Taken from each successful response; the code treats 1 as the final page and stops offering
     * load-more.
     */
    public int lastPage = 0;
    /**
     * Paging cursor handed to loadReleasedTopics; null on the first load and after a refresh, then
     * replaced by each successful response.
     */
    public String lastValue;

    public TopicReleasedModel viewModel;

    public boolean loadingFlag = false;

    /**
     * Callers should put a "group" parcelable in args, since onCreate reads it from there.
     */
    public static IReplyFragment newInstance(Bundle args) {
        IReplyFragment fragment = new IReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Handler handler30 = new Handler();


    /**
     * Only OK results for the two request codes matter; a missing intent or missing extras ends
     * handling quietly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_TOPIC || requestCode == REQUEST_CODE_SPECIAL) && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle == null) return;
            handleResult(bundle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate so the fragment's whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            group = getArguments().getParcelable("group");
        }

        // Scoping the ViewModel to this fragment keeps it for the fragment's lifetime rather than
        // the activity's.
        viewModel = new ViewModelProvider(this).get(TopicReleasedModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.participate.ireply.IReplyFragment", container);
        // The layout must contain every id that initView looks up, or those lookups return null
        // and later calls fail.
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_reply_me_i_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.participate.ireply.IReplyFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.participate.ireply.IReplyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.participate.ireply.IReplyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.participate.ireply.IReplyFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.participate.ireply.IReplyFragment");
    }

    /**
     * Order matters: initView finds the views initAdapter uses, the adapter and footer must exist
     * before bindListeners attaches to them, and loadReplies runs last because its callback
     * touches the footer, adapter and empty tip.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initAdapter();
        initData();
        bindListeners();
        loadReplies();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void initData() {

    }

    /**
     * The reload view starts hidden and is only shown when a load fails; the no-data tip gets its
     * text here but keeps its image hidden.
     */
    public final void initView(View view) {
        listView = view.findViewById(com.elnoren.mobile.R.id.lvReply);

        reloadView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        reloadView.setVisibility(View.GONE);

        noDataLayout = view.findViewById(com.elnoren.mobile.R.id.rl_no_list_tip);
        noDataImage = view.findViewById(com.elnoren.mobile.R.id.iv_no_data_tip);
        noDataText = view.findViewById(com.elnoren.mobile.R.id.tv_no_data_tip);
        noDataText.setText(getString(com.elnoren.mobile.R.string.no_conversation_message));
        noDataImage.setVisibility(View.GONE);

        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        loadingText = loadingView.findViewById(com.elnoren.mobile.R.id.tvLoading);
    }

    /**
     * The header is attached before setAdapter and the footer is added after it; the adapter
     * shares the replies list and is told not to show unread tags.
     */
    public final void initAdapter() {
        listView.attachHeader();
        adapter = new ReplyMeAdapter(context, replies);

        adapter.setShowUnReadTag(false);

        adapter.setSearchKeyword(groupKeyword);
        listView.setAdapter(adapter);

        footer = new ViewTopicListFooter(context);
        footer.setPublishHint(getString(com.elnoren.mobile.R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
    }

    /**
     * Must run after initView and initAdapter, because reloadView, listView, footer and adapter
     * are all dereferenced here.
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
     * Handles the pull gesture; the flag it sets is what makes the next response replace the list
     * instead of appending to it.
     */
    public final class RefreshListener implements PullToRefreshListView.RefreshListener {
        @Override
        public void onRefresh() {
            // Resetting page and the lastValue cursor restarts paging from the first page.
            refreshing = true;
            page = 0;
            lastValue = null;
            loadReplies();
        }
    }

    /**
     * Rapid repeat taps are dropped, as are positions that give no ReplyMe; every return path
     * calls onItemClickExit so each enter is matched.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            ReplyMe replyMe = (ReplyMe) parent.getItemAtPosition(position);
            if (replyMe == null) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            handleReplyClick(replyMe);
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    /**
     * Only a result whose "isDelete" flag is true changes anything; the "msgId" extra picks the
     * entry to drop.
     */
    public final void handleResult(Bundle bundle) {
        if (bundle.getBoolean("isDelete", false)) {
            //如果删除了，则删除本地消息
            removeReply(bundle.getString("msgId"));
        }
    }

    /**
     * Only the first reply with a matching msgId is removed; the loop stops right after. A null
     * msgId matches no reply.
     */
    public final void removeReply(String msgId) {
        if (msgId == null) return;

        ReplyMe currentReply;
        for (int i = 0; i < replies.size(); i++) {
            currentReply = replies.get(i);
            if (StringUtils3.isEqual(currentReply.getMsgId(), msgId)) {
                // Removing by index and then breaking means the index shift after remove is never
                // seen by the loop.
                replies.remove(i);
                // The server delete uses the removed entry's own msgId, and the list is updated
                // locally without waiting for that request.
                deleteReplyOnServer(currentReply.getMsgId());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Empty ids are skipped. The request runs on a new thread because network calls are not
     * allowed on Android's main thread; any exception is printed and dropped, with no retry and no
     * restoring of the local entry.
     */
    public final void deleteReplyOnServer(final String replyId) {
        if (StringUtils3.isEmpty(replyId)) return;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String url = ApiUrls.deleteMessageNewsUrl(AccountManager.getInstance().getAccount().getPuid(), replyId);
                try {
                    HttpHelper.getText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }


    /**
     * Hides the reload view and asks the list view to start a refresh, bringing a failed screen
     * back to loading.
     */
    @NBSInstrumented
    public final class ReloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == com.elnoren.mobile.R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                listView.triggerRefresh();
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * Each call observes the LiveData returned for the current cursor. For example, the first call
     * passes a null lastValue; if the response holds a non-empty cursor and lastPage 0, items are
     * appended, page becomes 1 and the footer allows load-more. The next call sends that cursor
     * and appends more, until a response has lastPage 1.
     */
    public final void loadReplies() {
        viewModel.loadReleasedTopics(AccountManager.getInstance().getAccount().getPuid(), 100, group.getBbsid(), lastValue).observe(this, new Observer<Resource2<TData<TopicListReply>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<TopicListReply>> tDataApiResponse) {
                // The footer is reset on every emission, loading ones included, before the loading
                // state returns early.
                footer.reset();
                if (tDataApiResponse.isLoading()) return;

                // A result of 1 is handled as success; any other value shows the reload view and
                // an error toast.
                if (tDataApiResponse.data.getResult() == 1) {
                    lastPage = tDataApiResponse.data.getData().getLastPage();
                    lastValue = tDataApiResponse.data.getData().getLastValue();
                    // An empty cursor in the response, or a refresh, starts over, so the list is
                    // cleared before the new items are appended. Otherwise a non-empty cursor keeps
                    // earlier pages and appends to them.
                    if (StringUtils3.isEmpty(lastValue) || refreshing) {
                        replies.clear();
                    }

                    List<TopicIReply> list = tDataApiResponse.data.getData().getList();
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            // These entries are the account's own replies, so the reply author's
                            // logo, name and uid come from the current account rather than from
                            // the response.
                            TopicIReply reply=list.get(i);
                            ReplyMe replyMe = new ReplyMe();
                            replyMe.setCreate_time(reply.getReplyCreate_time());
                            replyMe.setImg_data(reply.getReplyImg_data());
                            replyMe.setReplyCon(reply.getReplyCon());
                            replyMe.setLogo(AccountManager.getInstance().getAccount().getPic());
                            replyMe.setReplyName(AccountManager.getInstance().getAccount().getName());
                            // Integer.parseInt throws NumberFormatException if the account uid is
                            // not a plain integer.
                            replyMe.setReplyUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                            replyMe.setReplyId(reply.getReplyId());
                            Circle circle = new Circle();
                            circle.setBbsid(reply.getCircle().getBbsid());
                            circle.setcName(reply.getCircle().getcName());
                            circle.setcId(reply.getCircle().getcId());
                            circle.setShowCircleLink(1);
                            replyMe.setCircle(circle);
                            Topic4ReplyMe topic = new Topic4ReplyMe();
                            topic.setContent(reply.getTopic().getContent());
                            topic.setCreate_time(reply.getTopic().getCreate_time());
                            topic.setImg_data(reply.getTopic().getImg_data());
                            topic.setName(reply.getTopic().getUser().getName());
                            topic.setLogo(reply.getTopic().getUser().getPic());
                            topic.setCreater_id(reply.getTopic().getUser().getUid());
                            topic.settId(reply.getTopic().getTopicId());
                            topic.settTitle(reply.getTopic().getTitle());
                            replyMe.setTopic(topic);
                            replyMe.setType(6);
                            replies.add(replyMe);
                        }
                        // The adapter is refreshed only when items were added; a cleared list with
                        // no new items is reflected later through the empty tip.
                        adapter.notifyDataSetChanged();

                    }

                    // On the final page the footer's first argument is false and the second says
                    // whether any replies exist; for example, 0 replies gives (false, false) and
                    // 12 replies gives (false, true).
                    if (lastPage == 1) {
                        page = 0;
                        if (replies.isEmpty()) {
                            footer.updateFooter(false, false);
                        } else {
                            footer.updateFooter(false, true);
                        }
                    } else {
                        page++;
                        footer.updateFooter(true, false);
                    }

                    // The empty tip and a second footer update follow the final list size, so a
                    // successful but empty first page shows the tip.
                    if (replies.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        footer.updateFooter(false, false);
                    }

                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    String msg = tDataApiResponse.data.getErrorMsg();
                    // A blank server message falls back to the generic data-error string.
                    if (StringUtils3.isBlank(msg)) {
                        msg = context.getString(R.string.exception_data_get_error);
                    }
                    CxToast.makeText(getActivity(), msg).show();
                }

                // The refreshing flag is only cleared when the list view reports it is refreshing,
                // which also closes the pull-to-refresh header.
                if (listView.isRefreshing()) {
                    refreshing = false;
                    listView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Load-more starts only when scrolling stops with the last row, footer included, visible, the
     * footer state is 0 and load-more is enabled.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1
                    && footer.getState() == 0) {
                if (footer.isLoadMoreEnabled()) {
                    footer.startLoading();
                }
            }
        }

        // While load-more is disabled, the footer's second argument tells whether the list
        // overflows the screen; for example, 8 visible of 20 total gives (false, true), and 5
        // visible of 5 gives (false, false).
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (!footer.isLoadMoreEnabled()) {
                if (totalItemCount > visibleItemCount) {
                    footer.updateFooter(false,true);
                } else {
                    footer.updateFooter(false,false);
                }
            }
        }
    };


    /**
     * Loads the next page with the lastValue cursor kept from the previous response.
     */
    public ViewTopicListFooter.TopicFooterListener footerListener = new ViewTopicListFooter.TopicFooterListener() {
        @Override
        public void onLoadMore() {
            loadReplies();
        }

    };



    /**
     * Forwards adapter actions: item taps use the same handling as list row taps, uid taps open a
     * profile and circle taps open a target by reply type.
     */
    public ReplyMeAdapter.OnReplyMeActionListener replyListener = new ReplyMeAdapter.OnReplyMeActionListener() {


        @Override
        public void onItemClick(ReplyMe item) {
            handleReplyClick(item);
        }

        @Override
        public void onPuidClick(int puid) {
        }

        @Override
        public void onUidClick(int userId) {
            openUserInfo(userId);
        }

        @Override
        public void onCircleClick(ReplyMe item) {

            // Type 1 and type 4 both open the group by circle id, type 2 opens the shared notebook
            // list, type 3 opens the notice list, and any other type does nothing.
            int type = item.getReplyType();
            if (type == 1) {
                GroupUtils.openGroupById(getContext(), item.getCircle().getcId() + "", null, item.getCircle().getcName());
            }else if(type == 2){
                Intent intent = new Intent(context,ShareNoteListActivity.class);
                intent.putExtra("noteBookCid",item.getNotebook().getCid() );
                intent.putExtra("noteBookName",item.getNotebook().getName());
                context.startActivity(intent);
            }else if(type == 3){
                Intent intent = new Intent(context,NoticeListActivity.class);
                context.startActivity(intent);
            }else if(type == 4){
                GroupUtils.openGroupById(context,item.getCircle().getcId()+"",null,item.getCircle().getcName());
            }
        }
    };

    /**
     * Checks run in order, with the first match winning: a bizType of 1 opens its web URL, then a
     * web comment opens its URL, then the reply type picks a topic, circle or special screen.
     * Empty URLs stop handling, and reply types other than 1, 4 and 5 open nothing.
     */
    public final void handleReplyClick(final ReplyMe replyMe) {
        if (replyMe.getIsRead() == 0) {
            new MessageReadTask().setSendListener(new MessageReadTask.OnSendListener() {
                @Override
                public void onSendSuccess(int type) {
                    // The callback can arrive after the fragment has left its activity, so it
                    // returns early instead of touching the adapter.
                    if (!isAdded() || isDetached()) return;
                    replyMe.setIsRead(1);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (replyMe.getBizType() == 1) {
            if (replyMe.getWebUrl().isEmpty()) return;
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
            String webUrl = webComment.getUrl();
            String webTitle = webComment.getTitle();
            if (webUrl.isEmpty()) return;
            WebViewerParams params = new WebViewerParams();
            if (webUrl.startsWith("www.")) {
                webUrl = "http://" + webUrl;
            }
            params.setUrl(webUrl);

            if (!TextUtils.isEmpty(webTitle)) {
                params.setTitle(webTitle);
            }
            // The toolbar type is held as a string; Integer.parseInt throws NumberFormatException
            // on a blank or non-numeric value.
            params.setToolbarType(Integer.parseInt(webComment.getToolbarType()));
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
            return;
        }


        // A reply type of 0 is handled like type 1, so such entries open as topic replies.
        int type = replyMe.getReplyType();
        if (type == 0) {
            type = 1;
        }

        if (type == 1) {
            openTopicReply(replyMe);
        } else if (type == 4) {
            openCircleReply(replyMe);
        } else if (type == 5) {
            openSpecialReply(replyMe);
        }
    }



    /**
     * Does nothing without a circle. The bundle passes from 3, the topic id and the reply id, and
     * the screen is opened for result under REQUEST_CODE_TOPIC so a deletion there comes back to
     * handleResult.
     */
    public final void openTopicReply(ReplyMe replyMe) {
        if (replyMe.getCircle() == null) {
            return;
        }
        com.elnoren.mobile.group.Topic t = new com.elnoren.mobile.group.Topic();
        t.setId(replyMe.getTopic().gettId());
        Group g = new Group();
        g.setId(replyMe.getCircle().getcId() + "");
        g.setBbsid(replyMe.getCircle().getBbsid());
        g.setName(replyMe.getCircle().getcName());
        TopicArgsBean argsBean = new TopicArgsBean(g, t, 3);
        argsBean.setShowFrom(true);
        argsBean.setMsgId(replyMe.getMsgId());
        argsBean.setReplyId(replyMe.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), argsBean);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", g);
        bundle.putInt("from", 3);
        bundle.putString("groupId", "" + replyMe.getCircle().getcId());
        bundle.putLong("topicId", replyMe.getTopic().gettId());
        bundle.putLong("replyId", replyMe.getReplyId());
        bundle.putString("msgId", replyMe.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_TOPIC);
    }

    /**
     * Does nothing without special data. The group id comes from the special's circle id, while
     * bbsid and name are only set when a circle is present; the reply id fills both topicId and
     * replyId, and from is 10.
     */
    public final void openSpecialReply(ReplyMe item) {
        if (item.getSpecial() == null) return;
        SubjectReplyMe special = item.getSpecial();
        Group g = new Group();
        g.setId(special.getCircleId() + "");
        if (item.getCircle() != null) {
            g.setBbsid(item.getCircle().getBbsid());
            g.setName(item.getCircle().getcName());
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", g);
        bundle.putString("groupId", "" + special.getCircleId());


        bundle.putLong("topicId", item.getReplyId());
        bundle.putLong("replyId", item.getReplyId());
        bundle.putString("msgId", item.getMsgId());

        bundle.putInt("from", 10);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_SPECIAL);
    }

    /**
     * Does nothing without a circle. It passes from 6 and a group name, but no reply id, and uses
     * REQUEST_CODE_SPECIAL for the result.
     */
    public final void openCircleReply(ReplyMe replyMe) {
        if (replyMe.getCircle() == null) {
            return;
        }
        com.elnoren.mobile.group.Topic t = new com.elnoren.mobile.group.Topic();
        t.setId(replyMe.getTopic().gettId());
        Group g = new Group();
        g.setId(replyMe.getCircle().getcId() + "");
        // Concatenating with an empty string turns a null circle name into the text "null".
        g.setName(replyMe.getCircle().getcName() + "");
        g.setBbsid(replyMe.getCircle().getBbsid());
        TopicArgsBean argsBean = new TopicArgsBean(g, t, 6);
        argsBean.setShowFrom(true);
        argsBean.setMsgId(replyMe.getMsgId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), argsBean);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", g);
        bundle.putInt("from", 6);
        bundle.putString("groupId", "" + replyMe.getCircle().getcId());
        bundle.putString("groupName", "" + replyMe.getCircle().getcName());
        bundle.putLong("topicId", replyMe.getTopic().gettId());
        bundle.putString("msgId", replyMe.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_SPECIAL);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the stored context is not an Activity, since Android
     * requires that flag to start an activity from a non-activity context.
     */
    public final void openUserInfo(int uId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uId + "");
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
