/*
 * Runs a short-lived permission step driven by the launching intent. The request_code extra picks
 * either the storage flow or the camera-and-audio flow, and the target_activity extra says what to
 * open afterwards. Storage is asked for through the runtime permission dialog. Camera and audio
 * are asked for the same way, and once both are granted the overlay permission is checked, opening
 * its system settings screen if it is missing. Every path ends in finishFlow, which reads the
 * shared permissionGranted flag to decide whether to start the target screen before finishing;
 * helper probes test the microphone and camera by actually opening the hardware.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.torsavel.mobile.utils.LogHelper;

/**
 * Marked for the instrumentation agent, whose tracing calls wrap the lifecycle and touch methods
 * below.
 */
@NBSInstrumented
public class PermissionActivity extends Activity {
    public static final String LOG_TAG = "PermissionActivity";
    /**
     * Each request code is both the value expected in the request_code extra and the code passed
     * to requestPermissions, so the results callback can match it.
     */
    public static final int STORAGE_REQUEST_CODE = 200;
    /**
     * When the storage result arrives only index 0 (read) is inspected, while
     * requestStoragePermission checks the write permission before asking.
     */
    public static String storagePermissions[] = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final int CAMERA_AUDIO_REQUEST_CODE = 300;
    /**
     * Order matters: the results callback reads grantResults[0] as camera and grantResults[1] as
     * audio.
     */
    public static String cameraAudioPermissions[] = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
    };

    public NBSTraceUnit traceUnit;

    /**
     * 0 when overlays may be drawn (or below API 23), 1 when the permission is missing; set from
     * checkOverlayPermission.
     */
    public int overlayPermissionState = 0;
    /**
     * Shared outcome flag read by finishFlow; each request path sets it before calling finishFlow.
     */
    public boolean permissionGranted;
    /**
     * -1 means no follow-up screen, and 2 opens DocListActivity once permission is granted; set
     * from the target_activity extra.
     */
    public int targetActivity = -1;
    /**
     * Which flow this instance runs, from the request_code extra; a successful storage result only
     * reaches finishFlow while this is still the storage code.
     */
    public int requestCode = STORAGE_REQUEST_CODE;

    /**
     * Probe recorder used by canRecordAudio; it is released and nulled after every probe, so each
     * call builds a fresh one.
     */
    public AudioRecord audioRecord;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * 44.1 kHz stereo 16-bit PCM from the microphone; these values size the buffer and configure
     * the probe recorder.
     */
    public int sampleRate = 44100;
    public int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int bufferSize = 0;
    /**
     * 判断是否有录音权限
     */
    public final int hasAudioRecordPermission() {
        // Returns 0 (PERMISSION_GRANTED) only if the permission is granted and a test recording
        // starts. A grant with a failed probe becomes -1, and a denial keeps the checker's -1
        // value.
        int audioRecordPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
        if(audioRecordPermission == PackageManager.PERMISSION_GRANTED) {
            audioRecordPermission = -1;
            if(canRecordAudio(this)) {
                audioRecordPermission = 0;
            }
        }

        return audioRecordPermission;
    }

    public int checkOverlayPermission() {
        // Returns 1 only on API 23+ when the app cannot draw overlays; below API 23 the result
        // stays 0.
        int f_permission = 0;
        if (Build.VERSION.SDK_INT >= 23)
            f_permission = !Settings.canDrawOverlays(this) ? 1: 0;
        return f_permission;
    }

    public final void finishFlow() {
        // The activity finishes in every case; only a granted result with targetActivity 2 starts
        // DocListActivity first, and any other target value just finishes.
        if(targetActivity == -1) {
            finish();
        } else {
            if(!permissionGranted) {
                finish();
            } else {
                switch (targetActivity) {
                    case 2:
                        startActivity(new Intent(this, DocListActivity.class));
                        break;
                }
                finish();
            }
        }
    }

    public boolean canRecordAudio(final Context context)
    {
        boolean hasAudioRecordPermission = false;
        bufferSize = 0;
        // Minimum buffer for the configured rate, channel and format, used as the probe recorder's
        // buffer size.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate,channelConfig,audioFormat);
        if(audioRecord == null) {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        }
        // An IllegalStateException from a recorder that did not initialise is swallowed here, so
        // the state check below alone decides the result.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Only a recorder actually in the recording state counts as proof that audio can be
        // captured.
        if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            hasAudioRecordPermission = true;
        }
        // Stopping and releasing frees the microphone; nulling the field forces a new recorder on
        // the next probe.
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;

        return hasAudioRecordPermission;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feitu_permission);
        LogHelper.logErrorFormat(LOG_TAG, "onCreate()");
        Intent intent = getIntent();
        // Missing extras give -1 (no target) and 0. Since 0 matches neither request code, the
        // activity then finishes at once.
        targetActivity = intent.getIntExtra("target_activity", -1);
        requestCode = intent.getIntExtra("request_code", 0);
        if (requestCode == STORAGE_REQUEST_CODE) {
            requestStoragePermission();
        } else if(requestCode == CAMERA_AUDIO_REQUEST_CODE) {
            requestCameraAudioPermissions();
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        LogHelper.logErrorFormat(LOG_TAG, "onResume()");
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logErrorFormat(LOG_TAG, "onPause()");
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        LogHelper.logErrorFormat(LOG_TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.logErrorFormat(LOG_TAG, "onDestroy()");
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogHelper.logErrorFormat(LOG_TAG, "onUserLeaveHint()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void showToast(final String msg) {
        CxToast.makeText(getApplicationContext(), msg).show();
    }

    public boolean canOpenCamera() {
        Camera camera = null;
        boolean canOpen = false;
        try {
            // Both the open and the orientation call must succeed for the probe to pass; any
            // exception leaves canOpen false.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setDisplayOrientation(0);
            canOpen = true;
        } catch (Exception e) {}
        // Only an opened camera is released; after a failure, camera may still be null.
        if (canOpen) {
            camera.release();
        }

        return canOpen;
    }

    public void requestOverlayPermission() {
        // With overlays already allowed, the flow completes as granted.
        overlayPermissionState = checkOverlayPermission();
        if (overlayPermissionState == 0) {
            permissionGranted = true;
            finishFlow();
        } else {
            // Otherwise the overlay settings page for this package is opened with code 1001, which
            // onActivityResult matches. finishFlow then runs with permissionGranted false, so the
            // activity finishes without starting the target.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1001);
            CxToast.makeText(PermissionActivity.this, R.string.haveno_float_permission).show();
            permissionGranted = false;
            finishFlow();
        }
    }

    public void requestCameraAudioPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int audioPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
        // When both are already granted the dialog is skipped and the flow moves to the overlay
        // step; otherwise the dialog's answer arrives in onRequestPermissionsResult.
        if((cameraPermission == PackageManager.PERMISSION_GRANTED) && (audioPermission == PackageManager.PERMISSION_GRANTED)) {
            LogHelper.logErrorFormat("We have permission so try again");
            requestOverlayPermission();
        } else {
            LogHelper.logErrorFormat("We don't have permission so prompt the user");
            permissionGranted = false;
            ActivityCompat.requestPermissions(this, cameraAudioPermissions, CAMERA_AUDIO_REQUEST_CODE);
        }
    }

    public void requestStoragePermission() {
        // Only the write permission is checked here; if it is granted, the flow completes without
        // a dialog.
        int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            LogHelper.logErrorFormat("We don't have permission so prompt the user");
            permissionGranted = false;
            ActivityCompat.requestPermissions(this, storagePermissions, STORAGE_REQUEST_CODE);
        } else {
            LogHelper.logErrorFormat("We have permission so try again");
            permissionGranted = true;
            finishFlow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logMessageWithCaller("mRequestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // 1001 is the code used when opening the overlay settings. resultCode is ignored; the
        // overlay state is read again to learn what the user chose.
        if (1001 == requestCode) {
            overlayPermissionState = checkOverlayPermission();
            LogHelper.logErrorFormat("before f_permission=" + overlayPermissionState);
            if ( overlayPermissionState == 0) {
                permissionGranted = true;
                finishFlow();
            } else {
                showToast("请先开启浮层权限");
                permissionGranted = false;
                finishFlow();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.logMessageWithCaller("mRequestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        switch (requestCode) {
            case STORAGE_REQUEST_CODE:
                // An empty result array, as from a cancelled dialog, falls to the denied branch.
                // On success, finishFlow runs only when this instance was started for storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogHelper.logErrorFormat("获得存储权限，继续对应的操作");
                    if(this.requestCode == STORAGE_REQUEST_CODE) {
                        permissionGranted = true;
                        finishFlow();
                    }
                } else {
                    LogHelper.logErrorFormat("未能获得存储权限，取消该操作但不要让应用退出");
                    permissionGranted = false;
                    showToast("请先开启储存权限");
                    finishFlow();
                }
                break;
            case CAMERA_AUDIO_REQUEST_CODE:
                // Both entries must be granted to move on to the overlay step.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    LogHelper.logErrorFormat("获得相机和录音权限，继续对应的操作");
                    requestOverlayPermission();
                } else {
                    LogHelper.logErrorFormat("未能获得相机和录音权限，取消该操作但不要让应用退出");
                    permissionGranted = false;
                    int prompt_content = R.string.open_camera_audio_record_permission_first;
                    // Picks the toast text: camera denied with audio granted asks for camera, and
                    // the reverse asks for audio. Both denied, or fewer than two results, keep the
                    // combined prompt. Example: grantResults {-1, 0} selects
                    // open_camera_permission_first.
                    if (grantResults.length > 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        prompt_content = R.string.open_camera_permission_first;
                    } else if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        prompt_content = R.string.open_audio_permission_first;
                    }
                    showToast(getString(prompt_content));
                    finishFlow();
                }
                break;
            default:
                break;
        }
    }
}
