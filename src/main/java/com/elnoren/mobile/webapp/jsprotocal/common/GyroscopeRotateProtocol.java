/*
 * Lets a web page switch tilt reporting on and off. A request with "enable" set to 1 starts the
 * TiltSensor with a listener that sends each x, y, z reading back as JSON through triggerCallback,
 * and any other value stops it. The enabled field keeps the page's last choice, so onPause stops
 * the sensor and onResume restarts it only when the page had it on.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.sensor.TiltSensor;

@Protocol(name = "CLIENT_GYROSCOPE_ROTATE_CHANGE")
public class GyroscopeRotateProtocol extends BaseJsExecutor {

    public TiltSensor rotationSensor = new TiltSensor();
    /**
     * 0 until the first request; optInt also gives 0 when "enable" is missing, which stops the
     * sensor.
     */
    public int enabled;

    public TiltSensor.TiltListener orientationListener = new TiltSensor.TiltListener() {

        @Override
        public void onTilt(double x, double y, double z) {
            triggerCallback(buildOrientationJson(x, y, z));
        }
    };

    public GyroscopeRotateProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        setEnabledFromJson(params);
    }

    /**
     * Malformed or null params raise an exception that is caught, leaving enabled and the sensor
     * as they were.
     */
    public final void setEnabledFromJson(String params) {
        try {
            JSONObject json = new JSONObject(params);
            enabled = json.optInt("enable");
            if (enabled == 1) {
                rotationSensor.start(orientationListener);
            } else {
                rotationSensor.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops regardless of enabled; onResume decides whether to restart.
        rotationSensor.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 仅在页面开启监听时恢复
        if (enabled == 1) {
            rotationSensor.start(orientationListener);
        }
    }

    /**
     * For example, readings 0.1, -0.2 and 9.8 become a JSON object with keys "x", "y" and "z"
     * holding those values.
     */
    public final String buildOrientationJson(double x, double y, double z) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
            json.put("z", z);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
