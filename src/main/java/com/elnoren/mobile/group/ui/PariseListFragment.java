/*
 * Shows the signed-in user's list of received likes as a paged, pull-to-refresh list and opens the
 * liked content when an entry is tapped. A refresh (pull gesture, reload button or the first view
 * creation) resets the page and calls loadData, which restarts a loader with a praise-list URL.
 * Each load result goes to ReplyLoaderCallbacks, which appends or replaces the shared pariseItems
 * list, stores the paging cursor in lastValue and updates the footer, title count and empty or
 * error views. Taps reach the adapter's item listener, which routes each entry by its resource
 * type to one of the open methods. onAttach must run before loading, because it sets the activity
 * and loaderManager fields those methods use.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TTopicDataList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicListDataLoader;
import com.elnoren.mobile.group.bean.PariseItem;
import com.elnoren.mobile.group.bean.PariseSpecial;
import com.elnoren.mobile.group.bean.PariseSpecialReply;
import com.elnoren.mobile.group.bean.PariseWeb;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose state lives in public fields (page, refreshing, likeCount, pariseItems) that the
 * loader callbacks, the refresh listener and the footer callbacks all read and change on the main
 * thread.
 */
@NBSInstrumented
public class PariseListFragment extends BaseFragment {

    /**
     * LOADER_ID is the single loader slot reused for every page request; the REQUEST_ codes go to
     * startActivityForResult, and FROM_LIST and FROM_SUMMARY are compared with the "from" argument
     * or passed on to the topic screen.
     */
    public static final int LOADER_ID = 1;
    public static final int REQUEST_TOPIC = 17;
    public static final int REQUEST_NOTE = 18;
    public static final int REQUEST_NOTICE = 19;
    public static final int FROM_LIST = 1;
    public static final int FROM_SUMMARY = 2;
    public static final int REQUEST_LIKE = 20;

    public Activity activity;
    public LoaderManager loaderManager;

    private Button leftButton;
    private Button rightButton2;
    private Button rightButton;// 右按钮

    public ViewTopicListFooter footer;
    public PullToRefreshListView listView;

    public TextView titleText;
    public PariseListAdapter adapter;
    public RelativeLayout noDataLayout;/*没有消息Layout*/
    public ImageView noDataIcon;/*没有消息图标*/
    public TextView noDataText;/*没有消息提示*/

    public View reloadView;
    public View loadingView;
    public TextView loadingText;

    /**
     * True while a refresh is pending, so the next successful result clears the list first and
     * takes the new total like count; reset after every result.
     */
    public boolean refreshing;
    /**
     * Total like count from the server, shown in the title when above zero.
     */
    public int likeCount;
    /**
     * Read from the "from" argument; FROM_LIST hides the title bar and suppresses the empty-list
     * layout.
     */
    private int from;

    private String searchContent;
    /**
     * Zero means the next request fetches the first page; above zero means the request continues
     * from lastValue.
     */
    public int page;
    /**
     * Backing list shared with the adapter, so every change here must be followed by
     * adapter.notifyDataSetChanged().
     */
    public List<PariseItem> pariseItems = new ArrayList<PariseItem>();

    /**
     * Creates the fragment with arguments that may hold "isShowTopBar", "from" and
     * "searchContent"; onCreateView and initView read them.
     */
    public static PariseListFragment newInstance(Bundle param) {
        PariseListFragment fragment = new PariseListFragment();
        fragment.setArguments(param);
        return fragment;
    }

    /**
     * When set, the next onResume pops one back-stack entry and clears the flag.
     */
    private boolean popBackPending = false;

    /**
     * Paging cursor returned by the server with each page and sent back to fetch the page after
     * it.
     */
    private String lastValue = "0";

    /**
     * Pull-to-refresh handler: marks the load as a refresh and rewinds to the first page, so the
     * result replaces the list instead of being appended.
     */
    private final class RefreshListener implements PullToRefreshListView.RefreshListener {

        public void onRefresh() {
            refreshing = true;
            page = 0;
            loadData();
        }
    }

    /**
     * Recursively collects every start index of keyword in nameStr, ignoring case and the spaces
     * in keyword; for example "Abcab" with "a b" gives AB in ABCAB at 0, then searching from 1
     * finds 3, then from 4 finds nothing, returning [0, 3]. Matches are added to templateIndexes,
     * which is also returned.
     */
    public static List<Integer> findAllIndexes(String nameStr, String keyword, int index, List<Integer> templateIndexes) {
        keyword = keyword.replaceAll(" ", "");
        keyword = keyword.toUpperCase();
        String upperName = nameStr.toUpperCase();
        index = upperName.indexOf(keyword, index);
        if (index >= 0) {
            templateIndexes.add(index);
        }
        // Stops when no match is left or the match starts at the last character, since a search
        // from one past the end cannot find more.
        if (index < 0 || index == nameStr.length() - 1) {
            return templateIndexes;
        }
        return findAllIndexes(upperName, keyword, ++index, templateIndexes);
    }

    /**
     * Starts a request for one page of likes, 20 per page, for the current account; the result
     * arrives in ReplyLoaderCallbacks.onLoadFinished.
     */
    private void loadData() {
        // A detached fragment has no usable loader or views, so the call is dropped.
        if (!isAdded()) {
            return;
        }
        ScreenUtil.getDisplay(activity).getWidth();
        DimensionUtils.dpToPx(activity, 18 * 2);
        // initLoader would hand back an existing loader with the same id and its old result, so
        // the old one is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        String url = "";
        // After the first page the saved cursor is sent; the first page sends an empty cursor so
        // the server starts from the newest entry.
        if (page > 0) {
            url = ApiUrls.getPraiseListUrl(AccountManager.getInstance().getAccount().getPuid(),
                    "" + lastValue, 20);
        } else {
            url = ApiUrls.getPraiseListUrl(AccountManager.getInstance().getAccount().getPuid(),
                    "", 20);
        }

        args.putString("url", url);
        // Hides the reload and empty views while loading; the result decides whether to show them
        // again.
        reloadView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, args, new ReplyLoaderCallbacks());

    }

    /**
     * Routes an entry to the opener for its resource type; a type not listed here does nothing,
     * and each opener returns early if the object it needs is missing.
     */
    private void dispatchItemClick(PariseItem item) {

        if (item.getResourceType() == 30001) {
            openTopic(item);
        } else if (item.getResourceType() == 30009) {
            openWeb(item);
        } else if (item.getResourceType() == 30003) {
            openNote(item);
        } else if (item.getResourceType() == 30002) {
            openTopicReply(item);
        } else if (item.getResourceType() == 30004) {
            openNoteReply(item);
        } else if (item.getResourceType() == 30005) {
            openNotice(item);
        } else if (item.getResourceType() == 30006) {
            openNoticeReply(item);
        } else if (item.getResourceType() == 30007) {
            openSpecial(item);
        } else if (item.getResourceType() == 30008) {
            openSpecialReply(item);
        }
    }

    /**
     * Opens the liked note; the entry id is passed as replyId only when it parses as a long.
     */
    private void openNote(PariseItem item) {
        if (item.getNote() == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getAccount().getUid());
        intent.putExtra("noteId", item.getNote().getCid());
        intent.putExtra("isCooperateNoteNew", item.getNote().isCooperateNote());
        // A non-numeric id makes parseLong throw, which is caught so the note still opens without
        // a replyId extra.
        try {
            intent.putExtra("replyId", Long.parseLong(item.getId()));
        } catch (Exception e) {
        }
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Opens the note with the liked reply as the target, and needs both the note and the reply on
     * the entry.
     */
    private void openNoteReply(PariseItem item) {
        Note note = item.getNote();
        if (note == null) {
            return;
        }
        if (item.getNoteReply() == null) {
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getAccount().getUid());
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
        intent.putExtra("replyId", item.getNoteReply().getId());
        intent.putExtra("from", CommonConstants.FROM_PRAISE);
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Opens the liked notice by its id.
     */
    private void openNotice(PariseItem item) {
        if (item.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(activity, NoticeBodyActivity.class);
        intent.putExtra("noticeId", item.getNotice().getId());
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Opens the notice with the liked reply as the target, marking the praise list as the source.
     */
    private void openNoticeReply(PariseItem item) {
        if (item.getNotice() == null) return;
        if (item.getNoticeReply() == null) return;
        Intent intent = new Intent(activity, NoticeBodyActivity.class);
        intent.putExtra("noticeId", item.getNotice().getId());
        intent.putExtra("replyId", item.getNoticeReply().getId());
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_PRAISE);
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Opens the special's page in the common web viewer, titled with the special's name.
     */
    private void openSpecial(PariseItem item) {
        PariseSpecial special = item.getSpecial();
        if (special == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(special.getOpenUrl());
        params.setTitle(special.getName());
        params.setUseClientTool(2);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the reply's topic screen through the intent built by TopicBodyFragment from the circle
     * id and reply id.
     */
    private void openSpecialReply(PariseItem item) {
        PariseSpecialReply reply = item.getSpecialReply();
        if (reply == null) {
            return;
        }
        Intent intent = TopicBodyFragment.buildGroupTopicIntent(activity, "" + reply.getCircleId(), null, null, reply.getId());
        startActivity(intent);
    }

    /**
     * Opens a liked topic; the circle and topic must both be present, and a Group is built from
     * the circle's id, bbsid and name.
     */
    private void openTopic(PariseItem item) {
        if (item.getCircle() == null || item.getTopic() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(item.getTopic().getId());
        Group group = new Group();
        group.setId("" + item.getCircle().getId());
        group.setBbsid(item.getCircle().getBbsid());
        group.setName(item.getCircle().getName());

        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 3);
        // The entry id is tried as an int for the bean; a non-numeric id leaves the bean's reply
        // id unset.
        try {
            topicArgsBean.setReplyId(Integer.parseInt(item.getId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topicArgsBean.setShowFrom(true);
        TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);

        // The topic screen reads everything from one "args" bundle: group, ids and the source
        // flag.
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putString("groupId", "" + item.getCircle().getId());
        args.putLong("topicId", item.getTopic().getId());
        try {
            args.putLong("replyId", Long.parseLong(item.getId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Marks the topic screen as opened from a summary, not from a list.
        args.putInt("from", FROM_SUMMARY);
        args.putBoolean("showFrom", true);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC);

    }

    /**
     * Opens the topic with the liked reply as the target; circle, topic and topic reply must all
     * be present.
     */
    private void openTopicReply(PariseItem item) {
        if (item.getCircle() == null || item.getTopic() == null || item.getTopicReply() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(item.getTopic().getId());
        Group group = new Group();
        group.setId("" + item.getCircle().getId());
        group.setBbsid(item.getCircle().getBbsid());
        group.setName(item.getCircle().getName());

        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 3);
        topicArgsBean.setReplyId(item.getTopicReply().getId());
        topicArgsBean.setShowFrom(true);
        TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);

        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putString("groupId", "" + item.getCircle().getId());
        args.putLong("topicId", item.getTopic().getId());
        try {
            args.putLong("replyId", item.getTopicReply().getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Same bundle as in openTopic, but the source value differs and the reply id comes from
        // the reply object, not the entry id.
        args.putInt("from", 3);
        args.putBoolean("showFrom", true);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Opens the liked web resource's URL in the web app viewer.
     */
    private void openWeb(PariseItem item) {
        if (item.getWeb() == null) {
            return;
        }
        LogFacade.createWriter().trace().write("openWeb");
        PariseWeb web = item.getWeb();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(web.getUrl());
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);

    }

    /**
     * Must run after initView, since the adapter is created there.
     */
    private void bindItemListener() {
        adapter.setListener(itemListener);
    }

    /**
     * Item callbacks from the adapter: the praiser's name opens their profile, content and row
     * taps open the liked item, and the source label opens the item's container.
     */
    private PariseListAdapter.OnPariseItemListener itemListener = new PariseListAdapter.OnPariseItemListener() {

        @Override
        public void onPraiserClick(PariseItem item) {
            if (item == null) {
                return;
            }
            openProfile(item.getPraiserPuid());
        }

        // Taps within one second of a previous tap are ignored, so a double tap does not open two
        // screens.
        @Override
        public void onContentClick(PariseItem item) {
            if (!CommonUtils2.isClickThrottledFor(1000)) {
                dispatchItemClick(item);
            }

        }

        // Note types open the notebook, topic types open the group, notice types open the notice
        // list, and one special type calls openSpecial, which returns early if the entry has no
        // special.
        @Override
        public void onSourceClick(PariseItem item) {
            if (item.getResourceType() == 30003 ||
                    item.getResourceType() == 30004) {
                NoteBook notebook = item.getNotebook();
                if (notebook == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", notebook.getCid());
                intent.putExtra("noteBookName", notebook.getName());
                startActivity(intent);
            } else if (item.getResourceType() == 30001 ||
                    item.getResourceType() == 30002) {
                if(item.getCircle()!=null){
                    GroupUtils.openGroupById(getContext(),""+item.getCircle().getId(), null, item.getCircle().getName());
                }
            } else if (item.getResourceType() == 30005 ||
                    item.getResourceType() == 30006) {
                Intent intent = new Intent(activity, NoticeListActivity.class);
                startActivity(intent);
            } else if (item.getResourceType() == 30008) {
                openSpecial(item);
            }
        }

        // Same throttle and routing as onContentClick, for a tap on the whole row.
        @Override
        public void onItemClick(PariseItem item) {
            if (!CommonUtils2.isClickThrottledFor(1000)) {
                dispatchItemClick(item);
            }
        }
    };

    /**
     * Shared click handler for the back button, the reload view and the search bar, wrapped in the
     * instrumentation enter and exit calls.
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
                reloadView.setVisibility(View.GONE);
                listView.triggerRefresh();
            } else if (id == R.id.searchBar) {
                openSearchActivity();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Sets the title to the received-likes label, adding the count in brackets only when positive;
     * for example, 5 gives the label followed by "(5)".
     */
    private void setTtilebar() {
        if (likeCount <= 0) {
            titleText.setText(getString(R.string.pcenter_myreply_receive_like_count));
        } else {
            titleText.setText(getString(R.string.pcenter_myreply_receive_like_count) + "(" + likeCount + ")");
        }
    }

    /**
     * Opens the search screen with an empty args bundle.
     */
    private void openSearchActivity() {
        Intent intent = new Intent(activity, ReplyMeSearcherActivity.class);
        Bundle args = new Bundle();
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * Opens the profile of the given user id.
     */
    private void openProfile(String puId) {
        Intent intent = ProfileIntents.createIntent(getContext(), puId);
        startActivity(intent);
    }


    /**
     * Finds and wires all views, creates the adapter over pariseItems and ends by starting the
     * first refresh, so the views it uses must already be set up.
     */
    private void initView(View rootView) {
        boolean isShowTopBar = true;
        if (getArguments() != null) {
            isShowTopBar = getArguments().getBoolean("isShowTopBar", true);
        }
        if (isShowTopBar) {
            // Coming from a list, the surrounding screen has its own header, so the title bar is
            // hidden.
            if (from != FROM_LIST) {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }
            leftButton = rootView.findViewById(R.id.btnLeft);
            leftButton.setOnClickListener(new ClickListener());
            titleText = rootView.findViewById(R.id.tvTitle);
            setTtilebar();

            rightButton2 = rootView.findViewById(R.id.btnRight2);
            rightButton2.setOnClickListener(new ClickListener());
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_go_group_info), null, null, null);

            rightButton = rootView.findViewById(R.id.btnRight);
            rightButton.setOnClickListener(new ClickListener());

            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }

        // The pull-to-refresh list needs attachHeader before its adapter and footer are added.
        listView = rootView.findViewById(R.id.lvReply);
        listView.attachHeader();
        // The row handler only records the tap for instrumentation; opening the entry is done by
        // the adapter listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // The footer shows a no-more-items hint and drives load-more through its listener below.
        footer = new ViewTopicListFooter(activity);
        footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
        listView.setOnRefreshListener(new RefreshListener());
        // While load-more is off, onScroll makes the footer's second flag true only when the list
        // has more rows than fit on screen, e.g. 12 rows with 8 visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (!footer.isLoadMoreEnabled()) {
                    if (totalItemCount > visibleItemCount) {
                        footer.updateFooter(false, true);
                    } else {
                        footer.updateFooter(false, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when scrolling stops with the last row visible, the footer
                // is in state 0 and load-more is enabled, so one fling cannot start several
                // requests.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && footer.getState() == 0
                        && footer.isLoadMoreEnabled()) {
                    footer.startLoading();
                }
            }
        });
        // The footer's load-more callback fetches the next page using the current page and
        // lastValue.
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new ClickListener());
        // The adapter keeps a reference to pariseItems, so the list must never be replaced, only
        // cleared and filled.
        adapter = new PariseListAdapter(activity, pariseItems);
        listView.setAdapter(adapter);

        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_list_tip);
        noDataIcon = (ImageView) rootView.findViewById(R.id.iv_no_data_tip);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        noDataIcon.setVisibility(View.GONE);
        noDataText.setText(getString(R.string.message_no_like_message));


        // Shows the pull indicator and runs RefreshListener, which makes the first request.
        listView.triggerRefresh();
        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
    }

    /**
     * Loader callbacks that build the page loader and merge each result into the list and footer.
     */
    private class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TTopicDataList<PariseItem>> {

        @Override
        public Loader<TTopicDataList<PariseItem>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID is handled; any other id gets no loader.
            if (id == LOADER_ID) {
                TopicListDataLoader loader = new TopicListDataLoader<>(
                        getActivity(), args, PariseItem.class);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TTopicDataList<PariseItem>> loader,
                                   TTopicDataList<PariseItem> data) {
            // The loader is destroyed once its result is used, so the LoaderManager does not
            // deliver the same result again when the fragment restarts.
            loaderManager.destroyLoader(LOADER_ID);
            footer.reset();
            // A result of 1 is success; anything else shows an error instead.
            if (data.getResult() == 1) {
                lastValue = data.getData().getLastValue();
                int lastPage = data.getData().getLastPage();
                // The total count is taken on a refresh (or if the list is null), while appended
                // pages keep the count from the first page.
                if (pariseItems == null || refreshing) {
                    likeCount = data.getData().getAllCount();
                    setTtilebar();
                }
                List<PariseItem> pariseItemsList = data.getData().getList();
                if (pariseItemsList != null) {
                    // On refresh the old entries are dropped before the new page is added; if the
                    // page's list is null, nothing is cleared.
                    if (refreshing) {
                        pariseItems.clear();
                    }
                    pariseItems.addAll(pariseItemsList);
                    // The last-fetch time is given to the adapter only from a first-page response.
                    if (page <= 0 && data.getData() != null) {
                        adapter.setLastMsgListTime(data.getData().getLastGetMsgListTime());
                    }
                    adapter.notifyDataSetChanged();
                }
                // lastPage 1 marks the end: page goes back to 0 and the footer's second flag is
                // true only if the list holds entries; otherwise page advances and the footer's
                // first flag, load-more, is turned on.
                if (lastPage == 1) {
                    page = 0;
                    if (pariseItems.isEmpty()) {
                        footer.updateFooter(false, false);
                    } else {
                        footer.updateFooter(false, true);
                    }
                } else {
                    page++;
                    footer.updateFooter(true, false);
                }
                // An empty list shows the no-likes layout and updates the footer with both flags
                // false, except when opened from a list.
                if (pariseItems.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else if(from !=  FROM_LIST){
                    noDataLayout.setVisibility(View.VISIBLE);
                    footer.updateFooter(false, false);
                }

            } else {
                // The reload view appears only when there is nothing on screen; with entries
                // shown, a failure just shows a toast.
                if (pariseItems == null || pariseItems.size() <= 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                // The server's error message is used, or a generic data error text when it is
                // empty.
                String defaultHint = data.getErrorMsg();
                if (StringUtils3.isEmpty(defaultHint)) {
                    defaultHint = activity.getString(
                            com.gartetor.R.string.exception_data_get_error);
                }
                CxToast.makeText(getActivity(), defaultHint).show();
            }
            // Cleared on both success and failure so the next result is not treated as a refresh,
            // and the pull indicator is stopped.
            refreshing = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }

        @Override
        public void onLoaderReset(Loader<TTopicDataList<PariseItem>> loader) {
        }
    }

    /**
     * Keeps the activity and the loader manager for loadData and the open methods, so this must
     * run before any load.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts instrumentation tracing before the normal create.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment", container);
        // Without a container there is nothing to show, so no view is created.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
            return null;
        }

        // A guest is sent to login and this screen is closed, with no view or load.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
            return null;
        }
        // Arguments are read before initView, which depends on "from".
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
            searchContent = bundle.getString("searchContent");
        }
        View rootView = inflater.inflate(
                R.layout.fragment_replyme_list, container, false);
        initView(rootView);
        bindItemListener();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), PariseListFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
        super.onResume();
        // Pops one back-stack entry if any exists, and clears the flag in both cases so it happens
        // once.
        if (popBackPending) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            popBackPending = false;
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment", PariseListFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.PariseListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
