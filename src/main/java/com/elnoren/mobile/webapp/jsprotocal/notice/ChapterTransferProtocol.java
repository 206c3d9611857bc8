/*
 * Converts the page's "message" array into Attachment objects with the shared Gson instance, opens
 * ForwardActivity with them in forward mode 1, and reports success to the page when that screen
 * returns RESULT_OK.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.content.GsonHolder;

/**
 * Hands the chapter the page shows on to others: its attachments ({"message": [...]}) go to the forward
 * panel; the page hears {"status":1} once they are forwarded.
 */
@Protocol(name = "CLIENT_CHAPTER_TRANSFOR")
public class ChapterTransferProtocol extends BaseJsExecutor {

    public static final int REQUEST_FORWARD = 1;

    public ChapterTransferProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        ArrayList<Attachment> attachments = null;
        try {
            JSONArray message = new JSONObject(value).optJSONArray("message");
            if (message != null) {
                // Gson reads the array's JSON text into an ArrayList of Attachment; a parse error
                // is printed and leaves attachments null.
                attachments = GsonHolder.gson().fromJson(message.toString(),
                        new TypeToken<ArrayList<Attachment>>() {}.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing, unparseable or empty array opens nothing and sends no answer.
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, ForwardActivity.class);
        // The list goes as a parcelable array extra, which putParcelableArrayListExtra's signature
        // requires Attachment to support.
        intent.putParcelableArrayListExtra("attachments", attachments);
        intent.putExtra("forwardMode", 1);
        startFragmentForResult(intent, REQUEST_FORWARD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled forward or any other request code gets no callback.
        if (requestCode == REQUEST_FORWARD && resultCode == Activity.RESULT_OK) {
            triggerCallback("{\"status\":1}");
        }
    }
}
