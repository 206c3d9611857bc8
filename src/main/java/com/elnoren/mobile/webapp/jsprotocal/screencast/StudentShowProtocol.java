/*
 * Opens a screen-sharing page from a web call. Type 1 maps the nested data object to
 * AttShareTeacherScreenData and launches teacher screen sharing. Any other value, including a
 * missing type, opens the group screen with the string entries of screenIps in the screen_ips
 * extra. Invalid JSON is logged and nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;
import android.content.Intent;

import app.json.JsonUtils;

import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;
import com.elnoren.mobile.intelligentclassroom.ScreenShareLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当做老师出现时，打开老师电脑投屏页面
 * {"type":1,"data":{"message":"","stoppingclass":1,"qrcodeontv":0,"showdata":"9599a2b6d84cda07",
 * "shareScreenId":"jndu-jdn2nj","qrcodeandweb":0,"shareType":0,"teacherip":["192.168.1.53"],"mirrorType":0}}
 * 当做电脑出现时，打开电脑投屏页面
 * {"screenIps":["ip","ip"]}
 */
@Protocol(name = "CLIENT_STUDENT_SHOW")
public class StudentShowProtocol extends BaseJsExecutor {

    private final Activity hostActivity;

    public StudentShowProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.hostActivity = activity;
    }

    /**
     * Non-string items in screenIps are dropped, and a missing array still opens the page with an
     * empty list.
     */
    private void openGroupScreen(JSONObject jo) {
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
        Intent intent = new Intent(hostActivity, GroupScreenActivity.class);
        intent.putStringArrayListExtra("screen_ips", list);
        hostActivity.startActivity(intent);
    }

    /**
     * data is read as a string and mapped; a null result stops here. The screen share type is set
     * to 1 before the object is handed to ScreenShareLauncher.start with 21.
     */
    private void openTeacherScreen(JSONObject jo) {
        String jsonData = jo.optString("data");
        AttShareTeacherScreenData teacherScreenData = JsonUtils.fromJson(jsonData, AttShareTeacherScreenData.class);
        if (teacherScreenData == null) {
            return;
        }
        teacherScreenData.setScreenShareType(1);
        ScreenShareLauncher.start(hostActivity, teacherScreenData, 21);
    }

    @Override
    public void execute(String value) {
        try {
            JSONObject jo = new JSONObject(value);
            // optInt gives 0 for a missing or non-numeric type, so {"screenIps":[...]} goes to the
            // group screen.
            int type = jo.optInt("type");
            if (type == 1) {
                openTeacherScreen(jo);
            } else {
                openGroupScreen(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
