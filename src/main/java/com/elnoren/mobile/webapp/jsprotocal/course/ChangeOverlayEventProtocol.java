/*
 * Passes the page's overlay events on to the shared SpeedClassHelper singleton. execute parses the
 * JSON into the eventType and webUrl fields, then applyEventType acts on the type. Type 1 attaches
 * the current activity and saves an empty value; any other type detaches the activity and saves
 * the stored webUrl. destory runs applyEventType(0) quietly, so leaving the page always takes the
 * second branch with whatever webUrl the last event left.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import web.speed.SpeedClassHelper;

@Protocol(name = "CLIENT_CHANGE_OVERLAY_EVENT")
public class ChangeOverlayEventProtocol extends BaseJsExecutor {
    public int eventType;
    public String webUrl;

    public ChangeOverlayEventProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
    }

    @Override
    public void execute(String params) {
        handleEvent(params);
    }

    public final void handleEvent(String params) {
        try {
            if (StringUtils3.isBlank(params)) return;
            JSONObject root = new JSONObject(params);
            // A missing eventType becomes -1, which takes the non-1 branch of applyEventType.
            eventType = root.optInt("eventType", -1);
            // The value stays in the field until the next event and is also what destory saves.
            webUrl = root.optString("webUrl");
            applyEventType(eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void applyEventType(int type) {
        if (type == 1) {
            SpeedClassHelper.getInstance().setActivity(activity);
            SpeedClassHelper.getInstance().saveSpeedClass(activity,"");
        } else {
            SpeedClassHelper.getInstance().setActivity(null);
            SpeedClassHelper.getInstance().saveSpeedClass(activity,webUrl);
        }
    }



    @Override
    public void destory() {
        // Leaving the page resets the overlay state
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                applyEventType(0);
            }
        });

    }
}
