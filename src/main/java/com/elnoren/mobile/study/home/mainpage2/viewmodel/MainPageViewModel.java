/*
 * Holds the home page's tab configuration and recommendation ad data for the host screen. Ads
 * reach adsLiveData after loadAds attaches a one-shot repository source, and config changes reach
 * tabIndexLiveData as the value returned by MainPageConfigManager.compareConfig. getVisibleTabs
 * filters the held config, and createFragments turns a tab list into fragments in the same order,
 * dropping tabs it cannot map so both lists line up. Tab selections and shown fragments trigger
 * recent-app recording and tracking events.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.cloudlog.HomeTrackEvents;
import app.net2.Resource2;

import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.DefaultApps;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.config.HomeConfigRepository;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageVideoWebFragment;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveWebFragment;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPageViewModel extends AndroidViewModel {
    /**
     * Set by setConfig or refreshConfig. getVisibleTabs reads it, and a null value falls back to
     * one default tab.
     */
    public MainPageConfig config;
    public RecommendAdsData adsData;
    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Integer> tabIndexLiveData = new MediatorLiveData<>();

    public MainPageViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public void loadAds() {
        LiveData<Resource2<RecommendAdsData>> liveData = HomeConfigRepository.getInstance().fetchRecommendAds();
        adsLiveData.addSource(liveData, resourceResource -> onAdsLoaded(liveData, resourceResource));
    }

    public void refreshConfig() {
        // The old config is compared before it is replaced, so the posted state describes the
        // change from the held config to the manager's current one.
        int state = MainPageConfigManager.compareConfig(this.config);
        config = MainPageConfigManager.getConfig();
        // postValue can be called from any thread; the value is whatever compareConfig returned.
        tabIndexLiveData.postValue(state);
    }

    /**
     * @param config MainPageConfig
     */
    public void setConfig(MainPageConfig config) {
        this.config = config;
    }

    private void onAdsLoaded(LiveData<Resource2<RecommendAdsData>> liveData, Resource2<RecommendAdsData> resource) {
        // Loading emissions keep the source attached; the first terminal emission removes it.
        if (resource.isLoading()) {
            return;
        }
        adsLiveData.removeSource(liveData);
        // A failure or null data emits nothing and keeps the earlier adsData.
        if (resource.isSuccess() && resource.data != null) {
            this.adsData = resource.data;
            // setValue relies on MediatorLiveData delivering source changes on the main thread.
            adsLiveData.setValue(adsData);
        }
    }

    public void openTabResource(MainPageTab tab) {
        Resource resource = null;
        // Only micro-read and video tabs are recorded as recently used apps; other tabs do
        // nothing.
        if (MainPageConfigManager.isMicroReadTab(tab)) {
            resource = DefaultApps.createWeidushuApp();
        } else if (MainPageConfigManager.isZhiVideoTab(tab)) {
            resource = DefaultApps.createZhishipinApp();
        }
        if (resource != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), resource);
        }
    }

    public void reportFragmentShown(Fragment fragment) {
        // Fragments of other types, such as the find or unit pages, report no event.
        if (fragment instanceof MainPageRecordFragment) {
            HomeTrackEvents.trackHomeCommon();
        } else if (fragment instanceof MainPageAttentionFragment) {
            HomeTrackEvents.trackHomeFollow();
        } else if (fragment instanceof MainPageActiveWebFragment) {
            HomeTrackEvents.trackHomeActivity();
        } else if (fragment instanceof MainPageMicroReadFragment) {
            HomeTrackEvents.trackReadingBook();
        } else if (fragment instanceof MainPageVideoWebFragment) {
            HomeTrackEvents.trackHomeVideo();
        }
    }

    public List<MainPageBaseFragment> createFragments(List<MainPageTab> tabs) {
        List<MainPageBaseFragment> fragments = new ArrayList<>();
        // This modifies the caller's tabs list: tabs with no matching fragment type are removed in
        // place, so afterwards tabs.get(i) matches fragments.get(i). E.g. [record, X, find] with X
        // unmatched leaves tabs [record, find] and two fragments. An unmodifiable list throws on
        // removal.
        for (Iterator<MainPageTab> iterator = tabs.listIterator(); iterator.hasNext(); ) {
            MainPageTab tab = iterator.next();
            if (MainPageConfigManager.isRecordTab(tab)) {
                fragments.add(MainPageRecordFragment.newInstance());
            } else if (MainPageConfigManager.isAttentionTab(tab)) {
                fragments.add(MainPageAttentionFragment.newInstance());
            } else if (MainPageConfigManager.isMicroReadTab(tab)) {
                fragments.add(MainPageMicroReadFragment.newInstance());
            } else if (MainPageConfigManager.isZhiVideoTab(tab)) {
                fragments.add(MainPageVideoWebFragment.newInstance());
            } else if (MainPageConfigManager.isFindTab(tab)) {
                fragments.add(MainPageFindFragment.newInstance());
            } else if (MainPageConfigManager.isMicroServiceTab(tab)) {
                fragments.add(MainPageUnitFragment.newInstance());
            } else {
                // 没有对应页面的 tab 直接从列表剔除，保持 tab 与 fragment 数量一致。
                iterator.remove();
            }
        }
        return fragments;
    }

    public List<MainPageTab> getVisibleTabs() {
        List<MainPageTab> visibleTabs = new ArrayList<>();
        MainPageConfig currentConfig = this.config;
        if (currentConfig != null && currentConfig.list != null) {
            for (MainPageTab tab : currentConfig.list) {
                if (tab != null
                        && tab.getDisplay() == 1
                        && !MainPageConfigManager.isMicroServiceTab(tab)) {
                    // These flags are reset on the config's own tab objects rather than copies, so
                    // every call resets that shared state.
                    tab.setInitialize(false);
                    tab.setShowToTop(false);
                    visibleTabs.add(tab);
                }
            }
        }
        // With no displayable tab, one default tab is added: a main tab when an invite code
        // exists, otherwise a record tab, so the result is never empty.
        if (visibleTabs.isEmpty()) {
            if (InviteCodeHelper.hasInviteCode()) {
                visibleTabs.add(MainPageConfigManager.createMainTab(1));
            } else {
                visibleTabs.add(MainPageConfigManager.createRecordTab(1));
            }
        }
        return visibleTabs;
    }

    public RecommendAdsData getAdsData() {
        return adsData;
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    public LiveData<Integer> getTabIndexLiveData() {
        return tabIndexLiveData;
    }

    public MainPageConfig getConfig() {
        return config;
    }
}
