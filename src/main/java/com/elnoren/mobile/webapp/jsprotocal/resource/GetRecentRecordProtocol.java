/*
 * Answers the page's request for recently used resources. execute reads an optional numCount,
 * defaulting to 15, asks RecentResourceRepository for that many items, and observes the LiveData
 * on the hosting AppCompatActivity. replyRecentList then sends the items back as a JSON object
 * with a single list field.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.recent.RecentResourceRepository;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_RECENT_RECORD")
public class GetRecentRecordProtocol extends BaseJsExecutor {

    public GetRecentRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * A null list is replaced by an empty one so the reply still contains a list field.
     */
    private void replyRecentList(ArrayList list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        Map<String, Object> maps = new HashMap<>();
        maps.put("list", list);
        triggerCallback(GsonHolder.gson().toJson(maps));
    }

    @Override
    public void execute(String args) {
        int numCount = 15;
        if (!TextUtils.isEmpty(args)) {
            try {
                JSONObject jsonObject = new JSONObject(args);
                // Example: an argument with numCount 5 asks for 5 items; unparseable JSON is
                // printed and the default 15 is kept.
                numCount = jsonObject.optInt("numCount", numCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only an AppCompatActivity can serve as the lifecycle owner here; any other host gets no
        // reply.
        if (activity instanceof AppCompatActivity) {
            RecentResourceRepository.getInstance()
                    .getRecentResources(activity, numCount)
                    .observe((AppCompatActivity) activity, this::replyRecentList);
        }
    }
}
