/*
 * Lets the web page subscribe to app-wide action events. execute parses an enable flag and
 * registers one observer on the live data stored under eventKey, bound to the hosting fragment's
 * lifecycle. Each later value posted there is wrapped as {"actionStatus": value}, logged and
 * passed back through triggerCallback, but only while enable is 1.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import androidx.lifecycle.Observer;

import app.livedata.EventBus2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_ACTION_EVENT")
public class ActionEventProtocol extends BaseJsExecutor {

    /**
     * The observer reads this when each event arrives, so a later execute call changes whether
     * events from an existing registration are forwarded; it is -1 when the key is absent.
     */
    public int enable;
    public static String eventKey = "webActionEvent";

    public ActionEventProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void observeEvents(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            enable = jsonObject.optInt("enable", -1);
            EventBus2.getLiveDataByKey(eventKey).observe(getFragment(), observer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Observer<? super Object> observer = new Observer<Object>() {
        @Override
        public void onChanged(Object o) {
            if (enable == 1) {
                JSONObject object = new JSONObject();
                try {
                    object.put("actionStatus", o);
                    LogFacade.createWriter().defaultTag().log("CLIENT_ACTION_EVENT:event_json:"+object.toString());
                    triggerCallback(object.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    };

    @Override
    public void execute(String data) {
        observeEvents(data);
    }
}
