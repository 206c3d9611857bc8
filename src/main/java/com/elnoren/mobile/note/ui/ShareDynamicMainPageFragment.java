/*
 * Hosts a main page with a header, a tab strip and a non-swipeable pager whose tab fragments come
 * from a view model fed by MainPageConfigManager's config. onViewCreated finds the views, wires
 * listeners and registers on EventBus, then initViews builds the adapter, observes the view
 * model's ads and tab-index LiveData, and calls loadAll, which skips guests and otherwise loads
 * ads, builds tabs and updates the search header. The host drives later work through onPageState.
 * EventBus events and page changes keep the to-top button in step with the current tab's showToTop
 * flag, and the write-note button loads a public notebook off the calling thread before opening
 * the note editor.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.PublicNoteBookHelper;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
import com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.study.home.mainpage2.adapter.MainPagePagerAdapter;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitSecondFragment;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageTabLayout;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import config.AppConfig;
import event.ToTopFlag;
import host.ActivityLifecycleHost;
import host.FragmentHost;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import config.UpdateConfigEvent;
import app.util4.CommonUtils2;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description 动态主页
 */
@NBSInstrumented
public class ShareDynamicMainPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate and scoped to this fragment, so it survives view recreation; holds the
     * config, the visible tabs and the ads data.
     */
    private MainPageViewModel viewModel;

    private AppBarLayout appBarLayout;
    private MainPageTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private HomePageFloatButton floatButton;
    private HomePageHeader header;
    private MainPagePagerAdapter pagerAdapter;

    /**
     * Copy of AppConfig.configFlag taken at the last loadAdsIfNeeded call;
     * onReceiveUpdateConfigEvent compares it with the current value to load ads once the flag
     * turns non-zero.
     */
    private int configFlag;
    /**
     * Set once loadAll finishes for a logged-in user and cleared in onDestroyView; onPageState
     * with state 0 reloads while it is false.
     */
    private boolean dataLoaded;
    private NBSTraceUnit _nbs_trace;

    public static ShareDynamicMainPageFragment newInstance() {
        ShareDynamicMainPageFragment fragment = new ShareDynamicMainPageFragment();
        return fragment;
    }

    /**
     * Runs only when the context is both a FragmentHost and an ActivityLifecycleHost. If the hub's
     * topmost child is already a MainPageUnitSecondFragment, it just reloads that fragment's
     * codes, so repeated calls do not stack duplicate pages; otherwise a new one is added to the
     * hub.
     */
    private void addSecondFragment() {
        if (getContext() instanceof FragmentHost && getContext() instanceof ActivityLifecycleHost) {
            HubFragment hubFragment = ((FragmentHost) getContext()).getHubFragment();
            if (hubFragment == null) {
                return;
            }

            List<Fragment> fragments = hubFragment.getChildFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                // The last entry in the child manager's list is taken as the one on top.
                Fragment fragment = fragments.get(fragments.size() - 1);
                if (fragment instanceof MainPageUnitSecondFragment) {
                    ((MainPageUnitSecondFragment) fragment).loadCodesAsync();
                    return;
                }
            }

            hubFragment.addFragment(MainPageUnitSecondFragment.newInstance());
        }
    }

    /**
     * Looks only at position 0; the caller uses this when the adapter holds a single micro-service
     * tab. lazyLoad runs only if that fragment is attached and is a MainPageUnitFragment.
     */
    private void refreshMainPageUnit() {
        Fragment fragment = pagerAdapter.getItem(0);
        if (fragment.isAdded() && fragment instanceof MainPageUnitFragment) {
            ((MainPageUnitFragment) fragment).lazyLoad();
        }
    }

    /**
     * The application context is captured so the background work does not hold the activity. The
     * notebook lookup runs through JobFactory, and the result goes to createNote unless the
     * activity is destroyed by then; errors are ignored.
     */
    private void onWriteNoteClick() {
        Context context = getContext().getApplicationContext();
        JobFactory.<NoteBook>createBatchJob()
                .submit(new BackgroundWork<NoteBook>() {
                    @Override
                    public NoteBook doInBackground() {
                        return new PublicNoteBookHelper(context).getPublicNoteBook();
                    }
                })
                .enqueue(new TaskCallback<NoteBook>() {
                    @Override
                    public void onComplete(NoteBook noteBook) {
                        // The callback can arrive after the screen is gone, so no activity is
                        // started in that case.
                        if (ImageLoader2.isActivityDestroyed(getActivity())) {
                            return;
                        }

                        createNote(noteBook);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * The editor opens only after NoteFloatManager reports its floating note dismissed through
     * onDone, so the two do not show together. The intent carries the notebook, flags for the new
     * editor and for draft saving, and a source marker.
     */
    private void createNote(final NoteBook book) {
        NoteFloatManager.getInstance(getContext())
                .notifyDismiss(getActivity(), new NoteFloatManager.OnDismissCallback() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                        intent.putExtra("noteBook", book);
                        intent.putExtra("useNewEditor", true);//是否使用新编辑器
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.VALUE_SOURCE);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Reacts to the view model's tab-index LiveData. 257 rebuilds all tabs through setupTabs, 258
     * only pushes the current config's tab list into the adapter and re-lays out the strip, and
     * null or any other value does nothing. Any exception is printed and swallowed, so an observer
     * failure does not end the app.
     */
    final Observer<Integer> configObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer change) {
            try {
                if (change == null) {
                    return;
                }

                if (change == 257) {
                    setupTabs();
                } else if (change == 258) {
                    MainPageConfig config = viewModel.getConfig();
                    // Without a config or a tab list there is nothing to push, so the existing
                    // tabs stay.
                    if (config == null || config.list == null) {
                        return;
                    }

                    pagerAdapter.updateTabs(config.list);
                    tabLayout.updateAdjustMode();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // On each page change, the newly shown tab is reported and refreshed if it is a revisit,
        // and then the to-top button follows that tab's showToTop flag.
        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            refreshCurrentTab();
            updateToTopVisibility();
            onTabsUpdated();
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Only the isSearch field is used: 1 allows search in the header, and any other value
     * disallows it. Null data or a missing header leaves the header unchanged.
     */
    final Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData data) {
            if (header == null || data == null) {
                return;
            }

            header.setSearchAllowed(data.isSearch == 1);
        }
    };

    /**
     * The flag is recorded first, so configFlag is updated even when no load happens. Ads load
     * only for logged-in users with a non-zero flag; for example, a guest or a flag of 0 stores
     * the flag and loads nothing.
     */
    private void loadAdsIfNeeded() {
        configFlag = AppConfig.configFlag;

        //已登录且标志不为0时才加载广告
        if (!AccountManager.getInstance().isGuest() && configFlag != 0) {
            //加载广告
            viewModel.loadAds();
        }
    }

    /**
     * Logs an analytics event, then opens the web search page under the search title. It uses the
     * ads data's searchUrl when that is present and not blank, and otherwise a fixed default
     * address.
     */
    private final HomePageHeader.OnHomeHeaderClickListener searchClickListener = new HomePageHeader.OnHomeHeaderClickListener() {
        @Override
        public void onSearchClick() {
            MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home-search");
            RecommendAdsData data = viewModel.getAdsData();
            if (data != null && !CommonUtils2.isBlank(data.searchUrl)) {
                MainWebSearchActivity.openSearch(getContext(),
                        getString(R.string.string_home_search_information),
                        data.searchUrl);
            } else {
                MainWebSearchActivity.openSearch(getContext(),
                        getString(R.string.string_home_search_information),
                        "https://m.search.example/mobile/searchbox");
            }
        }
    };

    /**
     * Must run after onViewCreated has found the views. Swipe paging is turned off, and an
     * offscreen limit of 6 keeps up to six pages on each side alive, so switching tabs does not
     * recreate them. The observers are bound to the view lifecycle, so they stop when the view is
     * destroyed and a new view gets fresh ones.
     */
    final void initViews() {
        header.setTitleShown(true);
        header.setTitle(getString(R.string.string_home_search_information));

        viewPager.setNoScroll(true);
        viewPager.setOffscreenPageLimit(6);
        pagerAdapter = new MainPagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewModel.getAdsLiveData().observe(getViewLifecycleOwner(), adsObserver);
        viewModel.getTabIndexLiveData().observe(getViewLifecycleOwner(), configObserver);

        loadAll();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Rapid repeat clicks are dropped; the tracing exit call still runs on this early path so
        // that enter and exit stay paired.
        if (CommonUtils2.isClickThrottled()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_write_note) {
            onWriteNoteClick();
        } else if (id == R.id.iv_to_top) {
            // The app bar is expanded again before the tab is asked to scroll to its top.
            resetAppBarOffset();
            onToTopClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Keyed to this fragment, so the same view model comes back after the view is rebuilt.
        viewModel = new ViewModelProvider(this).get(MainPageViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.note.ui.ShareDynamicMainPageFragment",container);
        View view = inflater.inflate(R.layout.fragment_share_dynamic_page2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.ShareDynamicMainPageFragment");
        return view;
    }

    /**
     * Undoes the EventBus registration made in onViewCreated and clears dataLoaded, so the next
     * view reloads through onPageState.
     */
    @Override
    public void onDestroyView() {
        dataLoaded = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    /**
     * The flag is stored on the current tab's entry, not only on the button, so
     * updateToTopVisibility restores the right state when the user comes back to this tab.
     */
    @Subscribe
    public void onReceiveToTopStateEvent(ToTopFlag event) {
        int index = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(index);
        if (tab != null) {
            tab.setShowToTop(event.showToTop);
        }

        updateToTopVisibility();
        onTabsUpdated();
    }

    /**
     * Ignored for guests. Otherwise it refreshes the header title and the view model config, and
     * it loads ads only when the flag has moved from 0 to non-zero since the last check; a flag
     * that was already non-zero causes no reload.
     */
    @Subscribe
    public void onReceiveUpdateConfigEvent(UpdateConfigEvent event) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        //更新搜索框的状态
        updateHeaderSearch();
        //刷新配置
        viewModel.refreshConfig();

        if (configFlag == 0 && AppConfig.configFlag != 0) {
            //重新加载广告
            loadAdsIfNeeded();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.note.ui.ShareDynamicMainPageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.ShareDynamicMainPageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.note.ui.ShareDynamicMainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.ShareDynamicMainPageFragment");
    }

    /**
     * The views must be found before initViews, which reads the header, pager and tab layout. The
     * EventBus registration made here is undone in onDestroyView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        appBarLayout =  view.findViewById(R.id.ab_layout_main_page);
        floatButton = view.findViewById(R.id.iv_to_top);
        header = view.findViewById(R.id.search_main_page);
        tabLayout =  view.findViewById(R.id.indicator_main_page);
        viewPager =  view.findViewById(R.id.vp_main_page);

        floatButton.setOnClickListener(this);
        header.setOnHomeHeaderClickListener(searchClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        EventBus.getDefault().register(this);

        initViews();
    }

    /**
     * A guest gets no ads and no tabs, and dataLoaded stays false, so a later state 0 in
     * onPageState tries again.
     */
    private void loadAll() {
        //未登录不加载数据
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        //顶部广告
        loadAdsIfNeeded();

        //选项卡
        setupTabs();

        updateHeaderSearch();
        dataLoaded = true;
    }

    /**
     * Stores the latest config in the view model, builds one fragment per visible tab and hands
     * both lists to the adapter. When exactly one tab is visible and it is a micro-service tab,
     * the header and the tab strip are hidden and mode 1 is recorded; otherwise mode 2 is
     * recorded. For example, [micro] gives mode 1 and [micro, attention] gives mode 2. The first
     * tab is marked initialized, so selecting it later counts as a revisit.
     */
    private void setupTabs() {
        viewModel.setConfig(MainPageConfigManager.getConfig());
        List<MainPageTab> tabs = viewModel.getVisibleTabs();
        List<MainPageBaseFragment> fragments = viewModel.createFragments(tabs);

        //1.是否只有一个微服务选项卡
        boolean change = (tabs.size() == 1 && MainPageConfigManager.isMicroServiceTab(tabs.get(0)));

        header.setHeaderShown(!change);
        tabLayout.setVisibility(change ? View.GONE : View.VISIBLE);

        //2.设置选项卡
        pagerAdapter.setData(fragments, tabs);
        tabLayout.updateAdjustMode();
        // A rebuild always returns to the first page, because the old position may not exist in
        // the new list.
        viewPager.setCurrentItem(0);
        MainPageTab firstTab = pagerAdapter.getTab(0);
        if (firstTab != null) {
            firstTab.setInitialize(true);
        }

        updateToTopVisibility();
        onTabsUpdated();

        //3.更新模式
        MainPageConfigManager.setMode(change ? 1 : 2);
    }

    /**
     * Entry point for the host. State 0 loads everything when nothing is loaded yet or the adapter
     * has no fragments. State 1 stops if the active invite code's dwcode equals "000000";
     * otherwise it reloads a lone micro-service tab or opens the second page. State 2 rebuilds the
     * tabs only in mode 2 and only when hasOtherVisibleTabs is false. Any other value does
     * nothing.
     */
    public void onPageState(int state) {
        if (state == 0) {
            if (!dataLoaded || !pagerAdapter.hasFragments()) {
                loadAll();
            }
        } else if (state == 1) {
            InviteCode code = InviteCodeHelper.getActiveCode(getContext());
            if (code != null && Objects.equals(code.getDwcode(), "000000")) {
                return;
            }

            // The null check lets state 1 arrive before initViews has created the adapter; in that
            // case the second-page path is taken.
            boolean change = pagerAdapter != null
                    && pagerAdapter.getCount() == 1
                    && MainPageConfigManager.isMicroServiceTab(pagerAdapter.getTab(0));

            if (change) {
                refreshMainPageUnit();
            } else {
                addSecondFragment();
            }
        } else if (state == 2) {
            //模式改变
            if (MainPageConfigManager.getMode() == 2
                    && !MainPageConfigManager.hasOtherVisibleTabs()) {
                setupTabs();
            }
        }
    }

    private void onTabsUpdated() {
    }

    /**
     * Hides the button at once. For attention, micro-read or record fragments it also clears the
     * current tab's flag and posts a MainToTopClickEvent naming the source so that list scrolls
     * up; any other fragment only loses the button.
     */
    private void onToTopClick() {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }

        int index = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getItem(index);
        MainPageTab tab = pagerAdapter.getTab(index);
        if (fragment instanceof MainPageAttentionFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }

            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Attention));
        } else if (fragment instanceof MainPageMicroReadFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }

            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.MicroRead));
        } else if (fragment instanceof MainPageRecordFragment) {
            if (tab != null) {
                tab.setShowToTop(false);
            }

            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Record));
        }
    }

    /**
     * The fragment is reported only when the tab has a descriptor and the fragment is a
     * MainPageBaseFragment. An already initialized tab whose fragment has data gets onRefreshData,
     * while a first visit only sets the initialize flag so the fragment's own loading runs.
     * openTabResource is called even when the tab is null.
     */
    private void refreshCurrentTab() {
        int index = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getItem(index);
        MainPageTab tab = pagerAdapter.getTab(index);

        if (tab != null) {
            if (fragment instanceof MainPageBaseFragment) {
                viewModel.reportFragmentShown(fragment);

                MainPageBaseFragment baseFragment = (MainPageBaseFragment) fragment;
                if (tab.isInitialize() && baseFragment.isDataLoaded()) {
                    baseFragment.onRefreshData();
                }

                tab.setInitialize(true);
            }
        }

        viewModel.openTabResource(tab);
    }

    /**
     * Setting the behavior's offset to 0 brings the app bar back to fully expanded; a layout whose
     * behavior is not an AppBarLayout.Behavior is left alone.
     */
    public void resetAppBarOffset() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int offset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (offset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    /**
     * Copies showHp_zhizhen from MainPageConfigManager's current config into the view model's
     * config, then shows the header title only when the value equals 1.
     */
    private void updateHeaderSearch() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        MainPageConfig config = viewModel.getConfig();
        if (header != null && config != null) {
            config.showHp_zhizhen = MainPageConfigManager.getConfig().showHp_zhizhen;
            header.setTitleShown(config.showHp_zhizhen == 1);
        }
    }

    /**
     * When the current index has no tab descriptor, the button is hidden.
     */
    private void updateToTopVisibility() {
        int index = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(index);
        floatButton.setVisibility(tab != null && tab.isShowToTop() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
