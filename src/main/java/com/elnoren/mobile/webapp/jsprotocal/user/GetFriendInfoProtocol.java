/*
 * Answers a web page's question about whether a user is a contact. execute parses the JSON
 * parameter and reads "puid", asks the shared PersonGroupDataManager for the relation, and calls
 * back to JavaScript under protocolName with a status. Empty input, malformed JSON or an empty
 * puid produce no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否联系人
 */
@Protocol(name = "CLIENT_GET_FRIEND_INFO")
public class GetFriendInfoProtocol extends BaseJsExecutor {
    public static final int REQUEST_CODE_FRIEND_INFO = 0x9083;
    public PersonGroupDataManager friendManager;

    public GetFriendInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // The manager is fetched once for each executor, with the activity as context, and is
        // reused by every execute call.
        friendManager = PersonGroupDataManager.getInstance(activity);
    }

    @Override
    public void execute(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            final JSONObject data = new JSONObject(param);
            final String puid = data.optString("puid");
            if (!TextUtils.isEmpty(puid)) {
                int relation = friendManager.getRelationByPuid(puid);
                // Relations 1 and 2 map to status 1 and any other value maps to 0. For example,
                // relation 2 sends {"status":1} and relation 3 sends {"status":0}.
                int status = (relation == 1 || relation == 2) ? 1 : 0;
                JSONObject resultData = new JSONObject();
                resultData.put("status", status);
                webClient.callbackToJs(protocolName, resultData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
