/*
 * Drives the hot-posts list. Pages of hot-group resources are fetched through
 * fetchParsedActiveList with the fixed hot category id, so each MainHotGroup already has a topic
 * to show and a join state. loadHotPage attaches the request to resultLiveData; onHotPageResponse
 * detaches it, updates the paging cursor, accumulates resourceList and posts the page.
 * loadPraiseStatus sends the shown topics' uuids for lookup, and applyPraiseStatus writes each
 * topic's isPraise flag, with the outcome posted to praiseLiveData. buildSourceData and
 * praiseTopic serve forwarding and praise actions on single items.
 */
package com.elnoren.mobile.study.home.mainpage2.active.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.util.ScreenUtil;
import com.gartetor.to.TData;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.elnoren.mobile.study.home.mainpage2.active.respository.ActiveRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import app.group.topic.GroupManager2;

public class MainPageHotViewModel extends AndroidViewModel {
    public static final int PAGE_SIZE = 20;

    public MediatorLiveData<TData<List<Resource>>> resultLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> praiseLiveData = new MediatorLiveData<>();

    /**
     * -1 means no cursor; fetchParsedActiveList sends lastValue only when it is 0 or more.
     */
    public long lastValue = -1;
    public long lastPage;

    public int preloadHeight;
    public List<Resource> resourceList = new ArrayList<>();

    public MainPageHotViewModel(@NonNull Application application) {
        super(application);
        preloadHeight = ScreenUtil.toSize(ScreenUtil.getScreenMetrics(application)).getHeight() * 2;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public boolean isLastPage() {
        return lastPage == 1;
    }

    public void loadHotPage(boolean isLoadMore) {
        // A refresh restarts from the first page.
        if (!isLoadMore) {
            lastValue = -1;
            lastPage = 0;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Going through the parsed variant means entries without a showable topic are already
        // removed when the response arrives.
        LiveData<Resource2<TData<ActiveListData>>> liveData = ActiveRepository.getInstance().fetchParsedActiveList(
                puid,
                "100000013",
                PAGE_SIZE,
                lastValue);
        resultLiveData.addSource(liveData, response -> onHotPageResponse(liveData, isLoadMore, response));
    }

    private void onHotPageResponse(LiveData<Resource2<TData<ActiveListData>>> liveData, boolean isLoadMore, Resource2<TData<ActiveListData>> response) {
        if (response.isLoading()) {
            return;
        }
        resultLiveData.removeSource(liveData);
        TData<List<Resource>> model = new TData<>();
        // On failure the model is posted without data or a result of 1, and the cursor is left
        // alone so the same page can be retried.
        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
            model.setResult(1);
            ActiveListData activeListData = response.data.getData();
            if (activeListData != null) {
                lastPage = activeListData.getLastPage();
                lastValue = activeListData.getLastValue();
                // The posted model carries only this page, while resourceList accumulates pages
                // and is cleared on refresh.
                model.setData(activeListData.getList());

                if (!isLoadMore) {
                    resourceList.clear();
                }
                if (activeListData.getList() != null) {
                    resourceList.addAll(activeListData.getList());
                }

            }
        }
        resultLiveData.postValue(model);
    }

    public LiveData<TData<List<Resource>>> getResultLiveData() {
        return resultLiveData;
    }

    public int getPreloadHeight() {
        return preloadHeight;
    }

    public List<Resource> getResourceList() {
        return resourceList;
    }

    public void loadPraiseStatus(List<Resource> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Only hot-group entries whose shown topic has a non-blank uuid are included; if none
        // qualify, no request is made.
        List<String> uuidList = new ArrayList<>();
        for (Resource resource : list) {
            if (resource.getContents() instanceof MainHotGroup) {
                MainHotGroup mainHotGroup = (MainHotGroup) resource.getContents();
                Topic hotTopic = mainHotGroup.getShowHotTopic();
                if (hotTopic != null && CommonUtils2.isNotBlank(hotTopic.getUuid())) {
                    uuidList.add(hotTopic.getUuid());
                }
            }
        }

        if (uuidList.isEmpty()) {
            return;
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<TData<List<String>>>> liveData = ActiveRepository.getInstance().fetchTopicStatus(puid, uuidList);
        // The same list object is captured so the flags are written onto the resources the request
        // was built from.
        praiseLiveData.addSource(liveData, response -> onPraiseStatusResponse(liveData, list, response));
    }

    private void onPraiseStatusResponse(LiveData<Resource2<TData<List<String>>>> liveData, List<Resource> resourceList, Resource2<TData<List<String>>> response) {
        if (response.isLoading()) {
            return;
        }
        praiseLiveData.removeSource(liveData);

        // A failed response leaves the flags and praiseLiveData untouched. setValue is used
        // because MediatorLiveData source callbacks run on the main thread.
        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
            boolean changed = applyPraiseStatus(resourceList, response.data.getData());
            praiseLiveData.setValue(changed);
        }
    }

    public final boolean applyPraiseStatus(List<Resource> resourceList, List<String> praiseTopicList) {
        // A null or empty answer returns false without resetting any flag.
        if (praiseTopicList == null || praiseTopicList.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (Resource resource : resourceList) {
            if (resource.getContents() instanceof MainHotGroup) {
                MainHotGroup mainHotGroup = (MainHotGroup) resource.getContents();
                Topic hotTopic = mainHotGroup.getShowHotTopic();
                if (hotTopic == null) {
                    continue;
                }
                // Compares the topic id turned into a string. E.g. id 42 with ["42"] sets isPraise
                // to 1 and makes the result true; topics not in the list are set to 0.
                if (praiseTopicList.contains(hotTopic.getId() + "")) {
                    changed = true;
                    hotTopic.setIsPraise(1);
                } else {
                    hotTopic.setIsPraise(0);
                }
            }
        }

        return changed;
    }

    public LiveData<Boolean> getPraiseLiveData() {
        return praiseLiveData;
    }

    public SourceData buildSourceData(Resource resource) {
        if (resource.getContents() instanceof MainHotGroup) {
            MainHotGroup mainHotGroup = (MainHotGroup) resource.getContents();
            Topic topic = mainHotGroup.getShowHotTopic();
            if (topic != null) {
                // A topic without a group gets the hot group itself, which changes the shared
                // topic object before the attachment is built.
                if (topic.getGroup() == null) {
                    topic.setGroup(mainHotGroup);
                }
                Attachment attachment = ForwardAttachmentFactory.createTopicAttachment(topic);
                SourceData source = new SourceData();
                source.setSourceType(9);
                source.setChatAttachment(attachment);
                return source;
            }

        }
        // Null for any resource that is not a hot group or has no shown topic.
        return null;
    }

    public LiveData<Resource2<Result>> praiseTopic(String uuid, boolean isPraise) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid is replaced by "" before the call.
        if (CommonUtils2.isBlank(puid)) {
            puid = "";
        }
        // isPraise true calls cancelTop, and false calls removeGroup, each with the topic uuid and
        // puid.
        if (isPraise) {
            return GroupManager2.getInstance().cancelTop(uuid, puid);
        } else {
            return GroupManager2.getInstance().removeGroup(uuid, puid);
        }
    }
}
