/*
 * Handles CLIENT_OPEN_MY_TOPIC_LIST by wrapping the page's "bbsid" in an otherwise empty Group. It
 * launches UsersTopicTabActivity with that group and fixed flags. Blank params and parse errors
 * open nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开我的讨论列表
 */
@Protocol(name = "CLIENT_OPEN_MY_TOPIC_LIST")
public class MyTopicListProtocol extends BaseJsExecutor {

    public MyTopicListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Only delegates to the base class, because this class keeps no state of its own to release.
     */
    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void execute(String params) {
        try {
            // The blank check sits inside the try, so null or whitespace params return quietly.
            if(StringUtils3.isBlank(params)) return;
            JSONObject jObject = new JSONObject(params);
            // A missing bbsid becomes "", and the screen still launches with that group.
            String bbsid = jObject.optString("bbsid", "");
            Group group = new Group();
            group.setBbsid(bbsid);
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            bundle.putBoolean("choiceModel", false);
            // Choice mode is always off, and client_open_my_topic_list is set to 1 so the launched
            // screen can tell it came from this call.
            bundle.putInt("client_open_my_topic_list", 1);
            UsersTopicTabActivity.launch(activity, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
