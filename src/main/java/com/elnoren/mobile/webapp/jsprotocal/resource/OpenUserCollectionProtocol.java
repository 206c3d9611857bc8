/*
 * Opens a user's collection list from the page. execute reads puid as a number and realname from
 * the JSON argument. When puid equals the signed-in account's puid, it opens the own
 * ResourceActivity. Otherwise, for a positive puid, it opens ContainerFragmentActivity hosting
 * HisSubscripeDataFragment with the name, the puid and a fixed commonTitle string.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 查看用户收藏
 * 参数解析
 * puid   用户名puid
 * realname 用户真实姓名
 * sex 性别
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_COLLECTION")
public class OpenUserCollectionProtocol extends BaseJsExecutor {

    public OpenUserCollectionProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Hosts the same fragment as the subscription requests, with an added commonTitle entry in the
     * data Bundle; puid arrives already converted to a decimal string.
     */
    public final void openUserCollection(Activity mActivity, String realname, String puid) {
        Intent intent = new Intent(mActivity, ContainerFragmentActivity.class);
        intent.putExtra("class", HisSubscripeDataFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", realname);
        bundle.putString("commonTitle", "\u6536\u85cf");
        bundle.putString("puid", puid);
        intent.putExtra("data", bundle);
        mActivity.startActivity(intent);
    }

    /**
     * Uses the same extras as the own-subscription screen: an args Bundle with isShowBackBtn true.
     */
    public final void openResourceActivity(Activity mActivity) {
        Intent intent = new Intent(mActivity, ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public void execute(String argument) {
        if (StringUtils3.isEmpty(argument)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(argument);
            // Read with optInt, so a missing or non-numeric puid gives 0, while a numeric string
            // such as "123" gives 123.
            int puid = jsonObject.optInt("puid");
            String realname = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");
            //如果被查看的是自己的收藏
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid + "")) {
                openResourceActivity(activity);
            } else {
                // A non-matching puid of 0 or below opens nothing, which covers a missing puid.
                if (puid <= 0) return;
                openUserCollection(activity, realname, puid + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
