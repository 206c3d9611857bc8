/*
 * Runs the home page: a pager of tabs built from a shared config, a search header, a back-to-top
 * button and a write-note button. onViewCreated binds the views, registers for EventBus and calls
 * setupViewPager. setupViewPager builds the adapter, observes the view model's ads and tab-command
 * LiveData, then loads page data unless the account is a guest. setupTabs rebuilds the fragments
 * and tabs from MainPageConfigManager and returns to the first page. Each tab's showToTop flag
 * decides which floating button shows, rechecked on page changes and ToTopFlag events. Most
 * methods use the views and adapter without null checks, so they need setupViewPager to have run.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.PublicNoteBookHelper;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage.view.HomePageHeader;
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

import app.util4.CommonUtils2;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import config.AppConfig;

import host.ActivityLifecycleHost;
import host.FragmentHost;

import event.ToTopFlag;

import config.UpdateConfigEvent;

@NBSInstrumented
public class MainPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Visible only while the current tab is an attention tab whose showToTop flag is off, as
     * computed in updateWriteNoteVisibility.
     */
    public ImageView iv_write_note;
    public HomePageFloatButton ivToTop;
    public HomePageHeader searchMainPage;
    public AppBarLayout appBarLayout;
    public MainPageTabLayout indicatorMainPage;
    public View viewDivider;
    public NoScrollViewPager viewPager;
    /**
     * Obtained in onCreate through a provider scoped to this fragment, so it outlives view
     * recreation while the views and adapter below do not.
     */
    public MainPageViewModel viewModel;

    /**
     * Recreated in each setupViewPager call; it holds both the fragments and their MainPageTab
     * descriptors, indexed by pager position.
     */
    public MainPagePagerAdapter pagerAdapter;

    /**
     * Tab 配置更新
     */
    public final Observer<Integer> mainPageEventObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer index) {
            // Commands arrive as integers: 257 rebuilds everything through setupTabs, while 258
            // only hands the current config's tab list to the adapter and re-measures the
            // indicator. Null and any other value are ignored, and every exception is caught and
            // printed so a bad config cannot break the observer.
            if (index == null) return;
            try {
                if (index == 257) { // 重新配置Tab
                    setupTabs();
                } else if (index == 258) { // 刷新Tab列表
                    MainPageConfig config = viewModel.getConfig();
                    if (config != null && config.list != null) {
                        pagerAdapter.updateTabs(config.list);
                        indicatorMainPage.updateAdjustMode();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tab 切换监听
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // On each selection the newly shown tab is refreshed first, then both floating buttons
            // are recomputed from that tab's flags; the enter/exit instrumentation calls bracket
            // the work.
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            refreshCurrentTab();
            updateToTopVisibility();
            updateWriteNoteVisibility();
            NBSActionInstrumentation.onPageSelectedExit();
        }
    };

    public static MainPageFragment newInstance() {
        return new MainPageFragment();
    }

    /**
     * 主动触发刷新{@link MainPageUnitFragment}
     */
    public final void refreshUnitFragment() {
        // Only the first pager page is considered, and isAdded keeps onRefreshData from running on
        // a fragment not yet attached.
        Fragment fragment = pagerAdapter.getItem(0);
        if (fragment.isAdded()) {
            if (fragment instanceof MainPageUnitFragment) {
                ((MainPageUnitFragment) fragment).onRefreshData();
            }
        }
    }

    /**
     * 跳转到{@link MainPageUnitSecondFragment}
     */
    public final void openUnitSecondPage() {
        // Does nothing unless the host context implements both host interfaces. If the hub's
        // topmost child is already the second page, it reloads that page's codes instead of
        // stacking a duplicate. For example, children [A, Second] lead to loadCodesAsync, while
        // [A] leads to addFragment.
        if (getContext() instanceof FragmentHost && getContext() instanceof ActivityLifecycleHost) {
            HubFragment fragment = ((FragmentHost) getContext()).getHubFragment();
            if (fragment == null) return;
            List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                Fragment lastFragment = fragments.get(fragments.size() - 1);
                if (lastFragment instanceof MainPageUnitSecondFragment) {
                    ((MainPageUnitSecondFragment) lastFragment).loadCodesAsync();
                    return;
                }
            }
            fragment.addFragment(MainPageUnitSecondFragment.newInstance());
        }
    }

    /**
     * 加载用户配置
     */
    public final void fetchAccountConfig() {
        // The snapshot is taken before the guest check, so onReceiveUpdateConfigEvent can later
        // detect a change from 0 to a real version. Ads are reloaded only when the version is
        // nonzero.
        configVersion = AppConfig.configVersion;
        if (AccountManager.getInstance().isGuest()) return;// 离线期间忽略请求更新Config
        // 初始化云配置
        if (configVersion != 0) {
            // 重新获取广告数据
            viewModel.loadAds();
        }
    }


    /**
     * 初始化{@link ViewPager}数据
     */
    public final void setupViewPager() {
        // These are defaults; applyConfigHeader may later turn search off according to config.
        searchMainPage.setSearchAllowed(true);
        searchMainPage.setTitle(getString(R.string.string_home_search_information));
        //禁止viewpager切换
        viewPager.setNoScroll(true);
        // ViewPager keeps up to six pages on each side of the current one alive, so tab fragments
        // keep their state across switches.
        viewPager.setOffscreenPageLimit(6);
        //初始化Adapter
        pagerAdapter = new MainPagePagerAdapter(getChildFragmentManager());
        // The adapter is set before the indicator is linked, so the indicator reads the current
        // page set.
        viewPager.setAdapter(pagerAdapter);
        indicatorMainPage.setupWithViewPager(viewPager);
        // 推荐广告Observer
        viewModel.getAdsLiveData().observe(getViewLifecycleOwner(), adsObserver);
        // tab 配置更新
        viewModel.getTabIndexLiveData().observe(getViewLifecycleOwner(), mainPageEventObserver);
        // The observers above use the view lifecycle owner, so they detach with the view and are
        // added again for a new one. Loading is skipped for guests.
        loadMainPageData();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Rapid repeat clicks are dropped, but the exit instrumentation call still runs, so enter
        // and exit stay paired.
        if (CommonUtils2.isClickThrottled()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int vId = v.getId();
        if (vId == R.id.iv_write_note) {
            createNewNote();
        } else if (vId == R.id.iv_to_top) {
            // The app bar is expanded before the scroll request, so the header is fully shown when
            // the list returns to its top.
            resetAppBarOffset();
            handleToTopClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Done in onCreate rather than onViewCreated so the same view model serves every view this
        // fragment creates.
        viewModel = new ViewModelProvider(this).get(MainPageViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", container);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main_page2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Resetting the flag lets handleTabState(0) reload after a new view is made. Unregistering
        // here balances the register in onViewCreated, since EventBus rejects registering the same
        // subscriber twice.
        configLoaded = false;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Subscribe
    public void onReceiveToTopStateEvent(ToTopFlag toTopFlag) {
        // The flag is stored only on the tab at the current pager position. For example, showToTop
        // true on an attention tab makes the to-top button visible and hides the write-note
        // button.
        int currentTabIndex = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(currentTabIndex);
        if (tab != null) {
            tab.setShowToTop(toTopFlag.showToTop);
        }
        updateToTopVisibility();
        updateWriteNoteVisibility();
    }

    @Subscribe
    public void onReceiveUpdateConfigEvent(UpdateConfigEvent configEvent) {
        // Guests are ignored. Otherwise the header and config are refreshed, and if this
        // fragment's snapshot is still 0 while the global version is now nonzero,
        // fetchAccountConfig runs again; that also updates the snapshot, so this refetch happens
        // once.
        if (AccountManager.getInstance().isGuest()) return;// 离线期间忽略请求更新Config
        applyConfigHeader();
        viewModel.refreshConfig();
        // 之前未取得配置而现在已有时, 重新加载配置
        if (configVersion == 0 && AppConfig.configVersion != 0) {
            fetchAccountConfig();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Every view field is bound here, before any listener or setup step that reads them.
        appBarLayout = view.findViewById(R.id.ab_layout_main_page);
        iv_write_note = view.findViewById(R.id.iv_write_note);
        ivToTop = view.findViewById(R.id.iv_to_top);
        searchMainPage = view.findViewById(R.id.search_main_page);
        indicatorMainPage = view.findViewById(R.id.indicator_main_page);
        viewDivider = view.findViewById(R.id.view_divider_shadow);
        viewPager = view.findViewById(R.id.vp_main_page);

        iv_write_note.setOnClickListener(this);
        ivToTop.setOnClickListener(this);
        searchMainPage.setOnHomeHeaderClickListener(searchClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Registration comes after the views are bound because the subscriber methods read
        // viewPager and the buttons.
        EventBus.getDefault().register(this);// 注册监听事件
        // 初始化ViewPager
        setupViewPager();
    }

    /**
     * Becomes true only at the end of a non-guest loadMainPageData; handleTabState(0) reads it to
     * decide whether to reload.
     */
    public boolean configLoaded;  // 是否已加载配置

    /**
     * 加载{@link MainPageFragment}
     */
    public final void loadMainPageData() {
        // Order matters: the config snapshot and ads come first, then the tabs, then the header
        // search flag, which reads the config that setupTabs stored in the view model. Guests
        // return early, so configLoaded stays false.
        if (AccountManager.getInstance().isGuest()) return;// 离线期间忽略请求
        fetchAccountConfig();// 加载Config配置
        setupTabs();// 初始化Tab
        applyConfigHeader();// 初始化头部信息
        configLoaded = true;// 标记配置加载成功
    }

    /**
     * 切换Tab时刷新数据
     */
    public final void refreshCurrentTab() {
        // The first selection of a tab only marks it initialized; later selections call
        // onRefreshData if that fragment has already loaded data. For example, the first visit to
        // tab 2 sets the flag and a second visit refreshes it. openTabResource is called even when
        // tab is null.
        int currentTabIndex = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getItem(currentTabIndex);
        MainPageTab tab = pagerAdapter.getTab(currentTabIndex);
        if (tab != null) {
            if (fragment instanceof MainPageBaseFragment) {
                viewModel.reportFragmentShown(fragment);// 上报资源埋点
                MainPageBaseFragment baseFragment = (MainPageBaseFragment) fragment;
                if (tab.isInitialize() && baseFragment.isDataLoaded()) {
                    baseFragment.onRefreshData();
                }
                tab.setInitialize(true);
            }
        }
        viewModel.openTabResource(tab);// 上报Tab资源埋点
    }

    /**
     * Holds the AppConfig version seen by the last fetchAccountConfig; 0 means no version had been
     * seen then.
     */
    public int configVersion;
    /**
     * 应用配置信息
     */
    public final void applyConfigHeader() {
        if (AccountManager.getInstance().isGuest()) return;
        // The manager's current showHp_zhizhen value is copied into the view model's config, and
        // search stays allowed only when it equals 1.
        MainPageConfig config = viewModel.getConfig();
        if (searchMainPage != null && config != null) {
            config.showHp_zhizhen = MainPageConfigManager.getConfig().showHp_zhizhen;
            searchMainPage.setSearchAllowed(config.showHp_zhizhen == 1);
        }
    }

    /**
     * 推荐广告监听
     */
    public final Observer<RecommendAdsData> adsObserver = new Observer<RecommendAdsData>() {
        @Override
        public void onChanged(@Nullable RecommendAdsData ads) {
            // Null ads leave the header unchanged; otherwise it is shown only when isSearch equals
            // 1.
            if (searchMainPage != null && ads != null)
                searchMainPage.setHeaderShown(ads.isSearch == 1);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Instrumentation is notified before the framework handles the visibility change.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * "搜索"点击事件
     */
    public final HomePageHeader.OnHomeHeaderClickListener searchClickListener = new HomePageHeader.OnHomeHeaderClickListener() {
        @Override
        public void onSearchClick() {
            // 搜索
            MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "home-search");
            // A non-blank search URL from the ads data is preferred; otherwise a fixed default
            // address is used, with the same title either way.
            RecommendAdsData data = viewModel.getAdsData();
            if (data != null && !CommonUtils2.isBlank(data.searchUrl)) {//搜索接口地址
                MainWebSearchActivity.openSearch(getContext(), getString(R.string.string_home_search_information), data.searchUrl);
            } else {
                MainWebSearchActivity.openSearch(getContext(), getString(R.string.string_home_search_information), "https://m.portal.example/mobile/searchbox");
            }
        }
    };

    /*----------------------------MainPage配置部分 -----------------------------------*/
    public void handleTabState(int state) {
        // State 0 reloads only when config is not loaded or the adapter has no fragments. State 1
        // refreshes or opens pages. State 2 may rebuild the tabs. Any other value does nothing.
        if (state == 0) {
            // 配置未加载或Adapter为空时重新加载
            if (!configLoaded || !pagerAdapter.hasFragments()) {
                loadMainPageData();
            }
        } else if (state == 1) {
            InviteCode active = InviteCodeHelper.getActiveCode(getContext());
            // An active invite code whose dwcode equals this fixed value stops the state-1 action
            // entirely.
            if (active != null && Objects.equals(active.getDwcode(), "000000")) {
                return;
            }
            // 判断是否只有知微组件, 若是刷新首个Tab, 否则打开班级二楼
            boolean b = pagerAdapter != null && pagerAdapter.getCount() == 1 && MainPageConfigManager.isMicroServiceTab(pagerAdapter.getTab(0));
            // The first tab's fragment is refreshed only when the adapter has exactly one page and
            // it is a micro-service tab; any other layout opens the second page.
            if (b) {
                refreshUnitFragment();
            } else {
                openUnitSecondPage();
            }
        } else if (state == 2) {
            // Tabs are rebuilt only when the last setupTabs recorded mode 2 and the manager
            // reports no other visible tabs.
            if (MainPageConfigManager.getMode() == 2
                    && !MainPageConfigManager.hasOtherVisibleTabs()) { // 重新配置Tab
                setupTabs();
            }
        }
    }
    /**
     * 配置Tab
     */
    public final void setupTabs() {
        //根据配置初始化Tab配置、同时更新Fragment和Tab
        // 1.重新获取Tab实例
        viewModel.setConfig(MainPageConfigManager.getConfig());
        // The config is copied from the manager into the view model first, so the visible tabs and
        // fragments below are derived from that copy.
        List<MainPageTab> tabList = viewModel.getVisibleTabs();
        List<MainPageBaseFragment> listFragment = viewModel.createFragments(tabList);

        // 2.判断是否只有知微或记录Tab
        boolean isMicroModel = tabList.size() == 1 && MainPageConfigManager.isMicroServiceTab(tabList.get(0));
        // Single-tab layouts change the chrome. Only a micro-service tab hides the title, and
        // either a micro-service or a record tab hides the indicator and divider. For example,
        // tabs [record] keep the title but hide the indicator.
        boolean isRecordModel = tabList.size() == 1 && MainPageConfigManager.isRecordTab(tabList.get(0));
        searchMainPage.setTitleShown(!isMicroModel);// 判断是否显示头部标题
        indicatorMainPage.setVisibility(isMicroModel || isRecordModel ? View.GONE : View.VISIBLE);// 只有知微或记录Tab时隐藏 TabLayout
        viewDivider.setVisibility(isMicroModel || isRecordModel ? View.GONE : View.VISIBLE);// 隐藏阴影分割线

        // 3.重新配置
        pagerAdapter.setData(listFragment, tabList);
        // After the new data is set, the indicator is re-measured, the pager returns to the first
        // page, and that tab is marked initialized. A later return to it then counts as a revisit
        // in refreshCurrentTab.
        indicatorMainPage.updateAdjustMode();
        viewPager.setCurrentItem(0);
        MainPageTab tab = pagerAdapter.getTab(0);
        if (tab != null) {
            tab.setInitialize(true);
        }
        updateToTopVisibility(); // 更新能否切换到顶部
        updateWriteNoteVisibility(); // 更新能否写笔记
        // Records mode 1 for a micro-service-only layout and 2 otherwise; handleTabState(2) checks
        // for mode 2.
        MainPageConfigManager.setMode(isMicroModel ? 1 : 2);
    }

    /**
     * 重置Appbar偏移
     */
    public void resetAppBarOffset() {
        // Assumes the app bar sits in a CoordinatorLayout. A nonzero offset means it is partly
        // collapsed, and setting 0 expands it fully.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    /**
     * 回到顶部
     **/
    public final void handleToTopClick() {
        if (ivToTop != null) {
            // The button is hidden immediately. For the three listed fragment types, the tab's
            // flag is cleared and an event naming that source is posted for the fragment to act
            // on; any other fragment only loses the button.
            ivToTop.setVisibility(View.GONE);
        }
        int currentTabIndex = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getItem(currentTabIndex);
        MainPageTab tab = pagerAdapter.getTab(currentTabIndex);
        if (fragment instanceof MainPageAttentionFragment) {
            if (tab != null) tab.setShowToTop(false);
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Attention));
        } else if (fragment instanceof MainPageMicroReadFragment) {
            if (tab != null) tab.setShowToTop(false);
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.MicroRead));
        } else if (fragment instanceof MainPageRecordFragment) {
            if (tab != null) tab.setShowToTop(false);
            EventBus.getDefault().post(new MainToTopClickEvent(MainToTopClickEvent.From.Record));
        }
    }

    public final void updateToTopVisibility() {
        int index = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(index);
        // A missing tab, such as an index outside the adapter, hides the button.
        ivToTop.setVisibility(tab != null && tab.isShowToTop() ? View.VISIBLE : View.GONE);
    }

    public final void updateWriteNoteVisibility() {
        int index = viewPager.getCurrentItem();
        MainPageTab tab = pagerAdapter.getTab(index);
        // On an attention tab the two buttons alternate: write-note shows exactly when to-top does
        // not.
        boolean b = MainPageConfigManager.isAttentionTab(tab) && !tab.isShowToTop();
        iv_write_note.setVisibility(b ? View.VISIBLE : View.GONE);
    }



    public NBSTraceUnit _nbs_trace;
/*---------------------------- 笔记 -----------------------------------*/

    /**
     * 获取公共笔记本后打开笔记编辑器
     */
    public final void createNewNote() {
        // The application context is captured so the background lookup holds no activity
        // reference. The callback skips launching when the activity is already destroyed.
        Context appContext = getContext().getApplicationContext();
        JobFactory.createBatchJob().submit(new BackgroundWork<NoteBook>() {
            @Override
            public NoteBook doInBackground () {
                return new PublicNoteBookHelper(appContext).getPublicNoteBook();
            }
        }).enqueue(new TaskCallback<NoteBook>() {
            @Override
            public void onComplete (NoteBook result){
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                launchNoteEditor(result);
            }

            @Override
            public void onError (Throwable error){
            }

        });
    }

    public final void launchNoteEditor ( final NoteBook noteBook){
        // The editor opens only after the float manager reports its dismissal. It receives the
        // notebook and flags for the new editor, draft saving and the main-page source.
        NoteFloatManager manager = NoteFloatManager.getInstance(getContext());
        manager.notifyDismiss(getActivity(), new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone () {
                Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
                intent.putExtra("noteBook", noteBook);
                intent.putExtra("useNewEditor", true);//使用新编辑器
                intent.putExtra("isSaveDraft", true);
                intent.putExtra(CommonConstants.EXTRA_SOURCE, CommonConstants.SOURCE_MAIN_PAGE);
                startActivity(intent);
            }
        });
    }

}
