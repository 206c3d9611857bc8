/*
 * Hosts a barcode scanner screen that returns one decoded string to its caller through setResult
 * and then finishes. onCreate lays out the screen and asks for the camera permission; only once it
 * is granted does startCamera build the RemoteView, which every later lifecycle callback forwards
 * to. A result can come from three places: the live camera callback, a gallery image decoded on a
 * worker thread, or the ISBN input screen. Each side path pauses continuous scanning before it
 * starts, and resumes it if it yields nothing. Permission requests, the settings page and the
 * sub-screens all come back through the request codes below, which onRequestPermissionsResult and
 * onActivityResult route on.
 */
package com.elnoren.scan.hms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnoren.scan.InputIsbnActivity;
import com.elnoren.scan.ScanOptions;
import com.google.android.material.snackbar.Snackbar;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import scan.ScanHelper;

@NBSInstrumented
public class ScanActivity extends AppCompatActivity{
    public static final String TAG = "ScanActivity";

    /**
     * Request codes kept distinct so onActivityResult and onRequestPermissionsResult can tell
     * which flow a callback belongs to; the two settings codes send the user back into the
     * matching permission check.
     */
    public static final int REQUEST_PICK_IMAGE = 0xFFC2;
    public static final int REQUEST_STORAGE_PERMISSION = 0xFFC3;
    public static final int RESULT_STORAGE_SETTINGS = 0xFFC4;
    public static final int REQUEST_INPUT_ISBN = 0xFFC1;
    public static final int REQUEST_CAMERA_PERMISSION = 0xFFCA;
    public static final int RESULT_CAMERA_SETTINGS = 0xFFC0;

    /**
     * Kept because startCamera may run later than onCreate, after an asynchronous permission
     * grant, and still needs the state bundle for remoteView.onCreate.
     */
    public Bundle savedState;
    /**
     * Null until startCamera runs, which is why every lifecycle forward and resume or pause call
     * checks it first.
     */
    public RemoteView remoteView;

    public ScanOptions scanOptions;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // This runs before setContentView and initView, so toolbarView and bottomView are still
        // null here; the base paddings captured in setSystemUI come out as 0.
        setSystemUI();
        savedState = savedInstanceState;
        setContentView(R.layout.activity_scan_hms);

        scanOptions = getIntent().getParcelableExtra("options");
        // With no "options" extra, a default-built ScanOptions is used, so initView can always
        // read isInput and isChoose.
        if (scanOptions == null) {
            scanOptions = new ScanOptions.Builder().build();
        }
        initView();

        // Passing false makes a first denial without a rationale lead to a direct permission
        // request rather than the settings prompt.
        checkCameraPermission(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        if (remoteView != null) {
            remoteView.onStart();
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        // The RemoteView is created inside this activity, so its lifecycle calls must be forwarded
        // here; without them the camera preview would not start, pause or release.
        super.onDestroy();
        if (remoteView != null) {
            remoteView.onDestroy();
        }
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        if (remoteView != null) {
            remoteView.onStop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        if (remoteView != null) {
            remoteView.onResume();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (remoteView != null) {
            remoteView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Re-checking with showSettings true means a grant starts the camera, while a denial
            // with no rationale now offers the app settings page instead of asking again.
            checkCameraPermission(true);
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            pickImageFromGallery(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CAMERA_SETTINGS) {
            checkCameraPermission(true);
        } else if (requestCode == RESULT_STORAGE_SETTINGS) {
            pickImageFromGallery(true);
        } else if (requestCode == REQUEST_INPUT_ISBN) {
            // Scanning was paused in startIsbnInput, so it is resumed whether or not the user
            // entered anything.
            if (remoteView != null) {
                remoteView.resumeContinuouslyScan();
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("isbn");
                if (result != null && result.length() > 0) {
                    // The true flag adds "isInput" to the returned intent so the caller can tell a
                    // typed ISBN from a scanned code.
                    returnScanResult(result, true);
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            Uri selectedImage = null;
            if (resultCode == RESULT_OK && data != null) {
                selectedImage = data.getData();
            }

            // No image chosen, or the picker cancelled, leaves nothing to decode, so the live scan
            // paused in pickImageFromGallery is resumed instead.
            if (selectedImage != null) {
                decodeImage(selectedImage);
            } else {
                if (remoteView != null) {
                    remoteView.resumeContinuouslyScan();
                }
            }
        }
    }

    /**
     * Starts the camera when the permission is held. Otherwise it shows the rationale snackbar
     * whose OK button requests it, or, when showSettings is true and no rationale applies, a
     * snackbar that opens the settings page; failing both, it requests directly.
     */
    public final void checkCameraPermission(boolean showSettings) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(getWindow().getDecorView(), R.string.cxscan_request_permission_rationale_camera, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }).show();
            } else {
                if (showSettings) {
                    Snackbar.make(getWindow().getDecorView(), R.string.cxscan_request_permission_setting_camera, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.cxscan_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            openAppSettings(RESULT_CAMERA_SETTINGS);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        }
    }

    public final void startCamera() {
        // Worked example at density 3 on a 1080 by 2340 screen: radius is 720 and offset is -120,
        // giving left 180, top 690, right 900, bottom 1530, a box 720 wide and 840 tall.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -40, getResources().getDisplayMetrics());

        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        Log.d(TAG, "Window w:" + w + " h: " + h);

        // Scan box centered on screen, with its top edge shifted by offset
        Rect scanFrame = new Rect();
        // radius is used as the box side length, so half of it is taken on each side of the
        // centre.
        scanFrame.left = w / 2 - radius / 2;
        scanFrame.top = h / 2 - radius / 2 + offset;
        scanFrame.right = w / 2 + radius / 2;
        scanFrame.bottom = h / 2 + radius / 2;
        Log.d(TAG, "scan frame w: " + scanFrame.width() + " h: " + scanFrame.height() + " left:" + scanFrame.left + " top: " + scanFrame.top + " right: " + scanFrame.right + " bottom: " + scanFrame.bottom);

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(scanFrame).setFormat(0).build();
        // Both callbacks are attached before onCreate so that no result or light change is missed.
        remoteView.setOnLightVisibleCallback(lightVisibleCallback);
        remoteView.setOnResultCallback(resultCallback);
        remoteView.onCreate(savedState);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = findViewById(R.id.rim);
        // The preview fills the rim container; views laid out above it in the layout stay visible
        // over the camera.
        frameLayout.addView(remoteView, layoutParams);
    }

    public OnLightVisibleCallBack lightVisibleCallback = new OnLightVisibleCallBack() {
        @Override
        public void onVisibleChanged(boolean visible) {
            // The flash button is only ever made visible here, never hidden again, so it appears
            // once the scanner reports that light control is available.
            if (visible) {
                flashView.setVisibility(View.VISIBLE);
            }
        }
    };

    public OnResultCallback resultCallback = new OnResultCallback() {
        @Override
        public void onResult(HmsScan[] obj) {
            HmsScan result = null;
            // Only the first entry is used; a null or empty array, or a null first entry, leaves
            // result null and scanning simply continues.
            if (obj != null && obj.length > 0 && obj[0] != null) {
                result = obj[0];
            }
            // An empty original value is also ignored, so only a non-empty decoded string ends the
            // activity.
            if (result != null && !TextUtils.isEmpty(result.getOriginalValue())) {
                returnScanResult(result.getOriginalValue(), false);
            }
        }
    };

    /**
     * Same permission pattern as checkCameraPermission, but for storage; a grant opens the gallery
     * picker, whose result arrives under REQUEST_PICK_IMAGE.
     */
    public final void pickImageFromGallery(boolean showSettings) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);

                if (remoteView != null) {
                    // Paused only after the picker launched; if startActivityForResult throws, the
                    // catch skips this and the live scan keeps running.
                    remoteView.pauseContinuouslyScan();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(getWindow().getDecorView(), R.string.cxscan_request_permission_rationale_read_external_storage, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }).show();
            } else {
                if (showSettings) {
                    Snackbar.make(getWindow().getDecorView(), R.string.cxscan_request_permission_setting_read_external_storage, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.cxscan_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            openAppSettings(RESULT_STORAGE_SETTINGS);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Decodes the picked image off the main thread and hands the text back to handleScanResult on
     * the thread that called this.
     */
    public final void decodeImage(final Uri uri) {
        final Context appContext = getApplicationContext();
        // Created on the calling (main) thread, so the runnable posted to it later runs there and
        // may touch views.
        final Handler handler = new Handler();

        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                // The application context is passed rather than the activity, so the worker does
                // not hold on to the screen while decoding.
                final String result = ScanHelper.decodeQrCodeFromUri(appContext, uri);
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);

                        // The user may have left while decoding ran; a finishing activity is not
                        // shown a dialog or given a result.
                        if (ScanActivity.this.isFinishing()) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }

                        handleScanResult(result);

                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });

                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Always hides the spinner shown by decodeImage; an empty or null result shows a dialog whose
     * OK button resumes the paused live scan, and any other text is returned to the caller.
     */
    public final void handleScanResult(String result) {
        loadingView.setVisibility(View.GONE);

        if (result == null || result.length() == 0) {
            new AlertDialog.Builder(ScanActivity.this)
                    .setTitle(R.string.cxscan_tip)
                    .setMessage(R.string.cxscan_empty_result)
                    .setPositiveButton(R.string.cxscan_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (remoteView != null) {
                                remoteView.resumeContinuouslyScan();
                            }
                        }
                    }).create().show();
        } else {
            returnScanResult(result, false);
        }
    }

    public final void startIsbnInput() {
        // Paused so the camera does not finish the activity with a scan while the input screen is
        // on top; onActivityResult resumes it.
        if (remoteView != null) {
            remoteView.pauseContinuouslyScan();
        }
        startActivityForResult(new Intent(this, InputIsbnActivity.class), REQUEST_INPUT_ISBN);
    }

    public View toolbarView;
    public TextView leftView;
    public TextView flashView;
    public View bottomView;
    public TextView optionView;
    public TextView option2View;
    public View loadingView;
    /**
     * Finds the views and wires them all to the shared clickListener; the two option buttons are
     * shown only when scanOptions enables input or image choice, and the flash button starts
     * hidden until lightVisibleCallback reveals it.
     */
    public final void initView() {
        toolbarView = findViewById(R.id.toolbar);
        leftView = findViewById(R.id.tv_left);
        leftView.setOnClickListener(clickListener);

        flashView = findViewById(R.id.tv_flash);
        flashView.setOnClickListener(clickListener);
        flashView.setVisibility(View.GONE);

        bottomView = findViewById(R.id.bottom_view);

        optionView = findViewById(R.id.tv_option);
        optionView.setOnClickListener(clickListener);
        optionView.setVisibility(scanOptions.isInput() ? View.VISIBLE : View.GONE);
        option2View = findViewById(R.id.tv_option2);
        option2View.setOnClickListener(clickListener);
        option2View.setVisibility(scanOptions.isChoose() ? View.VISIBLE : View.GONE);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int i = v.getId();
            if (i == R.id.tv_left) {
                onBackPressed();
            } else if (i == R.id.tv_flash) {
                // remoteView is used without a null check because flashView only becomes visible
                // through the callback registered on it. The icon is set before switching, so a
                // light that is on now gets the off icon, matching its state after switchLight.
                if (remoteView.getLightStatus()) {
                    flashView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.cxscan_flashlight_off, 0, 0);
                } else {
                    flashView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.cxscan_flashlight_on, 0, 0);
                }
                remoteView.switchLight();
            } else if (i == R.id.tv_option) {
                startIsbnInput();
            } else if (i == R.id.tv_option2) {
                // false here means a first denial leads to a plain permission request rather than
                // straight to the settings page.
                pickImageFromGallery(false);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Opens this app's details page in system settings; requestCode brings control back through
     * onActivityResult to re-run the matching permission check.
     */
    public final void openAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void returnScanResult(String result, boolean isInput) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result);
        // "isInput" is only put when true, so camera and gallery results carry no such extra at
        // all.
        if (isInput) {
            intent.putExtra("isInput", true);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lets the layout draw behind transparent status and navigation bars, then pads the toolbar
     * and bottom bar by the system bar heights so their content stays reachable.
     */
    public final void setSystemUI() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // Captured once, at the time setSystemUI is called, so each inset pass adds the bar height
        // to this base instead of piling onto the padding set by the previous pass.
        final int baseTop = toolbarView != null ? toolbarView.getPaddingTop() : 0;
        final int baseBottom = bottomView != null ? bottomView.getPaddingBottom() : 0;
        // Pad the toolbar and bottom bar so they stay clear of the system bars
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int topHeight = insets.getSystemWindowInsetTop();
                int bottomHeight = insets.getSystemWindowInsetBottom();
                // The getters read the fields when insets arrive, by which time initView has
                // usually filled them in; a null view is skipped.
                if (getToolbarView() != null) {
                    getToolbarView().setPadding(getToolbarView().getPaddingLeft(), baseTop + topHeight, getToolbarView().getPaddingRight(), getToolbarView().getPaddingBottom());
                }
                if (getBottomView() != null) {
                    getBottomView().setPadding(getBottomView().getPaddingLeft(), getBottomView().getPaddingTop(), getBottomView().getPaddingRight(), baseBottom + bottomHeight);
                }

                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
    }

    private View getToolbarView() {
        return toolbarView;
    }

    private View getBottomView() {
        return bottomView;
    }
}
