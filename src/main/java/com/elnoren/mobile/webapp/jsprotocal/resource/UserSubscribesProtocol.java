/*
 * Opens another user's subscription list. execute takes uid and realName from the userInfo object
 * in the JSON argument. openUserSubscribes then starts ContainerFragmentActivity hosting
 * HisSubscripeDataFragment, with those values in the data Bundle.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 查看用户订阅
 * 参数解析 userInfo
 * <p>
 * uid    用户id
 * realName 用户名
 */
@Protocol(name = "CLIENT_USER_SUBSCRIBES")
public class UserSubscribesProtocol extends BaseJsExecutor {

    public UserSubscribesProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Unlike CLIENT_OPEN_SUBS, this makes no check against the signed-in account, and uid is
     * placed in the Bundle even when empty.
     */
    public final void openUserSubscribes(String uid, String realname) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", HisSubscripeDataFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("name", realname);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String argument) {
        // An empty argument opens nothing; any exception while reading, such as one from a missing
        // userInfo object, is only printed and nothing opens.
        if (StringUtils3.isEmpty(argument)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(argument);
            JSONObject user = object.optJSONObject("userInfo");
            String uid = user.optString("uid");
            String realname = user.optString("realName");
            openUserSubscribes(uid, realname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
