/*
 * Opens a user's profile page from a web page. execute reads "puid" from the JSON parameter and
 * starts the intent that ProfileIntents builds for that puid as a string. The name and sex values
 * parsed here are not used for the launch.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开用户主页
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER")
public class OpenUserProtocol extends BaseJsExecutor {

    public OpenUserProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(value);
            int puid = data.optInt("puid");//用户puid
            String realname = data.optString("realname");//用户昵称
            int sex = data.optInt("");

            // The intent is built with the fragment's context but started from the activity. A
            // missing puid becomes 0, so the profile for "0" is requested. Exceptions are only
            // printed.
            Intent intent = ProfileIntents.createIntent(getFragment().getContext(), puid+"");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
