/*
 * Lets a web page declare which file type its upload input wants, and delivers the picked or
 * captured file back to the WebView upload callback. execute stores the type on webClient. For the
 * chooser request code, onActivityResult resolves a Uri, hands it to the callback held by
 * webClient, then clears that callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听上传类型 什么文件
 */
@Protocol(name = "CLIENT_FILEINPUTTYPE")
public class FileInputTypeProtocol extends BaseJsExecutor {
    /**
     * Results are handled here only when the chooser activity was started with this request code.
     */
    public static final int REQUEST_FILE_CHOOSER = 12;

    public FileInputTypeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            ValueCallback<Uri> mUploadMessage = webClient.getUploadCallback();
            if (null == mUploadMessage)
                return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK)
                result = data.getData();
            // An OK result with no data is treated as a capture written to the captured path. A
            // null path becomes an empty path that never exists, which leaves result null.
            if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                File file = new File(webClient.getCapturedFilePath() == null ? "" : webClient.getCapturedFilePath());
                if (file.exists()) {
                    Uri fileUri = Uri.fromFile(file);
                    result = fileUri;
                    // Broadcasts a media scan so the system media store indexes the new file.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                    getActivity().sendBroadcast(scanIntent);
                }
            }
            LogFacade.createWriter().log("path:" + webClient.getCapturedFilePath() + ", " + result);
            // A cancelled or failed pick still calls back with null, and the callback is then
            // cleared so a later result cannot reuse it.
            mUploadMessage.onReceiveValue(result);
            webClient.setUploadCallback(null);
        }
    }

    /**
     * {"type":"image"}
     */
    @Override
    public void execute(String args) {
        try {
            JSONObject json = new JSONObject(args);
            String type = json.optString("type");
            webClient.setFileInputType(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
