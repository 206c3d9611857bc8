/*
 * Closes the current web activity for CLIENT_ABANDON_FLAG, first setting RESULT_OK when the page
 * passes abandonFlag 1. An activity that is already destroyed, or the main tab activity, is left
 * untouched.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 关闭当前页面，abandonFlag 为 1 时先设置 RESULT_OK
 */
@Protocol(name = "CLIENT_ABANDON_FLAG")
public class AbandonFlagProtocol extends BaseJsExecutor {

    public AbandonFlagProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void handleAbandonFlag(String args) {
        if(ImageLoader2.isActivityDestroyed(activity) || activity instanceof MainTabActivity){
            return;
        }
        try {
            int abandonFlag = 0;
            if(!StringUtils3.isEmpty(args)){
                JSONObject jsonObject = new JSONObject(args);
                // A missing or non-numeric abandonFlag reads as 0, so the page closes without
                // setting a result.
                abandonFlag = jsonObject.optInt("abandonFlag", 0);
            }
            // abandonFlag 为 1 时向上一页返回 RESULT_OK
            if (abandonFlag == 1) {
                activity.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs even when the JSON fails to parse, so any call that passes the guard
            // closes the page; only the result code depends on the argument.
            activity.finish();
        }
    }

    @Override
    public void execute(String args) {
        handleAbandonFlag(args);
    }
}
