/*
 * Shows the replies other users left for the signed-in account as a paged, pull-to-refresh list,
 * in a normal mode or, when the "from" argument is 1, as search results. onCreateView reads the
 * arguments, builds the views and starts the first load. Each load goes through reloadReplies, a
 * DataLoader and handleResult, which share pageState, nextPageCursor, latestReplyTime and
 * replyList between requests. A row click passes through a login check to openReplyTarget, which
 * opens a web page, note, notice or topic screen. A deletion reported back through
 * onActivityResult removes the row here and on the server.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.UnreadCountLoader;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.NewListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import analytics.Analytics;
import app.sso.HttpHelper;
import chat.listener2.SearchParams;
import search.SearchHistoryDao;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list, its paging cursor and every view reference as fields. The views exist only after
 * onCreateView, so the listeners and loader callbacks below assume that method has run.
 */
@NBSInstrumented
public class NewReplyMeListFragment extends BaseFragment {
    /**
     * Request codes for startActivityForResult. onActivityResult reacts only to these four;
     * REQUEST_CODE_TOPIC_SPECIAL is shared by openSpecialTopicReply and openGroupTopicReply.
     */
    public static final int REQUEST_CODE_TOPIC = 17;//进入主题
    public static final int REQUEST_CODE_NOTE = 18;//进入笔记
    public static final int REQUEST_CODE_NOTICE = 19;//进入通知
    public static final int REQUEST_CODE_TOPIC_SPECIAL = 20;//进入群话题或其他主题
    /**
     * The single loader id for the reply list. reloadReplies destroys and re-creates it, and
     * onLoadFinished routes on it.
     */
    public static final int REPLY_LOADER_ID = 1;
    public static final int PAGE_SIZE = 20;
    /**
     * Compared against from. A missing "from" argument reads as 0, so the normal, non-search mode
     * is the default.
     */
    public static final int SEARCH_FROM = 1;//from=1，搜索页面进入
    public NBSTraceUnit traceUnit;
    /**
     * readArguments overwrites this from "isShowTopBar" (default true) before initView reads it.
     */
    public boolean showTopBar = true;
    public PullToRefreshListView listView;
    public Button leftButton;
    public TextView titleView;
    public Button rightButtonTwo;
    public Button rightButton;
    public View loadingView;
    public TextView loadingTextView;
    public View reloadView;
    public RelativeLayout noListTipView;
    public ImageView noDataImageView;
    public TextView noDataTextView;
    public View headerView;
    public View searchBarView;
    public TextView readCountView;
    public View clickableContainer;

    public ReplyMeAdapter replyAdapter;
    public ViewTopicListFooter footer;
    /**
     * Given to ReplyMeAdapter in initListView. handleResult and removeReplyByMsgId change it and
     * then call notifyDataSetChanged.
     */
    public ArrayList<ReplyMe> replyList = new ArrayList<>();
    /**
     * The keyword from the arguments. It is null when the argument is absent, and it goes
     * unchanged into every list URL.
     */
    public String searchContent;
    /**
     * Set by refreshReplies. When true, the next successful handleResult clears the rows before
     * appending. It is reset only while the list view reports that it is refreshing.
     */
    public boolean isRefresh;
    // page state,0:load first page,5:load next page
    public int pageState = 0;
    /**
     * The cursor from the last successful response (getLastValue). It is sent only when pageState
     * is above 0; first-page requests send an empty cursor.
     */
    public String nextPageCursor = "";
    /**
     * Taken only from first-page responses. It is passed to the adapter as the read-state time and
     * compared in openReplyTarget with each reply's insert time. It stays 0 until a first page
     * loads.
     */
    public long latestReplyTime = 0;

    /**
     * Set in onAttach. Used for intents, inflation and loaders before and after the view exists.
     */
    public Context context;
    public LoaderManager loaderManager;
    public int from;// 从搜索跳转过来

    /**
     * The arguments are read later by readArguments. The keys it uses are "from", "searchContent"
     * and "isShowTopBar".
     */
    public static NewReplyMeListFragment newInstance(Bundle args) {
        NewReplyMeListFragment fragment = new NewReplyMeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callbacks for clicks inside a row. A row with replyType 5 opens its special web page
     * directly, without the login check. Every other type goes through checkLoginAndOpen.
     */
    public ReplyMeAdapter.OnReplyMeActionListener replyActionListener = new ReplyMeAdapter.OnReplyMeActionListener() {
        @Override
        public void onItemClick(ReplyMe item) {
            if (item == null) return;
            if (item.getReplyType() == 5) {
                openSpecialWebPage(item);
            } else {
                checkLoginAndOpen(item);
            }
        }

        @Override
        public void onPuidClick(int puid) {
            openUserSpaceByPuid(puid);
        }

        @Override
        public void onUidClick(int uid) {
            openUserSpaceByUid(uid);
        }

        @Override
        public void onCircleClick(ReplyMe item) {
            // Opens the container of the reply, not the reply itself: the group for types 1 and 4,
            // the shared-notebook list for 2 and the notice list for 3. Other values, including 0
            // (which openReplyTarget treats as 1), do nothing here.
            int replyType = item.getReplyType();
            if (replyType == 1) {// 圈子主题回复
                GroupUtils.openGroupById(getContext(), item.getCircle().getcId() + "",
                        null, item.getCircle().getcName());
            } else if (replyType == 2) {// 共享笔记评论
                Intent intent = new Intent(context, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", item.getNotebook().getCid());
                intent.putExtra("noteBookName", item.getNotebook().getName());
                context.startActivity(intent);
            } else if (replyType == 3) {// 通知回复
                Intent intent = new Intent(context, NoticeListActivity.class);
                context.startActivity(intent);
            } else if (replyType == 4) {// 圈子话题主题回复
                GroupUtils.openGroupById(context, item.getCircle().getcId() + "",
                        null, item.getCircle().getcName());
            }
        }
    };

    /**
     * Attached to every DataLoader in onCreateLoader. For the reply loader it runs
     * DataParser.newParseList on the Result with ReplyMe as the element type. handleResult later
     * casts that Result's data to NewListData.
     */
    public DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case REPLY_LOADER_ID:
                    DataParser.newParseList(context,
                            result, ReplyMe.class);
                    break;
            }
        }
    };

    /**
     * The footer's load-more callback. It leaves pageState alone, so it requests whatever page
     * pageState and nextPageCursor currently point to. After a response with more pages, that is
     * the next cursor page.
     */
    public ViewTopicListFooter.TopicFooterListener footerListener =
            new ViewTopicListFooter.TopicFooterListener() {
                @Override
                public void onLoadMore() {
                    reloadReplies();
                }
            };

    public AbsListView.OnScrollListener scrollListener =
            new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Runs only while load-more is off. It calls updateFooter with true as the
                    // second flag when the list holds more items than are visible. Example: 30
                    // items with 10 visible gives (false, true); 5 items with 5 visible gives
                    // (false, false).
                    if (!footer.isLoadMoreEnabled()) {
                        if (totalItemCount > visibleItemCount) {
                            footer.updateFooter(false, true);
                        } else {
                            footer.updateFooter(false, false);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // Loading starts only when scrolling has stopped, the last adapter position is
                    // visible, the footer is in state 0 and load-more is enabled. A fling that
                    // ends short of the bottom therefore loads nothing.
                    if (scrollState == SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1
                            && footer.getState() == 0
                            && footer.isLoadMoreEnabled()) {
                        footer.startLoading();
                    }
                }
            };

    public AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Every return path calls onItemClickExit to pair with this enter call. Fast
                    // repeat clicks and positions whose item is null are dropped before the login
                    // check.
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    ReplyMe replyMe = (ReplyMe) parent
                            .getItemAtPosition(position);
                    if (replyMe == null) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    checkLoginAndOpen(replyMe);
                    NBSActionInstrumentation.onItemClickExit();
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields are cached here because initView, initListView and reloadReplies use them
        // during onCreateView.
        this.context = context;
        this.loaderManager = this.getLoaderManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.NewReplyMeListFragment", container);
        // This must run first, because initView and initListView both branch on from and
        // showTopBar.
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_replyme_list, null);
        initView(rootView);
        // Creates footer and replyAdapter, which bindListeners needs on the next line.
        initListView();
        bindListeners();
        loadingView.setVisibility(View.VISIBLE);
        // The first load does not set isRefresh, so handleResult appends to the empty list.
        // handleResult hides the loading view again on success or failure.
        refreshReplies(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.NewReplyMeListFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.NewReplyMeListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.NewReplyMeListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.NewReplyMeListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.NewReplyMeListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void initView(View rootView) {
        // The title bar shows only when showTopBar is true and the fragment was not opened from
        // search. The two right buttons are hidden, and ClickListener has no branch for their ids.
        if (showTopBar) {
            if(from!=1) {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            }else {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }
            leftButton = (Button) rootView.findViewById(R.id.btnLeft);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            titleView.setText(getResources().getString(R.string.message_reply));
            rightButtonTwo = (Button) rootView.findViewById(R.id.btnRight2);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_go_group_info);
            rightButtonTwo.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
            rightButton = (Button) rootView.findViewById(R.id.btnRight);
            rightButtonTwo.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(new ClickListener());
            rightButtonTwo.setOnClickListener(new ClickListener());
            rightButton.setOnClickListener(new ClickListener());
        } else {
            rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lvReply);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        noListTipView = (RelativeLayout) rootView.findViewById(R.id.rl_no_list_tip);
        noDataImageView = (ImageView) rootView.findViewById(R.id.iv_no_data_tip);
        noDataTextView = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        // In search mode an empty list shows the no-search-result text; otherwise it shows the
        // no-conversation text.
        if (from == SEARCH_FROM) {
            noDataTextView.setText(com.gartetor.R.string.common_no_search_result);
        } else {
            noDataTextView.setText(getString(R.string.no_conversation_message));
        }
        noDataImageView.setVisibility(View.GONE);
        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingTextView = (TextView) loadingView.findViewById(R.id.tvLoading);

        // The praise header is built here but added to the list only in non-search mode, in
        // initListView. It stays hidden until a successful load, and its count badge stays hidden
        // until loadUnreadCount reports a positive count.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_valudate_s_new_attachhead, null);
        readCountView = headerView.findViewById(R.id.tvReadCount);
        clickableContainer = headerView.findViewById(R.id.rlContener);
        TextView headerTextView = headerView.findViewById(R.id.tvTag);
        headerTextView.setText(getString(R.string.pcenter_myreply_receive_like));
        readCountView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }

    /**
     * With no arguments, this returns false and leaves the defaults: from 0, searchContent null,
     * showTopBar true. onCreateView ignores the return value.
     */
    public final boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        from = args.getInt("from");
        searchContent = args.getString("searchContent");
        showTopBar = getArguments().getBoolean("isShowTopBar", true);
        return true;
    }

    public final void initListView() {
        // Both header views are added before setAdapter, search bar first and praise header
        // second. The footer is added after.
        listView.attachHeader();
        replyAdapter = new ReplyMeAdapter(this.context, replyList);
        replyAdapter.setShowUnReadTag(true);
        // latestReplyTime is still 0 here. handleResult sets the real value after the first page
        // arrives.
        replyAdapter.setReadStateTime(latestReplyTime);
        if (from != SEARCH_FROM) {
            searchBarView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.search_bar_normal, null);
            SearchBar sbar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
            searchBarView.setOnClickListener(new ClickListener());
            listView.addHeaderView(searchBarView);
            listView.addHeaderView(headerView);
            // Outside search mode the unread praise count is fetched once, at view creation. In
            // search mode the adapter instead gets the keyword.
            loadUnreadCount();
        } else {
            replyAdapter.setSearchKeyword(searchContent);
        }
        listView.setAdapter(replyAdapter);
        footer = new ViewTopicListFooter(this.context);
        footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
    }

    public final void bindListeners() {
        // Each view gets its own ClickListener. The class holds no state, so this behaves like
        // sharing one.
        reloadView.setOnClickListener(new ClickListener());
        headerView.setOnClickListener(new ClickListener());
        clickableContainer.setOnClickListener(new ClickListener());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new RefreshListener());
        footer.setTopicListFooterListener(footerListener);
        replyAdapter.setListener(replyActionListener);
    }

    @NBSInstrumented
    public final class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Ids with no branch here fall through and do nothing besides the instrumentation
            // calls.
            int vId = v.getId();
            if (vId == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (vId == R.id.viewReload) {
                // Hides the error view and asks the list to start a refresh. RefreshListener turns
                // refresh callbacks into refreshReplies(true).
                reloadView.setVisibility(View.GONE);
                listView.triggerRefresh();
            } else if (vId == R.id.searchBar) {
                openSearch();
            } else if (vId == R.id.rlContener) {
                openPraiseList();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public final class RefreshListener implements
            PullToRefreshListView.RefreshListener {
        @Override
        public void onRefresh() {
            // A pull-down always restarts from the first page with isRefresh set, so the next
            // successful result replaces the rows instead of appending to them.
            refreshReplies(true);
        }
    }

    /**
     * reloadReplies passes a new instance on every initLoader call.
     */
    public class LoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the request URL under "apiUrl", as built in reloadReplies.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(loaderCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int loaderId = loader.getId();
            // The loader is destroyed as soon as its result arrives. The next initLoader with the
            // same id then builds a new DataLoader with new args instead of handing back this
            // cached result.
            loaderManager.destroyLoader(loaderId);
            switch (loaderId) {
                case REPLY_LOADER_ID:
                    handleResult(data);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public final void handleResult(Result result) {
        // On success, this updates the cursor and times, clears the list if refreshing, appends
        // the page, toggles the empty tip, and sets pageState and the footer from lastPage. On any
        // status other than 1 it shows the reload view and a toast. The pull-to-refresh is ended
        // in both cases.
        footer.reset();
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            NewListData list = (NewListData) result.getData();
            int lastPage = list.getLastPage();
            //下一页的驱动游标
            nextPageCursor = list.getLastValue();
            // Only first-page responses move latestReplyTime, so the read/unread boundary stays
            // fixed while later pages are appended.
            if (pageState <= 0) {
                //保存本次获取消息列表的时间
                latestReplyTime = list.getLastGetMsgListTime();
            }
            // 从搜索过来的, 不显示读取数
            if (from != SEARCH_FROM && headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
            List<ReplyMe> listData = list.getList();
            // Rows are cleared only after a successful response, so a failed refresh keeps the old
            // rows on screen.
            if (isRefresh) {
                replyList.clear();
                replyAdapter.notifyDataSetChanged();
            }
            if (listData != null) {
                replyList.addAll(listData);
                if (pageState <= 0)//下拉刷新，更新时间
                    replyAdapter.setReadStateTime(latestReplyTime);
                replyAdapter.notifyDataSetChanged();
            }

            if (replyList.size() > 0) {
                noListTipView.setVisibility(View.GONE);
            } else {
                noListTipView.setVisibility(View.VISIBLE);
            }
            // lastPage 1 means no further page. Example: 12 rows with lastPage 1 give pageState 0
            // and updateFooter(false, true), and no rows give (false, false). Any other lastPage
            // gives pageState 5 and (true, false), so the next load-more sends nextPageCursor.
            if (lastPage == 1) {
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
            // pageState and nextPageCursor keep their old values, so a later load-more repeats the
            // same request. The reload view resets to the first page through the refresh path.
            reloadView.setVisibility(View.VISIBLE);
            String message = result.getMessage();
            // Falls back to a generic load-error text when the server sent no message.
            if (StringUtils3.isEmpty(message)) {
                message = context.getString(com.gartetor.R.string.exception_data_get_error);
            }
            CxToast.makeText(getActivity(), message).show();
        }
        // isRefresh is cleared only while the list is in its refreshing state.
        if (listView.isRefreshing()) {
            isRefresh = false;
            listView.onRefreshComplete();
        }
    }

    public final void refreshReplies(boolean isRefresh) {
        this.isRefresh = isRefresh;
        // Resets to the first page, so reloadReplies sends an empty cursor.
        pageState = 0;
        reloadReplies();
    }


    public final void reloadReplies() {
        // Destroying first makes initLoader create a new loader with this URL; initLoader would
        // otherwise reuse an existing loader with this id.
        loaderManager.destroyLoader(REPLY_LOADER_ID);
        Bundle args = new Bundle();
        String url = "";
        // The URL uses the account's puid and searchContent. The only difference between the two
        // branches is the cursor: empty for the first page, nextPageCursor otherwise.
        if (pageState <= 0) {//第一页
            url = ApiUrls.getReplyMeListUrl(AccountManager.getInstance().getAccount().getPuid()
                    , 6, searchContent, 320, 20, "");
        } else {//下一页
            url = ApiUrls.getReplyMeListUrl(AccountManager.getInstance().getAccount().getPuid()
                    , 6, searchContent, 320, 20, nextPageCursor);
        }
        args.putString("apiUrl", url);
        // The error and empty views are hidden for the request. handleResult shows the right one
        // again when it finishes.
        reloadView.setVisibility(View.GONE);
        noListTipView.setVisibility(View.GONE);
        loaderManager.initLoader(REPLY_LOADER_ID, args, new LoaderCallbacks());
    }

    /**
     * Only ever shows the badge, when count is above 0. openPraiseList is what hides it. The
     * isAdded check drops callbacks that arrive after the fragment is detached. Errors and the
     * TaskCallback results are ignored.
     */
    public final void loadUnreadCount() {
        String url = ApiUrls.getPraiseUnreadCountUrl(AccountManager.getInstance().getAccount().getPuid());
        UnreadCountLoader ucLoader = new UnreadCountLoader(url, context);
        ucLoader.setListener(new UnreadCountLoader.UnreadCountListener() {
            @Override
            public void onUnreadCount(int count) {
                if(!isAdded()) return;
                if (count > 0) {
                    if (readCountView != null) readCountView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFinish() {
            }
            @Override
            public void onError(String errorMsg) {
            }
        });

        TaskCallback task = new TaskCallback() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };
        ucLoader.loadUnreadCount(this, task);
    }

    public final void checkLoginAndOpen(final ReplyMe item) {
        // openReplyTarget runs only through the LoginAction given to loginIfNeeded.
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                openReplyTarget(item);
            }
        });
    }

    public final void openNoteReply(ReplyMe item) {
        // Items without note data open nothing.
        if (item.getNote() == null) {
            return;
        }
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getAccount().getUid());
        intent.putExtra("noteId", item.getNoteCid());
        intent.putExtra("replyId", item.getId());
        intent.putExtra("msgId", item.getMsgId());
        intent.putExtra("isCooperateNoteNew", item.getNote().isCooperateNote());
        // isPartComment is true only when the product name equals "notepart".
        intent.putExtra("isPartComment", StringUtils3.isEqual(item.getProductName(), "notepart"));
        intent.putExtra("from", CommonConstants.FROM_REPLY_ME);
        this.startActivityForResult(intent, REQUEST_CODE_NOTE);
        Analytics.onOpenNoteReply();
    }

    public final void openNoticeReply(ReplyMe item) {
        // Items without notice data open nothing. The notice screen's result returns under
        // REQUEST_CODE_NOTICE.
        if (item.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", item.getNoticeId());
        intent.putExtra("replyId", item.getId());
        intent.putExtra("msgId", item.getMsgId());
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_REPLY_ME);
        this.startActivityForResult(intent, REQUEST_CODE_NOTICE);
    }

    public final void openPraiseList() {
        Analytics.onOpenPraiseList();
        startActivity(new Intent(context, PariseListActivity.class));
        // The praise badge is hidden as soon as the list opens, without waiting for a result.
        if (readCountView != null) readCountView.setVisibility(View.GONE);
    }

    public final void openSearch() {
        // Opens the reply search screen with an empty "args" bundle.
        Intent intent = new Intent(context, ReplyMeSearcherActivity.class);
        Bundle args = new Bundle();
        intent.putExtra("args", args);
        startActivity(intent);
    }
    //打开特殊的网页
    public final void openSpecialWebPage(ReplyMe item){
        // Used for row clicks with replyType 5. It does nothing when the item has no special data,
        // and otherwise opens the special's URL in WebAppCommonViewer, titled with its course
        // name.
        SubjectReplyMe special = item.getSpecial();
        if (special == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(special.getOpenUrl());
        params.setTitle(special.getCourseName());
        params.setUseClientTool(2);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    //开启圈子话题
    public final void openCircleTopicReply(ReplyMe item) {
        // Reached for replyType 1 and 0. The analytics event is logged before the null check, so
        // an item without circle data is still counted.
        Analytics.onOpenTopicReply();
        if (item.getCircle() == null)
            return;
        // The Topic and Group are built from the item and sent to TopicManager with mode 3.
        // TopicBodyActivity is then also started with the same values in an "args" bundle, with
        // results returning under REQUEST_CODE_TOPIC.
        Topic topic = new Topic();
        topic.setId(item.getTopic().gettId());
        Group group = new Group();
        group.setId(item.getCircle().getcId() + "");
        group.setBbsid(item.getCircle().getBbsid());
        group.setName(item.getCircle().getcName());
        TopicArgsBean args = new TopicArgsBean(group, topic, 3);
        args.setMsgId(item.getMsgId());
        args.setReplyId(item.getReplyId());
        args.setShowFrom(true);
        TopicManager.getInstance().openTopicBodyWithArgs(getActivity(), args, REQUEST_CODE_TOPIC);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 3);
        bundle.putString("groupId", item.getCircle().getcId() + "");
        bundle.putLong("topicId", item.getTopic().gettId());
        bundle.putLong("replyId", item.getReplyId());
        bundle.putString("msgId", item.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_TOPIC);
    }

    public final void openSpecialTopicReply(ReplyMe item) {
        // Reached for replyType 5 from openReplyTarget. Both the topic id and the reply id are the
        // item's reply id. The group id comes from the special's circle id, and bbsid and name are
        // filled only when circle data exists.
        if (item.getSpecial() == null) {
            return;
        }
        SubjectReplyMe special = item.getSpecial();
        Topic topic = new Topic();
        topic.setId(item.getReplyId());
        Group group = new Group();
        group.setId(special.getCircleId() + "");
        if (item.getCircle() != null) {
            group.setBbsid(item.getCircle().getBbsid());
            group.setName(item.getCircle().getcName());
        }
        TopicArgsBean args = new TopicArgsBean(group, topic, 10);
        args.setMsgId(item.getMsgId());
        args.setReplyId(item.getReplyId());
        TopicManager.getInstance().openTopicBodyWithArgs(getActivity(), args, REQUEST_CODE_TOPIC_SPECIAL);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putString("groupId", special.getCircleId() + "");
        bundle.putLong("topicId", item.getReplyId());
        bundle.putLong("replyId", item.getReplyId());
        bundle.putString("msgId", item.getMsgId());
        bundle.putInt("from", 10);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_TOPIC_SPECIAL);
    }

    //开启圈子话题对应的消息列表的详情
    public final void openGroupTopicReply(ReplyMe item) {
        // Reached for replyType 4, with mode 6. No reply id is passed. The group id and name are
        // both string-concatenated with "".
        if (item.getCircle() == null)
            return;
        Topic topic = new Topic();
        topic.setId(item.getTopic().gettId());
        Group group = new Group();
        group.setId(item.getCircle().getcId() + "");
        group.setName(item.getCircle().getcName() + "");
        group.setBbsid(item.getCircle().getBbsid());
        TopicArgsBean args = new TopicArgsBean(group, topic, 6);
        args.setMsgId(item.getMsgId());
        args.setShowFrom(true);
        TopicManager.getInstance().openTopicBodyWithArgs(getActivity(), args, REQUEST_CODE_TOPIC_SPECIAL);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 6);
        bundle.putString("groupId", item.getCircle().getcId() + "");
        bundle.putString("groupName", item.getCircle().getcName() + "");
        bundle.putLong("topicId", item.getTopic().gettId());
        bundle.putString("msgId", item.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_TOPIC_SPECIAL);
    }

    public final void openUserSpaceByUid(int uid) {
        // The uid goes in the third argument with a null second argument; openUserSpaceByPuid does
        // the reverse with an empty string.
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid + "");
        getContext().startActivity(intent);
    }

    public final void openUserSpaceByPuid(int puid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid + "", "");
        getContext().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The isAdded check runs before super. Only the four request codes, with RESULT_OK and
        // non-null extras, reach handleResultExtras.
        if(!isAdded()) return;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TOPIC || requestCode == REQUEST_CODE_NOTE
                || requestCode == REQUEST_CODE_NOTICE || requestCode == REQUEST_CODE_TOPIC_SPECIAL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                Bundle args = data.getExtras();
                if (args == null) return;
                handleResultExtras(args);
            }
        }
    }

    //根据intent的参数决定刷新的动作
    public final void handleResultExtras(Bundle args) {
        //跳转前的消息被删除，则直接删除当前页面的消息
        boolean isDelete = args.getBoolean("isDelete", false);
        // Only the isDelete flag is acted on. When it is set, the row whose message id matches
        // "msgId" is removed locally and on the server.
        if (isDelete) {
            removeReplyByMsgId(args.getString("msgId"));
            return;
        }
    }

    public final void removeReplyByMsgId(String msgId) {
        // Stops at the first match, so removing by index never skips an element. With no match,
        // both the list and the server stay untouched.
        for (int i = 0; i < replyList.size(); i++) {
            ReplyMe replyMe = replyList.get(i);
            if (StringUtils3.isEqual(msgId,replyMe.getMsgId())) {
                replyList.remove(i);
                deleteReplyOnServer(replyMe.getMsgId());
                replyAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public final void deleteReplyOnServer(final String replyId){
        // Blank ids are skipped. The request runs on a new thread, exceptions are only printed and
        // the response is not read, so the row stays removed locally whatever the server does.
        if(StringUtils3.isBlank(replyId)) return;
        new Thread(new Runnable(){
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String api = ApiUrls.getDeleteReplyUrl(AccountManager.getInstance().getAccount().getPuid(), replyId);
                try {
                    HttpHelper.getText(api);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }
    /**
     * Steps run in order: mark as read, then a bizType 1 web page, then a web comment, then
     * replyType dispatch. The first two return early, so recordReplyCount runs only after
     * replyType dispatch.
     */
    public final void openReplyTarget(final ReplyMe item) {
        // 标记这条回复为已读
        if(item.getInsert_time() > latestReplyTime && isAdded() && (!isDetached())){
            // Only replies newer than latestReplyTime are flagged read. Example: with
            // latestReplyTime 1000, a reply inserted at 1200 gets 1, and one at 900 is left
            // unchanged.
            item.setIsRead(1);//1 已读
            replyAdapter.notifyDataSetChanged();
        }
        //bizType 1,跳转到指定的url
        if (item.getBizType() == 1) {
            // An empty web URL returns before anything opens, which also skips the webComment and
            // replyType steps.
            if(item.getWebUrl().isEmpty())//没有url则不跳转
                return;
            WebViewerParams params = new WebViewerParams();
            params.setUrl(item.getWebUrl());
            params.setUseClientTool(3);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
            return;
        }
        WebComment webComment = item.getWebComment();
        if(webComment != null) {
            String url = webComment.getUrl();
            String title = webComment.getTitle();
            if(url.isEmpty())//没有url则不跳转
                return;
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url.startsWith("www.") ? "http://" + url : url);
            if (!TextUtils.isEmpty(title)) {
                params.setTitle(title);
            }
            // The toolbar type arrives as a string and is parsed with Integer.parseInt.
            params.setToolbarType(Integer.parseInt(webComment.getToolbarType()));
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
            return;
        }
        //1圈子主题回复 2共享笔记评论 3通知回复，4圈子话题回复，5其他主题回复
        //replyType为0时默认为1
        int replyType = item.getReplyType();
        // Example: type 0 opens like type 1 through openCircleTopicReply. Types outside 0 to 5
        // open nothing but still reach recordReplyCount.
        if (replyType == 0)
            replyType = 1;
        if (replyType == 1)//圈子主题回复
            openCircleTopicReply(item);
        else if (replyType == 2)//共享笔记评论
            openNoteReply(item);
        else if (replyType == 3)//通知回复
            openNoticeReply(item);
        else if (replyType == 4)//群话题回复
            openGroupTopicReply(item);
        else if (replyType == 5)
            openSpecialTopicReply(item);
        // recordReplyCount returns at once unless the fragment is in search mode with a non-blank
        // keyword.
        recordReplyCount(15);
    }

    /**
     * For an existing (searchType, keyword) row, the count goes up by one and the time is set to
     * now. Example: a count of 3 becomes 4. With no row, a new one is inserted with count 1. The
     * database work runs on a new thread.
     */
    public final void recordReplyCount(final int searchType) {
        if (StringUtils3.isBlank(searchContent) || from!= SEARCH_FROM) {
            return;
        }
        // The application context is taken on the calling thread and used by SearchHistoryDao
        // inside the runnable.
        final Context applicationContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                SearchHistoryDao dao = SearchHistoryDao.getInstance(applicationContext);
                SearchParams params = dao.findByKeyword(searchType, searchContent);
                if (params != null) {
                    params.setCount(params.getCount() + 1);
                    params.setSearchTime(System.currentTimeMillis());
                    dao.updateRecord(params);
                } else {
                    params = new SearchParams();
                    params.setCount(1);
                    params.setSearchTime(System.currentTimeMillis());
                    params.setKeyword(searchContent);
                    params.setType(searchType);
                    dao.insertRecord(params);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }
}
