/*
 * Shows one channel's home-page recommendation feed. RecommendViewModel loads pages,
 * recommendObserver pushes each page into the view model's helper (which backs
 * MainPageListAdapter), and refreshAdapter redraws the list. Clicks on columns and recommendations
 * go through the listener fields to launchers and helpers; each callback updates the item's status
 * on the spot and then redraws. While the page is visible, a five-second timer collects exposed
 * items and hands them to the main thread for reporting, and scrolling past twice the screen
 * height posts a to-top event on EventBus. The lifecycle order matters: onCreate creates the view
 * model, onViewCreated builds views, observers and listeners, and lazyLoad starts the first load.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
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
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendViewModel;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.jsprotocal.JsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cloudlog.HomeTrackEvents;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import event.ToTopFlag;
import home.callback.MainPageColumnListener;
import home.callback.RecommendListener;
import home.callback.RefreshListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * The fragment is its own load-more, item-click and to-top click listener, so bindListeners and
 * initView register this same instance with the list, the footer and the button.
 */
@NBSInstrumented
public class MainPageRecommendFragment extends MainPageBaseFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, View.OnClickListener {
    /**
     * Request codes for screens started for a result; onActivityResult matches them and redraws
     * the list when the screen returns RESULT_OK.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 0xff04;
    public static final int REQUEST_CONTACT_PICK = 0xff05;

    public NBSTraceUnit traceUnit;
    /**
     * Set in onAttach and used as the context for toasts, pickers and group helpers; it is null
     * before the fragment is attached.
     */
    public Activity activity;
    public HomePageFloatButton toTopButton;
    public RelativeLayout container;
    /**
     * Created lazily on the first showMoreMenu call and reused for every later item.
     */
    public UninterestedPopup moreMenu;

    /**
     * The poll task runs on the Timer's thread, so this main-looper handler carries its reporting
     * work back to the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public HomePageSwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public LinearLayoutManager layoutManager;
    public MainPageListAdapter adapter;
    public RecommendViewModel viewModel;

    /**
     * Polling state: both fields are set together in startPolling and cleared together in
     * cancelTimers, so both are null whenever polling is off.
     */
    public Timer refreshTimer;
    public RecommendPollTask pollTask;
    /**
     * Is 1 after a to-top event with true has been posted and 0 after one with false; this stops
     * every scroll callback from posting the same event again.
     */
    public int scrollTopState;
    /**
     * Set in initViewModel to twice the screen height in pixels; for example, a 1920-pixel-high
     * screen gives 3840.
     */
    public int scrollThreshold;
    /**
     * Holds the item whose more-menu is open, because the popup callbacks do not receive the item;
     * a successful feedback response clears it.
     */
    public RecommendData selectedData;

    public RefreshListener refreshFinishListener;
    /**
     * A null response or null data means the request produced nothing: the loading indicator and
     * load-more are stopped, the footer is updated, and the page is marked as not loaded only when
     * the helper holds no items at all.
     */
    public Observer<RecommendResponse> recommendObserver = new Observer<RecommendResponse>() {
        @Override
        public void onChanged(@Nullable RecommendResponse recommendData) {
            if (recommendData == null || recommendData.getData() == null) {
                // The host's loading callback covers only first-page and refresh requests; a
                // load-more request is reported through recyclerView.finishLoad alone.
                if (!viewModel.isLoadingMore() && refreshFinishListener != null) {
                    refreshFinishListener.onLoadingChanged(false);
                }
                recyclerView.finishLoad();
                updateLoadMoreFooter();
                if (viewModel.getHelper().getItemCount() <= 0) {
                    setDataLoaded(false);
                }
                return;
            }
            // Results are cached only for the default channel, that is, when there is no channel
            // or its id is 0.
            boolean saveCache = viewModel.getChannel() == null || viewModel.getChannel().getId() == 0L;
            // The load-more flag tells the helper whether to append this page or replace the
            // current list.
            viewModel.getHelper().setRecommendData(recommendData.getData(), viewModel.isLoadingMore(), saveCache);
            if (!viewModel.isLoadingMore() && refreshFinishListener != null) {
                refreshFinishListener.onLoadingChanged(true);
            }
            // The second argument keeps auto load-more enabled only while the view model reports
            // further pages.
            recyclerView.onDataLoaded(false, !viewModel.isLastPage());
            refreshAdapter();
        }
    };
    /**
     * Each scroll event recomputes footer visibility and the to-top state from the current layout
     * positions.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            updateLoadMoreFooter();
            postScrollTopEvent();
        }
    };
    public MainPageColumnListener columnListener = new MainPageColumnListener() {
        @Override
        public void onColumnClick(ColumnData data) {
            // Repeated taps within the fast-click window are dropped, so a resource is not opened
            // twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = data.getResource();

            launchResource(resource);
        }

        @Override
        public void onColumnMoreClick(ColumnData columnData) {
            // Only columns that carry source data can be saved. Status 1 means the column is
            // already saved, so the tap asks to remove it; otherwise the user picks a folder
            // first. The status flips only when the action's callback reports success.
            if (CommonUtils2.isNotBlank(columnData.getSourceData())) {
                if (columnData.getStatus() == 1) {
                    removeFromDalneTia(columnData);
                } else {
                    DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
                        @Override
                        public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                            saveToDalneTia(columnData, chooseFolder);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        }

        @Override
        public void onRecommendClick(RecommendData data) {
            // Opens the recommendation's more link in the web app with an empty title.
            WebAppLauncher.launchWithTitle(MainPageRecommendFragment.this, "", data.getMoreLink());
        }

        @Override
        public void onColumnShow(ColumnData columnData) {
            // Showing a column runs the group-join flow for its resource.
            joinGroup(columnData);
        }

        @Override
        public void onColumnHide(ColumnData columnData) {
            // Hiding a column opens the column's resource through launchResource.
            openResourceOfColumn(columnData);
        }
    };
    public RecommendListener recommendListener = new RecommendListener() {
        @Override
        public void onRecommendItemClick(RecommendData data) {
            // Chooses the link to open. Scholar style 1 uses the other party's avatar URL, or an
            // empty string when there is none. A CHAPTER item uses the subject link from its web
            // content's source config. Everything else keeps the source URL. For example, a
            // CHAPTER item whose contents are not ResWeb keeps its source URL.
            String link = data.getSourceUrl();
            if (data.getScholarStyle() == 1) {
                link = data.getOther() == null ? "" : data.getOther().getAvatarUrl();
            } else if (TextUtils.equals("CHAPTER", data.getResourceType())) {
                Resource resource = data.getResource();
                if (resource != null) {
                    Object ct = resource.getContents();
                    if (ct instanceof ResWeb) {
                        SourceConfig sourceConfig = ((ResWeb) ct).getSourceConfig();
                        if (sourceConfig != null) {
                            link = sourceConfig.getSubjectLink();
                        }
                    }
                }
            }
            // A blank link from any branch opens nothing.
            if (CommonUtils2.isBlank(link)) {
                return;
            }
            WebAppLauncher.launchWithTitle(MainPageRecommendFragment.this, "", link);
        }

        @Override
        public void onRecommendMoreClick(RecommendData data) {
            // Forwarding and note opening are handled by RecommendJumper with the fragment's
            // context.
            RecommendJumper.forwardResource(getContext(), data);
        }

        @Override
        public void onRecommendShow(RecommendData data) {
            // Showing a recommendation runs togglePraise, which ignores every item whose type is
            // not NOTE.
            togglePraise(data);
        }

        @Override
        public void onRecommendLinkClick(String url) {
            // Opened for a result so that a RESULT_OK with data from the person screen triggers a
            // redraw in onActivityResult.
            PersonActivityLauncher.startPersonActivityForResult(
                    MainPageRecommendFragment.this, url, REQUEST_CONTACT_PICK);
        }

        @Override
        public void onRecommendLongClick(RecommendData data) {
            RecommendJumper.openNote(getContext(), data);
        }

        @Override
        public void onRecommendChildClick(RecommendData data, int status) {
            // Status 0 is tracked as a follow and becomes submit=true; validateFriendRequest
            // passes the inverse of submit to the validation screen.
            if (status == 0) {
                HomeTrackEvents.trackReadingFollow();
            }
            validateFriendRequest("" + data.getCreatorPuid(), status == 0);
        }

        @Override
        public void onRecommendViewClick(View view, RecommendData data) {
            // The item is stored before the popup opens, because the popup listener reads it later
            // from this field.
            MainPageRecommendFragment.this.selectedData = data;
            showMoreMenu(view);
        }
    };
    public UninterestedPopup.UninterestedListener moreMenuListener = new UninterestedPopup.UninterestedListener() {
        @Override
        public void onReport() {
            // The report path needs an item; without a selection the tap does nothing.
            if (selectedData == null) {
                return;
            }
            // Only NOTE items can be reported. The report screen reads the account ids, the type
            // and the source id from the bundle stored under "args".
            if ("NOTE".equals(selectedData.getResourceType())) {
                Intent intent = new Intent(getContext(), GroupReportActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
                bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
                bundle.putString("type", "note");
                bundle.putString("sourceIdstr", selectedData.getResourceId());
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        }

        @Override
        public void onFeedback(int type) {
            // A null selection is tolerated because reportUninterested returns at once on null
            // data.
            reportUninterested(type, selectedData);
        }
    };
    public RecommmendWebHolder.ProtocalListener jsExecutorListener = new RecommmendWebHolder.ProtocalListener() {
        @Override
        public void addJsExecutors(WebView webView, List<JsExecutor> jsExecutors) {
            // Every recommendation web view gets these five protocol executors, each bound to that
            // web view and, where needed, to this fragment or its activity.
            jsExecutors.add(new ResourceJsProtocol(getActivity(), MainPageRecommendFragment.this, webView));
            jsExecutors.add(new OpenUrlJsProtocal(MainPageRecommendFragment.this, webView));
            jsExecutors.add(new SubscriptionStatusJsProtocal(MainPageRecommendFragment.this, webView));
            jsExecutors.add(new SubscribeResJsProtocal(getActivity(), MainPageRecommendFragment.this, webView));
            jsExecutors.add(new OpenUserInfoJsProtocal(getActivity(), webView));
        }
    };

    /**
     * 创建携带频道信息的推荐页
     */
    public static MainPageRecommendFragment newInstance(ChannelItem channel) {
        // The channel is stored in the arguments under "channelInfo", where loadChannelData reads
        // it back; fragment arguments survive when the fragment is recreated.
        MainPageRecommendFragment pageFragment = new MainPageRecommendFragment();
        Bundle args = new Bundle();
        args.putParcelable("channelInfo", channel);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    public final void logClickDot(RecommendData data) {
        // The observer is tied to the fragment's lifecycle, and the returned text is logged only
        // on success.
        viewModel.fetchStat(data).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                if (response.isSuccess()) {
                    LogFacade.createWriter().log("click dot" + response.data);
                }
            }
        });
    }

    /**
     * 初始化ViewModel，并以两倍屏幕高度作为发送回到顶部事件的滚动阈值
     */
    public final void initViewModel() {
        // Scoping the view model to this fragment keeps the loaded pages, paging state and helper
        // across recreation of the view.
        viewModel = new ViewModelProvider(this).get(RecommendViewModel.class);
        scrollThreshold = ScreenUtil.getScreenSize(requireActivity()).getHeight() * 2;
    }

    /**
     * Runs from onViewCreated and onPageSelected and needs the adapter created by initView. A
     * missing argument keeps the previously set channel.
     */
    public final void loadChannelData() {
        Bundle args = getArguments();
        if (args != null) {
            ChannelItem channel = args.getParcelable("channelInfo");
            viewModel.setChannel(channel);
        }

        // The adapter's per-item state cache is cleared whenever the channel is read again.
        adapter.clearStateCache();
    }

    public final void bindListeners() {
        toTopButton.setOnClickListener(this);
        recyclerView.setLoadMoreListener(this);
        // The list and the footer both report load-more to this fragment, so onLoadMore may be
        // reached from either one.
        loadMoreFooter.setLoadMoreListener(this);
        adapter.setColumnListener(columnListener);
        adapter.setResourceListener(recommendListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public final void joinGroup(final ColumnData columnData) {
        // A column without a resource is ignored. Otherwise its contents are cast to Group, so a
        // column that reaches this path must carry group contents.
        Resource resource = columnData.getResource();
        if (resource == null) {
            return;
        }
        Group group = (Group) resource.getContents();
        GroupJoinHelper groupJoinHelper = GroupJoinHelper.newInstance(activity, group, getLoaderManager(), 1);
        GroupCallbackAdapter callbackAdapter = new GroupCallbackAdapter() {
            @Override
            public void showFailure(String msg) {
                // Every callback checks isAdded first, because a result can arrive after the
                // fragment has been detached, when the activity and adapter should no longer be
                // touched.
                if (!isAdded()) {
                    return;
                }
                if (!CommonUtils2.isEmpty(msg)) {
                    CxToast.makeText(activity, msg).show();
                }
                // The already-joined failure message is treated as success: a column still at
                // status 0 is switched to joined and redrawn.
                if ("已加入过该小组".equals(msg) && columnData.getStatus() == 0) {
                    columnData.setStatus(1);
                    refreshAdapter();
                }
            }

            @Override
            public void showSuccess() {
                if (!isAdded()) {
                    return;
                }
                // A successful join marks the column joined, shows a welcome toast built from the
                // column title, and reloads the group list from the server.
                columnData.setStatus(1);
                CxToast.makeText(activity, "欢迎加入" + columnData.getInfo().getTitle() + "小组，快去留下你的足迹吧").show();
                refreshAdapter();

                GroupManager.getInstance(activity).loadGroupsFromServer(activity, GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void showActionError(String error) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(error)) {
                    // A blank error falls back to a default "request failed" text, so the user
                    // always sees a toast.
                    error = "请求发送失败";
                }
                CxToast.makeText(activity, error).show();
            }

            @Override
            public void showGroupAction(Group g, String msg) {
                if (!isAdded()) {
                    return;
                }
                if (CommonUtils2.isBlank(msg)) {
                    // A blank message for an application that was sent falls back to a default
                    // confirmation text.
                    msg = "您的申请已发送成功";
                }
                CxToast.makeText(activity, msg).show();
            }
        };
        groupJoinHelper.setJoinGroupListener(callbackAdapter);
        // The same adapter object serves as the join listener and as the action callback, so all
        // outcomes reach the handlers above.
        groupJoinHelper.joinGroup(container, callbackAdapter);
    }

    public final void observeRecommendUpdates() {
        // Shows cached recommendations before the network page arrives. The flags false, false
        // replace the list and skip saving the cache, so the cached data is not written back.
        viewModel.loadCachedLiveData().observe(this, new Observer<RecommendResponse>() {
            @Override
            public void onChanged(@Nullable RecommendResponse recommendResponse) {
                if (recommendResponse.getData() != null) {
                    viewModel.getHelper().setRecommendData(recommendResponse.getData(), false, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void loadRecommends(boolean loadMore, boolean refresh) {
        // loadMore asks for the next page to be appended, and refresh is passed on for
        // pull-to-refresh requests.
        viewModel.loadPage(loadMore, refresh);
    }

    /**
     * Only NOTE items can be praised. The flag and count change at once and the list is redrawn
     * before the request returns; for example, an unpraised item with 12 praises shows 13 straight
     * away. The server request is chosen by the state before the tap.
     */
    public final void togglePraise(final RecommendData data) {
        if (!"NOTE".equals(data.getResourceType())) {
            return;
        }
        final ResNote res = (ResNote) ResourceClassBridge.parseContentByCataid(data.getResource());
        if (data.getIsPraise() == RecommendData.PRAISE_NO) {
            data.setIsPraise(RecommendData.PRAISE_YES);
            data.setPraiseCount(data.getPraiseCount() + 1);
            refreshAdapter();
            viewModel.getPraiseCount(res).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                    if (response.isSuccess()) {
                        TData<PraiseResult> praiseData = response.data;
                        // A result of 1 in a successful response confirms the change, which is
                        // then passed to the view model.
                        if (praiseData != null && praiseData.getResult() == 1) {
                            viewModel.praise(data);
                        }
                    }
                }
            });
        } else if (data.getIsPraise() == RecommendData.PRAISE_YES) {
            data.setIsPraise(RecommendData.PRAISE_NO);
            data.setPraiseCount(data.getPraiseCount() - 1);
            refreshAdapter();
            viewModel.getPraiseState(res).observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                    if (response.isSuccess()) {
                        TData<PraiseResult> praiseData = response.data;
                        if (praiseData != null && praiseData.getResult() == 1) {
                            viewModel.dismissRecommend(data);
                        }
                    }
                }
            });
        }
    }

    public final void refreshAdapter() {
        // RecyclerView throws if notifyDataSetChanged is called while it computes a layout, so in
        // that case the notify is posted to run after the current pass.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    adapter.notifyDataSetChanged();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Polling follows the host: it stops when the host pauses and restarts on resume only while
     * this page is the one the user sees.
     */
    public void onHostPaused(Activity host) {
        cancelTimers();
    }

    public void onHostResumed(Activity host) {
        if (getUserVisibleHint()) {
            startPolling();
        }
    }

    public void onPageSelected() {
        if (!isAdded()) {
            return;
        }
        // Selecting the page jumps to the top without animation, reloads the channel from the
        // arguments, and lets the base class decide whether the first load still has to run.
        scrollToTop(false);
        loadChannelData();
        tryLazyLoad();
    }

    public void onPageRefreshed() {
        if (!isAdded()) {
            return;
        }
        // Clears every item, redraws the empty list, and marks the page as not loaded, so the next
        // lazy load fetches it again.
        viewModel.getHelper().clearAll();
        refreshAdapter();
        setDataLoaded(false);
    }

    public final void launchResource(Resource resource) {
        if (resource != null) {
            // Resources with this catalog id log a reading-note tracking event before they are
            // opened.
            if ("100000021".equals(resource.getCataid())) {
                HomeTrackEvents.trackReadingNote();
            }
            ResourceOpenHelper.getInstance(getContext()).openResource(getActivity(), this, resource);
        }
    }

    public final void reportUninterested(int reason, RecommendData data) {
        // Nothing is sent without an item. The item is removed only when the response succeeds and
        // reports a true status; a failed response keeps selectedData set.
        if (data == null)
            return;
        viewModel.fetchResponseData(reason, data).observe(this, new Observer<Resource2<ResponseData>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData> response) {
                if (!response.isSuccess()) {
                    return;
                }
                ResponseData responseData = response.data;
                if (responseData != null && responseData.isStatus()) {
                    viewModel.getHelper().removeRecommend(data);
                    refreshAdapter();
                }
                selectedData = null;
            }
        });
    }

    public void scrollToTop(boolean smooth) {
        // Besides scrolling, this tells the host's refresh listener that a refresh was requested.
        animateScrollToTop(smooth);
        if (refreshFinishListener != null) {
            refreshFinishListener.onRefresh();
        }
    }

    public final void validateFriendRequest(String puid, boolean submit) {
        // The validation screen gets an empty third argument and the inverse of submit, and
        // returns under REQUEST_VALIDATE_FRIEND.
        ValidateFriendActivity.startFromFragment(this, REQUEST_VALIDATE_FRIEND, "", puid, !submit);
    }

    public void setRefreshFinishListener(RefreshListener refreshFinishListener) {
        this.refreshFinishListener = refreshFinishListener;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The position is resolved through the helper, so only RecommendData items of the RESOURCE
        // type react. Such an item is opened, marked in the helper, its own row redrawn, and the
        // click logged.
        Object element = viewModel.getHelper().getItem(position);
        if (element instanceof RecommendData) {
            RecommendData data = (RecommendData) element;
            if ("RESOURCE".equals(data.getDataType())) {
                launchResource(data.getResource());
                viewModel.getHelper().addUninterested(data);
                adapter.notifyItemChanged(position);
                logClickDot(data);
            }
        }
    }

    public final void showMoreMenu(View clickView) {
        // The popup is built once with the listener field; later calls only move it to the tapped
        // view.
        if (moreMenu == null) {
            moreMenu = new UninterestedPopup();
            moreMenu.setup(clickView.getContext());
            moreMenu.setUninterestedListener(moreMenuListener);
        }
        moreMenu.show(clickView);
    }

    @Override
    public void onLoadMore() {
        // The first argument true appends the next page rather than replacing the list.
        loadRecommends(true, false);
    }

    public final void startPolling() {
        // Any earlier timer is cancelled first, so at most one poll task runs. The first run comes
        // after 5000 ms and then every 5000 ms on the Timer's own thread.
        cancelTimers();

        refreshTimer = new Timer();
        pollTask = new RecommendPollTask();
        refreshTimer.schedule(pollTask, 5000L, 5000L);
    }

    public final void openResourceOfColumn(ColumnData data) {
        launchResource(data.getResource());
    }

    public final void cancelTimers() {
        // Can be called repeatedly; a cancelled Timer runs no more tasks, and both fields are
        // reset so startPolling can create fresh ones.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public final void saveToDalneTia(ColumnData columnData, DalneTiaFile1 targetFolder) {
        // A result with status 1 shows the server message and marks the column saved; progress
        // messages are ignored.
        ResourceActions.SourceResultCallback callback = new ResourceActions.SourceResultCallback() {
            @Override
            public void onResult(String source, Result result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null && result.getStatus() == 1) {
                    CxToast.makeText(activity, result.getMessage()).show();

                    columnData.setStatus(1);
                    refreshAdapter();
                }
            }

            @Override
            public void onLoading(String source, String message) {

            }
        };
        ResourceActions.addResourceFromJsonToFolder(activity, columnData.getSourceData(), targetFolder, callback);
    }

    public final void observeRecommendResponse() {
        // Using the view's lifecycle owner removes the observer when the view is destroyed, so a
        // recreated view registers only one observer.
        viewModel.getResponseLiveData().observe(getViewLifecycleOwner(), recommendObserver);
    }

    @Override
    public void lazyLoad() {
        // Cached data is shown first, the page counter is reset, and then the first network page
        // is requested without the refresh flag.
        observeRecommendUpdates();
        viewModel.restoreLoadPage();
        // 加载推荐栏目数据
        loadRecommends(false, false);
    }

    public void animateScrollToTop(boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public final void removeFromDalneTia(ColumnData columnData) {
        // The user confirms the deletion first. A result with status 1 resets the column to
        // unsaved and redraws it.
        ResourceActions.SourceResultCallback callback = new ResourceActions.SourceResultCallback() {
            @Override
            public void onResult(String source, Result result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null && result.getStatus() == 1) {
                    CxToast.makeText(activity, result.getMessage()).show();
                    columnData.setStatus(0);
                    refreshAdapter();
                }
            }

            @Override
            public void onLoading(String source, String message) {

            }
        };
        ResourceActions.confirmDeleteResource(activity, columnData.getSourceData(), callback);
    }

    public final void updateLoadMoreFooter() {
        if (loadMoreFooter == null) {
            return;
        }
        // On the last page the footer is always hidden.
        if (viewModel.isLastPage()) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            // The footer shows only when the item count minus one is larger than the visible span.
            // For example, 20 items with rows 3 to 8 visible gives 19 against 5, so the footer
            // shows; a list that fits on one screen hides it. A last position of -1 means nothing
            // is laid out.
            int itemCount = recyclerView.getAdapter().getItemCount() - 1;
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            int total = lastIndex - layoutManager.findFirstVisibleItemPosition();
            if (itemCount > total && lastIndex != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    public final void initView(View view) {
        toTopButton = view.findViewById(R.id.iv_to_top);
        container = view.findViewById(R.id.rl_container);
        recyclerView = view.findViewById(R.id.rv_home_page);
        View headView = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp coloured strip is added as a header above the first item.
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 8f);

        headView.setBackgroundColor(Color.parseColor("#f5f6f8"));
        headView.setLayoutParams(layoutParams);
        recyclerView.addHeaderView(headView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        // The footer acts as both list footer and load-more view, and starts hidden until
        // updateLoadMoreFooter decides otherwise.
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();
        recyclerView.setOnItemClickListener(this);
        if (recyclerView.getItemAnimator() != null) {
            // Change, add and remove animations are set to zero, so the frequent full and
            // single-row notifies redraw at once.
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setAddDuration(0);
        }
        // The adapter reads from the view model's helper, so initViewModel in onCreate must have
        // run before this line.
        adapter = new MainPageListAdapter(getContext(), viewModel.getHelper());
        adapter.setJsProtocolListener(jsExecutorListener);
        recyclerView.setAdapter(adapter);
    }

    public final void postScrollTopEvent() {
        // The scroll distance is estimated as the first visible position times that row's height,
        // minus its top. For example, position 10 with 400-pixel rows and a top of -100 gives
        // 4100, which reaches a 3840 threshold and posts true once.
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableView = layoutManager.findViewByPosition(position);
        if (firstVisiableView != null) {
            int currentItemHeight = firstVisiableView.getHeight();
            int heightScrolled = position * currentItemHeight - firstVisiableView.getTop();
            if (heightScrolled >= scrollThreshold) {
                if (scrollTopState == 0) {
                    scrollTopState = 1;
                    EventBus.getDefault().post(new ToTopFlag(true));
                }
            } else if (heightScrolled == 0) {
                if (scrollTopState == 1) {
                    scrollTopState = 0;
                    EventBus.getDefault().post(new ToTopFlag(false));
                }
            }
        } else if (scrollTopState == 1) {
            scrollTopState = 0;
            EventBus.getDefault().post(new ToTopFlag(false));
        }
    }

    public final void logDotsForList(List<RecommendData> list) {
        // observeForever is not tied to a lifecycle and must be called on the main thread, which
        // is why the poll task posts here through mainHandler.
        viewModel.fetchReadStatus(list)
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (!response.isSuccess()) {
                            return;
                        }
                        LogFacade.createWriter().d("dot", response.data);
                    }
                });

    }

    /**
     * 定时取出待上报的推荐条目，并在主线程上报打点
     */
    public class RecommendPollTask extends TimerTask {

        /**
         * Instances are created only by startPolling.
         */
        private RecommendPollTask() {
        }

        @Override
        public void run() {
            // The adapter is checked because setUserVisibleHint can start polling before initView
            // has created it.
            if (adapter == null)
                return;
            List<RecommendData> dataList = adapter.getVisibleResources();
            List<RecommendData> noticeList = adapter.getViewedResources();
            // The view model picks the items to report from the visible and viewed lists; an empty
            // result skips the main-thread post.
            final List<RecommendData> list = viewModel.takeExposedItems(dataList, noticeList);
            if (list.isEmpty())
                return;
            mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    logDotsForList(list);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes redraw only on RESULT_OK, and the contact pick also needs result
        // data; all other results go to the base class.
        if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            refreshAdapter();
        } else if (requestCode == REQUEST_CONTACT_PICK && resultCode == Activity.RESULT_OK && data != null) {
            refreshAdapter();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit tracing hooks are paired on every path, including the early return
        // for a fast click.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            // Only the to-top button is handled; it jumps without animation and also notifies the
            // refresh listener.
            case R.id.iv_to_top:
                scrollToTop(false);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The view model is created here, before onViewCreated, because initView and the observers
        // use it.
        initViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment", container);
        // The view is inflated without attaching, because the fragment manager adds it to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_main_page_recommend, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timers stop together with the view because the poll task reads the adapter. The shared
        // resource opener instance is also cleared here.
        cancelTimers();
        ResourceOpenHelper.getInstance(getContext()).clearInstance();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Pull-to-refresh clears the adapter's state cache, resets paging, and asks for the first page
     * with the refresh flag set.
     */
    public void onRefresh() {
        if (!isAdded()) {
            return;
        }
        if (adapter != null) {
            adapter.clearStateCache();
        }
        viewModel.restoreLoadPage();
        loadRecommends(false, true);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order is required: initView creates the adapter, which observeRecommendResponse,
        // bindListeners and loadChannelData all use.
        initView(view);
        observeRecommendResponse();
        bindListeners();
        loadChannelData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
        // Polling follows visibility: it starts when the page becomes visible to the user and
        // stops when it is hidden.
        if (isVisibleToUser) {
            startPolling();
        } else {
            cancelTimers();
        }
    }
}
