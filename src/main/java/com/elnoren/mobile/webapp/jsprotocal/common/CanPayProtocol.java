/*
 * Asks the WeChat SDK whether its app is installed and answers the page with 1 or 0 under
 * "wechat".
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Answers the page whether WeChat can pay here (the WeChat app is installed): {"wechat":1|0}.
 */
@Protocol(name = "CLIENT_CAN_PAY")
public class CanPayProtocol extends BaseJsExecutor {

    public CanPayProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // The API object is created with a null app id and used only for the install check; if the
        // JSON put throws, the error is printed and the page hears nothing.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        try {
            triggerCallback(new JSONObject().put("wechat", api.isWXAppInstalled() ? 1 : 0).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
