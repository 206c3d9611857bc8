/*
 * Reads the seat code from the page, opens QRcodeVerifyActivity with it inside an "args" bundle,
 * and turns that screen's result into a status answer for the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.reserveseat.ui.QRcodeVerifyActivity;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Signs in at a reserved seat with the seat's code ({"codeInfo": ...}) through the seat sign-in screen, and
 * tells the page how it went: {"status":1} signed in, {"status":0} not.
 */
@Protocol(name = "CLIENT_SEAT_RESERVE_SIGN_IN")
public class SeatReserveSignInExecutor extends BaseJsExecutor {

    public static final int REQUEST_SIGN_IN = 1;

    public SeatReserveSignInExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // codeInfo is null when the value is not JSON and "" when the key is missing; either is
        // still passed on, and the sign-in screen opens regardless.
        String codeInfo = null;
        try {
            codeInfo = new JSONObject(value).optString("codeInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        args.putString("codeInfo", codeInfo);
        Intent intent = new Intent(activity, QRcodeVerifyActivity.class);
        intent.putExtra("args", args);
        startFragmentForResult(intent, REQUEST_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN) {
            // Any result other than RESULT_OK, including a cancelled screen, answers status 0;
            // results for other request codes are ignored.
            triggerCallback("{\"status\":" + (resultCode == Activity.RESULT_OK ? 1 : 0) + "}");
        }
    }
}
