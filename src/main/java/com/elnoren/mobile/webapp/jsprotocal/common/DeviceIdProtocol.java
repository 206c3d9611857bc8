/*
 * Answers CLIENT_DEVICE_ID by sending a JSON object with a "uuid" field, taken from
 * DeviceIdentity.getUniqueId(), back through triggerJsBridge under this protocol's name. Params
 * are ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.zenvario.DeviceIdentity;

import org.json.JSONObject;

@Protocol(name = "CLIENT_DEVICE_ID")
public class DeviceIdProtocol extends BaseJsExecutor {

    public DeviceIdProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    public final void reportDeviceId() {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("uuid", DeviceIdentity.getUniqueId());
            triggerJsBridge(getProtocolName(), mJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean matchesProtocolName(String protocalName) {
        // Compares the inherited protocolName with the requested name using StringUtils3.isEqual;
        // returns true only when they are equal.
        if (StringUtils3.isEqual(protocolName, protocalName)) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void execute(String params) {
        reportDeviceId();
    }
}
