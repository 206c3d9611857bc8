/*
 * Opens the recent-records screen when the page asks. execute reads showCommonUsed from the JSON
 * argument and hands it, with the activity kept in activity32, to RecentRecordActivity.start.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数解析
 * showCommonUsed 是否显示常用
 */
@Protocol(name = "CLIENT_OPEN_RECENT_USE")
public class OpenRecentUseProtocol extends BaseJsExecutor {
    /**
     * The same activity the base class receives, kept separately for openRecentRecord.
     */
    public Activity activity32;

    public OpenRecentUseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity32 = activity;
    }

    public final void openRecentRecord(int showCommonUse) {
        RecentRecordActivity.start(activity32, showCommonUse);
    }

    @Override
    public void execute(String argument) {
        try {
            JSONObject jsonObject = new JSONObject(argument);
            // optInt yields 0 when showCommonUsed is absent or not numeric, so the screen then
            // gets 0; malformed JSON is printed and nothing opens.
            int showCommonUse = jsonObject.optInt("showCommonUsed");
            openRecentRecord(showCommonUse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
