/*
 * Opens the topic editor for a group and returns the new topic to the page. execute checks the
 * user name, builds a Group from GroupId and Groupbbsid, and wraps any attachment parsed from the
 * same message. It then starts TopicEditorActivity for a result from the hosting fragment, using
 * writeTopicRequestCode. onActivityResult accepts only that code with an OK result, and passes the
 * NewTopicJson string from the returned args bundle to the page under jsonResult.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_TOPIC")
public class WriteTopicProtocol extends BaseJsExecutor {

    /**
     * The startActivityForResult call and the check in onActivityResult both use this code, and
     * they must match for the result to reach the page.
     */
    public static final int writeTopicRequestCode = 0xff89;

    public WriteTopicProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, non-OK results, null data, a missing args bundle and empty topic
        // JSON are all ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == writeTopicRequestCode && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                String jsonResult = bundle.getString("NewTopicJson");
                if (!StringUtils3.isEmpty(jsonResult)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("jsonResult", jsonResult);
                        // The topic JSON is nested as a string value, so the page must parse it
                        // again.
                        webClient.callbackToJs(protocolName, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void execute(final String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }

        try {
            // The user name check runs before the message is parsed, with false passed as given.
            // If it fails, nothing else happens.
            if (!UserNameChecker.ensureUserName(activity, false)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(message);
            int inputType = jsonObject.optInt("inputType");
            String groupId = jsonObject.optString("GroupId");
            String groupBbsId = jsonObject.optString("Groupbbsid");
            String flagInfo = jsonObject.optString("flagInfo");
            String hintText = jsonObject.optString("hintText"); //编辑页占位符信息
            String attachmentJson = "";
            // The whole message goes to the attachment factory with type 3. When it yields an
            // attachment, that attachment is serialised as a one-element list; otherwise
            // attachmentJson stays empty.
            Attachment attachment = ForwardAttachmentFactory.createAttachmentFromJson(message, 3);
            if (attachment != null) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                attachmentJson = GsonHolder.gson().toJson(list);
            }

            Group group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBbsId);
            Intent intent = new Intent(activity, TopicEditorActivity.class);
            Bundle b = new Bundle();
            // This path always sends a from value of 1. inputType reads as 0 when the key is
            // absent.
            b.putInt("from", 1);
            b.putInt("inputType", inputType);
            b.putParcelable("group", group);
            b.putString("flagInfo", flagInfo);
            b.putString("hintText", hintText);//编辑页占位符信息
            b.putString("attachment", attachmentJson);
            intent.putExtra("args", b);
            // Because the activity is started from getFragment(), the result is delivered to that
            // fragment rather than straight to the activity.
            getFragment().startActivityForResult(intent, writeTopicRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
