/*
 * Starts NoticeBodyActivity with the page's notice id as an int extra and sends no answer.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Opens the notice the page names ({"noticeId": ...}).
 */
@Protocol(name = "CLIENT_OPEN_NOTICE_BYID")
public class OpenNoticeByIdProtocol extends BaseJsExecutor {

    public OpenNoticeByIdProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // optInt gives 0 for a missing or non-numeric key and coerces a numeric string such as
        // "12" to 12; a non-JSON value also leaves 0.
        int noticeId = 0;
        try {
            noticeId = new JSONObject(value).optInt("noticeId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is taken as no notice, so such ids never open anything.
        if (noticeId == 0) {
            return;
        }
        Intent intent = new Intent(activity, NoticeBodyActivity.class);
        intent.putExtra("noticeId", noticeId);
        activity.startActivity(intent);
    }
}
