/*
 * Shows a full-screen window layer over other apps by attaching itself to the system WindowManager
 * when it is constructed, so creating an instance is enough to put it on screen. Each constructor
 * chains to the four-argument one, which builds the window parameters and adds the view only when
 * NightModeHelper.canDrawOverlays returns true for the context. The window takes neither focus nor
 * touches, so input reaches whatever lies beneath it. Nothing here removes the view; whoever holds
 * the instance must detach it from the same WindowManager.
 */
package com.elnoren.android.activity.eyeprotection;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.util4.NightModeHelper;

/**
 * 以全屏悬浮窗形式覆盖在界面上的护眼遮罩视图
 */
public class EyeProtectOverlayView extends View {

    public EyeProtectOverlayView(Context context) {
        this(context, null);
    }

    public EyeProtectOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeProtectOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EyeProtectOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Apps targeting API 26 or later must use TYPE_APPLICATION_OVERLAY instead of
        // TYPE_SYSTEM_ALERT, so the window type is chosen by SDK level; width and height both fill
        // the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        );
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    // 此窗口不是焦点，但仍可接收非键键事件
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE     // 窗口不注意任何触摸
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL   // 模态意思是此窗口是否可以接收指针事件外部的被探测
                | WindowManager.LayoutParams.FLAG_FULLSCREEN        // 全屏显示，隐藏状态栏
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN  // 放置窗口在整个屏幕
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 窗口假装屏幕是绝对大的
        params.gravity = Gravity.START | Gravity.TOP;
        // Without overlay permission the window manager refuses these window types, so in that
        // case the view is created but never shown.
        if (NightModeHelper.canDrawOverlays(getContext())) {
            windowManager.addView(this, params);
        }
    }
}
