/*
 * Colors the status bar through StatusBarUtils, blending the color with the app's protection level
 * when protection is enabled and applying it directly otherwise.
 */
package web.ui;

import android.view.Window;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;

/**
 * 状态栏显示辅助类
 */
public class StatusBarHelper {
    // 应用默认状态栏背景
    public void applyDefaultStatusBar(Window window) {
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            // The fixed default color is passed with false as the last argument, where
            // applyStatusBarColor passes true.
            StatusBarUtils.setStatusBarBlendColor(window, AppLifecycleManager.getInstance().getProtectionLevel(), 0xFFF35D4C, false);
        } else {
            StatusBarUtils.applyStatusBarStyle(window, 0xFFF35D4C, false);
        }
    }

    // 设置状态栏背景色
    public void applyStatusBarColor(Window window, int color) {
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(window, AppLifecycleManager.getInstance().getProtectionLevel(), color, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(window, color, true);
        }
    }
}
