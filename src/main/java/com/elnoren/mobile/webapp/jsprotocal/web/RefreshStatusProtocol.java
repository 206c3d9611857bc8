/*
 * Tells WebViewerUtil that the web page asked for a refresh, for CLIENT_REFRESH_STATUS.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 网页是否需要刷新
 *
 status
 1: 刷新
 其他: 不处理
 */
@Protocol(name = "CLIENT_REFRESH_STATUS")
public class RefreshStatusProtocol extends BaseJsExecutor {
    public RefreshStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        try {
            JSONObject json = new JSONObject(args);
            int status = json.optInt("status");
            // Only status 1 is forwarded. A missing status reads as 0 and, like any other value or
            // an unparseable argument, changes nothing.
            if(status == 1){
                WebViewerUtil.getInstance().notifyRefreshMode(status);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
