/*
 * Opens SubjectActivity to edit a special topic, copying specialTitle and specialId from the JSON
 * argument into the title and id extras.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 携带specialTitle和specialId 参数，打开专题编辑页
 * {"specialTitle":"xxx","specialId":"xxx"}
 */
@Protocol(name = "CLIENT_SPECIAL_EDIT")
public class SpecialEditProtocol extends BaseJsExecutor {

    public SpecialEditProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String value) {
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(value);
            // optString returns "" for a missing key, so {} still opens the page with an empty
            // title and id. Text that is not JSON is caught, and nothing opens.
            String title = jo.optString("specialTitle");
            String id = jo.optString("specialId");
            Intent intent = new Intent(activity, SubjectActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("id", id);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
