/*
 * Deserialises the page's JSON into a OneKeyOperationItem, passes it as a parcelable in a bundle
 * to OneKeyOperationActivity, and relays the "msg" string from that screen's OK result to the
 * page.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.OneKeyOperationActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

/**
 * Creates a group or a group chat for the members of an activity in one step (the page's JSON is a
 * OneKeyOperationItem); the created chat's answer ("msg") goes back to the page.
 */
@Protocol(name = "CLIENT_OPEN_ONEKEYOPERATION")
public class OpenOneKeyOperationProtocol extends BaseJsExecutor {

    public static final int REQUEST_ONE_KEY = 1;

    public OpenOneKeyOperationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        OneKeyOperationItem item;
        try {
            // Gson returns null for an empty or null value and throws on malformed JSON; both
            // cases stop here without an answer.
            item = new Gson().fromJson(value, OneKeyOperationItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (item == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("oneKeyOperationItem", item);
        // Unlike the other protocols here, this one starts its screen through
        // OneKeyOperationActivity.start and adds the request code to the inherited
        // pendingRequestCodes itself.
        pendingRequestCodes.add(REQUEST_ONE_KEY);
        OneKeyOperationActivity.start(activity, bundle, REQUEST_ONE_KEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying a non-null "msg" answers the page.
        if (requestCode == REQUEST_ONE_KEY && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("msg") != null) {
            triggerCallback(data.getStringExtra("msg"));
        }
    }
}
