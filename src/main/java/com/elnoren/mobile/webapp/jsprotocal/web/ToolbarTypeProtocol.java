/*
 * Passes the integer "toolbarType" from the page's JSON to the listener's setRightMenuCount. A
 * missing value or a listener that is not added leaves the toolbar as it is.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOOLBAR_TYPE")
public class ToolbarTypeProtocol extends BaseJsExecutor {

    public ToolbarTypeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // -1 stands for a missing or non-numeric key, which is skipped.
            int type = jsonObject.optInt("toolbarType", -1);
            if (type != -1) {
                // The call goes through only when the listener reports isAdded; otherwise the
                // value is dropped.
                if (webAppListener != null && webAppListener.isAdded()) {
                    webAppListener.setRightMenuCount(type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
