/*
 * Starts a classroom screen recording at the page's request. execute configures the shared
 * ScreenRecordManager with this page's web client and then starts recording. onActivityResult
 * forwards every result to that manager. For a confirmed result with request code 2001, non-null
 * data and float-window permission granted, it also finishes the activity.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.course.screenRecorder.ScreenRecordManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import permission.FloatWindowPermission;

/**
 * 开始录制课堂
 */
@Protocol(name = "CLIENT_START_KETANGRECORDING")
public class StartKetangRecording extends BaseJsExecutor {


    public StartKetangRecording(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded before the local check, including 2001. requireActivity throws
        // IllegalStateException if the fragment is no longer attached.
        ScreenRecordManager.getInstance().onActivityResult(getFragment().requireActivity(), requestCode, resultCode, data);
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // Without float-window permission the activity is left open.
                if (!FloatWindowPermission.hasPermission(activity)) {
                    return;
                }
                activity.finish();
            }
        }
    }

    @Override
    public void execute(String value) {
        // These setters run before startRecording, so recording begins with a cleared config and
        // unique id, visibility 1 and the classroom source. Without them it could reuse values
        // left in the shared manager from an earlier use.
        ScreenRecordManager.getInstance().setFunConfigJson(null);//录制信息
        ScreenRecordManager.getInstance().setWebClient(webClient);
        ScreenRecordManager.getInstance().setUniqueId("");
        ScreenRecordManager.getInstance().setFloatVisibility(1);
        ScreenRecordManager.getInstance().setSource(CommonConstants.RECORD_SOURCE_KETANG);
        // The cast requires the host to be a FragmentActivity; any other activity type throws
        // ClassCastException here.
        ScreenRecordManager.getInstance().startRecording((FragmentActivity) activity);
    }
}
