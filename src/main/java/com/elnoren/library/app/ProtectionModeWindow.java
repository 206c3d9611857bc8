package com.elnoren.library.app;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The eye-protection filter: a full-screen overlay in the protection colour that lets touches
 * through. Shown while protection is on and the app is in front (AppLifecycleManager).
 */
public class ProtectionModeWindow {

    public final WindowManager windowManager;
    public View view;

    public ProtectionModeWindow(Application application) {
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        view = new View(application);
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        view.setBackgroundColor(manager != null ? manager.getProtectionLevel() : 0);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            // without the overlay permission the filter is not shown
            view = null;
        }
    }

    public void removeFromWindow() {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException ignored) {
            }
            view = null;
        }
    }
}
