/*
 * Turns a page notice update into two EventBus posts: a RefreshListEvent carrying the notice id,
 * then a RefreshNoticeListEvent with "1". Both go out only when the payload parses and carries a
 * non-zero "noticeId"; parse errors are printed and nothing is posted.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import event.RefreshListEvent;
import event.RefreshNoticeListEvent;

/**
 * 【更新收发摘要同步数据】
 */

@Protocol(name = "CLIENT_UPDATE_NOTICE_LIST")
public class UpdateNoticeListExecutor extends BaseJsExecutor{


    public UpdateNoticeListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsValue) {
        updateNoticeList(jsValue);
    }


    public final void updateNoticeList(String jsValue) {

        if (TextUtils.isEmpty(jsValue)) {
            return;
        }
        try {
            JSONObject jsonParser = new JSONObject(jsValue);
            int noticeId = jsonParser.optInt("noticeId");
            int isProcess = jsonParser.optInt("isProcess");
            // A missing or non-numeric "noticeId" reads as 0, so such payloads post nothing.
            if (noticeId == 0) {
                return;
            }
            // The id event is posted before the general notice-list refresh.
            EventBus.getDefault().post(new RefreshListEvent(noticeId));
            EventBus.getDefault().post(new RefreshNoticeListEvent("1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
