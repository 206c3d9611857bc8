/*
 * Shows a swipeable pager of photos taken from the shared ScreenCastNotifier.clientListeners list
 * and mirrors the chosen photo to a receiver through MirrorController. Page selections are
 * debounced: each one replaces a pending message 100 on handler, and PhotoPlayHandler later calls
 * selectPage, which starts the cast and updates the title. Local zoom and pan go out as scale
 * events. activityHandler is registered with HandlerManager from onCreate to onDestroy; it applies
 * remote zoom, closes the screen, and sets and notifies the LockedValue, LockedCounter and
 * LockedFlag monitors so waiting threads can go on. ScreenCastNotifier.notificationVisible is
 * cleared in onResume and set again in onPause and onBackPressed.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.common.BaseFeituActivity;
import com.torsavel.mobile.component.photo.TouchImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torsavel.mobile.base.ActivityHandler;
import com.torsavel.mobile.base.HandlerManager;

import app.mirror.control.MirrorController;
import mirror.ScreenCastNotifier;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.state.LockedValue;

/**
 * Implements the TouchImageView listener so that zoom callbacks from the current page arrive in
 * onZoomChanged.
 */
@NBSInstrumented
public class PhotoPlayActivity extends BaseFeituActivity implements TouchImageView.OnTouchImageViewListener {

    public static final String TAG = PhotoPlayActivity.class.getSimpleName();

    // Intent传递过来的值
    public String devIp = null;
    /**
     * Shown as the title by initView until selectPage replaces it with the selected photo's name.
     */
    public String name = null;
    /**
     * Used only for the first cast in onCreate; later casts take their path from the shared list.
     */
    public String path = null;
    public int clickedPosition = 0;// 用户点击的Postion, 从0开始

    /**
     * Assigned in initView, so initPager must run after it.
     */
    public ViewPager pager;
    public ImageView backButton = null;
    public TextView nameView = null;
    /**
     * Always the page the pager last made primary, set in setPrimaryItem; null until the pager
     * first picks one.
     */
    public TouchImageView photoView = null;

    /**
     * Updated both by setPrimaryItem and by selectPage, and logged when START_MOVIE arrives.
     */
    public int prePosition = 0;// 上一个View被选择的index
    public int tempPosition = 0;// 更新中被选择的index
    public int pageState = 0;

    /**
     * Time in milliseconds of the last selection that was not too fast; only such selections move
     * it forward.
     */
    public long lastPlayTime = 0;

    /**
     * Message code that onPageSelected posts and PhotoPlayHandler turns into a selectPage call.
     */
    public final int WHAT_READY_TO_PLAY = 100;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onZoomChanged() {
        // Guards against zoom callbacks that come before the pager has set a primary page.
        if (null != photoView) {
            float zoom = photoView.getCurrentZoom();//放大倍数
            float x = photoView.getScrollPosition().x;//向x方向移动的距离
            float y = photoView.getScrollPosition().y;//向y方向移动的距离
            //发送缩放事件给镜子
            MirrorController.getInstance().sendScaleEvent(x, y, zoom);
        }
    }

    /**
     * Needs initIntentValue to run first, because the title is set from name here.
     */
    public final void initView() {
        nameView = (TextView) findViewById(R.id.photo_name);
        pager = (ViewPager) findViewById(R.id.pager);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Drops any pending debounced selection so that it cannot start a new cast after
                // the stop below.
                handler.removeMessages(100);
                MirrorController.getInstance().stopTffMovie2();
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        nameView.setText(name);
    }

    /**
     * ImageLoader is a process-wide singleton, so the default configuration is applied only on the
     * first call and later calls reuse it.
     */
    public final ImageLoader initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }

    /**
     * Clears zoom left from an earlier visit, allows zooming below the minimum, and routes zoom
     * callbacks to this activity.
     */
    public final void setupPhotoView(TouchImageView iv) {
        if (null != iv) {
            iv.resetImageState();
            iv.setEnableSuperMin(true);
            iv.setOnTouchImageViewListener(this);
        }
    }

    //初始化
    public final void initIntentValue() {
        // With no intent the defaults stay, so the pager opens at index 0 and onCreate starts no
        // initial cast.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        devIp = intent.getStringExtra("devIp");
        name = intent.getStringExtra("name");
        path = intent.getStringExtra("path");
        clickedPosition = intent.getIntExtra("clicked_position", 0);
        Log.e(TAG, "initIntentValue() clicked_position=" + clickedPosition
                + "; devIp=" + devIp
                + "; name=" + name
                + "; path=" + path);
    }

    /**
     * index is the page shown first; the adapter reads the shared list directly, so that list's
     * size and order decide the pages.
     */
    public final void initPager(ViewPager vp, int index) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).cacheInMemory(true).build();
        new DisplayImageOptions.Builder().build();
        vp.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Read on every call, not copied.
                return ScreenCastNotifier.clientListeners.size();
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The pager calls this for the page now in front. The view is set up again only
                // when the page changes, which keeps the zoom of a page the user is still viewing.
                prePosition = position;
                if (photoView != object) {
                    photoView = (TouchImageView) object;
                    setupPhotoView(photoView);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TouchImageView iv = new TouchImageView(PhotoPlayActivity.this);
                ImageLoader imageLoader = initImageLoader(getApplicationContext());
                String uri = "file://" + ScreenCastNotifier.clientListeners.get(position).getPath();
                imageLoader.displayImage(uri, iv, options);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Zoom is reset before the view leaves the container, so a view that was zoomed
                // keeps no scale.
                TouchImageView iv = (TouchImageView) object;
                if (null != iv) {
                    iv.resetImageState();
                }
                container.removeView(iv);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set before the listener is attached, so the first page fires no onPageSelected; onCreate
        // casts that first photo directly.
        vp.setCurrentItem(index);
        vp.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Runs only from the debounced message, on the handler's thread; position must be a valid
     * index into the shared list.
     */
    public final void selectPage(int position) {
        Log.e("photo_debug", "onPageSelected() position=" + position);
        tempPosition = position;
        // Reset on every selection, including one whose path turns out to be null.
        pageState = 0;
        Log.e("photo_debug", "onPageSelected() ok position=" + position);
        String path = ScreenCastNotifier.clientListeners.get(position).getPath();
        // A null path shows a toast and stops before any cast; the title and prePosition then keep
        // the previous page's values.
        if (path == null) {
            showToast(getString(R.string.photo_illegal));
            return;
        }
        MirrorController.getInstance().startTffMovie2(3, path);

        String name = ScreenCastNotifier.clientListeners.get(position).getName();
        nameView.setText(name);
        prePosition = position;
    }

    /**
     * 重写ViewPager改变的监听事件
     */
    @NBSInstrumented
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Debounces swipes. Example: selections at t=0, 100 and 250 ms. At 100 the gap from
         * lastPlayTime (0) is under 200, so a toast shows. At 250 the gap is 250, so lastPlayTime
         * becomes 250. Each call replaces the pending message, so only the 250 ms page reaches
         * selectPage, at 450 ms.
         */
        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            final long tempPlayTime = System.currentTimeMillis();
            if (tempPlayTime - lastPlayTime < 200) {
                Log.e("photo_debug", "滑动太快了, (tempPlayTime - lastPlayTime)=" + (tempPlayTime - lastPlayTime));
                CxToast.makeText(PhotoPlayActivity.this, R.string.slide_too_fast).show();
            } else {
                lastPlayTime = tempPlayTime;
            }

            // Removing before sending keeps at most one pending selection, so intermediate pages
            // are never cast.
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = position;
            //select Page at other Handler
            handler.removeMessages(100);
            handler.sendMessageDelayed(msg, 200);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    }

    public NBSTraceUnit _nbs_trace;
    /**
     * PhotoPlayHandler is built as a field, so it binds to the looper of the thread that
     * constructs the activity.
     */
    public Handler handler = new PhotoPlayHandler(this);


    @Override
    public void onBackPressed() {
        // Handles the press in super first, then cancels any pending selection, shows the
        // notification again and stops the cast.
        super.onBackPressed();
        handler.removeMessages(100);
        Log.e("photo_debug", "onBackPressed() call stopTffMovie()");
        ScreenCastNotifier.notificationVisible = true;
        MirrorController.getInstance().stopTffMovie2();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhotoPlayActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhotoPlayActivity.this.getClass().getName());
        Log.e(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhotoPlayActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //land
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //port
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhotoPlayActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feitu_photo_play);
        // Intent values must be read before initView sets the title and before initPager uses
        // clickedPosition as the start index.
        initIntentValue();
        initView();

        initPager(pager, clickedPosition);
        // The first page fires no page-selected event, so its photo is cast here from the intent's
        // path.
        if (path != null) {
            MirrorController.getInstance().startTffMovie2(
                    3,
                    path);
        }

        // Lets HandlerManager deliver messages to activityHandler; onDestroy unregisters the same
        // object.
        HandlerManager.getInstance().register(
                HandlerManager.getInstance().registerCallerClass(
                        2), activityHandler);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhotoPlayActivity.this.getClass().getName());
        ScreenCastNotifier.notificationVisible = false;
        Log.e(TAG, "PhotoPlayActivity.onResume() enter.");
        super.onResume();
        // notify is only allowed while holding the object's monitor, hence the synchronized block;
        // it wakes one thread waiting on LockedValue.
        synchronized (LockedValue.getInstance()) {
            Log.e(TAG, "PhotoPlayActivity.onResume() release PlayLockObject");
            LockedValue.getInstance().setValue(1);
            LockedValue.getInstance().notify();
        }
        Log.e(TAG, "PhotoPlayActivity.onResume() exit.");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        ScreenCastNotifier.notificationVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerManager.getInstance().unregister(activityHandler);
        Log.e(TAG, "onDestroy");
    }

    /**
     * Receives messages routed by HandlerManager and acts on the numeric what codes below.
     */
    public ActivityHandler activityHandler = new ActivityHandler(this) {

        @Override
        public void handleMessage(Message msg, int what) {
            super.handleMessage(msg, what);
            switch (what) {
                // Closes the screen first, then sets LockedCounter to 1 and wakes one thread
                // waiting on it.
                case 4298: // STOP_MOVIE
                    Log.e("photo_debug", TAG + " handleMessages() case What.STOP_MOVIE");
                    finish();
                    synchronized (LockedCounter.getInstance()) {
                        Log.e(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
                        LockedCounter.getInstance().setValue(1);
                        LockedCounter.getInstance().notify();
                    }
                    break;
                case 4297: // START_MOVIE
                    Log.e("photo_debug", TAG + " handleMessages() case What.START_MOVIE"
                            + ", prePosition=" + prePosition
                            + "; tempPosition=" + tempPosition
                    );
                    // Does not change the page; it only sets LockedValue to 1 and wakes one
                    // waiter, as onResume does.
                    synchronized (LockedValue.getInstance()) {
                        Log.e(TAG, TAG + " handleMessages() case What.START_MOVIE");
                        LockedValue.getInstance().setValue(1);
                        LockedValue.getInstance().notify();
                    }
                    break;
                case 4301: // photo name too long
                    showToast("文件名字超出128个汉字或者256字符");
                    break;
                case 4098: { // REQUEST_TIMEOUT
                    Log.e("photo_debug", TAG + " handleMessages() case What.REQUEST_TIMEOUT");
                    showToast("接收端未响应");
                    int mirrorStatus = MirrorController.getInstance().getMirrorStatus2();
                    // The cast is stopped only when the mirror status is 4 or 10; for any other
                    // status the screen still closes and LockedFlag is signalled.
                    if (mirrorStatus == 4 ||
                            mirrorStatus == 10) {
                        MirrorController.getInstance().stopTffMovie2();
                    }
                    finish();
                    synchronized (LockedFlag.getInstance()) {
                        Log.e(TAG, TAG + " handleMessages() case What.REQUEST_TIMEOUT");
                        LockedFlag.getInstance().setValue(1);
                        LockedFlag.getInstance().notify();
                    }
                }
                break;
                case 4108: { // zoom gesture from the receiver
                    float[] tempArray = (float[]) msg.obj;//(0: dx方向)	(1: dy方向)	(2: zoom)
                    if (photoView != null) {
                        // setZoom takes the zoom first, then x and y, so elements 2, 0 and 1 of
                        // the array are passed in that order.
                        photoView.setZoom(tempArray[2], tempArray[0], tempArray[1]);
                    }
                }
                break;
            }
        }
    };

}
