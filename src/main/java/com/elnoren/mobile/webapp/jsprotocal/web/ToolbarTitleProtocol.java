/*
 * Sets the toolbar title through the listener from the "webTitle" field of the page's JSON. Empty
 * input and parse errors change nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOOLBAR_TITLE")
public class ToolbarTitleProtocol extends BaseJsExecutor {

    public ToolbarTitleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void setTitle(String title) {
        // A missing key gives "" from optString. Blank titles are skipped, so the current title
        // stays.
        if (!StringUtils3.isBlank(title)) {
            if (webAppListener != null) {
                webAppListener.setTitle(title);
            }
        }
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String webTitle = jsonObject.optString("webTitle");
            setTitle(webTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
