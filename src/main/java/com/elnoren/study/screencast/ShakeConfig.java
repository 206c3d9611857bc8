/*
 * Decides whether shaking is enabled for the signed-in account by reading a JSON settings string
 * through SpUtils, using SETTING_PREFIX and a per-user key from buildUserKey.
 */
package com.elnoren.study.screencast;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.json.JsonUtils;
import app.util4.SpUtils;
import app.util4.CommonUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShakeConfig {

    public static final String SETTING_PREFIX = "sp_client_setting_";
    public static final String CONFIG_NAME = "config";

    public static boolean isShakeEnabled(Context context) {
        String settings = SpUtils.getString8(context, SETTING_PREFIX, buildUserKey(CONFIG_NAME), "");
        Map<String, String> configMap = new HashMap<>();
        if (!CommonUtils2.isBlank(settings)) {
            configMap = JsonUtils.fromJson(settings, Map.class);
        }
        // Defaults to enabled. A blank store, a missing setting_class_task entry or unparsable
        // JSON all end in the catch and keep true, and only an enableShake other than 1 disables
        // it, as with {"enableShake":0}.
        boolean isShaking = true;
        try {
            String value = configMap.get("setting_class_task");
            JSONObject setting = new JSONObject(value);
            int shakeValue = setting.optInt("enableShake",1);
            isShaking = shakeValue ==1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  isShaking;
    }

    /**
     * For key "config" and puid 42 this gives "config_42".
     */
    public static String buildUserKey(String key) {
        return key + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

}
