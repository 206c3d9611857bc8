/*
 * Returns the attachments picked in the web page to whatever started the hosting activity. The
 * "message" array of the JSON argument is decoded into Attachment objects and stored as the
 * "attachmentList" extra, then the activity sets an OK result and finishes.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import app.content.GsonHolder;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

@Protocol(name = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelectedProtocol extends BaseJsExecutor {

    public AttachmentSelectedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds Attachment objects instead of plain maps.
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // If "message" is missing, optJSONArray gives null and the toString call throws; the
            // catch below then leaves the activity open with no result set.
            ArrayList<Attachment> attachmentList = GsonHolder.gson().fromJson(jsonObject.optJSONArray("message").toString(), type);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("attachmentList", attachmentList);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
