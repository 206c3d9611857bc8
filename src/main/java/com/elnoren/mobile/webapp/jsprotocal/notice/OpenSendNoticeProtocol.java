/*
 * Opens CreateNoticeEditorActivity for a notice with the page's receivers and, when it returns
 * RESULT_OK, calls the page's CLIENT_REFRESH_EVENT through callbackToJs rather than answering the
 * original callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Opens the notice editor addressed to the page's receivers ({"sends": ..., "toccs": ...}); once the notice
 * is sent the page is told to refresh.
 */
@Protocol(name = "CLIENT_OPEN_SEND_NOTICE")
public class OpenSendNoticeProtocol extends BaseJsExecutor {

    public static final int REQUEST_SEND_NOTICE = 1;

    public OpenSendNoticeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        try {
            // A non-JSON value is printed and the editor still opens, just without receiver
            // extras; a missing key is passed as "".
            JSONObject json = new JSONObject(value);
            intent.putExtra("sends", json.optString("sends"));
            intent.putExtra("toccs", json.optString("toccs"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The type extra marks the editor's content as a notice, using the shared constants.
        intent.putExtra(CommonConstants.EXTRA_TYPE, CommonConstants.TYPE_NOTICE);
        startFragmentForResult(intent, REQUEST_SEND_NOTICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The webClient check skips the call when no web client is attached; cancelled edits
        // refresh nothing.
        if (requestCode == REQUEST_SEND_NOTICE && resultCode == Activity.RESULT_OK && webClient != null) {
            webClient.callbackToJs("CLIENT_REFRESH_EVENT");
        }
    }
}
