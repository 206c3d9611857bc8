/*
 * Adds a resource described by the page to the recent list. execute parses the JSON argument into
 * a Resource and passes it to ResourceOpener.addToRecent. It then replies with the page's original
 * fields plus the returned status.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_RES_RECENTLY")
public class RecentlyResProtocol extends BaseJsExecutor {
    /**
     * Application context taken at construction and used for addToRecent.
     */
    public Context context;

    public RecentlyResProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
        this.context = activity.getApplicationContext();
    }

    @Override
    public void execute(String argument) {
        if (StringUtils3.isBlank(argument)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(argument);
            Resource resource = ResourceJsonParser.toResource(jsonObject);
            // A null parse result ends without a callback; any exception, including a parse
            // failure, is only printed.
            if (resource != null) {
                int status = ResourceOpener.addToRecent(context, resource);
                // A second parse builds the reply from the page's own fields, with only status
                // added.
                JSONObject cb = new JSONObject(argument);
                cb.put("status", status);
                triggerCallback(cb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
