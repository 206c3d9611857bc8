/*
 * Opens the group task editor from a page message. The key and needLoad values are copied as
 * extras onto an intent for EditorForGroupTaskFragment, which is started through FragmentIntents
 * as a swipe-back activity.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.editor.EditorForGroupTaskFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.launch.FragmentIntents;

import org.json.JSONObject;

@Protocol(name = "CLIENT_CLASS_GROUP_TASK")
public class OpenGroupTaskProtocol extends BaseJsExecutor {

    public OpenGroupTaskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            String key = jsonObject.optString("key");
            // A missing needLoad reads as 0 and a missing key as an empty string. Invalid JSON is
            // printed, and nothing starts.
            int needLoad = jsonObject.optInt("needLoad");
            Intent intent = new Intent(getActivity(), EditorForGroupTaskFragment.class);
            Bundle b = new Bundle();
            b.putString("key", key);
            b.putInt("needLoad", needLoad);
            intent.putExtras(b);
            FragmentIntents.startSwipeBackActivity(getActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
