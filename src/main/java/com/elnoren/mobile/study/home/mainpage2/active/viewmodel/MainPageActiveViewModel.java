/*
 * Holds the state for one activity tab page: a tab bar and a paged activity list. loadTabs and
 * loadActiveList each attach a repository LiveData as a source of a MediatorLiveData and remove it
 * once a non-loading response arrives; results are posted to tabsLiveData and activeListLiveData.
 * A list page is mapped to MainActiveData and then prepared on a background batch job, which sets
 * course join states and drops groups, apps and pages already in recent records, before it is
 * appended to activeList. The paging cursor lastValue and the lastPage flag carry over between
 * calls, and a refresh resets them. Other methods re-sync course states, remove items and record
 * resource access.
 */
package com.elnoren.mobile.study.home.mainpage2.active.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.document.BookWeb;
import com.gartetor.to.TData;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.active.respository.ActiveRepository;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UserConfig;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import task.JobFactory;
import task.TaskCallback;

public class MainPageActiveViewModel extends AndroidViewModel {
    /**
     * Id given to the tab this class creates, distinct from the server's "1" id that
     * containsHotTab and removeHotTab look for.
     */
    public static final String CUSTOM_HOT_TAB_ID = "id_custom_hot";
    public static final int PAGE_SIZE = 20;

    public MainPageActiveListFragment.Params params;
    public MediatorLiveData<List<MainActiveTab>> tabsLiveData = new MediatorLiveData<>();
    /**
     * 0 until a tab response succeeds, then 2; any failed response sets it back to 0.
     */
    public int tabState;
    public MediatorLiveData<TData<List<MainActiveData>>> activeListLiveData = new MediatorLiveData<>();
    public MutableLiveData<Boolean> removedEvent = new MutableLiveData<>();

    /**
     * -1 tells fetchActiveListByLabel to send no cursor, i.e. to fetch the first page.
     */
    public long lastValue = -1;
    /**
     * Copied from each successful page; the value 1 marks the final page.
     */
    public long lastPage;

    public int preloadHeight;
    public List<MainActiveTab> tabList = new ArrayList<>();
    public List<MainActiveData> activeList = new ArrayList<>();

    public MainPageActiveViewModel(@NonNull Application application) {
        super(application);
        // Twice the screen height, computed once from the screen metrics.
        preloadHeight = ScreenUtil.toSize(ScreenUtil.getScreenMetrics(application)).getHeight() * 2;
    }

    public void setParams(MainPageActiveListFragment.Params params) {
        this.params = params;
    }

    public boolean isLastPage() {
        return lastPage == 1;
    }

    @Override
    public void onCleared() {
        lastValue = 0;
    }

    // 标签栏相关逻辑

    public LiveData<List<MainActiveTab>> getTabsLiveData() {
        return tabsLiveData;
    }

    /**
     * 从网络加载标签列表
     */
    public void loadTabs(String cata) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<TData<List<MainActiveTab>>>> tabsLiveData = ActiveRepository.getInstance().fetchActiveTabsByCata(cata, puid);
        // Each call adds a new source; it is removed once its request has finished loading.
        this.tabsLiveData.addSource(tabsLiveData, response -> {
            if (!response.isLoading()) {
                this.tabsLiveData.removeSource(tabsLiveData);
            }
            // Loading responses are forwarded too; onTabsResponse ignores them.
            onTabsResponse(response);
        });
    }

    private void onTabsResponse(Resource2<TData<List<MainActiveTab>>> response) {
        if (response.isLoading()) {
            return;
        }

        // Reset first so that any outcome other than success leaves the state idle.
        tabState = 0;
        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
            tabState = 2;
            tabList.clear();
            if (response.data.getData() != null) {
                tabList.addAll(response.data.getData());
                // 拷贝一份用于操作
                List<MainActiveTab> mainTabs = new ArrayList<>(tabList);
                // With recommendations off, the server tab with id "1" is removed and the created
                // hot tab goes first. Otherwise the hot tab is inserted at index 1. E.g. [A,"1",B]
                // becomes [Hot,A,B] when off and [A,Hot,"1",B] when on.
                if (removeHotTab(mainTabs)) {
                    insertHotTab(mainTabs, 0);
                } else {
                    insertHotTab(mainTabs, 1);
                }
                this.tabsLiveData.postValue(mainTabs);
            } else {
                // Success with no data posts an empty list, while failure posts null, so observers
                // can tell the two apart.
                this.tabsLiveData.postValue(new ArrayList<>());
            }

        } else {
            this.tabsLiveData.postValue(null);
        }

    }

    public boolean isTabStateIdle() {
        return tabState == 0;
    }

    public boolean isHotTabLoaded() {
        return tabState == 2;
    }

    public final boolean removeHotTab(List<MainActiveTab> tabs) {
        // With recommendations on, nothing is removed and false is returned. Only the first tab
        // with id "1" is removed.
        if (tabs == null || tabs.isEmpty() || isRecommendEnabled()) {
            return false;
        }

        Iterator<MainActiveTab> iterator = tabs.iterator();
        while (iterator.hasNext()) {
            if ("1".equals(iterator.next().getId())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public final boolean containsHotTab(List<MainActiveTab> tabs) {
        if (tabs == null || tabs.isEmpty()) {
            return false;
        }

        for (MainActiveTab tab : tabs) {
            if ("1".equals(tab.getId())) {
                return true;
            }
        }
        return false;
    }

    public final void insertHotTab(List<MainActiveTab> tabs, int index) {
        // An empty tab list stays empty; no lone hot tab is added.
        if (tabs.isEmpty()) {
            return;
        }
        tabs.add(index, createHotTab());
    }

    public final boolean isRecommendEnabled() {
        // Guests always get false. A logged-in user without a config or recommend setting gets
        // true; otherwise the setting's getAll must equal 1.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        UserConfig userConfig = AccountManager.getInstance().getAccount().getUserConfig();
        if (userConfig == null || userConfig.getRecommend() == null) {
            return true;
        } else {
            return userConfig.getRecommend().getAll() == 1;
        }
    }

    public void refreshHotTab(List<MainActiveTab> tabs) {
        // Works only after a successful tab load, and starts from a fresh copy of tabList. Tabs
        // are posted again only when the recommend setting and the presence of the "1" tab in the
        // given list disagree.
        if (!isHotTabLoaded() || tabs == null) {
            return;
        }
        boolean contains = containsHotTab(tabs);
        boolean recommendEnabled = isRecommendEnabled();
        if (recommendEnabled != contains) {
            List<MainActiveTab> mainTabs = new ArrayList<>(tabList);
            if (recommendEnabled) {
                insertHotTab(mainTabs, 1);
                tabsLiveData.postValue(mainTabs);
            } else if (removeHotTab(mainTabs)) {
                insertHotTab(mainTabs, 0);
                tabsLiveData.postValue(mainTabs);
            }
        }
    }

    public final MainActiveTab createHotTab() {
        // Uses the same category id string that the repository and the hot view model treat as the
        // hot-group category.
        MainActiveTab mainActiveTab = new MainActiveTab("100000013", "热门帖子");
        mainActiveTab.setId(CUSTOM_HOT_TAB_ID);
        return mainActiveTab;
    }

    // 分页列表相关

    private void onListPageLoaded(LiveData<List<MainActiveData>> liveData, boolean isLoadMore, TData<List<MainActiveData>> dataModel, List<MainActiveData> list) {
        // Both refresh and load-more pass through here once background preparation has finished.
        activeListLiveData.removeSource(liveData);
        if (!isLoadMore) {
            activeList.clear();
        }
        if (list != null) {
            activeList.addAll(list);
        }
        // The posted model holds only this page's prepared items, while activeList holds the
        // accumulated list.
        dataModel.setData(list);
        activeListLiveData.postValue(dataModel);

        // Fetches another page when not on the last page and either a refresh yielded fewer than
        // PAGE_SIZE items after filtering, or a load-more page came back empty. E.g. 20 items
        // minus 5 filtered leaves 15, which is below 20, so the next page loads.
        if (!isLastPage() && ((!isLoadMore && activeList.size() < PAGE_SIZE) || (isLoadMore && list != null && list.isEmpty()))) {
            loadActiveList(true);
        }
    }

    public void loadActiveList(boolean isLoadMore) {
        // A refresh always starts again from the first page.
        if (!isLoadMore) {
            lastValue = -1;
            lastPage = 0;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Without params the label id is empty.
        String lableId = params != null ? params.lableId : "";

        LiveData<Resource2<TData<ActiveListData>>> liveData = ActiveRepository.getInstance().fetchActiveListByLabel(
                puid,
                lableId,
                PAGE_SIZE,
                lastValue);

        // isLoadMore is captured in the callback so the response knows whether to clear
        // activeList.
        activeListLiveData.addSource(liveData, response -> onActiveListResponse(liveData, isLoadMore, response));
    }

    private void onActiveListResponse(LiveData<Resource2<TData<ActiveListData>>> liveData, boolean isLoadMore, Resource2<TData<ActiveListData>> response) {
        if (response.isLoading()) {
            return;
        }
        // The network source is detached as soon as a final response arrives, so later emissions
        // from it are ignored.
        activeListLiveData.removeSource(liveData);

        TData<List<MainActiveData>> dataModel1 = new TData<>();
        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
            dataModel1.setResult(1);
            ActiveListData activeListData = response.data.getData();
            if (activeListData != null) {
                // The cursor is stored before preparation, so an immediate load-more already uses
                // the new lastValue.
                lastPage = activeListData.getLastPage();
                lastValue = activeListData.getLastValue();
                LiveData<List<MainActiveData>> transformed = buildActiveDataLiveData(activeListData);
                // Returns here so the model is posted only once prepared data arrives, via
                // onListPageLoaded.
                activeListLiveData.addSource(transformed, list -> onListPageLoaded(transformed, isLoadMore, dataModel1, list));
                return;
            }
        }
        // 先移除，再更新数据
        activeListLiveData.postValue(dataModel1);
    }

    public final LiveData<List<MainActiveData>> buildActiveDataLiveData(ActiveListData dataModel) {
        MutableLiveData<List<MainActiveData>> liveData = new MutableLiveData<>();
        List<MainActiveData> list = new ArrayList<>();
        if (dataModel != null && dataModel.getList() != null) {
            for (Resource r : dataModel.getList()) {
                list.add(new MainActiveData(r));
            }
        }
        // An empty page is posted straight away with no background job.
        if (list.isEmpty()) {
            liveData.postValue(list);
            return liveData;
        }
        // Preparation runs on a batch job. An error posts an empty list, so onListPageLoaded still
        // runs and detaches this source.
        JobFactory.createBatchJob().submit(() -> prepareActiveData(list)).enqueue(new TaskCallback<List<MainActiveData>>() {
            @Override
            public void onComplete(List<MainActiveData> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable error) {
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    private List<MainActiveData> prepareActiveData(List<MainActiveData> list) {
        // One pass collects course items and notes any group, app or page. Only then are the
        // joined-course list and recent records read. The list is changed in place and returned.
        List<MainActiveData> courseList = new ArrayList<>();
        boolean hasMergedData = false;
        for (MainActiveData data : list) {
            Resource resource = data.getResource();
            if (resource == null) {
                continue;
            }
            Object contents = resource.getContents();
            if (contents instanceof ResXyCourse) {
                courseList.add(data);
            }
            if (contents instanceof Group || contents instanceof AppInfo || contents instanceof BookWeb) {
                hasMergedData = true;
            }
        }
        if (!courseList.isEmpty()) {
            List<String> joinedCourseList = CourseStateManager.getInstance().getCourseListCopy();
            updateCourseStates(courseList, joinedCourseList);
        }
        if (hasMergedData) {
            removeJoinedResources(list);
        }

        return list;
    }

    public List<MainActiveData> getActiveList() {
        return activeList;
    }

    public MainActiveData getActiveData(int position) {
        if (position < 0 || position >= activeList.size()) {
            return null;
        }
        return activeList.get(position);
    }

    public LiveData<TData<List<MainActiveData>>> getActiveListLiveData() {
        return activeListLiveData;
    }

    public LiveData<Boolean> getRemovedEvent() {
        return removedEvent;
    }

    public int getPreloadHeight() {
        return preloadHeight;
    }

    public void onCourseStateChanged(List<String> joinedCourseList) {
        String cataValue = params != null ? params.cataid : "";
        // Only the cataid values "0" and "100000034" re-sync course states; every other cataid is
        // ignored.
        if (("0".equals(cataValue) || "100000034".equals(cataValue))) {
            // updateCourseStates returns true unless it throws, so any pass that completes posts
            // true to removedEvent.
            if (updateCourseStates(activeList, joinedCourseList)) {
                removedEvent.postValue(true);
            }
        }
    }

    /**
     * When the joined list is empty, each course's own isJoin flag is used; otherwise membership
     * of its key in the joined list. Items with a null resource are skipped. Any exception gives false.
     */
    public final boolean updateCourseStates(List<MainActiveData> activeList, List<String> joinedCourseList) {
        try {
            // E.g. with joined list ["k1"], a course with key "k1" gets state 1 and one with key
            // "k2" gets 0.
            boolean kxt = joinedCourseList.isEmpty();
            for (MainActiveData data : activeList) {
                MainActiveData a = data;
                Resource r = a.getResource();
                if (r != null && r.getContents() instanceof ResXyCourse) {
                    if (kxt) {
                        a.setState(((ResXyCourse) r.getContents()).isJoin() ? 1 : 0);
                    } else {
                        a.setState(joinedCourseList.contains(r.getKey()) ? 1 : 0);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void removeJoinedResources(List<MainActiveData> list) {
        // 移除已在最近记录中的群组、应用和微页
        List<ResourceLog> recentRecords = RecentRecordRepository.getInstance().getRecentRecords(getApplication());
        // With no recent records, nothing is removed.
        if (recentRecords == null || recentRecords.isEmpty()) {
            return;
        }

        Iterator<MainActiveData> iterator = list.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next().getResource();
            if (resource == null) {
                continue;
            }
            if (resource.getContents() instanceof Group
                    || resource.getContents() instanceof AppInfo
                    || resource.getContents() instanceof BookWeb) {

                if (isInLogList(recentRecords, resource)) {
                    iterator.remove();
                }
            }
        }
    }

    public final boolean isInLogList(List<ResourceLog> logList, Resource resource) {
        for (ResourceLog log : logList) {
            // A match needs both the cataid and the key to be equal.
            if (resource.getCataid().equals(log.getCataid()) && resource.getKey().equals(log.getKey())) {
                return true;
            }
        }
        return false;
    }

    public void removeActiveData(MainActiveData data) {
        // The event is posted only if an item equal to data was actually in the list.
        if (activeList.remove(data)) {
            removedEvent.postValue(true);
        }
    }

    /**
     * @param resource 资源对象
     * @return LiveData
     */
    public LiveData<Resource2<String>> getResourceStatus(Resource resource) {
        ResourceLog resourceLog = RecentManager.buildResourceLog(getApplication(), resource);
        // When no log can be built, a LiveData with an error result is returned, so callers always
        // get something to observe.
        if (resourceLog == null) {
            MutableLiveData<Resource2<String>> liveData = new MutableLiveData<>();
            liveData.postValue(Resource2.errorNoCode(null, ""));
            return liveData;
        }

        return RecordRepository.getInstance().updateResource(resourceLog);
    }

    // 日志记录相关

    public LiveData<Integer> getLogCountLive(Resource resource) {
        ResourceLog log = RecentManager.buildResourceLog(getApplication(), resource);
        if (log == null) {
            MutableLiveData<Integer> liveData = new MutableLiveData<>();
            // When no log can be built, the count 0 is posted instead of calling the repository.
            liveData.postValue(0);
            return liveData;
        }

        return RecentRecordRepository.getInstance().addToTopAsync(getApplication(), log);
    }
}
