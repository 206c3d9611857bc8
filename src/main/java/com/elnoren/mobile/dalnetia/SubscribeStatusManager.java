/*
 * Queries and changes the favourite status of resources on a cloud-drive API through Retrofit
 * calls that return LiveData. Status lookups go out in pages of at most pageSize resources. When a
 * list is longer than one page, the whole list is queued in selectedResources, and each successful
 * page removes its entries from the queue by key before the rest is requested. Every page result
 * is posted to the one statusData, so an observer of the returned LiveData receives one list per
 * page. subscribe posts a single status per call on its own LiveData.
 */
package com.elnoren.mobile.dalnetia;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatus;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatusResponse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网盘收藏/取消收藏资源管理者
 */

public class SubscribeStatusManager {

    /**
     * Largest number of resources sent in one status request.
     */
    private int pageSize = 20;

    /**
     * Resources still waiting for a status request. The queue is filled only when a list exceeds
     * one page, and updateSelection drains it by key.
     */
    private Set<Resource> selectedResources;

    /**
     * Shared output for every page of fetchStatus. It is created once, so all callers watch the
     * same stream.
     */
    private MediatorLiveData<List<SubscribeStatus>> statusData;

    public SubscribeStatusManager() {
        statusData = new MediatorLiveData<>();
        selectedResources = new HashSet<>();
        selectedResources.clear();
    }

    /**
     * Runs after a successful page. For each page entry it removes the first queued resource with
     * the same key, then requests whatever is left. Example with 45 resources: 20 are sent and 45
     * are queued. After success 25 remain, and fetchStatus sends 20 of them. Then 5 remain and go
     * out as the last page, after which the queue is empty and paging stops. Later pages follow
     * the set's iteration order, not the caller's list order.
     */
    private void updateSelection(List<Resource> subscribeResources) {
        if (!CommonUtils2.anyCollectionEmpty(selectedResources)) {
            for (Resource resource : subscribeResources) {
                Iterator<Resource> iterator = selectedResources.iterator();
                while (iterator.hasNext()) {
                    Resource selected = iterator.next();
                    if (Objects.equals(resource.getKey(), selected.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        List<Resource> tempAll = new ArrayList<>();
        List<Resource> tempPage = new ArrayList<>();
        tempAll.addAll(selectedResources);
        if (tempAll.size() > pageSize) {
            tempPage.addAll(tempAll.subList(0, pageSize));
        } else {
            tempPage.addAll(tempAll);
        }
        // An empty queue ends the paging.
        if (CommonUtils2.anyCollectionEmpty(tempAll)) {
            return;
        }
        //遍历取下一页数据
        fetchStatus(tempAll);
    }

    /**
     * 取消收藏资源，返回操作后的收藏状态
     */
    public LiveData<SubscribeStatus> subscribe(Resource status) {
        // Sends a remove-favourite request and posts one SubscribeStatus. The status starts as
        // true and becomes false only when the reply succeeds with a true result, so an error or a
        // false result reports the resource as still favourited.
        MediatorLiveData<SubscribeStatus> result = new MediatorLiveData<>();
        SubscribeStatus subscribeStatus = new SubscribeStatus();
        subscribeStatus.setStatus(true);
        subscribeStatus.setCataId(status.getCataid());
        subscribeStatus.setResourceId(status.getKey());
        Map<String, String> param = new HashMap<>();
        // The request carries the current account's puid together with the resource key and
        // cataid.
        param.put("puid", AccountManager.getInstance().getAccount().getPuid());
        param.put("resourceId", status.getKey());
        param.put("cataId", status.getCataid());
        LiveData<Resource2<CloudBaseResponse>> source = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .removeUserFavorite(param);
        // The observer removes its source on the first success or final error, so later emissions
        // are ignored; loading states post nothing.
        result.addSource(source, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isSuccess()) {
                    result.removeSource(source);
                    if (apiResponse.data != null) {
                        if (apiResponse.data.getResult()) {
                            subscribeStatus.setStatus(false);
                        }
                    }
                    result.postValue(subscribeStatus);
                } else if (!apiResponse.isLoading() && apiResponse.isError()) {
                    result.removeSource(source);
                    result.postValue(subscribeStatus);
                }
            }
        });
        return result;
    }

    /**
     * 获取资源的收藏状态
     */
    public LiveData<List<SubscribeStatus>> fetchStatus(List<Resource> resources) {
        // An empty list posts an empty status list at once and sends no request.
        if (CommonUtils2.anyCollectionEmpty(resources)) {
            statusData.postValue(new ArrayList<>());
            return statusData;
        }
        List<Resource> tempPage = new ArrayList<>();
        // Only the first pageSize entries are sent now, and the full list is queued so the later
        // pages can follow. The queue is a set, so adding resources it already holds does not grow
        // it.
        if (resources.size() > pageSize) {
            tempPage.addAll(resources.subList(0, pageSize));
            selectedResources.addAll(resources);
        } else {
            tempPage.addAll(resources);
        }
        List<Resource> finalTempPage = tempPage;

        Map<String, String> param = new HashMap<>();
        param.put("puid", AccountManager.getInstance().getAccount().getPuid());
        // Each resource becomes a resourceId and cataId object, and the whole array goes out as a
        // single JSON string parameter. An entry whose put throws is left out.
        JSONArray resourcesArray = new JSONArray();
        for (Resource resource : finalTempPage) {
            try {
                JSONObject resObj = new JSONObject();
                resObj.put("resourceId", resource.getKey());
                resObj.put("cataId", resource.getCataid());
                resourcesArray.put(resObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        param.put("resourceArray", resourcesArray.toString());
        LiveData<Resource2<SubscribeStatusResponse>> source = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getFavoriteStatus(param);
        // Each call adds a new source to the shared statusData, and the observer removes it once
        // the request ends, so sources do not build up across pages.
        statusData.addSource(source, new Observer<Resource2<SubscribeStatusResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubscribeStatusResponse> apiResponse) {
                if (apiResponse.isSuccess()) {
                    statusData.removeSource(source);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        List<SubscribeStatus> statuses = apiResponse.data.getData();
                        // Next page is only requested after a successful response with a true
                        // result; otherwise the queue is dropped and an empty list is posted.
                        updateSelection(finalTempPage);
                        if (statuses != null) {
                            statusData.postValue(statuses);
                        } else {
                            statusData.postValue(new ArrayList<>());
                        }
                    } else {
                        // A false result clears the queue, which stops paging for the rest of the
                        // list.
                        selectedResources.clear();
                        statusData.postValue(new ArrayList<>());
                    }
                } else if (!apiResponse.isLoading() && apiResponse.isError()) {
                    // A network error posts an empty list, leaves the queue as it is, and requests
                    // no further page.
                    statusData.removeSource(source);
                    statusData.postValue(new ArrayList<>());
                }
            }
        });
        return statusData;
    }
}
