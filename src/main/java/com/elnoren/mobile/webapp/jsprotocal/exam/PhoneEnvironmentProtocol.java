/*
 * Reports to the page whether developer options or USB debugging are turned on. A report is sent
 * when the page calls with enabled set to 1, and again each time the TopResumedActivityChanged bus
 * value becomes true. That value is watched by an observer registered in the constructor and
 * removed in destory. When both settings are off nothing is sent, so the page hears back only when
 * at least one is on.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.passport.DevSettingsChecker;
import app.livedata.EventBus2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机是否开启开发者设置
 */
@Protocol(name = "CLIENT_PHONE_ENVIRONMENT_CHECK")
public class PhoneEnvironmentProtocol extends BaseJsExecutor {
    private String TAG = "EnvironmentInfoJsExecutor";
    /**
     * Only a Boolean true triggers a report. False, null and values of other types are ignored.
     */
    private final Observer<? super Object> topResumedObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object o) {
            if (o instanceof Boolean) {
                if ((boolean) o) {
                    reportDeveloperSettings();
                }
            }
        }
    };


    public PhoneEnvironmentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // The activity is cast to LifecycleOwner, so the constructor throws unless the host
        // activity implements it. Observation is tied to that activity's lifecycle.
        EventBus2.getLiveDataByKey("TopResumedActivityChanged").observe((LifecycleOwner) activity, topResumedObserver);

    }

    private void reportDeveloperSettings() {
        boolean isOpenDeveloper = DevSettingsChecker.isDevelopmentEnabled(activity);
        boolean isOpenUSBDebug = DevSettingsChecker.isAdbEnabled(activity);

        // Example: developer options on and USB debugging off produce a callback with
        // developSettingEnable 1 and usbDebugEnable 0.
        if (isOpenDeveloper || isOpenUSBDebug) {
            LogFacade.createWriter()
                    .d(TAG, "isOpenDevelopmentSetting:" + isOpenDeveloper + "_isUSBDebugSetting:" + isOpenUSBDebug);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("developSettingEnable", isOpenDeveloper ? 1 : 0);
                jsonObject.put("usbDebugEnable", isOpenUSBDebug ? 1 : 0);

                String json = jsonObject.toString();
                triggerCallback(json);

            } catch (JSONException e) {
                // A JSONException is rethrown as an unchecked exception rather than swallowed.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void destory() {
        super.destory();
        // The observer is removed explicitly so reports stop at destory, without waiting for the
        // activity's lifecycle to end observation.
        EventBus2.getLiveDataByKey("TopResumedActivityChanged").removeObserver(topResumedObserver);
    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        try {
            JSONObject param = new JSONObject(message);
            // A missing or non-numeric enabled value reads as 0, so no report is sent. Invalid
            // JSON is printed and ignored.
            int state = param.optInt("enabled"); //1 表示开启 非1表示关闭
            if (state == 1) {
                reportDeveloperSettings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
