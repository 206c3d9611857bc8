/*
 * Vibrates the device for the number of milliseconds the page sends in "milliseconds", 200 ms when
 * absent.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.util4.CommonUtils2;

/**
 * 手机震动
 */

@Protocol(name = "CLIENT_SENSOR_VIBRATOR")
public class SensorVibratorProtocol extends BaseJsExecutor {

    public SensorVibratorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // The default stays when params are blank or malformed or lack the key.
        long delay = 200L;
        if (CommonUtils2.isNotBlank(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                delay = jsonObject.optLong("milliseconds", 200L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Zero or a negative value skips vibration.
        if (delay > 0) {
            try {
                // Any Throwable, such as a null service or a SecurityException, is ignored and the
                // page gets no error.
                Vibrator vibrator = (Vibrator) getFragment().getActivity().getApplication()
                        .getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(delay);
            } catch (Throwable ignored) {
            }
        }
    }
}
