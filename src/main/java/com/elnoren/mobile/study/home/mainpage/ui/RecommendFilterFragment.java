/*
 * Drives a filtered recommendation feed: the user picks a channel at up to three levels and a sort
 * type, the view model loads pages for that choice, and a header list plus a load-more footer show
 * the results. Two filter views, one inside the list as a header and one as a floating overlay,
 * are cross-wired so that a choice in either updates the other, reloads the first page and
 * rebuilds the title. Item callbacks open resources, join groups, save or unsubscribe columns,
 * toggle praise and send "not interested" feedback. These update items in place and then redraw
 * the adapter. A five-second timer runs between onResume and onPause and reports items that have
 * been exposed. Scroll events control the footer, the back-to-top button and the collapsed filter
 * bar.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.mainpage.adapter.MainPageListAdapter;
import com.elnoren.mobile.study.home.mainpage.adapter.viewholder.RecommmendWebHolder;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.jsprotocal.OpenUrlJsProtocal;
import com.elnoren.mobile.study.home.mainpage.jsprotocal.OpenUserInfoJsProtocal;
import com.elnoren.mobile.study.home.mainpage.jsprotocal.ResourceJsProtocol;
import com.elnoren.mobile.study.home.mainpage.jsprotocal.SubscribeResJsProtocal;
import com.elnoren.mobile.study.home.mainpage.jsprotocal.SubscriptionStatusJsProtocal;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage.view.RecommendFilterView;
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendViewModel;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.jsprotocal.JsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;
import app.util4.CommonUtils2;
import home.callback.MainPageColumnListener;
import home.callback.RecommendListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * @description: 资源推荐界面
 */
@NBSInstrumented
public class RecommendFilterFragment extends BaseFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, View.OnClickListener {
    /**
     * Cached in onAttach. The toasts, the group join helper, the folder picker and the resource
     * actions all use it as their context.
     */
    public Activity activity;
    /**
     * Request code for the friend validation screen. onActivityResult checks for it and redraws
     * the list on RESULT_OK.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 0xFF04;

    public CToolbar toolbar;
    public HomePageFloatButton floatButton;
    public HomePageSwipeRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public MainPageListAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    public RelativeLayout containerLayout;
    public TextView emptyView;

    public FrameLayout scrollLayout;
    public RelativeLayout packUpLayout;
    public TextView currentChannelView;
    /**
     * Chosen channel names for levels 1 to 3 at indexes 0 to 2. An empty string means that level
     * has nothing selected. updateTitle joins these into the header title.
     */
    public String[] selectedChannels = new String[3];
    /**
     * channelFilterView is added to the list as its header. expandFilterView is the overlay from
     * the layout, and it is shown while the header is scrolled away or after the current channel
     * label is tapped.
     */
    public RecommendFilterView channelFilterView, expandFilterView;

    /**
     * Scroll distance in pixels, set to twice the screen height. The back-to-top button appears
     * once the estimated scroll reaches it.
     */
    public int toTopThreshold;
    public UninterestedPopup uninterestedPopup;
    /**
     * Item whose "more" view was tapped last. The uninterested popup acts on it, and it is reset
     * to null once a feedback request succeeds.
     */
    public RecommendData selectedData;

    public RecommendViewModel viewModel;
    /**
     * Main-thread handler. The refresh timer runs on its own thread and posts here so that
     * LiveData observation happens on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both are non-null only between startRefreshTimer and stopRefreshTimer. A new pair is created
     * on every resume.
     */
    public Timer refreshTimer;
    public RefreshTask refreshTask;

    /**
     * Takes every page response from the view model, for both a first load and a load-more, and
     * merges it into the shared helper that backs the adapter.
     */
    public Observer<RecommendResponse> recommendObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse recommendData) {
            // A null response or missing data counts as an empty page.
            if (recommendData == null || recommendData.getData() == null) {
                // On a first-page load this clears the list, so a channel with no results shows
                // nothing. During load-more the rows already loaded are kept and only the loading
                // state is ended.
                if (!viewModel.isLoadingMore()) {
                    viewModel.getHelper().setRecommendData(new ArrayList<RecommendData>(), viewModel.isLoadingMore(), false);
                    refreshAdapter();
                }
                recyclerView.finishLoad();
                updateLoadMoreFooter();
            } else {
                // The helper is told whether this is a load-more so it can append rather than
                // replace. The second argument passed to loadMoreFinish lets auto load-more
                // continue while the view model reports further pages.
                viewModel.getHelper().setRecommendData(recommendData.getData(), viewModel.isLoadingMore(), false);
                recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
                refreshAdapter();
            }
            // Runs after both branches. The "no data" view therefore reflects the helper's item
            // count after the merge, not the size of the page that just arrived.
            if (viewModel.getHelper().getItemCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles selections from one filter view and mirrors them onto the filter view held in
     * filterView. In initView the header's listener targets the overlay and the overlay's listener
     * targets the header, which keeps both showing the same channel and sort.
     */
    public class FilterChangeListener implements RecommendFilterView.OnChannelSelectListener {
        public RecommendFilterView filterView;

        /**
         * Leaves filterView null. setView must be called before any callback fires, as initView
         * does right after creating the instance.
         */
        public FilterChangeListener() {
        }

        public FilterChangeListener(RecommendFilterView filterView) {
            this.filterView = filterView;
        }

        public void setView(RecommendFilterView filterView) {
            this.filterView = filterView;
        }

        /**
         * A sort change reloads the first page, copies the sort to the mirrored view and jumps to
         * the top without animation. The title stays as it is because the channel level has not
         * changed.
         */
        @Override
        public void onChannelSelected(int pagerPosition, ChannelItem channelItem, ChannelSortType sortType) {
            onChannelChanged(channelItem, sortType);
            filterView.selectSortType(pagerPosition, sortType);
            scrollToTop(false);
        }

        /**
         * A level change reloads the first page, mirrors the level selection, jumps to the top and
         * then rebuilds the title from the stored channel names.
         */
        @Override
        public void onLevelSelected(int pagerPosition, ChannelItem channelItem, ChannelSortType sortType, int showLevel) {
            onChannelChanged(channelItem, sortType);
            filterView.selectLevel(showLevel, pagerPosition, channelItem);
            scrollToTop(false);

            updateTitle(channelItem, showLevel);
        }

        /**
         * Updates the level being set, clears every deeper level, then joins the non-blank names
         * with "-". For example, level 1 "A" gives "A". Then level 2 "B" gives "A-B". Then level 3
         * with id -100 blanks index 2 and gives "A-B" again. A level 3 name is shown only if level
         * 2 is set.
         */
        public final void updateTitle(ChannelItem channelItem, int level) {
            if (level == 1) {
                selectedChannels[0] = channelItem.getChannel();
                selectedChannels[1] = "";
                selectedChannels[2] = "";
            } else if (level == 2) {
                // An id of -100 clears this level instead of storing a name.
                if (channelItem.getId() == -100) {
                    selectedChannels[1] = "";
                } else {
                    selectedChannels[1] = channelItem.getChannel() == null ? "" : channelItem.getChannel();
                }
                selectedChannels[2] = "";
            } else if (level == 3) {
                if (channelItem.getId() == -100) {
                    selectedChannels[2] = "";
                } else {
                    selectedChannels[2] = channelItem.getChannel() == null ? "" : channelItem.getChannel();
                }
            }
            // Level 1 is always used, even when empty. Deeper levels are added only in order, so a
            // blank level 2 hides level 3.
            String title = selectedChannels[0];
            if (!CommonUtils2.isBlank(selectedChannels[1])) {
                title = title + "-" + selectedChannels[1];
                if (!CommonUtils2.isBlank(selectedChannels[2])) {
                    title = title + "-" + selectedChannels[2];
                }
            }
            currentChannelView.setText(title);
        }
    }


    /**
     * Reports a click on an item to the view model's stat request and logs the response body if it
     * succeeds. The observer is bound to the fragment's lifecycle.
     */
    public final void logDotClick(RecommendData recommendData) {
        viewModel.fetchStat(recommendData).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    LogFacade.createWriter().info("click dot" + response.data);
                }
            }
        });
    }

    /**
     * Called from onCreate so the view model exists before onCreateView. initView passes the view
     * model's helper to the adapter.
     */
    public final void initViewModel() {
        viewModel = new ViewModelProvider(this).get(RecommendViewModel.class);
        // Example: a screen 1920 pixels tall gives a threshold of 3840 pixels.
        toTopThreshold = ScreenUtil.getScreenSize(requireActivity()).getHeight() * 2;
    }

    /**
     * Passing true appends the next page, and false reloads the first page for the current channel
     * and sort. Either way the result comes back through recommendObserver.
     */
    public final void loadData(boolean isLoadmore) {
        viewModel.loadFilteredPage(isLoadmore);
    }

    /**
     * Builds the list, its footer and header, the adapter, the empty view and the overlay filter.
     * It must run before readArguments and bindListeners, because both use the views created here.
     */
    public final void initView(View rootView) {
        // 返回按钮
        toolbar = (CToolbar) rootView.findViewById(R.id.tb_top);
        toolbar.setTitle(R.string.string_home_channel_filter);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View action) {
                if (action == toolbar.getLeftAction()) {
                    getActivity().finish();
                }
            }
        });

        floatButton = (HomePageFloatButton) rootView.findViewById(R.id.iv_to_top);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        recyclerView = (HomePageSwipeRecyclerView) rootView.findViewById(R.id.rv_home_page);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadMoreFooter = new LoadMoreFooter(getContext());
        // The same footer is both the footer row and the load-more indicator. It starts hidden,
        // and updateLoadMoreFooter shows it based on scroll position.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        recyclerView.setOnItemClickListener(this);
        // Zero durations stop change, remove and add animations from flickering during the
        // frequent full redraws done by refreshAdapter.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }

        // The header filter is built in code and always sits at list position 0. updateHeaderViews
        // relies on this.
        channelFilterView = new RecommendFilterView(getContext());
        FilterChangeListener filterChangeListener = new FilterChangeListener();
        channelFilterView.setListener(filterChangeListener);
        recyclerView.addHeaderView(channelFilterView);

        // The adapter reads its rows from the view model's helper. Changes made through the helper
        // appear only after a notify call.
        adapter = new MainPageListAdapter(getContext(), viewModel.getHelper());
        adapter.setJsProtocolListener(protocalListener);
        recyclerView.setAdapter(adapter);

        // 没有数据
        emptyView = (TextView) rootView.findViewById(R.id.tv_noData);

        // 筛选
        scrollLayout = (FrameLayout) rootView.findViewById(R.id.fl_scroll);
        packUpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_packup);
        currentChannelView = (TextView) rootView.findViewById(R.id.tv_current_channel);
        // Cross-wiring: the overlay's listener mirrors onto the header view, and the header's
        // listener gets the overlay through setView.
        expandFilterView = (RecommendFilterView) rootView.findViewById(R.id.v_expand);
        expandFilterView.setListener(new FilterChangeListener(channelFilterView));
        filterChangeListener.setView(expandFilterView);
        currentChannelView.setOnClickListener(this);
    }

    /**
     * Reads the channel tree, the sort types and the first-level selection from the fragment
     * arguments. Nothing is applied unless "channelTypes" is present.
     */
    public final void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        ChannelTypes channelTypes = args.getParcelable("channelTypes");
        // Defaults to 0 when the argument is missing.
        int selectedPosition = args.getInt("selectedPosition");
        ChannelItem channelItem = args.getParcelable("selectedChannel");

        if (channelTypes != null) {
            List<ChannelItem> channelList = channelTypes.getChannels();
            List<ChannelSortType> sortTypeList = channelTypes.getSorts();

            if (channelList != null) {
                channelFilterView.setChannelList(channelList);
                expandFilterView.setChannelList(channelList);
            }
            if (sortTypeList != null) {
                channelFilterView.setSortTypeList(sortTypeList);
                expandFilterView.setSortTypeList(sortTypeList);
            }

            // Both filter views are set to the same first-level choice. The title and
            // selectedChannels[0] use the channel name, or an empty string if no channel was
            // passed.
            channelFilterView.selectLevel(1, selectedPosition, channelItem);
            expandFilterView.selectLevel(1, selectedPosition, channelItem);
            String title = channelItem == null ? "" : channelItem.getChannel();
            currentChannelView.setText(title);

            selectedChannels[0] = title;
        }
    }

    /**
     * Registered after initView and observeViewModel. The footer and the list share the same
     * load-more callback, which is onLoadMore.
     */
    public final void bindListeners() {
        floatButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);
        adapter.setColumnListener(columnListener);
        adapter.setResourceListener(recommendListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Each scroll event recomputes the footer, the back-to-top button and which filter is visible.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMoreFooter();
            updateToTopButtonVisibility();
            updateHeaderViews();
        }
    };

    /**
     * Callbacks for column rows in the adapter: opening a column, subscribing or unsubscribing it,
     * following its more link, and the show and hide events.
     */
    public MainPageColumnListener columnListener = new MainPageColumnListener() {
        @Override
        public void onColumnClick(ColumnData columnData) {
            Resource resource = columnData.getResource();
            openResourceItem(resource);
        }

        @Override
        public void onColumnMoreClick(ColumnData columnData) {
            // Runs only when the column has source data. Status 1 means already saved, so the tap
            // unsubscribes. Any other status opens a folder picker and saves the column into the
            // chosen folder.
            if (CommonUtils2.isNotBlank(columnData.getSourceData())) {
                if (columnData.getStatus() == 1) {
                    unsubscribeColumn(columnData);
                } else {
                    DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                            saveColumnTo(columnData, chooseFolder);
                        }
                    });
                }
            }
        }

        // Opens the more link in a web page with an empty title.
        @Override
        public void onRecommendClick(RecommendData recommendData) {
            WebAppLauncher.launchWithTitle(RecommendFilterFragment.this, "", recommendData.getMoreLink());
        }

        // Showing a column starts the group join flow, and hiding it opens the column's resource.
        @Override
        public void onColumnShow(ColumnData columnData) {
            joinGroupFromColumn(columnData);
        }

        @Override
        public void onColumnHide(ColumnData columnData) {
            openColumnItem(columnData);
        }
    };

    /**
     * Starts joining the group held in the column's resource. The result arrives through the
     * callback adapter, which marks the column as joined and redraws it. A column without a
     * resource is ignored.
     */
    public final void joinGroupFromColumn(final ColumnData columnData) {
        Resource resource = columnData.getResource();
        if (resource == null) {
            return;
        }
        // Casts the resource contents to Group, so the column's resource is expected to hold a
        // group.
        Group group = (Group) resource.getContents();
        GroupJoinHelper groupJoinHelper = GroupJoinHelper.newInstance(activity, group, getLoaderManager(), 1);
        GroupCallbackAdapter callbackAdapter = new GroupCallbackAdapter() {
            @Override
            public void showFailure(String errorMessage) {
                // Every callback checks isAdded first, because the result can arrive after the
                // fragment has been detached.
                if (isAdded()) {
                    if (!CommonUtils2.isEmpty(errorMessage)) {
                        CxToast.makeText(activity, errorMessage).show();
                    }
                    // When the error message equals this exact text, a column still marked 0 is
                    // switched to joined, just as on success.
                    if ("已加入过该小组".equals(errorMessage) && columnData.getStatus() == 0) {
                        columnData.setStatus(1);
                        refreshAdapter();
                    }
                }
            }

            @Override
            public void showSuccess() {
                if (isAdded()) {
                    columnData.setStatus(1);
                    CxToast.makeText(activity, "欢迎加入" + columnData.getInfo().getTitle() + "小组，快去留下你的足迹吧").show();
                    refreshAdapter();
                    // Reloads the group list from the server after a successful join.
                    GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
                }
            }

            @Override
            public void showActionError(String errorMessage) {
                if (isAdded()) {
                    if (CommonUtils2.isBlank(errorMessage)) {
                        errorMessage = "请求发送失败";
                    }
                    CxToast.makeText(activity, errorMessage)
                            .show();
                }
            }

            @Override
            public void showGroupAction(Group group, String msg) {
                if (isAdded()) {
                    if (CommonUtils2.isBlank(msg)) {
                        msg = "您的申请已发送成功";
                    }
                    CxToast.makeText(activity, msg)
                            .show();
                }
            }
        };
        // The same callback object is set as the join listener and also passed to joinGroup.
        groupJoinHelper.setJoinGroupListener(callbackAdapter);
        groupJoinHelper.joinGroup(containerLayout, callbackAdapter);
    }

    /**
     * Callbacks for recommendation rows: opening links, opening a person or a note, friend
     * actions, praise and the more menu.
     */
    public RecommendListener recommendListener = new RecommendListener() {
        @Override
        public void onRecommendItemClick(RecommendData recommendData) {
            String link = recommendData.getSourceUrl();
            // The link is chosen in this order. Scholar style 1 uses the other party's avatar URL,
            // or "" if there is no other party. A CHAPTER item whose contents are web content uses
            // the subject link from its source config. Anything else keeps the source URL.
            if (recommendData.getScholarStyle() == 1) {
                link = recommendData.getOther() == null ? "" : recommendData.getOther().getAvatarUrl();
            } else if (TextUtils.equals("CHAPTER", recommendData.getResourceType())) {
                final Resource resource = recommendData.getResource();
                if (resource != null) {
                    Object target = resource.getContents();
                    if (target instanceof ResWeb) {
                        ResWeb webResource = (ResWeb) target;
                        SourceConfig sourceConfig = webResource.getSourceConfig();
                        if (sourceConfig != null) {
                            link = sourceConfig.getSubjectLink();
                        }
                    }
                }
            }
            // If the chosen link is blank, nothing is opened.
            if (CommonUtils2.isBlank(link)) {
                return;
            }
            WebAppLauncher.launchWithTitle(RecommendFilterFragment.this, "", link);
        }

        @Override
        public void onRecommendMoreClick(RecommendData recommendData) {
            RecommendJumper.forwardResource(getContext(), recommendData);
        }

        // Showing a recommendation calls togglePraiseState, which does nothing unless the item is
        // a NOTE.
        @Override
        public void onRecommendShow(RecommendData recommendData) {
            togglePraiseState(recommendData);
        }

        @Override
        public void onRecommendLinkClick(String puid) {
            PersonActivityLauncher.startPersonActivityByPuid(getActivity(), puid);
        }

        @Override
        public void onRecommendLongClick(RecommendData recommendData) {
            RecommendJumper.openNote(getContext(), recommendData);
        }

        // Position 0 means add a friend. Any other position opens the validation screen in its
        // remove mode.
        @Override
        public void onRecommendChildClick(RecommendData recommendData, int position) {
            changeFriendStatus("" + recommendData.getCreatorPuid(), position == 0);
        }

        // Saves the item before opening the menu, because the popup callbacks read selectedData
        // rather than taking the item as a parameter.
        @Override
        public void onRecommendViewClick(View view, RecommendData recommendData) {
            selectedData = recommendData;
            showMoreMenuAt(view);
        }
    };

    /**
     * Flips the praise flag and the count on the item at once and redraws, then sends a request.
     * Only when the server returns result 1 does the view model act further: praise after
     * praising, dismissRecommend after un-praising. A failed request leaves the local flip in
     * place.
     */
    public final void togglePraiseState(final RecommendData recommendData) {
        String resourceType = recommendData.getResourceType();
        // Only NOTE items take part, so other types never reach the ResNote cast below.
        if (!"NOTE".equals(resourceType)) return;
        final ResNote resNote = (ResNote) ResourceClassBridge.parseContentByCataid(recommendData.getResource());
        // Example: PRAISE_NO with a count of 4 becomes PRAISE_YES with 5. A flag that is neither
        // value changes nothing.
        if (recommendData.getIsPraise() == RecommendData.PRAISE_NO) {
            recommendData.setIsPraise(RecommendData.PRAISE_YES);
            recommendData.setPraiseCount(recommendData.getPraiseCount() + 1);
            refreshAdapter();
            viewModel.getPraiseCount(resNote).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                    if (response.isSuccess()) {
                        TData<PraiseResult> model = response.data;
                        if (model != null && model.getResult() == 1) {
                            viewModel.praise(recommendData);
                        }
                    }
                }
            });
        } else if (recommendData.getIsPraise() == RecommendData.PRAISE_YES) {
            recommendData.setIsPraise(RecommendData.PRAISE_NO);
            recommendData.setPraiseCount(recommendData.getPraiseCount() - 1);
            refreshAdapter();
            viewModel.getPraiseState(resNote).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                    if (response.isSuccess()) {
                        TData<PraiseResult> model = response.data;
                        if (model != null && model.getResult() == 1) {
                            viewModel.dismissRecommend(recommendData);
                        }
                    }
                }
            });
        }
    }

    /**
     * RecyclerView throws if the data is changed while it is computing layout. In that case the
     * full notify is posted to run after the current pass.
     */
    public final void refreshAdapter() {
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each web view row that is created gets these five JavaScript protocol handlers, all bound to
     * this fragment and that web view.
     */
    public RecommmendWebHolder.ProtocalListener protocalListener = new RecommmendWebHolder.ProtocalListener() {
        @Override
        public void addJsExecutors(WebView webView, List<JsExecutor> jsExecutors) {
            jsExecutors.add(new ResourceJsProtocol(getActivity(), RecommendFilterFragment.this, webView));
            jsExecutors.add(new OpenUrlJsProtocal(RecommendFilterFragment.this, webView));
            jsExecutors.add(new SubscriptionStatusJsProtocal(RecommendFilterFragment.this, webView));
            jsExecutors.add(new SubscribeResJsProtocal(getActivity(), RecommendFilterFragment.this, webView));
            jsExecutors.add(new OpenUserInfoJsProtocal(getActivity(), webView));
        }
    };

    /**
     * Null resources are skipped. The shared open helper is cleared in onDestroyView.
     */
    public final void openResourceItem(Resource resource) {
        if (resource != null) {
            ResourceOpenHelper.getInstance(getContext()).openResource(getActivity(), this, resource);
        }
    }

    /**
     * Single entry point for any channel or sort change. It drops the adapter's cached per-row
     * state, stores the new filter in the view model and reloads from the first page.
     */
    public void onChannelChanged(ChannelItem channelItem, ChannelSortType sortType) {
        if (adapter != null) {
            adapter.clearStateCache();
        }
        viewModel.setChannel(channelItem);
        viewModel.setSortType(sortType);
        loadData(false);
    }

    /**
     * Sends "not interested" feedback of the given type. The item is removed from the helper only
     * when the server status is true, and selectedData is cleared after any successful response.
     */
    public final void uninterestItem(final int uninterestedType, final RecommendData recommendData) {
        if (recommendData == null) return;
        viewModel.fetchResponseData(uninterestedType, recommendData).observe(this, new Observer<Resource2<ResponseData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData> response) {
                if (response.isSuccess()) {
                    ResponseData model = response.data;
                    if (model != null && model.isStatus()) {
                        viewModel.getHelper().removeRecommend(recommendData);
                        refreshAdapter();
                    }
                    selectedData = null;
                }
            }
        });
    }

    public final void showMoreMenuAt(final View anchor) {
        // The popup is created once, using the context of the first anchor, and is reused for
        // later taps.
        if (uninterestedPopup == null) {
            uninterestedPopup = new UninterestedPopup();
            uninterestedPopup.setup(anchor.getContext());
            uninterestedPopup.setUninterestedListener(popupListener);
        }
        uninterestedPopup.show(anchor);
    }

    /**
     * Both actions use selectedData. Report opens the report screen only for NOTE items and passes
     * the account ids plus the item id in an "args" bundle.
     */
    public UninterestedPopup.UninterestedListener popupListener = new UninterestedPopup.UninterestedListener() {
        @Override
        public void onReport() {
            if (selectedData == null) {
                return;
            }
            if ("NOTE".equals(selectedData.getResourceType())) {
                Intent intent = new Intent(getContext(), GroupReportActivity.class);
                Bundle b = new Bundle();
                b.putString("uid", AccountManager.getInstance().getAccount().getUid());
                b.putString("puid", AccountManager.getInstance().getAccount().getPuid());
                b.putString("type", "note");
                b.putString("sourceIdstr", selectedData.getResourceId());
                intent.putExtra("args", b);
                startActivity(intent);
            }
        }

        @Override
        public void onFeedback(int uninterestedType) {
            uninterestItem(uninterestedType, selectedData);
        }
    };

    /**
     * Any existing timer is stopped first, so repeated resumes never leave two timers running.
     */
    public final void startRefreshTimer() {
        stopRefreshTimer();
        refreshTimer = new Timer();
        refreshTask = new RefreshTask();
        // First run after 5 seconds, then every 5 seconds.
        refreshTimer.schedule(refreshTask, 5 * 1000, 5 * 1000);
    }

    /**
     * Runs on the timer's thread. It collects visible and viewed items from the adapter and lets
     * the view model return the ones to report.
     */
    public class RefreshTask extends TimerTask {

        private RefreshTask() {
        }

        @Override
        public void run() {
            if (adapter == null) {
                return;
            }

            final List<RecommendData> pinItems = adapter.getVisibleResources();
            final List<RecommendData> datas = adapter.getViewedResources();
            final List<RecommendData> list = viewModel.takeExposedItems(pinItems, datas);

            // If there are no new exposures, no request is posted.
            if (list.isEmpty()) {
                return;
            }

            // Logging observes LiveData, so it is moved to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logDotItems(list);
                }
            });
        }
    }

    /**
     * Used by onColumnHide. It opens the same resource a column click opens.
     */
    public final void openColumnItem(ColumnData columnData) {
        openResourceItem(columnData.getResource());
    }

    /**
     * Cancels both the timer and its task and resets them to null. It is safe to call repeatedly
     * and before any start.
     */
    public final void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Adds the column's source data to the picked folder. On status 1 it shows the server message
     * and marks the column as saved (1).
     */
    public final void saveColumnTo(final ColumnData columnData, DalneTiaFile1 parent) {
        ResourceActions.addResourceFromJsonToFolder(activity, columnData.getSourceData(), parent, new ResourceActions.SourceResultCallback() {
            @Override
            public void onResult(String url, Result entity) {
                if (isAdded() && entity.getStatus() == 1) {
                    CxToast.makeText(activity, entity.getMessage()).show();
                    columnData.setStatus(1);
                    refreshAdapter();
                }
            }

            @Override
            public void onLoading(String url, String data) {
            }
        });
    }

    public final void observeViewModel() {
        // Bound to the view lifecycle, so the observer detaches when the view is destroyed and is
        // added again if the view is recreated.
        viewModel.getResponseLiveData().observe(getViewLifecycleOwner(), recommendObserver);
    }

    /**
     * Asks for confirmation, deletes the saved source, and on status 1 marks the column as not
     * saved (0).
     */
    public final void unsubscribeColumn(final ColumnData columnData) {
        ResourceActions.confirmDeleteResource(activity, columnData.getSourceData(), new ResourceActions.SourceResultCallback() {
            @Override
            public void onResult(String url, Result entity) {
                if (isAdded() && entity != null && entity.getStatus() == 1) {
                    CxToast.makeText(activity, entity.getMessage()).show();
                    columnData.setStatus(0);
                    refreshAdapter();
                }
            }

            @Override
            public void onLoading(String url, String data) {
            }
        });
    }

    /**
     * Position 0 is the header filter. Once it scrolls out of view, the collapsed bar is shown and
     * the expanded overlay is hidden. At the top the whole overlay is hidden again.
     */
    public final void updateHeaderViews() {
        int fistPosition = layoutManager.findFirstVisibleItemPosition();

        if (fistPosition > 0) {
            scrollLayout.setVisibility(View.VISIBLE);
            packUpLayout.setVisibility(View.VISIBLE);
            expandFilterView.setVisibility(View.GONE);
        } else {
            scrollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The footer is hidden on the last page. Otherwise it is shown only when the list has more
     * rows than are visible, so a short list that fits the screen never shows it.
     */
    public final void updateLoadMoreFooter() {
        if (loadMoreFooter == null) {
            return;
        }
        if (viewModel.isLastPage()) {
            loadMoreFooter.hideFootView();
        } else {
            if (recyclerView.getAdapter() == null) return;
            // Subtracts one for the footer row from the adapter's count.
            int itemCount = recyclerView.getAdapter().getItemCount() - 1;
            // Example: first visible 3 and last visible 9 give 6. With 21 adapter rows, itemCount
            // is 20, 20 > 6, and the footer shows.
            int visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();

            // -1 means no rows are laid out yet, and then the footer stays hidden.
            if (itemCount > visibleItemCount && layoutManager.findLastVisibleItemPosition() != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    public final void updateToTopButtonVisibility() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(firstPosition);
        if (itemView != null) {
            // Estimates scroll distance by assuming every row has the height of the first visible
            // one. Example: position 10, height 300 and top -50 give 3050.
            int currentScrolled = firstPosition * itemView.getHeight() - itemView.getTop();
            // Between 0 and the threshold the button keeps its current state. It hides only at
            // exactly 0 or when no row view is found.
            if (currentScrolled >= toTopThreshold) {
                floatButton.show();
            } else if (currentScrolled == 0) {
                floatButton.hide();
            }
        } else {
            floatButton.hide();
        }
    }

    /**
     * Sends the exposed items to the read-status request and logs the response at debug level if
     * it succeeds.
     */
    public final void logDotItems(List<RecommendData> items) {
        viewModel.fetchReadStatus(items).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    LogFacade.createWriter().debug("dot", response.data);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rapid repeat taps are ignored.
        if (CommonUtils.isFastClick()) return;
        // The helper's item at this position may be a recommendation or another row type. Only
        // recommendations with data type RESOURCE respond to a click.
        Object object = viewModel.getHelper().getItem(position);
        if (object instanceof RecommendData) {
            final RecommendData recommendData = (RecommendData) object;
            if ("RESOURCE".equals(recommendData.getDataType())) {
                openResourceItem(recommendData.getResource());

                // Marks the item in the helper and redraws only that row, then reports the click.
                viewModel.getHelper().addUninterested(recommendData);
                adapter.notifyItemChanged(position);

                // 上报浏览点
                logDotClick(recommendData);
            }
        }
    }

    /**
     * Called by both the list and the footer. It appends the next page.
     */
    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * Smooth scrolling animates. The filter callbacks and the button both pass false and jump
     * directly.
     */
    public void scrollToTop(boolean needScroll) {
        if (needScroll) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Opens friend validation for the result. isAdd is inverted before it is passed on.
     */
    public final void changeFriendStatus(String puid, boolean isAdd) {
        ValidateFriendActivity.startByPuid(getActivity(),
                REQUEST_VALIDATE_FRIEND, puid, !isAdd);
    }

    /**
     * Redraws the list after a successful friend validation, so rows can reflect the new friend
     * status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新
                refreshAdapter();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_to_top) {
            scrollToTop(false);
        } else if (vId == R.id.tv_current_channel) {
            scrollLayout.setVisibility(View.VISIBLE);
            expandFilterView.setVisibility(View.VISIBLE);
            packUpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Trace handle used by the tracing hooks.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The view model must exist before onCreateView builds the adapter from its helper.
        initViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment", container);
        View view = inflater.inflate(R.layout.layout_fragment_channels_filter, container, false);
        // Order matters: views first, then the observer, then the listeners that use those views.
        initView(view);
        observeViewModel();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer if it is still running and clears the shared resource open helper.
        stopRefreshTimer();
        ResourceOpenHelper.getInstance(getContext()).clearInstance();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Exposure reporting runs only while the fragment is resumed.
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
        super.onResume();
        // Restarts the exposure timer every time the fragment resumes.
        startRefreshTimer();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are applied after the views exist. Then the header's current selection
        // triggers the first page load.
        readArguments();
        if (channelFilterView != null) {
            onChannelChanged(channelFilterView.getSelectedChannel(), channelFilterView.getSortType());
        }
    }

    /**
     * Passes the visibility hint to the tracing hooks before the usual handling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
