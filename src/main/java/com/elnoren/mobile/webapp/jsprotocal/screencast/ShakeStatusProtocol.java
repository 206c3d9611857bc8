/*
 * Reports device shakes to the web page. execute turns listening on when enable is 1 and off
 * otherwise. While registered, the accelerometer listener sends {"shakeState":1} through
 * triggerJsBridge whenever any axis exceeds 17 in magnitude. onPause unregisters the sensor and
 * onResume registers it again, while enableState and pauseState decide whether a reading is
 * reported.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SHAKE_STATUS")
public class ShakeStatusProtocol extends BaseJsExecutor {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeListener listener;
    /**
     * Last enable value received from JS; a missing enable field reads as 0.
     */
    private int enableState;
    /**
     * Stays -1 until the first lifecycle callback, is 1 while paused and 0 after resume. Reports
     * go out whenever it is not 1.
     */
    private int pauseState = -1;

    public ShakeStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
        initSensor();
    }

    private void initSensor() {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void handleEnable(String value) {
        try {
            JSONObject jso = new JSONObject(value);
            enableState = jso.optInt("enable");
            if (enableState == 1) {
                startListening();
            } else {
                stopListening();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the current listener or creates a new one. onResume calls this regardless of
     * enableState, so the sensor can be registered while reports are still blocked by the
     * enableState check.
     */
    private void startListening() {
        if (listener == null) {
            listener = new ShakeListener();
        }
        sensorManager.registerListener(listener,
                accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Clearing listener makes the next startListening create a fresh instance.
     */
    private void stopListening() {
        if (listener != null) {
            sensorManager.unregisterListener(listener, accelerometer);
            listener = null;
        }
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void execute(String value) {
        handleEnable(value);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseState = 1;
        stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        pauseState = 0;
        startListening();
    }

    class ShakeListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // Accelerometer values are in m/s², so a device at rest reads about 9.8 on one
                // axis and stays under 17. Only a sharp movement on some axis passes this check.
                if (Math.abs(x) > 17
                        || Math.abs(y) > 17
                        || Math.abs(z) > 17) {
                    if (enableState == 1
                            && pauseState != 1) {
                        triggerJsBridge(protocolName, buildStateJson(1));
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    /**
     * Builds e.g. {"shakeState":1}, the only state this class sends.
     */
    private String buildStateJson(int shakeState) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("shakeState", shakeState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso.toString();
    }
}
