/*
 * Shows a set of images by hosting ImagesViewPagerFragment in a container and passing it the
 * intent's "imageposition" and "imageuris" extras unchanged as fragment arguments. The class also
 * holds a page-building path. loadImages reads the same extras and loads each path synchronously
 * from local storage. For each bitmap that decodes, it adds a page from createPageView and sizes
 * it with fitImageToScreen. That path needs imageViews to be an empty list and viewPager to be
 * attached to a window before it runs, because neither is assigned in this class. The lifecycle
 * overrides bracket the superclass calls with NBS tracing hooks.
 */
package com.elnoren.mobile.rss.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.ImagesViewPagerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class RssChannelContentImageActivity extends DefaultFragmentActivity {

    public ViewPager viewPager;
    public ArrayList<View> imageViews;
    public NBSTraceUnit traceUnit;

    public final String TAG = RssChannelContentImageActivity.class.getSimpleName();
    public final int pageLimit = 4;
    public int imagePosition = -1;
    public com.gartetor.loader.SSImageLoader imageLoader =
            com.gartetor.loader.SSImageLoader.getInstance();

    /**
     * 创建单个图片页面，页面中的 ImageView 存放在 tag 中
     */
    public final View createPageView() {
        // Inflated with a null parent, so the layout params of the XML root are not applied until
        // the view is added to a container.
        View view = getLayoutInflater().inflate(R.layout.rss_channel_content_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        view.setTag(imageView);
        return view;
    }

    public final void loadImages() {
        // imagePosition is adjusted in the loop so it keeps pointing at the same picture after
        // pages for unreadable paths are dropped.
        this.imagePosition = getIntent().getIntExtra("imageposition", 0);
        String[] imagePaths = getIntent().getStringArrayExtra("imageuris");
        if (imagePaths != null) {
            // newPosition is the index in imageViews of the next page added; it matches the list
            // only when imageViews starts empty.
            int newPosition = 0;
            for (int i = 0; i < imagePaths.length; i++) {
                String imagePath = imagePaths[i];
                LogFacade.createWriter().i(TAG, "image path from array extra :" + imagePath);
                Bitmap bitmap = imageLoader.loadLocalImageSync(imagePath);
                if (bitmap != null) {
                    imageViews.add(createPageView());
                    fitImageToScreen(bitmap, newPosition);
                    newPosition++;
                } else {
                    // Each skipped path before the selected one shifts it left by one. For
                    // example, paths 0..4 with position 3 and path 1 failing give position 2,
                    // which is still the fourth original picture. Skipped paths at or after the
                    // selected index leave it unchanged.
                    if (imagePosition > i) {
                        imagePosition--;
                    }
                }
            }
        }
    }

    public final void fitImageToScreen(Bitmap bp, int position) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Rect rect = new Rect();
        viewPager.getWindowVisibleDisplayFrame(rect);

        int screenWidth = dm.widthPixels;
        // Height below the top of the visible window frame; for example, 1920 minus a 63-pixel
        // status bar gives 1857.
        int screenHeight = dm.heightPixels - rect.top;
        int photoWidth = bp.getWidth();
        int photoHeight = bp.getHeight();

        int fixedHeight;
        // Images narrower than a quarter of the screen are not stretched to full width; their
        // height is quadrupled instead. For example, 200x300 on a 1080-wide screen (200 < 270)
        // gives 1200.
        if (photoWidth < screenWidth / 4) {
            fixedHeight = photoHeight * 4;
        } else {
            // Otherwise the height scales by the width ratio, and the multiplication runs first so
            // integer division truncates only once. For example, 540x400 gives 400*1080/540 = 800.
            fixedHeight = photoHeight * screenWidth / photoWidth;
        }
        ImageView imageView = (ImageView) imageViews.get(position).getTag();
        // The minimum height is the scaled height when it overflows the screen, which lets a tall
        // image exceed it, and the screen height otherwise; the minimum width is always the screen
        // width.
        if (fixedHeight > screenHeight) {
            imageView.setMinimumHeight(fixedHeight);
            imageView.setMinimumWidth(screenWidth);
        } else {
            imageView.setMinimumHeight(screenHeight);
            imageView.setMinimumWidth(screenWidth);
        }
        imageView.setImageBitmap(bp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to the NBS gesture monitor before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends through activityCreateEndIns after the
        // fragment is set up, so the measured span covers the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.gartetor.R.layout.activity_fragment_container);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment and argument bundle are built on every creation, restores included, but
        // they are committed only when there is no saved state.
        Fragment fragment = new ImagesViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("imageposition", getIntent().getIntExtra("imageposition", 0));
        bundle.putStringArray("imageuris", getIntent().getStringArrayExtra("imageuris"));
        fragment.setArguments(bundle);
        if (savedInstanceState == null) // a restored activity has its fragment back
            fragmentManager.beginTransaction().add(R.id.fl_container, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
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
