/*
 * Turns the page's chat id and id list into form fields, posts them with an HttpRequestTask to the
 * add-members URL, and hands the task's result back to the page as the callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.HttpRequestTask;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.task.TaskListener;
import com.gartetor.ui.WebClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Adds people to a group chat ({"chatId": ..., "puids": [...]}) through the chat server, and answers the
 * page the server's reply ({"result": 0} when it could not be reached).
 */
@Protocol(name = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class AddPersonToGroupProtocol extends BaseJsExecutor {

    public AddPersonToGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // chatId needs no initial value because every path that fails to assign it returns from
        // the catch block.
        String chatId;
        StringBuilder puids = new StringBuilder();
        try {
            JSONObject json = new JSONObject(value);
            chatId = json.optString("chatId");
            JSONArray list = json.optJSONArray("puids");
            // Joins ids with commas, so ["a","b"] gives "a,b"; a missing array leaves puids empty.
            for (int i = 0; list != null && i < list.length(); i++) {
                puids.append(i == 0 ? "" : ",").append(list.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // No request is sent and the page gets no answer when either the chat id or the id list is
        // empty.
        if (TextUtils.isEmpty(chatId) || puids.length() == 0) {
            return;
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("chatgroupid", chatId);
        fields.put("from", "client");
        // The joined ids are wrapped in brackets without quotes, so "a,b" is sent as "[a,b]".
        fields.put("puids", "[" + puids + "]");
        HttpRequestTask task = new HttpRequestTask();
        task.setParamMap(fields);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                triggerCallback(result == null ? "{\"result\":0}" : result.toString());
            }
        });
        task.execute(ApiUrls.getAddChatMembersUrl());
    }
}
