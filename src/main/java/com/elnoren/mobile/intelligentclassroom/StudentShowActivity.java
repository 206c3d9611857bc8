/*
 * Takes a student through the permissions needed before pushing their screen, then hands off to
 * the floating overlay. Each resume requests camera and audio. When both are granted and no
 * capture consent is held, it asks the system for screen-capture consent. With consent,
 * startFloatCapture either starts the FloatWindowManager overlay with the consent result and the
 * push parameters from the launching intent and finishes, or asks the user to grant overlay
 * permission in settings. onResume retries after the user comes back, and a refused consent prompt
 * closes the screen.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import permission.PermissionResult;
import permission.PermissionRequester;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import permission.FloatWindowPermission;

@NBSInstrumented
public class StudentShowActivity extends BaseActivity {
    public static final String EXTRA_PUSH_PARAMS = "push_params";
    public static final int REQUEST_SCREEN_CAPTURE = 1002;
    public static final int REQUEST_FLOAT_WINDOW = 16439;
    public static final int CAPTURE_STARTED = 1;
    /**
     * Starts at 0, which equals Activity.RESULT_CANCELED; together with a null captureIntent that
     * means no consent is held.
     */
    public int captureResultCode;
    public Intent captureIntent;
    public PushParams pushParams;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.with(this).setSwipeBackEnabled(false);
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Runs on every resume, including the return from the consent prompt; onPermissionResult
        // re-asks for consent only while none is held.
        requestPermissions();
        // Back from the float window settings with consent already held, the float capture starts
        // once the permission is there.
        if (captureIntent != null && !isFinishing() && FloatWindowPermission.hasPermission(this)) {
            startFloatCapture();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the held consent so a new instance starts from scratch.
        captureIntent = null;
        captureResultCode = Activity.RESULT_CANCELED;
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

    public final void init() {
        pushParams = getIntent().getParcelableExtra(EXTRA_PUSH_PARAMS);
    }

    public final void requestPermissions() {
        String cameraPermission = "android.permission.CAMERA";
        String recordAudioPermission = "android.permission.RECORD_AUDIO";
        // A new list per request collects the two results in order, e.g. camera granted and audio
        // denied gives [true, false], which shows only the audio toast and skips the consent
        // prompt.
        final List res = new ArrayList(2);
        new PermissionRequester(this)
                .requestEach(new String[]{cameraPermission, recordAudioPermission})
                .subscribe(permissionResult -> onPermissionResult(res, permissionResult));
    }

    private void onPermissionResult(List res, PermissionResult result) throws Exception {
        res.add(result.granted);
        if (res.size() == 2) {
            // Toasts for each permission that was denied; results arrive in request order.
            if (!(Boolean) res.get(0) || !(Boolean) res.get(1)) {
                if (!(Boolean) res.get(1)) {
                    CxToast.makeText(this, R.string.public_permission_record_audio).show();
                }
                if (!(Boolean) res.get(0)) {
                    CxToast.makeText(this, R.string.public_permission_camera).show();
                }
            } else if (captureResultCode == Activity.RESULT_CANCELED && captureIntent == null) {
                requestScreenCapture();
            }
            // Emptied once both answers are handled so further emissions start a new pair.
            res.clear();
        }
    }

    public final void requestScreenCapture() {
        // Repeats the guard so a caller outside onPermissionResult cannot open a second consent
        // prompt while consent is held.
        if (captureResultCode == Activity.RESULT_CANCELED && captureIntent == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (projectionManager != null) {
                // If the service is unavailable, no prompt opens and the screen stays as it is.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The code and intent are kept for startFloatCapture, which passes them to the
                // overlay, possibly later from onResume.
                captureResultCode = resultCode;
                captureIntent = data;
                startFloatCapture();
            } else {
                // A refused or cancelled prompt closes the screen without starting the overlay.
                captureResultCode = -1;
                captureIntent = null;
                finish();
            }
        }
    }

    public final void startFloatCapture() {
        if (FloatWindowPermission.hasPermission(this)) {
            // Finishes right away; the overlay appears 200 ms later from the manager's handler,
            // independent of this activity.
            FloatWindowManager.getInstance(this).startFloatView(this, captureIntent, captureResultCode, pushParams);
            finish();
        } else {
            // Non-cancelable; the negative button has no listener and leaves the screen open, and
            // the positive one opens the permission settings.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (d, w) -> {
                        openFloatWindowSettings(d, w);
                    })
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();
        }
    }

    private void openFloatWindowSettings(DialogInterface d, int w) {
        // After the user returns, onResume calls startFloatCapture again if consent is held and
        // the permission is now granted.
        startActivity(FloatWindowPermission.getSettingsIntent(this));
    }
}
