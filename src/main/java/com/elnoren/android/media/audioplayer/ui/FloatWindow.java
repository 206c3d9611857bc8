/*
 * Base FrameLayout for views shown as system overlay windows. It gives subclasses a
 * usable-screen-size helper plus add and remove calls against the WindowManager. The default
 * addToWindow docks the view at full width along the bottom center, and MusicWindow overrides it
 * with its own layout params. removeFromWindow must follow a successful add, because WindowManager
 * throws for a view it does not hold.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FloatWindow extends FrameLayout {

    public FloatWindow(@NonNull Context context) {
        super(context);
    }

    public FloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Usable screen size; on API 30+ the navigation bar and display cutout insets are excluded
    public static Size getScreenSize(@NonNull WindowManager windowManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            final Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            // Example: bounds 1080 by 2400 with a 126px navigation bar on the right and no cutout
            // give a size of 954 by 2400.
            final int insetsWidth = insets.right + insets.left;
            final int insetsHeight = insets.top + insets.bottom;
            Rect bounds = windowMetrics.getBounds();
            return new Size(bounds.right - insetsWidth, bounds.bottom - insetsHeight);
        } else {
            // Before API 30 the display metrics are used as reported, and no insets are subtracted
            // here.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    public void addToWindow() {
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_PHONE. Both require the draw-over-other-apps permission.
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.type = type;
        // The panel never takes key focus, and touches outside it pass to the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Together with MATCH_PARENT width and WRAP_CONTENT height, this pins the panel to the
        // bottom of the screen.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, layoutParams);
    }

    public void removeFromWindow() {
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
    }
}
