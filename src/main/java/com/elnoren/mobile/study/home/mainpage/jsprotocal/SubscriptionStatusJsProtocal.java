/*
 * Answers CLIENT_RES_SUBSCRIPTION_STATUS. On a new thread it reads key and cataid from the request
 * and checks the local database for the current user's subscription. It then posts the same JSON
 * back with a status of 1 or 0 to the main thread. The reply is delivered only while the fragment
 * is still added; empty or malformed requests get no reply.
 */
package com.elnoren.mobile.study.home.mainpage.jsprotocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

import app.resource.db.CourseResourceDao;
import app.resource.db.ResourceDao;

public class SubscriptionStatusJsProtocal extends BaseJsProtocol {

    public Context context;
    /**
     * Bound to the main looper so the page callback runs on the UI thread while the database
     * lookup stays on the worker.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Fragment fragment;

    public SubscriptionStatusJsProtocal(Fragment fragment, WebView vWeb) {
        super(fragment.getActivity(), vWeb);
        protocolName = "CLIENT_RES_SUBSCRIPTION_STATUS";
        // Captured at construction and used later for the database lookups.
        this.context = fragment.getContext();
        this.fragment = fragment;
    }

    @Override
    public void execute(final String jsonString) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    queryAndReply(jsonString);
                }
            }).start();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    public void queryAndReply(String jsonString) {
        if (StringUtils3.isEmpty(jsonString)) {
            return;
        }
        final String response;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            String cataId = jsonObject.optString("cataid");
            boolean isSubscribed = isSubscribed(cataId, key);
            // Example: {"key":"k","cataid":"c"} comes back as {"key":"k","cataid":"c","status":1}.
            // Any other fields in the request are echoed unchanged.
            jsonObject.put("status", isSubscribed ? 1 : 0);

            response = jsonObject.toString();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main thread, so the fragment may have been detached by
                    // then; in that case the reply is dropped.
                    if (fragment == null || !fragment.isAdded()) return;
                    SubscriptionStatusJsProtocal.this.triggerCallback(getProtocolName(), response);
                    LogFacade.createWriter().write(getProtocolName() + " : " + response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSubscribed(String cataId, String key) {
        // Course resources are looked up in the course table with an empty cpi. All other cataids
        // use the general resource table by uid, cataid and key.
        if (StringUtils3.isEqual(cataId, "100000002")) {// 课程资源
            return CourseResourceDao.getInstance(context).exists(AccountManager.getInstance().getAccount().getUid(), cataId, key, "");
        }
        return ResourceDao.getInstance(context).exists(AccountManager.getInstance().getAccount().getUid(), cataId, key);
    }
}
