/*
 * Shows the notice drafts held in the local draft store as a swipeable, pull-to-refresh list, and
 * lets the user open, delete, search or clear them. Every rebuild reads the store and then filters
 * the rows by the opening screen (KEY_FROM) and any course or group id passed in the arguments.
 * The fragment and its adapter share one list object, so each change to it is followed by a
 * notifyDataSetChanged call. Deletions and clears are applied to the store and pushed through
 * NoticeDraftManager, while EventBus sync events and edit results trigger a reload. The right
 * title button is kept enabled only while the list has rows.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeDraftManager;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.util.ObjectSerializer;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import notice.db.DraftNoticeDao;

import event.NoticeDraftRefreshEvent;

import event.NoticeDraftSyncEvent;

/**
 * List screen for drafts; it also serves as the item action listener for ViewNoticeItem, of which
 * only delete does anything here.
 */
@NBSInstrumented
public class NoticeDraftListFragment extends BaseSearchFragment implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {
    /**
     * Request code for the search screen started from the search bar; onActivityResult does not
     * handle this code.
     */
    public static final int REQUEST_SEARCH = 18;
    /**
     * Request code for the draft editor; a result with this code makes onActivityResult rebuild
     * the list whatever the resultCode.
     */
    public static final int REQUEST_EDIT_NOTICE = 0xff13;
    public static final int REQUEST_MOVE_NOTICE = 27;
    public View titleBarView;
    public TextView titleText;
    public Button rightButton;
    public Button leftButton;
    public NoDataTipView noDataTipView;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public View searchBarView;
    /**
     * Draft store taken in onCreate; every list rebuild reads from it and deletions are applied to
     * it.
     */
    public DraftNoticeDao draftStore;

    /**
     * Host activity saved in onAttach, which runs before onCreate, so onCreate and later callbacks
     * can use it as a context.
     */
    public Activity activity;
    /**
     * Search text from the arguments or from onQueryChanged; when it is non-empty, rebuilds call
     * searchDrafts instead of queryByDraftType.
     */
    public String searchKeyword;
    public NoticeListAdapter adapter;
    /**
     * The same list object is handed to the adapter in setupAdapter, and a refreshing loadNotices
     * swaps both to a new list, so the two always point at one list.
     */
    public List<Parcelable> noticeList = new ArrayList<>();
    /**
     * Course id from the arguments; when it is set and the screen was not opened from the notice
     * main page, only drafts whose tag contains it are shown. It takes precedence over
     * groupFilter.
     */
    public String courseFilter;
    /**
     * Group id from the arguments, used like courseFilter only when no course id is set.
     */
    public String groupFilter;
    public View statusView;
    /**
     * KEY_FROM value from the arguments, defaulting to 0; FROM_NOTICE_MAIN switches the list to
     * filtering by source type instead of tags.
     */
    public int noticeType;
    public NBSTraceUnit _nbs_trace;

    /**
     * Builds the fragment with the given arguments, which onCreate reads for the keyword, the
     * KEY_FROM value and the course and group ids.
     */
    public static NoticeDraftListFragment newInstance(Bundle bundle) {
        NoticeDraftListFragment fragment = new NoticeDraftListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks for confirmation and, on confirm, removes the draft and rebuilds the list from the
     * store, using the same filter rules as loadNotices.
     */
    @Override
    public void onDelete(final NoticeInfo noticeInfo) {
        new CustomerDialog(getActivity())
                .addMessage(R.string.message_notice_delete_message).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.trackDeleteDraft();
                        // Closes the swiped-open row before the data behind it changes.
                        listView.closeItem();
                        if (noticeInfo != null) {
                            // The draft is removed locally first, and then NoticeDraftManager is
                            // told about it by uu id.
                            draftStore.delete(noticeInfo.getUu_id());
                            NoticeDraftManager.getInstance(activity).uploadNoticeDraft(noticeInfo.getUu_id());
                            // Instead of removing one entry, the whole list is rebuilt, so the
                            // result matches the current search keyword and filters.
                            noticeList.clear();
                            List<NoticeInfo> noticeUpUList = null;
                            if (StringUtils3.isEmpty(searchKeyword)) {
                                noticeUpUList = draftStore.queryByDraftType(0);
                            } else {
                                noticeUpUList = draftStore.searchDrafts(searchKeyword, 0);
                            }
                            // From the notice main page, drafts with source type 1000 are left
                            // out. Otherwise tags are filtered by course id, then by group id, or
                            // nothing is filtered.
                            if (noticeType == CommonConstants.FROM_NOTICE_MAIN) {
                                for (int i = 0; i < noticeUpUList.size(); i++) {
                                    NoticeInfo noticeInfo1 = noticeUpUList.get(i);
                                    if (noticeInfo1.getSourceType() != 1000) {
                                        noticeList.add(noticeInfo1);
                                    }
                                }
                            } else {
                                if (!StringUtils3.isEmpty(courseFilter)) {
                                    for (NoticeInfo noticeInfo1 : noticeUpUList) {
                                        // A draft is kept only if its tag is non-empty and
                                        // contains the id as a substring. For example, with
                                        // courseFilter "c12", the tag "c12,g3" is kept, while a
                                        // null tag is skipped.
                                        if (!StringUtils3.isEmpty(noticeInfo1.getTag()) && noticeInfo1.getTag().contains(courseFilter)) {
                                            noticeList.add(noticeInfo1);
                                        }
                                    }
                                } else if (!StringUtils3.isEmpty(groupFilter)) {
                                    for (NoticeInfo noticeInfo1 : noticeUpUList) {
                                        if (!StringUtils3.isEmpty(noticeInfo1.getTag()) && noticeInfo1.getTag().contains(groupFilter)) {
                                            noticeList.add(noticeInfo1);
                                        }
                                    }
                                } else {
                                    noticeList.addAll(noticeUpUList);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            listView.updateFooterTip(true, null);
                            // Disables the clear button if the delete emptied the list.
                            updateRightButtonState();
                        }
                    }
                }).show();
    }

    @Override
    public void onMove(NoticeInfo noticeInfo) {
    }

    @Override
    public void onRecall(NoticeInfo noticeInfo) {

    }

    @Override
    public void onRecover(NoticeInfo noticeInfo) {

    }

    @Override
    public void onUnpin(NoticeInfo noticeInfo) {
    }

    @Override
    public void onPin(NoticeInfo noticeInfo) {
    }

    @Override
    public void onMarkRead(NoticeInfo noticeInfo) {
    }

    /**
     * Saves the new query before the base class handles it, so that the refreshing reload below
     * uses it.
     */
    @Override
    public void onQueryChanged(String newQuery) {
        searchKeyword = newQuery;
        super.onQueryChanged(newQuery);
        loadNotices(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the user starts a touch scroll, the music window is shown and the soft keyboard is
        // hidden, unless the activity is already destroyed.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        noDataTipView.hideArrow();
        noDataTipView.setTipText(getString(R.string.has_no_data));
        // The header and the adapter must be in place before the first loadNotices call, which
        // touches both.
        listView.attachHeader();
        setupAdapter();
        // Paging also rebuilds from the local store, and setHasMoreData(false) in loadNotices
        // marks every load as the last page.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotices(false);
            }
        });
        // First load, appending to the still-empty noticeList, which is the list the adapter was
        // given in setupAdapter.
        loadNotices(false);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // When a keyword came in through the arguments, the title bar is hidden. Otherwise
        // addSearchBar creates searchBarView, which the click setup further down relies on.
        loadingView.setVisibility(View.GONE);
        if (!StringUtils3.isEmpty(searchKeyword)) {
            titleBarView.setVisibility(View.GONE);
        } else {
            addSearchBar();
        }
        // Sets MODE_RIGHT as the swipe mode for the rows.
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each return path below calls onItemClickExit, so that every onItemClickEnter is
                // paired with an exit.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Taps that come within 500 ms of the last one are ignored.
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                final NoticeInfo noticeInfo = (NoticeInfo) parent.getItemAtPosition(position);
                if (noticeInfo != null) {
                    // When a draft has a send time, the server is asked about it before it is
                    // opened, and that check needs a network connection. A draft without a send
                    // time is opened at once.
                    if (noticeInfo.getSendTime() > 0) {
                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                            CxToast.makeText(getContext(), getString(R.string.validate_error_tip)).show();
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        NoticeDraftManager.getInstance(getContext()).queryNotice(noticeInfo.getUu_id())
                                .observeForever(new Observer<Resource2<TData<String>>>() {
                                    @Override
                                    public void onChanged(Resource2<TData<String>> noticeResulResource) {
                                        if (noticeResulResource.isSuccess()) {
                                            TData<String> response = noticeResulResource.data;
                                            if (response != null) {
                                                // A result of 1 opens the draft. A result of 0
                                                // deletes it locally, reports it through
                                                // uploadNoticeDraft and drops the row. Any other
                                                // result does nothing.
                                                if (response.getResult() == 1) {
                                                    openNotice(noticeInfo);
                                                } else if (response.getResult() == 0) {
                                                    draftStore.delete(noticeInfo.getUu_id());
                                                    NoticeDraftManager.getInstance(activity).uploadNoticeDraft(noticeInfo.getUu_id());
                                                    noticeList.remove(noticeInfo);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        } else if (noticeResulResource.isError()) {
                                            // A failed query is only logged, and the draft stays
                                            // in the list.
                                            LogFacade.createWriter().error("deleteNoticeDraftScheduled isError = " + noticeInfo.getUu_id());
                                        }
                                    }
                                });
                    } else {
                        openNotice(noticeInfo);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        if (searchBarView != null) {
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils.isFastClick(500)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Passes the fragment's own arguments on to the search screen. When arguments
                    // exist, KEY_FROM is written into that same bundle.
                    Intent intent = new Intent(activity, NoticeDraftSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt(CommonConstants.KEY_FROM, noticeType);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    Analytics.trackSearchDrafts();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Pull-to-refresh reloads from the local store at once and asks NoticeDraftManager to
        // fetch drafts.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadNotices(true);
                NoticeDraftManager.getInstance(activity).fetchDrafts();
            }
        });
        updateRightButtonState();
        // Requests a draft fetch once the screen has been set up.
        NoticeDraftManager.getInstance(activity).fetchDrafts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from the editor are handled; the list is rebuilt from the store with the
        // same filter rules as loadNotices.
        if (requestCode == REQUEST_EDIT_NOTICE) {
            noticeList.clear();
            List<NoticeInfo> noticeUpUList = null;
            if (StringUtils3.isEmpty(searchKeyword)) {
                noticeUpUList = draftStore.queryByDraftType(0);
            } else {
                noticeUpUList = draftStore.searchDrafts(searchKeyword, 0);
            }
            if (noticeType == CommonConstants.FROM_NOTICE_MAIN) {
                for (int i = 0; i < noticeUpUList.size(); i++) {
                    NoticeInfo noticeInfo1 = noticeUpUList.get(i);
                    if (noticeInfo1.getSourceType() != 1000) {
                        noticeList.add(noticeInfo1);
                    }
                }
            } else {
                if (!StringUtils3.isEmpty(courseFilter)) {
                    for (NoticeInfo noticeInfo1 : noticeUpUList) {
                        if (!StringUtils3.isEmpty(noticeInfo1.getTag()) && noticeInfo1.getTag().contains(courseFilter)) {
                            noticeList.add(noticeInfo1);
                        }
                    }
                } else if (!StringUtils3.isEmpty(groupFilter)) {
                    for (NoticeInfo noticeInfo1 : noticeUpUList) {
                        if (!StringUtils3.isEmpty(noticeInfo1.getTag()) && noticeInfo1.getTag().contains(groupFilter)) {
                            noticeList.add(noticeInfo1);
                        }
                    }
                } else {
                    noticeList.addAll(noticeUpUList);
                }
            }
            adapter.notifyDataSetChanged();
            updateRightButtonState();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Posts a NoticeDraftRefreshEvent on each back press before returning false.
     */
    @Override
    public boolean onBackPressed() {
        EventBus.getDefault().post(new NoticeDraftRefreshEvent());
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The right button opens the clear-all dialog, and the left button passes back to the
        // activity.
        if (v == rightButton) {
            showClearDialog();
        } else if (v == leftButton) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Depends on onAttach having already stored the activity.
        draftStore = DraftNoticeDao.getInstance(activity);
        Bundle args = getArguments();
        if (args != null) {
            searchKeyword = args.getString("");
            noticeType = args.getInt(CommonConstants.KEY_FROM, 0);
            courseFilter = args.getString("courseId");
            groupFilter = args.getString("groupId");
        }
        // Registered here and unregistered in onDetach, so sync events arrive for the whole time
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment", container);
        // Views are bound before the layout is wrapped, since the wrapper is what gets returned
        // and not the inflated view.
        View view = inflater.inflate(R.layout.fragment_noticedraft_list, null);
        bindViews(view);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        // Swiping the page away acts like a back press on the host activity.
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                activity.onBackPressed();
            }
        });
        View layout = swipeBackLayout.wrapInLayout(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Reloads the list on each sync event. The status view is hidden and the title shown once the
     * event reports that syncing has stopped.
     */
    @Subscribe
    public void onRefreshNoticeDraftSync(NoticeDraftSyncEvent event) {
        loadNotices(true);
        if (!event.isSyncing()) {
            statusView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
        super.onResume();
        // Closes any swiped-open row and redraws the rows when the fragment comes back. The null
        // checks cover a call made before the views or adapter exist.
        if (listView != null) {
            listView.closeItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeDraftListFragment");
    }

    /**
     * Inflates the search bar. When the inherited listener is set, the title bar is hidden and the
     * bar is not added to the list. Otherwise the bar becomes a list header.
     */
    public final void addSearchBar() {
        searchBarView = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
        if (listener != null) {
            titleBarView.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBarView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Looks up the views that other methods use. It must run before onActivityCreated, which uses
     * them without null checks.
     */
    public final void bindViews(View view) {
        titleBarView = AndroidUtil.findChildView(view, R.id.viewTitleBar);
        statusView = AndroidUtil.findChildView(view, R.id.ll_status);
        titleText = (TextView) AndroidUtil.findChildView(view, R.id.tvTitle);
        rightButton = (Button) AndroidUtil.findChildView(view, R.id.btnRight2);
        leftButton = (Button) AndroidUtil.findChildView(view, R.id.btnLeft);
        listView = (SwipeListView) AndroidUtil.findChildView(view, R.id.listView);
        loadingView = AndroidUtil.findChildView(view, R.id.viewLoading);
        reloadView = AndroidUtil.findChildView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) AndroidUtil.findChildView(view, R.id.vg_no_list_tip);
    }

    /**
     * Enables the clear button only when the list has at least one row, and a null list counts as
     * empty.
     */
    public final void updateRightButtonState() {
        if (noticeList == null || noticeList.isEmpty()) {
            rightButton.setTextColor(Color.parseColor(""));
            rightButton.setEnabled(false);
        } else {
            rightButton.setTextColor(Color.parseColor(""));
            rightButton.setEnabled(true);
        }
    }

    /**
     * Confirms and then clears drafts on the server side through observeNoticeDrafts. The local
     * drafts are removed only when the response reports success.
     */
    public final void showClearDialog() {
        new CustomerDialog(getActivity())
                .addMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.trackClearDrafts();
                        String typeCode = "";
                        String tag = "";
                        // Picks the scope of the clear. From the main page the type code is "0,14"
                        // with no tag. With a course id, the tag is the course and the type code
                        // is "14". With a group id, only the tag is set to the group.
                        if (noticeType == CommonConstants.FROM_NOTICE_MAIN) {
                            typeCode = "0,14";
                        } else {
                            if (!StringUtils3.isEmpty(courseFilter)) {
                                tag = courseFilter;
                                typeCode = "14";
                            } else if (!StringUtils3.isEmpty(groupFilter)) {
                                tag = groupFilter;
                            } else {
                                tag = "";
                            }
                        }
                        NoticeDraftManager.getInstance(activity)
                                .observeNoticeDrafts(activity, typeCode, tag,
                                        new Observer<Resource2<TData<String>>>() {
                                            @Override
                                            public void onChanged(@Nullable Resource2<TData<String>> data) {
                                                // The loading view stays visible while the request
                                                // is in progress and is hidden on both success and
                                                // error.
                                                if (data.isLoading()) {
                                                    loadingView.setVisibility(View.VISIBLE);
                                                } else if (data.isSuccess()) {
                                                    loadingView.setVisibility(View.GONE);
                                                    TData<String> response = data.data;
                                                    if (response != null) {
                                                        // A result of 1 deletes by uu id every draft now in
                                                        // the list, then empties the list and disables the
                                                        // button. Any other result shows the server's error
                                                        // message when it has one.
                                                        if (response.getResult() == 1) {
                                                            // Only the drafts currently shown are deleted, so
                                                            // with a search or tag filter active, hidden drafts
                                                            // stay in the store.
                                                            for (Parcelable item : noticeList) {
                                                                if (item instanceof NoticeInfo) {
                                                                    NoticeInfo noticeInfo = (NoticeInfo) item;
                                                                    draftStore.deleteByUuId(noticeInfo.getUu_id());
                                                                }
                                                            }
                                                            noticeList.clear();
                                                            updateRightButtonState();
                                                            adapter.notifyDataSetChanged();
                                                        } else if (!StringUtils3.isEmpty(response.getErrorMsg())) {
                                                            CxToast.makeText(activity, response.getErrorMsg()).show();
                                                        } else {
                                                            CxToast.makeText(activity, "").show();
                                                        }
                                                    } else {
                                                        CxToast.makeText(activity, "").show();
                                                    }
                                                } else if (data.isError()) {
                                                    loadingView.setVisibility(View.GONE);
                                                    if (data.throwable != null) {
                                                        CxToast.makeText(activity, data.throwable.getMessage()).show();
                                                    } else {
                                                        CxToast.makeText(activity, "").show();
                                                    }
                                                }
                                            }
                                        });
                    }
                }).show();
    }

    /**
     * Reads drafts from the store, applies the screen's filters and shows either the rows or the
     * no-data tip. With isRefresh true it starts from a new list shared with the adapter; with
     * false it appends to the current list.
     */
    public final void loadNotices(boolean isRefresh) {
        // When the inherited hasListener is set and the inherited keyword is empty, nothing is
        // loaded and the list stays as it is.
        if (hasListener) {
            if (StringUtils3.isEmpty(keyword)) {
                return;
            }
        }
        List<NoticeInfo> noticeUpUList = null;
        if (StringUtils3.isEmpty(searchKeyword)) {
            noticeUpUList = draftStore.queryByDraftType(0);
        } else {
            noticeUpUList = draftStore.searchDrafts(searchKeyword, 0);
        }
        loadingView.setVisibility(View.GONE);
        noDataTipView.setVisibility(View.GONE);
        // Ends any pull-to-refresh animation before the rows are rebuilt.
        listView.onRefreshComplete();
        final ArrayList<Parcelable> newList = new ArrayList<>();
        if (isRefresh) {
            // The field and the adapter are pointed at the same new list, so the adds below show
            // up in the adapter.
            noticeList = newList;
            adapter.setListData(newList);
        }
        // Everything comes from the local store in one read, so there is never a next page.
        listView.setHasMoreData(false);

        if (noticeType == CommonConstants.FROM_NOTICE_MAIN) {
            for (int i = 0; i < noticeUpUList.size(); i++) {
                NoticeInfo noticeInfo1 = noticeUpUList.get(i);
                if (noticeInfo1.getSourceType() != 1000) {
                    noticeList.add(noticeInfo1);
                }
            }
        } else {
            if (!StringUtils3.isEmpty(courseFilter)) {
                for (NoticeInfo noticeInfo1 : noticeUpUList) {
                    if (!StringUtils3.isEmpty(noticeInfo1.getTag()) && noticeInfo1.getTag().contains(courseFilter)) {
                        noticeList.add(noticeInfo1);
                    }
                }
            } else if (!StringUtils3.isEmpty(groupFilter)) {
                for (NoticeInfo noticeInfo1 : noticeUpUList) {
                    if (!StringUtils3.isEmpty(noticeInfo1.getTag()) && noticeInfo1.getTag().contains(groupFilter)) {
                        noticeList.add(noticeInfo1);
                    }
                }
            } else {
                noticeList.addAll(noticeUpUList);
            }
        }
        updateRightButtonState();
        // The tip text depends on the search: with no keyword it reports that there is no content,
        // and with a keyword it reports that nothing matched.
        if (noticeList.isEmpty()) {
            if (StringUtils3.isEmpty(searchKeyword)) {
                noDataTipView.setTipText(getString(R.string.no_cotent));
            } else {
                noDataTipView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
            }
            noDataTipView.setVisibility(View.VISIBLE);
            listView.setFooterMode(false);
        } else {
            adapter.notifyDataSetChanged();
            // The footer tip is updated 10 ms later, after the notified list has had a chance to
            // lay out.
            getHandler().postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, null);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 10);
        }
    }

    /**
     * The adapter is given noticeList itself, the KEY_FROM value and this fragment as the delete
     * listener, so row deletes come back to onDelete.
     */
    public final void setupAdapter() {
        adapter = new NoticeListAdapter(activity, noticeList);
        adapter.setFrom(noticeType);
        adapter.setDeleteItemListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Opens a draft in the rich-text editor when its isRtf flag is 1, and in the plain create
     * screen otherwise. A null draft is ignored.
     */
    public final void openNotice(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoticeActivity2.class);
        if (noticeInfo.getIsRtf() == 1) {
            intent = new Intent(activity, CreateNoticeEditorActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_DRAFT);
        // The editor receives a deep copy through TempObjectCache under "noticeInfo", so edits
        // there do not change the object shown in this list.
        TempObjectCache.getInstance().putObject("noticeInfo", ObjectSerializer.deepCopy(noticeInfo));
        intent.putExtras(bundle);
        // Started with REQUEST_EDIT_NOTICE, so the list is rebuilt in onActivityResult when the
        // editor returns.
        startActivityForResult(intent, REQUEST_EDIT_NOTICE);
        Analytics.trackOpenDraft();
    }
}
