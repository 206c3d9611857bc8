/*
 * Shows a pager of recommendation pages, one per channel, inside a pull-to-refresh layout with a
 * channel indicator above it. Channel lists arrive through two LiveData on the view model. The
 * sub-channel list, requested by lazyLoad, rebuilds the pages and then triggers a main-channel
 * load and a channel refresh. A main-channel update only rebuilds the pages. Pull-to-refresh, a
 * return to the foreground and EventBus channel events all go back to the view model, and the
 * result of refreshChannels decides whether the current page reloads and the other pages are
 * marked stale. onViewCreated binds the views, registers the EventBus subscriber and the
 * foreground listener, and starts observing; onDestroyView unregisters the subscriber and the
 * listener.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageRecommendFragment;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.microread.MainPageMicroReadPagerAdapter;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.MicroReadChannelActivity;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageMicroReadViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.mobile.study.home.mainpage2.widget.NestedScrollLayout;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.ActionCallback;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.channel.ChannelList;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import home.callback.RefreshListener;

@NBSInstrumented
public class MainPageMicroReadFragment extends MainPageBaseFragment implements OnRefreshListener {

    /**
     * Request code passed to startActivityForResult when the indicator's "more" button opens
     * MicroReadChannelActivity.
     */
    public static final int REQUEST_CHANNEL = 16;

    /**
     * Assigned in onCreate, so every callback and observer below relies on onCreate having already
     * run.
     */
    public MainPageMicroReadViewModel viewModel;
    public NestedScrollLayout nestedScrollLayout;
    public SmartRefreshLayout refreshLayout;
    public MainPageIndicator indicator;
    public NoScrollViewPager viewPager;
    public MainPageMicroReadPagerAdapter pagerAdapter;
    public NBSTraceUnit traceUnit;

    /**
     * On an account callback, hands the adapter's current channel list back to the view model; it
     * is registered in onViewCreated with this fragment as the owner.
     */
    public final ActionCallback accountCallback = new ActionCallback() {
        @Override
        public void execute() {
            viewModel.onChannelsChanged(pagerAdapter.getChannelItems());
        }
    };

    public final MainPageIndicator.IndicatorCallback indicatorCallback = new MainPageIndicator.IndicatorCallback() {
        @Override
        public void onMoreClick(View view) {
            // CommonUtils.isFastClick drops rapid repeat taps, so the channel screen is not
            // started twice.
            if (CommonUtils.isFastClick()) return;
            Intent intent = new Intent(getActivity(), MicroReadChannelActivity.class);
            startActivityForResult(intent, REQUEST_CHANNEL);
        }
    };

    /**
     * The first channel load chains from here: rebuilding the pages is followed by a main-channel
     * load and a non-forced refresh, so the main list and the refresh result arrive after the
     * pages exist.
     */
    public final Observer<List<ChannelItem>> channelsObserver = new Observer<List<ChannelItem>>() {
        @Override
        public void onChanged(@Nullable List<ChannelItem> channelItemList) {
            updateChannels(channelItemList);
            viewModel.loadMainChannels();
            requestChannelRefresh(false);
        }
    };

    /**
     * Main-channel emissions only rebuild the pages; this observer does not call loadMainChannels,
     * so an emission does not start another load from here.
     */
    public final Observer<List<ChannelItem>> channelsUpdateObserver = new Observer<List<ChannelItem>>() {
        @Override
        public void onChanged(@Nullable List<ChannelItem> channelItemList) {
            updateChannels(channelItemList);
        }
    };

    /**
     * Attached to every page in updateChannels; a page reports that loading finished through
     * onLoadingChanged, which ends the pull-to-refresh animation with that page's success flag.
     */
    public RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadingChanged(boolean success) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(success);
            }
        }
    };

    /**
     * Acts only while this fragment is visible. On a return to the foreground it notifies every
     * page, loads main channels if none have been emitted yet, and asks for a non-forced refresh.
     */
    public final ActivityStateListener activityStateListener = new ActivityResumeListener() {

        @Override
        public void onActivityShown(Activity activity) {
            if (isFragmentVisible()) {
                dispatchAppForeground(true);
                if (viewModel.getMainChannels().getValue() == null) {
                    viewModel.loadMainChannels();
                }

                requestChannelRefresh(false);
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            if (isFragmentVisible()) {
                dispatchAppForeground(false);
            }
        }
    };

    /**
     * Launch options stored in the arguments under "params"; onViewCreated applies scrollMode to
     * the NestedScrollLayout. writeToParcel and the Parcel constructor must read and write the
     * single int in the same order.
     */
    public static class Params implements Parcelable {

        public int scrollMode;

        public Params(int scrollMode) {
            this.scrollMode = scrollMode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.scrollMode);
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public Params(Parcel in) {
            this.scrollMode = in.readInt();
        }
    }

    /**
     * The default instance uses scroll mode 0.
     */
    public static MainPageMicroReadFragment newInstance() {
        return newInstance(new Params(0));
    }

    public static MainPageMicroReadFragment newInstance(Params params) {
        MainPageMicroReadFragment fragment = new MainPageMicroReadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("params", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both observers use the view lifecycle owner, so they detach with the view and are added
     * again when the view is recreated. Call this only after pagerAdapter and viewPager are set,
     * because the observers use them.
     */
    public final void observeChannels() {
        viewModel.getSubChannels().observe(getViewLifecycleOwner(), channelsObserver);
        viewModel.getMainChannels().observe(getViewLifecycleOwner(), channelsUpdateObserver);
    }

    public final void updateChannels(List<ChannelItem> channelItems) {
        // A null emission leaves the current pages as they are.
        if (channelItems == null) {
            return;
        }

        // 频道数量发生变化时全部重新创建 Fragment，否则复用已有的 Fragment
        boolean isSizeChanged = channelItems.size() != pagerAdapter.getChannelItems().size();

        List<Fragment> newFragments = new ArrayList<>();

        MainPageRecommendFragment fragment;
        for (ChannelItem item : channelItems) {
            if (!isSizeChanged) {
                // With an unchanged count, for example going from A,B,C to A,B,D, the pages
                // findFragment returns for A and B are reused and a new page is created when
                // nothing suitable is found; going to A,B changes the count, so every page is
                // rebuilt.
                Fragment recommendFragment = pagerAdapter.findFragment(item);
                if (recommendFragment instanceof MainPageRecommendFragment) {
                    fragment = (MainPageRecommendFragment) recommendFragment;
                } else {
                    fragment = MainPageRecommendFragment.newInstance(item);
                }
            } else {
                fragment = MainPageRecommendFragment.newInstance(item);
            }
            // Set on reused pages as well, so every page reports completion to this fragment's
            // refreshLayout.
            fragment.setRefreshFinishListener(refreshListener);
            newFragments.add(fragment);
        }

        // The offscreen limit equals the channel count, so all pages are kept alive;
        // requestChannelRefresh and dispatchAppForeground then reach each page through getItem.
        viewPager.setOffscreenPageLimit(channelItems.size());

        pagerAdapter.setData(newFragments, channelItems);
        indicator.refresh();
        // Any channel update resets the selection to the first page.
        viewPager.setCurrentItem(0);
    }

    public final void scrollToTopOfCurrent() {
        Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (f instanceof MainPageRecommendFragment) {
            ((MainPageRecommendFragment) f).scrollToTop(false);
        }
    }

    @Override
    public void lazyLoad() {
        // Sub-channel results flow into channelsObserver, which starts the rest of the loading
        // chain.
        viewModel.loadSubChannels();
    }

    @Override
    public void onRefreshData() {
        Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
        // When the current page is not a recommendation page, nothing is requested; otherwise a
        // forced refresh reloads the current page even if the channels did not change.
        if (!(f instanceof MainPageRecommendFragment)) return;

        requestChannelRefresh(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The provider is scoped to the fragment rather than its view, so channel state outlives a
        // destroyed view.
        viewModel = new ViewModelProvider(this).get(MainPageMicroReadViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_main_page_micro_read, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated, so EventBus and the foreground listener
        // stop calling into a fragment that has no views.
        EventBus.getDefault().unregister(this);
        AppLifecycleManager.getInstance().removeFrontBackSwitchListener(activityStateListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Subscribe
    public void onReceiveChannelChangeEvent(ChannelList event) {
        // Events with no channel list are ignored; otherwise the merge of the adapter's current
        // channels with the received ones is left to the view model.
        if (event == null || event.channels == null) return;

        viewModel.mergeChannels(pagerAdapter.getChannelItems(), event.channels);
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        if (event == null) return;
        // Only to-top clicks tagged MicroRead scroll this pager; events from other sources are
        // ignored.
        if (event.from == MainToTopClickEvent.From.MicroRead) {
            scrollToTopOfCurrent();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Views are bound and the adapter is set before EventBus, the listeners and the observers
        // are registered, because their callbacks use pagerAdapter, viewPager and refreshLayout.
        nestedScrollLayout = view.findViewById(R.id.view_nested_scroll);
        refreshLayout = view.findViewById(R.id.srf_micro_read);
        // Only pull-down refresh stays enabled; load-more and the overscroll drag and bounce are
        // switched off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);
        indicator = view.findViewById(R.id.indicator_micro_read);
        viewPager = view.findViewById(R.id.vp_main_micro_read);
        viewPager.setNoScroll(true);
        // The child fragment manager makes the pager's pages children of this fragment.
        pagerAdapter = new MainPageMicroReadPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        refreshLayout.setOnRefreshListener(this);
        indicator.setOnIndicatorCallback(indicatorCallback);
        EventBus.getDefault().register(this);

        // 监听应用前后台切换
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(activityStateListener);
        AccountManager.getInstance().addLifecycleCallback(this, accountCallback);

        observeChannels();

        // Without arguments or a "params" entry, the NestedScrollLayout keeps its default mode.
        Params p = null;
        if (getArguments() != null) {
            p = getArguments().getParcelable("params");
        }

        if (p != null) {
            nestedScrollLayout.setMode(p.scrollMode);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each call observes the LiveData returned by refreshChannels, with this fragment as the
     * owner. For example, with three pages and page 1 showing, a TRUE result calls onRefresh on
     * page 1 and setDataLoaded(false) on pages 0 and 2.
     */
    public final void requestChannelRefresh(boolean isForceLoad) {
        viewModel.refreshChannels().observe(this, b -> {
            // A null or false result falls through to the forced or non-forced branch below.
            if (b == Boolean.TRUE) {
                // 刷新当前显示的 RecommendFragment，其余的只标记为待刷新
                int currentIndex = viewPager.getCurrentItem();
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment f = pagerAdapter.getItem(i);
                    if (f instanceof MainPageRecommendFragment) {
                        if (currentIndex == i) {
                            ((MainPageRecommendFragment) f).onRefresh();
                        } else {
                            ((MainPageRecommendFragment) f).setDataLoaded(false);
                        }
                    }
                }
                return;
            }

            // Forced calls come from pull-to-refresh, so a pull still reloads the current page;
            // non-forced calls from loading or the foreground return only end any running refresh
            // animation.
            if (isForceLoad) {
                Fragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (f instanceof MainPageRecommendFragment) {
                    ((MainPageRecommendFragment) f).onRefresh();
                }

            } else if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The pull gesture goes through onRefreshData, so it gets the same current-page check.
        onRefreshData();
    }

    /**
     * 设置主页面是切至前台还是后台
     *
     * @param isAppForeground true 切至前台，false 切至后台
     */
    public final void dispatchAppForeground(boolean isAppForeground) {
        // Every recommendation page is notified, including offscreen ones, with the host activity;
        // within this class it is called only from activityStateListener while the fragment is
        // visible.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment item = pagerAdapter.getItem(i);
            if (item instanceof MainPageRecommendFragment) {
                if (isAppForeground) {
                    ((MainPageRecommendFragment) item).onHostResumed(getActivity());
                } else {
                    ((MainPageRecommendFragment) item).onHostPaused(getActivity());
                }
            }
        }
    }
}
