/*
 * Shows the signed-in user's replies as a paged pull-to-refresh list, either as a normal screen or
 * as the result list of a reply search. onCreateView reads the arguments, builds the views and
 * listeners, then triggers a refresh; that refresh and the load-more footer both go through
 * reloadList, which starts a one-shot DataLoader whose parsed Result reaches handleLoadResult.
 * Paging state lives in pageIndex and lastValue, and the shared replyList is changed in place
 * before each adapter notification. Tapping an item opens the matching viewer by reply kind. When
 * a viewer reports a deletion, the row is removed locally and the delete is sent to the server on
 * a background thread.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.elnoren.mobile.group.ui.MessageReadTask;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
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
import app.sso.HttpHelper;
import search.SearchHistoryDao;
import chat.listener2.SearchParams;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NewMyReplyListFragment extends BaseFragment implements SearchPresenter {

    /**
     * Request codes passed to startActivityForResult; onActivityResult accepts all four and treats
     * a RESULT_OK reply from any of them as a possible deletion.
     */
    public static final int REQUEST_TOPIC_BODY = 17;
    public static final int REQUEST_SHOW_NOTE = 18;
    public static final int REQUEST_NOTICE_BODY = 19;
    public static final int REQUEST_SPECIAL_TOPIC = 20;

    /**
     * Compared with the "from" argument; any other value, including the default 0, means the
     * normal screen with a title bar and a search header.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Number of replies asked for per request, passed into the list URL on every page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The one loader id used; reloadList destroys and re-inits it so each request gets a fresh
     * loader with the new URL.
     */
    public static final int LOADER_REPLY_LIST = 1;

    public ReplyMeAdapter replyAdapter;
    public Context context;

    public TextView titleView;
    public Button btnLeft;
    public Button btnRight2;
    public Button btnRight;

    public boolean showTopBar = true;
    public PullToRefreshListView listView;
    public View reloadView;


    public RelativeLayout noListTipLayout;
    public ImageView noDataImage;
    public TextView noDataText;
    public View loadingView;
    public TextView loadingText;

    public LoaderManager loaderManager;
    /**
     * Backing data for replyAdapter; changed in place (clear, addAll, remove), and each change is
     * followed by notifyDataSetChanged.
     */
    public ArrayList<ReplyMe> replyList = new ArrayList<ReplyMe>();
    /**
     * Set only by a pull-to-refresh; while true, the next successful result clears the list before
     * appending, so a refresh replaces the data instead of adding to it.
     */
    public boolean isRefreshing;
    /**
     * 0 means the next request is for the first page (empty cursor); it grows after each page that
     * is not the last and drops back to 0 when the server reports the last page or a refresh
     * starts.
     */
    public int pageIndex = 0;
    /**
     * Cursor returned with each page and sent back on the next non-first request to continue after
     * it.
     */
    public String lastValue = "";
    public ViewTopicListFooter footerView;

    public int fromType;
    public String searchContent;
    public View searchBarView;
    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle may carry "from", "searchContent" and "isShowTopBar"; readArguments reads them
     * later, in onCreateView.
     */
    public static NewMyReplyListFragment newInstance(Bundle data) {
        NewMyReplyListFragment fragment = new NewMyReplyListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.NewMyReplyListFragment", container);
        // Must run before initView and setupListView, since both branch on fromType and
        // showTopBar.
        readArguments();
        View view = inflater.inflate(R.layout.fragment_replyme_list, null);
        initView(view);
        // Creates replyAdapter and footerView, so it has to come before bindListeners, which
        // attaches listeners to both.
        setupListView();
        bindListeners();
        // Called last so the refresh handler and footer listener are already bound when the first
        // load begins.
        listView.triggerRefresh();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.NewMyReplyListFragment");
        return view;
    }

    /**
     * Returns false and leaves the defaults when there are no arguments; a missing "from" reads as
     * 0 (not a search) and a missing "searchContent" leaves it null.
     */
    public final boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        fromType = getArguments().getInt("from");
        searchContent = getArguments().getString("searchContent");
        showTopBar = getArguments().getBoolean("isShowTopBar", true);
        return true;
    }

    public final void initView(View view) {
        // The title bar is shown only when the top bar is wanted and the screen is not in search
        // mode; the buttons are still looked up and wired when it is hidden.
        if (showTopBar) {
            if (fromType != FROM_SEARCH) {
                view.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }
            btnLeft = view.findViewById(R.id.btnLeft);
            titleView = view.findViewById(R.id.tvTitle);
            titleView.setText("我的回复");
            btnRight2 = view.findViewById(R.id.btnRight2);
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_go_group_info), null, null, null);
            btnRight = view.findViewById(R.id.btnRight);

            // Both right buttons are hidden, and ClickHandler has no branch for their ids, so only
            // the back button acts.
            btnRight2.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            btnLeft.setOnClickListener(new ClickHandler());
            btnRight2.setOnClickListener(new ClickHandler());
            btnRight.setOnClickListener(new ClickHandler());
        } else {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }
        listView = view.findViewById(R.id.lvReply);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        noListTipLayout = view.findViewById(R.id.rl_no_list_tip);
        noDataImage = view.findViewById(R.id.iv_no_data_tip);
        noDataText = view.findViewById(R.id.tv_no_data_tip);
        // The empty-state text differs by mode: a no-search-result message in search mode,
        // otherwise a no-messages message.
        if (fromType == FROM_SEARCH) {
            noDataText.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            noDataText.setText(getString(R.string.no_conversation_message));
        }
        noDataImage.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.viewLoading);
        loadingText = loadingView.findViewById(R.id.tvLoading);
    }

    public final void setupListView() {
        listView.attachHeader();

        // context is set in onAttach, which the fragment lifecycle runs before onCreateView, so it
        // is non-null here.
        replyAdapter = new ReplyMeAdapter(context, replyList);
        replyAdapter.setShowUnReadTag(false);
        // Only the normal screen gets a search header that opens the search screen; in search mode
        // the adapter is given the keyword instead.
        if (fromType != FROM_SEARCH) {
            searchBarView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.search_bar_normal, null);
            SearchBar searchBar = searchBarView.findViewById(R.id.searchBar);
            searchBar.setContainerColor(Color.parseColor("#f9f9f9"));
            searchBar.setCenterContainerResource(R.drawable.search_bg_night_bg_write);
            searchBarView.setOnClickListener(new ClickHandler());
            listView.addHeaderView(searchBarView);
        } else {
            replyAdapter.setSearchKeyword(searchContent);
        }
        listView.setAdapter(replyAdapter);

        // Footer shows the load-more and no-more states; its listener calls reloadList to fetch
        // the next page.
        footerView = new ViewTopicListFooter(context);
        footerView.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footerView);
    }

    public final void bindListeners() {
        reloadView.setOnClickListener(new ClickHandler());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new RefreshHandler());
        footerView.setTopicListFooterListener(footerListener);
        replyAdapter.setListener(adapterListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        loaderManager = getLoaderManager();
    }

    /**
     * Builds the list URL from the account puid, the search keyword (null on the normal screen),
     * the cursor and PAGE_SIZE, then starts the loader. For example, after a first page with
     * lastPage 0, pageIndex is 1 and the next call sends lastValue as the cursor.
     */
    public final void reloadList() {
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old one is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_REPLY_LIST);
        Bundle b = new Bundle();
        String apiUrl;
        if (pageIndex <= 0) {
            apiUrl = ApiUrls.myRepliesWithPoffUrl(AccountManager.getInstance().getAccount().getPuid(),
                    searchContent, "", PAGE_SIZE, 320);
        } else {
            apiUrl = ApiUrls.myRepliesWithPoffUrl(AccountManager.getInstance().getAccount().getPuid(),
                    searchContent, "" + lastValue, PAGE_SIZE, 320);
        }
        b.putString("apiUrl", apiUrl);
        // Hides the reload and empty-state views while the request runs; handleLoadResult shows
        // whichever one applies.
        reloadView.setVisibility(View.GONE);
        noListTipLayout.setVisibility(View.GONE);
        LoaderManager.LoaderCallbacks<Result> cb = new ReplyLoaderCallbacks();
        loaderManager.initLoader(LOADER_REPLY_LIST, b, cb);
    }

    public ReplyMeAdapter.OnReplyMeActionListener adapterListener = new ReplyMeAdapter.OnReplyMeActionListener() {
        @Override
        public void onItemClick(ReplyMe reply) {
            // Ignores a second tap that comes within a second of the last one, so one reply is not
            // opened twice.
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            openReply(reply);
        }

        @Override
        public void onPuidClick(int puid) {

        }

        @Override
        public void onUidClick(int uid) {
            startUserActivity(uid);
        }

        // Opens the container the reply belongs to, chosen by reply type: 1 and 4 open the group
        // by circle id, 2 the shared notebook list, 3 the notice list. The local fromType here is
        // the reply type and hides the field of the same name.
        @Override
        public void onCircleClick(ReplyMe reply) {
            int fromType = reply.getReplyType();
            if (fromType == 1) {
                GroupUtils.openGroupById(getContext(), reply.getCircle().getcId() + "", null, reply.getCircle().getcName());
            } else if (fromType == 2) {
                Intent intent = new Intent(context, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", reply.getNotebook().getCid());
                intent.putExtra("noteBookName", reply.getNotebook().getName());
                context.startActivity(intent);
            } else if (fromType == 3) {
                Intent intent = new Intent(context, NoticeListActivity.class);
                context.startActivity(intent);
            } else if (fromType == 4) {
                GroupUtils.openGroupById(context, reply.getCircle().getcId() + "", null, reply.getCircle().getcName());
            }
        }
    };

    /**
     * Picks the viewer in this order: a bizType of 1 opens the reply's web URL, otherwise a
     * non-null web comment opens its URL, otherwise the reply type selects a group topic, note,
     * notice, circle topic or special viewer. Each web branch returns early on an empty URL.
     */
    public final void openReply(final ReplyMe reply) {
        // For an unread reply, a read task is set up whose success callback marks the reply read
        // and refreshes the list, but only while the fragment is still attached.
        if (reply.getIsRead() == 0) {
            new MessageReadTask().setSendListener(new MessageReadTask.OnSendListener() {
                @Override
                public void onSendSuccess(int msgId) {
                    if (isAdded() && !isDetached()) {
                        reply.setIsRead(1);
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        if (reply.getBizType() == 1) {
            if (reply.getWebUrl().isEmpty()) {
                return;
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(reply.getWebUrl());
            params.setUseClientTool(3);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else {
            WebComment webComment = reply.getWebComment();
            if (null != webComment) {
                String webUrl = webComment.getUrl();
                String title = webComment.getTitle();
                if (webUrl.isEmpty()) {
                    return;
                }
                WebViewerParams params = new WebViewerParams();
                if (webUrl.startsWith("www."))
                    webUrl = "http://" + webUrl;
                params.setUrl(webUrl);
                if (!TextUtils.isEmpty(title))
                    params.setTitle(title);
                // The toolbar type arrives as a string and must be numeric; Integer.parseInt
                // throws NumberFormatException otherwise.
                params.setToolbarType(Integer.parseInt(webComment.getToolbarType()));
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else {
                int type = reply.getReplyType();
                // A reply type of 0 is handled as 1, a group topic; types outside 0 to 5 open
                // nothing but still reach updateMessageCount.
                if (type == 0)
                    type = 1;
                if (type == 1) {//小组
                    openTopicReply(reply);
                } else if (type == 2) { //笔记
                    openNoteReply(reply);
                } else if (type == 3) {//通知
                    openNoticeReply(reply);
                } else if (type == 4) {//话题
                    openCircleTopicReply(reply);
                } else if (type == 5) {//专题
                    openSpecialReply(reply);
                }
                // Records the search keyword under type 15; updateMessageCount returns at once
                // unless this is a search with a non-empty keyword.
                updateMessageCount(15);
            }
        }
    }

    public final void startUserActivity(int uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, "" + uid);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void openSearcher() {
        // Opens the reply search screen with an empty "args" bundle.
        Intent intent = new Intent(context, ReplyMeSearcherActivity.class);
        Bundle b = new Bundle();
        intent.putExtra("args", b);
        startActivity(intent);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Drops rapid repeat taps; the exit hook is called on each return path so every enter
            // has a matching exit.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            // Header and footer rows can yield no item, and a null item is ignored.
            ReplyMe reply = (ReplyMe) parent.getItemAtPosition(position);
            if (reply == null) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            openReply(reply);
            NBSActionInstrumentation.onItemClickExit();
        }

    };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Asks for the next page only when scrolling stops with the last row visible, the
            // footer is idle (state 0) and load-more is on; view.getCount() includes header and
            // footer rows.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (footerView.getState() == 0 && footerView.isLoadMoreEnabled()) {
                    footerView.startLoading();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With load-more off, the footer's second flag is set only when there are more items
            // than fit on screen, so a short list that fits does not get the no-more hint.
            if (!footerView.isLoadMoreEnabled()) {
                if (totalItemCount > visibleItemCount) {
                    footerView.updateFooter(false, true);
                } else {
                    footerView.updateFooter(false, false);
                }
            }
        }
    };

    public ViewTopicListFooter.TopicFooterListener footerListener = new ViewTopicListFooter.TopicFooterListener() {
        @Override
        public void onLoadMore() {
            reloadList();
        }
    };

    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_REPLY_LIST) {
                DataParser.newParseList(context, result, ReplyMe.class);
            }
        }
    };

    /**
     * Connects LoaderManager to DataLoader: creates a loader from the bundle that holds "apiUrl"
     * and hands finished results to handleLoadResult.
     */
    public class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            DataLoader loader = new DataLoader(context, bundle);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the loader after delivery keeps the result from being delivered again,
            // for example after a configuration change, and makes the next reloadList start from
            // scratch.
            loaderManager.destroyLoader(id);
            if (id == LOADER_REPLY_LIST) {
                handleLoadResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public final class RefreshHandler implements PullToRefreshListView.RefreshListener {

        @Override
        public void onRefresh() {
            // A pull-to-refresh always restarts from the first page and marks the next result as a
            // replacement for the current list.
            isRefreshing = true;
            pageIndex = 0;
            reloadList();
        }

    }

    /**
     * On status 1, stores the new cursor, appends the page (after clearing on refresh), and sets
     * the footer and empty tip from lastPage and the list size; any other status shows the reload
     * view and a toast with the server message or a generic error. Either way, a running
     * pull-to-refresh is ended at the end.
     */
    public final void handleLoadResult(Result result) {
        // Clears the footer's loading state first so it can be set again below whatever the
        // outcome.
        footerView.reset();
        if (result.getStatus() == 1) {
            NewListData listData = (NewListData) result.getData();
            lastValue = listData.getLastValue();
            int lastPage = listData.getLastPage();
            List<ReplyMe> listList = listData.getList();
            if (isRefreshing) {
                replyList.clear();
                replyAdapter.notifyDataSetChanged();
            }
            if (listList != null) {
                replyList.addAll(listList);
                // The read-state time is taken only from a first-page response.
                if (pageIndex <= 0) {
                    long lastGetMsgListTime = listData.getLastGetMsgListTime();
                    replyAdapter.setReadStateTime(lastGetMsgListTime);
                }
                replyAdapter.notifyDataSetChanged();
            }
            // lastPage 1 ends paging: pageIndex returns to 0 and load-more turns off, with the
            // no-more hint only when there are rows; any other value advances pageIndex and keeps
            // load-more on.
            if (lastPage == 1) {
                pageIndex = 0;
                if (replyList.isEmpty()) {
                    footerView.updateFooter(false, false);
                } else {
                    footerView.updateFooter(false, true);
                }
            } else {
                pageIndex++;
                footerView.updateFooter(true, false);
            }
            // An empty list after this response shows the empty tip and turns off the footer, even
            // when the server reported more pages.
            if (replyList.size() > 0) {
                noListTipLayout.setVisibility(View.GONE);
            } else {
                noListTipLayout.setVisibility(View.VISIBLE);
                footerView.updateFooter(false, false);
            }
        } else {
            reloadView.setVisibility(View.VISIBLE);
            String msg = result.getMessage();
            // A blank server message is replaced by a generic load-error string so the toast
            // always has text.
            if (StringUtils3.isBlank(msg)) {
                msg = context.getString(com.gartetor.R.string.exception_data_get_error);
                CxToast.makeText(getActivity(), msg).show();
            } else {
                CxToast.makeText(getActivity(), msg).show();
            }
        }
        // isRefreshing is cleared only here, while the list view still shows its refresh state.
        if (listView.isRefreshing()) {
            isRefreshing = false;
            listView.onRefreshComplete();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setListener2(SearchResultListener listener) {

    }

    @Override
    public void onQueryChanged(String query) {

    }

    @Override
    public void clearResults() {

    }

    /**
     * In search mode with a non-empty keyword, bumps the search-history record for this type and
     * keyword: an existing record gets its count increased and its time updated, otherwise a new
     * record starts with count 1.
     */
    public final void updateMessageCount(final int type) {
        if (StringUtils3.isEmpty(searchContent))
            return;
        if (fromType == FROM_SEARCH) {
            // The thread keeps the application context, not the activity, since it may outlive the
            // fragment.
            final Context context = this.context.getApplicationContext();
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    SearchHistoryDao dao = SearchHistoryDao.getInstance(context);
                    SearchParams record = dao.findByKeyword(type, searchContent);
                    if (record != null) {
                        record.setCount(record.getCount() + 1);
                        record.setSearchTime(System.currentTimeMillis());
                        dao.updateRecord(record);
                    } else {
                        record = new SearchParams();
                        record.setCount(1);
                        record.setSearchTime(System.currentTimeMillis());
                        record.setKeyword(searchContent);
                        record.setType(type);
                        dao.insertRecord(record);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these four viewers can report a deleted reply; a missing intent or missing extras
        // ends the handling.
        if ((requestCode == REQUEST_TOPIC_BODY
                || requestCode == REQUEST_SHOW_NOTE
                || requestCode == REQUEST_NOTICE_BODY
                || requestCode == REQUEST_SPECIAL_TOPIC)
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            handleDeleteResult(bundle);
        }
    }

    public final void handleDeleteResult(Bundle bundle) {
        // Removal happens only when the viewer set "isDelete" to true and put the reply's id under
        // "msgId".
        boolean isDelete = bundle.getBoolean("isDelete", false);
        if (isDelete) {
            removeReplyByMsgId(bundle.getString("msgId"));
        }
    }

    /**
     * Removes only the first reply whose msgId matches, asks the server to delete it, and stops;
     * msgId must be non-null because equals is called on it.
     */
    public final void removeReplyByMsgId(String msgId) {
        for (int i = 0; i < replyList.size(); i++) {
            ReplyMe reply = replyList.get(i);
            if (msgId.equals(reply.getMsgId())) {
                replyList.remove(i);
                deleteReply(reply.getMsgId());
                replyAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Sends the delete request on a new thread, as Android does not allow network calls on the
     * main thread; empty ids are skipped, and a failed request is only printed, so the row stays
     * removed locally.
     */
    public final void deleteReply(final String replyId) {
        if (StringUtils3.isEmpty(replyId))
            return;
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
     * Returns without opening anything when the reply has no note; the result comes back under
     * REQUEST_SHOW_NOTE so a deletion can be applied.
     */
    public final void openNoteReply(ReplyMe reply) {
        if (reply.getNote() == null) {
            return;
        }
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getAccount().getUid());
        intent.putExtra("noteId", reply.getNoteCid());
        intent.putExtra("replyId", reply.getId());
        intent.putExtra("msgId", reply.getMsgId());
        intent.putExtra("isCooperateNoteNew", reply.getNote().isCooperateNote());
        intent.putExtra("from", CommonConstants.FROM_SOURCE);
        startActivityForResult(intent, REQUEST_SHOW_NOTE);
    }

    /**
     * Needs a notice on the reply; passes the notice, reply and message ids and awaits a result
     * under REQUEST_NOTICE_BODY.
     */
    public final void openNoticeReply(ReplyMe reply) {
        if (reply.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", reply.getNoticeId());
        intent.putExtra("replyId", reply.getId());
        intent.putExtra("msgId", reply.getMsgId());
        intent.putExtra(CommonConstants.FROM_KEY, CommonConstants.FROM_SOURCE);
        startActivityForResult(intent, REQUEST_NOTICE_BODY);
    }

    /**
     * Returns when the reply has no circle; the topic must be non-null as well, since its id is
     * read without a check. The viewer is opened with source 3 and the circle, topic, reply and
     * message ids.
     */
    public final void openTopicReply(ReplyMe reply) {
        if (reply.getCircle() == null)
            return;
        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());
        Group group = new Group();
        group.setId(reply.getCircle().getcId() + "");
        group.setBbsid(reply.getCircle().getBbsid());
        group.setName(reply.getCircle().getcName());
        TopicArgsBean args = new TopicArgsBean(group, topic, 3);
        args.setShowFrom(true);
        args.setMsgId(reply.getMsgId());
        args.setReplyId(reply.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), args);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 3);
        bundle.putString("groupId", reply.getCircle().getcId() + "");
        bundle.putLong("topicId", reply.getTopic().gettId());
        bundle.putLong("replyId", reply.getReplyId());
        bundle.putString("msgId", reply.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }

    /**
     * Special replies use the special's circle id as the group id, and copy bbsid and name only
     * when a circle is present; both topicId and replyId are set to the reply id, with source 10.
     */
    public final void openSpecialReply(ReplyMe reply) {
        if (reply.getSpecial() == null)
            return;
        SubjectReplyMe special = reply.getSpecial();
        Group group = new Group();
        group.setId(special.getCircleId() + "");
        if (reply.getCircle() != null) {
            group.setBbsid(reply.getCircle().getBbsid());
            group.setName(reply.getCircle().getcName());
        }
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putString("groupId", special.getCircleId() + "");
        args.putLong("topicId", reply.getReplyId());
        args.putLong("replyId", reply.getReplyId());
        args.putString("msgId", reply.getMsgId());
        args.putInt("from", 10);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_SPECIAL_TOPIC);
    }

    /**
     * Same shape as openTopicReply but with source 6, a group name and no reply id; its result
     * arrives under REQUEST_SPECIAL_TOPIC, which onActivityResult also accepts.
     */
    public final void openCircleTopicReply(ReplyMe reply) {
        if (reply.getCircle() == null)
            return;
        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());
        Group group = new Group();
        group.setId(reply.getCircle().getcId() + "");
        group.setName(reply.getCircle().getcName() + "");
        group.setBbsid(reply.getCircle().getBbsid());
        TopicArgsBean args = new TopicArgsBean(group, topic, 6);
        args.setShowFrom(true);
        args.setMsgId(reply.getMsgId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), args);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("from", 6);
        bundle.putString("groupId", reply.getCircle().getcId() + "");
        bundle.putString("groupName", reply.getCircle().getcName() + "");
        bundle.putLong("topicId", reply.getTopic().gettId());
        bundle.putString("msgId", reply.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_SPECIAL_TOPIC);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing hook is started before super.onCreate so the whole creation is measured; the
        // other lifecycle methods wrap their super calls in the same way.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.group.NewMyReplyListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.group.NewMyReplyListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.NewMyReplyListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.NewMyReplyListFragment");
    }

    /**
     * One handler shared by several views; it dispatches on the clicked view's id, so views with
     * other ids are ignored.
     */
    @NBSInstrumented
    public final class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                // The back button delegates to the host activity's back handling.
                getActivity().onBackPressed();
            } else if (id == R.id.viewReload) {
                // Retrying hides the reload view and starts a pull-to-refresh, which reloads from
                // the first page.
                reloadView.setVisibility(View.GONE);
                listView.triggerRefresh();
            } else if (id == R.id.searchBar) {
                openSearcher();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
