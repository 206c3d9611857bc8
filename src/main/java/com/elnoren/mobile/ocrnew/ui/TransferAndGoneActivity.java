/*
 * A short-lived activity that opens the camera as soon as it is created, takes the captured image
 * URIs from the camera result, hands them to OcrManager, then finishes. start() packs fromType and
 * cameraMode into extras. onCreate reads them, passing the mode to OcrManager, before it builds
 * the camera config. On a result, fromType 0 stores the URIs and opens the scanning page, and any
 * other value sends them straight on as the OCR result. The other lifecycle overrides only wrap
 * the super calls in instrumentation hooks.
 */
package com.elnoren.mobile.ocrnew.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.callback2.CallBackHub;
import com.elnoren.android.log.LogFacade;
import com.elnoren.camera.JCameraView;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.ocrnew.OcrManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TransferAndGoneActivity extends BaseActivity {
    public static final String TAG = "TransferAndGoneActivity";
    public static final int REQUEST_CODE_CAMERA = 0xF321;
    public static final int REQUEST_CODE_SECONDARY = 0xF555;

    /**
     * 0 routes captured images to the scanning page; any other value sends them directly as the
     * OCR result.
     */
    public int fromType;

    /**
     * Only "scan" and "erasure" pick a camera show mode; any other value, null included, leaves
     * the builder's default.
     */
    public String cameraMode;

    public Activity hostActivity;

    public NBSTraceUnit traceUnit;

    /**
     * The extra keys used here must match the ones readIntentExtras reads back.
     */
    public static void start(Context context, int extraId, String mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", extraId);
        bundle.putString("cameraMode", mode);
        Intent intent = new Intent(context, TransferAndGoneActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // With no extras, fromType stays 0 and cameraMode stays null, so results go to the
        // scanning page and OcrManager's mode is not updated.
        if (bundle != null) {
            fromType = bundle.getInt("fromType");
            cameraMode = bundle.getString("cameraMode");

            // Relies on hostActivity, which onCreate assigns before calling this method.
            OcrManager.getInstance(hostActivity).setCameraMode(cameraMode);
        }
    }

    public final void openCamera(Activity activity) {
        LogFacade.createWriter().logger().i(TAG, "openCamera mCameraMode " + cameraMode);

        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();

        builder.withMaxImage(9);
        builder.withVideoNeedCompress(true);
        builder.withSaveToGallery(0);
        builder.withStatus(257);
        builder.withCaptureType(2);

        // TextUtils.equals tolerates a null cameraMode, so a missing extra does not throw here.
        if (TextUtils.equals(cameraMode, "scan")) {
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN.ordinal());
        } else if (TextUtils.equals(cameraMode, "erasure")) {
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ERASE.ordinal());
        }

        // This request code is the one onActivityResult matches; with any other code the result
        // would be ignored and the activity would never finish.
        CallBackHub.getBottomOperationCallBack().openCameraCapture(activity, null, builder.build(), REQUEST_CODE_CAMERA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // Must be set before readIntentExtras, which reaches OcrManager through it;
        // onActivityResult later uses it for every OcrManager call.
        hostActivity = this;

        readIntentExtras();

        // The camera opens straight from onCreate and savedInstanceState is not checked, so a
        // recreated activity opens the camera again.
        openCamera(this);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty camera result still reaches finish(). A result with no image URIs
        // finishes this activity before returning early.
        if (requestCode == REQUEST_CODE_CAMERA) {

            if (resultCode == RESULT_OK && data != null) {

                JCameraResult mCameraResult = data.getParcelableExtra("data");

                // A missing "type" reads as 0, which keeps the original URIs; only type 1 converts
                // them below.
                int type = data.getIntExtra("type", 0);

                if (mCameraResult == null) {
                    finish();
                    return;
                }
                List<Uri> imageUris = mCameraResult.getImageUris();

                if (imageUris == null || imageUris.isEmpty()) {
                    finish();
                    return;
                }

                List<Uri> result = new ArrayList<>();

                LogFacade.createWriter().logger().i(TAG, "onActivityResult type " + type + " mFromType " + fromType);

                // For type 1, each URI string is resolved by OcrManager to a file path and parsed
                // back into a Uri, keeping the capture order.
                if (type == 1) {
                    //转换拍照后图片的URI
                    for (Uri uri : imageUris) {
                        Uri resultUri = Uri.parse(OcrManager.getInstance(hostActivity).resolveFilePath(hostActivity, uri.toString()));
                        result.add(resultUri);
                    }
                }

                if (fromType == 0) {
                    // Any nonzero type passes result; for a type such as 2, the loop above never
                    // ran, so an empty list is passed instead of imageUris.
                    OcrManager.getInstance(hostActivity).setUris(type != 0 ? result : imageUris);
                    OcrManager.getInstance(hostActivity).openScanningPage(hostActivity);
                } else {
                    OcrManager.getInstance(hostActivity).sendOcrResult(type != 0 ? result : imageUris);
                }
            }
            // Reached for cancelled results and after the hand-off alike, so every camera result
            // closes this activity; other request codes leave it open.
            finish();
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
