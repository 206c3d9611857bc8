/*
 * Keeps one process-wide floating overlay that shows a FloatingStudentShowView above other apps
 * and drives its push. startFloatView schedules showFloatView 200 ms later on the shared handler.
 * showFloatView adds the view as a non-focusable overlay anchored near the right edge and passes
 * it the screen-capture result and push parameters. closeFloatView asks the view to show its
 * finish message and removes it 300 ms later, clearing the stored parameters. hideFloatView and
 * setCompactSize resize the same shared layoutParams in place. floatView doubles as the "showing"
 * flag, and pushParams is guarded by lock while getPushParams hands out new objects.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

public class FloatWindowManager {
    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed manager.
     */
    public static volatile FloatWindowManager instance;
    public final Context appContext;
    public final WindowManager windowManager;
    public final Handler handler;
    public final WindowManager.LayoutParams layoutParams;
    /**
     * Guards only pushParams; floatView is read and written without it.
     */
    public final Object lock = new Object();
    public FloatingStudentShowView floatView;
    public PushParams pushParams;

    public FloatWindowManager(Context context) {
        this.appContext = context.getApplicationContext();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Handler() binds to the Looper of the thread that first calls getInstance, so delayed
        // show and remove run there, and that thread must have a Looper.
        handler = new Handler();
        layoutParams = new WindowManager.LayoutParams();
    }

    /**
     * The context is used only when the first instance is built; later calls ignore it.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }

    public void startFloatView(final Context context, final Intent capScreenIntent, final int capScreenCode, final PushParams params) {
        // A second call before the first show runs schedules another show, but that one returns
        // early once floatView is set.
        handler.postDelayed(() -> showFloatView(params, context, capScreenIntent, capScreenCode), 200);
    }

    private void showFloatView(PushParams pushParams, Context context, Intent data, int resultCode) {
        // Only one overlay at a time, so parameters passed to a repeated show are dropped.
        if (floatView != null) {
            return;
        }
        if (pushParams != null) {
            synchronized (lock) {
                // Stores a new PushParams built from the argument; a null argument leaves the
                // field as it was, which is null after removeFloatView.
                this.pushParams = new PushParams(pushParams);
            }
        }
        floatView = new FloatingStudentShowView(appContext);

        // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use TYPE_PHONE.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //设置flags.不可聚焦及不可使用按钮对悬浮窗进行操控.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = 1;
        // With START|TOP gravity, x is the screen width less 35 dp, e.g. 1080 px at density 3
        // gives 1080 - 105 = 975, leaving a 35 dp strip; y is 380 dp, or 1140 px at that density.
        layoutParams.x = (int) (ScreenUtil.getScreenSize(ScreenUtil.getDefaultDisplay(context)).getWidth() -
                DimensionUtils.dpToPx(context, 35.0F));
        layoutParams.y = (int) DimensionUtils.dpToPx(context, 380.0F);

        floatView.setWindowLayoutParams(layoutParams);
        windowManager.addView(floatView, layoutParams);

        // The parameter shadows the field here, so the view receives the caller's object, which
        // may be null.
        floatView.beginPush(data, resultCode, pushParams);
    }

    public void closeFloatView() {
        if (floatView != null) {
            floatView.showFinishMessage();
            // Removal waits 300 ms, so the finish message stays on screen for that long before the
            // view is taken down.
            handler.postDelayed(this::removeFloatView, 300);
        }
    }

    private void removeFloatView() {
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
        }
        // Cleared even when removeView was skipped, so isFloatViewShowing turns false and a later
        // show can proceed.
        floatView = null;
        synchronized (lock) {
            pushParams = null;
        }
    }

    public boolean isFloatViewShowing() {
        return floatView != null;
    }

    public void hideFloatView() {
        if (windowManager != null) {
            //set the layoutParams's width and height to 0
            layoutParams.width = 0;
            layoutParams.height = 0;
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    public void setCompactSize() {
        if (windowManager != null) {
            // 35 by 80 dp, e.g. 105 by 240 px at density 3, matching the 35 dp strip set up in
            // showFloatView.
            layoutParams.width = (int) DimensionUtils.dpToPx(appContext, 35.0F);
            layoutParams.height = (int) DimensionUtils.dpToPx(appContext, 80.0F);
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    public PushParams getPushParams() {
        synchronized (lock) {
            // Returns a new object, or null when nothing is showing or no parameters were given.
            return pushParams != null ? new PushParams(pushParams) : null;
        }
    }
}
