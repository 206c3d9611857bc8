/*
 * Handles the CLIENT_STUDENT_FEITU_SHOW call from the web page. execute first starts the mirror
 * service, then parses the JSON argument and opens one of three screens. An empty object opens the
 * group screen. Type 1 opens the connecting dialog with the teacher addresses taken from the
 * nested data object. Any other object opens the same dialog with the string entries of screenIps.
 * Each opener passes its address list to the next activity as the string-list extra screen_ips.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;
import android.content.Intent;

import app.json.JsonUtils;
import app.mirror.control.MirrorController;

import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituConnectingDialogActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituGroupScreenActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞图投屏：无参数时进入飞图组投屏页，type 为 1 时按 data 中的 teacherip 连接，
 * 否则按 screenIps 连接设备
 */
@Protocol(name = "CLIENT_STUDENT_FEITU_SHOW")
public class FeituShowProtocol extends BaseJsExecutor {

    /**
     * Activity that starts every screen opened here; its application context is also used to start
     * the mirror service.
     */
    private final Activity hostActivity;

    public FeituShowProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.hostActivity = activity;
    }

    /**
     * Keeps only the String items of screenIps, so ["a",5,"b"] yields [a, b]. A missing or
     * non-array screenIps gives an empty list, and the dialog still opens with it.
     */
    private void openFeituConnecting(JSONObject jo) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = jo.optJSONArray("screenIps");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Object item = jsonArray.get(i);
                    if (item instanceof String) {
                        list.add((String) item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(hostActivity, FeituConnectingDialogActivity.class);
        intent.putStringArrayListExtra("screen_ips", list);
        hostActivity.startActivity(intent);
    }

    /**
     * Uses the same filtering as openFeituConnecting but targets the group screen. On the
     * empty-object path screenIps is absent, so the list passed on is empty.
     */
    private void openFeituGroupScreen(JSONObject jo) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = jo.optJSONArray("screenIps");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Object item = jsonArray.get(i);
                    if (item instanceof String) {
                        list.add((String) item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(hostActivity, FeituGroupScreenActivity.class);
        intent.putStringArrayListExtra("screen_ips", list);
        hostActivity.startActivity(intent);
    }

    /**
     * Reads data as a JSON string and maps it to AttShareTeacherScreenData; if the mapping yields
     * null, nothing opens. The list returned by getTeacherip goes into the screen_ips extra.
     */
    private void openFeituTeacherScreen(JSONObject jo) {
        String jsonData = jo.optString("data");
        AttShareTeacherScreenData teacherScreenData = JsonUtils.fromJson(jsonData, AttShareTeacherScreenData.class);
        if (teacherScreenData == null) {
            return;
        }
        ArrayList<String> list = teacherScreenData.getTeacherip();
        Intent intent = new Intent(hostActivity, FeituConnectingDialogActivity.class);
        intent.putStringArrayListExtra("screen_ips", list);
        hostActivity.startActivity(intent);
    }

    @Override
    public void execute(String value) {
        // Runs before parsing, so the service is started even when value is not valid JSON and no
        // screen opens.
        MirrorController.getInstance().startService(hostActivity.getApplicationContext());
        try {
            JSONObject jo = new JSONObject(value);
            JSONArray names = jo.names();
            // names() is null for {}, so an empty object takes the group-screen path. An object
            // with any key falls to the type check, where a missing type reads as 0 and opens the
            // connecting dialog.
            if (names == null
                    || (names.length() == 0 && !jo.has("type"))) {
                openFeituGroupScreen(jo);
            } else {
                int type = jo.optInt("type");
                if (type == 1) {
                    //授屏老师
                    openFeituTeacherScreen(jo);
                } else {
                    openFeituConnecting(jo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
