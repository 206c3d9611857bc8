/*
 * Opens a user's subscription list from the page. execute pulls uid, puid and uname from the JSON
 * argument, each an empty string when absent. openSubscribes then compares them with the signed-in
 * account. A match on either id opens the own ResourceActivity with a back button. Anything else
 * opens ContainerFragmentActivity hosting HisSubscripeDataFragment, with the identifying data in a
 * Bundle.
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
 * 进入用户订阅详情
 * 参数解析
 * uid    用户id
 * puid   用户名puid
 * uname 用户名
 * <p>
 * 1.uid不为空时带上uid参数进入用户订阅;2、uid为空时带上puid参数进入用户订阅
 */
@Protocol(name = "CLIENT_OPEN_SUBS")
public class OpenSubsProtocol extends BaseJsExecutor {

    public OpenSubsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * A match on either id is enough, so a page that sends only the user's own puid still lands on
     * the own screen.
     */
    public final void openSubscribes(String uid, String puid, String uname) {
        //如果被查看的是自己的订阅
        if (StringUtils3.isEqual(uid, AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.isEqual(puid, AccountManager.getInstance().getAccount().getPuid())) {
            Intent intent = new Intent(activity, ResourceActivity.class);
            Bundle bundle = new Bundle();
            // Options go under the args extra, with isShowBackBtn set to true.
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            // The container is told which fragment to host by class name; the fragment's values go
            // under the data extra.
            intent.putExtra("class", HisSubscripeDataFragment.class.getName());
            Bundle bundle = new Bundle();
            //uid不为空时带上uid参数进入用户订阅
            if (!StringUtils3.isEmpty(uid)) {
                bundle.putString("uid", uid);
            } else {
                //uid为空时带上puid参数进入用户订阅
                bundle.putString("puid", puid);
            }
            bundle.putString("name", uname);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public void execute(String argument) {
        try {
            // An empty argument ends here without opening anything; any later exception is only
            // printed.
            if (StringUtils3.isEmpty(argument))
                return;
            JSONObject jsonObject = new JSONObject(argument);
            String uid = jsonObject.optString("uid");
            String puid = jsonObject.optString("puid");
            String uname = jsonObject.optString("uname");
            openSubscribes(uid, puid, uname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
