/*
 * Hosts the video tab: a pull-to-refresh layout around a tab indicator and a view pager of child
 * fragments built from a list of VideoLabel entries. Labels come from a fragment-scoped
 * MainZhiVideoViewModel, loaded in lazyLoad and delivered through LiveData to labelObserver, or
 * are replaced by a VideoLabelList posted on EventBus; both paths update the adapter before
 * refreshing the indicator. A pull-to-refresh reloads only the current page, which reports back
 * through refreshCallback to finish the refresh. A network monitor runs while the fragment is
 * visible, and the lifecycle overrides wrap the superclass calls with NBS tracing hooks.
 */
package com.elnoren.mobile.study.home.mainpage2.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import home.callback.RefreshListener;

import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.utils.NetworkHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.video.adapter.MainZhiVideoPagerAdapter;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.player.MainZhiVideoHolder;
import com.elnoren.mobile.study.home.mainpage2.video.viewmodel.MainZhiVideoViewModel;
import com.elnoren.mobile.study.home.mainpage2.videocategory.ZhiVideoChannelSortActivity;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import app.video2.VideoLabelList;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

@NBSInstrumented
public class MainZhiVideoFragment extends MainPageBaseFragment implements OnRefreshListener,
        MainPageIndicator.IndicatorCallback {
    public static final String EMPTY_TEXT = "";

    /**
     * Cached in onAttach and used as the context for toasts, the network helper, starting the sort
     * screen and releasing players.
     */
    public Activity activity;
    public SmartRefreshLayout refreshLayout;
    public MainPageIndicator indicator;
    public NoScrollViewPager viewPager;
    public MainZhiVideoPagerAdapter pagerAdapter;
    public MainZhiVideoViewModel viewModel;
    public NetworkHelper networkHelper;
    public NBSTraceUnit traceUnit;
    /**
     * Held as one final instance so every startNetworkMonitor call hands the same listener to the
     * helper.
     */
    public final NetworkHelper.NetworkStateListener networkListener = this::onNetworkStateChanged;
    /**
     * setData must run before indicator.refresh so the indicator reads the new label list; a null
     * list is passed to the adapter as it is.
     */
    public final Observer<List<VideoLabel>> labelObserver = new Observer<List<VideoLabel>>() {
        @Override
        public void onChanged(@Nullable List<VideoLabel> videoLabelList) {
            pagerAdapter.setData(videoLabelList);
            indicator.refresh();
        }
    };

    /**
     * Only the state value 2 shows a toast; every other state is ignored.
     */
    private void onNetworkStateChanged(int state) {
        if (state == 2) {
            CxToast.makeText(activity, "").show();
        }
    }

    public static MainZhiVideoFragment newInstance() {
        return new MainZhiVideoFragment();
    }

    @Override
    public void onMoreClick(View view) {
        // Opens the channel sort screen with the labels the view model currently holds.
        ZhiVideoChannelSortActivity.start(activity, viewModel.getLabels());
    }

    @Override
    public void lazyLoad() {
        // Only starts the load; the result reaches the pager later through labelObserver.
        viewModel.loadLabels();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Network monitoring follows visibility: registered when shown and unregistered when
        // hidden.
        if (visible) {
            startNetworkMonitor();
        } else {
            stopNetworkMonitor();
        }
        // Only hiding is passed down to the current page; becoming visible is not forwarded.
        if (!visible && pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof ZhiVideoListFragment) {
                ((ZhiVideoListFragment) fragment).onVisibilityChanged(false);
            }
        }
    }

    public final void initView(View view) {
        refreshLayout = view.findViewById(R.id.srf_main_video);
        // Load-more and over-scroll effects are turned off, leaving only pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);
        indicator = view.findViewById(R.id.indicator_main_video);
        indicator.setShowMoreButton(true);
        viewPager = view.findViewById(R.id.vp_main_video);
        viewPager.setNoScroll(true);
        pagerAdapter = new MainZhiVideoPagerAdapter(getChildFragmentManager());
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        indicator.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public final void initListeners() {
        // Registered from onCreateView and unregistered in onDestroyView, so a recreated view
        // registers again after the previous unregister.
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(this);
        indicator.setOnIndicatorCallback(this);
    }

    public final void observeLabels() {
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // no update reaches released views.
        viewModel.observeLabels().observe(getViewLifecycleOwner(), labelObserver);
    }

    public final void startNetworkMonitor() {
        // The helper is created on the first start and reused by later starts.
        if (networkHelper == null) {
            networkHelper = new NetworkHelper(activity);
        }
        networkHelper.setListener(networkListener);
        networkHelper.register();
    }

    public final void stopNetworkMonitor() {
        // Null when monitoring never started, which onDestroyView can reach.
        if (networkHelper != null) {
            networkHelper.unregister();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        onRefreshData();
    }

    /**
     * Only onLoadingChanged acts: it ends the pull-to-refresh using the page's finished flag as
     * the success result, and the null check covers calls before initView has run.
     */
    public final RefreshListener refreshCallback = new RefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadingChanged(boolean finished) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(finished);
            }
        }
    };

    @Override
    public void onRefreshData() {
        // Acts on the current page only, and sets refreshCallback before reload so the page can
        // finish this layout's refresh. If the adapter is not built yet or the current page is not
        // a ZhiVideoListFragment, nothing here finishes the refresh.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(
                    viewPager.getCurrentItem());
            if (fragment instanceof ZhiVideoListFragment) {
                ((ZhiVideoListFragment) fragment).setSubFragmentListener(refreshCallback);
                ((ZhiVideoListFragment) fragment).reload();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate; the view model is scoped to this fragment, so
        // loaded labels outlast a destroyed and recreated view.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(MainZhiVideoViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment", container);
        View root = inflater.inflate(R.layout.fragment_main_page_video, container, false);
        // initView must run first because observeLabels and initListeners use the adapter,
        // indicator and refresh layout it creates.
        initView(root);
        observeLabels();
        initListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
        return root;
    }

    @Override
    public void onDestroyView() {
        // Releases the players kept for the cached activity, then undoes the EventBus and network
        // registrations before super.onDestroyView.
        MainZhiVideoHolder.releaseForContext(activity);
        EventBus.getDefault().unregister(this);
        stopNetworkMonitor();
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveLabelRefreshEvent(VideoLabelList videoLabelList) {
        // A null event is ignored; otherwise the pager returns to the first tab, since the old
        // position may point at another label, or none, in the new list.
        if (videoLabelList != null) {
            pagerAdapter.setData(videoLabelList.labels);
            indicator.refresh();
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This and the following lifecycle overrides bracket the superclass call with NBS session
        // hooks, passing this class name so traces are grouped per fragment.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.video.MainZhiVideoFragment");
    }
}
