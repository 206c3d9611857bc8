/*
 * Shows a paged, pull-to-refresh list of the replies addressed to the signed-in account,
 * optionally filtered by a search keyword. onAttach caches the activity and LoaderManager, and
 * onCreateView reads the "from" and "searchContent" arguments before initView builds the title
 * bar, search header, footer and adapter. Pull-to-refresh and the footer's load-more both lead to
 * loadPage, which starts a loader whose ReplyLoaderCallbacks either replace or extend replyMes and
 * set the footer and empty states. Tapping a row marks it read and opens a screen chosen by its
 * reply type. When an opened screen reports a deletion, the row is dropped and a delete request
 * goes out on a background thread.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.SubjectReplyMe;
import com.elnoren.mobile.group.TTopicDataList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicListDataLoader;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.MessageReadTask;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The page counter, refresh flag, reply list and adapter fields are shared by the view setup, the
 * loader callbacks and the activity-result handling, and are only touched on the main thread apart
 * from the background runnables.
 */
@NBSInstrumented
public class MyReplyListFragment extends BaseFragment {
    public static final String TAG = "MyReplyListFragment";

    /**
     * Value of the "from" argument meaning the list shows search results: no search header is
     * added, the adapter receives the keyword, and recordAction writes search history.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Number of replies requested per page in each URL built by loadPage.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The only loader id used; loadPage and onLoadFinished destroy it around each request so every
     * page load gets a freshly created loader.
     */
    public static final int LOADER_ID = 1;
    /**
     * Request codes checked in onActivityResult; the topic screen's result matches rows by
     * getReplyId, while note and notice results match by getId through handleResultExtras.
     */
    public final static int REQUEST_TOPIC_BODY = 17;
    public final static int REQUEST_SHOW_NOTE = 18;
    public final static int REQUEST_NOTICE_BODY = 19;

    public Activity activity;
    public LoaderManager loaderManager;

    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight2;
    public Button btnRight;
    public List<ReplyMe> replyMes;
    public ReplyMeAdapter adapter;
    public ViewTopicListFooter listFooter;
    public PullToRefreshListView replyList;
    /**
     * Set by a pull-to-refresh and cleared in onLoadFinished; while true, the next successful
     * result replaces the list instead of being appended to it.
     */
    public boolean refreshing;
    /**
     * Number of the last page loaded; 0 means none yet. loadPage advances it before requesting,
     * success overwrites it with the server's page, and failure steps it back by one.
     */
    public int page;
    /**
     * Total reported by the server, stored only when the list is rebuilt on a refresh.
     */
    public int allCount;
    public View reloadView;
    public View loadingView;
    public TextView loadingText;
    /**
     * Filled from the "from" argument in onCreateView; stays 0 when no arguments are given, which
     * means normal mode.
     */
    public int from;
    public String searchContent;
    public View searchBarView;
    public RelativeLayout noListTip;
    public ImageView noDataIcon;
    public TextView noDataText;

    /**
     * The Bundle may hold "isShowTopBar", "from" and "searchContent", which are read in initView
     * and onCreateView.
     */
    public static MyReplyListFragment newInstance(Bundle args) {
        MyReplyListFragment fragment = new MyReplyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreateView after activity, from and searchContent are set, because the header
     * choice, the adapter and the first load all depend on them.
     */
    public final void initView(View view) {
        // The title bar is shown by default only when there are no arguments at all; if arguments
        // exist without the key, getBoolean yields false and the bar is hidden.
        boolean showTopBar = true;
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            showTopBar = bundle.getBoolean("isShowTopBar");
        }
        if (showTopBar) {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            btnLeft = (Button) view.findViewById(R.id.btnLeft);
            btnLeft.setOnClickListener(new ClickListener());
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText("我的回复");
            btnRight2 = (Button) view.findViewById(R.id.btnRight2);
            btnRight2.setOnClickListener(new ClickListener());
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.ic_go_group_info), null, null, null);
            btnRight = (Button) view.findViewById(R.id.btnRight);
            btnRight.setOnClickListener(new ClickListener());
            // Both right-hand buttons are wired to ClickListener but hidden, and ClickListener has
            // no branch for them anyway.
            btnRight2.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }
        replyList = (PullToRefreshListView) view.findViewById(R.id.lvReply);
        replyList.attachHeader();
        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Repeated fast taps are ignored; the instrumentation exit call is still made so
                // the enter and exit calls stay paired.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                ReplyMe replyMe = (ReplyMe) parent.getItemAtPosition(position);
                // The row is marked read locally before navigating, so it redraws as read at once.
                replyMe.setIsRead(1);
                adapter.notifyDataSetChanged();
                openReplyTarget(replyMe);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // The search header is only added outside search mode; its clicks go to ClickListener,
        // which opens the search page when the clicked view's id is searchBar.
        if (from != FROM_SEARCH) {
            searchBarView = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
            SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
            searchBar.setContainerColor(Color.parseColor("#f9f9f9"));
            searchBar.setCenterContainerResource(R.drawable.search_bg_night_bg_write);
            searchBarView.setOnClickListener(new ClickListener());
            replyList.addHeaderView(searchBarView);
        }

        listFooter = new ViewTopicListFooter(activity);
        listFooter.setPublishHint(getString(R.string.public_list_no_more_hint));
        replyList.addFooterView(listFooter);
        replyList.setOnRefreshListener(new RefreshListener());
        replyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While load-more is off, the footer shows its end-of-list state only if the rows
                // overflow the screen; this is the same flag pair onLoadFinished uses for a
                // non-empty last page.
                if (!listFooter.isLoadMoreEnabled()) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.updateFooter(false, true);
                    } else {
                        listFooter.updateFooter(false, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last item (the footer) visible, an idle footer
                // (state 0) with load-more enabled starts loading, and its onLoadMore callback
                // below calls loadPage.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (listFooter.getState() == 0 && listFooter.isLoadMoreEnabled()) {
                        listFooter.startLoading();
                    }
                }
            }
        });

        listFooter.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });

        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new ClickListener());

        // Starts empty; onLoadFinished swaps in a new list and adapter on each refresh, so other
        // code must read replyMes and adapter through the fields rather than keep references.
        replyMes = new ArrayList<>();
        adapter = new ReplyMeAdapter(activity, replyMes);
        if (from == FROM_SEARCH) {
            adapter.setSearchContent(searchContent);
        }
        replyList.setAdapter(adapter);

        // Empty-state tip shown by onLoadFinished when no rows remain; only its text is used,
        // since the icon is hidden.
        noListTip = view.findViewById(R.id.rl_no_list_tip);
        noDataIcon = view.findViewById(R.id.iv_no_data_tip);
        noDataText = view.findViewById(R.id.tv_no_data_tip);
        noDataIcon.setVisibility(View.GONE);
        noDataText.setText(getString(R.string.no_conversation_message));

        // Starts the first load; the refresh listener set above resets the page so page 1 is
        // requested.
        replyList.triggerRefresh();
        loadingView = view.findViewById(R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
    }

    /**
     * Resetting page to 0 makes loadPage request page 1, and refreshing makes the result replace
     * the current rows.
     */
    public final class RefreshListener implements PullToRefreshListView.RefreshListener {

        public void onRefresh() {
            refreshing = true;
            page = 0;
            loadPage();
        }
    }

    /**
     * initLoader reuses an existing loader with that id and ignores the new args, so destroying it
     * first is what lets the new URL take effect. Paging example: page 0 becomes 1 on refresh, and
     * page 2 becomes 3 for load-more.
     */
    public final void loadPage() {
        loaderManager.destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        if (page <= 0) {
            page = 1;
        } else {
            page = page + 1;
        }
        String url = ApiUrls.myRepliesUrl(AccountManager.getInstance().getAccount().getPuid(),
                searchContent, page, PAGE_SIZE, 320);
        bundle.putString("url", url);

        // Reload and empty tips are hidden while a request is in flight; onLoadFinished decides
        // whether to show either again.
        reloadView.setVisibility(View.GONE);
        noListTip.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, bundle,
                new ReplyLoaderCallbacks());
    }

    public class ReplyLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TTopicDataList<ReplyMe>> {
        @Override
        public Loader<TTopicDataList<ReplyMe>> onCreateLoader(int id, Bundle
                args) {
            // Any id other than LOADER_ID gets no loader.
            Loader<TTopicDataList<ReplyMe>> loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new TopicListDataLoader<ReplyMe>(getActivity(),
                            args, ReplyMe.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TTopicDataList<ReplyMe>> loader,
                                   TTopicDataList<ReplyMe> data) {
            // The finished loader is dropped so it is not kept with its cached result, and the
            // next loadPage builds a new one.
            loaderManager.destroyLoader(LOADER_ID);
            listFooter.reset();

            // A result of 1 counts as success, and data.getData() is then used without a null
            // check.
            if (data.getResult() == 1) {
                // The server's page number replaces the local counter, so the next load-more asks
                // for the page after the one actually returned.
                page = data.getData().getPage();
                // On a refresh, or if no list exists yet, a new list and adapter are created and
                // attached, which also resets the ListView's contents.
                if (replyMes == null || refreshing) {
                    allCount = data.getData().getAllCount();
                    replyMes = new ArrayList<>();
                    adapter = new ReplyMeAdapter(activity, replyMes);
                    if (from == FROM_SEARCH) {
                        adapter.setSearchContent(searchContent);
                    }
                    replyList.setAdapter(adapter);
                }
                List<ReplyMe> replies = data.getData().getList();
                // A null page list leaves the rows unchanged, but the empty tip and footer are
                // still updated below.
                if (replies != null) {
                    if (refreshing) {
                        replyMes.clear();
                    }
                    replyMes.addAll(replies);
                    adapter.notifyDataSetChanged();
                }
                if (replyMes.size() > 0) {
                    noListTip.setVisibility(View.GONE);
                } else {
                    noListTip.setVisibility(View.VISIBLE);
                }
                // Example: page 3 with pageCount 3 is the last page, so load-more is turned off
                // and the footer shows its end state only if rows exist; page 2 of 3 enables
                // load-more with (true, false).
                if (data.getData().getPage() >= data.getData().getPageCount()) { //最后一页
                    if (replyMes.isEmpty()) {
                        listFooter.updateFooter(false, false);
                    } else {
                        listFooter.updateFooter(false, true);
                    }
                } else {
                    listFooter.updateFooter(true, false);
                }
            } else {
                // Rolls back the increment made in loadPage so a retry asks for the same page.
                // Example: a failed load of page 3 leaves page at 2, and a failed refresh leaves
                // it at 0.
                page--;
                // The full-screen reload view appears only when nothing is listed; otherwise the
                // existing rows stay and only the toast is shown.
                if (replyMes == null || replyMes.size() <= 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                String msg = data.getErrorMsg();
                // Blank server messages fall back to a generic data-error string.
                if (StringUtils3.isBlank(msg))
                    msg = activity.getString(com.gartetor.R.string.exception_data_get_error);
                CxToast.makeText(getActivity(), msg).show();
            }
            // Runs after both outcomes, so a failed pull-to-refresh still ends the refresh state
            // and its spinner.
            refreshing = false;
            if (replyList.isRefreshing()) {
                replyList.onRefreshComplete();
            }
        }

        @Override
        public void onLoaderReset(Loader<TTopicDataList<ReplyMe>> loader) {

        }
    }

    public final void openReplyTarget(final ReplyMe reply) {
        if (reply.getIsRead() == 0) {
            MessageReadTask requestSender = new MessageReadTask();
            requestSender.setSendListener(new MessageReadTask.OnSendListener() {
                @Override
                public void onSendSuccess(int reqCode) {
                    if (isAdded() && !isDetached()) {
                        reply.setIsRead(1);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Type 0 is handled as type 1. Types 1 to 5 each open a different screen, and any other
        // value opens nothing but still reaches recordAction.
        int type = reply.getReplyType();
        if (type == 0) type = 1;
        if (type == 1) { //话题的回复
            openTopicBody(reply);
        } else if (type == 2) { //笔记的回复
            // A note reply without its note object returns early, which also skips recordAction;
            // types 3 and 5 return in the same way.
            if (reply.getNote() == null) return;
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("uId", AccountManager.getInstance().getAccount().getUid());
            intent.putExtra("noteId", reply.getNoteCid());
            intent.putExtra("replyId", reply.getId());
            intent.putExtra("from", CommonConstants.FROM_VALUE);
            // Started for a result so a deletion made on the note screen can be reflected through
            // onActivityResult.
            startActivityForResult(intent, REQUEST_SHOW_NOTE);
        } else if (type == 3) {
            if (reply.getNotice() == null) return;
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            intent.putExtra("noticeId", reply.getNoticeId());
            intent.putExtra("replyId", reply.getId());
            intent.putExtra(CommonConstants.FROM_KEY, CommonConstants.FROM_VALUE);
            startActivityForResult(intent, REQUEST_NOTICE_BODY);
        } else if (type == 4) {
            openGroupTopic(reply);
        } else if (type == 5) {
            // Type 5 takes its group id from the special's circle id and passes 10 as the "from"
            // value, both to TopicManager and in the "args" Bundle.
            if (reply.getSpecial() == null) return;
            SubjectReplyMe subject = reply.getSpecial();
            Topic topic = new Topic();
            topic.setId(reply.getTopic().gettId());
            Group group = new Group();
            group.setId("" + subject.getCircleId());
            TopicArgsBean args = new TopicArgsBean(group, topic, 10);
            args.setReplyId(reply.getReplyId());
            TopicManager.getInstance().buildTopicIntent(getActivity(), args);
            Bundle bd = new Bundle();
            bd.putString("groupId", "" + subject.getCircleId());
            bd.putLong("topicId", reply.getTopic().gettId());
            bd.putLong("replyId", reply.getReplyId());
            bd.putInt("from", 10);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", bd);
            startActivityForResult(intent, REQUEST_TOPIC_BODY);
        }
        // Records a search-history hit under find type 22; recordAction returns at once outside
        // search mode.
        recordAction(22);
    }

    /**
     * Fire-and-forget request on a new thread; null or empty ids are skipped, failures are only
     * printed, and nothing is reported back to the UI.
     */
    public final void deleteReplyMessage(final String msgId) {
        if (StringUtils3.isEmpty(msgId)) return;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String courl = ApiUrls.deleteMessageNewsUrl(AccountManager.getInstance().getAccount().getPuid(), msgId);
                try {
                    HttpHelper.getText(courl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Needs the reply's circle; the topic object is used without a null check. The ids go to
     * TopicManager.buildTopicIntent and into the "args" Bundle with from 3 and the board id, and
     * the screen is started for a result so deletions come back here.
     */
    public final void openTopicBody(ReplyMe replyMe) {
        LogFacade.createWriter().logger().i(TAG, "openTopicBody...");
        if (replyMe.getCircle() == null) return;
        Topic topic = new Topic();
        topic.setId(replyMe.getTopic().gettId());
        Group group = new Group();
        group.setId("" + replyMe.getCircle().getcId());
        TopicArgsBean args = new TopicArgsBean(group, topic, 3);
        args.setShowFrom(true);
        args.setReplyId(replyMe.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), args);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("from", 3);
        bd.putString("groupId", "" + replyMe.getCircle().getcId());
        bd.putString("groupBBSId", replyMe.getCircle().getBbsid());
        bd.putLong("topicId", replyMe.getTopic().gettId());
        bd.putLong("replyId", replyMe.getReplyId());
        bd.putBoolean("showFrom", true);
        intent.putExtra("args", bd);
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }

    /**
     * Like openTopicBody but with from 6 and the group name added. It is started with
     * startActivity, so onActivityResult receives nothing from this screen.
     */
    public final void openGroupTopic(ReplyMe replyMe) {
        if (replyMe.getCircle() == null) return;
        Topic topic = new Topic();
        topic.setId(replyMe.getTopic().gettId());
        Group group = new Group();
        group.setId("" + replyMe.getCircle().getcId());
        group.setName("" + replyMe.getCircle().getcName());
        TopicArgsBean args = new TopicArgsBean(group, topic, 6);
        args.setShowFrom(true);
        args.setReplyId(replyMe.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), args);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("from", 6);
        bd.putString("groupId", "" + replyMe.getCircle().getcId());
        bd.putString("groupName", "" + replyMe.getCircle().getcName());
        bd.putLong("topicId", replyMe.getTopic().gettId());
        bd.putLong("replyId", replyMe.getReplyId());
        bd.putBoolean("showFrom", true);
        intent.putExtra("args", bd);
        startActivity(intent);
    }

    /**
     * Shared by the back button, the hidden right buttons, the reload view and the search header;
     * clicks are routed by view id, and unmatched ids do nothing.
     */
    @NBSInstrumented
    public final class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.viewReload) {
                // Retrying hides the reload view and re-runs the refresh path, which requests page
                // 1 again.
                reloadView.setVisibility(View.GONE);
                replyList.triggerRefresh();
            } else if (id == R.id.searchBar) {
                openSearchPage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Collects the start index of every case-insensitive match, removing spaces from subString
     * first; recursion restarts one past each hit, so overlapping matches count. Example: "abab"
     * with "A B" gives [0, 2], since the search from index 3 finds nothing.
     */
    public static List<Integer> indexesOf(String sourceString, String subString, int i, List<Integer> indexList) {
        int sourceLength = sourceString.length();
        subString = subString.replaceAll(" ", "").toUpperCase();
        sourceString = sourceString.toUpperCase();
        i = sourceString.indexOf(subString, i);
        if (i >= 0) {
            indexList.add(i);
        }
        if (i >= 0 && i != sourceLength - 1) {//找到且不在末尾时，从下一个位置继续查找
            indexesOf(sourceString, subString, i + 1, indexList);
        }
        return indexList;
    }

    /**
     * Opens the profile screen for a numeric user id, which is passed on as a string.
     */
    public void openUserSpace(int userId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, "" + userId);
        startActivity(intent);
    }

    /**
     * Only RESULT_OK results whose extras set "isDelete" change the list. At most the first
     * matching row is removed, and its message id is then deleted on the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TOPIC_BODY && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bundle bd = data.getExtras();
            if (bd == null) return;
            if (bd.getBoolean("isDelete", false)) {
                long delReplyId = bd.getLong("replyId");
                for (int i = 0; i < replyMes.size(); i++) {
                    ReplyMe replyMe = replyMes.get(i);
                    if (replyMe.getReplyId() == delReplyId) {
                        replyMes.remove(i);
                        deleteReplyMessage(replyMe.getMsgId());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_SHOW_NOTE && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bundle bd = data.getExtras();
            if (bd == null) return;
            handleResultExtras(bd);
        } else if (requestCode == REQUEST_NOTICE_BODY && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bundle bd = data.getExtras();
            if (bd == null) return;
            handleResultExtras(bd);
        }
    }

    /**
     * Runs before onCreateView, so the activity and LoaderManager cached here are ready for
     * initView and loadPage.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
    }

    /**
     * instrumentation code
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment", container);
        // Without a container no view is built, so initView and the first load do not run.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment");
            return null;
        }
        // Guests are sent to login and this screen backs out; returning null means no list is
        // built or loaded.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment");
            return null;
        }
        // These must be read before initView, which uses from to choose the header and
        // searchContent for the adapter and URL.
        BaseBundle bd = getArguments();
        if (bd != null) {
            from = bd.getInt("from");
            searchContent = bd.getString("searchContent");
        }
        View view = inflater.inflate(R.layout.fragment_replyme_list, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment");
        return view;
    }

    /**
     * When true, the next onResume pops one back-stack entry, if any, and clears the flag so it
     * acts only once.
     */
    public boolean needPopBack = false;


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment");
        super.onResume();
        if (needPopBack) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            needPopBack = false;
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.MyReplyListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * end
     */
    public final void recordAction(final int findType) {
        // Outside search mode, or with an empty keyword, nothing is recorded. Otherwise a
        // background thread bumps the count and time of an existing keyword-and-type record, or
        // inserts one with count 1.
        if (StringUtils3.isEmpty(searchContent) || from != FROM_SEARCH) return;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                SearchHistoryDao searchHistory = SearchHistoryDao.getInstance(activity.getApplicationContext());
                SearchParams record = searchHistory.findByKeyword(findType, searchContent);
                if (record != null) {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    searchHistory.updateRecord(record);
                } else {
                    record = new SearchParams();
                    record.setCount(1);
                    record.setSearchTime(System.currentTimeMillis());
                    record.setKeyword(searchContent);
                    record.setType(findType);
                    searchHistory.insertRecord(record);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Shared by the note and notice results; rows are matched on getId, unlike the topic result,
     * which matches getReplyId.
     */
    public final void handleResultExtras(Bundle extras) {
        if (extras.getBoolean("isDelete", false)) {
            removeReply(extras.getLong("replyId"));
        }
    }

    /**
     * Removes only the first row whose id matches, sends the server delete for its message id, and
     * redraws; an unknown id changes nothing.
     */
    public final void removeReply(long replyId) {
        for (int i = 0; i < replyMes.size(); i++) {
            ReplyMe replyMe = replyMes.get(i);
            if (replyMe.getId() == replyId) {
                replyMes.remove(i);
                deleteReplyMessage(replyMe.getMsgId());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the reply search screen with an empty "args" Bundle, so no keyword is passed to it.
     */
    public final void openSearchPage() {
        Intent intent = new Intent(activity, MyReplySearcherActivity.class);
        intent.putExtra("args", new Bundle());
        startActivity(intent);
    }
}
