/*
 * Passes the page's "enable" flag and "timeInternal" interval in milliseconds to the listener's
 * updateProgress. Nothing is sent unless the flag is present.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_MONITOR_TOP_VIEW")
public class MonitorTopViewProtocol extends BaseJsExecutor {
    public MonitorTopViewProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // -1 marks a missing key, so updateProgress is called only when the page actually sent
            // a flag.
            int enabled = jsonObject.optInt("enable", -1);
            // When absent, the interval defaults to 30 * 1000 = 30000 ms.
            long interval = jsonObject.optLong("timeInternal", 30 * 1000);
            if (enabled != -1) {
                if (webAppListener != null) {
                    webAppListener.updateProgress(enabled,interval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
