/*
 * Reads the platform's status bar height resource in pixels and converts it to density-independent
 * units before answering the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Answers the page the height of the status bar, in the page's pixels (dp).
 */
@Protocol(name = "CLIENT_STATUS_BAR_HEIGHT")
public class StatusBarHeightProtocol extends BaseJsExecutor {

    public StatusBarHeightProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        int px = 0;
        // getIdentifier returns 0 when the resource is absent, in which case the height stays 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            px = activity.getResources().getDimensionPixelSize(id);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        try {
            // Example: 72 px at density 3.0 gives 24; 75 px at 2.75 gives 27.27, rounded to 27.
            triggerCallback(new JSONObject().put("height", Math.round(px / density)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
