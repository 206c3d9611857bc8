/*
 * Shows a paged, pull-to-refresh list of groups that the user can open, join or re-sort.
 * onViewCreated reads the arguments to pick a mode: a category (title and categoryId come from it)
 * or a keyword search. buildGroupListUrl turns keyword, page, sortOrder and categoryId into the
 * request URL, and loadGroups fetches one page through GroupListLoader. Pull-to-refresh resets
 * page to 1 and scrolling to the end raises it, while the shared flags isLoadingMore and
 * isSortPending tell the callback whether to append or replace and whether to roll back a sort.
 * Joining runs either directly through a LoaderManager loader or, for groups that need approval,
 * through a dialog helper; a cache observer and activity results keep join status and names in
 * step.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupListLoader;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.widget.GroupSortPopup;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import task.TaskCallback;

/**
 * The fragment is its own click, scroll and row-button listener, so onClick, onScroll and
 * onTopClick receive events from the views wired in initViews and from the adapter.
 */
@NBSInstrumented
public class FindGroupsFragment extends Fragment implements
        View.OnClickListener, AbsListView.OnScrollListener, GroupListAdapter2.GroupTopListener {

    public TextView titleView;

    public View contentContainer;
    public Button leftButton;
    public ImageView loadImageView;

    public Button rightButton;

    public PullToRefreshAndLoadListView listView;
    public GroupListAdapter2 adapter;
    public List<Group> groups;
    public View footerView;
    public TextView noMoreText;
    public RelativeLayout loadMoreLayout;
    /**
     * Current 1-based page: refresh resets it to 1, onScroll raises it, and onError lowers it
     * again when a load-more fails.
     */
    public int page = 1;
    /**
     * Page count from the last successful response; it starts at 0, so onScroll requests nothing
     * more until a first page has arrived.
     */
    public int totalPage;
    /**
     * True while a load-more request is running; loadGroups uses it to choose append versus
     * replace and to decide whether a refresh may cancel the running request.
     */
    public boolean isLoadingMore;
    public GroupListLoader request;
    public View loadingView;
    public TextView loadingText;
    public Activity activity;
    public View searchLayout;
    public View topView;
    /**
     * Empty selects the browse URL in buildGroupListUrl; any non-empty value selects the search
     * URL.
     */
    public String keyword = "";
    /**
     * Stays -1 until the arguments supply a value; it is forwarded to SearchGroupActivity.
     */
    public int isPublic = -1;
    public static final int SCOPE_PRIVATE = 0;
    public static final int SCOPE_PUBLIC = 1;
    public static final int SCOPE_ALL = 2;
    public static final int JOIN_LOADER_ID = 3;
    public InputMethodManager inputMethodManager;
    /**
     * Read once in initViews to decide whether the footer is attached to the list.
     */
    public boolean showFooter = true;
    public static final String CREATE_GROUP_SUCCESS = "createGropuSuccess";
    public static final int REQUEST_CODE_GROUP_DETAIL = 0xFF01;

    public GroupSortPopup sortPopup;
    public PopupWindow popupWindow;
    /**
     * Sort state: the last* copies are taken just before a new sort is applied, so a failed reload
     * can restore them.
     */
    public int sortPosition = 0;
    public int lastSortPosition = 0;
    /**
     * Starts equal to lastSortOrder, so restoring before any sort change leaves it as it was.
     */
    public int sortOrder = 4;
    public int lastSortOrder = 4;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy; a removal reported by the
     * cache is copied into the visible list.
     */
    public GroupListener groupChangeListener = new GroupListener() {
        @Override
        public void onGroupRemoved(Group groupInfo) {
            updateGroupJoinStatus(groupInfo);
        }
    };
    public String categoryId;
    /**
     * Set when a sort is chosen; while it is true the sort button stays disabled, and a failed
     * load restores the previous sort.
     */
    public boolean isSortPending = false;
    public NBSTraceUnit traceUnit;


    /**
     * 主要针对在查看话题页时修改关注状态，在此页也刷新
     */
    public final void updateGroupJoinStatus(Group group) {
        // Linear scan by bbsid: the first entry whose join status differs gets the new status and
        // member count, and the list is redrawn once. Entries that already have that status are
        // skipped without a redraw.
        for (Group item : groups) {
            if (item.getBbsid().equals(group.getBbsid())) {
                if (item.getStatus_join() != group.getStatus_join()) {
                    item.setStatus_join(group.getStatus_join());
                    item.setMem_count(group.getMem_count());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 如果设置了小组的自定义名称，则刷新列表
     */
    public final void updateGroupName(Group resultInfo) {
        // Same scan as updateGroupJoinStatus but on the name: the first matching entry with a
        // different name is renamed, and the loop stops after one redraw.
        for (Group item : groups) {
            if (item.getBbsid().equals(resultInfo.getBbsid())) {
                if (!item.getName().equals(resultInfo.getName())) {
                    item.setName(resultInfo.getName());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * A pull always restarts at page 1 as a non-append load, which lets loadGroups cancel a
     * running load-more.
     */
    public class RefreshListener implements PullToRefreshListView.RefreshListener {
        @Override
        public void onRefresh() {
            page = 1;
            loadGroups(false);
        }
    }

    /**
     * Inflated without a parent, so full-width, wrap-height params are set here for whichever
     * container receives the view.
     */
    public final View createAlertView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_alert, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return view;
    }

    public final String buildGroupListUrl() {
        //根据有没输入关键字，拼接url
        if (StringUtils3.isEmpty(keyword)) {
            // Browse mode: the account ids, page, a fixed page size of 20, the sort order and the
            // category id all go into the URL.
            return ApiUrls.buildTopicListUrl(AccountManager.getInstance().getAccount().getUid(),
                    AccountManager.getInstance().getAccount().getFid(), page, 20, sortOrder, categoryId);
        } else {
            // Search mode: the keyword takes the place of the category, which is passed as null.
            return ApiUrls.buildCircleListUrl(AccountManager.getInstance()
                    .getAccount().getUid(), AccountManager.getInstance().getAccount()
                    .getFid(), page, 20, keyword, sortOrder, null);
        }
    }

    /**
     * The adapter shares this list by reference, so later clear and addAll calls on groups appear
     * after notifyDataSetChanged. The first load is started with triggerRefresh, the same call
     * used by the retry control and by sorting.
     */
    public final void setupListAdapter() {
        groups = new ArrayList<Group>();

        adapter = new GroupListAdapter2(groups, getActivity());

        adapter.setTopListener(this);
        listView.setAdapter(adapter);
        listView.triggerRefresh();
    }

    /**
     * Binds the views and listeners. It must run before setupListAdapter and loadGroups, which use
     * listView, footerView and loadingView.
     */
    public final void initViews(View parent) {
        contentContainer = parent.findViewById(R.id.viewContainer);

        titleView = (TextView) parent.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("小组");

        listView = (PullToRefreshAndLoadListView) parent
                .findViewById(R.id.listView);
        // Paging is driven by onScroll and the custom footer, so the list's own more-data tip is
        // switched off.
        listView.setHasMoreData(false);
        listView.hideFooterTip();
        listView
                .setOnRefreshListener(new FindGroupsFragment.RefreshListener());

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);

                Group info = (Group) parent.getItemAtPosition(position);
                // A group the user has not joined (status other than 1) that needs checking opens
                // the join dialog instead. For example, status 0 with isCheck 1 shows the dialog,
                // while status 1 opens the topic list.
                if (info.getStatus_join() != 1 && info.getIsCheck() == 1) {
                    showJoinDialog(info);
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                Intent intent = GroupUtils.createTopicListIntentForGroup(getActivity(), info);
                // The result comes back in onActivityResult under REQUEST_CODE_GROUP_DETAIL.
                startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        footerView = LayoutInflater.from(getActivity()).inflate(
                com.gartetor.R.layout.listview_footer_more, listView, false);
        noMoreText = (TextView) footerView
                .findViewById(R.id.tvShowNoting);
        loadMoreLayout = (RelativeLayout) footerView
                .findViewById(R.id.rlWaitMore);
        // The footer is added as non-selectable and starts hidden; onScroll and onComplete later
        // show either the spinner or the no-more text.
        if (showFooter) {
            listView.addFooterView(footerView, null, false);
            listView.setFooterDividersEnabled(false);
        } else {
            listView.setFooterDividersEnabled(true);
        }
        footerView.setVisibility(View.GONE);

        loadingView = parent.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView
                .findViewById(R.id.tvLoading);

        leftButton = (Button) parent.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        rightButton = (Button) parent.findViewById(R.id.btnRight);
        rightButton.setTextColor(getActivity().getResources().getColor(R.color.blue_009afe));
        rightButton.setTextSize(16);
        rightButton.setText(R.string.group_sort_btn);
        rightButton.setOnClickListener(this);
        // The sort button is styled and wired to showSortPopup but starts hidden.
        rightButton.setVisibility(View.GONE);

        loadImageView = (ImageView) parent.findViewById(R.id.ivLoad);

        leftButton.setOnClickListener(this);
        loadImageView.setOnClickListener(this);

        searchLayout = parent.findViewById(R.id.ll_search);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(this);

        topView = parent.findViewById(R.id.top);
        topView.setOnClickListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Inside the search screen itself, the search entry and the top bar are hidden.
        if (activity instanceof SearchGroupActivity) {
            searchLayout.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        }

        // 接收参数
        if (getArguments() != null) {
            String kw;
            // A category argument takes priority over kw and isPublic. The title then becomes the
            // category name, and search is hidden whatever isPublic is.
            GroupCate cat = (GroupCate) getArguments().getSerializable("cate");
            if (cat != null) {
                isPublic = cat.getIspublic();
                if(isPublic==1){
                    searchLayout.setVisibility(View.GONE);
                }
                kw = cat.getCateName();
                if (!StringUtils3.isEmpty(kw)) {
                    titleView.setText(kw);
                }
                categoryId = getArguments().getString("categoryId");
                searchLayout.setVisibility(View.GONE);
            } else {
                keyword = getArguments().getString("kw");
                // Defaults to 0 when keyword mode leaves out isPublic.
                isPublic = getArguments().getInt("isPublic", 0);
                // Keeps keyword non-null, so the emptiness check in buildGroupListUrl falls back
                // to browse mode.
                if (keyword == null) {
                    keyword = "";
                }
            }
        }

        // Must come after the arguments are read, because it starts the first load, which uses
        // keyword and categoryId.
        setupListAdapter();
    }

    @Override
    public void onResume() {
        // The instrumentation calls bracket the super call so the lifecycle step is timed.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment", container);
        // Inflated without a parent; the container goes only to the instrumentation call.
        View v = inflater.inflate(R.layout.groups, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer stays registered until onDestroy, beyond the view's lifetime, and edits
        // groups whenever the cache reports a removal.
        GroupCacheManager.getInstance().registerObserver(groupChangeListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupCacheManager.getInstance().unregisterObserver(groupChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns the group inside the "args" bundle. Only a joined status (1)
        // is copied into the list, while any group with a non-blank bbsid may update the name.
        if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    Group info = bundle.getParcelable("groupInfo");
                    if (info != null) {
                        if (info.getStatus_join() == 1) {
                            updateGroupJoinStatus(info);
                        }
                    }
                    //更改title内容
                    if (info != null && !StringUtils3.isBlank(info.getBbsid())) {
                        updateGroupName(info);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the toasts, resource lookups and SearchGroupActivity checks used later.
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.top) {//点击标题回到顶部
            if (listView != null) {
                listView.setSelection(0);
            }
        } else if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(loadImageView)) {
            // This retry control is shown only after a failed first page left the list empty.
            listView.triggerRefresh();
        } else if (v.equals(searchLayout)) {
            Intent intent = new Intent(getActivity(), SearchGroupActivity.class);
            intent.putExtra("isPublic", isPublic);
            startActivity(intent);
            // Fade-in with an empty exit animation, so the search screen appears over this one.
            getActivity().overridePendingTransition(android.R.anim.fade_in, com.elnoren.android.res.R.anim.cx_empty);
        } else if (v.equals(rightButton)) {
            showSortPopup(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void loadGroups(boolean isLoadMore) {
        //加载状态非已取消情况，根据是否滚动加载
        if (request != null && !request.task
                .isCanceled()) {
            // A refresh that arrives during a load-more cancels it and goes ahead. Any other
            // overlap, such as a second load-more or a refresh during a refresh, is dropped.
            if (isLoadingMore && !isLoadMore) {
                isLoadingMore = false;
                request.task.cancel();
            } else {
                return;
            }
        }

        // Hides the retry control before a first-page load; it comes back only if that load fails
        // with an empty list.
        if (page == 1) {
            loadImageView.setVisibility(View.GONE);
        }

        request = new GroupListLoader(getActivity());

        String url = buildGroupListUrl();
        LogFacade.createWriter().d("FindGroups", url);
        request.loadGroups(this, url, new TaskCallback() {

            @Override
            public void onComplete(Object result) {
                // The callback can arrive after the fragment is detached, and then nothing is
                // touched.
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    TDataList<Group> dataList = (TDataList<Group>) result;
                    // Result 1 means success. Other codes carry an error text, with msg used when
                    // errorMsg is blank.
                    if (dataList.getResult() == 1) {
                        totalPage = dataList.getData().getPageCount();
                        // A single-page result shows the no-more footer straight away.
                        if (totalPage == 1) {
                            listView.setFooterDividersEnabled(false);
                            footerView.setVisibility(View.VISIBLE);
                            loadMoreLayout.setVisibility(View.GONE);
                            noMoreText.setVisibility(View.VISIBLE);
                        }
                        // Refresh replaces and load-more appends. For example, when page 3 loads,
                        // its 20 items join the 40 already shown.
                        if (!isLoadingMore) {
                            groups.clear();
                        }
                        groups.addAll(dataList.getData().getList());
                        adapter.notifyDataSetChanged();

                        // For an empty first page, the search screen shows the resource text and
                        // other screens show a plain message.
                        if (activity instanceof SearchGroupActivity && page == 1
                                && groups.size() == 0) {
                            showToastResource(R.string.search_none);
                        } else if (page == 1 && groups.size() == 0) {
                            showToastText("数据为空");
                        }
                    } else {
                        //当排序失败时，排序数据改为上一个排序情况
                        String error = dataList.getErrorMsg();
                        if (StringUtils3.isBlank(error)) {
                            error = dataList.getMsg();
                        }
                        showToastText(error);
                        if (page == 1 && groups.size() == 0) {
                            loadImageView.setVisibility(View.VISIBLE);
                        }
                        // A failed sort reload restores the sort copies saved in onSortSelected.
                        if (isSortPending) {
                            sortOrder = lastSortOrder;
                            sortPosition = lastSortPosition;
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                }
                // Runs even when result is null; while totalPage is still 0, any page counts as
                // the last.
                if (page >= totalPage) {
                    loadMoreLayout.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.VISIBLE);
                }

                isLoadingMore = false;

                // Closes the pull header whether or not the load succeeded.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // 排序请求结束后恢复排序按钮
                if (isSortPending) {
                    updateSortButton(true);
                    isSortPending = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                // Undoes the page++ from onScroll, so the next scroll retries the same page; page
                // 1 is left alone.
                if (isLoadingMore && page > 1) {
                    page--;
                }
                isLoadingMore = false;
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                if (isSortPending) {
                    sortOrder = lastSortOrder;
                    sortPosition = lastSortPosition;
                    updateSortButton(true);
                    isSortPending = false;
                }
            }

        });
    }

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {
        // Loads the next page when the last row is visible, more pages remain and no load-more is
        // running. For example, total 21, first 12 and count 9 give 21 == 21, so page goes from 1
        // to 2.
        if (total > 1 && page < totalPage) {
            if (total == first + count && isLoadingMore == false) {
                LogFacade.createWriter().info("totalPage：" + totalPage);
                // Set before the request so repeated scroll events during the load don't raise
                // page again.
                isLoadingMore = true;
                page++;
                footerView.setVisibility(View.VISIBLE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                listView.setFooterDividersEnabled(true);
                loadGroups(true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onTopClick(final Group group) {
        // Groups that need approval go through the dialog; all others are joined directly.
        if (group.getIsCheck() == 1) {
            showJoinDialog(group);
            return;
        }
        joinGroup(group);
    }

    /**
     * Holds the exact list object being joined, so the result is written back to the row the user
     * tapped.
     */
    public class JoinGroupLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<String>> {

        public Group targetGroup;

        public JoinGroupLoaderCallbacks(Group group) {
            targetGroup = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            Loader<TData<String>> loader = null;
            switch (id) {
                // Only JOIN_LOADER_ID yields a loader, and the request URL travels in the bundle;
                // any other id returns null.
                case JOIN_LOADER_ID:
                    loader = new DepDataLoader<String>(getActivity(),
                            bundle,
                            String.class);
                    break;

                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            // The loader is destroyed once handled, so a later initLoader with the same id builds
            // a fresh request instead of delivering this result again.
            getLoaderManager().destroyLoader(JOIN_LOADER_ID);
            loadingView.setVisibility(View.GONE);

            if (data.getResult() == 1) {

                // On success the group is marked joined, its member count goes up by one locally,
                // and the shared group list is reloaded from the server.
                targetGroup.setStatus_join(1);
                targetGroup.setMem_count(targetGroup.getMem_count() + 1);
                if (isAdded()) {
                    CxToast.makeText(getActivity(), data.getMsg()).show();
                }
                // 刷新adapter
                adapter.notifyDataSetChanged();

                GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);

            } else {
                // On failure the -1 status set by joinGroup is reset to 0 so the row can be joined
                // again.
                targetGroup.setStatus_join(0);
                adapter.notifyDataSetChanged();
                if (isAdded()) {
                    CxToast.makeText(getActivity(), data.getErrorMsg()).show();
                }
            }
        }


        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    public final void joinGroup(Group group) {

        // Drops any earlier join loader; otherwise initLoader would reuse it together with its old
        // target group.
        getLoaderManager().destroyLoader(JOIN_LOADER_ID);
        String officerIds = "";

        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            officerIds = group.getBbsid();
        }
        // -1 marks the row as joining until onLoadFinished sets 1 or 0.
        group.setStatus_join(-1);
        adapter.notifyDataSetChanged();

        loadingText.setText(R.string.joining_group);
        loadingView.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        // The join URL combines puid, group id and bbsid, and bbsid falls back to an empty string
        // when missing.
        bundle.putString("url", ApiUrls.getJoinCircleUrl(AccountManager.getInstance().getAccount().getPuid(),
                group.getId(),
                officerIds
        ));

        getLoaderManager().initLoader(JOIN_LOADER_ID, bundle, new JoinGroupLoaderCallbacks(group));
    }

    /**
     * The group is handed over as a parcelable. Only the final success and failure callbacks act;
     * start, result and cancel are ignored.
     */
    public final void showJoinDialog(Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        JoinGroupWithDialogHelper helper = JoinGroupWithDialogHelper.newInstance(bundle);
        helper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJoinResult(TData<String> t) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onJoinSuccess(Group group, String msg) {
                group.setCheck(0);           //已经申请过了 不再申请
                adapter.notifyDataSetChanged();
                // Fallback texts for when the helper supplies no message.
                if (StringUtils3.isEmpty(msg)) msg = "您的申请已发送成功";
                CxToast.makeText(activity, msg).show();
            }

            @Override
            public void onJoinFailed(String failedMessage) {
                if (StringUtils3.isEmpty(failedMessage)) failedMessage = "请求发送失败";
                CxToast.makeText(activity, failedMessage).show();
            }
        });
        helper.show(getFragmentManager(), "tag");
    }


    /**
     * Disabled while a sort reload runs; the text colour switches between blue and gray to show
     * the state.
     */
    public final void updateSortButton(boolean isCanClic) {
        if (isCanClic) {
            rightButton.setClickable(true);
            rightButton.setTextColor(activity.getResources().getColor(R.color.blue_009afe));
        } else {
            rightButton.setClickable(false);
            rightButton.setTextColor(activity.getResources().getColor(R.color.gray_999999));
        }
    }

    public final void showSortPopup(View view) {
        // The popup is created once. Clearing popupWindow here forces a window to be built for the
        // new popup on the same call.
        if (sortPopup == null) {
            sortPopup = new GroupSortPopup(activity);
            sortPopup.setListener(new GroupSortPopup.OnSortSelectedListener() {
                @Override
                public void onSortSelected(int positionIndex, int sortTypeCode) {
                    //当排序失败时，排序数据改为上一个排序情况
                    lastSortPosition = sortPosition;
                    sortPosition = positionIndex;
                    lastSortOrder = sortOrder;
                    sortOrder = sortTypeCode;

                    // The button stays disabled until onComplete or onError clears isSortPending.
                    isSortPending = true;
                    updateSortButton(false);
                    // A sort reload goes through refresh, so page is reset to 1 and the list is
                    // replaced.
                    listView.triggerRefresh();
                }
            });
            popupWindow = null;
        }
        if (popupWindow == null) {
            popupWindow = sortPopup.createPopupWindow(sortPosition);
        }
        // The window is reused, so the current sort is highlighted again on every show.
        sortPopup.highlightItem(sortPosition);
        // Anchored top-right with offsets of 10dp and 64dp, then registered with PopupManager once
        // shown.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                (int) DimensionUtils.dpToPx(getActivity(), 10),
                (int) DimensionUtils.dpToPx(getActivity(), 64));
        PopupManager.getInstance().register(popupWindow);
    }

    public final void showToastResource(int rId) {
        // Toasts only while attached, because load callbacks can outlive the fragment.
        if (isAdded()) {
            CxToast.makeText(getActivity(), getResources().getString(rId)).show();
        }
    }

    public final void showToastText(String text) {
        if (isAdded()) {
            CxToast.makeText(getActivity(), text).show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the instrumentation before the framework handles them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.FindGroupsFragment");
    }

    @Override
    public void onPause() {
        // Closes the instrumentation session for this fragment before the pause completes.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }
}
