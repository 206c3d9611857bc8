/*
 * Hosts an image-cropping screen built on the cropper library's CropImageView. The launching
 * intent's bundle supplies the source Uri and the CropImageOptions. onCreate either loads the
 * given image, asks for storage or camera permission, or opens an image picker; the permission and
 * picker results come back through onRequestPermissionsResult and onActivityResult into the same
 * loading call. When loading finishes, onSetImageUriComplete sets the initial crop window and
 * rotation. The toolbar's right action runs startCrop, whose asynchronous save ends in
 * onCropImageComplete, and both finishWithResult and cancelCrop set the activity result and
 * finish.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

@NBSInstrumented
public class CxCropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    /**
     * Holds the instrumentation trace unit; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * The crop image view library widget used in the activity
     */
    public CropImageView cropImageView;

    /**
     * Persist URI image to crop URI if specific permissions are required
     */
    public Uri imageUri;

    /**
     * Read from the launching bundle; startCrop, getOutputUri and onSetImageUriComplete
     * dereference it without a null check, so the launching intent must supply it.
     */
    public CropImageOptions cropOptions;

    /**
     * Read from the intent extra "fit_screen_width", defaulting to 0 when absent; only the value 1
     * makes the crop window cover the whole image on load.
     */
    public int fitScreenWidth;

    public CToolbar toolbar;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cx_crop_image_activity);

        cropImageView = findViewById(R.id.cropImageView);

        toolbar = findViewById(R.id.toolBar);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.white));
        // The launching intent must carry this bundle, since it is dereferenced at once to read
        // both the source Uri and the options.
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        imageUri = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        fitScreenWidth = getIntent().getIntExtra("fit_screen_width", 0);
        // Loading starts only on first creation, so a recreated activity does not reopen the
        // picker or re-request permissions.
        if (savedInstanceState == null) {
            // A null or empty source Uri means no image was given, so the user is sent to pick
            // one, after a camera permission request if the library reports that one is explicitly
            // required.
            if (imageUri == null || imageUri.equals(Uri.EMPTY)) {
                if (CropImage.isExplicitCameraPermissionRequired(this)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    CropImage.startPickImageActivity(this);
                }
            } else if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                //request permissions and handle the result in onRequestPermissionsResult()
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                cropImageView.setImageUriAsync(imageUri);
            }
        }

        CharSequence title;
        // The title falls back to the library's default crop title when the options are missing or
        // their title is null or empty.
        if (cropOptions != null && cropOptions.activityTitle != null && cropOptions.activityTitle.length() > 0) {
            title = cropOptions.activityTitle;
        } else {
            title = getResources().getString(com.theartofdev.edmodo.cropper.R.string.crop_image_activity_title);
        }
        toolbar.getTitleView().setText(title);
        toolbar.getTitleView().setTextColor(ContextCompat.getColor(this, R.color.white));
        // toolbarListener routes the left action to cancelCrop and the right action, labelled with
        // the positive string above, to startCrop.
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getLeftAction().setCompoundDrawablesRelativeWithIntrinsicBounds(toolbar.getIconDarkArrowLeft(), 0,
                0, 0);
        toolbar.getBottomLine().setVisibility(View.GONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getBaseStatusBarColor() {
        return ContextCompat.getColor(this, R.color.black);
    }

    @Override
    public void setStatusBarColor() {
        StatusBarUtils.applyStatusBarStyle(getWindow(), Color.BLACK, false);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Listeners are attached here and cleared in onStop, so load and crop callbacks reach the
        // activity only while it is started.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelCrop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 201 is the storage permission asked for in onCreate or onActivityResult; on
        // grant the pending imageUri is loaded, otherwise a short toast is shown and the crop is
        // cancelled.
        if (requestCode == 201) {
            if (imageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImageView.setImageUriAsync(imageUri);
            } else {
                CxToast.makeText(this, com.theartofdev.edmodo.cropper.R.string.crop_image_activity_no_permissions).setDuration(1).show();
                cancelCrop();
            }
        }
        // Request 2011 is the camera permission asked for in onCreate; the picker is opened
        // whatever the grant result.
        if (requestCode == 2011) {
            CropImage.startPickImageActivity(this);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result cancels the crop, while a successful one stores the resolved Uri in
        // imageUri and loads it, first asking for storage permission if the library says it is
        // required.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                cancelCrop();
            }
            if (resultCode == Activity.RESULT_OK) {
                imageUri = CropImage.getPickImageResultUri(this, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    //request permissions and handle the result in onRequestPermissionsResult()
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    cropImageView.setImageUriAsync(imageUri);
                }
            }
        }
    }

    /**
     * Rotates the displayed image by the given degrees through the view.
     */
    public void cxrotate(int rotation) {
        cropImageView.rotateImage(rotation);
    }

    public void finishWithResult(Uri uri, Exception error, int sampleSize) {
        // Any non-null error yields result code 204 rather than RESULT_OK; the result object in
        // the intent still carries the error.
        int resultCode = error == null ? RESULT_OK : 204;
        setResult(resultCode, buildResultIntent(uri, error, sampleSize));
        finish();
    }

    /**
     * Cancel the cropping image process.
     */
    public void cancelCrop() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Execute crop image and save the result tou output uri.
     */
    public void startCrop() {
        // With noOutputImage set nothing is saved: the activity finishes at once with a null
        // output Uri, no error and sample size 1, so the result holds only the crop geometry.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            // The save runs asynchronously; its outcome arrives in onCropImageComplete, which
            // finishes the activity.
            cropImageView.saveCroppedImageAsync(
                    outputUri, cropOptions.outputCompressFormat, cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth, cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions);
        }
    }

    /**
     * Get Uri to save the cropped image. Use the given in options or create temp file.
     */
    public Uri getOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        // Without an output Uri in the options, a temp file with prefix "cropped" is created in
        // the cache directory, its extension taken from the compress format: JPEG gives ".jpg",
        // PNG ".png", any other ".webp".
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                // A failure to create the temp file is rethrown unchecked, so startCrop stops
                // rather than saving with no destination.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    /**
     * Build a result intent with the given result data (image uri / error)
     */
    public Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {

        // Combines the view's source Uri, crop points, crop rect, rotation and whole-image rect
        // with the output Uri, error and sample size passed in.
        CropImage.ActivityResult result = new CropImage.ActivityResult(
                cropImageView.getImageUri(),
                uri,
                error,
                cropImageView.getCropPoints(),
                cropImageView.getCropRect(),
                cropImageView.getRotatedDegrees(),
                cropImageView.getWholeImageRect(),
                sampleSize);

        Intent intent = new Intent();
        // All extras of the launching intent are copied first, so the caller gets its own bundle
        // back alongside the result extra.
        intent.putExtras(getIntent());
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            // An initial rectangle from the options takes precedence; fitScreenWidth is consulted
            // only when none is given.
            if (cropOptions.initialCropWindowRectangle != null) {
                cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
            } else if (fitScreenWidth == 1) {
                // 原图全屏
                Rect wholePicRect = view.getWholeImageRect();
                int rotateDegrees = cropImageView.getRotatedDegrees();
                // At 90 or 270 degrees width and height are swapped, e.g. a 4000x3000 rect becomes
                // 0,0,3000,4000, so the window matches the rotated image.
                if (rotateDegrees == 90 || rotateDegrees == 270) {
                    wholePicRect.set(0, 0, wholePicRect.height(), wholePicRect.width());
                }
                cropImageView.setCropRect(wholePicRect);

            }
            // Rotation is applied after the crop window is set; a negative initialRotation leaves
            // the rotation unchanged.
            if (cropOptions.initialRotation > -1) {
                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            // A load error finishes at once, and finishWithResult turns it into result code 204.
            finishWithResult(null, error, 1);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar view, View action) {
            // Actions are matched by identity against the toolbar's own views; any other action
            // does nothing.
            if (action == toolbar.getLeftAction()) {
                cancelCrop();
            } else if (action == toolbar.getRightAction()) {
                startCrop();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
