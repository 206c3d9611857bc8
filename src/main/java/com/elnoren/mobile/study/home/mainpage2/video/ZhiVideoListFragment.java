/*
 * Shows a paged list of video items, either for a label on the main page or for one user's
 * profile, chosen by the params that onCreate reads from the fragment arguments. onCreateView
 * builds the list and its footer, then registers this fragment as load-more, scroll, adapter and
 * video-data listener. lazyLoad, reload and onLoadMore all go through loadData, and
 * handleListResult turns each LiveData result into adapter items or footer state. Tapping a row
 * opens a web link for banners or the video detail screen for other items, and the more button
 * opens a three-option sheet. Playback takes data from the shared MainZhiVideoDataManager and
 * hands it to the row's view holder; when no data is ready it asks the manager to load it and
 * binds again once dataCallback reports the uuid held in lastUuid.
 */
package com.elnoren.mobile.study.home.mainpage2.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import home.callback.RefreshListener;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.view.HomePageSwipeRecyclerView;
import com.elnoren.mobile.study.home.mainpage2.video.adapter.ZhiVideoListAdapter;
import com.elnoren.mobile.study.home.mainpage2.video.adapter.viewholder.ZhiVideoViewHolder;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.MainZhiVideoDataManager;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.ZhiVideoListViewModel;
import com.elnoren.mobile.study.home.mainpage2.videodetail.ZhiVideoDetailActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4Main;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4PersonInfo;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;

import app.dialog.BottomOptionDialog;

import java.util.ArrayList;
import java.util.List;

import web.launcher.WebBridgeManager;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * 主页视频列表页
 */
@NBSInstrumented
public class ZhiVideoListFragment extends MainPageBaseFragment implements SwipeRecyclerView.LoadMoreListener, OnItemClickListener, ZhiVideoListAdapter.OnVideoItemCallback {
    /**
     * Host activity, set in onAttach; dialogs, screen launches and the adapter all use it as their
     * context, so these calls expect the fragment to be attached.
     */
    public Activity activity;
    public HomePageSwipeRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LoadMoreFooter loadMoreFooter;

    public ZhiVideoListViewModel viewModel;
    public ZhiVideoListAdapter adapter;
    public RefreshListener subFragmentListener;

    /**
     * Uuid of the video last bound by preloadVisibleVideos; dataCallback rebinds only when an
     * update matches it, and onDestroyView resets it to null.
     */
    public String lastUuid;
    /**
     * Never null after onCreate, because a missing argument is replaced with
     * ZhiVideoListParams.createInvalid(); loadData and openVideoDetail act only on the main and
     * person-info cases.
     */
    public ZhiVideoListParams params;
    public NBSTraceUnit traceUnit;

    /**
     * Stores params under the "zhi_params" key that onCreate reads back; the arguments Bundle
     * carries them across fragment recreation.
     */
    public static ZhiVideoListFragment newInstance(ZhiVideoListParams params) {
        ZhiVideoListFragment fragment = new ZhiVideoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("zhi_params", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles one emission of a list LiveData: a result code of 1 counts as success and anything
     * else, including a null result, as failure.
     */
    private void handleListResult(boolean isLoadMore, Result result) {
        // Only first-page loads report their outcome to the sub-fragment listener; load-more
        // results never change its loading state.
        if (!isLoadMore && null != subFragmentListener) {
            subFragmentListener.onLoadingChanged(null != result && result.getResult() == 1);
        }
        if (null != result && result.getResult() == 1) {
            // With isLoadMore the items are passed as a next page, otherwise as a fresh list; the
            // viewModel's isFirstPage then goes to onDataLoaded.
            adapter.updateData((List<VideoItem>) result.getData(), isLoadMore);
            recyclerView.onDataLoaded(false, !viewModel.isFirstPage());
            recyclerView.stopScroll();
            if (!isLoadMore) {
                // Removing the listener before adding it keeps repeated refreshes from registering
                // it twice.
                recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
                recyclerView.addOnLayoutChangeListener(layoutChangeListener);
            }
        } else {
            // On failure the load state is ended and the footer is recomputed from what is now on
            // screen.
            recyclerView.finishLoad();
            updateLoadMoreState();
        }
    }


    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void lazyLoad() {
        loadData(false);
    }

    @Override
    public void onMoreClick(VideoItem videoItem) {
        // Three icon options in the order forward, collect, report; onMenuItemSelected matches on
        // their index, so this order and the checks there must change together.
        List<BottomOptionDialog.OptionItem> optionItems = new ArrayList<>();
        optionItems.add(new BottomOptionDialog.OptionItem(R.drawable.ic_main_option_forward, ""));
        optionItems.add(new BottomOptionDialog.OptionItem(R.drawable.ic_main_option_collect, ""));
        optionItems.add(new BottomOptionDialog.OptionItem(R.drawable.ic_main_option_report, ""));
        BottomOptionDialog dialog = new BottomOptionDialog(activity);
        dialog.setOptionListener(index -> onMenuItemSelected(videoItem, index));
        dialog.showOptions(optionItems);
    }

    private void onMenuItemSelected(VideoItem item, int index) {
        // Index 0, 1 and 2 map to forward, collect and report; any other index is ignored.
        if (0 == index) {
            onForward(item);
        } else if (1 == index) {
            onCollect(item);
        } else if (2 == index) {
            openReport(item);
        }
    }

    public final void onForward(VideoItem item) {

    }

    public final void onCollect(VideoItem item) {

    }

    @Override
    public void onVideoPlay(VideoItem videoItem) {
        // Adapter play callback; isRetry is true, so cached data with result code 0 is loaded
        // again rather than played.
        bindVideoData(videoItem, adapter.indexOfItem(videoItem), true);
    }

    /**
     * RecyclerView 绑定视频数据
     */
    public final void bindVideoData(VideoItem videoItem, int position, boolean isRetry) {
        // Items without attached video info have nothing to play.
        if (null == videoItem.getAttVideoInfo()) {
            return;
        }
        // Only rows that are currently laid out return a holder, so a position off screen binds
        // nothing.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ZhiVideoViewHolder) {
            VideoData videoData = MainZhiVideoDataManager.getInstance().getVideoData(videoItem.getUuid());
            // Cached data plays at once unless this is a retry and its result code is 0. Example:
            // cached data with code 0 plays when isRetry is false but triggers loadVideo when
            // isRetry is true; missing data always triggers loadVideo, whose result later arrives
            // in dataCallback.
            if (null != videoData && (!isRetry || videoData.getResult() != 0)){
                ((ZhiVideoViewHolder) viewHolder).playVideo(videoData);
                observeVideoState(videoItem.getUuid());
            } else {
                MainZhiVideoDataManager.getInstance().loadVideo(videoItem);
            }
        }
    }

    /**
     * 记录视频播放次数
     * @param uuid 视频uuid
     */
    public final void observeVideoState(String uuid) {
        if (CommonUtils2.isNotBlank(uuid)) {
            // The view-count LiveData is observed with an EmptyObserver tied to this fragment's
            // lifecycle, so it stays active while its result is discarded; blank uuids are
            // skipped.
            viewModel.recordVideoView(uuid).observe(this, new EmptyObserver<>());
        }
    }

    @Override
    public void onItemClick(VideoItem videoItem) {
        if (null != videoItem) {
            // Adapter callback that opens the profile for the item's creator puid; a null item
            // does nothing.
            PersonActivityLauncher.startPersonActivityByPuid(activity, videoItem.getCreatorPuid());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the recycler's click listener, and a position with no item
        // yields null and is ignored.
        VideoItem videoItem = adapter.getItemAt(position);
        if (null == videoItem) {
            return;
        }
        //横幅跳转网页，其他跳转到视频详情
        if (videoItem.getIsBanner() == 1){
            openWebLink(videoItem);
        } else {
            openVideoDetail(videoItem, position);
        }
    }

    public final void openWebLink(VideoItem item) {
        // The banner's URL and toolbar type go to the shared WebBridgeManager handler, which opens
        // the page.
        WebLink webLink = new WebLink();
        webLink.setToolbarType(item.getToolbarType());
        webLink.setUrl(item.getWebUrl());
        WebBridgeManager.getInstance().getHandler().open(activity, webLink);

    }

    public final void openVideoDetail(VideoItem videoItem, int position) {
        ZhiVideoDetailParams detailParams = new ZhiVideoDetailParams();
        detailParams.setUuid(videoItem.getUuid());
        // The viewModel's current paging values and the non-banner items after the tapped position
        // go to the detail screen.
        detailParams.setLastPage(viewModel.lastPage);
        detailParams.setLastValue(viewModel.lastValue);
        float aspectRatio = videoItem.getAspectRatio();
        // Only a positive aspect ratio is passed, so zero or a negative value leaves the default
        // in ZhiVideoDetailParams.
        if (aspectRatio > 0){
            detailParams.setAspectRatio(aspectRatio);
        }
        // Main-page lists add bbsId and label uuid, profile lists add the other user's puid, and
        // params of neither kind add nothing.
        if (params.isFromMain()) {
            Param4Main param4Main = new Param4Main();
            param4Main.setBbsId(params.getBbsId());
            param4Main.setLabelUuid(params.getLabelUuid());
            detailParams.setParam4Main(param4Main);
        } else if (params.isFromPersonInfo()) {
            Param4PersonInfo param4PersonInfo = new Param4PersonInfo();
            param4PersonInfo.setOtherPuid(params.getOtherPuid());
            detailParams.setParam4PersonInfo(param4PersonInfo);
        }
        ZhiVideoDetailActivity.start(activity, detailParams, adapter.getNonBannerItemsAfter(position));
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    public void setSubFragmentListener(RefreshListener subFragmentListener) {
        this.subFragmentListener = subFragmentListener;
    }

    public void reload(){
        loadData(false);
    }

    public final void loadData(boolean isLoadMore) {
        // No page arguments are passed to the viewModel, so it keeps the paging position itself.
        // Each call observes a new LiveData with this fragment as owner, and the isLoadMore flag
        // is captured per call. If params match neither source, nothing is requested and
        // handleListResult is never called.
        LiveData<Result<List<VideoItem>>> data = null;
        if (params.isFromMain()) {
            data = viewModel.loadLabelVideos(params.getBbsId(), params.getLabelUuid());
        } else if (params.isFromPersonInfo()) {
            data = viewModel.loadUserVideos(params.getOtherPuid());
        }
        if (null != data) {
            data.observe(this, result -> handleListResult(isLoadMore, result));
        }
    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_main_video);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The same LoadMoreFooter serves as footer view and load-more view; it starts hidden until
        // updateLoadMoreState decides.
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();

        recyclerView.setOnItemClickListener(this);

        // Zero animation durations and no change animations make adapter updates redraw rows in
        // place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (null != itemAnimator) {
            itemAnimator.setChangeDuration(0);
            itemAnimator.setRemoveDuration(0);
            itemAnimator.setAddDuration(0);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        adapter = new ZhiVideoListAdapter(activity);
        recyclerView.setAdapter(adapter);

    }

    public final void updateLoadMoreState() {
        // An empty adapter always hides the footer.
        if (adapter.getItemCount() == 0){
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            // The count drops one row, the footer added in initView. Example: 10 rows give 9; with
            // rows 0 to 5 visible the span is 5, and 9 > 5 shows the footer. A last position of
            // -1, meaning nothing is laid out, keeps it hidden.
            int totalItemCount = recyclerView.getAdapter().getItemCount() - 1;
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            int visibleItemCount = lastItemPosition - layoutManager.findFirstVisibleItemPosition();
            if (totalItemCount > visibleItemCount && lastItemPosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Fires once: it detaches itself at the first layout change after handleListResult registers
     * it.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            recyclerView.removeOnLayoutChangeListener(this);
        }
    };

    /**
     * Manager callback for finished video loads.
     */
    public final MainZhiVideoDataManager.VideoDataListener dataCallback = new MainZhiVideoDataManager.VideoDataListener() {
        @Override
        public void onVideoUpdated(String uuid, VideoData videoData) {
            VideoItem item = adapter.findByUuid(uuid);
            // 检查首视频是否和当前回调一致
            if (null != item && lastUuid != null && lastUuid.equals(item.getUuid())) {
                int position = adapter.indexOfItem(item);
                bindVideoData(item, position, false);
            }
        }
    };

    /**
     * 只加载屏幕上全部可见的第一个非横幅视频
     */
    public final void preloadVisibleVideos(){
        // Preloading runs only while Wi-Fi is connected.
        if (!CommonUtils2.isWifiConnected(activity)) {
            return;
        }
        // Completely visible positions are used, so a half-shown row is never picked; -1 from
        // either call means no row qualifies.
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        if (firstVisibleItem == -1 || lastVisibleItem == -1){
            return;
        }

        int pos = -1;
        VideoItem videoItem = null;
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            VideoItem candidate = adapter.getItemAt(i);
            if (null != candidate && candidate.getIsBanner() == 0) {
                videoItem = candidate;
                pos = i;
                break;
            }
        }
        // Skipping the uuid already in lastUuid keeps repeated calls from binding the same video
        // again; lastUuid is updated after the bind so dataCallback can match a later load.
        if (videoItem != null && videoItem.getUuid() != null && !videoItem.getUuid().equals(lastUuid)){
            bindVideoData(videoItem, pos, false);
            lastUuid = videoItem.getUuid();
        }
    }

    public final void openReport(VideoItem videoItem) {
        // 举报
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        // The report screen gets the current account's uid and puid, the video uuid and its web
        // URL under the fixed type "webURL", all inside an "args" bundle.
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "webURL");
        bundle.putString("sourceIdstr", videoItem.getUuid());
        bundle.putString("sourceContent", videoItem.getWebUrl());
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }


    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Each scroll step recomputes footer visibility from the rows now visible.
            updateLoadMoreState();
        }
    };

    public final void bindListeners() {
        // Must run after initView, because it uses the recycler, footer and adapter that initView
        // creates.
        recyclerView.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        loadMoreFooter.setLoadMoreListener(this);
        adapter.setCallback(this);
        // The manager receives this fragment together with dataCallback.
        MainZhiVideoDataManager.getInstance().registerListener(this, dataCallback);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // A ViewModelProvider scoped to this fragment returns the same viewModel across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(ZhiVideoListViewModel.class);
        if (null != getArguments()) {
            params = getArguments().getParcelable("zhi_params");
        }
        // Missing or null arguments fall back to createInvalid(), so later code can use params
        // without null checks.
        params = null == params ? ZhiVideoListParams.createInvalid() : params;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_video_list, container, false);
        // initView must come before bindListeners, which attaches to the views it creates.
        initView(view);
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing lastUuid lets preloadVisibleVideos bind the first visible video again after a
        // new view is created.
        lastUuid = null;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.ZhiVideoListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

}
