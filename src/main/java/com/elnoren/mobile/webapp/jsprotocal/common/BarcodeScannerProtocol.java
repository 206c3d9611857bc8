/*
 * Bridges a web page's scan request to a barcode and QR scanner screen and sends the decoded text
 * back to the page. execute passes the JSON parameters to startScan, which reads the config flags,
 * builds a scanner intent and starts it from the host fragment under REQUEST_CODE_SCAN. When that
 * screen returns, onActivityResult matches the same code and answers through triggerCallback with
 * either the first scanned content or a cancel flag.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条形码/二维码扫描
 */

@Protocol(name = "CLIENT_BARCODE_SCANNER")
public class BarcodeScannerProtocol extends BaseJsExecutor {

    /**
     * Request code shared by startActivityForResult in startScan and the check in
     * onActivityResult; results carrying any other code are ignored here.
     */
    public static final int REQUEST_CODE_SCAN = 1;

    public BarcodeScannerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 开始扫描
     * config : {
     * "inputUnable": "0/1",   输入不可用，是否隐藏人工输入
     * "albumUnable": "0/1",   相册不可用，则不从相册选图
     * }
     */
    public void startScan(String params) {
        // Both options start disabled, so empty params, malformed JSON or a missing "config"
        // object open the scanner without manual input or gallery.
        boolean inputUnable = true;
        boolean albumUnable = true;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                jsonObject.optString("manualInputTitle");
                JSONObject config = jsonObject.optJSONObject("config");
                if (config != null) {
                    // Only the value 1 disables; once a config object is present, a missing key or
                    // 0 makes optInt return 0, so the option becomes enabled.
                    inputUnable = config.optInt("inputUnable") == 1;
                    config.optInt("lightUnable");
                    albumUnable = config.optInt("albumUnable") == 1;
                    config.optInt("cancleUnable");
                }
            } catch (JSONException e) {
                // A parse failure is only printed; the defaults stay and the scan still starts.
                e.printStackTrace();
            }
        }
        // The flags are inverted because the options name what is enabled while the page sends
        // what is unavailable.
        Intent intent = ScanHelper.createIntent(getFragment().requireContext(),
                new ScanOptions.Builder()
                        .setInput(!inputUnable)
                        .setGallery(!albumUnable)
                        .build());
        getFragment().startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first entry of scans is reported, as {"message": content};
                // String.valueOf turns a null content into the text "null".
                ScanResult result = data.getParcelableExtra("SCAN_RESULT");
                if (result != null) {
                    try {
                        JSONObject message = new JSONObject();
                        message.put("message", String.valueOf(result.scans[0].content));
                        triggerCallback(message.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling sends {"cancelFlag" : "1"}; RESULT_OK without data or without a
                // ScanResult sends no callback.
                triggerCallback(String.format("{\"cancelFlag\" : \"%s\"}", 1));
            }
        }
    }

    @Override
    public void execute(String params) {
        startScan(params);
    }
}
