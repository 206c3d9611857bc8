/*
 * Builds the network requests behind the home page's activity lists, tabs and topic praise state,
 * and post-processes one kind of list response. Each fetch method puts its arguments into a query
 * map or call arguments, creates a HomeApi through a token-bearing Retrofit client and returns
 * that call's LiveData. fetchParsedActiveList swaps in a converter that sends the raw body through
 * parseActiveList. parseActiveList turns hot-group entries into MainHotGroup objects, drops those
 * with no topic to show, and then has markJoinedGroups flag the groups already stored locally. One
 * lazily created instance is shared through getInstance.
 */
package com.elnoren.mobile.study.home.mainpage2.active.respository;

import androidx.lifecycle.LiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.gartetor.loader.Data1;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import network.ResponseConverter;
import network.HttpClientBuilder;

import app.util4.CommonUtils2;

import app.api3.HomeApi;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

public class ActiveRepository {
    /**
     * volatile so that a thread reading a non-null instance in the unlocked check also sees it
     * fully constructed.
     */
    public static volatile ActiveRepository instance;
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static ActiveRepository getInstance() {
        if (instance == null) {
            synchronized (ActiveRepository.class) {
                if (instance == null) {
                    instance = new ActiveRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<Data1<ActiveListData>>> fetchActiveList(
            String puid,
            String cataid,
            int pageSize,
            long lastValue) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("cataid", cataid);
        params.put("pageSize", pageSize + "");
        // Here 0 means first page and the cursor is omitted. The label and parsed variants instead
        // omit it only when it is negative, so they send a cursor of 0 as "0".
        if (lastValue != 0) {
            params.put("lastValue", lastValue + "");
        }
        return RetrofitProvider
                .createTokenRetrofit("https://appswh.elnoren.com/")
                .create(HomeApi.class)
                .getActivityList(params);
    }


    public LiveData<Resource2<Data1<List<MainActiveTab>>>> fetchMainActiveTabs(String puid) {
        return RetrofitProvider
                .createTokenRetrofit("https://appswh.elnoren.com/")
                .create(HomeApi.class)
                .getActivityTypes(puid);
    }

    public LiveData<Resource2<TData<ActiveListData>>> fetchActiveListByLabel(
            String puid,
            String labelId,
            int pageSize,
            long lastValue) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("labelid", labelId);
        params.put("pageSize", pageSize + "");
        params.put("ignoreField", "extendParam");
        // -1 is the "no cursor" value; any value from 0 up is sent, so -1 requests the first page.
        if (lastValue >= 0) {
            params.put("lastValue", lastValue + "");
        }
        return RetrofitProvider
                .createTokenRetrofit("https://appswh.elnoren.com/")
                .create(HomeApi.class)
                .getActivityByLabelId(params);
    }

    public LiveData<Resource2<TData<ActiveListData>>> fetchParsedActiveList(
            String puid,
            String cataid,
            int pageSize,
            long lastValue) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("cataid", cataid);
        params.put("pageSize", pageSize + "");
        params.put("ignoreField", "extendParam");
        if (lastValue >= 0) {
            params.put("lastValue", lastValue + "");
        }
        // A custom converter replaces the default JSON conversion so the body passes through
        // parseActiveList before it reaches the LiveData.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TData<ActiveListData>>() {
                    @Override
                    public TData<ActiveListData> convert(ResponseBody response) throws IOException {
                        return parseActiveList(response.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://appswh.elnoren.com/")
                .create(HomeApi.class)
                .getActivityListV2(params);
    }

    public LiveData<Resource2<TData<List<String>>>> fetchTopicStatus(String puid, List<String> topicUuids) {
        // Joins the ids with commas, e.g. ["a","b"] becomes "a,b," before trimming; an empty list
        // yields "".
        StringBuilder builder = new StringBuilder();
        for (String uuid : topicUuids) {
            builder.append(uuid).append(",");
        }
        String uuids = builder.toString();
        // Only the single trailing comma is cut, so "a,b," becomes "a,b".
        if (uuids.endsWith(",")) {
            uuids = uuids.substring(0, uuids.length() - 1);
        }

        return RetrofitProvider
                .createTokenRetrofit("https://groupyd.elnoren.com/")
                .create(HomeApi.class)
                .getPraiseStatus(puid, uuids);
    }

    public LiveData<Resource2<TData<List<MainActiveTab>>>> fetchActiveTabsByCata(String cata, String puid) {
        return RetrofitProvider
                .createTokenRetrofit("https://appswh.elnoren.com/")
                .create(HomeApi.class)
                .getLabelByCataId(cata, puid);
    }

    public final TData<ActiveListData> parseActiveList(String response) {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson knows to build
        // ActiveListData inside TData.
        Type dataModelType = new TypeToken<TData<ActiveListData>>() {
        }.getType();
        TData<ActiveListData> dataModel = GsonHolder.gson().fromJson(response, dataModelType);
        if (dataModel.getData() != null && dataModel.getData().getList() != null) {
            List<Resource> list = dataModel.getData().getList();
            Iterator<Resource> iterator = list.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                // Only entries in the hot-group category with non-blank content are converted;
                // every other entry passes through unchanged.
                if (Objects.equals(resource.getCataid(), "100000013") && CommonUtils2.isNotBlank(resource.getContent())) {
                    MainHotGroup mainHotGroup = GsonHolder.gson().fromJson(resource.getContent(), MainHotGroup.class);
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked without a ConcurrentModificationException.
                    if (mainHotGroup == null) {
                        iterator.remove();
                        continue;
                    }

                    // The topic to show is chosen in order: first most-praised topic, else first
                    // essence topic, else lastUpdateTopic parsed from JSON. A parse failure counts
                    // as no topic.
                    Topic showTopic;
                    if (mainHotGroup.getMostPraiseList() != null && !mainHotGroup.getMostPraiseList().isEmpty()) {
                        showTopic = mainHotGroup.getMostPraiseList().get(0);
                    } else if (mainHotGroup.getEssenceList() != null && !mainHotGroup.getEssenceList().isEmpty()) {
                        showTopic = mainHotGroup.getEssenceList().get(0);
                    } else if (CommonUtils2.isNotBlank(mainHotGroup.getLastUpdateTopic())) {
                        try {
                            showTopic = GsonHolder.gson().fromJson(mainHotGroup.getLastUpdateTopic(), Topic.class);
                        } catch (Exception e) {
                            showTopic = null;
                        }
                    } else {
                        showTopic = null;
                    }
                    // Dropping entries without a topic means every hot-group entry left in the
                    // list has a non-null show topic.
                    if (showTopic == null) {
                        iterator.remove();
                        continue;
                    }
                    mainHotGroup.setShowHotTopic(showTopic);
                    resource.setContents(mainHotGroup);
                }
            }
            // Marking runs after filtering, so only kept groups are checked. An exception from it
            // does not stop the parsed model from being returned.
            try {
                markJoinedGroups(list);
            } catch (Exception e) {
            }
        }
        return dataModel;
    }

    /**
     * Each MainHotGroup entry is first set to joinState 0 and then to 1 if its bbsid equals that
     * of any locally stored group. A null or empty list returns before the group store is read.
     */
    public final void markJoinedGroups(List<Resource> list) throws Exception {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Group> groupList = GroupManager.getInstance(AppLifecycleManager.getInstance().getApplication()).getAllGroups();
        for (Resource resource : list) {
            if (!(resource.getContents() instanceof MainHotGroup)) {
                continue;
            }
            MainHotGroup group = (MainHotGroup) resource.getContents();
            group.setJoinState(0);
            for (Group localGroup : groupList) {
                if (Objects.equals(localGroup.getBbsid(), group.getBbsid())) {
                    group.setJoinState(1);
                    break;
                }
            }
        }
    }
}
