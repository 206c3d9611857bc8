/*
 * Reorders the user's common-use resources as the page requests. loadSortedResources parses "data"
 * in a serial background task, keeps only pinned items with special-pinned ones moved to the
 * front, and asks RecentRecordRepository to store that order; the LiveData maps the CallData to
 * the list or null. execute observes it with the fragment, and respondWithResult passes the list
 * to saveResources and replies {"result":1} for a list or {"result":0} for null.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.content.GsonHolder;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import com.google.gson.reflect.TypeToken;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SORT_COMMON_USE")
public class SortCommonUseExecutor extends BaseJsExecutor {

    public SortCommonUseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final LiveData<List<Resource>> loadSortedResources(final String jsValue) {
        return Transformations.map(AsyncTasks.executeSerial(new BackgroundCallable<List<Resource>>() {
            @Override
            public List<Resource> doInBackground() throws Throwable {
                boolean result = false;
                Context context = activity.getApplicationContext();
                final JSONObject jsonParser = new JSONObject(jsValue);
                String data = jsonParser.optString("data");
                // Blank "data" gives a null list, which skips the reorder and leads to a null
                // result.
                List<Resource> resourceList = CommonUtils2.hasNonBlankText(data)? GsonHolder.gson().fromJson(data,new TypeToken<List<Resource>>(){}.getType()): null;
                if (resourceList != null && !resourceList.isEmpty()) {
                    List<Resource> topList = new ArrayList<>();
                    Iterator<Resource> iterator = resourceList.iterator();
                    // Items with topsign >= 1 and speTop == 1 are moved out to the front list,
                    // items with topsign <= 0 are dropped, and other pinned items stay in place.
                    // For example, [A(top 1, spe 0), B(top 0), C(top 2, spe 1)] becomes [C, A].
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (resource.getTopsign() >= 1 && resource.getSpeTop() == 1) {
                            topList.add(resource);
                            //先移除特殊置顶资源，之后放到列表开头
                            iterator.remove();
                        } else if (resource.getTopsign() <= 0) {
                            //移除普通资源中的未置顶资源
                            iterator.remove();
                        }
                    }
                    // Special-pinned items keep their original relative order at the head of the
                    // list.
                    resourceList.addAll(0, topList);
                    if (!resourceList.isEmpty()) {
                        result = RecentRecordRepository.getInstance().reorderRecords(context, resourceList);
                    }
                }
                // Returns null when nothing survived the filter or the repository reports failure;
                // the page then gets result 0.
                return result ? resourceList : null;
            }

        }).execute(), new Function1<CallData<List<Resource>>, List<Resource>>() {
            @Override
            public List<Resource> invoke(CallData<List<Resource>> input) {
                // A null CallData maps to null, which is also reported as result 0.
                return input != null ? input.getData() : null;
            }
        });
    }


    @Override
    public void execute(final String jsValue) {
        if (CommonUtils2.isBlank(jsValue)) {
            return;
        }
        // Each value the LiveData emits while the fragment observes it produces one reply.
        loadSortedResources(jsValue).observe(getFragment(), list -> respondWithResult(list));
    }


    private void respondWithResult(List<Resource> list) {
        // This runs before the reply is built and does nothing for a null list.
        saveResources(list);
        try {
            JSONObject object = new JSONObject();
            object.put("result", list != null ? 1 : 0);
            triggerCallback(object.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void saveResources(List<Resource> resources) {
        if (resources != null) {
            // The returned LiveData is observed forever by an observer that ignores values; no
            // lifecycle owner ends that observation.
            RecordRepository.getInstance().removeResources(resources).observeForever(new EmptyObserver<>());
        }
    }
}
