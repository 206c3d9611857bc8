/*
 * Stores and reads per-account settings for the web page. All settings of an account live in
 * shared preferences as one JSON map string, under SP_KEY_PREFIX and a key from buildSpKey.
 * handleSetting loads that map, then either writes one entry and saves the map back (optionTag 1)
 * or returns one entry through triggerCallback (optionTag 0). Only keys that start with
 * SETTING_KEY_PREFIX are written or read.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.util4.CommonUtils2;
import app.util4.SpUtils;
import app.json.JsonUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SETTING_CONFIG")
public class SettingConfigProtocol extends BaseJsExecutor {

    public static final String SETTING_KEY_PREFIX = "setting_";//前缀
    public static final String SP_KEY_PREFIX = "sp_client_setting_";
    public static final String SP_CONFIG_NAME = "config";

    public SettingConfigProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(final String data) {
        if (CommonUtils2.isBlank(data)) {
            return;
        }
        handleSetting(data);
    }

    /**
     * 拼接带上puid的sp key ，支持多账号
     */
    public String buildSpKey(String name) {
        // The account's puid is appended, so puid 123 gives "config_123" and each account keeps
        // its own map.
        return name + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

    public final void handleSetting(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing optionTag reads as -1 and, like any value other than 0 or 1, does nothing.
            int optionTag = jsonObject.optInt("optionTag", -1);// 设置读取标识 0：普通读取 1：保存设置值
            String settingKey = jsonObject.optString("settingKey");

            //保存
            if (optionTag == 1) {
                // An empty store starts from an empty map; otherwise the stored JSON is decoded
                // into a map of the settings saved so far.
                String oldJson = SpUtils.getString8(activity, SP_KEY_PREFIX, buildSpKey(SP_CONFIG_NAME), "");
                Map<String, String> map = new HashMap<>();
                if (!CommonUtils2.isBlank(oldJson)) {
                    map = JsonUtils.fromJson(oldJson, Map.class);
                }
                // A blank or unprefixed key leaves the map unchanged, yet the map is still written
                // back below. The value is stored as the raw "data" string, e.g. key
                // "setting_font" with value "{\"size\":2}".
                if (CommonUtils2.isNotBlank(settingKey) && settingKey.startsWith(SETTING_KEY_PREFIX)) {
                    if (map.containsKey(settingKey)) {
                        map.remove(settingKey);
                    }
                    String settingValue = jsonObject.optString("data");
                    map.put(settingKey, settingValue);
                }
                // Saving sends nothing back to the page.
                SpUtils.putStringInSp(activity, SP_KEY_PREFIX, buildSpKey(SP_CONFIG_NAME), JsonUtils.toJson(map));
            } else if (optionTag == 0) {
                String oldJson = SpUtils.getString8(activity, SP_KEY_PREFIX, buildSpKey(SP_CONFIG_NAME), "");
                Map<String, String> map = new HashMap<>();
                if (!CommonUtils2.isBlank(oldJson)) {
                    map = JsonUtils.fromJson(oldJson, Map.class);
                }
                String key = jsonObject.optString("settingKey");
                JSONObject object;
                // Reads also require the "setting_" prefix. A stored value that is not JSON object
                // text is sent back as a string holding the text that was saved.
                if (CommonUtils2.isNotBlank(settingKey) && settingKey.startsWith(SETTING_KEY_PREFIX)) {
                    String value = map.get(key);
                    if (CommonUtils2.isNotBlank(value)) {
                        try {
                            object = new JSONObject(value);
                        } catch (JSONException e) {
                            triggerCallback(JSONObject.quote(value));
                            return;
                        }
                    } else {
                        // A key with no stored value answers {}, while the saved example above
                        // would answer {"size":2}.
                        object = new JSONObject();
                    }
                    triggerCallback(object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
