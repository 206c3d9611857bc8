/*
 * Answers whether the page's app is subscribed by the current account. The payload gives "appid"
 * or "appurl", and isSubscribed checks each app table's cache for a match under the account's uid
 * and fid. The original JSON is sent back with a "status" of 1 or 0 through triggerJsBridge under
 * this protocol's name.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import app.favorite.RssDatabase;
import app.note.cache.AppInfoCache;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class AppSubscriptionStatusExecutor extends BaseJsExecutor {

    public AppSubscriptionStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns true at the first table whose cache holds a match; a null or empty table list gives
     * false. It matches by app id when isAppId is set, otherwise by URL. getAccount() is called
     * without a null check, so a logged-in account is required.
     */
    public boolean isSubscribed(String value, boolean isAppId) {
        List<String> tableNameList = RssDatabase.getInstance(activity).getAppTableNames();
        if (tableNameList != null && !tableNameList.isEmpty()) {
            for (String tableName : tableNameList) {
                boolean exists;
                AppInfoCache cache = AppInfoCache.getInstance(getActivity(), tableName);
                if (isAppId) {
                    exists = cache.existsByAppId(value,
                            AccountManager.getInstance().getAccount().getUid(),
                            AccountManager.getInstance().getAccount().getFid());
                } else {
                    exists = cache.existsByUrl(value,
                            AccountManager.getInstance().getAccount().getUid(),
                            AccountManager.getInstance().getAccount().getFid());
                }
                if (exists) {
                    return true;
                }
            }
        }
        return false;
    }

    public void checkSubscription(String jsValue) {
        if (StringUtils3.isEmpty(jsValue)) {
            return;
        }
        JSONObject jsParser;
        try {
            jsParser = new JSONObject(jsValue);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        boolean isSubscribed;
        String appId = jsParser.optString("appid");

        // "appid" wins when both keys are present; "appurl" is used only when appid is empty. If
        // both are empty, the page gets no reply.
        if (StringUtils3.isEmpty(appId)) {
            String appUrl = jsParser.optString("appurl");
            if (StringUtils3.isEmpty(appUrl)) {
                return;
            }
            isSubscribed = isSubscribed(appUrl, false);
        } else {
            isSubscribed = isSubscribed(appId, true);
        }

        try {
            // The page gets its own payload back with the status added; for example, a payload
            // with only "appid" returns with "appid" and "status":1 when a match exists.
            jsParser.put("status", isSubscribed ? 1 : 0);
        } catch (JSONException e) {
            // If the status cannot be added, no reply is sent.
            e.printStackTrace();
            return;
        }

        triggerJsBridge(getProtocolName(), jsParser.toString());
    }


    @Override
    public void execute(String jsValue) {
        checkSubscription(jsValue);
    }
}
