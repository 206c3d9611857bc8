/*
 * Opens the native note screen for a teaching plan or note requested by the web page, and relays
 * what that screen returns. execute copies the request fields into this object's fields and turns
 * the optional tools array into an int array. openNoteActivity then builds the intent from those
 * fields and starts it from the fragment with requestCode. onActivityResult forwards the returned
 * "data" text to the page under CLIENT_WEB_EXTRAINFO.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import app.util4.CommonUtils2;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_TEACH_PLAN")
public class OpenTeachPlanProtocol extends BaseJsExecutor {

    public int role;

    public int mirrorFlag;
    public String courseId;
    public String classId;
    public String teachPlanId;
    public String uuid;
    public String title;
    public static final int requestCode = 0xff08;

    public OpenTeachPlanProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Reads the fields that execute sets, so it must run after them; when both uuid and
     * teachPlanId are empty, nothing is opened.
     */
    public void openNoteActivity(int[] list_tools) {
        if (CommonUtils2.isEmpty(uuid) && CommonUtils2.isEmpty(teachPlanId)) {
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("editorName", title);
        intent.putExtra("isMirror", mirrorFlag);
        intent.putExtra("uuid", uuid);
        // A non-blank teachPlanId selects teach-plan mode and also sends role and teachPlanId.
        // Otherwise, as with {"uuid":"a1"}, the default mode is used and role is not sent.
        if (!CommonUtils2.isBlank(teachPlanId)) {
            intent.putExtra("role", role);
            intent.putExtra("teachPlanId", teachPlanId);
            intent.putExtra(CommonConstants.MODE_KEY, CommonConstants.MODE_TEACH_PLAN);
        } else {
            intent.putExtra(CommonConstants.MODE_KEY, CommonConstants.MODE_DEFAULT);
        }
        if (list_tools != null) {
            intent.putExtra("list_tools", list_tools);
        }
        getFragment().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry this protocol's own request code and came back OK are forwarded;
        // a missing intent or an empty "data" extra sends nothing.
        if (requestCode == OpenTeachPlanProtocol.requestCode
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String infoResult = data.getStringExtra("data");
            if (!StringUtils3.isEmpty(infoResult)) {
                triggerJsBridge("CLIENT_WEB_EXTRAINFO", infoResult);
            }
        }
    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            courseId = jsonObject.optString("courseId");
            teachPlanId = jsonObject.optString("teachPlanId");
            classId = jsonObject.optString("classId");
            role = jsonObject.optInt("role", 0);
            mirrorFlag = jsonObject.optInt("mirrorFlag", 0);
            title = jsonObject.optString("title");
            uuid = jsonObject.optString("uuid");
            JSONArray jsonArray = jsonObject.optJSONArray("tools");
            if (jsonArray != null && jsonArray.length() > 0) {
                int[] tools = new int[jsonArray.length()];
                // optInt yields 0 for entries that are not numbers, so [3,"x"] becomes {3,0}. An
                // absent or empty array passes null, and then no list_tools extra is added.
                for (int i = 0; i < jsonArray.length(); i++) {
                    tools[i] = jsonArray.optInt(i);
                }
                openNoteActivity(tools);
            } else {
                openNoteActivity(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
