/*
 * Sets the status bar colour and whether its icons and text are drawn dark or light. Every public
 * entry point funnels into applyStatusBarStyle: either with a fixed colour, with a colour
 * resource, or with a foreground colour composited over a background. Below Android M the method
 * changes nothing at all.
 */
package com.elnoren.library.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.elnoren.library.R;

public class StatusBarUtils {

    public static void setDarkStatusBar(Activity activity) {
        // "Dark" means a dark bar with light text: false clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        // Uses the resource colour without a theme.
        applyStatusBarStyle(activity.getWindow(), activity.getResources().getColor(R.color.cl_darkStatusBarColor), false);
    }

    public static void setDarkStatusBarColor(Activity activity, int color) {
        applyStatusBarStyle(activity.getWindow(), color, false);
    }

    public static void setDarkStatusBar(Window window) {
        applyStatusBarStyle(window, window.getContext().getResources().getColor(R.color.cl_darkStatusBarColor), false);
    }

    public static void setDarkStatusBarColor(Window window, int color) {
        applyStatusBarStyle(window, color, false);
    }

    public static void setLightStatusBar(Activity activity) {
        // "Light" means a light bar with dark text: true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        applyStatusBarStyle(activity.getWindow(), activity.getResources().getColor(R.color.cl_lightStatusBarColor), true);
    }

    public static void setLightStatusBarColor(Activity activity, int color) {
        applyStatusBarStyle(activity.getWindow(), color, true);
    }

    public static void setLightStatusBar(Window window) {
        applyStatusBarStyle(window, window.getContext().getResources().getColor(R.color.cl_lightStatusBarColor), true);
    }

    public static void setLightStatusBarColor(Window window, int color) {
        applyStatusBarStyle(window, color, true);
    }

    /**
     * 将前景色与背景色混合后作为状态栏颜色
     *
     * @param mixColor       混合颜色
     * @param backgroundColor 背景颜色
     * @param lightStatusBarText 是否为浅色状态栏（文字颜色为深色）
     */
    public static void setStatusBarBlendColor(Window window, @ColorInt int mixColor, @ColorInt int backgroundColor, boolean lightStatusBarText) {
        // Draws mixColor over backgroundColor by its alpha. Example: 0x80000000 over 0xFFFFFFFF
        // gives about 0xFF7F7F7F, while an opaque mixColor yields mixColor unchanged.
        int blendColor = ColorUtils.compositeColors(mixColor, backgroundColor);
        applyStatusBarStyle(window, blendColor, lightStatusBarText);
    }


    /**
     * 设置状态栏样式
     *
     * @param window             窗口
     * @param statusBarColor     状态栏颜色
     * @param lightStatusBarText 是否为浅色状态栏（文字颜色为深色）
     */
    public static void applyStatusBarStyle(Window window, int statusBarColor, boolean lightStatusBarText) {
        // Below M neither the colour nor the flags are touched, since the light-status-bar flag
        // needs M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    // android M
            if (lightStatusBarText) {
                // 清除原来的FLAG_TRANSLUCENT_STATUS
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // 添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS（已经存在就无影响）
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setStatusBarColor only shows when the translucent flag is cleared and the
                // bar-background flag is set, hence the two calls before it.
                window.setStatusBarColor(statusBarColor);

                // 将状态栏文字颜色改为深色
                View decorView = window.getDecorView();

                // Reads the current flags and toggles only the light bit, so other system UI flags
                // already on the decor view survive.
                int systemUiFlags = decorView.getSystemUiVisibility();
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(systemUiFlags);
            } else {
                // 清除原来的FLAG_TRANSLUCENT_STATUS
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // 添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS（已经存在就无影响）
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);


                // 将状态栏文字颜色改为浅色
                View decorView = window.getDecorView();

                int systemUiFlags = decorView.getSystemUiVisibility();
                // Clearing the bit turns status bar text and icons light.
                systemUiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(systemUiFlags);
            }
        }
    }

    // applyStatusBarStyle / setStatusBarBlendColor under the names other callers use.

    public static void setColor(Window window, int statusBarColor, boolean lightStatusBarText) {
        applyStatusBarStyle(window, statusBarColor, lightStatusBarText);
    }

    /**
     * setColorWithTheme and tintStatusBar are identical: both composite themeColor over
     * backgroundColor.
     */
    public static void setColorWithTheme(Window window, @ColorInt int themeColor, @ColorInt int backgroundColor, boolean lightStatusBarText) {
        setStatusBarBlendColor(window, themeColor, backgroundColor, lightStatusBarText);
    }

    public static void tintStatusBar(Window window, @ColorInt int themeColor, @ColorInt int backgroundColor, boolean lightStatusBarText) {
        setStatusBarBlendColor(window, themeColor, backgroundColor, lightStatusBarText);
    }
}
