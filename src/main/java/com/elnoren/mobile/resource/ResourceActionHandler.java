/*
 * Sends two kinds of per-resource change: moving one resource into a folder, and setting or
 * clearing its top sign. A second request for a resource with the same cataid and key is refused
 * while the previous request of that kind is unfinished. Moves are delegated to
 * ResourceManager.moveResources. Top-sign changes call a server URL through DataLoadThread and
 * write the database in the background on success. They then return to this object's handler to
 * clear the in-flight entry, update the in-memory resource and report to the caller.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.resource.db.ResourceDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceActionHandler {

    /**
     * Handler() binds to the looper of the thread that constructs this object, so top-sign results
     * are delivered on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Resources with a top-sign request in flight, matched by cataid and key.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Resources with a move request in flight, matched the same way.
     */
    public List<Resource> pendingResources = new ArrayList<>();

    public static interface ResourceActionCallback {
        public void onResult(boolean result,
                             String message,
                             String uid,
                             Resource resource,
                             int topSign);

        public void onRequestSent(String uid,
                                  Resource resource,
                                  int topSign);
    }

    /**
     * 将 resource 移动到 folder 中，同一资源的请求完成前不重复提交
     */
    public void addToFolder(Context context,
                            Resource resource,
                            Resource folder,
                            ResourceManager.ResultCallback2 callback) {
        // A duplicate request returns without touching callback, so the caller gets neither
        // onStart nor onResult for it.
        for (Resource res : pendingResources) {
            if (StringUtils3.isEqual(res.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(res.getKey(), resource.getKey())) {
                return;
            }
        }
        pendingResources.add(resource);
        List<Resource> li = new ArrayList<>();
        li.add(resource);
        ResourceManager.getInstanceFor(context).moveResources(context, li, folder, new ResourceManager.ResultCallback2() {
            @Override
            public void onResult(Result result) {
                // Removes only the first matching entry. The entry is cleared before the caller's
                // callback runs, so the caller may move the same resource again from inside
                // onResult.
                Iterator<Resource> iterator = pendingResources.iterator();
                while (iterator.hasNext()) {
                    Resource res = iterator.next();
                    if (StringUtils3.isEqual(res.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(res.getKey(), resource.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    public void updateTopsign(final Context context,
                              final String uid,
                              final Resource resource,
                              final int topSign,
                              final ResourceActionCallback callback) {
        for (Resource res : resources) {
            if (StringUtils3.isEqual(res.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(res.getKey(), resource.getKey())) {
                return;
            }
        }
        resources.add(resource);
        // A topSign of 0 selects the cancel URL; any other value, not only 1, selects the stick
        // URL.
        String url = topSign == 0 ?
                ApiUrls.buildCancelStickSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid())
                : ApiUrls.stickSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        DataLoadThread dataLoadThread = new DataLoadThread(context, 0, url);
        dataLoadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(final Context context,
                                               boolean isLoadSuccess,
                                               int loaderId,
                                               final Result result) {
                // Runs in the background: the local database is updated to topSign only when the
                // request succeeded.
                DataParser.parseResultStatus(context, result);
                ResourceDao dao = ResourceDao.getInstance(context);
                // A status of 1 is the success case here and later in this callback; any other
                // status leaves the database as it was.
                if (result.getStatus() == 1) {
                    dao.updateTopSign(uid, resource.getCataid(), resource.getKey(), topSign);
                }
                // The in-flight entry is removed on the handler's thread whatever the outcome, so
                // a failed request can be sent again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<Resource> iterator = resources.iterator();
                        while (iterator.hasNext()) {
                            Resource res = iterator.next();
                            if (StringUtils3.isEqual(res.getCataid(), resource.getCataid())
                                    && StringUtils3.isEqual(res.getKey(), resource.getKey())) {
                                iterator.remove();
                                break;
                            }
                        }
                        // If the current account changed while the request ran, the in-memory
                        // update and the callback are skipped. The database write above has still
                        // happened for the old uid.
                        if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), uid)) {
                            return;
                        }
                        if (result.getStatus() == 1) {
                            // shouldUpdate sets the new topSign on the cached resource and returns
                            // true to keep the update.
                            ResourceManager.getInstanceFor(context).
                                    updateResource(resource, new ResourceManager.ResourceUpdateCallback() {
                                        @Override
                                        public boolean shouldUpdate(Resource newResource, Resource oldResource) {
                                            oldResource.setTopsign(topSign);
                                            return true;
                                        }
                                    });
                        }
                        if (callback != null) {
                            callback.onResult(result.getStatus() == 1,
                                    result.getMessage(),
                                    uid, resource, topSign);
                        }
                    }
                });

            }
        });
        // onRequestSent fires after the in-flight entry is recorded and before the request starts.
        if (callback != null) {
            callback.onRequestSent(uid, resource, topSign);
        }
        dataLoadThread.loadData();
    }


}
