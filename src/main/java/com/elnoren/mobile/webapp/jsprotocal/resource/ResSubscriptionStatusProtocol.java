/*
 * Tells the page whether a resource is in the signed-in user's course resources. execute starts a
 * new thread that parses cataid and key and checks CourseResourceDao through isSubscribed. It then
 * adds a status of 1 or 0 to the page's JSON. The reply is posted to the main-thread handler,
 * which calls triggerJsBridge and logs the reply only if webAppListener is still added.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.resource.db.CourseResourceDao;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResSubscriptionStatusProtocol extends BaseJsExecutor {

    /**
     * Bound to the main looper so the reply reaches the page on the UI thread after the background
     * check.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Context context;

    public ResSubscriptionStatusProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
        this.context = activity.getApplicationContext();
    }

    public void checkStatusAndReply(String argument) {
        // An empty argument produces no reply.
        if (StringUtils3.isEmpty(argument)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(argument);
            String cataId = jsonObject.optString("cataid");
            String key = jsonObject.optString("key");

            boolean exists = isSubscribed(cataId, key);
            jsonObject.put("status", exists ? 1 : 0);
            final String response = jsonObject.toString();
            // 回到主线程回调页面
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the reply when the listener is gone or no longer added, since the
                    // check may finish after the page has left.
                    if (webAppListener != null && webAppListener.isAdded()) {
                        triggerJsBridge(getProtocolName(), response);
                        LogFacade.createWriter().write(getProtocolName() + " : " + response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSubscribed(String cataId, String resKey) {
        // Only catalog id 100000002 is looked up; every other catalog reports 0 without touching
        // the database.
        if (StringUtils3.isEqual(cataId, "100000002")) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            CourseResourceDao dao = CourseResourceDao.getInstance(context);
            return dao.exists(uid, cataId, resKey, "");
        }
        return false;
    }

    @Override
    public void execute(final String argument) {
        try {
            // A new thread per request keeps the database read off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkStatusAndReply(argument);
                }
            }).start();
        } catch (OutOfMemoryError error) {
            System.gc();
        }

    }
}
