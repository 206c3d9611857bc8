/*
 * Forwards the page's forbiddenFlag for CLIENT_SWIPE_EXIT to the host. It goes to
 * webAppListener.setRefreshEnabled when a listener exists, and otherwise to the fragment's
 * setInterceptSwipeBack.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑退出，以及禁止下拉刷新
 */
@Protocol(name = "CLIENT_SWIPE_EXIT")
public class SwipeExitProtocol extends BaseJsExecutor {

    public SwipeExitProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void applyForbiddenFlag(String args) {
        if(StringUtils3.isBlank(args)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(args);
            int forbiddenFlag = 0;
            forbiddenFlag = jsonObject.optInt("forbiddenFlag",0);
            // Only 1 passes true; 0, a missing key or any other number passes false. The listener
            // takes priority. When neither the listener nor the fragment exists, or the argument
            // is blank or malformed, nothing changes.
            if(forbiddenFlag == 1){
                if(webAppListener != null){
                    webAppListener.setRefreshEnabled(true);
                }else {
                    if(getFragment() != null){
                        getFragment().setInterceptSwipeBack(true);
                    }

                }
            }else {
                if(webAppListener != null){
                    webAppListener.setRefreshEnabled(false);
                }else {
                    if(getFragment() != null){
                        getFragment().setInterceptSwipeBack(false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String args) {
        applyForbiddenFlag(args);
    }
}
