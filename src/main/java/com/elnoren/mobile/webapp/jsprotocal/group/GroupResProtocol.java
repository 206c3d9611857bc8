/*
 * Handles CLIENT_OPEN_GROUPRES by reading "Groupbbsid" and "GroupId" from the page JSON and
 * passing both, with two zero arguments, to GroupUtils.openGroupResources. Parse errors, including
 * null params, are caught and printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;

import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 打开小组资料协议
 *
 */
@Protocol(name = "CLIENT_OPEN_GROUPRES")
public class GroupResProtocol extends BaseJsExecutor {

    public GroupResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject jObject = new JSONObject(params);
            // optString gives "" for a missing key, so absent ids arrive as empty strings rather
            // than null.
            String groupBbsId = jObject.optString("Groupbbsid");
            String groupId = jObject.optString("GroupId");
            GroupUtils.openGroupResources(activity, groupId, groupBbsId, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
