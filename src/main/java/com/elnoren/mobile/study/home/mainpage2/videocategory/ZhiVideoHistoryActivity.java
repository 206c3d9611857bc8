/*
 * Shows a paged list of VideoItem history entries that loads more automatically. onCreate gets
 * ZhiVideoHistoryViewModel, builds the list with a load-more footer, binds listeners and requests
 * the first page. Each later load-more request observes a fresh loadHistory() LiveData, and the
 * loadMore flag tells the adapter and the error handling which kind of load it was. The footer's
 * visibility is recomputed on every scroll and after each failed load. Tapping an item opens
 * ZhiVideoDetailActivity with the view model's paging values and the items after the tapped one.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videocategory.adapter.ZhiVideoHistoryAdapter;
import com.elnoren.mobile.study.home.mainpage2.videocategory.viewmodel.ZhiVideoHistoryViewModel;
import com.elnoren.mobile.study.home.mainpage2.videodetail.ZhiVideoDetailActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.Param4History;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class ZhiVideoHistoryActivity extends BaseActivity implements
        OnItemClickListener, CToolbar.OnActionClickListener, SwipeRecyclerView.LoadMoreListener {

    public CToolbar toolbar;
    public TextView emptyView;  //空
    public MainSwipeRecyclerView mainList;
    public LoadMoreFooter loadMoreFooter;
    public ZhiVideoHistoryViewModel viewModel;
    public LinearLayoutManager layoutManager;
    public ZhiVideoHistoryAdapter adapter;
    public NBSTraceUnit traceUnit;

    public static void start(Context context) {
        Intent intent = new Intent(context, ZhiVideoHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_main_video_history);

        // Obtained before initView and initData, because loadData and openDetail both read it.
        viewModel = new ViewModelProvider(this).get(ZhiVideoHistoryViewModel.class);

        initView();
        bindListeners();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("观看历史");

        emptyView = findViewById(R.id.tv_empty);
        emptyView.setText("暂无播放记录");
        mainList = findViewById(R.id.rv_history);
        mainList.disableItemAnimations();
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mainList.setLayoutManager(layoutManager);
        mainList.setOnItemClickListener(this);
        // One LoadMoreFooter serves both as a footer row and as the list's load-more view. It
        // starts hidden, and updateLoadMoreState decides when it shows.
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.setContentColor(Color.parseColor("#FFFFFF"));
        mainList.addFooterView(loadMoreFooter);
        mainList.setLoadMoreView(loadMoreFooter);
        mainList.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();

        adapter = new ZhiVideoHistoryAdapter(this);
        mainList.setAdapter(adapter);
    }

    public final void bindListeners() {
        toolbar.setOnActionClickListener(this);

        // The load-more listener is registered on both the footer and the list, so either one can
        // trigger onLoadMore.
        loadMoreFooter.setLoadMoreListener(this);
        mainList.setLoadMoreListener(this);
        mainList.addOnScrollListener(scrollListener);
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Re-evaluated on every scroll step, since the visible range decides whether the
            // footer shows.
            updateLoadMoreState();
        }
    };

    public final void initData() {
        loadData(false);
    }

    /**
     * Each call observes a new LiveData from loadHistory(). The lambda captures loadMore, so the
     * handler knows whether this was the first load or a further page.
     */
    public final void loadData(boolean loadMore) {
        viewModel.loadHistory().observe(this, result -> onResultLoaded(loadMore, result));
    }

    private void onResultLoaded(boolean loadMore, Result result) {
        // Success needs a non-null result whose getResult() is 1. On success the empty text shows
        // only for a first load whose data is null or empty; after a further page it is always
        // hidden. mainList.onLoadFinished receives false and the negation of
        // viewModel.hasSinglePage().
        if (result != null && result.getResult() == 1) {
            boolean isEmptyVisible = !loadMore && (result.getData() == null || ((List<?>) result.getData()).isEmpty());
            emptyView.setVisibility(isEmptyVisible ? View.VISIBLE : View.GONE);
            adapter.setVideoItems((List<VideoItem>) result.getData(), loadMore);
            mainList.onLoadFinished(false, !viewModel.hasSinglePage());
            mainList.stopScroll();
        } else {
            // On failure the list's load-more state is reset and the footer is recomputed. A toast
            // appears only for a failed first load with a non-null result, so failed further pages
            // and null results stay silent.
            mainList.resetLoadMore();
            updateLoadMoreState();
            if (!loadMore & result != null) {
                CxToast.makeText(this, result.getMessage()).show();
            }
        }
    }

    /**
     * Hides the footer when the adapter is empty. Otherwise it compares the last index of
     * mainList's adapter with the visible span lastVisible − firstVisible. For example, if
     * mainList's adapter reports 20 rows, maxIndex is 19; with first 0 and last 7 the span is 7,
     * and 19 > 7 shows the footer. If it reports 5 rows, all visible, maxIndex 4 is not greater
     * than span 4, so the footer hides. A lastVisible of -1 means nothing is laid out, which also
     * hides it.
     */
    public final void updateLoadMoreState() {
        int count = adapter.getItemCount();
        if (count == 0) {
            loadMoreFooter.hideFootView();
        } else {
            if (mainList.getAdapter() != null) {
                int maxIndex = mainList.getAdapter().getItemCount() - 1;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int maxIndex2 = lastVisible - firstVisible;
                if (maxIndex > maxIndex2 && lastVisible != -1) {
                    loadMoreFooter.showFootView();
                } else {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // If getItem returns null for the position, the tap is ignored.
        VideoItem videoItem = adapter.getItem(position);
        if (videoItem != null) {
            openDetail(videoItem, position);
        }
    }

    /**
     * Hands the detail screen the tapped uuid, the view model's current lastPage and lastValue,
     * and the adapter's items after position. The aspect ratio is set only when positive, so 0 or
     * a negative value leaves the params' own value untouched.
     */
    public final void openDetail(VideoItem videoItem, int position) {
        ZhiVideoDetailParams params = new ZhiVideoDetailParams();
        params.setUuid(videoItem.getUuid());
        params.setLastPage(viewModel.lastPage);
        params.setLastValue(viewModel.lastValue);
        float aspectRatio = videoItem.getAspectRatio();
        if (aspectRatio > 0) {
            params.setAspectRatio(aspectRatio);
        }
        params.setParam4History(new Param4History());
        ZhiVideoDetailActivity.start(this, params, adapter.getItemsAfter(position));
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // Only the left action is handled, by going back.
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event is reported to NBSGestureInstrument before normal dispatch; only
        // super's return value is used.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Each NBS call pair wraps the super call of the same lifecycle step; onStop reports the
        // stop before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
