/*
 * Shows one image from the intent's "imgUrl" in a zoomable PhotoView. loadImage maps the URL to a
 * cache file path and tries a synchronous local load, and on a hit the image is shown at once.
 * Otherwise SSImageLoader downloads it asynchronously while the listener shows the progress bar. A
 * loaded bitmap is then displayed and written to the same cache path, so the next visit takes the
 * local branch. displayBitmap sizes the view from the screen and image dimensions before setting
 * the bitmap.
 */
package com.elnoren.mobile.rss.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import uk.co.senab.photoview.PhotoView;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageLoadingListener2;

import resource.cache.CacheFileUtil;

@NBSInstrumented
public class RssImageActivity extends DefaultActivity {

    public ProgressBar progressBar;
    public PhotoView photoView = null;
    public String imageUrl;
    public NBSTraceUnit traceUnit;
    public com.gartetor.loader.SSImageLoader imageLoader =
            com.gartetor.loader.SSImageLoader.getInstance();
    public final int pageLimit = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_img);
        photoView = (PhotoView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.loadPressBar);
        imageUrl = getIntent().getStringExtra("imgUrl");
        // The views are looked up before loadImage because both of its branches touch progressBar
        // and photoView.
        loadImage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 先读本地缓存，没有则下载并保存到缓存路径
     */
    public final void loadImage() {
        // The listener captures this same path as the place to save a downloaded bitmap.
        String path = CacheFileUtil.getImagePath(imageUrl);
        Bitmap bitmap = imageLoader.loadLocalImageSync(path);
        if (bitmap != null){
            displayBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        } else {
            imageLoader.loadImage(imageUrl, new ImageLoadingListener2() {

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    // A failed download hides the progress bar, leaves the view empty and writes
                    // nothing to the cache.
                    if (loadedImage != null) {
                        displayBitmap(loadedImage);
                        ImageLoader2.saveBitmap(loadedImage, path);
                    }
                }

                @Override
                public void onStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    public final void displayBitmap(Bitmap bp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // This Rect is never filled from the window, so its top stays 0 and screenHeight is the
        // full display height.
        Rect rect = new Rect();

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels - rect.top;
        int photoWidth = bp.getWidth();
        int photoHeight = bp.getHeight();

        int fixedHeight;
        // An image narrower than a quarter of the screen width gets its height quadrupled;
        // otherwise it is scaled to full width. For example, on a 1080-wide screen a 300x500 image
        // gives 500*1080/300 = 1800.
        if (photoWidth < screenWidth / 4) {
            fixedHeight = photoHeight * 4;
        } else {
            fixedHeight = photoHeight * screenWidth / photoWidth;
        }
        // With 1800 against a 1920-pixel screen, the minimum height becomes 1920; the minimum
        // width is always the screen width.
        if (fixedHeight > screenHeight) {
            photoView.setMinimumHeight(fixedHeight);
            photoView.setMinimumWidth(screenWidth);
        } else {
            photoView.setMinimumHeight(screenHeight);
            photoView.setMinimumWidth(screenWidth);
        }
        photoView.setImageBitmap(bp);
    }

    @Override
    public void onBackPressed() {
        // finish() runs first and the superclass handler follows; both end the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the NBS gesture monitor first.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Start, resume and restart each call an NBS hook before and after the superclass call;
        // stop only reports before super.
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
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
