/*
 * Shows one image taken from the launching Intent and lets the user confirm it or leave.
 * handleIntent picks the source: either a local file decoded from the imagePath extra, or the
 * Intent's data URI loaded through the Universal Image Loader singleton. The URI route is also the
 * fallback when a file fails to decode and a URI is present. When the URI route succeeds and the
 * flag extra names a file that does not yet exist, the bitmap is written there as PNG and
 * announced to the media scanner. onCreate must set the layout and run initViews before
 * handleIntent, because handleIntent touches the views that initViews looks up; the lifecycle
 * overrides only wrap the superclass calls with NetworkBench tracing.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

@NBSInstrumented
public class ImagePreviewActivity extends RightFlingFinishActivity {
    /**
     * When the Intent carries this action, the submit button is hidden, leaving a view-only
     * screen.
     */
    public static final String PREVIEW_ACTION = "preview_image";
    /**
     * The value of this extra is used as the file path that a URI-loaded image is saved to.
     */
    public static final String FLAG_EXTRA = "flag";
    public static final String IMAGE_PATH_EXTRA = "imagePath";
    public ImageLoader imageLoader;
    public Button backButton;
    public Button submitButton;
    public ImageView imagePreview;
    public ProgressBar loadingBar;
    /**
     * Kept from onCreate and handed back unchanged as the result data when submit is pressed.
     */
    public Intent intent;
    /**
     * Set only when handleIntent decodes the imagePath extra; it stays null for images loaded from
     * a URI.
     */
    public Bitmap bitmap;
    public NBSTraceUnit traceUnit;

    public final void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        imagePreview = (ImageView) findViewById(R.id.ivSeletedImage);

        backButton = (Button) findViewById(R.id.ibtnGoBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The caller gets its own launching Intent back, data URI and extras included,
                // together with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void loadImage(Uri imageUri, final String savePath) {
        if (null == imageUri) {
            CxToast.makeText(this, "图片地址为空").show();
            return;
        }
        // Neither the memory cache nor the disk cache is used, so each call fetches and decodes
        // the source again.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
        imageLoader.loadImage(imageUri.toString(), options, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingBar.setVisibility(View.GONE);
                imagePreview.setImageBitmap(loadedImage);
                // A null path skips saving, and an existing file is never overwritten; the bitmap
                // is shown on screen in both cases.
                if (null != savePath) {
                    File file = new File(savePath);
                    if (!file.exists()) {
                        saveBitmap(loadedImage, file);
                        broadcastMediaScan(file);
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingBar.setVisibility(View.GONE);
                CxToast.makeText(ImagePreviewActivity.this, com.gartetor.R.string.loading_failed).show();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        });

    }

    public final void handleIntent(final Intent intent) {
        Uri imageUri = intent.getData();
        // Passed on as the savePath of loadImage, so only the URI route can save a copy.
        final String flag = intent.getStringExtra(FLAG_EXTRA);
        String imagePath = intent.getStringExtra(IMAGE_PATH_EXTRA);

        // Returns silently only when there is no URI and the path is null or empty; every other
        // combination continues. For example, an empty path plus a URI goes straight to loadImage,
        // while a path that fails to decode with no URI ends in the failure toast.
        if (null == imageUri) {
            if (StringUtils3.isEmpty(imagePath)) {
                return;
            }
        }
        String action = intent.getAction();
        if (PREVIEW_ACTION.equals(action)) {
            submitButton.setVisibility(View.GONE);
        }
        if (StringUtils3.isEmpty(imagePath)) {
            loadImage(imageUri, flag);
        } else {
            // Decodes on the calling thread, which here is the main thread, since onCreate calls
            // handleIntent.
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
            // The bar is hidden at once because the file decode finishes synchronously.
            loadingBar.setVisibility(View.GONE);
            if (null == bitmap) {
                if (imageUri == null) {
                    CxToast.makeText(this, com.gartetor.R.string.loading_failed).show();
                } else {
                    loadImage(imageUri, flag);
                }
            } else {
                imagePreview.setImageBitmap(bitmap);
            }
        }
    }

    public final void broadcastMediaScan(File file) {
        if (file == null) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        // Asks the system media scanner to index this single file, so that media apps can list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Writes PNG, so the quality value 80 has no effect. Returns false on null input or any
     * exception, and the stream is closed in every case.
     */
    public boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            // Closed here before the broadcast; the finally block closes it again, which
            // FileOutputStream ignores once the stream is closed.
            out.close();
            broadcastMediaScan(file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the superclass work falls inside the traced
        // span.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // loadImage needs this singleton to have been initialised with a configuration; Universal
        // Image Loader throws IllegalStateException otherwise.
        imageLoader = ImageLoader.getInstance();
        intent = getIntent();
        initViews();
        handleIntent(intent);
        NBSAppInstrumentation.activityCreateEndIns();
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
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // The gesture monitor sees every touch before normal dispatch, and the return value comes
        // only from super.
        NBSGestureInstrument.dispatchTouchEvent(m);
        return super.dispatchTouchEvent(m);
    }

}
