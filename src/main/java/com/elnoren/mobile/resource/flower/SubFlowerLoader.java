/*
 * Loads per-subject flower counts for a bookshelf on a retry job tied to a lifecycle owner. The
 * subject keys come either from ResourceDao for the current account and that bookshelf, when
 * loadMySubFlower is set, or from the resources list filtered by catalog id. The keys are joined
 * with commas and sent as the "ids" parameter to the counts API. The JSON reply is parsed into a
 * FlowerDataList. setResources and setLoadMySubFlower must be called before loadSubFlowerData,
 * because the job reads those fields when it runs.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import app.resource.db.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import app.http.NetworkClient;
import url.UrlBuilder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubFlowerLoader {
    public Context context;
    /*资源列表*/
    public List<Resource> resources;
    /*是否从本地加载我的专题*/
    public boolean loadMySubFlower = false;

    public SubFlowerLoader(Context context) {
        this.context = context;
    }

    /**
     * Joins with commas and no trailing separator: ["a","b","c"] gives "a,b,c". A null or empty
     * list returns null.
     */
    public final String joinKeys(List<String> keys) {
        if (keys == null || keys.isEmpty())
            return null;
        String result = "";
        for (int i = 0; i < keys.size(); i++) {
            if (i == keys.size() - 1) {
                result += keys.get(i);
            } else {
                result += keys.get(i) + ",";
            }
        }
        return result;
    }

    public final Map<String, String> buildIdsParams(String ids) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        return params;
    }

    /**
     * Keeps, in their original order, the keys of resources whose catalog id equals the fixed id
     * string.
     */
    public final List<String> filterSubResourceKeys(List<Resource> resources) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            if (!StringUtils3.isEqual(resources.get(i).getCataid(), "100000001")) {
                continue;
            }
            Resource resource = resources.get(i);
            keys.add(resource.getKey());
        }
        return keys;
    }

    /*
     * 加载专题花瓣数据
     * */
    public void loadSubFlowerData(LifecycleOwner lifecycleOwner, String bookShelfKey, TaskCallback taskCallback) {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<FlowerDataList<SubFlowerData>>() {

                    @Override
                    public FlowerDataList<SubFlowerData> doInBackground() {
                        //没有书架数据
                        if (bookShelfKey == null) {
                            // A null result, both here and for an empty key list, means nothing
                            // was requested, as distinct from a failed request.
                            return null;
                        }
                        List<String> keys = null;
                        if (loadMySubFlower) {
                            ResourceDao resourceDao = ResourceDao.getInstance(context);
                            // Reads keys for the current account's uid and this bookshelf from the
                            // local resource table.
                            keys = resourceDao.queryKeys(AccountManager.getInstance().getAccount().getUid(), bookShelfKey);
                        } else {
                            keys = filterSubResourceKeys(resources);
                        }
                        if (keys == null || keys.isEmpty()) {
                            return null;
                        }
                        String resourceKeyStr = joinKeys(keys);

                        String api = ApiUrls.getRecDatasCountUrl(bookShelfKey);
                        FlowerDataList<SubFlowerData> result = new FlowerDataList<>();
                        try {
                            String rstStr = NetworkClient.newHttpRequest(api)
                                    .setParams(UrlBuilder.buildParams(buildIdsParams(resourceKeyStr)))
                                    .execute()
                                    .string();
                            List<SubFlowerData> list = new ArrayList<>();
                            // An empty response body leaves result with no result code or data
                            // set.
                            if (!StringUtils3.isEmpty(rstStr)) {
                                JSONObject jo = new JSONObject(rstStr);
                                int loadResult = jo.optInt("result");
                                result.setResult(loadResult);
                                if (loadResult == 1) {
                                    //解析专题花瓣数据
                                    ResourceJsonParser.parseFlowerData(keys, jo.optString("data"), list);
                                    result.setData(list);
                                } else {
                                    result.setErrorMsg(jo.optString("errorMsg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, whether network, JSON or parsing, is reported as result
                            // 0 with a fixed error message, not as an exception.
                            result.setResult(0);
                            result.setErrorMsg("获取数据出错");
                        }
                        // Clearing happens only after parsing, which is the last step that reads
                        // the keys.
                        if (!keys.isEmpty()) {
                            keys.clear();
                        }
                        return result;
                    }
                })
                .enqueueWithLifecycle(lifecycleOwner, taskCallback);
    }

    public void setLoadMySubFlower(boolean isLoadMySubFlowerData) {
        loadMySubFlower = isLoadMySubFlowerData;
    }

    /*设置资源列表*/
    public void setResources(List<Resource> resources) {
        // Stores the list reference, which the job reads only when it runs.
        this.resources = resources;
    }
}
