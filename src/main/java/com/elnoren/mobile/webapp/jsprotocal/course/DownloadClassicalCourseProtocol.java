/*
 * Opens an offline download screen on the page's request. execute skips empty input, then
 * handleDownloadRequest reads courseId, type and an optional share string. Type 0 opens
 * RkSelectDownloadActivity with the course id and share value, type 1 opens
 * RkOffLineDownloadActivity with no extras, and any other type does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionRequester;

@Protocol(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class DownloadClassicalCourseProtocol extends BaseJsExecutor {
    public PermissionRequester downloader;
    public Activity activity2;

    public DownloadClassicalCourseProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
        activity2 = activity;
        // The cast requires the hosting activity to be a FragmentActivity; any other kind throws
        // when the protocol is built.
        downloader = new PermissionRequester((FragmentActivity) activity2);
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params)) return;
        handleDownloadRequest(params);
    }


    public final void handleDownloadRequest(String params) {
        try {
            JSONObject root = new JSONObject(params);
            // courseId is read as an int, so an absent key becomes 0, and so does an absent type.
            int courseId = root.optInt("courseId");
            int type = root.optInt("type");
            // Stays empty when the key is absent, so the select screen always gets a share extra.
            String share = "";
            if (root.has("share")) {
                share = root.getString("share");
            }
            if (type == 0) {
                Intent intent = new Intent(activity2, RkSelectDownloadActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("share", share);
                activity2.startActivity(intent);
            } else if (type == 1) {
                Intent intent = new Intent(activity2, RkOffLineDownloadActivity.class);
                activity2.startActivity(intent);
            }

        } catch (JSONException e) {
            // Malformed JSON is logged under the rk tag and no screen opens.
            LogFacade.createWriter().e("rk", null, e);
        }
    }


}
