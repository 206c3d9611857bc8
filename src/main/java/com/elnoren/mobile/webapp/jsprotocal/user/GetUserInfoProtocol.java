/*
 * Answers the page's user-info request with the current account's public data as JSON, ignoring
 * the request parameters.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.json.JsonUtils;

/**
 * 获取用户基础信息
 */
@Protocol(name = "CLIENT_GET_USERINFO")
public class GetUserInfoProtocol extends BaseJsExecutor {

    public GetUserInfoProtocol(Activity activity, WebClient webApp) {
        super(activity, webApp);
    }

    /***
     * 取得用户的信息
     */
    public void replyUserInfo(String jsonValue) {
        // The object returned by getAccountPublic() is serialized whole with JsonUtils and passed
        // to triggerCallback as the reply.
        String result = JsonUtils.toJson(AccountManager.getInstance().getAccountPublic());
        triggerCallback(result);
    }

    @Override
    public void execute(String jsonValue) {
        this.replyUserInfo(jsonValue);
    }

}
