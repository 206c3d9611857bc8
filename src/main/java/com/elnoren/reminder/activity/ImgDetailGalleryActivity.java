/*
 * Shows images full screen in a swipeable pager, taking their paths from the "imgUrls" intent
 * extra and opening at "curPosition". GalleryPagerAdapter inflates one page per entry, loads its
 * image with ReminderImageLoader and records the page in photoViews so destroyItem can remove it;
 * a tap closes the activity and a long press opens a popup through PhotoLongClickListener. The
 * popup is stored on the activity so PopupActionClickListener can dismiss it after saving or
 * opening an image. pageChangeListener keeps currentPosition and the counter text in step with
 * swiping.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reminder.R;
import com.elnoren.reminder.view.ImageLongClickPopup;
import com.elnoren.reminder.view.ImageViewPager;
import com.torsavel.mobile.component.photo.TouchImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.remind.RemindManager;
import app.reminder.ReminderImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片详情展示
 */
@NBSInstrumented
public class ImgDetailGalleryActivity extends Activity {
    private TextView countView;
    private ImageViewPager viewPager;
    private ImageLongClickPopup popupWindow;
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Zero-based index of the page shown.
     */
    private int currentPosition;
    /**
     * One slot per image, sized by the adapter constructor; getCount reads its length.
     */
    private View[] photoViews;
    public NBSTraceUnit traceUnit;
    /**
     * Only page selection is acted on; scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            currentPosition = position;
            showCounter(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_detail_gallery);
        // The extra replaces the initial empty list.
        imageUrls = getIntent().getStringArrayListExtra("imgUrls");
        currentPosition = getIntent().getIntExtra("curPosition",0);
        // Creates viewPager, so it has to come before setAdapter.
        initViews();
        viewPager.setAdapter(new GalleryPagerAdapter(imageUrls));
        viewPager.setCurrentItem(currentPosition);
        // For position 0 the pager is already on that page and reports no selection, so the
        // counter is set directly here.
        showCounter(currentPosition);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.gallery_imgcount);
        viewPager = (ImageViewPager) findViewById(R.id.vpGallery);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Inserts the file at the given path into the media store, showing one toast on success and
     * another when the file is missing; the scan broadcast that follows is sent for a fixed path
     * in both cases.
     */
    public void saveImage(final int position) {
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), imageUrls.get(position), "title", "description");
            CxToast.makeText(this, "").show();
        } catch (FileNotFoundException e) {
            CxToast.makeText(this, "").show();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/sdcard/Boohee/image.jpg"))));
    }

    private void showCounter(int n) {
        // Displays the index one-based: the int addition runs before string concatenation, so n =
        // 0 with 4 images gives "1/4".
        countView.setText(n + 1 + "/" + imageUrls.size());
    }

    /** 打开指定位置的图片
     */
    public void showImageOptions(int position) {
        // Hands the image path at this position to RemindManager to open.
        RemindManager.getInstance().dispatchOpen(ImgDetailGalleryActivity.this,imageUrls.get(position));
    }

    /**
     * Package-private so the popup listeners can store, reach and dismiss the popup on this
     * activity.
     */
    ImageLongClickPopup getPopupWindow() {
        return popupWindow;
    }

    void setPopupWindow(ImageLongClickPopup popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * The constructor sizes photoViews to the list; on a null or empty list it returns without
     * creating the array.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        public GalleryPagerAdapter(List<String> s) {
            if (s == null || s.size() <= 0)
                return;
            photoViews = new View[s.size()];
        }

        @Override
        public int getCount() {
            return photoViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored for this position when the pager discards the page.
            container.removeView(photoViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container explicitly below.
            View view = getLayoutInflater().inflate(R.layout.item_vp_img, null);
            TouchImageView img = (TouchImageView) view.findViewById(R.id.item_vp_img);
            ReminderImageLoader.loadImage(img.getContext(), img, imageUrls.get(position));
            photoViews[position] = view;
            ((ViewPager) container).addView(view);
            // Each page gets its own long-click listener bound to its position.
            img.setOnLongClickListener(new PhotoLongClickListener(ImgDetailGalleryActivity.this,position));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A plain tap on an image closes the gallery.
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return view;
        }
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

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
