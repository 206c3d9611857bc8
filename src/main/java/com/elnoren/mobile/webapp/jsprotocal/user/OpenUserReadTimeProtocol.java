/*
 * Opens the reading-time web page from a profile page, but only for the logged-in user. execute
 * parses "puid" and compares it as text with the current account's puid. On a match,
 * openReadTimeWebPage starts WebAppViewerActivity with the read-time URL. For any other user
 * nothing happens and no callback is made.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开个人主页中阅读时长页面
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class OpenUserReadTimeProtocol extends BaseJsExecutor {

    public OpenUserReadTimeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 打开阅读时长web页面
     *
     * @param mActivity
     */
    public final void openReadTimeWebPage(Activity mActivity) {
        Intent intent = new Intent(mActivity, WebAppViewerActivity.class);
        // The URL comes from ApiUrls rather than from the parameter, so every call opens the same
        // page. useClientTool is passed to the viewer as 1.
        intent.putExtra("url", ApiUrls.getReadTimeUrl());
        intent.putExtra("useClientTool", 1);
        mActivity.startActivity(intent);
    }

    @Override
    public void execute(String value) {
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(value);
            int puid = data.optInt("puid");//用户puid
            String mRealName = data.optString("realname");//用户真实姓名
            int sex = data.optInt("");
            boolean isCurrentUser = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),"" + puid);//是否为当前登录人
            // The parsed name and sex are not used. Only the puid match decides whether the page
            // opens.
            if(isCurrentUser){
                openReadTimeWebPage(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
