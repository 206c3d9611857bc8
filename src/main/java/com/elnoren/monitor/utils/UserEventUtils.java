/*
 * Moves per-user event lists between the in-memory map UserEventStore.EVENTS, one JSON string in
 * shared preferences, and upload payloads. saveFailedUserEvents merges failed events back into
 * EVENTS and saves the whole map. takeSavedUserEvents reads that string and clears both stores,
 * while loadSavedUserEvents only reads it. toMonitorUserEventData wraps each user's list with app
 * and device info, and buildSignedParams serializes those payloads into a signed parameter map.
 */
package com.elnoren.monitor.utils;

import android.text.TextUtils;

import com.elnoren.monitor.bean.APPInfo;
import com.elnoren.monitor.bean.MonitorUserEventData;
import com.elnoren.monitor.bean.UserEvent;
import com.elnoren.monitor.bean.UserInfo;

import app.event3.UserEventStore;
import app.json.JsonUtils;
import app.monitor.MonitorManager;
import app.util4.SpUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEventUtils {

    /**
     * Creates one payload per entry, using the map key as the UserInfo and reading app version and
     * device info from DeviceUtils for every entry; an empty map yields an empty list.
     */
    public static List<MonitorUserEventData> toMonitorUserEventData(Map<String, List<UserEvent>> userEventDatasMap) {
        List<MonitorUserEventData> result = new ArrayList<>();
        for (Map.Entry<String, List<UserEvent>> item : userEventDatasMap.entrySet()) {
            MonitorUserEventData userEventData = new MonitorUserEventData(new UserInfo(item.getKey()),
                    new APPInfo(DeviceUtils.appVersion),
                    DeviceUtils.getDeviceInfo());
            userEventData.setUserEvents(item.getValue());
            result.add(userEventData);
        }
        return result;
    }

    public static Map<String, List<UserEvent>> loadSavedUserEvents() {
        Map<String, List<UserEvent>> result = new HashMap<>();
        String userEvents = SpUtils.getStringDefault(MonitorManager.context, SpConstants.USER_EVENTS_KEY, "");
        // When nothing is stored, the empty HashMap created above is returned, so callers do not
        // get null.
        if (!TextUtils.isEmpty(userEvents)) {
            result = (Map<String, List<UserEvent>>) JsonUtils.fromJsonType(userEvents, new TypeToken<Map<String, List<UserEvent>>>() {
            }.getType());
        }
        return result;
    }

    public static Map<String, String> buildSignedParams(List<MonitorUserEventData> userEventDatas) {
        Map<String, String> params = new HashMap<>();
        params.put("secretId", SignatureUtils.secretId);
        // The timestamp is the current time in milliseconds, sent as a decimal string.
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("version", SignatureUtils.VERSION);
        params.put("params", JsonUtils.toJson(userEventDatas));
        // The signature is computed over secretId, timestamp, version and params, in sorted key
        // order.
        params.put("signature", SignatureUtils.sign(SignatureUtils.secretKey, params));
        // version is part of the signed text but is removed afterwards, so the returned map holds
        // secretId, timestamp, params and signature.
        params.remove("version");
        return params;
    }

    public static void saveFailedUserEvents(Map<String, List<UserEvent>> failMapData) {
        if (!failMapData.isEmpty()) {
            for (String key : failMapData.keySet()) {
                if (UserEventStore.EVENTS.containsKey(key)) {
                    // A user's existing list is extended only while it holds no more than limitNum
                    // events; otherwise that user's failed events are not kept.
                    if (UserEventStore.EVENTS.get(key).size() <= MonitorManager.limitNum) {// 每个用户缓存上限
                        UserEventStore.EVENTS.get(key).addAll(failMapData.get(key));
                        UserEventStore.EVENTS.put(key, UserEventStore.EVENTS.get(key));
                    }
                } else {
                    // A user who is not yet in EVENTS takes the failed list as it is.
                    UserEventStore.EVENTS.put(key, failMapData.get(key));
                }
            }
            // The whole EVENTS map is written, not just failMapData, replacing whatever string was
            // saved before.
            String json = JsonUtils.toJson(UserEventStore.EVENTS);
            SpUtils.putStringDefault(MonitorManager.context, SpConstants.USER_EVENTS_KEY, json);
        }
    }

    /**
     * Reads and deletes the stored string and empties EVENTS, so later saves start fresh; if
     * nothing is stored, neither store is touched and an empty map is returned.
     */
    public static Map<String, List<UserEvent>> takeSavedUserEvents() {
        Map<String, List<UserEvent>> result = new HashMap<>();
        // 取时清空
        String userEvents = SpUtils.getStringDefault(MonitorManager.context, SpConstants.USER_EVENTS_KEY, "");
        if (!TextUtils.isEmpty(userEvents)) {
            result = (Map<String, List<UserEvent>>) JsonUtils.fromJsonType(userEvents, new TypeToken<Map<String, List<UserEvent>>>() {
            }.getType());
            SpUtils.removeDefault(MonitorManager.context, SpConstants.USER_EVENTS_KEY);
            UserEventStore.EVENTS.clear();
        }
        return result;
    }
}
