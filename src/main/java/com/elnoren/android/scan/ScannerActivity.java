/*
 * Hosts a camera scanning screen and returns the scanned codes to the calling activity in the
 * "SCAN_RESULT" extra, or returns a cancel result. ScannerActivity adds a ScannerFragment and
 * listens to it through two listeners. The camera listener starts and stops the light sensor and
 * the scan-line animation. The result listener either returns a single code at once or shows
 * MarkerOverlayView so the user can pick one of several. Codes can also come from a manual-entry
 * activity or from a gallery image, which is decoded on a background thread and delivered through
 * LiveData. The flashOn and frameCounter fields are shared by the light sensor listener, the flash
 * button and the flash-toggle methods.
 */
package com.elnoren.android.scan;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.concurrent.atomic.AtomicBoolean;

import permission.PermissionRequester;
import permission.PermissionResult;

/**
 * 扫描界面。
 */
@NBSInstrumented
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ScannerActivity extends AppCompatActivity {

    /** 光线传感器读数（lux）不大于该值时视为暗环境。 */
    private static final float DARKNESS_LUX_THRESHOLD = 15.f;
    /** 闪光灯是否已打开。 */
    public boolean flashOn;
    /**
     * 暗环境计数，范围为 0 到 10。达到 10 时淡入闪光灯按钮，降到 0 时淡出闪光灯按钮。
     */
    public int frameCounter;

    // Tracing handle used by the instrumentation calls in the lifecycle overrides; it is never
    // read in this class.
    public NBSTraceUnit traceUnit;

    // Set in onCreate from the "SCAN_OPTIONS" extra, or built with defaults, before initView reads
    // its input and gallery flags.
    public ScanOptions options;
    public Toolbar toolbar;
    public MarkerOverlayView markerOverlay;
    public View containerView;
    public ImageView scanLineView;
    public View switchFlashView;
    public ImageView flashIcon;
    public TextView flashText;
    public View inputCodeView;
    public View galleryView;
    public ProgressBar progressBar;

    // Returns the typed code; a RESULT_OK with an "inputCode" extra becomes a ScanResult built
    // with the (code, true) constructor.
    public ActivityResultLauncher<Intent> inputCodeLauncher;
    /**
     * 使用 Intent.ACTION_PICK 打开系统的图片管理器方案
     */
    public ActivityResultLauncher<Intent> galleryLauncher;
    /** 从应用设置页返回后，重新申请读取存储权限。 */
    public ActivityResultLauncher<Intent> settingsLauncher;
    /** 闪光灯按钮淡入动画。 */
    public final ValueAnimator fadeInAnimator = new ValueAnimator();
    /** 闪光灯按钮淡出动画。 */
    public final ValueAnimator fadeOutAnimator = new ValueAnimator();
    /** 扫描框内线由上至下扫描动画。 */
    public final ValueAnimator scanLineAnimator = new ValueAnimator();
    // Shared by both fade animators, so the flash button's alpha and visibility follow whichever
    // animator is running.
    public final ValueAnimator.AnimatorUpdateListener fadeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            switchFlashView.setAlpha(alpha);
            // Setting the view to GONE at alpha 0 keeps a fully faded button from taking touches
            // or layout space.
            switchFlashView.setVisibility(alpha > 0 ? View.VISIBLE : View.GONE);
        }
    };
    // Moves the scan line and fades it near both ends of its travel.
    public final ValueAnimator.AnimatorUpdateListener scanLineUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            int translationY = (Integer) animation.getAnimatedValue();
            scanLineView.setTranslationY(translationY);
            // The percent is measured against the end offset, not against the start-to-end range.
            // With an end offset of 1000 px and translationY 950, percent is 0.95 and alpha is (1
            // - 0.95) * 10 = 0.5. Because the start offset is 80 dp, the fade-in branch is reached
            // only when the start offset is at most 10% of the end offset.
            float percent = (float) translationY / computeScanLineEndOffset();
            if (percent <= 0.1f) {
                scanLineView.setAlpha(percent * 10);
            } else if (percent >= .9f) {
                scanLineView.setAlpha((1 - percent) * 10);
            } else {
                scanLineView.setAlpha(1f);
            }
            // The line is hidden in initView and again in onStop, so the first animation frame
            // makes it visible again.
            if (scanLineView.getVisibility() != View.VISIBLE) {
                scanLineView.setVisibility(View.VISIBLE);
            }
        }
    };
    /** 摄像头状态监听器，控制光线传感器的注册和扫描线动画。 */
    public final ScanCallback2 scanStateListener = new ScanCallback2() {
        @Override
        public void onStart() {
            // When the camera starts, the sensor listener and scan line start, and the flash is
            // turned off, so the torch state and button label start out consistent.
            SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
            manager.unregisterListener(lightSensorListener);
            // The listener is unregistered first so that repeated onStart calls never register it
            // twice.
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
            manager.registerListener(lightSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            turnFlashOff();
            int from = computeScanLineStartOffset();
            int to = computeScanLineEndOffset();
            // Cancelling first lets a repeated onStart restart the sweep with freshly computed
            // offsets, which depend on the container height at that moment. Each top-to-bottom
            // pass takes 3000 ms, and the animation repeats until onStop cancels it.
            scanLineAnimator.cancel();
            scanLineAnimator.setIntValues(from, to);
            scanLineAnimator.setDuration(3000);
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanLineAnimator.start();
        }

        // Stopping the camera releases the light sensor and hides the scan line. The flash button
        // is left in whatever fade state it had reached.
        @Override
        public void onStop() {
            SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
            manager.unregisterListener(lightSensorListener);
            scanLineAnimator.cancel();
            scanLineView.setVisibility(View.GONE);
        }
    };
    /** 根据环境光亮度显示或隐藏闪光灯按钮 */
    public final SensorEventListener lightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float lux = event.values[0];
            // While the torch is on, readings are ignored, so the torch's own light cannot make
            // the button fade out.
            if (flashOn) return;
            if (lux <= ScannerActivity.DARKNESS_LUX_THRESHOLD) {
                // frameCounter works as hysteresis. Starting from 0, ten dark readings in a row
                // are needed before the button fades in. Once it has reached 10, ten bright
                // readings are needed before it fades out, so brief changes in brightness do not
                // make the button flicker.
                ++frameCounter;
                if (frameCounter >= 10) {
                    frameCounter = 10;
                    fadeOutAnimator.cancel();
                    if (!fadeInAnimator.isRunning()) {
                        // The fade starts from the current alpha, and its duration is scaled to
                        // the distance left. From alpha 0.4 the fade-in lasts (1 - 0.4) * 300 =
                        // 180 ms; from alpha 0.4 a fade-out lasts 0.4 * 300 = 120 ms.
                        fadeInAnimator.setFloatValues(switchFlashView.getAlpha(), 1.f);
                        fadeInAnimator.setDuration((long) ((1.f - switchFlashView.getAlpha()) * 300.f));
                        fadeInAnimator.start();
                    }
                }
            } else {
                --frameCounter;
                if (frameCounter <= 0) {
                    frameCounter = 0;
                    fadeInAnimator.cancel();
                    // The visibility check skips the fade-out when the button is already GONE, as
                    // it is at startup.
                    if (!fadeOutAnimator.isRunning() && switchFlashView.getVisibility() == View.VISIBLE) {
                        fadeOutAnimator.setFloatValues(switchFlashView.getAlpha(), 0.f);
                        fadeOutAnimator.setDuration((long) (switchFlashView.getAlpha() * 300.f));
                        fadeOutAnimator.start();
                    }
                }
            }
        }

        @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    /** 扫描结果监听器 */
    public final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onScanStart() {
            // Clears any earlier multi-code selection before a new scan pass begins.
            markerOverlay.setScanResult(null);
            markerOverlay.setVisibility(View.GONE);
        }

        @Override
        public void onScanSuccess(@NonNull ScanResult result) {
            // A single code is returned and the activity finishes at once. With any other count,
            // the overlay is shown, and the chosen marker comes back through onCodeClick.
            if (result.scans.length == 1) {
                returnScanResult(result);
            } else {
                markerOverlay.setScanResult(result);
                markerOverlay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCanceled() {
            cancelAndFinish();
        }
    };

    // Set in init. Every method that calls into the fragment first checks that it is non-null and
    // added.
    public ScannerFragment scannerFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_scan_activity_scanner);
        // Options must be resolved before initView, which reads options.input and options.gallery.
        options = getIntent().getParcelableExtra("SCAN_OPTIONS");
        if (options == null) {
            options = new ScanOptions.Builder().build();
        }
        // Both setSystemUI and initView look up views, so they must run after setContentView. init
        // runs after initView because the fragment listeners touch those views.
        setSystemUI();
        initView();
        init();

        // The androidx activity-result API requires launchers to be registered before the activity
        // is started, which is why they are all registered in onCreate.
        inputCodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        String code = data.getStringExtra("inputCode");
                        ScanResult scanResult = new ScanResult(code, true);
                        returnScanResult(scanResult);
                    }
                }
            }
        });
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any non-OK result, or a result without a data Uri, is treated as cancelled.
                Uri uri = result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null ? result.getData().getData() : null;
                if (uri != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Observing with this activity as lifecycle owner starts the decode thread
                    // when the observer becomes active. The posted value is then delivered on the
                    // main thread.
                    createUriScanResultLiveData(uri).observe(ScannerActivity.this, new Observer<ScanResult>() {
                        @Override
                        public void onChanged(ScanResult scanResult) {
                            progressBar.setVisibility(View.GONE);
                            if (scanResult != null) {
                                returnScanResult(scanResult);
                            } else {
                                // A null value means the decode failed or found no code. Scanning
                                // resumes only after the user dismisses the dialog, because
                                // onPermissionResult paused the preview before the picker opened.
                                new MaterialAlertDialogBuilder(ScannerActivity.this)
                                        .setMessage(R.string.cx_scan_toast_not_scanned)
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (scannerFragment != null && scannerFragment.isAdded()) {
                                                    scannerFragment.resumeScanning();
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                } else {
                    // The picker was cancelled, so the preview paused in onPermissionResult is
                    // resumed.
                    if (scannerFragment != null && scannerFragment.isAdded()) {
                        scannerFragment.resumeScanning();
                    }
                }
            }
        });
        // The permission is requested again whatever the settings screen returns, so a permission
        // granted there opens the gallery straight away.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                requestGalleryPermission();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // These lifecycle overrides only wrap the super calls with tracing calls.
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // Reports each touch event to the gesture tracing before normal dispatch, so the pinch-zoom
    // listener still receives every event.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** 初始化动画及扫描 Fragment */
    public final void init() {
        // A linear interpolator keeps the scan line moving at a constant speed over the 3000 ms
        // sweep.
        scanLineAnimator.setInterpolator(new LinearInterpolator());
        scanLineAnimator.addUpdateListener(scanLineUpdateListener);
        fadeInAnimator.addUpdateListener(fadeUpdateListener);
        fadeOutAnimator.addUpdateListener(fadeUpdateListener);
        // Both listeners are attached before the fragment is committed, so its first camera and
        // scan callbacks reach this activity.
        scannerFragment = ScannerFragment.newInstance();
        scannerFragment.addCameraListener(scanStateListener);
        scannerFragment.addResultListener(scanResultListener);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentScanner, scannerFragment).commit();
    }

    /** 初始化控件及其事件等 */
    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setNavigationContentDescription(R.string.cx_scan_content_description_navigation_back);
        containerView = findViewById(R.id.fragmentScanner);
        // Maps the change in distance between two fingers to a zoom level from 0 to 1, where a
        // change in distance equal to the container height covers the whole range.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            /** 按下时，两个指尖之间的距离。 */
            public float startDistance;
            // startZoom is the zoom level when the second finger went down. minDistance and
            // maxDistance are the finger distances at which zoom reaches 0 and 1.
            public float startZoom;
            public float minDistance;
            public float maxDistance;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() != 2) break;
                        // Returning false here lets the gesture go unhandled if the fragment is
                        // not attached.
                        if (scannerFragment == null || !scannerFragment.isAdded()) return false;
                        startZoom = scannerFragment.getZoomLevel();
                        float startX0 = event.getX(0);
                        float startY0 = event.getY(0);
                        float startX1 = event.getX(1);
                        float startY1 = event.getY(1);
                        float startX = startX0 - startX1;
                        float startY = startY0 - startY1;
                        startDistance = (float) Math.sqrt(startX * startX + startY * startY);
                        // With a container height of 1000, startZoom 0.5 and startDistance 300,
                        // minDistance is 300 - 500 = -200 and maxDistance is 300 + 500 = 800.
                        minDistance = startDistance - startZoom * containerView.getHeight();
                        maxDistance = startDistance + (1 - startZoom) * containerView.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() != 2) break;
                        float moveX0 = event.getX(0);
                        float moveY0 = event.getY(0);
                        float moveX1 = event.getX(1);
                        float moveY1 = event.getY(1);
                        float moveX = moveX0 - moveX1;
                        float moveY = moveY0 - moveY1;
                        float distance = (float) Math.sqrt(moveX * moveX + moveY * moveY);
                        // Pinching past a limit clamps the zoom and shifts the whole window by the
                        // overshoot, so reversing the pinch changes the zoom right away. In the
                        // example, a distance of 900 moves startDistance to 400, minDistance to
                        // -100 and maxDistance to 900. A later distance of 850 then gives 0.5 +
                        // (850 - 400) / 1000 = 0.95.
                        if (distance < minDistance) {
                            float delta = minDistance - distance;
                            startDistance = startDistance - delta;
                            minDistance = distance;
                            maxDistance = maxDistance - delta;
                            scannerFragment.setZoom(0);
                            break;
                        }
                        if (distance > maxDistance) {
                            float delta = distance - maxDistance;
                            startDistance = startDistance + delta;
                            minDistance = minDistance + delta;
                            maxDistance = distance;
                            scannerFragment.setZoom(1);
                            break;
                        }
                        // In the example, a distance of 500 gives 0.5 + (500 - 300) / 1000 = 0.7.
                        float deltaZoom = (distance - startDistance) / containerView.getHeight();
                        scannerFragment.setZoom(startZoom + deltaZoom);
                        break;
                }
                // Returning true for every action keeps receiving the rest of the gesture,
                // including ACTION_POINTER_DOWN.
                return true;
            }
        });

        scanLineView = findViewById(R.id.ivScanLine);
        // 动画未开始时隐藏
        scanLineView.setVisibility(View.GONE);

        // The overlay stays hidden until a scan yields more than one code.
        markerOverlay = findViewById(R.id.locationOverlayView);
        markerOverlay.setOnCodeClickListener(this::onCodeClick);
        markerOverlay.setVisibility(View.GONE);

        switchFlashView = findViewById(R.id.switchFlash);
        // The flash button starts fully transparent and GONE. Only the light sensor fade-in brings
        // it into view.
        switchFlashView.setAlpha(0.f);
        switchFlashView.setVisibility(View.GONE);
        switchFlashView.setOnClickListener(this::onFlashToggleClick);

        flashIcon = findViewById(R.id.ivSwitchFlash);
        flashText = findViewById(R.id.tvSwitchFlash);

        inputCodeView = findViewById(R.id.inputCode);
        inputCodeView.setOnClickListener(this::onInputCodeClick);
        // The manual-entry and gallery buttons appear only when the matching option is enabled.
        inputCodeView.setVisibility(options.input ? View.VISIBLE : View.GONE);

        galleryView = findViewById(R.id.gallery);
        galleryView.setOnClickListener(this::onGalleryClick);
        galleryView.setVisibility(options.gallery ? View.VISIBLE : View.GONE);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    /** 设置系统 UI，主要是状态栏颜色，以及 Toolbar 避开状态栏 */
    public final void setSystemUI() {
        Window window = getWindow();

        // Transparent status and navigation bars, together with setDecorFitsSystemWindows(false),
        // let the content draw behind the system bars. The app bar then adds the status bar inset
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // 状态栏内容颜色（是否为 LightMode，黑色字体/图标为 LightMode）
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // The original top padding is captured once, so each insets dispatch sets the padding to
        // original + inset instead of adding up.
        int paddingTop = appBarLayout.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets paddings to the view.
            v.setPadding(appBarLayout.getPaddingStart(), paddingTop + systemBars.top, appBarLayout.getPaddingEnd(), appBarLayout.getPaddingBottom());
            // Return CONSUMED if you don't want the window insets to keep passing down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /** 计算解码图片时的采样率，每次将宽高减半，直到像素数不超过 12000000。 */
    public final int computePowerOfTwoSampleSize(int bitmapWidth, int bitmapHeight) {
        // Halves both dimensions until the pixel count is at most 12000000, doubling the sample
        // size each time. A 4000x4000 image (16000000 pixels) becomes 2000x2000 with sample size
        // 2, and 8000x6000 becomes 2000x1500 with sample size 4.
        int sampleSize = 1;
        while (bitmapWidth * bitmapHeight > 12000000) {
            bitmapWidth /= 2;
            bitmapHeight /= 2;
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** 计算扫描线起始偏移量，80 dp 换算为像素 */
    public final int computeScanLineStartOffset() {
        // At a density of 3, this is 240 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
    }

    /** 计算扫描结束偏移量，为 Fragment 容器高度减去 300 dp，且不小于扫描开始偏移量。 */
    public final int computeScanLineEndOffset() {
        int start = computeScanLineStartOffset();
        // With a 2000 px container at a density of 3, the end is 2000 - 900 = 1100 px. Before
        // layout the height is 0, so the end would be negative and the start offset is returned
        // instead, which leaves the scan line still.
        int end = containerView.getHeight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        return end < start ? start : end;
    }

    // Used by the toolbar back button and by the fragment's onCanceled.
    public final void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** 相册或图片按钮被单击，申请读取存储的权限后通过 Intent.ACTION_PICK 打开系统的图片中心。 */
    private void onGalleryClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        requestGalleryPermission();
        NBSActionInstrumentation.onClickEventExit();
    }

    /** 申请读取存储的权限，结果由 {@link #onPermissionResult(PermissionResult)} 处理。 */
    public final void requestGalleryPermission() {
        // Each result is passed to onPermissionResult, which opens the picker, explains the
        // request, or offers the settings screen.
        new PermissionRequester(this)
            .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(this::onPermissionResult);
    }

    // There are three outcomes: granted opens the picker; denied with a rationale allowed shows an
    // explanation that can ask again; any other denial offers the app settings page, whose return
    // asks again through settingsLauncher.
    private void onPermissionResult(PermissionResult result) throws Exception {
        if (result.granted) {
            // 用户已授权
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryLauncher.launch(intent);
            // The preview stays paused while the picker is open. The galleryLauncher callback
            // resumes it on cancel, or after the failure dialog.
            if (scannerFragment != null && scannerFragment.isAdded()) {
                scannerFragment.pausePreview();
            }
        } else if (result.shouldShowRationale) {
            // Cancel only dismisses the dialog, and the camera preview keeps running.
            new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.cx_scan_request_permission_rationale_open_gallery)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    onRationaleConfirmed(dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        } else {
            new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.cx_scan_request_permission_settings_open_gallery)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    onOpenSettingsClick(dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        }
    }

    private void onRationaleConfirmed(DialogInterface dialog, int which) {
        requestGalleryPermission();
    }

    // Opens this app's details page in system settings, addressed by a "package:" Uri.
    private void onOpenSettingsClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        settingsLauncher.launch(intent);
    }

    // Opens the manual-entry screen, whose result is handled by inputCodeLauncher.
    private void onInputCodeClick(View view) {
        Intent intent = new Intent(ScannerActivity.this, InputCodeActivity.class);
        inputCodeLauncher.launch(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onFlashToggleClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // flashOn decides the direction, and the turn methods update both the flag and the
        // button's icon and label.
        if (flashOn) {
            turnFlashOff();
        } else {
            turnFlashOn();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    // Leaving through the toolbar returns RESULT_CANCELED.
    private void onNavigationClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        cancelAndFinish();
        NBSActionInstrumentation.onClickEventExit();
    }

    /** 单击 {@link MarkerOverlayView} 中 Marker 时，返回二维码信息。 */
    private void onCodeClick(ScanResult result, int index) {
        // Builds a new ScanResult holding only the tapped scan, keeping the source image size, so
        // the caller receives a single code.
        ScanResult scanResult = new ScanResult(result.imageWidth, result.imageHeight, new ScanResult.Scan[] { result.scans[index] });
        returnScanResult(scanResult);
    }

    /** 通过 Uri 在后台线程解码图片，并以 LiveData 返回 {@link ScanResult}，失败时为 null。 */
    public final LiveData<ScanResult> createUriScanResultLiveData(final Uri uri) {
        // The LiveData starts decoding the first time it becomes active, and the single value it
        // posts is a ScanResult or null.
        return new LiveData<ScanResult>() {
            // compareAndSet makes sure that only one decode thread starts, even if the LiveData
            // becomes active again after going inactive.
            private final AtomicBoolean started = new AtomicBoolean(false);

            private void decode(Uri uri) {
                ScanResult scanResult = null;
                // The descriptor is closed by try-with-resources once both decode passes are done.
                try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image dimensions into outWidth and outHeight.
                    // The second pass decodes pixels at the computed sample size to limit memory
                    // use.
                    options.inJustDecodeBounds = true;
                    NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
                    int bitmapWidth = options.outWidth, bitmapHeight = options.outHeight;
                    int sampleSize = computePowerOfTwoSampleSize(bitmapWidth, bitmapHeight);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
                    scanResult = ScanHelper.scanBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posting from finally means observers always get exactly one value. Any
                    // exception leaves it null, and the failure dialog is shown.
                    postValue(scanResult);
                }
            }

            @Override
            public void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    new Thread(() -> decode(uri)).start();
                }
            }
        };
    }

    /** 返回扫描结果，并关闭 Activity。 */
    public final void returnScanResult(ScanResult scanResult) {
        // The result travels in the "SCAN_RESULT" extra with RESULT_OK, and the activity finishes
        // right away.
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", scanResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // The flag and label change only when the fragment is attached. Otherwise flashOn and the
    // button keep their earlier state.
    public final void turnFlashOff() {
        if (scannerFragment != null && scannerFragment.isAdded()) {
            scannerFragment.turnOffFlash();
            flashIcon.setImageResource(R.mipmap.cx_scan_ic_turn_on_flash);
            flashText.setText(R.string.cx_scan_turn_on_flash);
            flashOn = false;
        }
    }

    // Setting flashOn to true also makes the light sensor listener ignore readings until the flash
    // is turned off.
    public final void turnFlashOn() {
        if (scannerFragment != null && scannerFragment.isAdded()) {
            scannerFragment.turnOnTorch();
            flashIcon.setImageResource(R.mipmap.cx_scan_ic_turn_off_flash);
            flashText.setText(R.string.cx_scan_turn_off_flash);
            flashOn = true;
        }
    }
}
