package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ConditionListener;
import com.elnoren.mobile.webapp.jsprotocal.JsCondition;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * A page takes over the back key ({"intercept":1}): back then only tells the page (this protocol's event)
 * and swiping the screen away is held; {"intercept":0} gives back its usual work.
 */
@Protocol(name = "CLIENT_ANDROID_BACK_INTERCEPT")
public class BackInterceptProtocol extends BaseJsExecutor {

    public BackInterceptProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        boolean intercept = false;
        try {
            intercept = new JSONObject(value).optInt("intercept") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            fragment.interceptSwipeBack = intercept;
        }
        if (activity instanceof ConditionListener) {
            ((ConditionListener) activity).onCondition(intercept ? new JsCondition() {
                @Override
                public boolean check() {
                    triggerCallback("{}");
                    return true;
                }
            } : null);
        }
    }
}
