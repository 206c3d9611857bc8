/*
 * Applies a resource update from the page. The JSON is parsed into a Resource stamped with the
 * current account's uid and fid. A cataid equal to "100000002" triggers a course fetch through
 * MyCourseManager. Any other cataid updates the stored resource on a new thread, rewrites the
 * matching resource log's stored JSON from the updated row, and then notifies ResourceSubscriber
 * listeners on the main thread. Exceptions raised on the calling thread are printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.content.GsonHolder;
import app.resource.db.ResourceDao;
import app.resource.db.ResourceLogDao;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceSubscriber;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_UPDATE_RESOURCE")
public class UpdateResourceExecutor extends BaseJsExecutor {

    /**
     * Bound to the main looper so listener notification leaves the worker thread.
     */
    public Handler handler;

    public UpdateResourceExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(String jsValue) {
        try {

            if (!StringUtils3.isBlank(jsValue)) {
                JSONObject jsonObject = new JSONObject(jsValue);
                Resource resource = ResourceJsonParser.toResource(jsonObject);
                // getAccount() is used without a null check, so a logged-in account is required; a
                // failure here is caught below and ends the request.
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                    //更新课程
                    MyCourseManager.getInstance().fetchCourses(activity, getFragment());
                } else {
                    //需要异步执行
                    final Context appContext = activity.getApplicationContext();
                    // Exceptions on this worker thread are not covered by the catch below.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The content is written first so that the find below reads the
                            // updated row when rebuilding the log's JSON.
                            ResourceDao.getInstance(appContext).updateContent(resource);
                            ResourceLog resourceLog = ResourceLogDao.getInstance(appContext).findByKey(AccountManager.getInstance().getAccount().getUid(),
                                    resource.getCataid(), resource.getKey());
                            // Only resources that already have a log entry get their stored JSON
                            // refreshed.
                            if (resourceLog != null) {
                                Resource updateResource = ResourceDao.getInstance(appContext).find(AccountManager.getInstance().getAccount().getUid(),
                                        resource.getCataid(), resource.getKey());
                                resourceLog.setResourceJson(GsonHolder.gson().toJson(updateResource));
                                ResourceLogDao.getInstance(appContext).updateLog(resourceLog);
                            }

                            // Listeners are notified only after all database writes on this thread
                            // are done.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceSubscriber.getInstance().notifyListeners();
                                }
                            });
                        }
                    }).start();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
