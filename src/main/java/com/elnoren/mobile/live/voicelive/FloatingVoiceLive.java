/*
 * Shows a floating recording ball as a system overlay window and keeps it in step with the app,
 * through one shared instance from getInstance. open stores the params and live id, then after 200
 * ms registers a front/back listener, creates the VoiceRecordBallView once, places it, records its
 * geometry with FloatWindowManager, adds it to the window manager and starts recording. Front/back
 * switches of the app call show and hide on the ball. A stream status of 1 makes the ball visible,
 * and every status goes on to statusListener when one is set. close stops recording and drops the
 * FloatWindowManager entry, and 300 ms later detach removes the view and the lifecycle listener.
 */
package com.elnoren.mobile.live.voicelive;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.course.api.FloatWindowManager;
import app.net2.RetrofitProvider;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import live.LiveService2;

import retrofit2.Retrofit;

public class FloatingVoiceLive {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static FloatingVoiceLive sInstance;
    private final Context appContext;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private VoiceRecordBallView floatView;

    private String liveId;
    private VoiceParams params;
    private IntCallback statusListener;

    private final Handler handler = new Handler();

    /**
     * The first caller's context builds the instance and later contexts are ignored; only the
     * application context is kept, so an Activity passed here is not retained.
     */
    public static FloatingVoiceLive getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FloatingVoiceLive.class) {
                if (sInstance == null) {
                    sInstance = new FloatingVoiceLive(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Public, so code can also build separate instances outside getInstance, each with its own
     * window parameters and handler.
     */
    public FloatingVoiceLive(Context context) {
        this.appContext = context.getApplicationContext();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int layoutFlag;
        // 安卓8.0需要使用TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the ball reach the windows behind it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // TOP | START makes layoutParams.x and y offsets from the top-left corner of the screen,
        // which is how the positions set in open are read.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
    }

    /**
     * removeView needs floatView to still be attached. Calling this twice, or before open, finds no
     * view and does nothing.
     */
    private void detach() {
        if (floatView == null) {
            return;
        }
        if (windowManager != null) {
            windowManager.removeView(floatView);
        }
        floatView = null;
        // Pairs with the addFrontBackSwitchListener call in open's delayed task.
        AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleCallbacks);
    }

    public String getLiveId() {
        return liveId;
    }

    public VoiceParams getParams() {
        return params;
    }

    public void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    /**
     * Two nulls count as the same live; a stored id is compared with equals; a stored null against
     * a non-null argument gives false, so stored "a" with argument null is false.
     */
    public boolean isSameLive(String liveId) {
        if (this.liveId == null && liveId == null) {
            return true;
        }
        if (this.liveId != null) {
            return this.liveId.equals(liveId);
        }
        return false;
    }

    /**
     * The window and recording stay up; afterwards statusListener no longer receives statuses.
     */
    public void release() {
        statusListener = null;
        if (floatView != null) {
            floatView.clearListener();
        }
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setStatusListener(IntCallback onStreamStatusChangeListener) {
        this.statusListener = onStreamStatusChangeListener;
    }

    public void show() {
        if (floatView != null) {
            floatView.show();
        }
    }

    /**
     * Registered in open's delayed task and removed in detach, so the ball follows the app into
     * the background only while it is attached.
     */
    private final ActivityStateListener lifecycleCallbacks = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            show();
        }

        @Override
        public void onActivityHidden(Activity activity) {
            hide();
        }
    };

    /**
     * params and liveId change at once, so getLiveId and isSameLive reflect the new live before
     * the 200 ms task has run.
     */
    public void open(VoiceParams params) {
        this.params = params;
        this.liveId = params.getLiveId();
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // This runs on every open, even when the ball already exists and no new view is
                // made.
                AppLifecycleManager.getInstance().addFrontBackSwitchListener(lifecycleCallbacks);
                // A second open while the ball exists only updates params and liveId; recording is
                // not restarted with the new params.
                if (floatView == null) {
                    floatView = new VoiceRecordBallView(appContext);
                    //计算floatView的宽高
                    final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    floatView.measure(widthMeasureSpec, heightMeasureSpec);
                    int floatWidth = floatView.getMeasuredWidth();
                    //设置floatView的位置
                    layoutParams.x = (int) (ScreenUtil.getDisplay(windowManager).getWidth() - floatWidth - DimensionUtils.dpToPx(appContext, 8));
                    layoutParams.y = (int) (DimensionUtils.dpToPx(appContext, 92) - ScreenUtil.getStatusBarHeight(appContext));
                    // The stale entry for this class name is removed before a fresh one is put, so
                    // FloatWindowManager holds one config per key.
                    FloatWindowManager.getInstance().removeWindow(FloatingVoiceLive.class.getName());
                    FloatWindowManager.isLongScreen(appContext);
                    layoutParams.x = FloatWindowManager.getInitialX(appContext, 76);
                    layoutParams.y = FloatWindowManager.getDefaultY(appContext, 140, true);
                    // The config records a 72 dp height and the same x and y that addView
                    // receives, under the class name that close later removes.
                    FloatWindowManager.getInstance().putWindow(FloatingVoiceLive.class.getName(), new FloatWindowManager.FloatWindowConfig()
                            .setHeight((int) DimensionUtils.dpToPx(appContext, 72))
                            .setX(layoutParams.x)
                            .setY(layoutParams.y));
                    floatView.setWindowParams(layoutParams);
                    windowManager.addView(floatView, layoutParams);
                    floatView.startRecording(params);
                    // Installed after startRecording; the listener reads statusListener at each
                    // status, so a listener set or cleared later takes effect.
                    floatView.setStreamStatusListener(status -> {
                        if (status == 1) {
                            show();
                        }
                        if (statusListener != null) {
                            statusListener.onResult(status);
                        }
                    });
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }

    /**
     * Independent of the window: each call builds a new Retrofit client, sends updateLiveStatus
     * with the stream name, the vdoid and the fixed values 4 and 0, and ignores both success and
     * failure.
     */
    public void reportStream(VoiceParams params) {
        Retrofit retrofit = RetrofitProvider.createRetrofit("https://live.example/");
        LiveService2 liveService = retrofit.create(LiveService2.class);
        retrofit2.Call<String> call = liveService.updateLiveStatus(params.getStreamName(), params.getVdoid(), 4, 0);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }
        });
    }

    /**
     * Recording stops now, but the window is removed 300 ms later. Calling close again within that
     * window posts a second detach, which finds no view and does nothing.
     */
    public void close() {
        // A close issued before open's 200 ms task has run finds no view and returns, and that
        // task then still adds the ball.
        if (floatView != null) {
            floatView.stopRecording();
            handler.postDelayed(this::detach, 300);
            // The FloatWindowManager entry goes immediately, while the view itself stays until the
            // delayed detach.
            FloatWindowManager.getInstance().removeWindow(getClass().getName());
        }
    }
}
